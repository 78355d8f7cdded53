/*
 * Stand-in server: the home screen's calls (weather by city).
 */
package server;

import org.json.JSONObject;

class HomeHandlers {

	static void register(StandInServer s) {
		s.on("init.ws", p -> {
			JSONObject all = (JSONObject) StandInServer.data("weather.json");
			JSONObject reply = new JSONObject();
			JSONObject city = all.optJSONObject(p.get("city"));
			if (city != null) reply.put("weather", city.getJSONObject("weather"));
			return reply;
		});
	}
}
