/*
 * Shows a camera preview overlaid with augmented-reality markers for the activities whose ids
 * arrive in the launching intent. onCreate loads those activities from the database, then init
 * starts the orientation sensor, gives the EyeView one point per activity, subscribes to GPS
 * updates and adds the camera view. Orientation and location callbacks feed the EyeView, and
 * tapping a marker opens ActivityInfo for that activity. Sensor and GPS updates stop in onPause
 * and restart in onResume.
 */
package com.midara.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.appunta.android.orientation.Orientation;
import com.appunta.android.orientation.OrientationManager;
import com.appunta.android.point.Point;
import com.appunta.android.point.impl.SimplePoint;
import com.appunta.android.point.renderer.PointRenderer;
import com.appunta.android.ui.AppuntaView;
import com.appunta.android.ui.CameraView;
import com.appunta.android.ui.EyeView;
import com.midara.complements.MapMethods;
import com.midara.complements.MyDrawablePointRenderer;
import com.midara.connection.APIConnection;
import com.midara.database.DataBaseAdapter;
import com.midara.helper.UtilsSigTur;
import com.midara.models.ActivityBase;
import com.midara.visit_cd_te.R;

import java.util.ArrayList;
import java.util.List;

public class AugmentedReality extends Activity implements OrientationManager.OnOrientationChangedListener, AppuntaView.OnPointPressedListener {

    //--- SENSORS --- //
    private OrientationManager compass;
    // For location
    protected LocationManager lm;
    protected LocationListener locationListener;
    /**
     * Placeholder at latitude and longitude 0, 0, used until the last known GPS fix or a new
     * update replaces it.
     */
    Location loc = new Location("");
    /**
     * Starts empty so getPoints yields no markers when the intent carries no id list.
     */
    List<ActivityBase> listActs = new ArrayList<ActivityBase>();
    public static String KEY_ID_LIST = "KEY_ID_LIST";
    private CameraView camera;
    private EyeView ar; // For Augmented reality view
    private FrameLayout	cameraFrame;
    AppApplication enoSigTurApp;
    private static final int DISTANCE_INI = 50000;
    /**
     * Reassigned for each activity in getPoints; every point keeps its own renderer, and this
     * field ends up holding the last one.
     */
    private PointRenderer arRenderer;
    private DataBaseAdapter dataBaseAdapter;
    private List<Drawable> legendIcons ;
    private List<Integer> legendColor;

    /********************
     * METHODS
     ********************/

    public List<Drawable> getLegendIcons() {
        // Loaded once and shared by every renderer built in getPoints.
        if (legendIcons == null)
            legendIcons = MapMethods.getLegendIcons(this);
        return legendIcons;
    }

    public List<Integer> getLegendColor() {
        if (legendColor == null)
            legendColor = MapMethods.getLegendColor();
        return legendColor;
    }

    protected DataBaseAdapter getDataBaseAdapter() {
        if (dataBaseAdapter == null)
            dataBaseAdapter = new DataBaseAdapter(this);
        return dataBaseAdapter;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ar);

        enoSigTurApp = (AppApplication) getApplication();

        // getExtras returns null when the intent has no extras, so the launching intent must carry
        // some; the int array is boxed into a list for getActivitiesByIds.
        int[] ids = getIntent().getExtras().getIntArray(KEY_ID_LIST);
        if (ids != null) {
            List<Integer> serverRecommendationList = new ArrayList<Integer>();

            for (int id : ids) {
                serverRecommendationList.add(id);
            }

            listActs =  UtilsSigTur.getActivitiesByIds(serverRecommendationList, enoSigTurApp, getDataBaseAdapter());
        }

