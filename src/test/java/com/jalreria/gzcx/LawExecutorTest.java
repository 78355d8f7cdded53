/*
 * Covers two look-up screens under Robolectric: the officer list, which loads a first page of 15,
 * a second reaching 20, narrows by name or number and opens a detail screen, and the licence
 * query, which turns a code into a detail screen or a toast. Counts and texts match the data the
 * server started in setUp replies with. The officer list has a header and a footer, which rows
 * subtracts, and redraw forces layout and drawing so child counts reflect what is actually on
 * screen.
 */
package com.jalreria.gzcx;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Officer search and licence look-up, opened from the home grid's tab B. */
@RunWith(RobolectricTestRunner.class)
public class LawExecutorTest {

	@Before
	public void setUp() {
		TestHelper.startServer();
	}

	/** Rows of the officer list (header and footer left out). */
	private static int rows(ListView lv) {
		// Returns -1 while no adapter is set, so a wait for any count can't pass before the first
		// reply; an empty result with header and footer gives 0.
		return lv.getAdapter() == null ? -1 : lv.getAdapter().getCount() - 2;
	}

	/** Runs the pending frame, then draws the list as it stands on the screen. */
	private static void redraw(ListView lv) {
		shadowOf(Looper.getMainLooper()).idle();
		// Drawing to a 320×800 bitmap after the queued layout has run makes the list create its
		// child views, so getChildCount counts only rows actually shown.
		lv.draw(new Canvas(Bitmap.createBitmap(320, 800, Bitmap.Config.ARGB_8888)));
	}

	@Test
	public void officerSearchPagesNarrowsAndOpensDetail() {
		LAwExecutorActivity a = Robolectric.buildActivity(LAwExecutorActivity.class, new Intent()).setup().get();
		ListView lv = (ListView) a.findViewById(R.id.law_exectutor_lv);
		TestHelper.waitFor(() -> rows(lv) == 15);
		a.findViewById(R.id.xlistview_footer_tv).performClick();
		TestHelper.waitFor(() -> rows(lv) == 20);
		// 20 rows and 已全部加载 in the footer mark the end of the data.
		assertEquals("已全部加载", ((TextView) a.findViewById(R.id.xlistview_footer_tv)).getText().toString());

		((EditText) a.findViewById(R.id.law_executor_etb)).setText("李明");
		// Searching by the name typed into etb replaces the 20 rows with the single match.
		a.findViewById(R.id.law_executor_btn).performClick();
		TestHelper.waitFor(() -> rows(lv) == 1);
		// Position 1 is the first data row, since position 0 is the header.
		lv.performItemClick(null, 1, 0);
		Intent next = shadowOf(a).getNextStartedActivity();
		LAwExecutorDetailActivity d = Robolectric.buildActivity(LAwExecutorDetailActivity.class, next).setup().get();
		TextView unit = (TextView) d.findViewById(R.id.law_excutor_detail_tvf);
		// The detail fills its fields after its own reply, so the unit text appearing marks the
		// end.
		TestHelper.waitFor(() -> unit.getText().length() > 0);
		assertEquals("工作单位：苏州市交通运输综合行政执法支队", unit.getText().toString());
		assertEquals("李明", ((TextView) d.findViewById(R.id.law_excutor_detail_tva)).getText().toString());
		assertEquals("32050108", ((TextView) d.findViewById(R.id.law_excutor_detail_tvc)).getText().toString());
	}

	@Test
	public void licenceLookUpShowsTheApplication() {
		LicenseQueryActivity a = Robolectric.buildActivity(LicenseQueryActivity.class, new Intent()).setup().get();
		((EditText) a.findViewById(R.id.license_query_eta)).setText("JS2026120001");
		a.findViewById(R.id.license_query_btn).performClick();
		// The detail activity is started only after the reply, so the test peeks until an intent
		// is queued and only then takes it.
		TestHelper.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		LicenseQueryDetailActivity d = Robolectric.buildActivity(LicenseQueryDetailActivity.class,
				shadowOf(a).getNextStartedActivity()).setup().get();
		assertEquals("JS2026120001", ((TextView) d.findViewById(R.id.license_query_detail_tva)).getText().toString());
		assertEquals("南京长江运输有限公司", ((TextView) d.findViewById(R.id.license_query_detail_tvb)).getText().toString());
		assertEquals("道路货物运输经营许可", ((TextView) d.findViewById(R.id.license_query_detail_tvc)).getText().toString());
		assertEquals("2026-12-02", ((TextView) d.findViewById(R.id.license_query_detail_tvd)).getText().toString());
		assertEquals("2026-12-09", ((TextView) d.findViewById(R.id.license_query_detail_tve)).getText().toString());
		assertEquals("已办结，准予许可", ((TextView) d.findViewById(R.id.license_query_detail_tvf)).getText().toString());
	}

	@Test
	public void noMatchAndEmptyCode() {
		LAwExecutorActivity a = Robolectric.buildActivity(LAwExecutorActivity.class, new Intent()).setup().get();
		ListView lv = (ListView) a.findViewById(R.id.law_exectutor_lv);
		TestHelper.waitFor(() -> rows(lv) == 15);
		((EditText) a.findViewById(R.id.law_excutor_eta)).setText("99999");
		a.findViewById(R.id.law_executor_btn).performClick();
		redraw(lv); // while the reply is awaited, the list already knows its rows are gone
		TestHelper.waitFor(() -> "查询不到执法人员信息".equals(ShadowToast.getTextOfLatestToast()));
		// An empty result leaves only header and footer in the adapter.
		assertEquals(0, rows(lv));
		redraw(lv);
		assertEquals(2, lv.getChildCount()); // header and footer only
		((EditText) a.findViewById(R.id.law_excutor_eta)).setText("3201");
		a.findViewById(R.id.law_executor_btn).performClick();
		TestHelper.waitFor(() -> rows(lv) == 4);
		redraw(lv);
		// 3201 matches 4 officers, drawn as 4 rows plus header and footer.
		assertEquals(6, lv.getChildCount());

		LicenseQueryActivity l = Robolectric.buildActivity(LicenseQueryActivity.class, new Intent()).setup().get();
		l.findViewById(R.id.license_query_btn).performClick();
		// An empty code is refused before any request, so the toast is there at once.
		assertEquals("编号不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) l.findViewById(R.id.license_query_eta)).setText("JS2026129999");
		l.findViewById(R.id.license_query_btn).performClick();
		TestHelper.waitFor(() -> "无此许可办理状态信息".equals(ShadowToast.getTextOfLatestToast()));
		// An unknown code gives only the toast and starts no detail screen.
		assertEquals(null, shadowOf(l).getNextStartedActivity());
	}
}
