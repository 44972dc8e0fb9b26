/*
 * Holds one serializable position fix (latitude, longitude, accuracy, bearing, speed) and converts
 * it to an osmdroid GeoPoint.
 */
package com.renvatro.android.smartpanicsNG.location;

import java.io.Serializable;

import org.osmdroid.util.GeoPoint;

public class Coordinate2D implements Serializable {
	private static final long serialVersionUID = 1L;
	// Coordinates
	public double latitude;
	public double longitude;
	public float accuracy;
	public float bearing;
	public float speed;
	
	public Coordinate2D() {};
	
	public Coordinate2D(double latitud, double longitud, float accuracy, float angle, float speed) {
		this.latitude = latitud;
		this.longitude = longitud;
		this.accuracy = accuracy;
		this.bearing = angle;
		this.speed = speed;
	};

	public GeoPoint getAsGeoPoint() {
		int E6 = (int)Math.pow(10, 6);
		// Scales degrees to millionths and truncates toward zero with the int cast, so any finer
		// precision is dropped; e.g. 1.5 becomes 1500000 and -0.0000015 becomes -1.
		int lat = (int)(latitude * E6);
		int lon = (int)(longitude * E6);
		
		return new GeoPoint(lat, lon);
	}
}
