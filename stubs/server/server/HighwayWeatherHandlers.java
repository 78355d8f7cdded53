/*
 * Stand-in server: the highway weather stations (HighWayWeatherActivity) and one station's
 * readings (TrafficWeatherOverlay), from highway_weather.json.
 */
package server;

import org.json.JSONArray;
import org.json.JSONObject;

class HighwayWeatherHandlers {

	static void register(StandInServer s) {
		// {"stations": [{uid, lat, lng, weather}]}
		s.on("getHighwayWeatherStations.ws", p -> {
			JSONArray all = (JSONArray) StandInServer.data("highway_weather.json");
			JSONArray stations = new JSONArray();
			for (int i = 0; i < all.length(); i++) {
				JSONObject st = all.getJSONObject(i);
				stations.put(new JSONObject().put("uid", st.get("uid")).put("lat", st.get("lat"))
						.put("lng", st.get("lng")).put("weather", st.get("weather")));
			}
			return new JSONObject().put("stations", stations);
		});
		// The station's name, road and readings; {} for an unknown uid.
		s.on("getHighwayWeatherDetail.ws", p -> {
			JSONArray all = (JSONArray) StandInServer.data("highway_weather.json");
			for (int i = 0; i < all.length(); i++) {
				if (all.getJSONObject(i).getString("uid").equals(p.get("uid"))) return new JSONObject(all.getJSONObject(i),
						new String[] { "name", "road", "wend", "shid", "njd", "1fs", "1fx", "jiangs", "lubWendu" });
			}
			return new JSONObject();
		});
	}
}
