/*
 * Embeds BaiduMapActivity as a child activity, fetches the station list on a background thread,
 * and hands control to the main-thread handler, which builds the markers. resJsonObject is the
 * only state the two threads share: the worker writes it before sending message 0, and analyzeData
 * reads it after receiving it. The markers go into a TrafficWeatherOverlay held in a static field
 * and added to the map view BaiduMapActivity publishes, which exists because containMap runs
 * before getStations.
 */
package com.jalreria.gzcx;

import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.SlidingDrawer;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.map.OverlayItem;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.jalreria.data.TrafficWeatherOverlay;

import common.HttpPostData;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 高速路段气象: the highway weather stations on the embedded map. Tapping one shows its readings
 * in the drawer (TrafficWeatherOverlay).
 */
public class HighWayWeatherActivity extends ActivityGroup {

	/** 气象站覆盖层 */
	public static TrafficWeatherOverlay overlay = null;
	/** 地图容器 */
	private LinearLayout map_ll;
	/** 气象详情抽屉 */
	private SlidingDrawer sd;
	/** 气象站列表 */
	private JSONObject resJsonObject = null;

	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Only what 0, sent once the station request finishes, is handled.
			if (msg.what == 0) {
				analyzeData();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_high_way_weather);

		((TextView) findViewById(R.id.title_white_name_tv)).setText("高速路段气象");
		findViewById(R.id.title_white_return_rl).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		map_ll = (LinearLayout) findViewById(R.id.high_way_weather_map_ll);
		sd = (SlidingDrawer) findViewById(R.id.high_way_weather_map_sd);

		containMap();
		getStations();
	}

	/** 添加地图, as PhoneMapActivity does */
	private void containMap() {
		// Starts the child activity under the id "baidumap" and puts its window's decor view
		// inside map_ll; starting it runs its onCreate, which sets BaiduMapActivity.mMapView
		// before analyzeData needs it.
		map_ll.addView(getLocalActivityManager()
				.startActivity(
						"baidumap",
						new Intent(this, BaiduMapActivity.class)
								.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
				.getDecorView());
	}

	/** 获取气象站列表 */
	private void getStations() {
		new Thread(new Runnable() {
			public void run() {
				List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
				params.add(new BasicNameValuePair("device", StartupActivity.deviceId));
				// Whatever comes back, null included, is handed to analyzeData, which treats null
				// or a reply without "stations" as a network failure.
				resJsonObject = new HttpPostData("getHighwayWeatherStations.ws", params).upLoadPost();
				mHandler.sendEmptyMessage(0);
			}
		}).start();
	}

	/** One marker per station: title = uid (asked for by TrafficWeatherOverlay), snippet = weather text. */
	private void analyzeData() {
		if (resJsonObject == null || !resJsonObject.has("stations")) {
			//网络不给力
			Toast toast = new Toast(getApplicationContext());
			toast.setGravity(Gravity.CENTER, 12, 40);
			toast.setDuration(Toast.LENGTH_LONG);
			toast.setView(getLayoutInflater().inflate(R.layout.network_ungelivable, null));
			toast.show();
			return;
		}
		try {
			JSONArray stations = resJsonObject.getJSONArray("stations");
			ArrayList<OverlayItem> listItems = new ArrayList<OverlayItem>();
			// The overlay is built over the still-empty list, which the loop fills before it is
			// passed to addItem.
			overlay = new TrafficWeatherOverlay(this, getResources().getDrawable(R.drawable.default_weather),
					BaiduMapActivity.mMapView, listItems, sd);
			for (int i = 0; i < stations.length(); i++) {
				JSONObject station = stations.getJSONObject(i);
				// Degrees from the reply become the integer microdegrees GeoPoint takes; e.g. lat
				// 31.5 gives 31500000.
				GeoPoint pt = new GeoPoint((int) (station.getDouble("lat") * 1E6),
						(int) (station.getDouble("lng") * 1E6));
				OverlayItem item = new OverlayItem(pt, station.getString("uid"), station.getString("weather"));
				// The marker image is chosen by the overlay from the station's weather text.
				item.setMarker(overlay.judgeWeather(station.getString("weather")));
				listItems.add(item);
			}
			overlay.addItem(listItems);
			BaiduMapActivity.mMapView.getOverlays().add(overlay);
			BaiduMapActivity.mMapView.refresh();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
