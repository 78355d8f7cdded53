/*
 * Drives the train search screens under Robolectric against the server TestHelper starts. Each
 * test goes from SearchServiceActivity's train row to TrainQueryActivity, then follows the
 * recorded intents into the list, run and detail screens, building each screen itself. groups and
 * waitFor hold the test until the loading dialog closes or data arrives, and the expected counts
 * depend on what the server returns.
 */
package com.jalreria.gzcx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Scanner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import com.jalreria.control.CExpandableListView;
import com.jalreria.fragment.IndexFragment;

import common.CommInterface;

/** Train search from the search screen's train row: station to station, by number, detail. */
@RunWith(RobolectricTestRunner.class)
public class TrainQueryTest {

	/**
	 * Year-month-day with zero-padded fields, the form the screens show and put in the "date"
	 * extras.
	 */
	private static final SimpleDateFormat DAY = new SimpleDateFormat("yyyy-MM-dd");

	@Before
	public void setUp() {
		TestHelper.startServer();
		// This static field is cleared so that no city chosen by an earlier test carries over.
		IndexFragment.chooseCity = null;
	}

	/**
	 * Robolectric records started activities instead of launching them, so this waits for the
	 * intent, checks its target and builds that activity from it. getNextStartedActivity removes
	 * the intent, so a second call sees the one after it.
	 */
	private static <T extends Activity> T next(Activity from, Class<T> c) {
		TestHelper.waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
		Intent i = shadowOf(from).getNextStartedActivity();
		assertEquals(c.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(c, i).setup().get();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * The app's own toasts carry a custom view, so the text is read from its gzcx_toast_tv.
	 */
	private static String toast() {
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.gzcx_toast_tv)).getText().toString();
	}

	/** The train screen as the search screen's train row opens it. */
	private static TrainQueryActivity trainQuery() {
		SearchServiceActivity s = Robolectric.buildActivity(SearchServiceActivity.class).setup().get();
		s.findViewById(R.id.traval_tool_search_train_rl).performClick();
		return next(s, TrainQueryActivity.class);
	}

	/**
	 * Returns without waiting, so callers can either follow the started intent or read a
	 * validation toast.
	 */
	private static TrainQueryActivity search(String from, String to) {
		TrainQueryActivity q = trainQuery();
		((TextView) q.findViewById(R.id.train_plane_query_start_auto_tv)).setText(from);
		((TextView) q.findViewById(R.id.train_plane_query_end_auto_tv)).setText(to);
		q.findViewById(R.id.train_plane_query_search_btn).performClick();
		return q;
	}

	private static CExpandableListView trains(Activity list) {
		return (CExpandableListView) list.findViewById(R.id.query_train_exlv);
	}

	/** Group count, once the loading dialog has closed. */
	private static int groups(Activity list) {
		// A null dialog also counts as closed, for lists that never showed one.
		TestHelper.waitFor(() -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
		return trains(list).getExpandableListAdapter().getGroupCount();
	}

	/** The load-more footer. */
	private static TextView footer(Activity list) {
		ListAdapter a = trains(list).getAdapter();
		// The load-more footer is the adapter's last item, rendered here with no convert view.
		return (TextView) a.getView(a.getCount() - 1, null, trains(list)).findViewById(R.id.xlistview_footer_tv);
	}

	/** Opens the group of that train and presses its detail button. */
	@SuppressWarnings("unchecked")
	private static Intent detailIntent(Activity list, String trainNo) {
		CExpandableListView lv = trains(list);
		ExpandableListAdapter a = lv.getExpandableListAdapter();
		int g = 0;
		while (!((List<String>) a.getGroup(g)).get(3).equals(trainNo)) g++;
		// Clicking the group's flat position expands it as a tap would. The flat index comes from
		// the packed position because it differs from g when groups above are expanded.
		lv.performItemClick(null, lv.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(g)), g);
		assertTrue(lv.isGroupExpanded(g));
		a.getChildView(g, 0, true, null, lv).findViewById(R.id.query_train_exlv_item_content_btn).performClick();
		// There is no wait here, so the detail button must start the activity during the click
		// itself.
		Intent i = shadowOf(list).getNextStartedActivity();
		assertEquals(QueryTrainDetailActivity.class.getName(), i.getComponent().getClassName());
		return i;
	}

