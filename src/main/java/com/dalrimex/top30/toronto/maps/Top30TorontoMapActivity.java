/*
 * Shows stored sights as map markers, tracks the user's GPS position with a crosshair, and finds a
 * route to the nearest sight. onCreate loads every marker row into the static sightItem list and
 * draws it, and each location fix refreshes the static lat/lon and redraws the crosshair. The
 * nearest-sight button asks walk or drive, then onRadiusInputDone fills the static
 * sightItemDynamic from a growing radius and hands off to ShowRouteWithinRadiusAsyncTask, which
 * reads lat/lon and that list. The overlay list is used by position: setSelfOverlay puts the
 * crosshair at index 1, after the sight overlay added in onCreate, and the route task uses index
 * 2.
 */
package com.dalrimex.top30.toronto.maps;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.Toast;

import com.google.ads.AdRequest;
import com.google.ads.AdView;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.Projection;
import com.dalrimex.top30.toronto.DbAdapter;
import com.dalrimex.top30.toronto.R;
import com.dalrimex.top30.toronto.Top30TorontoActivity;

import java.util.ArrayList;
import java.util.List;


public class Top30TorontoMapActivity extends MapActivity {

	private List<Overlay> mapOverlays;
    
	private Drawable drawableSightMarker;
	private Drawable drawableCrosshair;
	private MyItemizedOverlay itemizedOverlaySightMarkers;
	private MyItemizedOverlay itemizedSelfOverlay;
	private boolean sightIsDisplayed = false;
	
	private Button turnOnGPSButton;
    private Button whereAmIButton;
    private Button showNearestPointButton;
    
    private MapView mapView;
    private MapController mapControl;
    
    Typeface tf_SansitaOne;
    
    /**
     * These hold the latest fix in degrees and stay 0.0 until one arrives. They are static so
     * ShowRouteWithinRadiusAsyncTask can read them as the route start, and both generateGP and
     * giveMeCurrentGeoPoint overwrite them.
     */
    public static double lat, lon;
    /**
     * The same fix in microdegrees, as GeoPoint needs; MapOverlay offsets latE6 to size its
     * circle.
     */
    public int latE6, lonE6;
    public GeoPoint gp;
    public static GeoPoint searchResultGP;
    GeoPoint currentPoint;
    
    /**
     * A one-element array, so the listener can swap in a new item at each fix while setSelfOverlay
     * always reads slot 0.
     */
    public static CustomOverlayItem[] crosshairItem = {new CustomOverlayItem(new GeoPoint(4365328, -79382915), "myself", "myself snippet", 0)};
    /**
     * sightItem holds every stored marker; sightItemDynamic holds only those inside the current
     * search radius and is rebuilt on each search.
     */
    public static List<CustomOverlayItem> sightItem = new ArrayList<CustomOverlayItem>();
    public static List<CustomOverlayItem> sightItemDynamic = new ArrayList<CustomOverlayItem>();
    public static List<CustomOverlayItem> sightItemSearched = new ArrayList<CustomOverlayItem>();
    
    /**
     * Search radius in km. onRadiusInputDone doubles it after each empty search and sets it to 0.5
     * after a hit, so later searches start from 0.5 rather than 0.32.
     */
    public static double distance = 0.32;
    /**
     * Metres per microdegree of latitude (111.32 km per degree divided by a million); MapOverlay
     * divides metres by it to get a latitude offset.
     */
    public double distanceAtomUnit = 0.11132;
    /**
     * Set by the walk/drive dialog: "w" for walk, empty for drive.
     */
    public static String directionFlag = "";
    
    DbAdapter db = new DbAdapter(this);
    public boolean looper = false;
    private int toastCounter = 0;
    /**
     * This becomes true at the first fix and is never set back to false;
     * onClick_doCenterMyPosition checks it before reading the last known GPS location.
     */
    public boolean locationAvailable = false;
    
    private Context context;
    private static final String GPS = LocationManager.GPS_PROVIDER;

