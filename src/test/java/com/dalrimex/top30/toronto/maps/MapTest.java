/*
 * Exercises the map screen, reached through the menu: markers and taps, GPS off and on, centring,
 * the nearest-sight search that widens its radius, and routes drawn from a local HTTP directions
 * server. It also checks the show-on-map path from a sight page. The server runs for the whole
 * class on a free port, whose address goes into the directions.url property that
 * RoadProvider.getUrl reads. Static fields of the activities keep state between tests, so each
 * test resets them first. Fixes reach the app through the shadow LocationManager.
 */
package com.dalrimex.top30.toronto.maps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.widget.ListView;

import com.dalrimex.top30.toronto.DbAdapter;
import com.dalrimex.top30.toronto.R;
import com.dalrimex.top30.toronto.SightInfoActivity;
import com.dalrimex.top30.toronto.SightsListActivity;
import com.dalrimex.top30.toronto.SightsTest;
import com.dalrimex.top30.toronto.Top30TorontoActivity;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.sun.net.httpserver.HttpServer;

import directions.DirectionsServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** The map, opened from the main menu, with the directions stand-in on a free local port. */
@RunWith(RobolectricTestRunner.class)
public class MapTest {
	private static final String GPS = LocationManager.GPS_PROVIDER;
	/**
	 * Degrees of arc per km on a sphere of radius 6371.01 km: 1/6371.01 rad ≈ 0.0089932°, so 0.31
	 * km north of 43.5° is 43.502788°.
	 */
	private static final double KM_IN_DEGREES = Math.toDegrees(1 / 6371.01);
	private static HttpServer directions;

	private ActivityController<Top30TorontoMapActivity> controller;
	private Top30TorontoMapActivity map;
	private MapView mapView;

	@BeforeClass
	public static void startDirections() throws Exception {
		// Port 0 lets the system choose a free port, which is read back just below.
		directions = DirectionsServer.start(0);
		System.setProperty("directions.url", "http://127.0.0.1:" + directions.getAddress().getPort() + "/maps");
	}

	@AfterClass
	public static void stopDirections() {
		directions.stop(0);
	}

