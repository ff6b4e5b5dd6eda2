/*
 * Builds a directions request for the current travel mode and turns the KML answer into a Road.
 * The line placemark gives the route and its length text, and the point placemarks give named
 * points. Any failure while reading or parsing yields null, so callers must check the result.
 */
package com.dalrimex.top30.toronto.maps;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Asks the directions service for a route and reads its KML answer into a Road.
 */
public class RoadProvider {

	/**
	 * The request for a route between two points in degrees, in the travel mode of
	 * Top30TorontoMapActivity.directionFlag ("w" walking, "" driving). The service's address is the
	 * "directions.url" system property, else the stand-in from stubs/ on this machine.
	 */
	public static String getUrl(double fromLat, double fromLon, double toLat, double toLon) {
		// Doubles are printed with Double.toString; e.g. from (43.65, -79.38) to (43.662637,
		// -79.393308) while walking, the query is
		// ?saddr=43.65,-79.38&daddr=43.662637,-79.393308&dirflg=w&output=kml.
		return System.getProperty("directions.url", "http://127.0.0.1:8089/maps") + "?saddr=" + fromLat + "," + fromLon + "&daddr=" + toLat + "," + toLon
				+ "&dirflg=" + Top30TorontoMapActivity.directionFlag + "&output=kml";
	}

	/**
	 * Reads the KML: the document's name into mName; the placemark with a line gives mRoute, its
	 * {longitude, latitude} points, and mDescription, the route's length as "1.4&#160;km"; every
	 * placemark with a point gives one of mPoints. Null when the answer can't be read.
	 */
	public static Road getRoute(InputStream is) {
		try {
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(is);
			Road road = new Road();
			// getElementsByTagName searches all descendants in document order, so this is the
			// first name anywhere. It is the document's own name only when that precedes every
			// placemark's.
			road.mName = text(doc.getDocumentElement(), "name");
			List<Point> points = new ArrayList<Point>();
			NodeList placemarks = doc.getElementsByTagName("Placemark");
			for (int i = 0; i < placemarks.getLength(); i++) {
				Element placemark = (Element) placemarks.item(i);
				// Each whitespace-separated token is "lon,lat" or "lon,lat,alt". A placemark
				// without coordinates gives one empty token, whose parse throws and makes the
				// whole result null.
				String[] coordinates = text(placemark, "coordinates").trim().split("\\s+");
				if (placemark.getElementsByTagName("LineString").getLength() > 0) {
					road.mDescription = text(placemark, "description");
					// A later line placemark would replace the route and description of an earlier
					// one.
					road.mRoute = new double[coordinates.length][];
					for (int j = 0; j < coordinates.length; j++) {
						String[] lonLat = coordinates[j].split(",");
						road.mRoute[j] = new double[] { Double.parseDouble(lonLat[0]), Double.parseDouble(lonLat[1]) };
					}
				} else {
					// Only the first coordinate of a point placemark is kept.
					String[] lonLat = coordinates[0].split(",");
					Point point = new Point();
					point.mName = text(placemark, "name");
					point.mDescription = text(placemark, "description");
					point.mLongitude = Double.parseDouble(lonLat[0]);
					point.mLatitude = Double.parseDouble(lonLat[1]);
					points.add(point);
				}
			}
			road.mPoints = points.toArray(new Point[points.size()]);
			return road;
		} catch (Exception e) {
			// Parser, I/O, number-format and index errors all end here alike; nothing partial is
			// returned.
			e.printStackTrace();
			return null;
		}
	}

	// Text of the first element of that name under parent, "" when there is none
	private static String text(Element parent, String tag) {
		NodeList nodes = parent.getElementsByTagName(tag);
		// getTextContent joins all text beneath the element, including text inside nested
		// elements.
		return nodes.getLength() > 0 ? nodes.item(0).getTextContent() : "";
	}
}
