/*
 * Drives the map screen under Robolectric against the server started by TestHelper.startServer.
 * Each test picks categories from the two side lists, taps markers and drawer buttons, and checks
 * the overlays, drawer texts, dialogs and started intents that follow. setUp rewrites the static
 * location fields and nulls the static overlays, because statics outlive each activity and several
 * tests wait for an overlay to turn non-null. open() (or the Suzhou test's own controller) must
 * run before click or text, which read the map field it sets. touch, shown and gpsOn act on the
 * static map view and the location service, not on the activity.
 */
package com.jalreria.gzcx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.location.ILocationManager;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.reflect.Proxy;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowToast;

import com.baidu.mapapi.map.Overlay;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.jalreria.data.PopOverlay;
import com.jalreria.fragment.IndexFragment;

/** The travel map, opened from the home grid with the home screen's location fix in Nanjing. */
@RunWith(RobolectricTestRunner.class)
public class PhoneMapActivityTest {

	/**
	 * Set by open() or by the Suzhou test's controller; click and text throw a null pointer if
	 * called before it is set.
	 */
	private PhoneMapActivity map;

	@Before
	public void setUp() {
		TestHelper.startServer();
		TestHelper.allowActivityGroup();
		StartupActivity.deviceId = "test-device";
		// These statics survive between tests, so each test starts from the same fix; GeoPoint
		// takes microdegrees, so 32041500 is latitude 32.0415 and 118784000 is longitude 118.784.
		IndexFragment.centerCoord = new GeoPoint(32041500, 118784000);
		IndexFragment.locCity = IndexFragment.chooseCity = "南京";
		IndexFragment.locDetail = "江苏省南京市秦淮区中山路1号";
		// Nulling the overlays makes each test's wait for a non-null overlay end on its own
		// search, not on one left by an earlier test.
		PhoneMapActivity.busPoiOverlay = null;
		PhoneMapActivity.proConPopOverlay = null;
		PhoneMapActivity.szTaxiOverlay = null;
		BaiduMapActivity.poiOverlay = null;
	}

	private void open() {
		map = Robolectric.buildActivity(PhoneMapActivity.class).setup().get();
	}

	private void click(int id) {
		map.findViewById(id).performClick();
	}

