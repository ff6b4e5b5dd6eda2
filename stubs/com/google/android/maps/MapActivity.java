/*
 * Stand-in for the map library's activity (stubs/): the map renderer can't be had here. A plain
 * Activity that asks its subclass whether a route is shown.
 */
package com.google.android.maps;

import android.app.Activity;

public abstract class MapActivity extends Activity {
	protected abstract boolean isRouteDisplayed();
}
