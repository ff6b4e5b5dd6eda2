/*
 * Holds a point as radians and computes the latitude/longitude box around it for a search
 * distance, wrapping longitudes at the 180th meridian and clamping latitudes at the poles. The
 * constructor is private, so points come only from fromDegrees or from boundingCoordinates itself.
 */
package com.dalrimex.top30.toronto.maps;

/**
 * A point on a sphere, kept in radians. boundingCoordinates gives the corners of the smallest
 * latitude/longitude box that holds every point within a distance of this one.
 */
public class GeoLocation {

	private static final double MIN_LAT = Math.toRadians(-90d);
	private static final double MAX_LAT = Math.toRadians(90d);
	private static final double MIN_LON = Math.toRadians(-180d);
	private static final double MAX_LON = Math.toRadians(180d);

	private final double radLat;
	private final double radLon;

	private GeoLocation(double radLat, double radLon) {
		this.radLat = radLat;
		this.radLon = radLon;
	}

	public static GeoLocation fromDegrees(double latitude, double longitude) {
		return new GeoLocation(Math.toRadians(latitude), Math.toRadians(longitude));
	}

	public double getLatitudeInRadians() {
		return radLat;
	}

	public double getLongitudeInRadians() {
		return radLon;
	}

	/**
	 * Returns {min, max}. distance and radius share a unit (km here). When the 180th meridian lies
	 * within the distance, the min longitude is greater than the max longitude; near a pole the box
	 * takes every longitude.
	 */
	public GeoLocation[] boundingCoordinates(double distance, double radius) {
		// The distance as an angle at the centre of the sphere
		double radDist = distance / radius;

		// Latitude spreads by exactly the angular distance: 1 km on radius 6371.01 gives 1.5696e-4
		// rad, about 0.00899° either side.
		double minLat = radLat - radDist;
		double maxLat = radLat + radDist;

		double minLon, maxLon;
		if (minLat > MIN_LAT && maxLat < MAX_LAT) {
			// This is the widest longitude offset the circle reaches. At 43.65° (cos ≈ 0.7236) the
			// same 1 km gives about 2.169e-4 rad, or 0.01243°, since meridians converge. In this
			// branch |lat| + radDist stays below 90°, so asin's argument stays below 1.
			double deltaLon = Math.asin(Math.sin(radDist) / Math.cos(radLat));
			minLon = radLon - deltaLon;
			if (minLon < MIN_LON) {
				// Wraps back into range, e.g. lon -179.99° with a 0.02° offset gives 179.97°, so
				// min ends up east of max.
				minLon += 2d * Math.PI;
			}
			maxLon = radLon + deltaLon;
			if (maxLon > MAX_LON) {
				maxLon -= 2d * Math.PI;
			}
		} else {
			// A pole is within the distance
			minLat = Math.max(minLat, MIN_LAT);
			// Clamping keeps the box on the globe; every longitude is taken because a circle
			// around a pole crosses every meridian.
			maxLat = Math.min(maxLat, MAX_LAT);
			minLon = MIN_LON;
			maxLon = MAX_LON;
		}

		return new GeoLocation[] { new GeoLocation(minLat, minLon), new GeoLocation(maxLat, maxLon) };
	}
}
