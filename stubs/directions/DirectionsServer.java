/*
 * Stand-in for the directions service (stubs/): the real one can't be had here. A small HTTP
 * server that answers GET ?saddr=lat,lon&daddr=lat,lon[&dirflg=...] with a KML route from the
 * start to the destination. Its length is the great-circle distance between the two, given as
 * "<number>&#160;<unit>": metres under 1 km, else km with one decimal.
 *
 * Start: java stubs/directions/DirectionsServer.java [port]   (port 8089 unless given)
 */
package directions;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class DirectionsServer {
	private static final double EARTH_RADIUS_M = 6371010;

	public static void main(String[] args) throws IOException {
		HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
		System.out.println("Directions stand-in on http://127.0.0.1:" + server.getAddress().getPort() + "/maps");
	}

	/** Starts the server on the loopback address; port 0 takes a free one. */
	public static HttpServer start(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", DirectionsServer::answer);
		server.start();
		return server;
	}

	private static void answer(HttpExchange exchange) throws IOException {
		Map<String, String> query = new HashMap<String, String>();
		String raw = exchange.getRequestURI().getRawQuery();
		for (String pair : raw == null ? new String[0] : raw.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		int status = 200;
		String body;
		try {
			// Any dirflg is parsed but unused, so every travel mode gets the same answer; the real
			// service chooses the mode from it.
			body = kml(coordinates(query.get("saddr")), coordinates(query.get("daddr")));
		} catch (RuntimeException e) {
			status = 400;
			body = "saddr and daddr must be lat,lon\n";
		}
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", status == 200 ? "application/vnd.google-earth.kml+xml" : "text/plain");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	private static double[] coordinates(String latLon) {
		String[] parts = latLon.split(",");
		return new double[] { Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim()) };
	}

	static String kml(double[] from, double[] to) {
		double lat1 = Math.toRadians(from[0]), lat2 = Math.toRadians(to[0]);
		double dLat = lat2 - lat1, dLon = Math.toRadians(to[1] - from[1]);
		double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(dLon / 2), 2);
		double metres = 2 * EARTH_RADIUS_M * Math.asin(Math.min(1, Math.sqrt(a)));
		String length = metres < 1000
				? Math.round(metres) + "&#160;m"
				: String.format(Locale.US, "%.1f&#160;km", metres / 1000);
		String start = String.format(Locale.US, "%f,%f,0", from[1], from[0]);
		String end = String.format(Locale.US, "%f,%f,0", to[1], to[0]);
		// The route is a straight two-point line; the real service's route follows roads through
		// many points.
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
				+ "<kml xmlns=\"http://earth.google.com/kml/2.0\"><Document>\n"
				+ "<name>Route</name>\n"
				+ "<Placemark><name>Start</name><Point><coordinates>" + start + "</coordinates></Point></Placemark>\n"
				+ "<Placemark><name>Destination</name><Point><coordinates>" + end + "</coordinates></Point></Placemark>\n"
				+ "<Placemark><name>Route</name><description><![CDATA[" + length + "]]></description>\n"
				+ "<LineString><coordinates>" + start + " " + end + "</coordinates></LineString></Placemark>\n"
				+ "</Document></kml>\n";
	}
}
