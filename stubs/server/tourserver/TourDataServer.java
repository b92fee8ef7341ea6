// Stand-in for the tour data server, which can't be had. It answers DataDownloadTask's requests from
// stubs/server/tourdata.json, computing each answer from the request's parameters:
//   return_id 13: the course of id; 5: the shops whose genre is among genre (comma separated);
//   42: the nearest photo spot within 1 km of lat, lon (errCode 0) or errCode 1 and a msg; 7: the shop of id.
// Start: mvn -q test-compile exec:java (address from the server_url setting in src/main/res/values/strings.xml).
package tourserver;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TourDataServer {
	private final JSONObject data;

	TourDataServer(JSONObject data) {
		this.data = data;
	}

	public static HttpServer start(String url) throws IOException, JSONException {
		TourDataServer answers = new TourDataServer(new JSONObject(
				new String(Files.readAllBytes(Paths.get("stubs/server/tourdata.json")), StandardCharsets.UTF_8)));
		URI uri = URI.create(url);
		HttpServer server = HttpServer.create(new InetSocketAddress(uri.getHost(), uri.getPort()), 0);
		server.createContext("/", exchange -> {
			byte[] body;
			try {
				body = answers.answer(query(exchange.getRequestURI().getRawQuery())).toString().getBytes(StandardCharsets.UTF_8);
			} catch (JSONException e) {
				body = new byte[0];
			}
			exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
			exchange.sendResponseHeaders(body.length > 0 ? 200 : 500, body.length > 0 ? body.length : -1);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		return server;
	}

	public static void main(String[] args) throws Exception {
		String strings = new String(Files.readAllBytes(Paths.get("src/main/res/values/strings.xml")), StandardCharsets.UTF_8);
		Matcher m = Pattern.compile("<string name=\"server_url\">([^<]*)</string>").matcher(strings);
		m.find();
		start(m.group(1));
		System.out.println("tour data server on " + m.group(1));
	}

	static Map<String, String> query(String raw) {
		Map<String, String> params = new HashMap<String, String>();
		for (String pair : (raw == null ? "" : raw).split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return params;
	}

	JSONObject answer(Map<String, String> params) throws JSONException {
		String id = params.getOrDefault("id", "");
		switch (params.getOrDefault("return_id", "")) {
		case "13":
			JSONObject course = data.getJSONObject("courses").optJSONObject(id);
			return course != null ? course : new JSONObject();
		case "5":
			List<String> genres = Arrays.asList(params.getOrDefault("genre", "").split(","));
			JSONArray found = new JSONArray();
			JSONArray shops = data.getJSONArray("shops");
			for (int i = 0; i < shops.length(); i++) {
				if (genres.contains(shops.getJSONObject(i).getString("genre"))) {
					found.put(shops.getJSONObject(i));
				}
			}
			return new JSONObject().put("shops", found);
		case "42":
			return photoSpot(Double.parseDouble(params.get("lat")), Double.parseDouble(params.get("lon")));
		case "7":
			JSONArray all = data.getJSONArray("shops");
			for (int i = 0; i < all.length(); i++) {
				if (all.getJSONObject(i).getString("id").equals(id)) {
					return all.getJSONObject(i);
				}
			}
			return new JSONObject();
		default:
			throw new JSONException("unknown return_id");
		}
	}

	/** The nearest photo spot within 1 km, with errCode 0, or errCode 1 and a msg. */
	JSONObject photoSpot(double lat, double lon) throws JSONException {
		JSONArray photos = data.getJSONArray("photos");
		JSONObject nearest = null;
		double best = 1000;
		for (int i = 0; i < photos.length(); i++) {
			JSONObject photo = photos.getJSONObject(i);
			double metres = distance(lat, lon, photo.getDouble("lat"), photo.getDouble("lon"));
			if (metres <= best) {
				best = metres;
				nearest = photo;
			}
		}
		if (nearest == null) {
			return new JSONObject().put("errCode", 1).put("msg", "近くに撮影スポットがありません。\nスポットの近くで再度実行してください。");
		}
		return new JSONObject(nearest.toString()).put("errCode", 0);
	}

	static double distance(double lat1, double lon1, double lat2, double lon2) {
		double dLat = Math.toRadians(lat2 - lat1);
		double dLon = Math.toRadians(lon2 - lon1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
		return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}
}
