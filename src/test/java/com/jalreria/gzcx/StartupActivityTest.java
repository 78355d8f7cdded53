/*
 * Checks the launch path and the tabs: the splash finishes into the main screen, which fills its
 * city, weather and road ticker from the server started by TestHelper.startServer. The main
 * screen's tab group must show exactly one fragment, the one for the checked tab.
 */
package com.jalreria.gzcx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import org.robolectric.util.ReflectionHelpers;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.jalreria.fragment.FeedBackFragment;
import com.jalreria.fragment.HotlineFragment;
import com.jalreria.fragment.IndexFragment;
import com.jalreria.fragment.SetFragment;

@RunWith(RobolectricTestRunner.class)
public class StartupActivityTest {

	@Before
	public void setUp() {
		TestHelper.startServer();
	}

	@Test
	public void splashOpensMainScreenWithWeatherAndTicker() {
		final StartupActivity splash = Robolectric.buildActivity(StartupActivity.class).setup().get();
		// The splash starts the next screen as it finishes, so the intent is read only after the
		// wait.
		TestHelper.waitFor(() -> splash.isFinishing());
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(IndexActivity.class.getName(), next.getComponent().getClassName());

		final IndexActivity main = Robolectric.buildActivity(IndexActivity.class, next).setup().get();
		final TextView temperature = (TextView) main.findViewById(R.id.fragment_index_loc_temperature_tv);
		final TextView ticker = (TextView) main.findViewById(R.id.fragment_index_road_report_tva);
		// The wait ends once a temperature range with "~" has come in and the ticker has left its
		// loading text.
		TestHelper.waitFor(() -> temperature.getText().toString().contains("~")
				&& !ticker.getText().toString().contains("数据加载中"));
		assertEquals("南京", ((TextView) main.findViewById(R.id.fragment_index_loc_city_tv)).getText().toString());
		assertEquals("5~12℃", temperature.getText().toString());
		assertTrue(ticker.getText().toString().contains("G42沪蓉高速"));
	}

	@Test
	public void eachTabShowsItsFragment() {
		IndexActivity main = Robolectric.buildActivity(IndexActivity.class).setup().get();
		RadioGroup tabs = (RadioGroup) main.findViewById(R.id.index_rp);
		// Reads the private fragments list by reflection, so the test depends on that field name.
		List<Fragment> fragments = ReflectionHelpers.getField(main, "fragments");
		Class<?>[] expected = { IndexFragment.class, HotlineFragment.class, FeedBackFragment.class, SetFragment.class };
		for (int i = 0; i < expected.length; i++) {
			tabs.check(tabs.getChildAt(i).getId());
			// Idling the main looper lets the tab change's fragment transaction run before
			// visibility is checked.
			shadowOf(Looper.getMainLooper()).idle();
			for (int j = 0; j < fragments.size(); j++) {
				assertEquals(expected[j], fragments.get(j).getClass());
				// The list holds one fragment of each class in tab order, and only the one at the
				// checked tab's index may be visible.
				assertEquals(i == j, fragments.get(j).isVisible());
			}
		}
	}
}
