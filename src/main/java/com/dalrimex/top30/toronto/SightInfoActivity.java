/*
 * Shows one sight from the database: onCreate reads the row whose id arrives in the "RowId" extra,
 * fills the title, snippet, background image and an asset page in a WebView, and keeps the
 * coordinates in fields. The click handlers then use those fields. The map button publishes a
 * GeoPoint through a static field of Top30TorontoActivity before starting the map screen. The
 * drive and walk buttons hand a Google Maps directions URL to whatever app handles ACTION_VIEW.
 * The database stays open from onCreate until onDestroy closes it.
 */
package com.dalrimex.top30.toronto;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.ads.AdRequest;
import com.google.ads.AdView;
import com.google.android.maps.GeoPoint;
import com.dalrimex.top30.toronto.maps.Top30TorontoMapActivity;

public class SightInfoActivity extends Activity {
	static final boolean USE_IMG_URL = false;
	
	Typeface tf_SansitaOne;
	Typeface tf_OleoScript_Regular;
	Typeface tf_OleoScript_Bold;	
	
	/**
	 * Degrees exactly as stored in the row; the direction URLs use these unchanged.
	 */
	private double dLat;
	private double dLon;
	
	/**
	 * Microdegree copies for GeoPoint, which takes integer E6 coordinates.
	 */
	private int dLatE6;
	private int dLonE6;
	
	/**
	 * Built at field initialisation with this activity as context, opened in onCreate and closed
	 * in onDestroy.
	 */
	private DbAdapter db = new DbAdapter(this);
	
	@Override
    protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sight_info);
		
		Intent intent = getIntent();
		// Without the extra the default 1 applies, so the screen shows row 1.
		int rowId = intent.getIntExtra("RowId", 1);
		
		// Setup fonts
        tf_SansitaOne = Typeface.createFromAsset(getAssets(), "fonts/SansitaOne.ttf");

        
        // Open DB
        db.open();
        // Cursor over the requested row
    	Cursor c = db.fetchRow(rowId);
    	// Move into its first row
    	c.moveToFirst();
    	
    	dLat = c.getDouble(c.getColumnIndex("latitude"));
    	dLon = c.getDouble(c.getColumnIndex("longitude"));
    	
    	// The cast truncates toward zero, so 43.6426 becomes about 43642600 and any part below one
    	// microdegree is dropped.
    	dLatE6 = (int)(dLat * 1E6);
    	dLonE6 = (int)(dLon * 1E6);
    	
    	String title = c.getString(c.getColumnIndex("title"));
    	String snippet = c.getString(c.getColumnIndex("snippet"));
    	String page = c.getString(c.getColumnIndex("page_asset"));
    	String imageLocation = c.getString(c.getColumnIndex("image_asset"));
    	// Every value is copied out first, because the cursor is not read again after this.
    	c.close();
    	
    	
    	Bitmap bmp = LittleHelper.getBitmapFromAsset(imageLocation, this);
    	
    	// A null bitmap leaves the layout's own background in place.
    	if(bmp != null) {
    		LinearLayout layout = (LinearLayout) findViewById(R.id.infoLayoutX);
    		layout.setBackgroundDrawable(new BitmapDrawable(getResources(), bmp));
    	}
    	
    	TextView titleView = (TextView) findViewById(R.id.infoTitle);
    	titleView.setText(title);
    	titleView.setTypeface(tf_SansitaOne);
    	titleView.setTextColor(Color.WHITE);
    	
    	TextView snippetView = (TextView) findViewById(R.id.infoSnippet);
    	snippetView.setText(snippet);
    	snippetView.setTypeface(tf_SansitaOne);
    	snippetView.setTextColor(Color.LTGRAY);
    	
    	Button driveTo = (Button) findViewById(R.id.infoDriveButton);
    	driveTo.setTypeface(tf_SansitaOne);
    	
    	Button walkTo = (Button) findViewById(R.id.infoWalkButton);
    	walkTo.setTypeface(tf_SansitaOne);
    	
    	Button showOnMapButton = (Button) findViewById(R.id.InfoShowOnMapButton);
    	showOnMapButton.setTypeface(tf_SansitaOne);
    	// Horizontal padding only; top and bottom are set to zero.
    	showOnMapButton.setPadding(15, 0, 15, 0);
    	
    	Button backButton = (Button) findViewById(R.id.infoBackButton);
    	backButton.setTypeface(tf_SansitaOne);
    	backButton.setPadding(5, 0, 5, 0);
    	
    	// Load the webview
    	WebView webView = (WebView) findViewById(R.id.infoWebView);
    	// The page path is relative to the assets root, and JavaScript is enabled for it.
    	webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl("file:///android_asset/" + page);
	}
	
	/**
	 * The static GeoPoint must be set before startActivity, since the map activity receives no
	 * extras from here.
	 */
	public void OnClick_ShowOnMapButton(View view) {
		
		// Create a GP
		Top30TorontoActivity.showOnMapGP = new GeoPoint(dLatE6, dLonE6);

		// Switch to map activity
		Intent intent = new Intent(this, Top30TorontoMapActivity.class);
		startActivity(intent);
	}
	
	public void OnClick_DriveButton(View view) {
		Log.d("Clicked", "Clicekd button drive");
		// The start point is read from static fields of the map activity; no location request is
		// made here.
		double sLat = Top30TorontoMapActivity.lat;
		double sLon = Top30TorontoMapActivity.lon;
		
		Log.d("Clicked", "Map url" + "http://maps.google.com/?saddr=" + sLat + "," + sLon + "&daddr=" + dLat + "," + dLon + "&dirflg=");
		
		
		Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/?saddr=" + sLat + "," + sLon + "&daddr=" + dLat + "," + dLon + "&dirflg="));
		
		startActivity(intent);
	}
	
	public void OnClick_WalkButton(View view) {
		Log.d("Clicked", "Clicekd button walk");
		double sLat = Top30TorontoMapActivity.lat;
		double sLon = Top30TorontoMapActivity.lon;
		
		Log.d("Clicked", "Map url" + "http://maps.google.com/?saddr=" + sLat + "," + sLon + "&daddr=" + dLat + "," + dLon + "&dirflg=" + "w");
		
		
		// Identical to the drive URL except that dirflg is "w" instead of empty, e.g.
		// ...&daddr=43.64,-79.38&dirflg=w.
		Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/?saddr=" + sLat + "," + sLon + "&daddr=" + dLat + "," + dLon + "&dirflg=" + "w"));
		
		startActivity(intent);
	}
	
	public void OnClick_BackButton(View view) {
		// Nothing special now, just exit
		this.finish();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// A new ad request is sent on every resume, not only on first creation.
		AdView adView = (AdView) findViewById(R.id.adView);

		// Initiate a generic request to load it with an ad
		AdRequest adRequest = new AdRequest();
		adView.loadAd(adRequest);
	}

	@Override
	protected void onDestroy() {
		// The database is closed before the superclass tears the activity down.
		db.close();
		super.onDestroy();
	}
}
