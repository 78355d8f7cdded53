/*
 * Covers the subscription screens against the server started by TestHelper.startServer and its
 * PushServer: unread counts per category, the settings tab, the paged message list, the detail
 * page and a pushed notification. Subscriptions are stored per device, as
 * PushServer.subscriptions(device) shows, so each test sets StartupActivity.deviceId to its own id
 * and never sees another test's subscriptions. subscribeScreen, settingsTab and tapRow drive
 * screens, while badge and titles read their state. subscribeAllRoads skips the UI and posts to
 * subscribe.ws directly.
 */
package com.jalreria.gzcx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.jalreria.control.RichTextView;
import com.jalreria.mts.push.NotificationPushService;
import com.jalreria.mts.push.ServiceManager;

import common.HttpPostData;

import server.PushServer;

/** Subscriptions (home grid, tab A, item 5): counts, settings, message list and detail, push. */
@RunWith(RobolectricTestRunner.class)
public class SubscribeTest {

	@Before
	public void setUp() {
		TestHelper.startServer();
	}

	private static String text(View v) {
		return ((TextView) v).getText().toString();
	}

	/** The shown row view of a list at that position, clicked as a tap would. */
	private static void tapRow(ListView lv, int position) {
		// Waits until the row has a child view and passes that view along, for listeners that read
		// the clicked view and not just the position.
		TestHelper.waitFor(() -> lv.getChildCount() > position);
		lv.performItemClick(lv.getChildAt(position), position, position);
	}

	/** The unread badge of category row i on the "my subscriptions" tab, "" when hidden, null before the counts. */
	private static String badge(SubscribeActivity a, int i) {
		ListView lv = (ListView) a.findViewById(R.id.order_my_subscribe_lv);
		// Returning null before the adapter exists lets callers tell counts not yet loaded apart
		// from a hidden badge, which is the empty string.
		if (lv.getAdapter() == null) return null;
		// The row is inflated fresh from the adapter, so the badge reflects its current data, not
		// a view on screen.
		TextView tv = (TextView) lv.getAdapter().getView(i, null, lv).findViewById(R.id.my_sub_lv_item_tvb);
		return tv.getVisibility() == View.VISIBLE ? text(tv) : "";
	}

	private static SubscribeActivity subscribeScreen(String device) {
		// The static id is set before the screen is built; the helper then waits for the category
		// list to get its adapter.
		StartupActivity.deviceId = device;
		SubscribeActivity a = Robolectric.buildActivity(SubscribeActivity.class, new Intent()).setup().get();
		ListView lv = (ListView) a.findViewById(R.id.order_my_subscribe_lv);
		TestHelper.waitFor(() -> lv.getAdapter() != null);
		return a;
	}

	/** Opens the settings tab and waits for getSubscribe.ws. */
	private static ListView settingsTab(SubscribeActivity a) {
		a.findViewById(R.id.order_mode_traffic_sub_rb).performClick();
		// The progress dialog is the latest one right after the tap, and the tab is ready once it
		// stops showing.
		Dialog progress = ShadowDialog.getLatestDialog();
		TestHelper.waitFor(() -> !progress.isShowing());
		return (ListView) a.findViewById(R.id.order_traffic_info_lv);
	}