    /**
     * Dialog ids shared by showDialog and onCreateDialog; their values only need to be distinct.
     */
    protected static final int CHOICE_GPS_ENABLE = 375;
    protected static final int CHOICE_DIRECTION = 376;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.map);
        
        context = this;
        
        mapView = (MapView) findViewById(R.id.mapView); 
        
        mapView.setSatellite(false);
        mapView.setTraffic(false);
        mapView.setBuiltInZoomControls(true);
        
        int maxZoom = mapView.getMaxZoomLevel();
        // For example, a max zoom of 21 gives (int) 16.8 = 16.
        int initZoom = (int)(0.8*maxZoom);
        
        mapControl = mapView.getController();
        mapControl.setZoom(initZoom);
        
        tf_SansitaOne = Typeface.createFromAsset(getAssets(), "fonts/SansitaOne.ttf");
        
        turnOnGPSButton = (Button)findViewById(R.id.turnOnGPS);
        turnOnGPSButton.setTypeface(tf_SansitaOne);
        
        whereAmIButton = (Button)findViewById(R.id.doCenterMyPosition);
        whereAmIButton.setTypeface(tf_SansitaOne);
        
        showNearestPointButton = (Button)findViewById(R.id.showNearestMarker);
        showNearestPointButton.setTypeface(tf_SansitaOne);
           
        // Listens every 2 s with no minimum distance, but only if the static flag says GPS was
        // turned on; onClick_turnOnGPS sets that flag.
        if(Top30TorontoActivity.isGPSTurnedOnOrNot==true)
        {
        	Top30TorontoActivity.locationManager.requestLocationUpdates(Top30TorontoMapActivity.GPS, 2000, 0, locListener);
        }
        
        // The adapter stays open for onRadiusInputDone and is closed in onDestroy.
        db.open();
        Cursor c = db.getAllMarkers();
        startManagingCursor(c);
        
        // sightItem is static: empty it, or a second visit adds every sight again.
        sightItem.clear();
        for (int i=0; i<c.getCount(); i++){
            c.moveToPosition(i);
        	int rowId = c.getInt(c.getColumnIndex("_id"));
        	String title = c.getString(c.getColumnIndex("title"));
        	String snippet = c.getString(c.getColumnIndex("snippet"));
        	double lat = c.getDouble(c.getColumnIndex("latitude"));
        	double lon = c.getDouble(c.getColumnIndex("longitude"));
        	
        	// Degrees become microdegrees, e.g. 43.5 becomes 43500000; the int cast truncates
        	// toward zero.
        	int latE6 = (int) (lat*1e6);
        	int lonE6 = (int) (lon*1e6);
        	GeoPoint gp = new GeoPoint(latE6, lonE6);

        	sightItem.add(new CustomOverlayItem(gp, title, snippet, rowId));       
        }
        
        // onCreate already runs on the UI thread, so the Runnable runs at once, before looper is
        // set.
        runOnUiThread(new Runnable() {
        	public void run() {
                setSightMarkersOverlay();
            }
        });
        
        looper = true;
    }
    
    public void onClick_turnOnGPS(View v) {
    	Top30TorontoActivity.isGPSTurnedOnOrNot = true;
    	Toast.makeText(context, "GPS is turning on...", Toast.LENGTH_LONG).show();
        // This asks for a fix every second, where onCreate asks every 2 s. If the provider is off
        // in system settings, the dialog below offers to open them.
        Top30TorontoActivity.locationManager.requestLocationUpdates(Top30TorontoMapActivity.GPS, 1000, 0, locListener);
        
        if(Top30TorontoActivity.locationManager.isProviderEnabled(Top30TorontoMapActivity.GPS)==false)
        {
        	showDialog(CHOICE_GPS_ENABLE);
        }
    }
    
    public void onClick_doCenterMyPosition(View v) {
    	// The view only centres once a fix has arrived; otherwise a toast explains.
    	if(locationAvailable)
    	{
    		mapControl.animateTo(giveMeCurrentGeoPoint());
    	}
    	else
        {
        	Toast.makeText(context, "Your current GPS location is still N/A", Toast.LENGTH_LONG).show();
        }
    }
    
    public void onClick_showNearestMarker(View v) {
    	showDialog(CHOICE_DIRECTION);
    }
    
    /**
     * The first call builds one overlay holding every sightItem and appends it. Each later call
     * removes the last marker from that overlay. Once none remain, the flag resets, so the next
     * call builds and appends a fresh overlay.
     */
    public void setSightMarkersOverlay()
    {
    	if (sightIsDisplayed == false) {
			mapOverlays = mapView.getOverlays();

			drawableSightMarker = this.getResources().getDrawable(
					R.drawable.overlay_icon_disability);
			itemizedOverlaySightMarkers = new MyItemizedOverlay(
					drawableSightMarker, mapView);
			for (CustomOverlayItem item : sightItem) {
				itemizedOverlaySightMarkers.addOverlay(item);
			}
			mapOverlays.add(itemizedOverlaySightMarkers);

			sightIsDisplayed = !sightIsDisplayed;

		} 
    	
    	else
		{
			itemizedOverlaySightMarkers.removeItem(itemizedOverlaySightMarkers.size() - 1 );
			if(itemizedOverlaySightMarkers.size() < 1)
			{
				sightIsDisplayed = false;
			}
		}
		mapView.postInvalidate();
    }
    
    /**
     * Stores the fix in gp for the listener. It needs a last known GPS location and overwrites the
     * static lat/lon read by the search and the route task.
     */
    public void generateGP(){
    	lat = Top30TorontoActivity.locationManager.getLastKnownLocation(GPS).getLatitude();
		lon = Top30TorontoActivity.locationManager.getLastKnownLocation(GPS).getLongitude();
		latE6 = (int) (lat*1e6);
    	lonE6 = (int) (lon*1e6);
		gp = new GeoPoint(latE6, lonE6);
    }
    
    /**
     * Like generateGP, but it returns the point instead of storing it, and it still overwrites
     * lat, lon, latE6 and lonE6.
     */
    public GeoPoint giveMeCurrentGeoPoint(){
    	lat = Top30TorontoActivity.locationManager.getLastKnownLocation(GPS).getLatitude();
    	lon = Top30TorontoActivity.locationManager.getLastKnownLocation(GPS).getLongitude();
    	latE6 = (int) (lat*1e6);
    	lonE6 = (int) (lon*1e6);
    	return new GeoPoint(latE6, lonE6);
	}
    
	/**
	 * Rebuilds the crosshair overlay from crosshairItem[0]. With only the sight overlay present
	 * (size 1) it appends at index 1; with more overlays it replaces index 1, so repeated fixes
	 * don't stack crosshairs. It needs the sight overlay already in the list.
	 */
	public void setSelfOverlay(){
		mapOverlays = mapView.getOverlays();

		drawableCrosshair = this.getResources().getDrawable(
				R.drawable.crosshair);
		itemizedSelfOverlay = new MyItemizedOverlay(
				drawableCrosshair, mapView);
		
		itemizedSelfOverlay.addOverlay(crosshairItem[0]);
		if(mapOverlays.size() != 1){
			mapOverlays.set(1, itemizedSelfOverlay);
		}
		else{
			mapOverlays.add(itemizedSelfOverlay);
		}
		
		mapView.postInvalidate();
	}
	
	/**
	 * The Activity calls this once per id, the first time showDialog uses it, and reuses that
	 * dialog afterwards.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch(id) {
		case CHOICE_GPS_ENABLE:
			dialog = createGPSEnableDialog();
			break;
		case CHOICE_DIRECTION:
			dialog = createNearestPointDirectionDialog();
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}
	
	protected Dialog createGPSEnableDialog(){

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("You don't have GPS enabled. Go to Settings and enable GPS?")
               .setTitle("GPS not available")
               .setPositiveButton("Yes, enable GPS", new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int id) {
                       // Opens the system location source settings screen.
                       Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS); 
                       startActivity(intent);
                   }
               })
               .setNegativeButton("No, continue without GPS", new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int id) {
                       // User cancelled the dialog
                   }
               });
        
		return builder.create();
		
	}
	
	/**
	 * Both buttons set directionFlag before onRadiusInputDone starts the search.
	 */
	protected Dialog createNearestPointDirectionDialog(){

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Are you going to walk or drive to the nearest sight?")
        .setPositiveButton("Walk", new DialogInterface.OnClickListener() {
        	public void onClick(DialogInterface dialog, int id) {
        		Top30TorontoMapActivity.directionFlag = "w";
            	onRadiusInputDone();
            }
        })
        .setNegativeButton("Drive", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            	Top30TorontoMapActivity.directionFlag = "";
            	onRadiusInputDone();
            }
        });
        
		return builder.create();
		
	}
    
    /**
     * Runs on each GPS fix from either requestLocationUpdates call.
     */
    LocationListener locListener= new LocationListener(){

        @Override
        public void onLocationChanged(Location loc) {
        	if(locationAvailable == false)
        	{
        		locationAvailable = true;
        	}
            //After we get new location info, we want to remove old crosshair and set up a new one at the new position 
        	generateGP();
        	crosshairItem[0] = new CustomOverlayItem(gp, "Your current position", "You are here now.", 0);
        	// The overlay and map view changes go through the UI thread.
        	Top30TorontoMapActivity.this.runOnUiThread(new Runnable() {
            	public void run() {
            		setSelfOverlay();
        		}
        	});
        }

        
        // Provider and status changes are ignored, so locationAvailable stays true after the
        // provider is disabled.
        @Override
        public void onProviderDisabled(String arg0) {
        }

        @Override
        public void onProviderEnabled(String arg0) {
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }        

    };
    
	/**
	 * Collects stored markers around the last fix, doubling the radius until something is found. A
	 * run from 0.32 km tries 0.64, 1.28, 2.56, 5.12, 10.24 and 20.48. If 20.48 km also finds
	 * nothing, 20.48 > 20, so it gives up with a toast. Hits fill sightItemDynamic and start the
	 * route task.
	 */
	public void onRadiusInputDone() {

		double earthRadius = 6371.01; // mean earth radius in km
		
		GeoLocation myLocation = GeoLocation.fromDegrees(lat, lon); 

		// This is a rough Toronto box, one degree either side of 43, -79. A fix at 43.65, -79.38
		// passes. The 0.0, 0.0 left before any fix fails, since |0 - 43| = 43 > 1.
		if (Math.abs(lat - 43.0) > 1.0 || Math.abs(lon + 79.0) > 1.0){
		    Toast.makeText(context, "Make sure you are in or near Toronto area, and your GPS is turned on.", Toast.LENGTH_LONG).show();
		} else {
	
			// Each call gets a fresh cursor, recursive calls included, and the Activity manages
			// each one.
			Cursor cBounding = db.getAllMarkers();
			startManagingCursor(cBounding);

			// The list is rebuilt on each search, so the route task only sees points from the
			// latest radius.
			if(!sightItemDynamic.isEmpty()){
				sightItemDynamic.clear();
			}

			for (int i=0; i<cBounding.getCount(); i++){

				cBounding.moveToPosition(i);

				if (isWithinDistance(earthRadius, myLocation, distance, cBounding)){
					String bTitle = cBounding.getString(cBounding.getColumnIndex("title"));
					int bRowId = cBounding.getInt(cBounding.getColumnIndex("_id"));
					// The description column becomes the item's snippet here, whereas onCreate
					// uses the snippet column.
					String bDescription = cBounding.getString(cBounding.getColumnIndex("description"));
					double bLat = cBounding.getDouble(cBounding.getColumnIndex("latitude"));
					double bLon = cBounding.getDouble(cBounding.getColumnIndex("longitude"));

					int bLatE6 = (int) (bLat*1e6);
					int bLonE6 = (int) (bLon*1e6);
					GeoPoint bGP = new GeoPoint(bLatE6, bLonE6);

					sightItemDynamic.add(new CustomOverlayItem(bGP, bTitle, bDescription, bRowId));

					Log.d("Bounding marker", "Bounding marker no. " + i + " = " + bTitle);
					mapView.postInvalidate();
				} else {
					Log.d("Bounding marker", "Not Found");
					// Counts misses. If it equals the row count, nothing was in range; it is reset
					// before each retry, after a hit and when the search gives up.
					toastCounter++;
				}
			}

			// Misses equal the row count only when nothing was in range; an empty table (0 == 0)
			// also counts as nothing found.
			if(toastCounter != cBounding.getCount()){
				toastCounter = 0;
				// Created only after sightItemDynamic is filled, because the task sizes its route
				// array at construction.
				ShowRouteWithinRadiusAsyncTask dynamicTask = new ShowRouteWithinRadiusAsyncTask(mapView, context);
				dynamicTask.execute();
			} else {

				// Nothing found: double the radius and search again, up to 20km
				if(distance > 20)
				{
				toastCounter = 0;
				Toast.makeText(context, "No points within 20km around your position.", Toast.LENGTH_LONG).show();
				}				
				else
				{
					// The recursive call does the next search. The return below skips the 0.5
					// reset, so only the call that finds hits resets the radius.
					distance *= 2;
					toastCounter = 0;
					onRadiusInputDone();
				}
				return;
			}

			// After this reset the next search tries 0.5, 1, 2, 4, 8, 16 and 32 km, and gives up
			// only if the 32 km search also misses.
			distance = 0.5;
		}
	}

	// True if the cursor's current point lies within "distance" km of the location
	private boolean isWithinDistance(double radius, GeoLocation location, double distance, Cursor c) {
		// The code treats bounds[0] as the minimum latitude and longitude and bounds[1] as the
		// maxima.
		GeoLocation[] bounds = location.boundingCoordinates(distance, radius);
		double bLatMin = bounds[0].getLatitudeInRadians();
		double bLatMax = bounds[1].getLatitudeInRadians();
		double bLonMin = bounds[0].getLongitudeInRadians();
		double bLonMax = bounds[1].getLongitudeInRadians();

		double lLat = location.getLatitudeInRadians();
		double lLon = location.getLongitudeInRadians();
		// The distance becomes a central angle in radians, e.g. 0.32 / 6371.01 ≈ 0.0000502.
		double distPerRad = distance/radius;

		double curLat = Math.toRadians(c.getDouble(c.getColumnIndex("latitude")));
		double curLon = Math.toRadians(c.getDouble(c.getColumnIndex("longitude")));

		//If the min longitude is higher than the max longitude, the 180th meridian is within "distance" of the location.
		boolean meridian180WithinDistance;
		if (bLonMin > bLonMax){
			meridian180WithinDistance = true;
		} else {
			meridian180WithinDistance = false;
		}

		// The cheap box test filters first. The spherical law of cosines then gives the central
		// angle between the two points, which is compared with distPerRad.
		if (curLat >= bLatMin && curLat <= bLatMax){
			if(meridian180WithinDistance){
				if ((curLon >= bLonMin || curLon <= bLonMax) && Math.acos(Math.sin(lLat)*Math.sin(curLat) + Math.cos(lLat)*Math.cos(curLat)*Math.cos(curLon-lLon)) <= distPerRad){
					return true;
				}
			} else if (curLon >= bLonMin && curLon <= bLonMax && Math.acos(Math.sin(lLat)*Math.sin(curLat) + Math.cos(lLat)*Math.cos(curLat)*Math.cos(curLon-lLon)) <= distPerRad){
				return true;
			}
		}
		return false;
	}
	
	@Override
    protected void onResume() {
        super.onResume();

        // When showOnMapGP is set, each resume zooms fully in and pans to it.
        if(Top30TorontoActivity.showOnMapGP != null){
        	int initZoom = mapView.getMaxZoomLevel();
        	mapControl.setZoom(initZoom);
        	mapControl.animateTo(Top30TorontoActivity.showOnMapGP);
        }
        
        AdView adView = (AdView)this.findViewById(R.id.adView);
        adView.loadAd(new AdRequest()); 
    }
	
	@Override
	public void onDestroy() {
		// locationManager is static and outlives this activity, so the listener, which refers back
		// to the activity, has to be removed here.
		Top30TorontoActivity.locationManager.removeUpdates(locListener);
		db.close();
		super.onDestroy();
	}
	
	public void onBackPressed(){
		finish();
	}
	
	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}
    
    /**
     * Draws a shaded circle around the current position, with the search distance as its radius. A
     * second point is moved north by that distance; for 0.32 km that is 320 / 0.11132 ≈ 2874
     * microdegrees. The y gap between the two projected points is the radius in pixels.
     */
    class MapOverlay extends Overlay{
    	@Override
    	public boolean draw(Canvas canvas, MapView mapView,
    			boolean shadow, long when) {
    		super.draw(canvas, mapView, shadow);

    		Projection projection = mapView.getProjection();
    		android.graphics.Point pt1 = new android.graphics.Point();
    		// This also refreshes latE6, which the northward offset on the next step uses.
    		projection.toPixels(giveMeCurrentGeoPoint(), pt1);

    		GeoPoint newGeos = new GeoPoint((int) (latE6+(distance*1000)/distanceAtomUnit), lonE6);
    		android.graphics.Point pt2 = new android.graphics.Point();
    		projection.toPixels(newGeos, pt2);
    		
    		float circleRadius = Math.abs(pt2.y - pt1.y);

    		Paint circlePaint1 = new Paint(Paint.ANTI_ALIAS_FLAG);
    		// A mostly transparent fill is drawn first, then a darker outline of the same circle.
    		circlePaint1.setColor(0x15000000);
    		circlePaint1.setStyle(Paint.Style.FILL_AND_STROKE);
    		canvas.drawCircle(pt1.x, pt1.y, circleRadius, circlePaint1);
    		circlePaint1.setColor(0x99000000);
    		circlePaint1.setStyle(Paint.Style.STROKE);
    		canvas.drawCircle(pt1.x, pt1.y, circleRadius, circlePaint1);
    		
    		super.draw(canvas, mapView, shadow);
    		return true;
    	}
    }
    
}
