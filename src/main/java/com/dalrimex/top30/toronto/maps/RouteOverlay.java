/*
 * Redraws the stored route on every map draw, converting each pair to screen pixels with the
 * current projection, so the line follows panning and zooming. The Road's route must be filled in
 * before the first draw.
 */
package com.dalrimex.top30.toronto.maps;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.Projection;

/**
 * Draws a road's line, point after point, through the map's projection.
 */
public class RouteOverlay extends Overlay {

	final Road mRoad;

	public RouteOverlay(Road road, MapView mapView) {
		this.mRoad = road;
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		Projection projection = mapView.getProjection();
		Path path = new Path();
		// One Point is reused; toPixels overwrites it on each pass.
		Point p = new Point();
		// Degrees become GeoPoint's integer microdegrees, truncated toward zero: -79.38056 gives
		// -79380560.
		for (int i = 0; i < mRoad.mRoute.length; i++) {
			// mRoute holds {longitude, latitude} pairs, as KML gives them
			projection.toPixels(new GeoPoint((int) (mRoad.mRoute[i][1] * 1E6), (int) (mRoad.mRoute[i][0] * 1E6)), p);
			// The first point starts the path without a line. An empty route leaves the path
			// empty, and nothing shows.
			if (i == 0) {
				path.moveTo(p.x, p.y);
			} else {
				path.lineTo(p.x, p.y);
			}
		}
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(0xCC3F51B5);
		// Without STROKE, the default FILL style would fill the area the route encloses instead of
		// tracing it.
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(5);
		canvas.drawPath(path, paint);
	}
}
