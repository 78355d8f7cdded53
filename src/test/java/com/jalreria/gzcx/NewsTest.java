/*
 * Tests the news screens under Robolectric: the headline list, the travel-news and disclosure
 * pagers whose tabs come from the server, the article screen and the disclosure record with its
 * attachments. The lists are XListViews with a header and a footer, which rows subtracts, and
 * pager pages are looked up by the fragment tag android:switcher:<pager id>:<position>. Several
 * tests point CommInterface.SERVER_URL at a closed port to make requests fail and call
 * TestHelper.startServer to serve the data again.
 */
package com.jalreria.gzcx;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.jalreria.control.XListView;

import common.CommInterface;

/** Traffic headlines, travel news by category, articles and information disclosure (home tabs A and C). */
@RunWith(RobolectricTestRunner.class)
public class NewsTest {

	@Before
	public void setUp() {
		TestHelper.startServer();
	}

	/** Data rows of an XListView (its header and footer left out). */
	private static int rows(ListView lv) {
		// The 2 subtracted are the header and the footer.
		return lv.getAdapter().getCount() - 2;
	}

	private static String text(View v) {
		return ((TextView) v).getText().toString();
	}

	/** The tab views of the TabPageIndicator. */
	private static ViewGroup tabs(FragmentActivity a) {
		// The indicator's first child holds one view per tab, so its child count is the number of
		// tabs.
		return (ViewGroup) ((ViewGroup) a.findViewById(R.id.tra_info_ir)).getChildAt(0);
	}