	@Before
	public void resetSharedState() {
		// Static fields keep their values between tests in one JVM. So each test starts with no
		// sight to show, the GPS flag off and the 0.32 km radius.
		Top30TorontoActivity.showOnMapGP = null;
		Top30TorontoActivity.isGPSTurnedOnOrNot = false;
		Top30TorontoMapActivity.distance = 0.32;
		// The route task runs at once; its result still comes through the main looper
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	private void openMap() {
		controller = SightsTest.startFromMenu(R.id.buttonGoToMap, Top30TorontoMapActivity.class);
		map = controller.get();
		mapView = (MapView) map.findViewById(R.id.mapView);
	}

	private void fix(double lat, double lon) {
		Location location = new Location(GPS);
		location.setLatitude(lat);
		location.setLongitude(lon);
		// Past the 1 s that the map asks between fixes
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		location.setTime(System.currentTimeMillis());
		location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		shadowOf(Top30TorontoActivity.locationManager).simulateLocation(location);
		// Idling runs whatever the location listener posted, so the crosshair and fields are
		// updated before the caller checks them.
		ShadowLooper.idleMainLooper();
	}

	private void turnOnGps(boolean enabled) {
		shadowOf(Top30TorontoActivity.locationManager).setProviderEnabled(GPS, enabled);
		// The app reads the provider state on click, so the state is set first.
		map.findViewById(R.id.turnOnGPS).performClick();
	}

	private static void assertAt(double lat, double lon, GeoPoint point) {
		// Expected microdegrees truncate toward zero, e.g. 43.6529 gives 43652900.
		assertEquals((int) (lat * 1e6), point.getLatitudeE6());
		assertEquals((int) (lon * 1e6), point.getLongitudeE6());
	}

	@Test
	public void everySightIsAMarkerOnceAndATapOpensIt() {
		openMap();
		// Opening twice checks that the second map holds one marker overlay of 30 markers, though
		// sightItem is static.
		openMap();
		List<Overlay> overlays = mapView.getOverlays();
		assertEquals(1, overlays.size());
		assertEquals(30, ((MyItemizedOverlay) overlays.get(0)).size());

		CustomOverlayItem cnTower = Top30TorontoMapActivity.sightItem.get(3);
		Point p = mapView.getProjection().toPixels(cnTower.getPoint(), null);
		// The touch is 3 px above the point, where the bottom-anchored icon sits.
		// MotionEvent.obtain takes down time, event time, action, x, y and meta state.
		mapView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, p.x, p.y - 3, 0));
		mapView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, p.x, p.y - 3, 0));
		Intent intent = shadowOf(map).getNextStartedActivity();
		assertEquals(SightInfoActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(cnTower.getrowId(), intent.getIntExtra("RowId", -1));
	}

	@Test
	public void turnOnGpsOffersTheSettingsAndEachFixMovesTheCrosshair() {
		openMap();
		// With GPS off, the button offers a dialog whose positive button opens the location
		// settings.
		turnOnGps(false);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(map).getNextStartedActivity().getAction());

		shadowOf(Top30TorontoActivity.locationManager).setProviderEnabled(GPS, true);
		fix(43.6426, -79.3871);
		fix(43.65, -79.38);
		List<Overlay> overlays = mapView.getOverlays();
		// Two fixes still give only markers and crosshair: the second fix moves the crosshair
		// instead of adding another.
		assertEquals(2, overlays.size());
		assertAt(43.65, -79.38, ((MyItemizedOverlay) overlays.get(1)).createItem(0).getPoint());

		// Leaving the map stops its GPS updates
		controller.destroy();
		assertTrue(shadowOf(Top30TorontoActivity.locationManager).getLocationUpdateListeners(GPS).isEmpty());
	}

	@Test
	public void centreOnMeNeedsAFix() {
		openMap();
		map.findViewById(R.id.doCenterMyPosition).performClick();
		// Before any fix, the button only shows this toast.
		assertEquals("Your current GPS location is still N/A", ShadowToast.getTextOfLatestToast());

		turnOnGps(true);
		fix(43.6529, -79.3957);
		map.findViewById(R.id.doCenterMyPosition).performClick();
		assertAt(43.6529, -79.3957, mapView.getMapCenter());
	}

	@Test
	public void nearestSightDrawsTheShortestRouteFromTheDirectionsService() throws Exception {
		openMap();
		turnOnGps(true);
		// Union Station is about 100 m away, the Hockey Hall of Fame about 220 m
		fix(43.6458, -79.3795);
		askForTheNearestSight();

		// The route request is made in walking mode.
		assertEquals("w", Top30TorontoMapActivity.directionFlag);
		// Two sights fall within the search radius of this fix.
		assertEquals(2, Top30TorontoMapActivity.sightItemDynamic.size());
		List<Overlay> overlays = mapView.getOverlays();
		// Markers, crosshair and route.
		assertEquals(3, overlays.size());
		Road road = ((RouteOverlay) overlays.get(2)).mRoad;
		double[] end = road.mRoute[road.mRoute.length - 1];
		// The last route point is {longitude, latitude}, in KML order.
		assertEquals(-79.38056, end[0], 1e-6);
		assertEquals(43.64528, end[1], 1e-6);
		// A length of 100 to 199 m means the route goes to the nearer sight, not to the one about
		// 220 m away.
		assertTrue(road.mDescription, road.mDescription.matches("1\\d\\d&#160;m"));
		assertEquals(16, mapView.getZoomLevel());

		// The directions service is down: the wait closes with a message and the route stays
		directions.stop(0);
		try {
			askForTheNearestSight();
		} finally {
			// Restarting in finally keeps a live server for later tests; it binds a new free port
			// and updates the property.
			startDirections();
		}
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals("The route is not available now.", ShadowToast.getTextOfLatestToast());
		// The failed request leaves the earlier Road in place.
		assertSame(road, ((RouteOverlay) overlays.get(2)).mRoad);
	}

	private void askForTheNearestSight() {
		map.findViewById(R.id.showNearestMarker).performClick();
		// Confirms the dialog. The task already ran on this thread, so idling delivers its result.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
	}

	private int insertSight(double kmNorth) {
		// Adds a sight kmNorth km north of (43.5, -79.5), negative for south, and returns its row
		// id.
		return (int) new DbAdapter(map).open().insertRow("0", "test sight", "",
				String.valueOf(43.5 + kmNorth * KM_IN_DEGREES), "-79.5");
	}

	private List<Integer> searchFrom(double lat, double lon) {
		// A search leaves a different radius behind, so each one restarts from 0.32 km.
		Top30TorontoMapActivity.distance = 0.32;
		fix(lat, lon);
		Top30TorontoMapActivity.sightItemDynamic.clear();
		// Calls what the radius dialog would call, without the dialog; the found items land in
		// sightItemDynamic, cleared just before.
		map.onRadiusInputDone();
		ShadowLooper.idleMainLooper();
		List<Integer> found = new ArrayList<Integer>();
		for (CustomOverlayItem item : Top30TorontoMapActivity.sightItemDynamic) {
			found.add(item.getrowId());
		}
		return found;
	}

	@Test
	public void nearestSightSearchRules() {
		openMap();
		turnOnGps(true);
		// Sights at 0.31 km north and at 0.33, 6.0 and 6.5 km south of (43.5, -79.5).
		int inside = insertSight(0.31);
		insertSight(-0.33);
		int widened = insertSight(-6.0);
		insertSight(-6.5);

		// A sight just inside 0.32 km is found, one just outside is not; the next search starts at 0.5 km
		assertEquals(Arrays.asList(inside), searchFrom(43.5, -79.5));
		// The first search leaves the radius at 0.5 km. From 5 km south, the sights lie 1, 1.5,
		// 4.67 and 5.31 km away, so only the first is within 1.28 km.
		assertEquals(0.5, Top30TorontoMapActivity.distance, 0);
		// Nothing within 0.32 km: the radius doubles to 0.64, 1.28 (finds it at 1 km), not to 2.56
		assertEquals(Arrays.asList(widened), searchFrom(43.5 - 5.0 * KM_IN_DEGREES, -79.5));

		ShadowToast.reset();
		searchFrom(45.5, -73.6);
		// Far from the city, the search gives this message.
		assertEquals("Make sure you are in or near Toronto area, and your GPS is turned on.", ShadowToast.getTextOfLatestToast());
		searchFrom(43.05, -78.1);
		// Nearer but with nothing within 20 km, the search gives a different message.
		assertEquals("No points within 20km around your position.", ShadowToast.getTextOfLatestToast());
		// and again on a second try
		ShadowToast.reset();
		searchFrom(43.05, -78.1);
		assertEquals("No points within 20km around your position.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void getDistanceReadsKilometresAndMetres() {
		Road km = new Road();
		km.mDescription = "1.4&#160;km";
		Road m = new Road();
		m.mDescription = "350&#160;m";
		// Null arguments are enough, because only getDistance is called.
		ShowRouteWithinRadiusAsyncTask task = new ShowRouteWithinRadiusAsyncTask(null, null);
		// "1.4&#160;km" is read as kilometres and returned as 1400 metres; a metre value comes
		// back as is. The index picks the road.
		assertEquals(1400, task.getDistance(new Road[] { km, m }, 0));
		assertEquals(350, task.getDistance(new Road[] { km, m }, 1));
	}

	@Test
	public void showOnMapOpensTheMapZoomedInOnTheSight() {
		SightsListActivity list = SightsTest.openFromMenu(R.id.buttonTop30Sights, SightsListActivity.class);
		shadowOf((ListView) list.findViewById(R.id.sights_list)).performItemClick(3);
		SightInfoActivity sight = Robolectric.buildActivity(SightInfoActivity.class,
				shadowOf(list).getNextStartedActivity()).setup().get();
		sight.findViewById(R.id.InfoShowOnMapButton).performClick();
		map = Robolectric.buildActivity(Top30TorontoMapActivity.class, shadowOf(sight).getNextStartedActivity()).setup().get();
		mapView = (MapView) map.findViewById(R.id.mapView);
		// Showing a sight opens the map at zoom 21, centred on it; position 3 lies at 43.6426,
		// -79.3871.
		assertEquals(21, mapView.getZoomLevel());
		assertAt(43.6426, -79.3871, mapView.getMapCenter());
	}
}
