/*
 * Stand-in server: city bus calls (Suzhou lines, stops and the buses on them; other cities' lines
 * and stands) from bus.json, and coach runs between Jiangsu cities from coach.json.
 * Stand guids are NJnn / SZnn; a Suzhou platform (NoteGuid) is the stand guid and the heading of
 * the lines stopping there, e.g. SZ03-E; a line direction (Guid) is its lineid and 0 or 1.
 */
package server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

class BusHandlers {

	private static final String HEADS = "NSEW", HEAD_NAMES = "北南东西";

	static void register(StandInServer s) {
		s.on("findLines.ws", p -> {
			JSONObject all = data();
			JSONArray out = new JSONArray();
			for (JSONObject line : lines(all, "苏州"))
				if (line.getString("name").contains(lineName(p.get("name"))))
					for (int d = 0; d < 2; d++)
						out.put(new JSONObject().put("LName", line.getString("name"))
								.put("LDirection", last(all, line, d)).put("Guid", line.getString("lineid") + "-" + d));
			return new JSONObject().put("LineInfo", out);
		});
		s.on("findLineDetail.ws", p -> {
			JSONObject all = data();
			String guid = p.get("guid");
			JSONArray out = new JSONArray();
			int i = guid.lastIndexOf('-');
			for (JSONObject line : lines(all, null))
				if (i > 0 && line.getString("lineid").equals(guid.substring(0, i)))
					for (String stand : stands(line, Integer.parseInt(guid.substring(i + 1))))
						out.put(new JSONObject().put("name", stand(all, stand).getString("name")));
			return new JSONObject().put("StandInfo", out);
		});
		// One row per platform: each heading of the lines stopping at a Suzhou stand of that name.
		s.on("findStands.ws", p -> {
			JSONObject all = data();
			JSONArray out = new JSONArray();
			for (JSONObject stand : stands(all, "苏州", p.get("name"))) {
				Set<Character> heads = new LinkedHashSet<Character>();
				for (JSONObject line : lines(all, "苏州"))
					for (int d = 0; d < 2; d++)
						if (stands(line, d).contains(stand.getString("guid"))) heads.add(line.getJSONArray("heads").getString(d).charAt(0));
				for (char h : heads)
					out.put(new JSONObject().put("Name", stand.getString("name"))
							.put("Direct", HEAD_NAMES.charAt(HEADS.indexOf(h)) + "向").put("NoteGuid", stand.getString("guid") + "-" + h));
			}
			return new JSONObject().put("StandInfo", out);
		});
		// Distince: 1 + the stops between the platform and the nearest bus before it; -1 for none.
		s.on("findEBusStop.ws", p -> {
			JSONObject all = data();
			String[] guid = p.get("guid").split("-");
			JSONArray out = new JSONArray();
			for (JSONObject line : lines(all, null))
				for (int d = 0; d < 2; d++) {
					int k = stands(line, d).indexOf(guid[0]);
					if (k < 0 || guid.length < 2 || !line.getJSONArray("heads").getString(d).equals(guid[1])) continue;
					int distince = -1;
					JSONArray buses = line.getJSONArray("buses").getJSONArray(d);
					for (int b = 0; b < buses.length(); b++)
						if (buses.getInt(b) <= k && (distince < 0 || k - buses.getInt(b) + 1 < distince)) distince = k - buses.getInt(b) + 1;
					out.put(new JSONObject().put("LName", line.getString("name")).put("LDirection", last(all, line, d)).put("Distince", distince));
				}
			return new JSONObject().put("EBusStop", out);
		});
		// Both directions of one line: by lineid when bh is sent, else by name; in the city when sent.
		s.on("getBusLinesByLineName.ws", p -> {
			JSONObject all = data();
			String bh = p.get("bh"), city = p.get("city");
			JSONObject reply = new JSONObject().put("lines", new JSONArray());
			for (JSONObject line : lines(all, city == null || city.isEmpty() ? null : city)) {
				if (bh != null && !bh.isEmpty() ? !line.getString("lineid").equals(bh) : !line.getString("name").equals(lineName(p.get("name")))) continue;
				for (int d = 0; d < 2; d++) {
					JSONArray names = new JSONArray();
					for (String stand : stands(line, d)) names.put(stand(all, stand).getString("name") + "公交站");
					reply.getJSONArray("lines").put(new JSONObject().put("stands", names));
				}
				return reply.put("gx", line.getString("gx"));
			}
			return reply;
		});
		s.on("getBusStand.ws", p -> {
			JSONObject all = data();
			String city = p.get("city");
			JSONArray out = new JSONArray();
			for (JSONObject stand : stands(all, city == null || city.isEmpty() ? null : city, p.get("name"))) {
				List<String> names = new ArrayList<String>();
				for (JSONObject line : lines(all, null))
					if (stands(line, 0).contains(stand.getString("guid"))) names.add(line.getString("name") + "路");
				out.put(new JSONObject().put("name", stand.getString("name") + "公交站").put("guid", stand.getString("guid"))
						.put("line", String.join(",", names)));
			}
			return new JSONObject().put("stands", out);
		});
		// Takes a stand guid or a Suzhou platform guid.
		s.on("getLineInfoByStand.ws", p -> {
			JSONObject all = data();
			String stand = p.get("guid").split("-")[0];
			JSONArray out = new JSONArray();
			for (JSONObject line : lines(all, null))
				for (int d = 0; d < 2; d++)
					if (stands(line, d).contains(stand))
						out.put(new JSONObject().put("name", line.getString("name") + "路")
								.put("dir", "(" + stand(all, stands(line, d).get(0)).getString("name") + "-" + last(all, line, d) + ")")
								.put("start", line.getString("start")).put("stop", line.getString("stop"))
								.put("price", line.getString("price")).put("lineid", line.getString("lineid")));
			return new JSONObject().put("lines", out);
		});
		// A place matches a run's city (with or without 市) or part of its station name.
		s.on("findShuttleBus.ws", p -> {
			JSONArray runs = ((JSONObject) StandInServer.data("coach.json")).getJSONArray("runs");
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (int i = 0; i < runs.length(); i++) {
				JSONObject run = runs.getJSONObject(i);
				if (!place(p.get("from"), run.getString("fromCity"), run.getString("from"))
						|| !place(p.get("to"), run.getString("toCity"), run.getString("to"))) continue;
				JSONArray leave = run.getJSONArray("leave");
				for (int j = 0; j < leave.length(); j++)
					rows.add(new JSONObject().put("model", run.getString("model")).put("from", run.getString("from"))
							.put("leave", leave.getString(j)).put("to", run.getString("to"))
							.put("duration", run.getString("duration")).put("price", run.getString("price")));
			}
			Collections.sort(rows, (a, b) -> a.optString("leave").compareTo(b.optString("leave")));
			return new JSONObject().put("coach", StandInServer.page(new JSONArray(rows), p));
		});
	}

