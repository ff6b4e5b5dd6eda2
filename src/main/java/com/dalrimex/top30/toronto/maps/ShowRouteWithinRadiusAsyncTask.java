package com.dalrimex.top30.toronto.maps;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Arrays;
import java.util.List;

/**
 * Fetches a route from the current position to each item in sightItemDynamic, then draws the one
 * with the shortest length.
 */
public class ShowRouteWithinRadiusAsyncTask extends AsyncTask<Object, Object, Boolean> {
	private static final String TAG = ShowRouteWithinRadiusAsyncTask.class.getSimpleName();
	private Context context;
	private MapView mapView;
	private MapController mapControl;
	private ProgressDialog dialog;

	/**
	 * Sized when the task is constructed, so sightItemDynamic must already be filled and must not
	 * grow while the task runs.
	 */
	private Road[] mRoad = new Road[Top30TorontoMapActivity.sightItemDynamic.size()];
	/**
	 * Kept as a field so onPostExecute knows how many routes were fetched.
	 */
	private int i = 0;

	public ShowRouteWithinRadiusAsyncTask(MapView mapView, Context receivedContext){
		this.mapView = mapView;
		this.context = receivedContext;
	}

	@Override
	protected Boolean doInBackground(Object... params) {

		int sightDynamicItemsLength = Top30TorontoMapActivity.sightItemDynamic.size();

		for(i = 0; i < sightDynamicItemsLength; i++)
		{

			// E6 coordinates divided by 1E6 give degrees, e.g. 43653226 becomes 43.653226.
			String url = RoadProvider.getUrl(Top30TorontoMapActivity.lat, Top30TorontoMapActivity.lon, Top30TorontoMapActivity.sightItemDynamic.get(i).getPoint().getLatitudeE6()/1E6, Top30TorontoMapActivity.sightItemDynamic.get(i).getPoint().getLongitudeE6()/1E6);
			InputStream is = getConnection(url);
			if (is == null) {
				return false;
			}
			mRoad[i] = RoadProvider.getRoute(is);

			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}

		}

		return true;
	}

	@Override
	protected void onPostExecute(Boolean isSuccess) {

		if(dialog.isShowing()) {
			dialog.dismiss();
		}

		if(!isSuccess) {
			Toast.makeText(context, "The route is not available now.", Toast.LENGTH_LONG).show();
			return;
		}

		int[] distances = new int[Top30TorontoMapActivity.sightItemDynamic.size()];

		for(int j = 0; j < i; j++)
		{
			distances[j] = getDistance(mRoad, j);
		}

		Arrays.sort(distances);

		// Show the route to the nearest point
		for(int k = 0; k < mRoad.length; k++)
		{	
			// Every route whose length equals the minimum is drawn; on a tie each one overwrites
			// the same slot.
			if (getDistance(mRoad, k) == distances[0])
			{				
				RouteOverlay mapOverlay = new RouteOverlay(mRoad[k], mapView);
				List<Overlay> listOfOverlays = mapView.getOverlays();

				// Slot 2 holds the route, after the markers and the crosshair, so a new route
				// replaces the old one instead of stacking.
				if(listOfOverlays.size() > 2)
				{
					listOfOverlays.set(2, mapOverlay);
				}
				else
				{
					listOfOverlays.add(mapOverlay);
				}
			}
		}

		mapView.setSatellite(false);
		mapView.setTraffic(false);
		mapView.setBuiltInZoomControls(true);
		int maxZoom = mapView.getMaxZoomLevel();
		// 80% of the maximum zoom, truncated; e.g. a maximum of 21 gives 16.
		int initZoom = (int)(0.8*maxZoom);

		mapControl = mapView.getController();
		mapControl.setZoom(initZoom);

		mapView.invalidate();

	}

	@Override
	protected void onPreExecute() {
		// Created in onPreExecute, which runs on the UI thread before doInBackground starts.
		dialog = new ProgressDialog(mapView.getContext());
		dialog.setMessage("Please wait...");
		if(!dialog.isShowing()){
			dialog.show();
		}
	}

	// Route length in meters, parsed from the "<value>&#160;<unit>" description
	public int getDistance(Road[] mRoad, int index)
	{
		// E.g. "1.4&#160;km" gives 1400 and "350&#160;m" gives 350; any unit other than km is read
		// as whole meters.
		String[] mRoadSplited = mRoad[index].mDescription.split("&#160;");
		int distance;

		if(mRoadSplited[1].equalsIgnoreCase("km"))
		{
			float f = Float.parseFloat(mRoadSplited[0]);				
			distance = (int)(f*1000);
		}
		else
		{
			distance = Integer.parseInt(mRoadSplited[0]);
		}

		return distance;
	}


	/**
	 * Returns null if the URL is malformed or the connection fails; the task then ends unsuccessful.
	 */
	private InputStream getConnection(String url) {
		InputStream is = null;
		try {
			URLConnection conn = new URL(url).openConnection();
			is = conn.getInputStream();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return is;
	}

}