	/** The list of the pager's page at that position. */
	private static ListView page(FragmentActivity a, int position) {
		// Pager pages carry the tag android:switcher:<pager id>:<position>, and each page's list
		// has the id road_condition_lv.
		return (ListView) a.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.tra_info_vp + ":" + position)
				.getView().findViewById(R.id.road_condition_lv);
	}

	@Test
	public void headlinesOpenAnArticle() {
		TrafficHeadLineActivity a = Robolectric.buildActivity(TrafficHeadLineActivity.class, new Intent()).setup().get();
		ListView lv = (ListView) a.findViewById(R.id.traffic_headline_lv);
		TestHelper.waitFor(() -> rows(lv) == 15);
		assertEquals("路况简报", text(a.findViewById(R.id.title_white_name_tv)));
		// Position 2 is the second data row after the header.
		lv.performItemClick(null, 2, 0);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals("寒潮来袭，省内高速注意防冻防滑", next.getStringExtra("title"));
		// The intent carries the article's title and id for the detail screen.
		assertEquals("n17", next.getStringExtra("id"));
	}

	@Test
	public void lastPageEndsLoadMoreAndPullRefreshes() {
		TrafficHeadLineActivity a = Robolectric.buildActivity(TrafficHeadLineActivity.class, new Intent()).setup().get();
		ListView lv = (ListView) a.findViewById(R.id.traffic_headline_lv);
		TestHelper.waitFor(() -> rows(lv) == 15);
		a.findViewById(R.id.xlistview_footer_tv).performClick();
		// The second page brings 3 more rows, 18 in all, and the footer reports the end.
		TestHelper.waitFor(() -> rows(lv) == 18);
		assertEquals("已全部加载", text(a.findViewById(R.id.xlistview_footer_tv)));
		lv.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		// A 590-pixel downward drag pulls the header down to refresh, which reloads the first page
		// only and resets the footer.
		lv.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 10, 600, 0));
		lv.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 10, 600, 0));
		TestHelper.waitFor(() -> rows(lv) == 15);
		assertEquals("查看更多", text(a.findViewById(R.id.xlistview_footer_tv)));
	}

	@Test
	public void travelNewsTabsPageTheirCategory() {
		TrafficInfoViewPagerActivity a = Robolectric.buildActivity(TrafficInfoViewPagerActivity.class, new Intent()).setup().get();
		// Tabs appear only after the category reply; 3 categories are served.
		TestHelper.waitFor(() -> tabs(a).getChildCount() == 3);
		assertEquals("出行提示", text(tabs(a).getChildAt(1)));
		tabs(a).getChildAt(1).performClick();
		// Clicking a tab moves the pager to that page.
		assertEquals(1, ((ViewPager) a.findViewById(R.id.tra_info_vp)).getCurrentItem());
		TestHelper.waitFor(() -> rows(page(a, 1)) == 6);
		ListView lv = page(a, 1);
		// That category has 6 items on a single page, so the footer already reads 已全部加载.
		assertEquals("已全部加载", text(lv.findViewById(R.id.xlistview_footer_tv)));
		// Position 1 is the first data row.
		lv.performItemClick(null, 1, 0);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals("n17", next.getStringExtra("id"));
		assertEquals("寒潮来袭，省内高速注意防冻防滑", next.getStringExtra("title"));
	}

	@Test
	public void articleShowsDateAndContent() {
		// The detail reads the title and id extras that the lists put into their intents.
		Intent intent = new Intent().putExtra("title", "南京地铁7号线南段开通试运营").putExtra("id", "n16");
		TraInfoDeatilActivity d = Robolectric.buildActivity(TraInfoDeatilActivity.class, intent).setup().get();
		TextView date = (TextView) d.findViewById(R.id.tra_info_detail_tvb);
		// A non-zero length of the date text marks the reply as applied.
		TestHelper.waitFor(() -> date.length() > 0);
		assertEquals("2026-12-14", date.getText().toString());
		assertEquals("南京地铁7号线南段开通试运营", text(d.findViewById(R.id.title_white_name_tv)));
		// The WebView shadow keeps the data of the last loadDataWithBaseURL call, so the article
		// body is compared as a string.
		String html = shadowOf((WebView) d.findViewById(R.id.tra_info_detail_wv)).getLastLoadDataWithBaseURL().data;
		assertEquals("<p>南京地铁7号线南段今日开通试运营，沿线设站10座。</p>", html);
	}

	@Test
	public void disclosureTabsListAndRecordWithAttachments() {
		// The title extra 1 selects the 资金信息 section, as the title check shows.
		InfoOpenActivity a = Robolectric.buildActivity(InfoOpenActivity.class, new Intent().putExtra("title", 1)).setup().get();
		assertEquals("资金信息", text(a.findViewById(R.id.title_white_name_tv)));
		TestHelper.waitFor(() -> tabs(a).getChildCount() == 2);
		assertEquals("预算决算", text(tabs(a).getChildAt(1)));
		tabs(a).getChildAt(1).performClick();
		TestHelper.waitFor(() -> rows(page(a, 1)) == 1);
		page(a, 1).performItemClick(null, 1, 0);
		Intent next = shadowOf(a).getNextStartedActivity();
		InfoOpenDeatilActivity d = Robolectric.buildActivity(InfoOpenDeatilActivity.class, next).setup().get();
		ListView files = (ListView) d.findViewById(R.id.info_open_detail_lv);
		TestHelper.waitFor(() -> files.getAdapter() != null);
		assertEquals("江苏省交通运输厅2025年度部门决算", text(d.findViewById(R.id.info_open_detail_tvg)));
		assertEquals("014000351/2026-00070", text(d.findViewById(R.id.info_open_detail_tva)));
		assertEquals("江苏省交通运输厅财务处", text(d.findViewById(R.id.info_open_detail_tvc)));
		assertEquals("2026-08-01", text(d.findViewById(R.id.info_open_detail_tvd)));
		assertEquals("部门决算", text(d.findViewById(R.id.info_open_detail_tve)));
		assertEquals("<p>现将本厅2025年度部门决算公开如下。</p>",
				shadowOf((WebView) d.findViewById(R.id.info_open_detail_wv)).getLastLoadDataWithBaseURL().data.trim());
		assertEquals(2, files.getAdapter().getCount());
		files.performItemClick(null, 0, 0);
		Intent view = shadowOf(d).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		// Tapping an attachment opens it with ACTION_VIEW at a URL built from SERVER_URL and the
		// file's path.
		assertEquals(CommInterface.SERVER_URL + "files/disclosure/final-accounts-2025.pdf", view.getDataString());
	}

	/** The pager's first page as its listener, once its list shows n rows. */
	private static XListView.IXListViewListener firstPage(FragmentActivity a, int n) {
		String tag = "android:switcher:" + R.id.tra_info_vp + ":0";
		TestHelper.waitFor(() -> a.getSupportFragmentManager().findFragmentByTag(tag) != null && rows(page(a, 0)) == n);
		// The page's fragment is itself the list's refresh listener; it is taken only once it
		// exists and shows n rows.
		return (XListView.IXListViewListener) a.getSupportFragmentManager().findFragmentByTag(tag);
	}

	/** A tap just after a refresh, then a refresh without the server, which hides the list, and one with it back. */
	private static void refreshes(XListView.IXListViewListener l, ListView lv, int n) {
		TestHelper.waitFor(() -> lv.getChildCount() > 2);
		// Row views exist only after layout; this row's top gives the y of the tap below.
		View row = lv.getChildAt(2);
		l.onRefresh();
		// before the reply the list already knows its rows are gone, so the tap finds none
		lv.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, row.getTop() + 1, 0));
		TestHelper.waitFor(() -> rows(lv) == n);
		CommInterface.SERVER_URL = "http://127.0.0.1:1/";
		l.onRefresh();
		// With the port closed the refresh fails and the list is hidden as INVISIBLE rather than
		// left showing old rows.
		TestHelper.waitFor(() -> lv.getVisibility() == View.INVISIBLE);
		// startServer points SERVER_URL back at the served data, which the wait for n rows below
		// relies on.
		TestHelper.startServer();
		l.onRefresh();
		TestHelper.waitFor(() -> rows(lv) == n);
		// A successful refresh after a failure shows the list again.
		assertEquals(View.VISIBLE, lv.getVisibility());
	}

	@Test
	public void refreshesClearTheRowsAtOnceAndShowTheListAgainAfterAFailure() {
		TrafficHeadLineActivity h = Robolectric.buildActivity(TrafficHeadLineActivity.class, new Intent()).setup().get();
		ListView lv = (ListView) h.findViewById(R.id.traffic_headline_lv);
		TestHelper.waitFor(() -> rows(lv) == 15);
		// The same steps run on the headline list and on the first page of each pager, with 15, 6
		// and 2 rows.
		refreshes(h, lv, 15);
		TrafficInfoViewPagerActivity t = Robolectric.buildActivity(TrafficInfoViewPagerActivity.class, new Intent()).setup().get();
		refreshes(firstPage(t, 6), page(t, 0), 6);
		InfoOpenActivity o = Robolectric.buildActivity(InfoOpenActivity.class, new Intent().putExtra("title", 1)).setup().get();
		refreshes(firstPage(o, 2), page(o, 0), 2);
	}

	@Test
	public void noReplyHidesTheListAndGivesNoTabs() {
		// Set before the screens are built, so their first requests already fail; the next test's
		// setUp calls startServer again.
		CommInterface.SERVER_URL = "http://127.0.0.1:1/";
		TrafficHeadLineActivity a = Robolectric.buildActivity(TrafficHeadLineActivity.class, new Intent()).setup().get();
		TestHelper.waitFor(() -> a.findViewById(R.id.traffic_headline_lv).getVisibility() == View.INVISIBLE);
		TrafficInfoViewPagerActivity p = Robolectric.buildActivity(TrafficInfoViewPagerActivity.class, new Intent()).setup().get();
		// Without a category reply the pager's indicator has no tabs.
		assertEquals(0, tabs(p).getChildCount());
	}
}
