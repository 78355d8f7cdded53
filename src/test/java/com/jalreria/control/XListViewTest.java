/*
 * Drives an XListView holding three strings directly, with touch events and footer clicks. It
 * records each tapped item and counts onLoadMore calls.
 */
package com.jalreria.control;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;

import com.jalreria.gzcx.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class XListViewTest {

	private XListView list;
	private final List<Object> tapped = new ArrayList<Object>();
	private int loads;

	@Before
	public void setUp() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		list = new XListView(activity, null);
		list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1,
				Arrays.asList("a", "b", "c")));
		// The item comes from the list's own adapter by position, so the check confirms that the
		// reported position lines up with the data.
		list.setOnItemClickListener((parent, view, position, id) -> tapped.add(parent.getAdapter().getItem(position)));
		list.setXListViewListener(new XListView.IXListViewListener() {
			public void onRefresh() {
			}

			public void onLoadMore() {
				loads++;
			}
		});
		activity.setContentView(list);
		// Idling lets the list lay out its children before tests read their bounds.
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void rowTapGivesThatRowsItem() {
		// Child 2 is expected to be the row for "b", one past its data index, so the list places
		// one view ahead of the rows.
		View row = list.getChildAt(2);
		float x = row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
		// Idling one second lets the posted click and the tap timeouts run.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals(Arrays.asList((Object) "b"), tapped);
	}

	@Test
	public void loadOverAndRefreshMoreTurnLoadMoreOffAndOn() {
		list.findViewById(R.id.xlistview_footer_tv).performClick();
		assertEquals(1, loads);
		list.stopLoadMore();
		// loadOver after stopLoadMore turns the footer off, so a click no longer calls onLoadMore.
		// refreshMore turns it back on, and the next click is counted.
		list.loadOver();
		list.findViewById(R.id.xlistview_footer_tv).performClick();
		assertEquals(1, loads);
		list.refreshMore();
		list.findViewById(R.id.xlistview_footer_tv).performClick();
		assertEquals(2, loads);
	}
}
