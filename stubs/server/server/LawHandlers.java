/*
 * Stand-in server: law-enforcement officer search and detail, and the licence application look-up.
 */
package server;

import org.json.JSONArray;
import org.json.JSONObject;

class LawHandlers {

	static void register(StandInServer s) {
		// Officers whose number and name contain the fields sent (empty matches all), paged.
		s.on("findMembers.ws", p -> {
			JSONArray all = ((JSONObject) StandInServer.data("law.json")).getJSONArray("members");
			String id = p.getOrDefault("id", ""), name = p.getOrDefault("name", "");
			JSONArray found = new JSONArray();
			for (int i = 0; i < all.length(); i++) {
				JSONObject m = all.getJSONObject(i);
				if (m.getString("no").contains(id) && m.getString("name").contains(name)) {
					found.put(new JSONObject().put("no", m.get("no")).put("name", m.get("name")).put("row", m.get("row")));
				}
			}
			return new JSONObject().put("members", StandInServer.page(found, p));
		});
		s.on("findMemberDetail.ws", p -> {
			JSONArray all = ((JSONObject) StandInServer.data("law.json")).getJSONArray("members");
			JSONObject reply = new JSONObject();
			for (int i = 0; i < all.length(); i++) {
				JSONObject m = all.getJSONObject(i);
				if (m.getString("row").equals(p.get("uid"))) reply.put("member", m);
			}
			return reply;
		});
		// The application with exactly this code; an empty result when there is none.
		s.on("queryApplyResult.ws", p -> {
			JSONArray all = ((JSONObject) StandInServer.data("law.json")).getJSONArray("applies");
			JSONObject result = new JSONObject();
			for (int i = 0; i < all.length(); i++) {
				if (all.getJSONObject(i).getString("code").equals(p.get("code"))) result = all.getJSONObject(i);
			}
			return new JSONObject().put("result", result);
		});
	}
}