        // Must run after listActs is filled, because init builds the markers from it.
        init();
    }

    private void init() {
        //-- INI AR -- //
	       /*
	        * orientation manager
	        */
        compass = new OrientationManager(this);
        /*
         * set screen axis mode and listener for updates
         */
        compass.setAxisMode(SensorManager.AXIS_X);
        compass.setOnOrientationChangeListener(this);
        compass.startSensor(this);

        ar = (EyeView) findViewById(R.id.augmentedView1);

        ar.setOnPointPressedListener(this);
        //Create Points
        ar.setPoints(getPoints());
		
		/*
		 * max distance from user - all points beyond this range will be
		 * excluded
		 */
        ar.setMaxDistance(DISTANCE_INI);

        //-- INI LOCATION -- //
		/*
		 * Location update listener
		 */
        locationListener = new LocationListener() {

            public void onLocationChanged(Location location) {
                loc = location;
                ar.setPosition(loc);
            }

            public void onProviderDisabled(String provider) {
            }

            public void onProviderEnabled(String provider) {
            }

            public void onStatusChanged(String provider, int status,
                                        Bundle extras) {
            }

        };
        /*
         * Location - manager
         */
        lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // Updates come at most every 35000 ms and only after moving at least 10 m, so the view
        // keeps its last position between them.
        lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 35000, 10,
                locationListener);
        // May be null when GPS has no cached fix; loc then stays at 0, 0.
        Location l = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        /*
		 * Set it as a starting point, or move to 0, 0
		 * */
        if (l != null)
            loc = l;

        ar.setPosition(loc);

        // A failure creating the camera view is only printed, leaving the markers drawn without a
        // preview.
        try 
        {	 
            cameraFrame=(FrameLayout) findViewById(R.id.cameraFrame);
            camera	= new CameraView(this);
            cameraFrame.addView(camera);
          
        } 
        catch (Exception e) 
        {
            e.printStackTrace();

        }
    }

    private List<Point> getPoints(){
        List<Point> res = new ArrayList<Point>();

        for (ActivityBase act : listActs) {
            // Each activity gets its own renderer built from its data, the shared legend icons and
            // colours, and the image base URL.
            String imageBaseUrl =  APIConnection.getDomainURLImages(this);
            arRenderer = new MyDrawablePointRenderer(act, getLegendIcons(), getLegendColor(), this, imageBaseUrl);
            Location loc = new Location("act");
            loc.setLatitude(act.getLatitude());
            loc.setLongitude(act.getLongitude());
            // Altitude is set only when known; otherwise the Location reports none.
            if (act.alt != null)
                loc.setAltitude(act.alt.floatValue());

            Point point = new SimplePoint(act.idAct, loc, arRenderer, act.name);
            // The id passed to the constructor is also set explicitly; onPointPressed reads it
            // back through getId.
            point.setId(act.idAct);
            res.add(point);
        }

        return res;
    }

    @Override
    public void onPointPressed(Point p) {
        Intent intent = new Intent(AugmentedReality.this, ActivityInfo.class);
        // ActivityInfo receives the pressed activity's id and this class's simple name,
        // "AugmentedReality", as its origin.
        intent.putExtra("ID_ACTIVITY", p.getId());
        intent.putExtra("FROM_ACTIVITY_CLASS", this.getClass().getSimpleName());
        startActivity(intent);
    }

    float x,y,z;

    @Override
    public void onOrientationChanged(Orientation orientation) {
        ar.setOrientation(orientation);
        // The phone rotation is re-read with each orientation reading and passed to the view
        // beside it.
        ar.setPhoneRotation(OrientationManager.getPhoneRotation(this));
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The sensor and GPS updates that a pause stopped start again, as init started them.
        compass.startSensor(this);
        // On first start onResume follows onCreate, so these calls repeat those made in init;
        // LocationManager replaces an existing request for the same listener.
        if (lm != null && locationListener != null)
            lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 35000, 10,
                    locationListener);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Stops the sensor and GPS updates while the activity is not in the foreground.
        compass.stopSensor(this);
        if (lm != null && locationListener != null)
            lm.removeUpdates(locationListener);
    }
}
