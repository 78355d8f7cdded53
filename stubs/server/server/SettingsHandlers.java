/*
 * Stand-in server: the settings tabs' calls (feedback, update check). Feedback is kept in memory;
 * the current version is the system property gzcx.server.version (default "1.0", the app's own),
 * and a newer one answers the URL of the update package in data/files.
 */
package server;

import org.json.JSONArray;
import org.json.JSONObject;

import common.CommInterface;

public class SettingsHandlers {

	/** The feedback received, oldest first. */
	public static final JSONArray feedback = new JSONArray();

	static void register(StandInServer s) {
		s.on("feedback.ws", p -> {
			if (p.getOrDefault("title", "").isEmpty() || p.getOrDefault("content", "").isEmpty()) {
				return new JSONObject().put("result", "fail");
			}
			synchronized (feedback) {
				feedback.put(new JSONObject().put("title", p.get("title")).put("content", p.get("content"))
						.put("contact", p.getOrDefault("contact", "")).put("device", p.getOrDefault("device", "")));
			}
			return new JSONObject().put("result", "success");
		});
		s.on("checkVersion.ws", p -> {
			String current = System.getProperty("gzcx.server.version", "1.0");
			JSONObject reply = new JSONObject();
			if (compare(current, p.getOrDefault("version", "")) > 0) {
				reply.put("url", CommInterface.SERVER_URL + "files/gzcx.apk");
			}
			return reply;
		});
	}

	/** Compares dotted version numbers part by part ("1.10" > "1.9"); a missing part counts as 0. */
	static int compare(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int d = part(x, i) - part(y, i);
			if (d != 0) return d;
		}
		return 0;
	}

	private static int part(String[] v, int i) {
		try {
			return i < v.length ? Integer.parseInt(v[i].trim()) : 0;
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
