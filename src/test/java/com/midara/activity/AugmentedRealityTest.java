package com.midara.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.Surface;

import com.midara.AppTest;
import com.midara.visit_cd_te.R;
import com.appunta.android.orientation.Orientation;
import com.appunta.android.orientation.OrientationManager;
import com.appunta.android.point.Point;
import com.appunta.android.ui.EyeView;
import com.appunta.android.ui.AppuntaView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class AugmentedRealityTest extends AppTest {

	/** The AR view of the activities, opened with the user at the given position. */
	private AugmentedReality open(double lat, double lng, int... acts) {
		LocationManager lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
		Location user = new Location(LocationManager.GPS_PROVIDER);
		user.setLatitude(lat);
		user.setLongitude(lng);
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, user);
		return Robolectric.buildActivity(AugmentedReality.class, new Intent().putExtra(AugmentedReality.KEY_ID_LIST, acts)).setup().get();
	}

	/** The points as the view last drew them. */
	@SuppressWarnings("unchecked")
	private static List<Point> drawn(EyeView eye) throws Exception {
		eye.draw(new Canvas(Bitmap.createBitmap(eye.getWidth(), eye.getHeight(), Bitmap.Config.ARGB_8888)));
		java.lang.reflect.Field field = AppuntaView.class.getDeclaredField("points");
		field.setAccessible(true);
		return new ArrayList<Point>((List<Point>) field.get(eye));
	}

	/** The sensors, added to the device's. */
	private SensorManager sensors(Sensor... sensors) {
		SensorManager sm = (SensorManager) app().getSystemService(Context.SENSOR_SERVICE);
		for (Sensor sensor : sensors)
			shadowOf(sm).addSensor(sensor);
		return sm;
	}

	@Test
	public void thePointsAheadAreDrawnAndAPressedOneOpensItsDetails() throws Exception {
		loadData();
		// From Reus, L'Espluga is 27 km north, Salou 9 km south and Gandesa 57 km west, beyond the 50 km shown.
		AugmentedReality ar = open(41.1548, 1.1087, 108, 118, 103);
		assertEquals(3, ar.listActs.size());

		EyeView eye = (EyeView) ar.findViewById(R.id.augmentedView1);
		ar.onOrientationChanged(new Orientation(0, 0, 0));
		List<Point> points = drawn(eye);
		assertTrue(points.get(0).isOnScreen());
		assertEquals(eye.getWidth() / 2f, points.get(0).getX(), eye.getWidth() / 20f);
		assertFalse(points.get(1).isOnScreen());
		assertFalse(points.get(2).isOnScreen());

		long t = SystemClock.uptimeMillis();
		eye.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, points.get(0).getX() + 10, points.get(0).getY(), 0));
		eye.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, points.get(0).getX() + 10, points.get(0).getY(), 0));
		Intent info = shadowOf(ar).getNextStartedActivity();
		assertEquals(ActivityInfo.class.getName(), info.getComponent().getClassName());
		assertEquals(108, info.getIntExtra("ID_ACTIVITY", -1));
	}

	@Test
	public void inLandscapeThePointStraightAheadIsDrawnAtTheCentre() throws Exception {
		loadData();
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		Sensor magnetic = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
		SensorManager sm = sensors(accelerometer, magnetic);
		shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(Surface.ROTATION_90);
		// 5 km west of the Roman amphitheatre, facing east with the phone's X axis up
		AugmentedReality ar = open(41.1149, 1.2, 117);
		shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] { 9.81f, 0, 0 }).build());
		shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder(magnetic, new float[] { -40, 20, 0 }).build());

		EyeView eye = (EyeView) ar.findViewById(R.id.augmentedView1);
		Point ahead = drawn(eye).get(0);
		assertTrue(ahead.isOnScreen());
		assertEquals(eye.getWidth() / 2f, ahead.getX(), eye.getWidth() / 20f);
	}

	@Test
	public void aPauseStopsTheSensorsAndGpsAndAResumeStartsThemAgain() {
		SensorManager sm = sensors(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER), ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD));
		LocationManager lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		ActivityController<AugmentedReality> controller = Robolectric.buildActivity(AugmentedReality.class,
				new Intent().putExtra(AugmentedReality.KEY_ID_LIST, new int[0])).setup();
		assertFalse(shadowOf(sm).getListeners().isEmpty());
		controller.pause();
		assertTrue(shadowOf(sm).getListeners().isEmpty());

		controller.resume();
		assertFalse(shadowOf(sm).getListeners().isEmpty());
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(41.1548);
		fix.setLongitude(1.1087);
		shadowOf(lm).simulateLocation(fix);
		idle();
		assertEquals(41.1548, controller.get().loc.getLatitude(), 0);
	}

	@Test
	public void theOrientationComesFromTheSensorReadingsOfAnUprightPhone() {
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		Sensor magnetic = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
		SensorManager sm = sensors(accelerometer, magnetic);
		List<Orientation> seen = new ArrayList<Orientation>();
		OrientationManager manager = new OrientationManager(app());
		manager.setAxisMode(SensorManager.AXIS_X);
		manager.setOnOrientationChangeListener(seen::add);
		manager.startSensor(app());

		shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] { 0, 9.81f, 0 }).build());
		// Facing north, the field points away from the screen and down; facing east, to the left.
		shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder(magnetic, new float[] { 0, -40, -20 }).build());
		shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder(magnetic, new float[] { -20, -40, 0 }).build());
		assertEquals(2, seen.size());
		assertEquals(0, (seen.get(0).getAzimuth() + 180) % 360 - 180, 1);
		assertEquals(90, seen.get(1).getAzimuth(), 1);
		assertEquals(0, OrientationManager.getPhoneRotation(app()));
	}
}
