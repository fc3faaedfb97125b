// Stand-in for the Appunta AR library's OrientationManager, which no registry serves: the members the app calls.
package com.appunta.android.orientation;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.WindowManager;

/**
 * Turns the accelerometer and magnetic field readings into an Orientation for its listener.
 */
public class OrientationManager implements SensorEventListener {

	public interface OnOrientationChangedListener {
		void onOrientationChanged(Orientation orientation);
	}

	private OnOrientationChangedListener listener;
	private int axisMode = SensorManager.AXIS_Y;
	private float[] gravity;
	private float[] geomagnetic;

	public OrientationManager(Context context) {
	}

	/**
	 * SensorManager.AXIS_X for a phone held upright, looking through its camera; the default,
	 * AXIS_Y, for a phone lying flat.
	 */
	public void setAxisMode(int axisMode) {
		this.axisMode = axisMode;
	}

	public void setOnOrientationChangeListener(OnOrientationChangedListener listener) {
		this.listener = listener;
	}

	public void startSensor(Context context) {
		SensorManager sm = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		sm.registerListener(this, sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_UI);
		sm.registerListener(this, sm.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD), SensorManager.SENSOR_DELAY_UI);
	}

	public void stopSensor(Context context) {
		((SensorManager) context.getSystemService(Context.SENSOR_SERVICE)).unregisterListener(this);
	}

	public static int getPhoneRotation(Context context) {
		return ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER)
			gravity = event.values.clone();
		else if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD)
			geomagnetic = event.values.clone();
		float[] r = new float[9];
		if (gravity == null || geomagnetic == null || !SensorManager.getRotationMatrix(r, null, gravity, geomagnetic))
			return;
		float[] remapped = new float[9];
		if (axisMode == SensorManager.AXIS_X)
			SensorManager.remapCoordinateSystem(r, SensorManager.AXIS_X, SensorManager.AXIS_Z, remapped);
		else
			remapped = r;
		float[] values = SensorManager.getOrientation(remapped, new float[3]);
		float azimuth = (float) ((Math.toDegrees(values[0]) + 360) % 360);
		if (listener != null)
			listener.onOrientationChanged(new Orientation(azimuth, (float) Math.toDegrees(values[1]), (float) Math.toDegrees(values[2])));
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
