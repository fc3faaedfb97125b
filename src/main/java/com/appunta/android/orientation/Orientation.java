// Stand-in for the Appunta AR library's Orientation, which no registry serves: the members the app calls.
package com.appunta.android.orientation;

/**
 * The phone's orientation in degrees: azimuth from north, pitch and roll.
 */
public class Orientation {

	private final float azimuth;
	private final float pitch;
	private final float roll;

	public Orientation(float azimuth, float pitch, float roll) {
		this.azimuth = azimuth;
		this.pitch = pitch;
		this.roll = roll;
	}

	public float getAzimuth() {
		return azimuth;
	}

	public float getPitch() {
		return pitch;
	}

	public float getRoll() {
		return roll;
	}
}
