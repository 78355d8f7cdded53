/*
 * Shows the bus lines serving one station. onCreate binds the views, opens a progress dialog and,
 * when the intent carries a noteGuid, posts it with the device id to findEBusStop.ws on a worker
 * thread. The reply is kept in resStationDetailJsonObject, and message 0 hands control to mHandler
 * on the main thread. mHandler turns each EBusStop entry into a list row of line, direction and
 * distance, then cancels the dialog. A null or unparsable reply shows a centred toast and closes
 * the screen.
 */
package com.jalreria.gzcx;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import common.HttpPostData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SzBusStaQueryDetailActivity extends Activity {
	// 控件
	private RelativeLayout return_rl;
	private ListView detail_lv;
	private TextView title_tv;

	// 参数
	private JSONObject resStationDetailJsonObject = null;
	/**
	 * Created in initialize, so onDestroy and mHandler can use it without a null check once
	 * onCreate has run.
	 */
	private ProgressDialog mProgressDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 去掉标题栏
		setContentView(R.layout.activity_sz_bus_query_detail);
		// findIds must run first, because initialize writes to title_tv and setListeners attaches
		// to return_rl, and both are null until found.
		findIds();
		initialize();
		setListeners();
	}

	private void findIds() {
		return_rl = (RelativeLayout) findViewById(R.id.title_white_return_rl);
		detail_lv = (ListView) findViewById(R.id.sz_bus_query_detail_lv);
		title_tv = (TextView) findViewById(R.id.title_white_name_tv);
	}

	private void initialize() {
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setMessage(getString(R.string.load_hard));
		// The dialog is shown before the request starts. mHandler cancels it after message 0, or
		// onDestroy when the screen goes first.
		mProgressDialog.show();

		Intent intent = getIntent();
		if (intent.hasExtra("name")) {
			title_tv.setText(intent.getStringExtra("name"));
		}
		// Without a noteGuid extra no request starts and no message arrives, so the dialog stays
		// up until onDestroy dismisses it.
		if (intent.hasExtra("noteGuid")) {
			getStationDetail(intent.getStringExtra("noteGuid"));
		}
	}

	/**
	 * The request runs off the main thread. The result is stored in resStationDetailJsonObject before
	 * message 0 is sent, so the handler reads it on the main thread only after it is set.
	 */
	private void getStationDetail(final String noteGuid) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				findStationDetail(noteGuid);
				mHandler.sendEmptyMessage(0);
			}
		}).start();
	}

	// 访问公交站点详情
	private void findStationDetail(String guid) {
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("guid", guid));
		params.add(new BasicNameValuePair("device", StartupActivity.deviceId));

		HttpPostData httpPostData = new HttpPostData("findEBusStop.ws", params);
		// Whatever upLoadPost returns, null included, is stored; analyzeStationDetailData treats a
		// null reply as a network failure.
		resStationDetailJsonObject = httpPostData.upLoadPost();
	}

	// 当网络不好时提示toast
	private void netBadToast() {
		View toast_view = getLayoutInflater().inflate(R.layout.network_ungelivable, null);
		TextView toast_tv = (TextView) toast_view.findViewById(R.id.gzcx_toast_tv);
		toast_tv.setText(getString(R.string.network_ungelivable));

		Toast toast = new Toast(getApplicationContext());
		// Centres the toast, then offsets it 12 px on x and 40 px on y from the centre.
		toast.setGravity(Gravity.CENTER, 12, 40);
		toast.setDuration(Toast.LENGTH_LONG);
		toast.setView(toast_view);
		toast.show();
		// The toast is built on the application context, so it is not tied to this activity when
		// finish closes the screen right after showing it.
		finish();
	}

	// 没有更多数据
	private void noData() {
		View toast_view = getLayoutInflater().inflate(R.layout.network_ungelivable, null);
		TextView toast_tv = (TextView) toast_view.findViewById(R.id.gzcx_toast_tv);
		toast_tv.setText("暂无数据");

		Toast toast = new Toast(getApplicationContext());
		toast.setGravity(Gravity.CENTER, 12, 40);
		toast.setDuration(Toast.LENGTH_LONG);
		toast.setView(toast_view);
		toast.show();
		finish();
	}

	@SuppressWarnings("unchecked")
	private void analyzeStationDetailData() {
		if (null != resStationDetailJsonObject && resStationDetailJsonObject.has("EBusStop")) {
			try {
				JSONArray childArray = resStationDetailJsonObject.getJSONArray("EBusStop");
				// An empty EBusStop array shows the no-data toast and finishes the screen.
				if (childArray.length() == 0) {
					noData();
				}
				ArrayList<HashMap<String, String>> lists = new ArrayList<HashMap<String, String>>();
				for (int i = 0; i < childArray.length(); i++) {
					JSONObject sonJsonObject = childArray.getJSONObject(i);
					// The keys line, direction and distance are mapped by the SimpleAdapter below,
					// in that order, onto the item layout's three text views.
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("line", sonJsonObject.getString("LName"));
					map.put("direction", "开往" + sonJsonObject.getString("LDirection"));
					// Distince is the reply's field name as spelled; getInt throws JSONException
					// if it is missing or not a number, and that lands in the catch below.
					map.put("distance", getDistance(sonJsonObject.getInt("Distince")));

					lists.add(map);
				}
				SimpleAdapter adapter = new SimpleAdapter(this, lists, R.layout.sz_bus_detail_station_item, new String[] { "line", "direction", "distance" }, new int[] { R.id.sz_bus_station_detail_item_tva, R.id.sz_bus_station_detail_item_tvb, R.id.sz_bus_station_detail_item_tvc });
				detail_lv.setAdapter(adapter);

			} catch (JSONException e) {
				// A malformed entry stops parsing here, and no adapter is set for any entry: a
				// failure like a reply without "EBusStop".
				e.printStackTrace();
				netBadToast();
			}
		} else {
			netBadToast();
		}
	}

	/**
	 * Converts the reply's stop count: -1 gives 无车, 1 gives 进站, and any other n shows n - 1
	 * stations, so 4 gives 距离3站.
	 */
	private String getDistance(int distance) {
		String distance_str = "";
		if (distance == -1) {
			distance_str = "无车";
		} else if (distance == 1) {
			distance_str = "进站";
		} else {
			distance_str = "距离" + String.valueOf(distance - 1) + "站";
		}
		return distance_str;
	}

	private void setListeners() {
		return_rl.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();// 返回
			}
		});
	}

	@Override
	protected void onDestroy() {
		// Dismissing here stops the dialog window from outliving the activity when the user leaves
		// before the reply arrives.
		mProgressDialog.dismiss();
		super.onDestroy();
	}

	/**
	 * Built during construction on the main thread, so handleMessage runs on that thread and may
	 * touch views.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				// 分析公交站点详情
				analyzeStationDetailData();
				break;
			default:
				break;
			}
			// Runs after parsing, so the list or the toast is already in place when the dialog
			// goes.
			if (mProgressDialog.isShowing()) {
				mProgressDialog.cancel();
			}
		}
	};
}
