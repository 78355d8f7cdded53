/*
 * Keeps at most one socket to the push server in static fields shared by every instance. connect
 * starts a background thread that connects, sends this device's id as the first line, then reads
 * one JSON message per line and posts each to the main thread, where showNotification shows it and
 * broadcasts the count change. The thread ends when the socket closes or fails and then clears the
 * shared socket if it is still the current one, so a later connect can open a new one. onDestroy
 * closes the socket and clears the context, which stops both connect and showNotification.
 */
package com.jalreria.mts.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.provider.Settings;

import common.CommInterface;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

import org.json.JSONObject;

/**
 * @ClassName NotificationPushService
 * @Desc 推送服务：与推送服务器保持一条连接，每收到一条订阅消息便发通知，并广播消息数变化
 */
public class NotificationPushService extends Service {

	public static final String MSG_COUNT_ACTION = "com.js.gzcx.MsgCountAction";

	/** 连接为全体实例共用，所以设置页新建的实例也能连接、断开 */
	private static Context context;
	private static int icon;
	private static Socket socket;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		context = getApplicationContext();
		icon = getApplicationInfo().icon;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The intent is null when the system restarts the sticky service, so the previous icon is
		// kept.
		if (intent != null) {
			icon = intent.getIntExtra("icon", icon);
		}
		connect();
		// Asks the system to recreate the service after it is killed; the new onStartCommand then
		// reconnects.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		disconnect();
		context = null;
		super.onDestroy();
	}

	/** 连接推送服务器；服务未运行或已连接时不做事 */
	public void connect() {
		synchronized (NotificationPushService.class) {
			// Holding the class lock makes the check and the assignment one step, so two calls
			// cannot start two reader threads.
			if (context == null || socket != null) {
				return;
			}
			final Socket s = new Socket();
			// The field is set before the thread starts, so it is non-null while connecting; a
			// disconnect during that time closes the socket and makes the connect fail.
			socket = s;
			new Thread(new Runnable() {
				@Override
				public void run() {
					receive(s);
				}
			}).start();
		}
	}

	public void disconnect() {
		synchronized (NotificationPushService.class) {
			if (socket != null) {
				try {
					// Closing makes the reader thread's blocking read fail, which ends its loop.
					socket.close();
				} catch (IOException e) {
				}
				socket = null;
			}
		}
	}

	/** 首行发送设备号，之后每行是一条消息(JSON) */
	private static void receive(Socket s) {
		Handler handler = new Handler(Looper.getMainLooper());
		try {
			// Gives up when the connection takes longer than 10000 ms.
			s.connect(new InetSocketAddress(CommInterface.PUSH_HOST, CommInterface.PUSH_PORT), 10000);
			// 与StartupActivity.deviceId同值
			String device = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
			if (device == null) {
				device = "";
			}
			OutputStream out = s.getOutputStream();
			out.write((device + "\n").getBytes("UTF-8"));
			out.flush();
			BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "UTF-8"));
			String line;
			while ((line = in.readLine()) != null) {
				final JSONObject message = new JSONObject(line);
				handler.post(new Runnable() {
					@Override
					public void run() {
						showNotification(message);
					}
				});
			}
		} catch (Exception e) {
		}
		synchronized (NotificationPushService.class) {
			// Compares identity so a thread that ends after a disconnect and a new connect does
			// not clear the newer socket.
			if (socket == s) {
				socket = null;
			}
		}
	}

	private static void showNotification(JSONObject message) {
		if (context == null) {
			return;
		}
		String id = message.optString("id");
		String title = message.optString("title");
		Intent intent = new Intent();
		intent.setClassName(context, "com.jalreria.gzcx.StartupActivity");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("title", title);
		intent.putExtra("id", id);
		// The id's hash as request code keeps one PendingIntent per message id, and
		// FLAG_UPDATE_CURRENT refreshes its extras; the same hash as notification id makes a
		// repeated id replace its earlier notification.
		PendingIntent pending = PendingIntent.getActivity(context, id.hashCode(), intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		Notification notification = new Notification.Builder(context)
				.setSmallIcon(icon)
				.setTicker(title)
				.setContentTitle(title)
				.setContentText(message.optString("summary"))
				.setContentIntent(pending)
				.setAutoCancel(true)
				.build();
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		manager.notify(id.hashCode(), notification);
		// Sent after each notification so receivers of MSG_COUNT_ACTION can update the message
		// count.
		context.sendBroadcast(new Intent(MSG_COUNT_ACTION));
	}
}