	@Test
	public void stationToStationListsTrainsAndOpensDetail() {
		TrainQueryActivity q = search("南京", "上海");
		TrainQueryListActivity list = next(q, TrainQueryListActivity.class);
		assertEquals("南京", text(list, R.id.query_train_title_name_tva));
		assertEquals(10, groups(list));
		Bundle b = detailIntent(list, "G7002").getBundleExtra("parameters");
		assertEquals("南京", b.getString("from"));
		// With no date chosen, the search uses today.
		assertEquals(DAY.format(System.currentTimeMillis()), b.getString("date"));
	}

	@Test
	public void detailListsStopsAndFares() {
		TrainQueryListActivity list = next(search("南京", "上海"), TrainQueryListActivity.class);
		groups(list);
		QueryTrainDetailActivity d = Robolectric.buildActivity(QueryTrainDetailActivity.class,
				detailIntent(list, "G7002")).setup().get();
		ListView stops = (ListView) d.findViewById(R.id.query_train_detail_lv);
		// The stops load after setup, so the adapter appears later.
		TestHelper.waitFor(() -> stops.getAdapter() != null);
		assertEquals(6, stops.getAdapter().getCount());
		// Of the three fare fields, the first holds "--" for this train and the other two hold
		// figures.
		assertEquals("--", text(d, R.id.query_train_detail_tvf));
		assertEquals("213.5", text(d, R.id.query_train_detail_tvg));
		assertEquals("126.5", text(d, R.id.query_train_detail_tvh));
	}

	@Test
	public void byTrainNumberListsRunsAndOpensDetail() {
		TrainQueryActivity q = trainQuery();
		q.findViewById(R.id.train_plane_query_mode_line_rb).performClick();
		((TextView) q.findViewById(R.id.train_plane_query_train_plane_no_et)).setText("g700");
		q.findViewById(R.id.train_plane_query_search_btn).performClick();
		TrainNoDetailListActivity runs = next(q, TrainNoDetailListActivity.class);
		ListView lv = (ListView) runs.findViewById(R.id.train_no_detail_lv);
		// The title shows the number in upper case, although "g700" was typed.
		assertEquals("G700", text(runs, R.id.title_white_name_tv));
		// The runs are counted without waiting, so they must be in place once setup() returns.
		assertEquals(3, lv.getAdapter().getCount());
		lv.performItemClick(null, 0, 0);
		QueryTrainDetailActivity d = next(runs, QueryTrainDetailActivity.class);
		ListView stops = (ListView) d.findViewById(R.id.query_train_detail_lv);
		TestHelper.waitFor(() -> stops.getAdapter() != null);
		assertEquals("南京", ((TextView) stops.getAdapter().getView(0, null, stops)
				.findViewById(R.id.train_detail_item_tvb)).getText().toString());
	}

	@Test
	public void sleeperCircleLeavesOutAMissingCount() {
		Bundle b = new Bundle();
		b.putString("date", DAY.format(System.currentTimeMillis()));
		// The list screen is built directly from a "parameter" bundle (singular, unlike the
		// detail's "parameters"), which carries the date and a one-train JSON reply as "stas".
		b.putString("stas", "{\"line\":[{\"k1\":300,\"k2\":-3,\"k3\":-3,\"k4\":20,\"depart\":\"14:30\",\"arrive\":\"17:53\","
				+ "\"trainNo\":\"T7781\",\"from\":\"南京\",\"to\":\"上海\",\"time\":\"3小时23分\",\"price\":45,\"flag\":\"0\"}]}");
		CExpandableListView lv = trains(Robolectric.buildActivity(TrainQueryListActivity.class,
				new Intent().putExtra("parameter", b)).setup().get());
		android.view.View seats = lv.getExpandableListAdapter().getChildView(0, 0, true, null, lv);
		// k2 and k3 are -3 while k4 is 20. The test expects only k4's count, with its unit, as the
		// seat widget's second text, leaving out the -3 entries.
		assertEquals("20张", ReflectionHelpers.getField(seats.findViewById(R.id.query_train_exlv_item_content_rpbc), "mText2"));
	}

	@Test
	public void emptyFieldsAndNoTrainsAreToasted() {
		TrainQueryActivity q = search("", "上海");
		// Empty fields are rejected before any request, so the plain toast is there at once.
		assertEquals("起点不能为空！", ShadowToast.getTextOfLatestToast());
		q = search("南京", "");
		assertEquals("终点不能为空！", ShadowToast.getTextOfLatestToast());
		q.findViewById(R.id.train_plane_query_mode_line_rb).performClick();
		q.findViewById(R.id.train_plane_query_search_btn).performClick();
		assertEquals("车次不能为空！", ShadowToast.getTextOfLatestToast());
		q = search("南通", "徐州");
		// The no-data toast appears only after the request returns, hence the wait, and no list
		// screen may start.
		TestHelper.waitFor(() -> ShadowToast.getLatestToast().getView() != null);
		assertEquals("暂无数据", toast());
		assertNull(shadowOf(q).getNextStartedActivity());
	}