	private String text(int id) {
		return text(map.getWindow().getDecorView(), id);
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/**
	 * The clicked view is passed as null and the row id equals the position, so the list's
	 * listener can rely on the position only.
	 */
	private static void item(ListView list, int position) {
		list.performItemClick(null, position, position);
	}

	/** A finger on the map at a place (just above the point, where its marker stands). */
	private static void touch(double lat, double lng) {
		// Degrees are scaled to microdegrees and truncated (32.0420 becomes 32042000), then
		// projected to pixels on the current map view.
		Point p = BaiduMapActivity.mMapView.getProjection().toPixels(new GeoPoint((int) (lat * 1E6), (int) (lng * 1E6)), null);
		// Only an ACTION_UP is sent, four pixels above the projected point, straight to the static
		// map view.
		BaiduMapActivity.mMapView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, p.x, p.y - 4, 0));
	}

	private static boolean shown(Class<?> overlay) {
		// isInstance also matches subclasses, so any overlay derived from the class counts.
		for (Overlay o : BaiduMapActivity.mMapView.getOverlays()) if (overlay.isInstance(o)) return true;
		return false;
	}

	/**
	 * GPS on with a fix. Settings.Secure.isLocationProviderEnabled asks the location service, which
	 * Robolectric leaves answering false, so the host answers it from the LocationManager's state.
	 */
	private static void gpsOn(double lat, double lng) {
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(lat);
		here.setLongitude(lng);
		// The last fix, the global location switch and the GPS provider are all set on the shadow,
		// which is the state the proxy below reads.
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
		shadowOf(lm).setLocationEnabled(true);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		// The proxy serves only isProviderEnabledForUser, taking the provider name from the first
		// argument; every other method on this binder returns null.
		ShadowServiceManager.addBinderService(Context.LOCATION_SERVICE, ILocationManager.class,
				(ILocationManager) Proxy.newProxyInstance(ILocationManager.class.getClassLoader(), new Class<?>[] { ILocationManager.class },
						(proxy, m, args) -> m.getName().equals("isProviderEnabledForUser") ? lm.isProviderEnabled((String) args[0]) : null));
	}

	@Test
	public void busStopShowsItsLinesAndOpensThem() {
		open();
		// Locate is off: the row checks it, and the search runs once the map has moved there.
		item((ListView) map.findViewById(R.id.phone_map_left_lva), 0);
		TestHelper.waitFor(() -> PhoneMapActivity.busPoiOverlay != null);
		assertTrue(((android.widget.CheckBox) map.findViewById(R.id.phone_map_loc_cb)).isChecked());
		assertEquals(1, PhoneMapActivity.busPoiOverlay.size());
		// The drawer title is filled at once by the tap, while the stop's line list comes in
		// later, hence the wait on the second text.
		touch(32.0420, 118.7840);
		assertEquals("新街口公交站", text(R.id.map_sd_content_tva));
		TestHelper.waitFor(() -> text(R.id.map_sd_content_tvb).contains("44路"));
		click(R.id.map_sd_content_iv);
		// The drawer image starts the stop-lines screen with the stop id as the "id" extra.
		Intent i = shadowOf(map).getNextStartedActivity();
		assertEquals(NJBusStaQueryDetailActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("NJ05", i.getStringExtra("id"));
		// The started intent is replayed into a real activity, which fetches the stop's lines and
		// must list six of them.
		NJBusStaQueryDetailActivity lines = Robolectric.buildActivity(NJBusStaQueryDetailActivity.class, i).setup().get();
		ListView lv = (ListView) lines.findViewById(R.id.map_bus_poi_lv);
		TestHelper.waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 6);
	}

	@Test
	public void placeShowsAddressAndPhoneCallsAndWalksThere() {
		open();
		// Here locate is switched on before the row is chosen, unlike the bus-stop test where the
		// row checks it itself.
		click(R.id.phone_map_loc_cb);
		item((ListView) map.findViewById(R.id.phone_map_left_lva), 1);
		TestHelper.waitFor(() -> BaiduMapActivity.poiOverlay != null);
		assertEquals(2, BaiduMapActivity.poiOverlay.size());
		touch(32.0925, 118.7880);
		// Only the prefix is compared, since the title goes on with a distance in parentheses.
		assertTrue(text(R.id.map_sd_content_tva).startsWith("南京长途汽车总站(距离"));
		assertEquals("南京市鼓楼区建宁路1号", text(R.id.map_sd_content_tvb));
		// The phone button shows a confirm dialog first; only its call button starts the
		// ACTION_CALL intent with a tel: URI.
		click(R.id.map_sd_content_btnc);
		Dialog call = ShadowDialog.getLatestDialog();
		assertEquals("确认拨打号码025-85500051？", text(call.getWindow().getDecorView(), R.id.hotline_alert_content_tv));
		call.findViewById(R.id.hotline_alert_call_btn).performClick();
		Intent dial = shadowOf(map).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, dial.getAction());
		assertEquals("tel:025-85500051", dial.getDataString());
		// The walking estimate arrives as a toast after a reply, hence the wait on its text.
		click(R.id.map_sd_content_btnb);
		TestHelper.waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("步行约"));
		// Clearing removes the search markers and leaves exactly one overlay on the map.
		click(R.id.phone_map_clear_iv);
		assertEquals(1, BaiduMapActivity.mMapView.getOverlays().size());
	}

	@Test
	public void categoryWithNothingInViewDrawsNoMarker() {
		open();
		click(R.id.phone_map_loc_cb);
		item((ListView) map.findViewById(R.id.phone_map_left_lva), 4);
		item((ListView) map.findViewById(R.id.phone_map_left_lvb), 7); // 镇村公交站: none near the city centre
		// An empty result still sets poiOverlay, so this wait ends and the size can be checked as
		// zero.
		TestHelper.waitFor(() -> BaiduMapActivity.poiOverlay != null);
		assertEquals(0, BaiduMapActivity.poiOverlay.size());
	}

	@Test
	public void nearbyAndKeywordSearch() {
		open();
		click(R.id.phone_map_loc_cb);
		item((ListView) map.findViewById(R.id.phone_map_left_lva), 6);
		item((ListView) map.findViewById(R.id.phone_map_left_lvb), 0); // ATM
		TestHelper.waitFor(() -> BaiduMapActivity.poiOverlay != null);
		assertEquals(2, BaiduMapActivity.poiOverlay.size());
		touch(32.0405, 118.7845);
		assertTrue(text(R.id.map_sd_content_tva).startsWith("中国银行新街口支行"));
		assertEquals("南京市秦淮区中山南路1号", text(R.id.map_sd_content_tvb));
		assertEquals("025-84200003", text(R.id.map_sd_content_btnc));

		// The search bar opens the keyword field; a single Enter key-down submits the keyword.
		click(R.id.phone_map_search_ll);
		TextView et = (TextView) map.findViewById(R.id.phone_map_search_et);
		et.setText("医院");
		et.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		// The nearest result opens in the drawer by itself.
		TestHelper.waitFor(() -> text(R.id.map_sd_content_tva).startsWith("南京市第一医院"));
		assertEquals(2, BaiduMapActivity.poiOverlay.size());
	}

	@Test
	public void trafficControlByTypeThenProvinceIncidents() {
		open();
		click(R.id.phone_map_loc_cb);
		// With locate on, the traffic-control icon opens a dialog of control types, and row 1
		// loads that type's markers as PopOverlay instances.
		click(R.id.phone_map_traffic_control_iv);
		Dialog types = ShadowDialog.getLatestDialog();
		item((ListView) types.findViewById(R.id.map_tra_control_type_lv), 1); // 道路施工
		TestHelper.waitFor(() -> shown(PopOverlay.class));
		touch(32.0700, 118.8020);
		assertEquals("道路施工", text(R.id.phone_map_sdb_tva));
		assertEquals("2026-12-10 08:00至2026-12-31 18:00", text(R.id.phone_map_sdb_tvb));
		assertEquals("龙蟠路玄武门段地铁施工，北向南车道缩减。", text(R.id.phone_map_sdb_tvc));

		// Unchecking locate makes the same icon skip the dialog and load province incidents into
		// proConPopOverlay, seven of them.
		click(R.id.phone_map_loc_cb);
		click(R.id.phone_map_traffic_control_iv);
		TestHelper.waitFor(() -> PhoneMapActivity.proConPopOverlay != null);
		assertEquals(7, PhoneMapActivity.proConPopOverlay.size());
		touch(32.3950, 119.3310);
		assertEquals("S28启扬高速", text(R.id.phone_map_sdb_tva));
		assertEquals("发生时间：2026-12-15 05:30:00", text(R.id.phone_map_sdb_tvb));
	}

	@Test
	public void suzhouTaxisNeedGpsAndOfferACall() {
		IndexFragment.centerCoord = new GeoPoint(31311000, 120623000);
		IndexFragment.locCity = IndexFragment.chooseCity = "苏州";
		ActivityController<PhoneMapActivity> c = Robolectric.buildActivity(PhoneMapActivity.class).setup();
		map = c.get();
		click(R.id.phone_map_loc_cb);
		click(R.id.phone_map_sz_taxi_iv);
		// With GPS still off a dialog asks first, and its positive button opens the location
		// source settings.
		ShadowAlertDialog.getLatestAlertDialog().getButton(Dialog.BUTTON_POSITIVE).performClick();
		TestHelper.waitFor(() -> shadowOf(map).peekNextStartedActivity() != null);
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(map).getNextStartedActivity().getAction());

		// Once gpsOn has run, the same button goes on to the taxi search, which must bring six
		// taxis.
		gpsOn(31.3110, 120.6230);
		click(R.id.phone_map_sz_taxi_iv);
		TestHelper.waitFor(() -> PhoneMapActivity.szTaxiOverlay != null);
		assertEquals(6, PhoneMapActivity.szTaxiOverlay.size());
		touch(31.3118, 120.6242);
		// The taxi bubble is a static view on SzTaxiPopOverlay, read directly after the tap.
		View pop = com.jalreria.data.SzTaxiPopOverlay.popview;
		assertEquals("苏E·T1023", text(pop, R.id.map_sz_taxi_pop_tv));
		pop.findViewById(R.id.map_sz_taxi_pop_iv).performClick();
		Dialog call = ShadowDialog.getLatestDialog();
		assertEquals("确定拨打号码0512-68880000？", text(call.getWindow().getDecorView(), R.id.hotline_alert_content_tv));

		// new taxi results: the first tap on a taxi shows its bubble again
		call.cancel();
		// The old overlay is kept so the wait can tell when the repeated search has put a new one
		// in place.
		Overlay before = PhoneMapActivity.szTaxiOverlay;
		click(R.id.phone_map_sz_taxi_iv);
		TestHelper.waitFor(() -> PhoneMapActivity.szTaxiOverlay != before);
		touch(31.3118, 120.6242);
		assertEquals(BaiduMapActivity.mMapView, com.jalreria.data.SzTaxiPopOverlay.popview.getParent());

		// leaving the map ends the taxi location updates
		LocationManager lm = (LocationManager) map.getSystemService(Context.LOCATION_SERVICE);
		// Exactly one listener is registered while the map is shown; pause, stop and destroy must
		// remove it.
		assertEquals(1, shadowOf(lm).getLocationUpdateListeners().size());
		c.pause().stop().destroy();
		assertTrue(shadowOf(lm).getLocationUpdateListeners().isEmpty());
	}
}
