/*
 * Checks the sights list, one sight's page and the city page, each reached as a user reaches it: a
 * main-menu button starts an intent, which is built into the next activity. It also checks that
 * every seeded database row names assets that exist, and that rows can be added. MapTest shares
 * the menu-opening helpers here.
 */
package com.dalrimex.top30.toronto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalrimex.top30.toronto.cityinfo.Top30TorontoCityInfoActivity;
import com.dalrimex.top30.toronto.maps.Top30TorontoMapActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The sights list, a sight's page and the city page, opened from the main menu. */
@RunWith(RobolectricTestRunner.class)
public class SightsTest {

	/** Clicks a main-menu button and starts the screen it asks for. */
	public static <T extends Activity> T openFromMenu(int buttonId, Class<T> screen) {
		return startFromMenu(buttonId, screen).get();
	}

	public static <T extends Activity> ActivityController<T> startFromMenu(int buttonId, Class<T> screen) {
		// Each call launches a fresh menu, so clicks on an earlier menu cannot leak into the next
		// screen.
		Top30TorontoActivity menu = MainMenuTest.launch();
		menu.findViewById(buttonId).performClick();
		Intent intent = shadowOf(menu).getNextStartedActivity();
		// Building from the very intent the button started means the screen sees the same extras
		// it would in the app.
		return Robolectric.buildActivity(screen, intent).setup();
	}

	static SightInfoActivity openSight(Activity from) {
		// Takes the next intent that from started, so the caller must have just tapped a row.
		return Robolectric.buildActivity(SightInfoActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
	}

	@Test
	public void listShowsEverySightAndATapOpensItsPage() {
		SightsListActivity list = openFromMenu(R.id.buttonTop30Sights, SightsListActivity.class);
		ListView view = (ListView) list.findViewById(R.id.sights_list);
		assertEquals(30, view.getAdapter().getCount());

		// Passing null as the recycled view makes the adapter build row 3 from scratch.
		View row = view.getAdapter().getView(3, null, view);
		assertEquals("CN Tower", ((TextView) row.findViewById(R.id.sightTitle)).getText().toString());
		assertEquals("Communications and observation tower", ((TextView) row.findViewById(R.id.sightSnippet)).getText().toString());
		assertTrue(((ImageView) row.findViewById(R.id.sightImage)).getDrawable() instanceof BitmapDrawable);

		// The RowId extra must be the adapter's id for position 3, not the position itself.
		shadowOf(view).performItemClick(3);
		Intent intent = shadowOf(list).getNextStartedActivity();
		assertEquals(SightInfoActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(view.getAdapter().getItemId(3), intent.getIntExtra("RowId", -1));
	}

	@Test
	public void sightPageShowsTheRowAndItsButtonsWork() {
		// The drive and walk links take their start from these static fields, so they are set
		// before the page opens.
		Top30TorontoMapActivity.lat = 43.65;
		Top30TorontoMapActivity.lon = -79.38;
		SightsListActivity list = openFromMenu(R.id.buttonTop30Sights, SightsListActivity.class);
		ListView view = (ListView) list.findViewById(R.id.sights_list);
		shadowOf(view).performItemClick(8);
		SightInfoActivity sight = openSight(list);

		assertEquals("Queen's park", ((TextView) sight.findViewById(R.id.infoTitle)).getText().toString());
		assertEquals("Urban park", ((TextView) sight.findViewById(R.id.infoSnippet)).getText().toString());
		Drawable picture = sight.findViewById(R.id.infoLayoutX).getBackground();
		assertTrue(picture instanceof BitmapDrawable);
		assertEquals("file:///android_asset/webpages/sights/Queen's_Park_(Toronto).html",
				shadowOf((WebView) sight.findViewById(R.id.infoWebView)).getLastLoadedUrl());

		sight.findViewById(R.id.infoDriveButton).performClick();
		Intent drive = shadowOf(sight).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, drive.getAction());
		// Driving sends an empty dirflg and walking sends w, the same flags getUrl uses.
		assertEquals("http://maps.google.com/?saddr=43.65,-79.38&daddr=43.662637,-79.393308&dirflg=", drive.getDataString());
		sight.findViewById(R.id.infoWalkButton).performClick();
		assertEquals("http://maps.google.com/?saddr=43.65,-79.38&daddr=43.662637,-79.393308&dirflg=w",
				shadowOf(sight).getNextStartedActivity().getDataString());

		sight.findViewById(R.id.InfoShowOnMapButton).performClick();
		assertEquals(Top30TorontoMapActivity.class.getName(),
				shadowOf(sight).getNextStartedActivity().getComponent().getClassName());
		// The sight's coordinates in microdegrees: 43.662637 becomes 43662637.
		assertEquals(43662637, Top30TorontoActivity.showOnMapGP.getLatitudeE6());
		assertEquals(-79393308, Top30TorontoActivity.showOnMapGP.getLongitudeE6());

		sight.findViewById(R.id.infoBackButton).performClick();
		assertTrue(sight.isFinishing());
	}

	@Test
	public void cityInfoShowsTheTorontoPageFromTheAssets() throws Exception {
		Activity city = openFromMenu(R.id.buttonCityInfo, Top30TorontoCityInfoActivity.class);
		assertEquals("file:///android_asset/webpages/Toronto.html",
				shadowOf((WebView) city.findViewById(R.id.webviewCityInfo)).getLastLoadedUrl());
		// open throws when the page is missing, so this also proves the asset exists.
		city.getAssets().open("webpages/Toronto.html").close();
	}

	@Test
	public void everySeededRowHasItsPageAndPicturesAndAMissingOneGivesNull() throws Exception {
		Activity menu = MainMenuTest.launch();
		// Each test gets a fresh database, so the 30 seeded rows are all there is.
		DbAdapter db = new DbAdapter(menu).open();
		Cursor c = db.getAllMarkers();
		assertEquals(30, c.getCount());
		while (c.moveToNext()) {
			String image = c.getString(c.getColumnIndex("image_asset"));
			// The image path is the assert message, so a failure names the missing asset.
			assertNotNull(image, LittleHelper.getBitmapFromAsset(image, menu));
			// The thumbnail's name replaces .jpg with _t.jpg, e.g. a.jpg gives a_t.jpg.
			assertNotNull(image, LittleHelper.getBitmapFromAsset(image.replace(".jpg", "_t.jpg"), menu));
			Cursor row = db.fetchRow(c.getLong(c.getColumnIndex("_id")));
			menu.getAssets().open(row.getString(row.getColumnIndex("page_asset"))).close();
		}
		assertNull(LittleHelper.getBitmapFromAsset("images/sights/none.jpg", menu));
	}

	@Test
	public void insertRowNeedsCoordinates() {
		DbAdapter db = new DbAdapter(MainMenuTest.launch()).open();
		long id = db.insertRow("1", "Harbourfront", "Waterfront", "43.6387", "-79.3817");
		// The first added row takes id 31, after the 30 seeded ones.
		assertEquals(31, id);
		Cursor row = db.fetchRow(id);
		assertEquals("Harbourfront", row.getString(row.getColumnIndex("title")));
		assertEquals(43.6387, row.getDouble(row.getColumnIndex("latitude")), 1e-9);
		// A null latitude gives -1 and adds no row, as the count of 31 below shows.
		assertEquals(-1, db.insertRow("1", "Nowhere", "No place", null, "-79.38"));
		assertEquals(31, db.getSightsForList().getCount());
	}
}
