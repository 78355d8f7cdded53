/*
 * Exercises the main screen's home tab under Robolectric: the located city's weather header, the
 * city and road-report pickers, the road ticker and the screens it opens, plus the forecast screen
 * behind the weather icon. The located city comes from the gzcx.city system property, which a test
 * sets before opening the screen and tearDown clears. IndexFragment keeps the chosen and located
 * city in static fields, so open resets the choice and forecastWind sets locCity directly. Tests
 * reach into the home fragment by reflection to cancel its timer and run its TimerTask by hand,
 * and advance the main looper's clock to bring the next location fix.
 */
package com.jalreria.gzcx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jalreria.fragment.IndexFragment;

/** The home tab's header, city choice and road ticker, and the weather detail it opens. */
@RunWith(RobolectricTestRunner.class)
public class IndexFragmentTest {

	/**
	 * Kept so a test can drive the activity through pause, stop and destroy.
	 */
	private ActivityController<IndexActivity> screen;
	private IndexActivity main;

	@Before
	public void setUp() {
		TestHelper.startServer();
	}

	@After
	public void tearDown() {
		// The property is JVM-wide, so leaving it set would change the located city of the tests
		// that follow.
		System.clearProperty("gzcx.city");
	}

	/** The main screen as StartupActivity opens it, located at the given city (null: central Nanjing). */
	private void open(String locatedCity) {
		if (locatedCity != null) System.setProperty("gzcx.city", locatedCity);
		IndexFragment.chooseCity = null; // a new process: no city picked yet
		screen = Robolectric.buildActivity(IndexActivity.class, new Intent()).setup();
		main = screen.get();
	}

