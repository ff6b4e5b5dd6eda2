/*
 * Stand-in for the map library's projection (stubs/): the map renderer can't be had here. A plain
 * Mercator projection of 256-pixel tiles at the map's zoom, with the map's centre in the middle of
 * the view.
 */
package com.google.android.maps;

import android.graphics.Point;

public class Projection {
	private final MapView mapView;

	Projection(MapView mapView) {
		this.mapView = mapView;
	}

	private double worldSize() {
		return 256.0 * (1 << mapView.getZoomLevel());
	}

	private double worldX(double lonDegrees) {
		return (lonDegrees + 180) / 360 * worldSize();
	}

	private double worldY(double latDegrees) {
		double sin = Math.sin(Math.toRadians(latDegrees));
		return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * worldSize();
	}

	public Point toPixels(GeoPoint in, Point out) {
		if (out == null) {
			out = new Point();
		}
		GeoPoint c = mapView.getMapCenter();
		out.x = (int) Math.round(worldX(in.getLongitudeE6() / 1E6) - worldX(c.getLongitudeE6() / 1E6)
				+ mapView.getWidth() / 2.0);
		out.y = (int) Math.round(worldY(in.getLatitudeE6() / 1E6) - worldY(c.getLatitudeE6() / 1E6)
				+ mapView.getHeight() / 2.0);
		return out;
	}

	public GeoPoint fromPixels(int x, int y) {
		GeoPoint c = mapView.getMapCenter();
		double wx = worldX(c.getLongitudeE6() / 1E6) + x - mapView.getWidth() / 2.0;
		double wy = worldY(c.getLatitudeE6() / 1E6) + y - mapView.getHeight() / 2.0;
		double lon = wx / worldSize() * 360 - 180;
		double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * wy / worldSize()))));
		return new GeoPoint((int) (lat * 1E6), (int) (lon * 1E6));
	}
}
