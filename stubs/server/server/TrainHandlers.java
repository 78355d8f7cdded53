/*
 * Stand-in server: the train calls (station to station by date, by train number, stops with fares).
 * trains.json: per train its number, punctuality flag, seat counts k1-k4, optional weekdays it runs
 * (1 = Monday), and stops as [name, arrive, depart, cumulative fares...]; the fares are tdz, ydz, edz
 * for D/G trains, else yz, yws, rz, rws. A station asked for matches the stops whose name starts with it.
 */
package server;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class TrainHandlers {

	static void register(StandInServer s) {
		// Trains from one station to a later one that run on the date, by departure time, paged.
		s.on("findTrains.ws", p -> {
			List<JSONObject> rows = new ArrayList<JSONObject>();
			JSONArray all = (JSONArray) StandInServer.data("trains.json");
			for (int i = 0; i < all.length(); i++) {
				JSONObject t = all.getJSONObject(i);
				JSONArray stops = t.getJSONArray("stops");
				int[] ft = span(stops, p.get("from"), p.get("to"));
				if (ft == null || !runsOn(t, p.get("date"))) continue;
				JSONObject row = new JSONObject().put("trainNo", t.getString("no"))
						.put("from", stops.getJSONArray(0).getString(0))
						.put("to", stops.getJSONArray(stops.length() - 1).getString(0))
						.put("depart", stops.getJSONArray(ft[0]).getString(2))
						.put("arrive", stops.getJSONArray(ft[1]).getString(1))
						.put("time", duration(stops, ft[0], ft[1])).put("price", price(stops, ft[0], ft[1]))
						.put("flag", t.getString("flag"));
				for (int k = 0; k < 4; k++) row.put("k" + (k + 1), t.getJSONArray("k").get(k));
				rows.add(row);
			}
			rows.sort((a, b) -> a.optString("depart").compareTo(b.optString("depart")));
			return new JSONObject().put("line", StandInServer.page(new JSONArray(rows), p));
		});
		// Every train whose number starts with the one asked for, origin to terminus.
		s.on("findTrainsByNo.ws", p -> {
			JSONArray line = new JSONArray();
			JSONArray all = (JSONArray) StandInServer.data("trains.json");
			String no = p.get("trainNo");
			for (int i = 0; no != null && !no.isEmpty() && i < all.length(); i++) {
				JSONObject t = all.getJSONObject(i);
				JSONArray stops = t.getJSONArray("stops");
				int last = stops.length() - 1;
				if (!t.getString("no").startsWith(no)) continue;
				line.put(new JSONObject().put("trainNo", t.getString("no"))
						.put("firstStation", stops.getJSONArray(0).getString(0))
						.put("finalStation", stops.getJSONArray(last).getString(0))
						.put("depart", stops.getJSONArray(0).getString(2))
						.put("arrive", stops.getJSONArray(last).getString(1))
						.put("time", duration(stops, 0, last)).put("price", price(stops, 0, last)));
			}
			return new JSONObject().put("line", line);
		});
		// The train's stops from "from" to "to", with the fares counted from its origin.
		s.on("trainDetail.ws", p -> {
			JSONObject reply = new JSONObject();
			JSONArray all = (JSONArray) StandInServer.data("trains.json");
			for (int i = 0; i < all.length(); i++) {
				JSONObject t = all.getJSONObject(i);
				if (!t.getString("no").equals(p.get("trainNo"))) continue;
				JSONArray stops = t.getJSONArray("stops"), station = new JSONArray();
				int[] ft = span(stops, p.get("from"), p.get("to"));
				String[] keys = fareKeys(t.getString("no"));
				for (int j = ft == null ? 1 : ft[0]; ft != null && j <= ft[1]; j++) {
					JSONArray stop = stops.getJSONArray(j);
					JSONObject o = new JSONObject().put("name", stop.getString(0)).put("arrive", stop.getString(1))
							.put("depart", stop.getString(2))
							.put("time", j == 0 ? "始发" : j == stops.length() - 1 ? "终点"
									: (minutes(stop.getString(2)) - minutes(stop.getString(1)) + 1440) % 1440 + "分");
					for (int k = 0; k < keys.length; k++) o.put(keys[k], stop.getDouble(3 + k));
					station.put(o);
				}
				reply.put("trainNo", t.getString("no")).put("station", station);
			}
			return reply;
		});
	}

	static String[] fareKeys(String no) {
		return no.contains("D") || no.contains("G") ? new String[] { "tdz", "ydz", "edz" }
				: new String[] { "yz", "yws", "rz", "rws" };
	}

	/** Index of the first stop matching from, and of the first later stop matching to; null if none. */
	static int[] span(JSONArray stops, String from, String to) throws JSONException {
		if (from == null || to == null || from.isEmpty() || to.isEmpty()) return null;
		for (int i = 0; i < stops.length(); i++) {
			if (!stops.getJSONArray(i).getString(0).startsWith(from)) continue;
			for (int j = i + 1; j < stops.length(); j++)
				if (stops.getJSONArray(j).getString(0).startsWith(to)) return new int[] { i, j };
			return null;
		}
		return null;
	}

	static boolean runsOn(JSONObject t, String date) throws JSONException {
		int day;
		try {
			day = LocalDate.parse(date).getDayOfWeek().getValue();
		} catch (Exception e) {
			return false;
		}
		JSONArray days = t.optJSONArray("days");
		for (int i = 0; days != null && i < days.length(); i++)
			if (days.getInt(i) == day) return true;
		return days == null;
	}

	static int minutes(String hhmm) {
		return Integer.parseInt(hhmm.substring(0, 2)) * 60 + Integer.parseInt(hhmm.substring(3));
	}

	/** Travel time from departing stop a to arriving at stop b, past midnight included. */
	static String duration(JSONArray stops, int a, int b) throws JSONException {
		int total = 0, prev = minutes(stops.getJSONArray(a).getString(2));
		for (int i = a + 1; i <= b; i++) {
			for (int c = 1; c <= (i < b ? 2 : 1); c++) {
				int m = minutes(stops.getJSONArray(i).getString(c));
				total += (m - prev + 1440) % 1440;
				prev = m;
			}
		}
		return total / 60 + "小时" + total % 60 + "分";
	}

	/** The lowest fare of the classes sold between stops a and b. */
	static String price(JSONArray stops, int a, int b) throws JSONException {
		double low = 0;
		for (int k = 3; k < stops.getJSONArray(a).length(); k++) {
			double f = stops.getJSONArray(b).getDouble(k) - stops.getJSONArray(a).getDouble(k);
			if (f > 0 && (low == 0 || f < low)) low = f;
		}
		return BigDecimal.valueOf(low).stripTrailingZeros().toPlainString();
	}
}