	/** Subscribes the device to the types ("code:1,…") on every road network, as subscribe.ws takes it. */
	private static void subscribeAllRoads(String device, String types) {
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("device", device));
		// Each type is a code with ":1", comma-separated, and the subtype names six road networks,
		// so every network's events match.
		params.add(new BasicNameValuePair("type", types));
		params.add(new BasicNameValuePair("subtype", "G42,G2,G15,G30,G40,G25"));
		// A null reply fails the test here rather than later inside a screen.
		assertNotNull(new HttpPostData("subscribe.ws", params).upLoadPost());
	}

	@Test
	public void categoriesShowUnreadCountsAndRefreshOnBroadcast() {
		subscribeAllRoads("sub-count", "luwsj:1");
		SubscribeActivity a = subscribeScreen("sub-count");
		assertEquals("路网事件", text(((ListView) a.findViewById(R.id.order_my_subscribe_lv)).getAdapter()
				.getView(1, null, null).findViewById(R.id.my_sub_lv_item_tva)));
		// Six unread road-network events for this device; category 2 has none, so its badge is
		// hidden.
		assertEquals("6", badge(a, 1));
		assertEquals("", badge(a, 2));
		subscribeAllRoads("sub-count", "luwsj:1,chuxts:1");
		// The broadcast makes the open screen fetch the counts again, and category 2 then shows
		// one.
		a.sendBroadcast(new Intent("com.js.gzcx.MsgCountAction"));
		TestHelper.waitFor(() -> badge(a, 2).equals("1"));
	}

	private static ListView cityDialogList() {
		return (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.choose_city_lv);
	}

	private static boolean checked(View row) {
		return ((CheckBox) row.findViewById(R.id.sub_traffic_info_lv_item_cb)).isChecked();
	}

	/** The titles that getMessageList.ws gives the device for the category (row of subscribe_lists). */
	private static String titles(int category) {
		// The category is passed as the "default" extra, using the same row index as on the
		// subscription list.
		SubscribeListActivity l = Robolectric.buildActivity(SubscribeListActivity.class, new Intent().putExtra("default", category)).setup().get();
		ListView lv = (ListView) l.findViewById(R.id.sub_list_lv);
		// The first and last adapter entries are not messages, so a count above two means rows
		// have arrived; a screen with nothing finishes instead and yields the empty string.
		TestHelper.waitFor(() -> lv.getAdapter().getCount() > 2 || l.isFinishing());
		String out = "";
		// Starting at 1 and stopping before the last entry skips those two; each title ends with a
		// semicolon, so two messages give "a;b;".
		for (int i = 1; i < lv.getAdapter().getCount() - 1; i++) {
			out += text(lv.getAdapter().getView(i, null, lv).findViewById(R.id.sub_list_lv_item_tva)) + ";";
		}
		return out;
	}

	@Test
	public void settingsSubmitCityRoadNetsAndTogglesThenShowThemAndFilterMessages() {
		SubscribeActivity a = subscribeScreen("sub-set");
		ListView lv = settingsTab(a);
		tapRow(lv, 0);
		tapRow(cityDialogList(), 2); // 无锡
		tapRow(lv, 1);
		Dialog roads = ShadowDialog.getLatestDialog();
		tapRow((ListView) roads.findViewById(R.id.choose_road_network_lv), 1); // 京沪高速 (G2)
		roads.findViewById(R.id.choose_road_network_btn).performClick();
		// Row 2 is a toggle, and this tap checks it.
		tapRow(lv, 2);
		a.findViewById(R.id.subscribe_btn).performClick();
		TestHelper.waitFor(() -> "订阅成功".equals(ShadowToast.getTextOfLatestToast()));
		// The city, the road network and the toggled row 2 each add one category code for the
		// device.
		assertEquals(new HashSet<String>(Arrays.asList("chengsjtgz", "luwsj", "chuxts")), PushServer.subscriptions("sub-set"));

		SubscribeActivity again = subscribeScreen("sub-set");
		ListView shown = settingsTab(again);
		// The four rows show what was stored: the city, the network, row 2 checked and row 3
		// unchecked.
		TestHelper.waitFor(() -> shown.getChildCount() == 4);
		assertEquals("无锡", text(shown.getChildAt(0).findViewById(R.id.sub_traffic_info_lv_item_tvb)));
		assertEquals("京沪高速", text(shown.getChildAt(1).findViewById(R.id.sub_traffic_info_lv_item_tvb)));
		assertTrue(checked(shown.getChildAt(2)));
		assertFalse(checked(shown.getChildAt(3)));
		tapRow(shown, 0);
		ListView cities = cityDialogList();
		// Child 2 is 无锡 as chosen, and child 1 is still unchecked.
		TestHelper.waitFor(() -> cities.getChildCount() > 2);
		assertTrue(checked(cities.getChildAt(2)));
		assertFalse(checked(cities.getChildAt(1)));

		// 苏州 and 京沪 only: its traffic control and that network's events, nothing else
		tapRow(cities, 1);
		// Clearing the earlier 订阅成功 toast makes the wait below end only on the new submit's toast.
		ShadowToast.reset();
		again.findViewById(R.id.subscribe_btn).performClick();
		TestHelper.waitFor(() -> "订阅成功".equals(ShadowToast.getTextOfLatestToast()));
		SubscribeActivity counts = subscribeScreen("sub-set");
		assertEquals("1", badge(counts, 0));
		assertEquals("1", badge(counts, 1));
		assertEquals("苏州干将路夜间施工管制;", titles(0));
		assertEquals("G2京沪高速江都段车流量大;", titles(1));
	}

	@Test
	public void messageListPagesByDateClearsBadgeAndOpensDetail() {
		subscribeAllRoads("sub-list", "luwsj:1");
		StartupActivity.deviceId = "sub-list";
		ActivityController<SubscribeActivity> c = Robolectric.buildActivity(SubscribeActivity.class, new Intent()).setup();
		SubscribeActivity a = c.get();
		// Waits on the badge rather than the adapter, because the counts arrive after the list
		// itself.
		TestHelper.waitFor(() -> "6".equals(badge(a, 1)));
		((ListView) a.findViewById(R.id.order_my_subscribe_lv)).performItemClick(null, 1, 1);
		SubscribeListActivity l = Robolectric.buildActivity(SubscribeListActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
		ListView lv = (ListView) l.findViewById(R.id.sub_list_lv);
		// Header and footer surround the messages in the adapter, so five messages make the first
		// page.
		TestHelper.waitFor(() -> lv.getAdapter().getCount() - 2 == 5);
		assertEquals("路网事件", text(l.findViewById(R.id.title_white_name_tv)));
		View first = lv.getAdapter().getView(1, null, lv);
		assertEquals("S38常合高速常州段事故已处置", text(first.findViewById(R.id.sub_list_lv_item_tva)));
		assertEquals("2026-12-16 09:10", text(first.findViewById(R.id.sub_list_lv_item_tvc)));
		// Tapping the footer loads the next page, which adds one message.
		l.findViewById(R.id.xlistview_footer_tv).performClick();
		TestHelper.waitFor(() -> lv.getAdapter().getCount() - 2 == 6);
		assertEquals("G42沪蓉高速K1175路面养护施工", text(lv.getAdapter().getView(6, null, lv).findViewById(R.id.sub_list_lv_item_tva)));
		// Position 6 is the sixth message; its detail intent carries the message id and the
		// category title.
		lv.performItemClick(null, 6, 0);
		Intent detail = shadowOf(l).getNextStartedActivity();
		assertEquals("m2", detail.getStringExtra("id"));
		assertEquals("路网事件", detail.getStringExtra("title"));
		TestHelper.waitFor(() -> lv.getChildCount() > 2);
		View row = lv.getChildAt(2);
		l.onRefresh(); // the list is told at once that its rows are gone: a tap before the reply finds none
		lv.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, row.getTop() + 1, 0));
		// The refresh reloads only the first page of five.
		TestHelper.waitFor(() -> lv.getAdapter().getCount() - 2 == 5);

		// After the list was opened, resuming the subscription screen reloads its counts and
		// category 1's badge is gone.
		c.pause().resume();
		TestHelper.waitFor(() -> badge(a, 1).isEmpty());
	}

	@Test
	public void detailShowsTextAndDownloadedImage() {
		StartupActivity.deviceId = "sub-detail";
		Intent intent = new Intent().putExtra("id", "m2").putExtra("title", "路网事件");
		SubscribeListDetailActivity d = Robolectric.buildActivity(SubscribeListDetailActivity.class, intent).setup().get();
		RichTextView content = (RichTextView) d.findViewById(R.id.sub_list_detail_content_tv);
		// The wait ends once both parts of the rich text exist and the image view has width 160.
		TestHelper.waitFor(() -> content.getChildCount() == 2 && content.getChildAt(0).getLayoutParams().width == 160);
		assertEquals("G42沪蓉高速K1175路面养护施工", text(d.findViewById(R.id.sub_list_detail_title_tv)));
		assertEquals("来源：江苏交通\t2026-12-14 08:30", text(d.findViewById(R.id.sub_list_detail_time_tv)));
		// The downloaded image's drawable must report an intrinsic height of 90.
		assertEquals(90, ((ImageView) content.getChildAt(0)).getDrawable().getIntrinsicHeight());
		assertTrue(text(content.getChildAt(1)).startsWith("G42沪蓉高速南京往上海方向K1175处路面养护施工"));
	}

	@Test
	@Config(qualifiers = "xhdpi")
	public void detailTextKeepsItsSizeOnADenseScreen() {
		StartupActivity.deviceId = "sub-detail";
		Intent intent = new Intent().putExtra("id", "m2").putExtra("title", "路网事件");
		SubscribeListDetailActivity d = Robolectric.buildActivity(SubscribeListDetailActivity.class, intent).setup().get();
		RichTextView content = (RichTextView) d.findViewById(R.id.sub_list_detail_content_tv);
		TestHelper.waitFor(() -> content.getChildCount() == 2);
		// The layout's 16sp at density 2.
		assertEquals(32f, ((TextView) content.getChildAt(1)).getTextSize(), 0.01f);
	}

	@Test
	public void pushedMessageOpensDetailAndBackGoesToMainScreen() {
		Application app = RuntimeEnvironment.getApplication();
		// ANDROID_ID gets the same value as the device id used for the screen below.
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "sub-push");
		SubscribeActivity a = subscribeScreen("sub-push");
		// Only settings row 2 is toggled before the submit.
		tapRow(settingsTab(a), 2);
		a.findViewById(R.id.subscribe_btn).performClick();
		TestHelper.waitFor(() -> "订阅成功".equals(ShadowToast.getTextOfLatestToast()));

		ServiceManager manager = new ServiceManager(app);
		manager.setNotificationIcon(R.drawable.ic_launcher);
		// startService only records the start request; the intent it started is then replayed into
		// a real service with startCommand.
		manager.startService();
		ServiceController<NotificationPushService> service =
				Robolectric.buildService(NotificationPushService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Exactly one notification is expected for this subscription.
		TestHelper.waitFor(() -> shadowOf(nm).size() == 1);
		Notification n = shadowOf(nm).getAllNotifications().get(0);

		// The notification's saved intent opens the splash, which finishes into the message detail
		// and not the main screen.
		StartupActivity splash = Robolectric.buildActivity(StartupActivity.class, shadowOf(n.contentIntent).getSavedIntent()).setup().get();
		TestHelper.waitFor(() -> splash.isFinishing());
		SubscribeListDetailActivity d = Robolectric.buildActivity(SubscribeListDetailActivity.class,
				shadowOf(splash).getNextStartedActivity()).setup().get();
		TextView head = (TextView) d.findViewById(R.id.sub_list_detail_title_tv);
		// The title arrives with the reply, and the screen's title bar shows the same text.
		TestHelper.waitFor(() -> head.length() > 0);
		assertEquals("今晨沿江地区有大雾", text(head));
		assertEquals("今晨沿江地区有大雾", text(d.findViewById(R.id.title_white_name_tv)));
		// Back on a detail opened from a push finishes it and starts the main screen.
		d.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(d.isFinishing());
		assertEquals(IndexActivity.class.getName(), shadowOf(d).getNextStartedActivity().getComponent().getClassName());
		service.destroy();
	}

	@Test
	public void categoryWithoutMessagesSaysNoDataAndCloses() {
		StartupActivity.deviceId = "sub-empty";
		// Category 3 has no messages for this device, so the list finishes and shows its no-data
		// toast.
		SubscribeListActivity l = Robolectric.buildActivity(SubscribeListActivity.class, new Intent().putExtra("default", 3)).setup().get();
		TestHelper.waitFor(() -> l.isFinishing());
		assertEquals("暂无数据", text(ShadowToast.getLatestToast().getView().findViewById(R.id.gzcx_toast_tv)));
	}

	@Test
	public void loadMoreAfterLastPageEndsTheList() {
		// The subscription is set on PushServer directly, which gives this device a single message
		// in category 2.
		PushServer.setSubscriptions("sub-last", Collections.singleton("chuxts"));
		StartupActivity.deviceId = "sub-last";
		SubscribeListActivity l = Robolectric.buildActivity(SubscribeListActivity.class, new Intent().putExtra("default", 2)).setup().get();
		ListView lv = (ListView) l.findViewById(R.id.sub_list_lv);
		TestHelper.waitFor(() -> lv.getAdapter().getCount() - 2 == 1);
		TextView footer = (TextView) l.findViewById(R.id.xlistview_footer_tv);
		footer.performClick();
		// Loading more past the last page only changes the footer text and adds no rows.
		TestHelper.waitFor(() -> text(footer).equals("已全部加载"));
		assertEquals(1, lv.getAdapter().getCount() - 2);
	}
}
