/*
 * Checks the road-sketch screen and its detail screen, which fetch a city or province sketch image
 * from the server started by TestHelper.startServer. Served images are told apart by their
 * top-left pixel: shown() reads that pixel, and the constants hold the colour expected in each
 * case. TOUMING is the transparent placeholder shown while a sketch loads. setUp restores the
 * static Nanjing fix that the screen takes its located city from; the last test nulls it.
 */
package com.jalreria.gzcx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.jalreria.fragment.IndexFragment;

/** City and highway road sketches, opened from the home grid (tab A, item 4). */
@RunWith(RobolectricTestRunner.class)
public class RoadSketchTest {

	/**
	 * Top-left pixel colours expected for the province sketch and for the index-4 sketch of each
	 * city; TOUMING, zero, is a fully transparent pixel.
	 */
	private static final int JIANGSU = 0xFF282828, NANJING_4 = 0xFF52E52D, SUZHOU_4 = 0xFF754C7F, TOUMING = 0;

	@Before
	public void setUp() {
		TestHelper.startServer();
		// as the home screen's location fix in Nanjing leaves them
		IndexFragment.centerCoord = new GeoPoint(32041500, 118784000);
		IndexFragment.locCity = IndexFragment.chooseCity = "南京";
	}

	private static RoadSketchActivity open() {
		return Robolectric.buildActivity(RoadSketchActivity.class, new Intent()).setup().get();
	}

	/** The colour of the sketch shown (the placeholder is transparent), or null when none is set. */
	private static Integer shown(Activity a, int id) {
		// The cast assumes the image view holds a bitmap drawable or nothing; with nothing set the
		// result is null.
		BitmapDrawable d = (BitmapDrawable) ((ImageView) a.findViewById(id)).getDrawable();
		return d == null ? null : d.getBitmap().getPixel(0, 0);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void citySketchOpensByCityAndIndexAndSwitchesToTheProvince() {
		RoadSketchActivity a = open();
		assertEquals("南京", text(a, R.id.road_sketch_loc_city_tv));
		assertEquals(View.VISIBLE, a.findViewById(R.id.road_sketch_rla).getVisibility());
		// Picking city row 1 switches to Suzhou, which swaps the city panel rla for rlb.
		a.findViewById(R.id.road_sketch_loc_city_tv).performClick();
		shadowOf((ListView) ShadowAlertDialog.getLatestDialog().findViewById(R.id.choose_city_lv)).performItemClick(1);
		assertEquals("苏州", text(a, R.id.road_sketch_loc_city_tv));
		assertEquals(View.GONE, a.findViewById(R.id.road_sketch_rla).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.road_sketch_rlb).getVisibility());

		a.findViewById(R.id.road_sketch_sz_iv1).performClick();
		Intent next = shadowOf(a).getNextStartedActivity();
		// The first Suzhou image passes index 4; a missing extra would read as getIntExtra's
		// default 0.
		assertEquals(4, next.getIntExtra("index", 0));
		RoadSketchDetailActivity d = Robolectric.buildActivity(RoadSketchDetailActivity.class, next).setup().get();
		assertEquals("苏州城市路况简图", text(d, R.id.road_sketch_detail_title_tv));
		TestHelper.waitFor(() -> Integer.valueOf(SUZHOU_4).equals(shown(d, R.id.road_sketch_detail_div)));
		// Once the sketch is in, the loading dialog is closed.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		d.findViewById(R.id.road_sketch_detail_llb).performClick();
		assertEquals("全省高速路况简图", text(d, R.id.road_sketch_detail_title_tv));
		TestHelper.waitFor(() -> Integer.valueOf(JIANGSU).equals(shown(d, R.id.road_sketch_detail_div)));
		// back on the city tab the located city is asked, with the same index
		d.findViewById(R.id.road_sketch_detail_lla).performClick();
		assertEquals("南京城市路况简图", text(d, R.id.road_sketch_detail_title_tv));
		TestHelper.waitFor(() -> Integer.valueOf(NANJING_4).equals(shown(d, R.id.road_sketch_detail_div)));
		d.findViewById(R.id.road_sketch_detail_llc).performClick();
		// Refreshing puts the transparent placeholder in at once, then the sketch is fetched
		// again.
		assertEquals(Integer.valueOf(TOUMING), shown(d, R.id.road_sketch_detail_div));
		TestHelper.waitFor(() -> Integer.valueOf(NANJING_4).equals(shown(d, R.id.road_sketch_detail_div)));
	}

	@Test
	public void highwaySketchShowsTheProvinceAndRefreshes() {
		RoadSketchActivity a = open();
		a.findViewById(R.id.road_sketch_llb).performClick();
		// The highway tab checks its checkbox, retitles the screen and hides the city panel and
		// the location bar.
		assertTrue(((CheckBox) a.findViewById(R.id.road_sketch_cbb)).isChecked());
		assertEquals("高速路况简图", text(a, R.id.road_sketch_title_tv));
		assertEquals(View.GONE, a.findViewById(R.id.road_sketch_rla).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.road_sketch_loc_ll).getVisibility());
		TestHelper.waitFor(() -> Integer.valueOf(JIANGSU).equals(shown(a, R.id.road_sketch_div)));
		a.findViewById(R.id.road_sketch_ll).performClick();
		// The refresh here too shows the placeholder first and then the province sketch again.
		assertEquals(Integer.valueOf(TOUMING), shown(a, R.id.road_sketch_div));
		TestHelper.waitFor(() -> Integer.valueOf(JIANGSU).equals(shown(a, R.id.road_sketch_div)));
		a.findViewById(R.id.road_sketch_lla).performClick();
		assertEquals(View.VISIBLE, a.findViewById(R.id.road_sketch_rla).getVisibility());
		// Back on the city tab the sketch view is hidden again.
		assertEquals(View.GONE, a.findViewById(R.id.road_sketch_div).getVisibility());
		// the screen goes (e.g. turned) while the sketch loads: its loading dialog goes with it
		ActivityController<RoadSketchActivity> c = Robolectric.buildActivity(RoadSketchActivity.class, new Intent()).setup();
		c.get().findViewById(R.id.road_sketch_llb).performClick();
		// The second screen is torn down right after asking for the sketch, before any reply.
		c.pause().stop().destroy();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void withoutLocationNoSketchIsShown() {
		// With no fix at all, the located-city label reads 无法定位.
		IndexFragment.centerCoord = null;
		IndexFragment.locCity = IndexFragment.chooseCity = null;
		RoadSketchActivity a = open();
		assertEquals("无法定位", text(a, R.id.road_sketch_loc_city_tv));
		// the server has no sketch of "无法定位": a reply without url, the dialog closes, nothing shown
		a.findViewById(R.id.road_sketch_iv1).performClick();
		RoadSketchDetailActivity d = Robolectric.buildActivity(RoadSketchDetailActivity.class,
				shadowOf(a).getNextStartedActivity()).setup().get();
		TestHelper.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		// No drawable was ever set, so shown() returns null rather than a colour.
		assertNull(shown(d, R.id.road_sketch_detail_div));
		// the highway sketch is not even asked for (no loading dialog): only the placeholder
		Dialog last = ShadowDialog.getLatestDialog();
		a.findViewById(R.id.road_sketch_llb).performClick();
		// The condition is already true; after it the latest dialog must still be the same one.
		TestHelper.waitFor(() -> true);
		assertSame(last, ShadowDialog.getLatestDialog());
		assertEquals(Integer.valueOf(TOUMING), shown(a, R.id.road_sketch_div));
	}
}
