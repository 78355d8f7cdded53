/*
 * Stand-in server: subscriptions and their messages (unread counts, settings, list, detail).
 * The subscribed types live in PushServer, which also pushes them; the city, the road networks
 * and which messages each device has read are kept here, in memory. City traffic control reaches
 * a device for its chosen city only, road-network events for its chosen networks only.
 */
package server;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import common.CommInterface;

class SubscribeHandlers {

	/** Messages a list page holds; the app pages by the date of the last one it got. */
	static final int PAGE = 5;
	private static final Map<String, String> cities = new ConcurrentHashMap<String, String>();
	private static final Map<String, String> roadNets = new ConcurrentHashMap<String, String>();
	private static final Map<String, Set<String>> read = new HashMap<String, Set<String>>();

	static void register(StandInServer s) {
		// Per message type: how many of the messages it gets the device has not read (0 if not subscribed).
		s.on("getMessageCount.ws", p -> {
			String device = p.getOrDefault("device", "");
			Set<String> types = PushServer.subscriptions(device);
			Map<String, Integer> counts = new TreeMap<String, Integer>();
			for (JSONObject m : messages(null)) {
				String type = m.getString("type");
				boolean unread = delivers(device, m, types) && !read(device).contains(m.getString("id"));
				counts.put(type, counts.getOrDefault(type, 0) + (unread ? 1 : 0));
			}
			JSONArray reply = new JSONArray();
			for (String type : counts.keySet()) reply.put(new JSONObject().put("type", type).put("count", counts.get(type)));
			return new JSONObject().put("messageCount", reply);
		});
		s.on("getSubscribe.ws", p -> {
			String device = p.getOrDefault("device", "");
			JSONArray reply = new JSONArray();
			synchronized (SubscribeHandlers.class) {
				for (String type : PushServer.subscriptions(device)) {
					JSONObject item = new JSONObject().put("type", type);
					if (type.equals("chengsjtgz")) item.put("city", cities.getOrDefault(device, ""));
					if (type.equals("luwsj")) item.put("subtype", roadNets.getOrDefault(device, ""));
					reply.put(item);
				}
			}
			return new JSONObject().put("subscription", reply);
		});
		// type is "code:1,code:0,...": the codes flagged 1 become the device's subscriptions.
		s.on("subscribe.ws", p -> {
			String device = p.getOrDefault("device", "");
			Set<String> types = new HashSet<String>();
			for (String pair : p.getOrDefault("type", "").split(",")) {
				String[] kv = pair.split(":");
				if (kv.length == 2 && kv[1].equals("1")) types.add(kv[0]);
			}
			synchronized (SubscribeHandlers.class) {
				cities.put(device, p.getOrDefault("city", ""));
				roadNets.put(device, p.getOrDefault("subtype", ""));
			}
			PushServer.setSubscriptions(device, types);
			return new JSONObject().put("code", "success");
		});
		// Newest first; a timestamp (the date of the last message received) continues after it.
		s.on("getMessageList.ws", p -> {
			String device = p.getOrDefault("device", "");
			String from = p.getOrDefault("timestamp", "");
			JSONArray reply = new JSONArray();
			Set<String> types = PushServer.subscriptions(device);
			if (types.contains(p.get("type"))) {
				for (JSONObject m : messages(p.get("type"))) {
					if (reply.length() == PAGE) break;
					if (delivers(device, m, types) && (from.isEmpty() || m.getString("date").compareTo(from) < 0)) {
						reply.put(new JSONObject().put("id", m.get("id")).put("title", m.get("title"))
								.put("summary", m.get("summary")).put("date", m.get("date")));
					}
				}
			}
			return new JSONObject().put("message", reply);
		});
		s.on("clearBadge.ws", p -> {
			String device = p.getOrDefault("device", "");
			for (JSONObject m : messages(p.get("type"))) read(device).add(m.getString("id"));
			return new JSONObject().put("code", "success");
		});
		// An unknown id answers without "message".
		s.on("getMessageDetail.ws", p -> {
			for (JSONObject m : messages(null)) {
				if (!m.getString("id").equals(p.get("messageId"))) continue;
				read(p.getOrDefault("device", "")).add(m.getString("id"));
				JSONArray images = new JSONArray();
				JSONArray paths = m.getJSONArray("images");
				for (int i = 0; i < paths.length(); i++) images.put(CommInterface.SERVER_URL + paths.getString(i));
				return new JSONObject().put("message", new JSONObject().put("title", m.get("title"))
						.put("date", m.get("date")).put("content", m.get("content")).put("image", images));
			}
			return new JSONObject();
		});
	}

	/**
	 * Whether the device gets the message: one of its types; city traffic control only of its city,
	 * road-network events only on one of its road networks (codes, comma-separated as sent).
	 */
	static boolean delivers(String device, JSONObject m, Set<String> types) throws JSONException {
		String type = m.getString("type");
		if (!types.contains(type)) return false;
		if (type.equals("chengsjtgz")) return m.getString("city").equals(cities.get(device));
		if (!type.equals("luwsj")) return true;
		List<String> chosen = Arrays.asList(roadNets.getOrDefault(device, "").split(","));
		JSONArray roads = m.getJSONArray("roads");
		for (int i = 0; i < roads.length(); i++) {
			if (chosen.contains(roads.getString(i))) return true;
		}
		return false;
	}

	/** The stored messages of the type (all if null), newest first. */
	private static List<JSONObject> messages(String type) throws Exception {
		List<JSONObject> out = new ArrayList<JSONObject>();
		synchronized (PushServer.class) {
			JSONArray all = PushServer.messages();
			for (int i = 0; i < all.length(); i++) {
				JSONObject m = all.getJSONObject(i);
				if (type == null || type.equals(m.getString("type"))) out.add(m);
			}
		}
		out.sort((a, b) -> b.optString("date").compareTo(a.optString("date")));
		return out;
	}

	/** The ids of the messages the device has read (a live set). */
	private static synchronized Set<String> read(String device) {
		Set<String> ids = read.get(device);
		if (ids == null) read.put(device, ids = Collections.synchronizedSet(new HashSet<String>()));
		return ids;
	}
}
