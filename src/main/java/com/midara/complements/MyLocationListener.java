package com.midara.complements;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

import com.midara.activity.TripBase;
import com.midara.activity.TripExplorer;

/**
 * Hands the GPS fixes to the explorer.
 */
public class MyLocationListener implements LocationListener {

	private final TripBase tripBase;

	public MyLocationListener(TripBase tripBase) {
		this.tripBase = tripBase;
	}

	public void onLocationChanged(Location location) {
		if (tripBase instanceof TripExplorer)
			((TripExplorer) tripBase).updateCurrentLocation(location);
	}

	public void onProviderDisabled(String provider) {
	}

	public void onProviderEnabled(String provider) {
	}

	public void onStatusChanged(String provider, int status, Bundle extras) {
	}
}
