/*
 * Runs one push message from PushServer through to the notification bar. The device is subscribed
 * to "chuxts", ServiceManager starts NotificationPushService, and the test waits until the message
 * has been both posted as a notification and counted through the "com.js.gzcx.MsgCountAction"
 * broadcast.
 */
package com.jalreria.mts.push;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.provider.Settings;

import java.util.Collections;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import com.jalreria.gzcx.R;
import com.jalreria.gzcx.TestHelper;

import server.PushServer;

@RunWith(RobolectricTestRunner.class)
public class NotificationPushServiceTest {

	@Test
	public void subscribedMessageIsNotifiedAndCounted() {
		TestHelper.startServer();
		Application app = RuntimeEnvironment.getApplication();
		// The same id is given to setSubscriptions, so the service must identify the device by
		// ANDROID_ID.
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "push-test");
		PushServer.setSubscriptions("push-test", Collections.singleton("chuxts"));
		final AtomicInteger counts = new AtomicInteger();
		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				counts.incrementAndGet();
			}
		}, new IntentFilter("com.js.gzcx.MsgCountAction"));

		ServiceManager manager = new ServiceManager(app);
		manager.setNotificationIcon(R.drawable.ic_launcher);
		manager.startService();
		// Robolectric only records the start, so the service is built from that intent and given
		// one start command (flags 0, start id 1).
		Intent started = shadowOf(app).getNextStartedService();
		ServiceController<NotificationPushService> service =
				Robolectric.buildService(NotificationPushService.class, started).create().startCommand(0, 1);
		final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Passes once the count broadcast has arrived once and one notification has been posted.
		TestHelper.waitFor(() -> counts.get() == 1 && shadowOf(nm).size() == 1);

		Notification n = shadowOf(nm).getAllNotifications().get(0);
		assertEquals(R.drawable.ic_launcher, n.icon);
		// Tapping the notification opens StartupActivity, which carries the message's title and
		// id.
		Intent tap = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals("com.jalreria.gzcx.StartupActivity", tap.getComponent().getClassName());
		assertEquals("今晨沿江地区有大雾", tap.getStringExtra("title"));
		assertEquals("m4", tap.getStringExtra("id"));
		// Destroyed at the end so that onDestroy runs within the test.
		service.destroy();
	}
}
