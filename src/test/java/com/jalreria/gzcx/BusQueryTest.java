/*
 * Walks from the transport search screen into bus and coach queries against the test server,
 * following each started intent into the next screen. The city is a static field read by the
 * search screen. For Suzhou, both line and stop searches lead to one result list. For another
 * city, a line search goes straight to a line detail and a stop search to a stop list. Lists fill
 * after background replies, so helpers wait for an adapter or a count before reading rows, which
 * are maps of strings.
 */
package com.jalreria.gzcx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.jalreria.data.DistanceBusHintAdapter;
import com.jalreria.fragment.IndexFragment;

import common.CommInterface;

/** City bus (Suzhou and other cities) and coach search, from the transport search screen. */
@RunWith(RobolectricTestRunner.class)
public class BusQueryTest {

	@Before
	public void setUp() {
		TestHelper.startServer();
	}

	/** The next screen the activity started, built from its intent. */
	private static <T extends Activity> T next(Activity from, Class<T> c) {
		// Waits because some screens start the next one only after a reply arrives.
		TestHelper.waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
		Intent i = shadowOf(from).getNextStartedActivity();
		// If the wrong screen was started, the test fails here and names the class.
		assertEquals(c.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(c, i).setup().get();
	}

	/** The bus query screen, opened from the search screen's bus row with the city chosen. */
	private static QueryBusActivity busQuery(String city, boolean station, String text) {
		// chooseCity is static and is read when the search screen decides where the bus query
		// goes, so it is set before that screen is built.
		IndexFragment.chooseCity = city;
		SearchServiceActivity s = Robolectric.buildActivity(SearchServiceActivity.class).setup().get();
		s.findViewById(R.id.traval_tool_search_bus_rl).performClick();
		QueryBusActivity q = next(s, QueryBusActivity.class);
		// Station mode is picked before typing, so the text goes into the station field.
		if (station) q.findViewById(R.id.query_bus_mode_station_rb).performClick();
		((TextView) q.findViewById(station ? R.id.query_bus_station_et : R.id.query_bus_line_et)).setText(text);
		q.findViewById(R.id.query_bus_search_btn).performClick();
		return q;
	}

	private static ListView list(Activity a, int id) {
		ListView lv = (ListView) a.findViewById(id);
		// The adapter is set only once the reply is in.
		TestHelper.waitFor(() -> lv.getAdapter() != null);
		return lv;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@SuppressWarnings("unchecked")
	private static String row(ListView lv, int pos, String key) {
		return ((Map<String, String>) lv.getAdapter().getItem(pos)).get(key);
	}

	/** Text of the app's own toast view. */
	private static String toast() {
		// The app's toast uses its own layout, so the text is read from its gzcx_toast_tv view
		// rather than from the toast's plain text.
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.gzcx_toast_tv)).getText().toString();
	}

	@Test
	public void suzhouLineShowsItsStops() {
		QueryBusActivity q = busQuery("苏州", false, "1路");
		SZBusQueryResultActivity r = next(q, SZBusQueryResultActivity.class);
		assertEquals("1路", text(r, R.id.title_white_name_tv));
		ListView lines = list(r, R.id.szbus_query_result_lv);
		// The Suzhou line search gives four rows, each carrying a direction and a line name.
		assertEquals(4, lines.getCount());
		assertEquals("人民桥", row(lines, 0, "direction"));
		assertEquals("游1", row(lines, 2, "lineName"));
		// Tapping row 0 opens that line's detail, with five stops and the two end stops shown in
		// the header.
		lines.performItemClick(null, 0, 0);
		SzBusQueryLineDetailActivity d = next(r, SzBusQueryLineDetailActivity.class);
		ListView stops = list(d, R.id.map_bus_poi_detail_lv);
		assertEquals(5, stops.getCount());
		assertEquals("苏州火车站", text(d, R.id.map_bus_poi_detail_from_tv));
		assertEquals("人民桥", text(d, R.id.map_bus_poi_detail_to_tv));
	}

