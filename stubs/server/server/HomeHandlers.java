/*
 * Stand-in server: the home screen's calls (weather and road incidents by city).
 */
package server;

import org.json.JSONArray;
import org.json.JSONObject;

class HomeHandlers {

	static void register(StandInServer s) {
		s.on("init.ws", p -> {
			JSONObject all = (JSONObject) StandInServer.data("weather.json");
			JSONObject reply = new JSONObject();
			JSONObject city = all.optJSONObject(p.get("city"));
			// A city without data gets the text "null", as the app's check expects of the server.
			reply.put("weather", city != null ? city.getJSONObject("weather")
					: new JSONObject().put("tempDown", "null").put("tempUp", "null"));
			return reply;
		});
		// The detail forecast (day1..day5 comma fields, pressure, sunRise, sunSet); a city without data is an error.
		s.on("getSinaWeather.ws", p -> {
			JSONObject city = ((JSONObject) StandInServer.data("weather.json")).optJSONObject(p.get("city"));
			return city == null ? null : city.getJSONObject("sina");
		});
		// Intercity incidents of the city, or of the whole province when no city is sent.
		s.on("getInterCityIncident.ws", p -> {
			JSONArray all = ((JSONObject) StandInServer.data("incidents.json")).getJSONArray("inter");
			JSONArray report = new JSONArray();
			for (int i = 0; i < all.length(); i++) {
				JSONObject item = all.getJSONObject(i);
				if (p.get("city") == null || p.get("city").equals(item.getString("city"))) report.put(item);
			}
			return new JSONObject().put("Report", report);
		});
		s.on("getInnerCityIncident.ws", p -> {
			JSONObject inner = ((JSONObject) StandInServer.data("incidents.json")).getJSONObject("inner");
			JSONArray report = inner.optJSONArray(String.valueOf(p.get("city")));
			return new JSONObject().put("Report", report == null ? new JSONArray() : report);
		});
	}
}
