/*
 * Drives the highway weather map under Robolectric: each test builds the activity, waits until its
 * static overlay exists and the shared map view has a width, then taps markers by projecting their
 * geographic points to screen pixels. Marker icons are checked through the resource id each
 * drawable was created from. The drawer's title, list rows and progress bar show what a tap
 * loaded. The overlay and the map view are static, so setUp clears the overlay before each build,
 * and tests that redirect CommInterface.SERVER_URL put it back in finally blocks so later requests
 * reach the served data again.
 */
package com.jalreria.gzcx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import common.CommInterface;

/** Highway weather stations on the map and a station's readings, opened from the home grid (tab A, item 3). */
@RunWith(RobolectricTestRunner.class)
public class HighWayWeatherActivityTest {

	private Activity a;
	private SlidingDrawer sd;
	/**
	 * The list object the overlay holds in its private listItems field, read by reflection so the
	 * tests see the items the overlay was built with.
	 */
	private List<OverlayItem> items;

	@Before
	public void setUp() {
		TestHelper.startServer();
		TestHelper.allowActivityGroup();
		// The overlay is static and outlives the previous test's activity; clearing it first makes
		// the wait below see only the overlay this build creates.
		HighWayWeatherActivity.overlay = null;
		a = Robolectric.buildActivity(HighWayWeatherActivity.class, new Intent()).setup().get();
		sd = (SlidingDrawer) a.findViewById(R.id.high_way_weather_map_sd);
		// Taps need both the markers and a map with a measured size, since the projection to
		// pixels depends on that size.
		TestHelper.waitFor(() -> HighWayWeatherActivity.overlay != null && BaiduMapActivity.mMapView.getWidth() > 0);
		items = ReflectionHelpers.getField(HighWayWeatherActivity.overlay, "listItems");
	}

