/*
 * Stand-in for the app's push server. A device connects over TCP and sends its device id as the
 * first line; it then gets each stored message of a type it subscribed to that it has not had yet
 * (city traffic control and road-network events only for its chosen city and road networks),
 * one JSON object a line: at once, and again whenever messages or its subscriptions change.
 * Messages start from data/messages.json; the subscription handlers keep the subscriptions here.
 */
package server;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class PushServer {

	private static ServerSocket server;
	private static JSONArray messages;
	private static final Map<String, Set<String>> subscriptions = new HashMap<String, Set<String>>();
	private static final Map<String, Set<String>> sent = new HashMap<String, Set<String>>();
	private static final Map<String, Writer> connected = new HashMap<String, Writer>();

	/** Listens on 127.0.0.1 at the port (0: any free one). */
	static synchronized void start(int port) throws IOException {
		try {
			messages = (JSONArray) StandInServer.data("messages.json");
		} catch (Exception e) {
			throw new IOException(e);
		}
		server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
		Thread t = new Thread(PushServer::accept, "push-server");
		t.setDaemon(true);
		t.start();
	}

	/** The port the app's CommInterface.PUSH_PORT must hold. */
	public static int port() {
		return server.getLocalPort();
	}

	/** All stored messages (id, type, date, title, summary, content, images); images are server paths (files/...). */
	public static synchronized JSONArray messages() {
		return messages;
	}

	/** Stores a new message and pushes it to the connected devices subscribed to its type. */
	public static synchronized void addMessage(JSONObject message) {
		messages.put(message);
		for (String device : connected.keySet().toArray(new String[0])) push(device);
	}

	/** The message types the device subscribed to (empty if none). */
	public static synchronized Set<String> subscriptions(String device) {
		Set<String> types = subscriptions.get(device);
		return types == null ? Collections.<String>emptySet() : new HashSet<String>(types);
	}

	/** Replaces the device's subscribed types, and pushes what it now should have. */
	public static synchronized void setSubscriptions(String device, Set<String> types) {
		subscriptions.put(device, new HashSet<String>(types));
		push(device);
	}

	private static void accept() {
		while (true) {
			try {
				final Socket s = server.accept();
				new Thread(() -> serve(s)).start();
			} catch (IOException e) {
				return;
			}
		}
	}

	private static void serve(Socket s) {
		String device = null;
		Writer out = null;
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "UTF-8"));
			device = in.readLine();
			if (device == null) return;
			out = new OutputStreamWriter(s.getOutputStream(), "UTF-8");
			synchronized (PushServer.class) {
				connected.put(device, out);
				push(device);
			}
			while (in.read() >= 0) {
				// the device sends nothing more; this waits for it to close
			}
		} catch (IOException e) {
		} finally {
			synchronized (PushServer.class) {
				if (device != null && connected.get(device) == out) connected.remove(device);
			}
			try {
				s.close();
			} catch (IOException e) {
			}
		}
	}

	/** Sends the connected device each message of its types that it has not had (lock held). */
	private static void push(String device) {
		Writer out = connected.get(device);
		if (out == null) return;
		Set<String> types = subscriptions(device);
		Set<String> had = sent.get(device);
		if (had == null) sent.put(device, had = new HashSet<String>());
		try {
			for (int i = 0; i < messages.length(); i++) {
				JSONObject m = messages.getJSONObject(i);
				if (SubscribeHandlers.delivers(device, m, types) && had.add(m.getString("id"))) out.write(m + "\n");
			}
			out.flush();
		} catch (Exception e) {
			connected.remove(device);
		}
	}
}
