/*
 * Keeps a list of map markers sharing one icon and hands them to the Maps API's ItemizedOverlay,
 * which draws them and reports taps by list index. Every change to the list goes through
 * addOverlay or removeItem so that populate() runs.
 */
package com.dalrimex.top30.toronto.maps;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;

import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.dalrimex.top30.toronto.SightInfoActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Markers drawn with one icon. A tap on a sight's marker opens its SightInfoActivity; an item with
 * row id 0, such as the crosshair, opens nothing.
 */
public class MyItemizedOverlay extends ItemizedOverlay<CustomOverlayItem> {

	private final List<CustomOverlayItem> mOverlays = new ArrayList<CustomOverlayItem>();
	private final Context context;

	public MyItemizedOverlay(Drawable defaultMarker, MapView mapView) {
		// boundCenterBottom anchors the icon by its bottom centre, so the icon sits just above the
		// point and a tap lands there.
		super(boundCenterBottom(defaultMarker));
		this.context = mapView.getContext();
	}

	public void addOverlay(CustomOverlayItem overlay) {
		mOverlays.add(overlay);
		// ItemizedOverlay rereads size() and createItem only after populate(); without it a new
		// marker is neither drawn nor tappable.
		populate();
	}

	public void removeItem(int index) {
		mOverlays.remove(index);
		populate();
	}

	@Override
	protected CustomOverlayItem createItem(int i) {
		return mOverlays.get(i);
	}

	@Override
	public int size() {
		return mOverlays.size();
	}

	@Override
	protected boolean onTap(int index) {
		int rowId = mOverlays.get(index).getrowId();
		if (rowId == 0) {
			// Returning false leaves the tap unhandled, so other overlays may take it.
			return false;
		}
		Intent intent = new Intent(context, SightInfoActivity.class);
		intent.putExtra("RowId", rowId);
		context.startActivity(intent);
		return true;
	}
}
