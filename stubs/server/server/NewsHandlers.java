/*
 * Stand-in server: traffic news (headlines, categories, articles) and the information-disclosure
 * catalogue, lists and records.
 */
package server;

import org.json.JSONArray;
import org.json.JSONObject;

import common.CommInterface;

class NewsHandlers {

	static void register(StandInServer s) {
		// All news, newest first, paged.
		s.on("getFrontpageTrafficNews.ws", p -> {
			JSONArray all = ((JSONObject) StandInServer.data("news.json")).getJSONArray("news");
			return new JSONObject().put("news", StandInServer.page(rows(all, null, "title"), p));
		});
		// An empty type asks for the categories; otherwise that category's news, paged.
		s.on("getTrafficNews.ws", p -> {
			JSONObject news = (JSONObject) StandInServer.data("news.json");
			String type = p.getOrDefault("type", "");
			if (type.isEmpty()) return new JSONObject().put("types", news.getJSONArray("types"));
			return new JSONObject().put("news", StandInServer.page(rows(news.getJSONArray("news"), type, "title"), p));
		});
		s.on("getTrafficNewsDetail.ws", p -> {
			JSONObject item = byId(((JSONObject) StandInServer.data("news.json")).getJSONArray("news"), p.get("messageId"));
			JSONObject reply = new JSONObject();
			if (item != null) reply.put("content", item.get("content")).put("date", item.get("date"));
			return reply;
		});
		s.on("getOpenInfoTypeList.ws", p -> {
			JSONObject catalogue = ((JSONObject) StandInServer.data("disclosure.json")).getJSONObject("catalogue");
			JSONArray types = catalogue.optJSONArray(String.valueOf(p.get("type")));
			return new JSONObject().put("types", types == null ? new JSONArray() : types);
		});
		s.on("queryOpenInfoList.ws", p -> {
			JSONArray all = ((JSONObject) StandInServer.data("disclosure.json")).getJSONArray("records");
			return new JSONObject().put("Infos", StandInServer.page(rows(all, p.getOrDefault("cataId", ""), "name"), p));
		});
		// One record; its attachments point at files this server serves. The content goes out
		// entity-escaped, as the app decodes it once before showing it.
		s.on("queryOpenInfo.ws", p -> {
			JSONObject record = byId(((JSONObject) StandInServer.data("disclosure.json")).getJSONArray("records"), p.get("uid"));
			if (record == null) return new JSONObject();
			JSONArray attachments = new JSONArray();
			for (int i = 0; i < record.getJSONArray("attachments").length(); i++) {
				JSONObject a = record.getJSONArray("attachments").getJSONObject(i);
				attachments.put(new JSONObject().put("url", CommInterface.SERVER_URL + "files/" + a.getString("file"))
						.put("attachName", a.get("attachName")));
			}
			String content = record.getString("content").replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
			record.remove("id");
			record.remove("cataId");
			record.remove("name");
			return new JSONObject().put("Info", record.put("attachments", attachments).put("content", content));
		});
	}

	/** The list rows {title or name, date, id} of the items in the category (or of all when it is null). */
	private static JSONArray rows(JSONArray all, String category, String titleKey) throws Exception {
		JSONArray out = new JSONArray();
		for (int i = 0; i < all.length(); i++) {
			JSONObject item = all.getJSONObject(i);
			String itemCategory = item.has("cataId") ? item.getString("cataId") : item.getString("type");
			if (category == null || category.equals(itemCategory)) {
				out.put(new JSONObject().put(titleKey, item.get(titleKey)).put("date", item.get("date")).put("id", item.get("id")));
			}
		}
		return out;
	}

	private static JSONObject byId(JSONArray all, String id) throws Exception {
		for (int i = 0; i < all.length(); i++) {
			if (all.getJSONObject(i).getString("id").equals(id)) return all.getJSONObject(i);
		}
		return null;
	}
}
