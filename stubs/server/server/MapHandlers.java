/*
 * Stand-in server: the travel map's calls (PhoneMapActivity) from map.json: places of a type in
 * the map's bounds (bus stops from bus.json's stands), traffic-control records by city and type,
 * and the Suzhou taxis near a position.
 */
package server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

class MapHandlers {

	/** How far from the asking position taxis are listed, in metres. */
	private static final double TAXI_RADIUS = 3000;

	static void register(StandInServer s) {
		// Places of the type within the bounds (x = latitude, y = longitude), nearest to the map's
		// centre first. The app shows guid as the phone, except for bus stops ("公交"), whose guid
		// is the stand's, for getLineInfoByStand.ws. The bounds say what is in view, so level is not needed.
		s.on("getPOI.ws", p -> {
			double x1 = Double.parseDouble(p.get("x1")), y1 = Double.parseDouble(p.get("y1"));
			double x2 = Double.parseDouble(p.get("x2")), y2 = Double.parseDouble(p.get("y2"));
			double lat = (x1 + x2) / 2, lng = (y1 + y2) / 2;
			String type = p.get("type");
			List<JSONObject> found = new ArrayList<JSONObject>();
			for (JSONObject place : places(type)) {
				double plat = place.getDouble("lat"), plng = place.getDouble("lng");
				if (plat < Math.min(x1, x2) || plat > Math.max(x1, x2) || plng < Math.min(y1, y2) || plng > Math.max(y1, y2)) continue;
				found.add(new JSONObject().put("name", place.getString("name")).put("address", place.getString("address"))
						.put("guid", place.getString("type").equals("公交") ? place.getString("guid") : place.getString("phone"))
						.put("lat", String.valueOf(plat)).put("lng", String.valueOf(plng))
						.put("distance", String.valueOf(Math.round(distance(lat, lng, plat, plng)))));
			}
			Collections.sort(found, (a, b) -> Long.compare(a.optLong("distance"), b.optLong("distance")));
			return new JSONObject().put("POI", new JSONArray(found));
		});
		s.on("trafficInfoInMap.ws", p -> {
			JSONArray all = map().getJSONArray("control");
			JSONArray report = new JSONArray();
			for (int i = 0; i < all.length(); i++) {
				JSONObject r = all.getJSONObject(i);
				if (r.getString("city").equals(p.get("city")) && r.getString("type").equals(p.get("type")))
					report.put(new JSONObject(r, new String[] { "Lat", "Lng", "StartDate", "StartTime", "EndDate", "EndTime", "Content" }));
			}
			return new JSONObject().put("Report", report);
		});
		s.on("findTaxi.ws", p -> {
			double lat = Double.parseDouble(p.get("lat")), lng = Double.parseDouble(p.get("lng"));
			JSONArray all = map().getJSONArray("taxis");
			List<JSONObject> near = new ArrayList<JSONObject>();
			for (int i = 0; i < all.length(); i++)
				if (distance(lat, lng, all.getJSONObject(i).getDouble("lat"), all.getJSONObject(i).getDouble("lng")) <= TAXI_RADIUS)
					near.add(all.getJSONObject(i));
			Collections.sort(near, (a, b) -> Double.compare(distance(lat, lng, a.optDouble("lat"), a.optDouble("lng")),
					distance(lat, lng, b.optDouble("lat"), b.optDouble("lng"))));
			return new JSONObject().put("taxis", new JSONArray(near));
		});
	}

	private static JSONObject map() throws Exception {
		return (JSONObject) StandInServer.data("map.json");
	}

	/** The places of a type; bus stops are bus.json's stands, named as stops. */
	private static List<JSONObject> places(String type) throws Exception {
		List<JSONObject> out = new ArrayList<JSONObject>();
		if ("公交".equals(type)) {
			JSONArray stands = ((JSONObject) StandInServer.data("bus.json")).getJSONArray("stands");
			for (int i = 0; i < stands.length(); i++) {
				JSONObject st = stands.getJSONObject(i);
				out.add(new JSONObject().put("type", type).put("guid", st.getString("guid")).put("name", st.getString("name") + "公交站")
						.put("address", st.getString("city") + "市" + st.getString("name")).put("lat", st.getDouble("lat")).put("lng", st.getDouble("lng")));
			}
			return out;
		}
		JSONArray all = map().getJSONArray("places");
		for (int i = 0; i < all.length(); i++)
			if (all.getJSONObject(i).getString("type").equals(type)) out.add(all.getJSONObject(i));
		return out;
	}

	/** Great-circle distance in metres. */
	private static double distance(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
		double h = Math.pow(Math.sin(dLat / 2), 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
		return 2 * 6371000 * Math.asin(Math.sqrt(h));
	}
}