	@Test
	public void suzhouStopShowsComingBuses() {
		SZBusQueryResultActivity r = next(busQuery("苏州", true, "察院场"), SZBusQueryResultActivity.class);
		ListView platforms = list(r, R.id.szbus_query_result_lv);
		assertEquals(4, platforms.getCount());
		assertEquals("察院场(西向)", row(platforms, 3, "name"));
		// Row 3 is the westbound platform. Its detail lists two coming buses with their distance
		// texts.
		platforms.performItemClick(null, 3, 0);
		SzBusStaQueryDetailActivity d = next(r, SzBusStaQueryDetailActivity.class);
		ListView buses = list(d, R.id.sz_bus_query_detail_lv);
		assertEquals(2, buses.getCount());
		assertEquals("开往石路", row(buses, 0, "direction"));
		assertEquals("无车", row(buses, 0, "distance"));
		assertEquals("游1", row(buses, 1, "line"));
		assertEquals("距离2站", row(buses, 1, "distance"));
		// the screen goes (e.g. turned) while its request runs: its loading dialog goes with it
		platforms.performItemClick(null, 0, 0);
		// The detail screen is built from the started intent and destroyed right after create,
		// before its reply arrives.
		Robolectric.buildActivity(SzBusStaQueryDetailActivity.class, shadowOf(r).getNextStartedActivity()).create().destroy();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void otherCityLineFlipsDirection() {
		// For a city other than Suzhou, a line search opens the line detail directly, and the
		// shown name gains the line suffix.
		NJBusQueryLineDetailActivity d = next(busQuery("南京", false, "3"), NJBusQueryLineDetailActivity.class);
		ListView stops = list(d, R.id.map_bus_poi_detail_lv);
		assertEquals("3路", text(d, R.id.map_bus_poi_detail_name_tv));
		assertEquals("迈皋桥", text(d, R.id.map_bus_poi_detail_from_tv));
		assertEquals(View.VISIBLE, d.findViewById(R.id.map_bus_poi_detail_change_line_tv).getVisibility());
		d.findViewById(R.id.map_bus_poi_detail_lla).performClick();
		// Advancing the main looper one second runs work posted with a delay after the header tap.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// After the flip, the header starts from the other end stop and the stop list begins there
		// too.
		TestHelper.waitFor(() -> "汉中门".equals(text(d, R.id.map_bus_poi_detail_from_tv)) && stops.getItemAtPosition(0).equals("汉中门"));
		assertEquals("迈皋桥", text(d, R.id.map_bus_poi_detail_to_tv));
		// without a line no reply comes: the header has nothing to flip, and no crash
		Robolectric.buildActivity(NJBusQueryLineDetailActivity.class, new Intent()).setup().get().findViewById(R.id.map_bus_poi_detail_lla).performClick();
	}

	@Test
	public void otherCityStopShowsItsLinesThenALine() {
		NJBusStaQueryResultActivity r = next(busQuery("南京", true, "新街口"), NJBusStaQueryResultActivity.class);
		ListView stands = list(r, R.id.map_bus_poi_lv);
		assertEquals("新街口", row(stands, 0, "name"));
		// A stand row lists the lines serving it as one comma-separated string.
		assertEquals("1路,3路,44路", row(stands, 0, "line"));
		stands.performItemClick(null, 0, 0);
		NJBusStaQueryDetailActivity s = next(r, NJBusStaQueryDetailActivity.class);
		ListView lines = list(s, R.id.map_bus_poi_lv);
		assertEquals(6, lines.getCount());
		// Each line row carries its route text and its fare text.
		assertEquals("南京站-中华门", row(lines, 0, "titleb"));
		assertEquals("票价2元", row(lines, 0, "titlee"));
		lines.performItemClick(null, 0, 0);
		// Line "1" is also a Suzhou line: the line id and city pick Nanjing's.
		NJBusQueryLineDetailActivity d = next(s, NJBusQueryLineDetailActivity.class);
		ListView stops = list(d, R.id.map_bus_poi_detail_lv);
		assertEquals("南京站", text(d, R.id.map_bus_poi_detail_from_tv));
		assertEquals(8, stops.getCount());
		// Row 4 is the fifth stop, numbered from 1. The stop that was queried is drawn in the
		// yellow_three colour.
		TextView sel = (TextView) stops.getAdapter().getView(4, null, stops).findViewById(R.id.map_bus_poi_detail_item_tv);
		assertEquals("5.新街口", sel.getText().toString());
		assertEquals(d.getResources().getColor(R.color.yellow_three), sel.getCurrentTextColor());
	}

	@Test
	public void coachSearchPagesByTen() {
		IndexFragment.locCity = null;
		SearchServiceActivity s = Robolectric.buildActivity(SearchServiceActivity.class).setup().get();
		s.findViewById(R.id.traval_tool_search_passenger_rl).performClick();
		PassengerQueryActivity p = next(s, PassengerQueryActivity.class);
		assertEquals("客运查询", text(p, R.id.title_white_name_tv));
		AutoCompleteTextView start = (AutoCompleteTextView) p.findViewById(R.id.passenger_query_start_auto_tv);
		DistanceBusHintAdapter hints = (DistanceBusHintAdapter) start.getAdapter();
		// Filtering on a city name gives two station hints, and the first one is checked.
		hints.getFilter().filter("徐州");
		TestHelper.waitFor(() -> hints.getCount() == 2);
		assertEquals("徐州汽车总站", hints.getItem(0));
		p.findViewById(R.id.passenger_query_search_btn).performClick();
		// A search with an empty start field is refused with a toast.
		assertEquals("出发地不能为空！", ShadowToast.getTextOfLatestToast());
		start.setText("南京");
		((TextView) p.findViewById(R.id.passenger_query_end_auto_tv)).setText("苏州");
		p.findViewById(R.id.passenger_query_search_btn).performClick();
		PassengerQueryListActivity l = next(p, PassengerQueryListActivity.class);
		assertEquals("南京—苏州", text(l, R.id.title_white_name_tv));
		ListView lv = (ListView) l.findViewById(R.id.passenger_query_lv);
		// getCount includes the list's header and footer. After the pull refresh below only 2
		// remain, so 12 means ten rows, and 17 means five more were added, after which the footer
		// reports everything loaded.
		TestHelper.waitFor(() -> lv.getCount() == 12);
		assertEquals("06:30", row(lv, 1, "twob"));
		assertEquals("南京长途东站", row(lv, 3, "two"));
		l.findViewById(R.id.xlistview_footer_tv).performClick();
		TestHelper.waitFor(() -> lv.getCount() == 17);
		assertEquals("已全部加载", text(l, R.id.xlistview_footer_tv));
		// pull to refresh: the list is told at once that the old rows are gone
		lv.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		// Dragging 590 pixels down and then releasing triggers a refresh.
		lv.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 10, 600, 0));
		lv.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 10, 600, 0));
		assertEquals(2, lv.getCount());
		// Waits for the refreshed first page and for an idle main looper, so no earlier work is
		// still pending before the failure check.
		TestHelper.waitFor(() -> lv.getCount() == 12 && shadowOf(Looper.getMainLooper()).isIdle());
		// 查看更多 gets no reply (server gone), which hides the list; the next reply shows it again
		String url = CommInterface.SERVER_URL;
		// SERVER_URL is a plain static field. Pointing it where no server answers makes the next
		// page request fail.
		CommInterface.SERVER_URL = "http://127.0.0.1:1/";
		l.findViewById(R.id.xlistview_footer_tv).performClick();
		TestHelper.waitFor(() -> lv.getVisibility() == View.INVISIBLE);
		// The address is restored before the next click so the retry gets a reply.
		CommInterface.SERVER_URL = url;
		l.findViewById(R.id.xlistview_footer_tv).performClick();
		TestHelper.waitFor(() -> lv.getVisibility() == View.VISIBLE);
	}

	@Test
	public void emptyFieldAndNoMatch() {
		QueryBusActivity q = busQuery("苏州", false, "");
		// An empty line name is refused by a toast before any request is made.
		assertEquals("线路名不能为空！", ShadowToast.getTextOfLatestToast());
		((TextView) q.findViewById(R.id.query_bus_line_et)).setText("999");
		q.findViewById(R.id.query_bus_search_btn).performClick();
		// The reply toast uses a custom view, so the wait also requires that view to exist.
		TestHelper.waitFor(() -> ShadowToast.getLatestToast() != null && ShadowToast.getLatestToast().getView() != null);
		assertEquals("暂无数据", toast());
		// A search with no match leaves the query screen in place and starts nothing.
		assertEquals(null, shadowOf(q).getNextStartedActivity());
	}

	@Test
	public void stopWithNoLines() {
		NJBusStaQueryResultActivity r = next(busQuery("南京", true, "奥体"), NJBusStaQueryResultActivity.class);
		ListView stands = list(r, R.id.map_bus_poi_lv);
		// A stop with no lines has an empty line string, not a missing key.
		assertEquals("", row(stands, 0, "line"));
		stands.performItemClick(null, 0, 0);
		NJBusStaQueryDetailActivity s = next(r, NJBusStaQueryDetailActivity.class);
		assertEquals(0, list(s, R.id.map_bus_poi_lv).getCount());
		// An empty line list still leaves the detail screen open.
		assertTrue(!s.isFinishing());
	}
}
