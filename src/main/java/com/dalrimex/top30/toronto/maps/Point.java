/*
 * A plain holder for one named point's coordinates, description and icon URL.
 */
package com.dalrimex.top30.toronto.maps;

public class Point { 

	double mLatitude; 
	double mLongitude; 
	String mName; 
	String mDescription; 
	String mIconUrl;
	
}