	@Test
	public void shortPageEndsLoadMoreAndDayStepResetsIt() {
		TrainQueryListActivity list = next(search("南京", "上海"), TrainQueryListActivity.class);
		groups(list);
		// Pressing the footer appends the next page; a short page ends loading and changes the
		// footer's text.
		footer(list).performClick();
		TestHelper.waitFor(() -> footer(list).getText().toString().equals("已全部加载"));
		assertTrue(groups(list) > 10);
		// Stepping to the next day reloads from the first page, dropping the appended rows and the
		// all-loaded state.
		list.findViewById(R.id.query_train_after_day_ll).performClick();
		assertEquals(10, groups(list));
		assertEquals("查看更多", footer(list).getText().toString());
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, 1);
		String tomorrow = DAY.format(c.getTime());
		assertEquals(tomorrow, text(list, R.id.query_train_cur_day_tv));
		assertEquals(tomorrow, detailIntent(list, "G7002").getBundleExtra("parameters").getString("date"));
		footer(list).performClick();
		TestHelper.waitFor(() -> footer(list).getText().toString().equals("已全部加载"));
		list.findViewById(R.id.query_train_pre_day_ll).performClick();
		assertEquals(10, groups(list));
		// A further step back from today leaves the day at today.
		list.findViewById(R.id.query_train_pre_day_ll).performClick();
		assertEquals(DAY.format(System.currentTimeMillis()), text(list, R.id.query_train_cur_day_tv));
	}

	@Test
	public void cancelStopsANumberSearchQuietly() throws Exception {
		TrainQueryActivity q = trainQuery();
		q.findViewById(R.id.train_plane_query_mode_line_rb).performClick();
		((TextView) q.findViewById(R.id.train_plane_query_train_plane_no_et)).setText("G700");
		// A loopback socket with backlog 1 that accepts but never answers, so the search stays
		// pending. The 10 s timeout ends accept if no request comes.
		try (ServerSocket slow = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			slow.setSoTimeout(10000);
			// This overwrites the static address; the next test's setUp sets it again.
			CommInterface.SERVER_URL = "http://127.0.0.1:" + slow.getLocalPort() + "/";
			q.findViewById(R.id.train_plane_query_search_btn).performClick();
			// Accepting the connection and reading up to "G700" (horizon 0 means no limit) makes
			// sure the request was sent before cancel is pressed.
			try (Socket asked = slow.accept()) {
				// the search waits for its reply once the request is in
				new Scanner(asked.getInputStream()).findWithinHorizon("G700", 0);
				// The accepted socket closes only after the dialog has gone, so it is the cancel,
				// not a failed connection, that ends the search.
				ShadowDialog.getLatestDialog().findViewById(R.id.customer_query_traffic_dialog_train_btn).performClick();
				TestHelper.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
			}
		}
		assertNull(ShadowToast.getLatestToast());
		assertNull(shadowOf(q).getNextStartedActivity());
	}

	@Test
	public void datePickerWritesItsDateAlsoAfterRotation() {
		SearchServiceActivity s = Robolectric.buildActivity(SearchServiceActivity.class).setup().get();
		s.findViewById(R.id.traval_tool_search_train_rl).performClick();
		// The screen is built through a controller so that the same screen can be recreated below.
		ActivityController<TrainQueryActivity> c = Robolectric.buildActivity(TrainQueryActivity.class, shadowOf(s).getNextStartedActivity()).setup();
		Calendar day = Calendar.getInstance();
		// Each pass picks the day after the previous pick: first today plus one, then today plus
		// two.
		for (int pick = 1; pick <= 2; pick++) {
			c.get().findViewById(R.id.train_plane_query_time_tv).performClick();
			TestHelper.waitFor(() -> ShadowDialog.getLatestDialog() instanceof DatePickerDialog);
			// The second time the screen is rotated while the picker is open.
			if (pick == 2) c.recreate();
			// After recreate, the latest dialog is the one the new activity shows, so it is
			// fetched only now.
			DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
			day.add(Calendar.DAY_OF_MONTH, 1);
			d.getDatePicker().updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
			d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			TestHelper.waitFor(() -> !d.isShowing());
			// On the second pass c.get() is the recreated activity, so the chosen date must reach
			// the new instance.
			assertEquals(DAY.format(day.getTime()), text(c.get(), R.id.train_plane_query_time_tv));
		}
	}
}
