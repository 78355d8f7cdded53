/*
 * Stand-in for the app's backend server (the real one can't be had here). It answers the app's
 * .ws calls from the JSON files in stubs/server/data, with real filtering, paging and stored
 * state, and serves the files that replies point at. Tests and the start command run it
 * in-process on loopback, at common.CommInterface.SERVER_URL.
 */
package server;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class StandInServer {

	/** One .ws call: the request's form pairs in, the JSON reply out (null answers 500). */
	public interface Handler {
		Object handle(Map<String, String> params) throws Exception;
	}

	private static StandInServer running;
	private final Map<String, Handler> handlers = new HashMap<String, Handler>();
	private HttpServer http;

	/** Starts the server once per JVM on the port (0: any free one); later calls return the running one. */
	public static synchronized StandInServer start(int port) throws IOException {
		if (running != null) return running;
		StandInServer s = new StandInServer();
		HomeHandlers.register(s);
		HighwayWeatherHandlers.register(s);
		LawHandlers.register(s);
		NewsHandlers.register(s);
		FlightHandlers.register(s);
		BusHandlers.register(s);
		TrainHandlers.register(s);
		MapHandlers.register(s);
		SettingsHandlers.register(s);
		SubscribeHandlers.register(s);
		SketchHandlers.register(s);
		s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		s.http.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
		s.http.createContext("/", s::serve);
		s.http.start();
		PushServer.start(port == 0 ? 0 : port + 1);
		running = s;
		return s;
	}

	/** The address the app's CommInterface.SERVER_URL must hold. */
	public String url() {
		return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
	}

	public void on(String ws, Handler h) {
		handlers.put(ws, h);
	}

	private void serve(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath().substring(1);
			if (path.startsWith("files/")) {
				InputStream in = StandInServer.class.getResourceAsStream("/server/" + path);
				if (in == null) { reply(ex, 404, new byte[0]); return; }
				reply(ex, 200, readAll(in));
				return;
			}
			Handler h = handlers.get(path);
			if (h == null) { reply(ex, 404, new byte[0]); return; }
			Map<String, String> params = parse(ex.getRequestURI().getRawQuery());
			params.putAll(parse(new String(readAll(ex.getRequestBody()), "UTF-8")));
			Object out = h.handle(params);
			if (out == null) reply(ex, 500, new byte[0]);
			else reply(ex, 200, out.toString().getBytes("UTF-8"));
		} catch (Exception e) {
			e.printStackTrace();
			reply(ex, 500, new byte[0]);
		}
	}

	private static void reply(HttpExchange ex, int code, byte[] body) throws IOException {
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}

	static Map<String, String> parse(String form) throws IOException {
		Map<String, String> m = new HashMap<String, String>();
		if (form == null || form.isEmpty()) return m;
		for (String pair : form.split("&")) {
			int i = pair.indexOf('=');
			if (i < 0) m.put(URLDecoder.decode(pair, "UTF-8"), "");
			else m.put(URLDecoder.decode(pair.substring(0, i), "UTF-8"), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
		}
		return m;
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		while ((n = in.read(buf)) > 0) bytes.write(buf, 0, n);
		in.close();
		return bytes.toByteArray();
	}

	/** Reads a JSON data file from stubs/server/data. */
	public static Object data(String name) throws Exception {
		String text = new String(readAll(StandInServer.class.getResourceAsStream("/server/" + name)), "UTF-8").trim();
		return text.startsWith("[") ? new JSONArray(text) : new JSONObject(text);
	}

	/** Items skip..skip+number of a list, as the paged calls send them. */
	public static JSONArray page(JSONArray all, Map<String, String> p) throws Exception {
		int skip = p.containsKey("skip") ? Integer.parseInt(p.get("skip")) : 0;
		int number = p.containsKey("number") ? Integer.parseInt(p.get("number")) : all.length();
		JSONArray out = new JSONArray();
		for (int i = skip; i < all.length() && i < skip + number; i++) out.put(all.get(i));
		return out;
	}
}
