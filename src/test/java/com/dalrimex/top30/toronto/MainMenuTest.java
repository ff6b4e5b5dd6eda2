/*
 * Drives the main menu under Robolectric: the start from the launcher intent, the three screen
 * buttons and their shared font, the options menu, the quit dialog on back, recreation on
 * rotation, and the rate prompt. The prompt reads and writes counters in the "apprater" shared
 * preferences, which these tests set before a launch to pick a case. SightsTest and MapTest also
 * reach the other screens through launch().
 */
package com.dalrimex.top30.toronto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;


import com.dalrimex.top30.toronto.cityinfo.Top30TorontoCityInfoActivity;
import com.dalrimex.top30.toronto.maps.Top30TorontoMapActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The main menu, started as the launcher starts it. No test quits it: Quit ends the JVM. */
@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {
	/**
	 * One day in milliseconds, 86,400,000, used to backdate the first-launch time.
	 */
	private static final long DAY = 24L * 60 * 60 * 1000;

	/** Starts the app as the launcher does, through the manifest's MAIN/LAUNCHER activity. */
	static Top30TorontoActivity launch() {
		// Asking the package manager for the launch intent tests the manifest's launcher entry,
		// not just the class.
		Intent start = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.dalrimex.top30.toronto");
		assertEquals(Top30TorontoActivity.class.getName(), start.getComponent().getClassName());
		// setup() creates, starts, resumes and shows the activity, so the menu's views and any
		// startup dialog exist on return.
		return Robolectric.buildActivity(Top30TorontoActivity.class, start).setup().get();
	}

	private static Intent clickAndGetStarted(Top30TorontoActivity menu, int buttonId) {
		Button button = (Button) menu.findViewById(buttonId);
		// assertSame demands the very Typeface object the menu holds, not just an equal one.
		assertSame(menu.tf_SansitaOne, button.getTypeface());
		button.performClick();
		// Pops the oldest intent not yet taken, so each click's intent is consumed before the next
		// click. No intent gives null.
		return shadowOf(menu).getNextStartedActivity();
	}

	@Test
	public void mainMenuOpensEachScreenWithTheAssetFont() {
		Top30TorontoActivity menu = launch();
		assertNotNull(menu.tf_SansitaOne);
		assertNotNull(Top30TorontoActivity.locationManager);
		assertEquals(SightsListActivity.class.getName(),
				clickAndGetStarted(menu, R.id.buttonTop30Sights).getComponent().getClassName());
		assertEquals(Top30TorontoMapActivity.class.getName(),
				clickAndGetStarted(menu, R.id.buttonGoToMap).getComponent().getClassName());
		assertEquals(Top30TorontoCityInfoActivity.class.getName(),
				clickAndGetStarted(menu, R.id.buttonCityInfo).getComponent().getClassName());
	}

	@Test
	public void optionsMenuHoldsMoreAppsAndQuit() {
		Top30TorontoActivity menu = launch();
		// RoboMenu lets onCreateOptionsMenu inflate its items without a real action bar.
		Menu options = new RoboMenu(menu);
		assertTrue(menu.onCreateOptionsMenu(options));
		assertEquals("More great apps", options.findItem(R.id.menuitem1).getTitle().toString());
		assertEquals("Quit", options.findItem(R.id.menuitem2).getTitle().toString());

		// The handler is called directly with the item's id, as a tap would call it.
		menu.onOptionsItemSelected(new RoboMenuItem(R.id.menuitem1));
		Intent browser = shadowOf(menu).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("https://play.google.com/store/apps/developer?id=Dalrimex", browser.getDataString());
	}

	@Test
	public void backPressAsksToQuitAndCancelKeepsTheMenu() {
		Top30TorontoActivity menu = launch();
		// Both the down and up events are sent, since the platform runs back handling on key up
		// after tracking the down.
		menu.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		menu.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		AlertDialog quit = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(quit.isShowing());
		assertEquals("Quit from Top 30 Toronto?", shadowOf(quit).getMessage().toString());
		assertEquals("Quit", quit.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());

		quit.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// The dialog's dismissal is posted to the main looper; idling runs it before the checks.
		ShadowLooper.idleMainLooper();
		assertFalse(quit.isShowing());
		// Cancel must close only the dialog, not finish the menu.
		assertFalse(menu.isFinishing());
	}

	@Test
	public void rotationRecreatesTheMenu() {
		ActivityController<Top30TorontoActivity> controller = Robolectric.buildActivity(Top30TorontoActivity.class).setup();
		Configuration landscape = new Configuration(controller.get().getResources().getConfiguration());
		landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
		// A configuration change recreates the activity unless it handles the change itself.
		// controller.get() then returns the new instance, whose layout must be inflated again.
		controller.configurationChange(landscape);
		assertNotNull(controller.get().findViewById(R.id.buttonGoToMap));
	}

	private static SharedPreferences rater() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("apprater", Context.MODE_PRIVATE);
	}

	/** Sets the counters so that the next launch is launch number launchesBefore + 1. */
	private static void launchedBefore(long launchesBefore, long firstLaunch) {
		// commit() writes at once, so the values are in place when the next launch reads them.
		rater().edit().putLong("launch_count", launchesBefore).putLong("date_firstlaunch", firstLaunch).commit();
	}

	private static Button rateButton(Dialog dialog, int index) {
		ViewGroup content = (ViewGroup) dialog.findViewById(android.R.id.content);
		// Child 0 of the dialog's layout is not a button; 1, 2 and 3 are rate, remind later and
		// never again. Reordering the dialog's views breaks these indexes.
		return (Button) ((LinearLayout) content.getChildAt(0)).getChildAt(index);
	}

	@Test
	public void rateOnGooglePlayStartsTheMarketAndStopsThePrompt() {
		// Three launches before and a first launch three days ago make this launch 4, past both
		// thresholds, so the prompt shows at startup.
		launchedBefore(3, System.currentTimeMillis() - 3 * DAY);
		Top30TorontoActivity menu = launch();
		Dialog rate = ShadowDialog.getLatestDialog();
		assertTrue(rate.isShowing());
		assertEquals("Rate on Google Play", rateButton(rate, 1).getText().toString());

		rateButton(rate, 1).performClick();
		Intent market = shadowOf(menu).getNextStartedActivity();
		assertEquals("market://details?id=com.dalrimex.top30.toronto", market.getDataString());
		assertFalse(rate.isShowing());
		// Rating also sets the flag that stops later prompts.
		assertTrue(rater().getBoolean("dontshowagain", false));
	}

	@Test
	public void ratePromptRules() {
		long now = System.currentTimeMillis();
		// The first launch is counted and dated
		launch();
		// Null means no dialog has been shown in this test so far.
		assertNull(ShadowDialog.getLatestDialog());
		assertEquals(1, rater().getLong("launch_count", 0));
		assertTrue(rater().getLong("date_firstlaunch", 0) >= now);

		// Too few launches, though long enough ago
		launchedBefore(2, now - 3 * DAY);
		// Launch 3 after three days is too few launches. With the next case, this puts the
		// thresholds between launch 3 and 4, and between one and three days.
		launch();
		assertNull(ShadowDialog.getLatestDialog());

		// Enough launches, but too early
		launchedBefore(3, now - DAY);
		// Launch 4 after only one day is too early.
		launch();
		assertNull(ShadowDialog.getLatestDialog());

		// "Remind me later" only closes it: the next launch shows it again
		launchedBefore(3, now - 3 * DAY);
		launch();
		Dialog first = ShadowDialog.getLatestDialog();
		// After "Remind me later" the stored count is 4, so the next launch is launch 5. With the
		// same old date, the prompt returns.
		rateButton(first, 2).performClick();
		assertFalse(first.isShowing());
		assertFalse(rater().getBoolean("dontshowagain", false));
		launch();
		Dialog second = ShadowDialog.getLatestDialog();
		// A new dialog object proves the prompt was shown again, not left over.
		assertTrue(second != first && second.isShowing());

		// "No, don't show this anymore" stops the prompt and the counting
		rateButton(second, 3).performClick();
		assertTrue(rater().getBoolean("dontshowagain", false));
		long count = rater().getLong("launch_count", 0);
		launch();
		// The latest dialog is still the old one, so no prompt was made, and the count did not
		// move.
		assertSame(second, ShadowDialog.getLatestDialog());
		assertEquals(count, rater().getLong("launch_count", 0));
	}
}
