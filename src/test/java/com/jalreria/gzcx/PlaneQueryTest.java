/*
 * Exercises the flight query screen and the list screen it starts, against the server from
 * TestHelper.startServer. setUp builds a fresh query screen for each test. search() taps the
 * search button, replays the intent it starts into a list activity, and waits until that list
 * either finishes or has an adapter. row() renders one row and joins the nine text views named in
 * ROW with spaces, so a whole flight is compared as one string.
 */
package com.jalreria.gzcx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PlaneQueryTest {

	/**
	 * The text views of one flight row, in the order row() joins them; adding or reordering ids
	 * changes every expected row string.
	 */
	private static final int[] ROW = { R.id.plane_sta_adapter_item_tva, R.id.plane_sta_adapter_item_tvb,
			R.id.plane_sta_adapter_item_tvc, R.id.plane_sta_adapter_item_tvd, R.id.plane_sta_adapter_item_tve,
			R.id.plane_sta_adapter_item_tvf, R.id.plane_sta_adapter_item_tvg, R.id.plane_sta_adapter_item_tvh,
			R.id.plane_sta_adapter_item_tvi };

	private PlaneQueryActivity a;

	@Before
	public void setUp() {
		TestHelper.startServer();
		// SearchServiceActivity starts the screen with no extras.
		a = Robolectric.buildActivity(PlaneQueryActivity.class, new Intent()).setup().get();
	}

	private void tap(int id) {
		a.findViewById(id).performClick();
	}

	private void type(int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	private String text(int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Taps search and brings up the list screen it starts, once its reply is in. */
	private PlaneQueryListActivity search() {
		tap(R.id.plane_query_search_btn);
		PlaneQueryListActivity list = Robolectric
				.buildActivity(PlaneQueryListActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
		// Both outcomes end the wait: a query with no flights finishes the screen instead of
		// setting an adapter, as the last test relies on.
		TestHelper.waitFor(() -> list.isFinishing() || rows(list).getAdapter() != null);
		return list;
	}

	private static ListView rows(PlaneQueryListActivity list) {
		return (ListView) list.findViewById(R.id.query_plane_lv);
	}

	private static String row(PlaneQueryListActivity list, int i) {
		// getView gets no recycled view, so a fresh row is inflated for each index.
		View v = rows(list).getAdapter().getView(i, null, rows(list));
		StringBuilder s = new StringBuilder();
		for (int id : ROW) s.append(((TextView) v.findViewById(id)).getText()).append(' ');
		return s.toString().trim();
	}

	private static String dialogTitle() {
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.choose_airport_title_tv)).getText().toString();
	}

	@Test
	public void searchesRouteFromAirportAndCitySwapped() {
		tap(R.id.plane_query_start_tv);
		assertEquals("选择起点", dialogTitle());
		Dialog d = ShadowDialog.getLatestDialog();
		ListView airports = (ListView) d.findViewById(R.id.choose_airport_lv);
		// Airport row 1 fills the start as 无锡.
		airports.performItemClick(null, 1, 1);
		assertEquals("无锡", text(R.id.plane_query_start_tv));
		type(R.id.plane_query_end_auto_tv, "深圳");
		// The swap moves the typed city to the start and the airport to the end, so the end field
		// now opens the airport picker titled for the end.
		tap(R.id.plane_query_change_iv);
		tap(R.id.plane_query_end_tv);
		assertEquals("选择终点", dialogTitle());
		ShadowDialog.getLatestDialog().dismiss();
		// Yesterday's flights have flown, so actual times are known.
		type(R.id.plane_query_time_tv, new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() - 86400000L)));

		PlaneQueryListActivity list = search();
		assertEquals("深圳—无锡", ((TextView) list.findViewById(R.id.title_white_name_tv)).getText().toString());
		assertEquals(1, rows(list).getAdapter().getCount());
		assertEquals("ZH9851 深圳航空 深圳宝安(T3) 苏南硕放 12:20 14:40 12:50 15:10 到达", row(list, 0));
	}

	@Test
	public void showsLegsOfFlightNumber() {
		tap(R.id.plane_query_mode_line_rb);
		// Lower case is accepted; the list title shows the number upper-cased, with one row per
		// leg.
		type(R.id.plane_query_train_plane_no_et, "mu2851");
		PlaneQueryListActivity list = search();
		assertEquals("MU2851", ((TextView) list.findViewById(R.id.title_white_name_tv)).getText().toString());
		assertEquals(2, rows(list).getAdapter().getCount());
		assertTrue(row(list, 0).startsWith("MU2851 中国东方航空 南京禄口(T2) 西安咸阳(T3) 07:50 10:05 "));
		assertTrue(row(list, 1).startsWith("MU2851 中国东方航空 西安咸阳(T3) 成都双流(T2) 11:00 12:40 "));
	}

	@Test
	public void refusesEmptyAndUnknownCities() {
		tap(R.id.plane_query_search_btn);
		assertEquals("终点不能为空！", ShadowToast.getTextOfLatestToast());
		type(R.id.plane_query_end_auto_tv, "火星");
		tap(R.id.plane_query_search_btn);
		assertEquals("抱歉，没有这列终点航班信息！", ShadowToast.getTextOfLatestToast());
		// An unknown city is refused and its field emptied.
		assertEquals("", text(R.id.plane_query_end_auto_tv));
		// After the swap the empty field is the start, so the start checks run next.
		tap(R.id.plane_query_change_iv);
		tap(R.id.plane_query_search_btn);
		assertEquals("起点不能为空！", ShadowToast.getTextOfLatestToast());
		type(R.id.plane_query_start_auto_tv, "火星");
		tap(R.id.plane_query_search_btn);
		assertEquals("抱歉，没有这列起点航班信息！", ShadowToast.getTextOfLatestToast());
		// None of the refusals started the list screen.
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void loadingDialogClosesWithTheScreen() {
		type(R.id.plane_query_end_auto_tv, "北京");
		tap(R.id.plane_query_search_btn);
		ActivityController<PlaneQueryListActivity> list = Robolectric
				.buildActivity(PlaneQueryListActivity.class, shadowOf(a).getNextStartedActivity()).create();
		Dialog loading = ShadowDialog.getLatestDialog();
		assertTrue(loading.isShowing());
		// Destroying the screen dismisses the dialog it shows.
		list.destroy();
		assertFalse(loading.isShowing());
		// the late reply still lands on the closed screen
		TestHelper.waitFor(() -> rows(list.get()).getAdapter() != null);
	}

	@Test
	public void closesWhenNoFlightsFly() {
		type(R.id.plane_query_end_auto_tv, "三亚");
		PlaneQueryListActivity list = search();
		assertTrue(list.isFinishing());
		// The notice is a toast with a custom view, so its text is read from that view rather than
		// from getTextOfLatestToast.
		TextView toast = (TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.gzcx_toast_tv);
		assertEquals("暂无数据", toast.getText().toString());
	}
}
