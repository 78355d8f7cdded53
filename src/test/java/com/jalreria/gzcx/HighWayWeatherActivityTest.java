package com.jalreria.gzcx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import com.android.sdksandbox.flags.FakeFeatureFlagsImpl;
import com.android.sdksandbox.flags.FeatureFlagsImpl;
import com.android.sdksandbox.flags.Flags;

import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class HighWayWeatherActivityTest {

	@Before
	public void setUp() {
		// LocalActivityManager's launch fails in the SDK-sandbox check on SDK 35 unless this is off.
		FakeFeatureFlagsImpl flags = new FakeFeatureFlagsImpl(new FeatureFlagsImpl());
		flags.setFlag(Flags.FLAG_SANDBOX_ACTIVITY_SDK_BASED_CONTEXT, false);
		ReflectionHelpers.setStaticField(Flags.class, "FEATURE_FLAGS", flags);
		TestHelper.startServer();
		HighWayWeatherActivity.overlay = null;
	}

	@Test
	public void showsOneMarkerPerStation() throws Exception {
		Robolectric.buildActivity(HighWayWeatherActivity.class).setup();
		TestHelper.waitFor(() -> HighWayWeatherActivity.overlay != null);
		JSONArray stations = (JSONArray) StandInServer.data("highway_weather.json");
		assertEquals(stations.length(), HighWayWeatherActivity.overlay.size());
		assertTrue(BaiduMapActivity.mMapView.getOverlays().contains(HighWayWeatherActivity.overlay));
	}
}
