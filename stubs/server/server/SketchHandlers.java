/*
 * Stand-in server: road sketches (briefTrafficInfo.ws), the image url of a city's sketch by index,
 * or of the province's highway sketch; the images are served from data/files/sketch.
 */
package server;

import org.json.JSONArray;
import org.json.JSONObject;

import common.CommInterface;

class SketchHandlers {

	static void register(StandInServer s) {
		// A city's sketches come from its group (cities of the general group share its images;
		// the url still names the city); the province has one sketch, whatever index or position.
		s.on("briefTrafficInfo.ws", p -> {
			JSONObject data = (JSONObject) StandInServer.data("sketch.json");
			String city = p.getOrDefault("city", "");
			String file = null;
			if (city.equals(data.getJSONObject("province").getString("city"))) {
				file = data.getJSONObject("province").getString("file");
			} else if (data.getJSONObject("cities").has(city) && p.containsKey("index")) {
				JSONArray group = data.getJSONObject("groups").getJSONArray(data.getJSONObject("cities").getString(city));
				int index = Integer.parseInt(p.get("index"));
				if (index >= 1 && index <= group.length()) file = group.getString(index - 1);
			}
			JSONObject reply = new JSONObject();
			if (file != null) reply.put("url", CommInterface.SERVER_URL + "files/sketch/" + file + "?city=" + city);
			return reply;
		});
	}
}