	private static JSONObject data() throws Exception {
		return (JSONObject) StandInServer.data("bus.json");
	}

	private static String lineName(String name) {
		return name.endsWith("路") ? name.substring(0, name.length() - 1) : name;
	}

	private static boolean place(String q, String city, String station) {
		return q.equals(city) || q.equals(city + "市") || (!q.isEmpty() && station.contains(q));
	}

	/** Lines of the city (all for null). */
	private static List<JSONObject> lines(JSONObject all, String city) throws Exception {
		List<JSONObject> out = new ArrayList<JSONObject>();
		JSONArray lines = all.getJSONArray("lines");
		for (int i = 0; i < lines.length(); i++)
			if (city == null || city.equals(lines.getJSONObject(i).getString("city"))) out.add(lines.getJSONObject(i));
		return out;
	}

	/** Stands of the city (all for null) whose name holds the text. */
	private static List<JSONObject> stands(JSONObject all, String city, String name) throws Exception {
		List<JSONObject> out = new ArrayList<JSONObject>();
		JSONArray stands = all.getJSONArray("stands");
		for (int i = 0; i < stands.length(); i++) {
			JSONObject stand = stands.getJSONObject(i);
			if ((city == null || city.equals(stand.getString("city"))) && stand.getString("name").contains(name)) out.add(stand);
		}
		return out;
	}

	private static JSONObject stand(JSONObject all, String guid) throws Exception {
		for (JSONObject stand : stands(all, null, ""))
			if (stand.getString("guid").equals(guid)) return stand;
		return null;
	}

	/** Stand guids of a line in direction 0 (as listed) or 1 (back). */
	private static List<String> stands(JSONObject line, int d) throws Exception {
		List<String> out = new ArrayList<String>();
		JSONArray stands = line.getJSONArray("stands");
		for (int i = 0; i < stands.length(); i++) out.add(stands.getString(i));
		if (d == 1) Collections.reverse(out);
		return out;
	}

	private static String last(JSONObject all, JSONObject line, int d) throws Exception {
		List<String> stands = stands(line, d);
		return stand(all, stands.get(stands.size() - 1)).getString("name");
	}
}
