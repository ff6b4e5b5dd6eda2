/*
 * An OverlayItem that also carries an integer row id, set at construction and changeable later, so
 * a map marker keeps the database row it came from.
 */
package com.dalrimex.top30.toronto.maps;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.OverlayItem;

public class CustomOverlayItem extends OverlayItem
{
	private int rowId;
	
	public CustomOverlayItem(GeoPoint point, String title, String snippet, int rowId)
	{
		super(point, title, snippet);
		
		setrowId(rowId);
	}
	
	public int getrowId() {
		return this.rowId;
	}
	
	public void setrowId(int rowId) {
		this.rowId = rowId;
	}
}
