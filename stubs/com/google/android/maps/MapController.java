/*
 * Stand-in for the map library's controller (stubs/): the map renderer can't be had here. It sets
 * the zoom and the centre of its MapView at once, with no animation.
 */
package com.google.android.maps;

public class MapController {
	private final MapView mapView;

	MapController(MapView mapView) {
		this.mapView = mapView;
	}

	/**
	 * Stored unclamped; the library's controller clamps the level into range.
	 */
	public void setZoom(int zoomLevel) {
		mapView.zoom = zoomLevel;
		mapView.invalidate();
	}

	public void animateTo(GeoPoint point) {
		mapView.center = point;
		mapView.invalidate();
	}
}