	private String text(int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	private int iconRes() {
		// The header icon is the view's background, compared by the resource id it was created
		// from.
		return shadowOf(main.findViewById(R.id.fragment_index_weather_iv).getBackground()).getCreatedFromResId();
	}

	private void pick(int position) {
		// Both pickers are dialogs with the same choose_city_lv list, so the latest dialog's list
		// is the one just opened; performItemClick goes through the list's item click listener.
		ListView list = (ListView) ShadowAlertDialog.getLatestDialog().findViewById(R.id.choose_city_lv);
		shadowOf(list).performItemClick(position);
	}

	/** One more step of the ticker, as the home timer sends it every 8 s. */
	private void tick() {
		((TimerTask) ReflectionHelpers.getField(home(), "task")).run();
		// The condition is already true, so nothing is polled; the call is made to run the update
		// the task posted before the assertions.
		TestHelper.waitFor(() -> true);
	}

	/** The next location fix, 10 minutes on. */
	private void nextFix() {
		// Advancing the main looper's clock by 10 minutes fires everything scheduled in that span,
		// including the next fix.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
	}

	private Fragment home() {
		// The activity's fragments list holds the tabs in order; index 0 is the home tab.
		List<Fragment> tabs = ReflectionHelpers.getField(main, "fragments");
		return tabs.get(0);
	}

	@Test
	public void headerShowsTheLocatedWeatherWithItsIcon() {
		open("徐州市");
		// The range contains "~" only once weather has arrived, so it marks the header as filled.
		TestHelper.waitFor(() -> text(R.id.fragment_index_loc_temperature_tv).contains("~"));
		assertEquals("徐州", text(R.id.fragment_index_loc_city_tv));
		assertEquals("1~9℃", text(R.id.fragment_index_loc_temperature_tv));
		assertEquals(R.drawable.weather_sun, iconRes());
	}

	@Test
	public void choosingACityChangesLabelAndWeather() {
		open(null);
		TestHelper.waitFor(() -> text(R.id.fragment_index_loc_temperature_tv).contains("~")); // the located city's first
		main.findViewById(R.id.fragment_index_loc_ll).performClick();
		// Position 1 of the city list is 苏州, as the label check below confirms.
		pick(1);
		TestHelper.waitFor(() -> text(R.id.fragment_index_loc_temperature_tv).equals("7~14℃"));
		assertEquals("苏州", text(R.id.fragment_index_loc_city_tv));
		assertEquals(R.drawable.weather_rain, iconRes());
		// the server has no weather for 宿迁
		main.findViewById(R.id.fragment_index_loc_ll).performClick();
		// Position 10 is 宿迁.
		pick(10);
		TestHelper.waitFor(() -> text(R.id.fragment_index_loc_temperature_tv).equals("暂无"));
		assertEquals("宿迁", text(R.id.fragment_index_loc_city_tv));
		nextFix(); // the picked city outlasts the next fix
		assertEquals("宿迁", text(R.id.fragment_index_loc_city_tv));
	}

	@Test
	public void tickerRotatesIntercityThenInnerCityAndOpensAllLines() {
		open(null);
		TestHelper.waitFor(() -> !text(R.id.fragment_index_road_report_tva).contains("数据加载中"));
		((Timer) ReflectionHelpers.getField(home(), "timer")).cancel(); // the test steps it from here
		String first = text(R.id.fragment_index_road_report_tva);
		// The first line ends with its time and its place in the list, here 1 of 2 intercity
		// lines.
		assertTrue(first, first.startsWith("【养护施工】(G42沪蓉高速)") && first.endsWith("2026-12-14 08:30  [第1条/共2条]"));
		tick();
		assertTrue(text(R.id.fragment_index_road_report_tva).startsWith("【突发事件】(S55宁宣高速)"));
		// Each tick moves the shown line down to the second text view, so tvb now shows what tva
		// showed.
		assertEquals(first, text(R.id.fragment_index_road_report_tvb));

		// The road picker reuses the city dialog layout and is told apart by its title.
		main.findViewById(R.id.fragment_index_sel_ll).performClick();
		assertEquals("选择路况", ((TextView) ShadowAlertDialog.getLatestDialog().findViewById(R.id.choose_city_title_tv)).getText());
		pick(0);
		assertEquals("本地网络", text(R.id.fragment_index_road_sel_tv));
		// Choosing a road source puts the loading text up at once, before any reply.
		assertEquals("数据加载中…", text(R.id.fragment_index_road_report_tva));
		// Waiting on road_list itself makes sure the 3 inner-city lines for 南京 are in place before
		// the tick shows one.
		TestHelper.waitFor(() -> ReflectionHelpers.<List<?>>getField(home(), "road_list").size() == 3);
		tick();
		assertTrue(text(R.id.fragment_index_road_report_tva).startsWith("【养护施工】南京:(中山南路)"));

		main.findViewById(R.id.fragment_index_road_report_tva).performClick();
		// Robolectric records the intent instead of starting the activity, so the detail screen is
		// built from it by hand.
		Intent next = shadowOf(main).getNextStartedActivity();
		Activity detail = Robolectric.buildActivity(RoadAccidentDetailActvity.class, next).setup().get();
		ListView rows = (ListView) detail.findViewById(R.id.road_accident_detail_lv);
		assertEquals("路况详情", ((TextView) detail.findViewById(R.id.titlename_tv)).getText());
		// The detail lists all three lines of the current list, not only the one shown in the
		// ticker.
		assertEquals(3, rows.getAdapter().getCount());
		assertTrue(((String) rows.getAdapter().getItem(2)).startsWith("【突发事件】南京:(应天大街)"));

		main.findViewById(R.id.fragment_index_loc_ll).performClick();
		pick(1); // inner-city lines follow the picked city
		// 苏州 has 2 inner-city lines.
		TestHelper.waitFor(() -> ReflectionHelpers.<List<?>>getField(home(), "road_list").size() == 2);
		tick();
		assertTrue(text(R.id.fragment_index_road_report_tva).startsWith("【养护施工】苏州:(干将路)"));
	}

	@Test
	public void tickerStartsOverWhenAFixInAnotherCityBringsAShorterList() {
		open(null);
		TestHelper.waitFor(() -> !text(R.id.fragment_index_road_report_tva).contains("数据加载中"));
		((Timer) ReflectionHelpers.getField(home(), "timer")).cancel(); // the second of 南京's two lines is next
		// Changing the property before the fix makes that fix land in 徐州.
		System.setProperty("gzcx.city", "徐州市");
		nextFix();
		assertEquals("徐州", text(R.id.fragment_index_loc_city_tv));
		// 徐州 has a single line, fewer than 南京's two; the tick must show its first line rather than
		// a second that doesn't exist.
		TestHelper.waitFor(() -> ReflectionHelpers.<List<?>>getField(home(), "road_list").size() == 1);
		tick();
		assertTrue(text(R.id.fragment_index_road_report_tva).startsWith("【养护施工】(G3京台高速)"));
	}

	@Test
	public void wakeLockAndLocationEndWithTheMainScreen() {
		// The WakeUp setting has to be stored before the screen opens for it to take a wake lock.
		RuntimeEnvironment.getApplication().getSharedPreferences("GzcxSetting", 0).edit().putBoolean("WakeUp", true).commit();
		open(null);
		TestHelper.waitFor(() -> text(R.id.fragment_index_loc_temperature_tv).contains("~"));
		PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
		assertTrue(lock.isHeld());
		screen.pause().stop().destroy();
		// Destroying the screen releases the lock.
		assertFalse(lock.isHeld());
		System.setProperty("gzcx.city", "苏州市");
		nextFix();
		// A later fix in 苏州 leaves locCity at 南京, so location updates ended with the screen.
		assertEquals("南京", IndexFragment.locCity);
	}

	@Test
	public void emptyReportShowsNoDataAndOpensNothing() {
		open("常州市");
		TestHelper.waitFor(() -> !text(R.id.fragment_index_road_report_tva).contains("数据加载中"));
		// 常州 has no road lines, so the ticker shows 暂无数据 and a tap starts nothing.
		assertEquals("暂无数据", text(R.id.fragment_index_road_report_tva));
		main.findViewById(R.id.fragment_index_road_report_tva).performClick();
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	private WeatherActivity openWeather() {
		main.findViewById(R.id.fragment_index_weather_iv).performClick();
		Intent next = shadowOf(main).getNextStartedActivity();
		// Checks the intent targets WeatherActivity before building it from that intent.
		assertEquals(WeatherActivity.class.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(WeatherActivity.class, next).setup().get();
	}

	@Test
	public void weatherIconOpensTheForecastWithChartWindmillsAndSunArc() {
		open(null);
		final WeatherActivity weather = openWeather();
		final View windmill = weather.findViewById(R.id.rotationImageView);
		// The windmill turning is used as the signal that the forecast has been applied.
		TestHelper.waitFor(() -> windmill.getRotation() != 0);
		assertEquals("南京", ((TextView) weather.findViewById(R.id.weather_location_tv)).getText());
		assertEquals("8℃", ((TextView) weather.findViewById(R.id.weather_now_temperature)).getText());
		assertEquals("多云", ((TextView) weather.findViewById(R.id.weather_day_state_tv)).getText());
		assertEquals("12℃", ((TextView) weather.findViewById(R.id.weather_high_temperature)).getText());
		assertEquals("风速\n19公里/小时\t\t东北风", ((TextView) weather.findViewById(R.id.weather_wind_speed_tv)).getText());
		assertEquals("\t\t\t气压\n\t1021hPa", ((TextView) weather.findViewById(R.id.real_weather_preesure_tv)).getText());
		assertEquals("穿衣指数\n较冷", ((TextView) weather.findViewById(R.id.weather_clothes_tv)).getText());
		// The trend chart is added as a single child of the trend layout.
		assertEquals(1, ((LinearLayout) weather.findViewById(R.id.real_wheather_trend)).getChildCount());

		LinearLayout arc = (LinearLayout) weather.findViewById(R.id.half_cicle_ll);
		long now = SystemClock.uptimeMillis();
		// After one move event on the scroll view the arc layout holds one child.
		weather.findViewById(R.id.weather_scrollview).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 10, 10, 0));
		assertEquals(1, arc.getChildCount());

		weather.findViewById(R.id.weather_return_rl).performClick();
		assertTrue(weather.isFinishing());
	}

	@Test
	public void nullWeatherReplyShowsNetworkToastAndCloses() {
		open("宿迁市");
		WeatherActivity weather = openWeather();
		// With 宿迁 located the forecast request gets a null reply, so the screen finishes by itself
		// and leaves the network toast.
		TestHelper.waitFor(() -> weather.isFinishing());
		View toast = ShadowToast.getLatestToast().getView();
		assertEquals("网络不给力，请稍后再试", ((TextView) toast.findViewById(R.id.gzcx_toast_tv)).getText());
	}

	/** The wind text of a city's forecast, once its trend chart is drawn; its windmills stop again. */
	private static String forecastWind(String city) {
		// The forecast reads the city from the static locCity, so setting it directly skips the
		// main screen.
		IndexFragment.locCity = city;
		WeatherActivity w = Robolectric.buildActivity(WeatherActivity.class, new Intent()).setup().get();
		// A drawn chart means the whole forecast has been applied; the return tap then finishes
		// the screen, and the wind text can still be read from its views.
		TestHelper.waitFor(() -> ((LinearLayout) w.findViewById(R.id.real_wheather_trend)).getChildCount() == 1);
		w.findViewById(R.id.weather_return_rl).performClick();
		return ((TextView) w.findViewById(R.id.weather_wind_speed_tv)).getText().toString();
	}

	@Test
	public void forecastTakesAShortDayAndWindInWordsOrTwoDigits() {
		forecastWind("泰州"); // day1 without its last life index: the chart is drawn all the same
		// 镇江 gives the wind in words, 盐城 and 扬州 as two-digit speeds.
		assertEquals("风速\n微风\t\t东风", forecastWind("镇江"));
		assertEquals("风速\n95公里/小时\t\t北风", forecastWind("盐城"));
		assertEquals("风速\n88公里/小时\t\t东风", forecastWind("扬州"));
	}
}
