/*
 * Lets the user pick a city and search bus routes either by line name or by station name. The city
 * label decides the path. For the one city literal checked in onClick, a POST runs on a worker
 * thread, its JSON goes into resJsonObject, and mHandler hands it back on the UI thread to open
 * SZBusQueryResultActivity. Any other city opens a result screen directly, passing the typed text
 * and the city label as extras. stationMode, which the radio group switches, picks the input
 * field, the endpoint and the JSON key used at each step.
 */
package com.jalreria.gzcx;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.jalreria.fragment.IndexFragment;

import common.CommInterface;
import common.HttpPostData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class QueryBusActivity extends Activity implements android.view.View.OnClickListener {
	
	private RelativeLayout return_rl;
	private TextView title_tv;
	private Button search_btn;
	/**
	 * True while the station radio button is checked. It starts false to match the line button
	 * that initialize checks. judgeEmpty, querySzBus's worker, queryNjBus and the result intents
	 * all read it.
	 */
	private boolean stationMode = false;
	private EditText line_et, station_et;
	private RadioGroup mode_rg;
	private LinearLayout station_ll, line_ll;
	private TextView choose_city_tv;
	private LinearLayout choose_citys_ll;
	private ProgressDialog mProgressDialog = null;
	/**
	 * Written on the worker thread by findLines or findStations, then read on the UI thread by
	 * analyzeLine or analyzeStation after mHandler gets the message. Each search overwrites the
	 * previous result.
	 */
	private JSONObject resJsonObject = null;
	private ListView city_lv;
	/**
	 * Built on the first chooseCity call and kept, so later calls only show it again without
	 * rebuilding the list.
	 */
	private AlertDialog citysDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_query_bus);
		findIds();
		// findIds must run first, since initialize writes into the views it looks up.
		initialize();
		setListeners();
	}

	private void findIds() {
		return_rl = (RelativeLayout) findViewById(R.id.query_bus_return_rl);
		title_tv = (TextView) findViewById(R.id.query_bus_name_tv);
		choose_city_tv = (TextView) findViewById(R.id.query_bus_choose_city_tv);
		title_tv.setText("城市公交查询");
		line_et = (EditText) findViewById(R.id.query_bus_line_et);
		search_btn = (Button) findViewById(R.id.query_bus_search_btn);
		mode_rg = (RadioGroup) findViewById(R.id.query_bus_mode_rg);
		station_et = (EditText) findViewById(R.id.query_bus_station_et);
		line_ll = (LinearLayout) findViewById(R.id.query_bus_line_ll);
		station_ll = (LinearLayout) findViewById(R.id.query_bus_station_ll);
		choose_citys_ll = (LinearLayout) findViewById(R.id.query_bus_choose_city_ll);
	}

	private void initialize() {
		// The starting city comes from the static IndexFragment.chooseCity, set elsewhere, and the
		// station hint depends on it.
		choose_city_tv.setText(IndexFragment.chooseCity);
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setMessage(getString(R.string.load_hard));
		// The null test runs before equals, so a missing city falls to the second hint instead of
		// throwing.
		if (IndexFragment.chooseCity != null && IndexFragment.chooseCity.equals("苏州")) {
			station_et.setHint(getString(R.string.input_station_example));
		} else {
			station_et.setHint(getString(R.string.input_station_example1));
		}
		// The mode listener is attached only later in setListeners, so this check does not fire
		// it. The starting stationMode (false) and the layout's visibility must already agree with line
		// mode.
		mode_rg.check(R.id.query_bus_mode_line_rb);
	}

	private void setListeners() {
		return_rl.setOnClickListener(this);
		search_btn.setOnClickListener(this);
		choose_citys_ll.setOnClickListener(this);
		choose_city_tv.setOnClickListener(this);
		// Each change flips stationMode and shows only the input row for that mode, so the flag
		// and the visible field stay in step.
		mode_rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.query_bus_mode_line_rb:
					stationMode = false;
					line_ll.setVisibility(View.VISIBLE);
					station_ll.setVisibility(View.GONE);
					break;
				case R.id.query_bus_mode_station_rb:
					stationMode = true;
					line_ll.setVisibility(View.GONE);
					station_ll.setVisibility(View.VISIBLE);
					break;
				default:
					break;
				}
			}
		});
	}

	/**
	 * Checks only the field for the current mode. In line mode an empty station field passes. A
	 * zero length shows a toast and returns false. Otherwise it hides the keyboard from that field
	 * and returns true. Text is not trimmed, so "  " counts as filled.
	 */
	private boolean judgeEmpty() {
		if (stationMode) {
			if (station_et.getText().toString().length() == 0) {
				CommInterface.showToast(this, "站名不能为空！");
				return false;
			} else {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm.isActive()) {
					imm.hideSoftInputFromWindow(station_et.getWindowToken(), 0);
				}
			}
		} else {
			if (line_et.getText().toString().length() == 0) {
				CommInterface.showToast(this, "线路名不能为空！");
				return false;
			} else {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm.isActive()) {
					imm.hideSoftInputFromWindow(line_et.getWindowToken(), 0);
				}
			}
		}
		return true;
	}

	/**
	 * The request runs off the main thread. mHandler receives 0 for a line search and 1 for a
	 * station search. stationMode is read when the thread runs, not when the button is pressed.
	 */
	private void querySzBus() {
		mProgressDialog.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (!stationMode) {
					findLines();
					mHandler.sendEmptyMessage(0);
				} else {
					findStations();
					mHandler.sendEmptyMessage(1);
				}
			}
		}).start();
	}

	/**
	 * Runs on the worker thread and reads the station field there. It posts name and device to
	 * findStands.ws and stores the parsed reply, which may be null, in resJsonObject.
	 */
	private void findStations() {
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("name", station_et.getText().toString()));
		params.add(new BasicNameValuePair("device", StartupActivity.deviceId));
		HttpPostData httpPostData = new HttpPostData("findStands.ws", params);
		resJsonObject = httpPostData.upLoadPost();
	}

	/**
	 * Same flow as findStations, but it posts the line field to findLines.ws.
	 */
	private void findLines() {
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("device", StartupActivity.deviceId));
		params.add(new BasicNameValuePair("name", line_et.getText().toString()));
		HttpPostData httpPostData = new HttpPostData("findLines.ws", params);
		resJsonObject = httpPostData.upLoadPost();
	}
	
	/**
	 * Needs no network call. Both modes pass the typed text and the current city label, under
	 * "line" or "station" plus "city", to the activity chosen by stationMode.
	 */
	private void queryNjBus(){
		Intent intent = new Intent();
		if(!stationMode){
			intent.setClass(this, NJBusQueryLineDetailActivity.class);
			intent.putExtra("line", line_et.getText().toString());
			intent.putExtra("city", choose_city_tv.getText().toString());
		}else{
			intent.setClass(this, NJBusStaQueryResultActivity.class);
			intent.putExtra("station", station_et.getText().toString());
			intent.putExtra("city", choose_city_tv.getText().toString());
		}
		startActivity(intent);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}
	
	/**
	 * Created as a field while the activity is built on the main thread, so handleMessage runs on
	 * the UI thread and may touch views and start activities.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0: {
				analyzeLine();
				break;
			}
			case 1: {
				analyzeStation();
				break;
			}
			default:
				break;
			}
			// Runs after either analysis, whatever it showed or caught, so the dialog opened in
			// querySzBus always closes.
			if (mProgressDialog.isShowing()) {
				mProgressDialog.cancel();
			}
		};
	};

	/**
	 * Null reply: network toast. {"LineInfo":[]}: no-data toast. A non-empty LineInfo: opens the
	 * result screen with the whole reply as a string, the typed line, and stationMode under "key".
	 */
	private void analyzeLine() {
		try {
			if (resJsonObject != null) {
				Intent intent = new Intent(this, SZBusQueryResultActivity.class);
				intent.putExtra("key", stationMode);
				if (resJsonObject.has("LineInfo")) {
					if (resJsonObject.getJSONArray("LineInfo").length() == 0) {
						noDataToast();
					} else {
						intent.putExtra("name", line_et.getText().toString());
						intent.putExtra("paramaters", resJsonObject.toString());
						startActivity(intent);
						overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
					}
				}
			} else {
				netTooBadToast();
			}
		} catch (Exception e) {
		}
	}

	private void analyzeStation() {
		try {
			// Unlike analyzeLine, a reply with no StandInfo key gives the network toast, the same
			// as a null reply.
			if (resJsonObject != null && resJsonObject.has("StandInfo")) {
				if (resJsonObject.getJSONArray("StandInfo").length() == 0) {
					noDataToast();
				} else {
					Intent intent = new Intent(this, SZBusQueryResultActivity.class);
					intent.putExtra("key", stationMode);
					intent.putExtra("name", station_et.getText().toString());
					intent.putExtra("paramaters", resJsonObject.toString());
					startActivity(intent);
					overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				}
			} else {
				netTooBadToast();
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Inflates a custom layout instead of using a plain text toast, centred and shifted by 12 and
	 * 40 pixels.
	 */
	private void netTooBadToast() {
		View layout = getLayoutInflater().inflate(R.layout.network_ungelivable, null);
		TextView toast_tv = (TextView) layout.findViewById(R.id.gzcx_toast_tv);
		toast_tv.setText(getString(R.string.network_ungelivable));
		Toast toast = new Toast(getApplicationContext());
		toast.setGravity(Gravity.CENTER, 12, 40);
		toast.setDuration(Toast.LENGTH_LONG);
		toast.setView(layout);
		toast.show();

	}

	/**
	 * Same layout and placement as netTooBadToast, with only the message text changed.
	 */
	private void noDataToast() {
		View layout = getLayoutInflater().inflate(R.layout.network_ungelivable, null);
		TextView toast_tv = (TextView) layout.findViewById(R.id.gzcx_toast_tv);
		toast_tv.setText("暂无数据");
		Toast toast = new Toast(getApplicationContext());
		toast.setGravity(Gravity.CENTER, 12, 40);
		toast.setDuration(Toast.LENGTH_LONG);
		toast.setView(layout);
		toast.show();
	}

	/**
	 * The first call builds the dialog. setContentView comes after show so the custom layout
	 * replaces the content the dialog puts in when first shown. The list data comes from the
	 * js_citys string array.
	 */
	private void chooseCity() {
		if (citysDialog == null) {
			citysDialog = new AlertDialog.Builder(this).create();
			Window window = citysDialog.getWindow();
			window.setWindowAnimations(R.style.dialog_style);
			citysDialog.show();
			window.setContentView(R.layout.dialog_choose_airport);
			TextView title_tv = (TextView) window.findViewById(R.id.choose_airport_title_tv);
			title_tv.setText("选择城市");
			city_lv = (ListView) window.findViewById(R.id.choose_airport_lv);
			String[] citys = getResources().getStringArray(R.array.js_citys);
			ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
			// Each city becomes a one-entry map under "title", the key the SimpleAdapter below
			// binds to the item's text view.
			for (int i = 0; i < citys.length; i++) {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("title", citys[i]);
				list.add(map);
			}
			SimpleAdapter adapter = new SimpleAdapter(this, list, R.layout.simple_list_tv_item, new String[] { "title" },
					new int[] { R.id.list_tv_item_tv });
			city_lv.setAdapter(adapter);
		} else {
			citysDialog.show();
		}
		// Set again on every call. city_lv is the list from the first build, so this replaces the
		// same listener. A pick writes the label and dismisses the dialog but keeps it for reuse.
		city_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				HashMap<String, String> map = (HashMap<String, String>) arg0.getAdapter().getItem(arg2);
				choose_city_tv.setText(map.get("title"));
				citysDialog.dismiss();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.query_bus_return_rl:
			finish();
			break;
		case R.id.query_bus_choose_city_ll:
			chooseCity();
			break;
		case R.id.query_bus_choose_city_tv:
			chooseCity();
			break;
		case R.id.query_bus_search_btn:
			// Validation runs first, so neither search path ever gets empty text for the active
			// mode.
			if (judgeEmpty()) {
				if (choose_city_tv.getText().toString() != null) {
					// Only this city goes through the remote search and mHandler. Every other
					// label, including any picked from the dialog, goes to queryNjBus.
					if (choose_city_tv.getText().toString().equals("苏州")) {
						querySzBus();
					} else {
						queryNjBus();
					}
				}
			}
			break;
		default:
			break;
		}
	}

}