	/** Touches the map just above the point, on the marker standing there. */
	private static void touch(GeoPoint pt) {
		MapView map = BaiduMapActivity.mMapView;
		Point p = map.getProjection().toPixels(pt, null);
		// A DOWN and an UP at the same spot, both with zero times, make a single tap.
		map.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, p.x, p.y - 4, 0));
		map.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, p.x, p.y - 4, 0));
	}

	private static int icon(OverlayItem item) {
		// Drawables can't be compared with R.drawable ids directly, so the shadow's record of the
		// resource each was created from is used.
		return shadowOf(item.getMarker()).getCreatedFromResId();
	}

	/**
	 * Joins the two text views of the i-th row with " | " so one assertion checks a whole row; it
	 * reads child views, so the rows must already be laid out.
	 */
	private String row(int i) {
		View v = ((ListView) a.findViewById(R.id.high_way_weather_map_sd_lv)).getChildAt(i);
		return ((TextView) v.findViewById(R.id.tra_weather_down_item_tva)).getText() + " | "
				+ ((TextView) v.findViewById(R.id.tra_weather_down_item_tvb)).getText();
	}

	@Test
	public void tappedStationShowsItsReadingsInTheDrawer() {
		// The item list and the overlay's own count must agree on the 8 stations.
		assertEquals(8, items.size());
		assertEquals(8, HighWayWeatherActivity.overlay.size());
		assertEquals(R.drawable.rain, icon(items.get(3)));
		assertEquals(R.drawable.sunny, icon(items.get(6))); // 晴转多云: the first match wins

		touch(items.get(5).getPoint()); // 赣榆, below freezing
		assertTrue(sd.isOpened());
		// The tapped marker switches to the _select variant of its icon.
		assertEquals(R.drawable.snow_select, icon(items.get(5)));
		TextView title = (TextView) a.findViewById(R.id.high_way_weather_map_sd_title_tv);
		// Rows arrive after the reply, so the test waits for all three before reading the title
		// and rows.
		TestHelper.waitFor(() -> ((ListView) a.findViewById(R.id.high_way_weather_map_sd_lv)).getChildCount() == 3);
		assertEquals("赣榆-沈海高速", title.getText().toString());
		assertEquals("-2℃-温度 | 88%-湿度", row(0)); // -1.6 to the nearest degree
		assertEquals("1500米-能见度 | 6.05米-分钟\n西北风", row(1));
		assertEquals("1.7mm-12小时 | -1℃-路表温度", row(2)); // -0.8
		// The progress bar is hidden once the reply has been shown.
		assertEquals(View.GONE, a.findViewById(R.id.high_way_weather_map_sd_pb).getVisibility());

		// no reply: the network toast, the drawer closes; the markers swap their icons all the same
		String url = CommInterface.SERVER_URL;
		// Nothing listens on port 1 of the local host, so the request fails and the failure path
		// runs.
		CommInterface.SERVER_URL = "http://127.0.0.1:1/";
		try {
			touch(items.get(0).getPoint()); // 仙林
			TestHelper.waitFor(() -> ShadowToast.getLatestToast() != null);
		} finally {
			CommInterface.SERVER_URL = url;
		}
		assertEquals("网络不给力，请稍后再试", ((TextView) ShadowToast.getLatestToast().getView()
				.findViewById(R.id.gzcx_toast_tv)).getText().toString());
		assertFalse(sd.isOpened());
		assertEquals(R.drawable.snow, icon(items.get(5)));
		assertEquals(R.drawable.cloudy_select, icon(items.get(0)));
	}

	@Test
	public void stationTheServerDoesNotKnowLeavesTheDrawerEmpty() {
		// a marker for a station the server has no record of (an empty reply)
		touch(items.get(2).getPoint()); // 淮安 first: its rows must not stay
		TestHelper.waitFor(() -> ((ListView) a.findViewById(R.id.high_way_weather_map_sd_lv)).getChildCount() == 3);
		// HW999 is a station the server has no record of.
		OverlayItem unknown = new OverlayItem(new GeoPoint(33249864, 119271903), "HW999", "晴");
		items.add(unknown);
		// The new item goes both into the list read in setUp and into the overlay, keeping the two
		// in step.
		HighWayWeatherActivity.overlay.addItem(unknown);
		touch(unknown.getPoint());
		// An empty reply gives no rows to wait for, so the progress bar hiding marks the end of
		// the request.
		TestHelper.waitFor(() -> a.findViewById(R.id.high_way_weather_map_sd_pb).getVisibility() == View.GONE);
		assertTrue(sd.isOpened());
		// The title is cleared and the adapter removed, so 淮安's rows don't stay; no toast appears,
		// unlike a network failure.
		assertEquals("", ((TextView) a.findViewById(R.id.high_way_weather_map_sd_title_tv)).getText().toString());
		assertNull(((ListView) a.findViewById(R.id.high_way_weather_map_sd_lv)).getAdapter());
		assertNull(ShadowToast.getLatestToast());
	}

	@Test
	public void lateReplyToAnEarlierTapIsDropped() throws Exception {
		String url = CommInterface.SERVER_URL;
		// Port 0 asks the system for a free port; this socket takes the request but answers only
		// when the test writes to it.
		try (java.net.ServerSocket slow = new java.net.ServerSocket(0)) {
			CommInterface.SERVER_URL = "http://127.0.0.1:" + slow.getLocalPort() + "/";
			touch(items.get(0).getPoint()); // 仙林: its request is held
			// accept blocks until the 仙林 request connects, so that request is surely in flight
			// before SERVER_URL is restored.
			java.net.Socket held = slow.accept();
			CommInterface.SERVER_URL = url;
			// The thread running the held request is found by a TrafficWeatherOverlay frame in its
			// stack, so the test can wait for it to finish.
			Thread first = Thread.getAllStackTraces().keySet().stream()
					.filter(t -> java.util.Arrays.toString(t.getStackTrace()).contains("TrafficWeatherOverlay")).findFirst().get();
			touch(items.get(2).getPoint()); // 淮安
			TestHelper.waitFor(() -> ((ListView) a.findViewById(R.id.high_way_weather_map_sd_lv)).getChildCount() == 3);
			// A complete HTTP/1.0 reply for 仙林; shutdownOutput ends the body so the client can
			// read it to the end.
			held.getOutputStream().write(("HTTP/1.0 200 OK\r\n\r\n{\"name\":\"仙林\",\"road\":\"沪宁高速\",\"wend\":8.6,\"shid\":62,"
					+ "\"njd\":\"6000\",\"1fs\":3.4,\"1fx\":\"东北风\",\"jiangs\":0,\"lubWendu\":10.3}").getBytes("UTF-8"));
			held.shutdownOutput();
			// Waiting up to 10 s for the first request's thread, then idling the main looper, runs
			// whatever that thread posted, so a reply that was not dropped would have replaced
			// 淮安's rows by now.
			first.join(10000);
			shadowOf(android.os.Looper.getMainLooper()).idle();
		} finally {
			CommInterface.SERVER_URL = url;
		}
		assertEquals("淮安-京沪高速", ((TextView) a.findViewById(R.id.high_way_weather_map_sd_title_tv)).getText().toString());
		// 淮安's title and first row are still there, so the late 仙林 reply was discarded.
		assertEquals("6℃-温度 | 71%-湿度", row(0));
	}
}
