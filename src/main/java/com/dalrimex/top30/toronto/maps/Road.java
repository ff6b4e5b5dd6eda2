/*
 * Holds one route: coordinate rows, line colour and width, name, description and points.
 */
package com.dalrimex.top30.toronto.maps;

public class Road {

	public double[][] mRoute = new double[][]{}; 
	
	public int mColor;
	
	public int mWidth;

	public String mName; 
	
	public String mDescription;

	public Point[] mPoints = {};
	
}
