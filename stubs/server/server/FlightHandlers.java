/*
 * Stand-in server: flights to and from the Jiangsu airports (findFlight.ws, by airport codes and
 * date) and the flight-status service (flight/status, a flight's legs today), from flights.json.
 * Actual times and states follow the clock: each leg runs its "delay" minutes late.
 */
package server;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

class FlightHandlers {

	static void register(StandInServer s) {
		// Flights (through stops too) from fromCode to toCode; flag "1" when the date has status, i.e. is not in the future.
		s.on("findFlight.ws", p -> {
			String date = p.get("date");
			JSONArray all = (JSONArray) StandInServer.data("flights.json");
			List<JSONObject> found = new ArrayList<JSONObject>();
			for (int i = 0; i < all.length(); i++) {
				JSONArray legs = all.getJSONObject(i).getJSONArray("legs");
				for (int a = 0; a < legs.length(); a++)
					for (int b = a; b < legs.length(); b++) {
						JSONObject dep = legs.getJSONObject(a), arr = legs.getJSONObject(b);
						if (!dep.getString("fromCode").equals(p.get("fromCode")) || !arr.getString("toCode").equals(p.get("toCode"))) continue;
						String[] t = times(date, dep, arr);
						found.add(new JSONObject().put("no", all.getJSONObject(i).getString("no"))
								.put("company", all.getJSONObject(i).getString("company"))
								.put("from", dep.getString("from")).put("terminalH", dep.getString("terminalH"))
								.put("to", arr.getString("to")).put("terminal", arr.getString("terminal"))
								.put("leavePlan", dep.getString("leave") + ":00").put("arrivePlan", arr.getString("arrive") + ":00")
								.put("leave", t[0]).put("arrive", t[1]).put("state", t[2]));
					}
			}
			found.sort(Comparator.comparing(f -> f.optString("leavePlan")));
			String flag = date.compareTo(today()) <= 0 ? "1" : "0";
			return new JSONObject().put("flag", flag).put("flights", new JSONArray(found));
		});
		// One datalist entry per flight; a flight with stops lists its whole route before its legs.
		s.on("flight/status", p -> {
			String no = new JSONObject(p.get("json")).getString("FlightNo");
			JSONArray all = (JSONArray) StandInServer.data("flights.json");
			JSONArray datalist = new JSONArray();
			for (int i = 0; i < all.length(); i++) {
				JSONObject f = all.getJSONObject(i);
				if (!f.getString("no").equals(no)) continue;
				JSONArray legs = f.getJSONArray("legs");
				JSONArray info = new JSONArray();
				if (legs.length() > 1) info.put(status(f, legs.getJSONObject(0), legs.getJSONObject(legs.length() - 1)));
				for (int j = 0; j < legs.length(); j++) info.put(status(f, legs.getJSONObject(j), legs.getJSONObject(j)));
				datalist.put(new JSONObject().put("FlightInfo", info));
			}
			return new JSONObject().put("datalist", datalist);
		});
	}

	private static JSONObject status(JSONObject f, JSONObject dep, JSONObject arr) throws Exception {
		String[] t = times(today(), dep, arr);
		return new JSONObject().put("FlightNo", f.getString("no")).put("FlightCompany", f.getString("company"))
				.put("FlightDep", dep.getString("from")).put("FlightHTerminal", orFalse(dep.getString("terminalH")))
				.put("FlightArr", arr.getString("to")).put("FlightTerminal", orFalse(arr.getString("terminal")))
				.put("FlightDeptimePlan", dep.getString("leave")).put("FlightArrtimePlan", arr.getString("arrive"))
				.put("FlightDeptime", orFalse(t[0])).put("FlightArrtime", orFalse(t[1])).put("FlightState", t[2]);
	}

	/** Actual departure and arrival on date (HH:mm, "" until they happen) and the state, by the clock. */
	private static String[] times(String date, JSONObject dep, JSONObject arr) throws Exception {
		SimpleDateFormat at = new SimpleDateFormat("yyyy-MM-dd HH:mm"), hm = new SimpleDateFormat("HH:mm");
		long now = System.currentTimeMillis();
		long planned = at.parse(date + " " + dep.getString("leave")).getTime();
		long left = planned + dep.getInt("delay") * 60000L;
		long landed = at.parse(date + " " + arr.getString("arrive")).getTime() + arr.getInt("delay") * 60000L;
		String state = now >= landed ? "到达" : now >= left ? "起飞" : now > planned ? "延误" : "计划";
		return new String[] { now >= left ? hm.format(left) : "", now >= landed ? hm.format(landed) : "", state };
	}

	private static String today() {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	}

	private static String orFalse(String s) {
		return s.isEmpty() ? "false" : s;
	}
}
