/*
 * Shows flight search results in a list, searching either by route (origin, destination, date) or
 * by flight number. initialize reads the intent extras and starts a worker thread. On that thread
 * getPlaneData stores the server's JSON reply in resJsonObject, then a message is posted to
 * mHandler: 0 for a route search, 1 for a flight-number search. On the main thread the handler
 * parses the reply into planeStaLists or planeNumLists, attaches the matching adapter and
 * dismisses the loading dialog built by loadDialog. Cancelling that dialog aborts a pending POST
 * and sets cancelDialogFlag, so a missing reply closes the screen quietly.
 */
package com.jalreria.gzcx;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalreria.data.GetDbData;
import com.jalreria.data.PlaneListBaseAdapter;
import com.jalreria.data.PlaneStationsListAdatper;
import com.jalreria.data.PlaneStationsListAdatperB;

import common.HttpGetData;
import common.HttpPostData;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlaneQueryListActivity extends Activity {
	private TextView title_tv;
	private RelativeLayout return_rl;
	private ListView listView;
	/**
	 * A route search is used only when original, terminal and date are all non-null; otherwise the
	 * search falls back to flightNo.
	 */
	private String original = null;
	private String terminal = null;
	private String date = null;
	private String flightNo = null;
	private String start_szm = null;
	private String end_szm = null;
	/**
	 * Taken from the reply's "flag" field. "1" selects PlaneStationsListAdatper and any other
	 * value selects the B adapter; while it is null no adapter is set.
	 */
	private String flag = null;
	private ArrayList<HashMap<String, String>> planeNumLists;
	private ArrayList<HashMap<String, String>> planeStaLists;
	/**
	 * Written by the worker thread and read on the main thread only after the handler message
	 * arrives.
	 */
	private JSONObject resJsonObject = null;
	private AlertDialog load_alertdialog;
	private TranslateAnimation translate;
	private Button cancel_btn;
	private HttpPostData httpPostData;
	private boolean cancelDialogFlag=false;
    private ImageView plane_iv;
	/**
	 * Created during field initialisation on the main thread, so handleMessage runs there and may
	 * touch views.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 0) {
				initializeStations();
				if (flag != null) {
					if (flag.equals("1")) {
						PlaneStationsListAdatper planeStationsAdatper = new PlaneStationsListAdatper(
								PlaneQueryListActivity.this, planeStaLists);
						listView.setAdapter(planeStationsAdatper);

					} else {
						PlaneStationsListAdatperB planeStationsAdatper = new PlaneStationsListAdatperB(
								PlaneQueryListActivity.this, planeStaLists);
						listView.setAdapter(planeStationsAdatper);
					}
				}
			} else if (msg.what == 1) {
				initializeNum();
				PlaneListBaseAdapter planeAdapter = new PlaneListBaseAdapter(
						PlaneQueryListActivity.this, planeNumLists);
				listView.setAdapter(planeAdapter);
			}
			// Runs after parsing, even when noData or netBad has already called finish.
			if (load_alertdialog.isShowing()) {
				load_alertdialog.dismiss();
			}

		};

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 去掉标题栏
		setContentView(R.layout.activity_query_plane);
		// Views must be looked up before initialize, which writes the title into title_tv.
		findIds();
		initialize();
		setListeners();

	}

	@Override
	protected void onDestroy() {
		// Dismissing before super.onDestroy avoids leaking the dialog window when the screen
		// closes while loading.
		if (load_alertdialog != null && load_alertdialog.isShowing()) {
			load_alertdialog.dismiss();
		}
		super.onDestroy();
	}

	private void findIds() {
		title_tv = (TextView) findViewById(R.id.title_white_name_tv);
		return_rl = (RelativeLayout) findViewById(R.id.title_white_return_rl);

		listView = (ListView) findViewById(R.id.query_plane_lv);
	}

	/**
	 * Runs on the worker thread. A route search POSTs to findFlight.ws, sending the destination as
	 * a city name looked up through GetDbData; the database is closed before the network call.
	 * Otherwise a GET is sent with JSON such as {"FlightNo":"CA1234"}, with the number
	 * upper-cased.
	 */
	private void getPlaneData() throws JSONException {

		if (original != null && terminal != null && date != null) {

			ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
			GetDbData getDbData = new GetDbData(PlaneQueryListActivity.this);
			params.add(new BasicNameValuePair("from", original));
			params.add(new BasicNameValuePair("to", getDbData
					.getAirportCityName(terminal)));
			params.add(new BasicNameValuePair("device", StartupActivity.deviceId));
			params.add(new BasicNameValuePair("fromCode", start_szm));
			params.add(new BasicNameValuePair("toCode", end_szm));
			params.add(new BasicNameValuePair("date", date));
			getDbData.closeDb();

			httpPostData = new HttpPostData("findFlight.ws", params);
			resJsonObject = httpPostData.upLoadPost();
		} else {
			JSONObject params = new JSONObject();
			params.put("FlightNo", flightNo.toUpperCase());
			HttpGetData httpGetData = new HttpGetData(params.toString());
			resJsonObject = httpGetData.upLoadGet();
		}

	}

	/**
	 * Drops the last colon and the two characters after it from a value with exactly two colons.
	 * Trace: "08:30:00" splits into 3 parts, lastIndexOf gives 5, and "08:30" + "" yields "08:30".
	 * Null values and other colon counts are returned unchanged.
	 */
	private String getHMM(String str) {
		if (str != null) {
			if (str.split(":").length == 3) {
				int index = str.lastIndexOf(":");
				str = str.substring(0, index) + str.substring(index + 3, str.length());
			}
		}
		return str;
	}

	/**
	 * Requires a "flights" array. Each element becomes a map keyed num, company, start, end,
	 * departPlan, arrivePlan, depart, arrive and state. A JSONException stops the loop and keeps
	 * the rows already added.
	 */
	private void initializeStations() {
		if (resJsonObject != null && resJsonObject.has("flights")) {
			try {
				if (resJsonObject.has("flag")) {
					flag = resJsonObject.getString("flag");
				}

				JSONArray childArray = resJsonObject.getJSONArray("flights");
				// An empty array shows the no-data toast and finishes the screen; the loop below
				// then does nothing.
				if (childArray.length() == 0) {
					noData();
				}
				for (int i = 0; i < childArray.length(); i++) {

					JSONObject sonJsonObject = childArray.getJSONObject(i);
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("num", sonJsonObject.getString("no"));
					if (sonJsonObject.has("company")) {
						String company = sonJsonObject.getString("company");
						if (company != null) {
							String temp = company.replace("公司", "");
							map.put("company", temp);
						} else {
							map.put("company", "");
						}
					} else {
						map.put("company", "");
					}
					// A non-empty terminal is appended in brackets: from "X" with terminalH "T2"
					// gives "X(T2)". terminalH is used for departure and terminal for arrival.
					if(sonJsonObject.getString("terminalH").isEmpty()){
						map.put("start", sonJsonObject.getString("from"));
					}else{
						map.put("start", sonJsonObject.getString("from")+"("+ sonJsonObject.getString("terminalH")+")");
					}
					if(sonJsonObject.getString("terminal").isEmpty()){
						map.put("end", sonJsonObject.getString("to"));
					}else{
						map.put("end", sonJsonObject.getString("to")+"("+sonJsonObject.getString("terminal")+")");
					}
					
					map.put("departPlan",
							getHMM(sonJsonObject.getString("leavePlan")));
					map.put("arrivePlan",
							getHMM(sonJsonObject.getString("arrivePlan")));

					// Actual times are stored as received, without the seconds trimming applied to
					// the planned times.
					map.put("depart", sonJsonObject.getString("leave"));
					map.put("arrive", sonJsonObject.getString("arrive"));

					map.put("state", sonJsonObject.getString("state"));

					planeStaLists.add(map);
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			// After a user cancel the empty reply is expected, so the screen closes without the
			// network error toast.
			if (cancelDialogFlag!=true) {
				netBad();
			}else {
				finish();
			}
			
		}

	}

	/**
	 * Builds a long custom toast centred at offset (12, 40), then finishes the screen. The toast
	 * uses the application context so it can outlive this activity.
	 */
	private void noData() {
		View layout = getLayoutInflater().inflate(R.layout.network_ungelivable,
				null);
		TextView toast_tv = (TextView) layout.findViewById(R.id.gzcx_toast_tv);
		toast_tv.setText("暂无数据");

		Toast toast = new Toast(getApplicationContext());

		toast.setGravity(Gravity.CENTER, 12, 40);
		toast.setDuration(Toast.LENGTH_LONG);
		toast.setView(layout);
		toast.show();
		finish();
	}

	private void netBad() {
		View layout = getLayoutInflater().inflate(R.layout.network_ungelivable,
				null);
		TextView toast_tv = (TextView) layout.findViewById(R.id.gzcx_toast_tv);
		toast_tv.setText(getString(R.string.network_ungelivable));

		Toast toast = new Toast(getApplicationContext());

		toast.setGravity(Gravity.CENTER, 12, 40);
		toast.setDuration(Toast.LENGTH_LONG);
		toast.setView(layout);
		toast.show();
		finish();
	}

	/**
	 * Expects "datalist", an array of objects that each hold a "FlightInfo" array. Each flight
	 * becomes a map containing only the keys present in the reply.
	 */
	private void initializeNum() {

		if (resJsonObject != null && resJsonObject.has("datalist")) {
			try {
				JSONArray childJsonArray = resJsonObject.getJSONArray("datalist");
				if (childJsonArray.length() == 0) {
					noData();
				}

				for (int i = 0; i < childJsonArray.length(); i++) {
					JSONArray sonJsonArray = childJsonArray.getJSONObject(i)
							.getJSONArray("FlightInfo");
					for (int j = 0; j < sonJsonArray.length(); j++) {
						HashMap<String, String> map = new HashMap<String, String>();
						JSONObject sonJsonObject = sonJsonArray.getJSONObject(j);
						if (sonJsonObject.has("FlightCompany")) {
							String company = sonJsonObject
									.getString("FlightCompany");
							if (company != null) {
								String temp = company.replace("公司", "");
								map.put("flightCo", temp);
							} else {
								map.put("flightCo", "");
							}
						}

						if (sonJsonObject.has("FlightNo")) {
							map.put("flightNo",
									sonJsonObject.getString("FlightNo"));
						}
						if (sonJsonObject.has("FlightState")) {
							map.put("flightState",
									sonJsonObject.getString("FlightState"));
						}
						if (sonJsonObject.has("FlightDep")) {
							map.put("flightDep",
									sonJsonObject.getString("FlightDep"));
						}
						if (sonJsonObject.has("FlightTerminal")) {
							map.put("flightTerminal",
									sonJsonObject.getString("FlightTerminal"));
						}
						if (sonJsonObject.has("FlightHTerminal")) {
							map.put("flightHTerminal",
									sonJsonObject.getString("FlightHTerminal"));
						}
						if (sonJsonObject.has("FlightArr")) {
							map.put("flightArr",
									sonJsonObject.getString("FlightArr"));
						}
						if (sonJsonObject.has("FlightDeptime")) {
							map.put("flightDepTime",
									sonJsonObject.getString("FlightDeptime"));
						}
						if (sonJsonObject.has("FlightArrtime")) {
							map.put("flightArrTime",
									sonJsonObject.getString("FlightArrtime"));
						}
						if (sonJsonObject.has("FlightArrtimePlan")) {
							map.put("flightArrtimePlan",
									sonJsonObject
											.getString("FlightArrtimePlan"));
						}
						if (sonJsonObject.has("FlightDeptimePlan")) {
							map.put("flightDeptimePlan",
									sonJsonObject
											.getString("FlightDeptimePlan"));
						}
						planeNumLists.add(map);

					}

					// Removes index 0 of the whole list after each group, not that group's first
					// row. Trace: a first group of 3 rows leaves 2; a second group of 2 brings the
					// total to 4, and removing one leaves 3.
					if (planeNumLists.size() > 1) {
						planeNumLists.remove(0);
					}

				}
			} catch (JSONException e) {

				e.printStackTrace();
			}
		} else {
			// No cancel check is needed here, because flight-number searches never create
			// httpPostData.
			netBad();
		}

	}

	private void setListeners() {
		return_rl.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Without a "parameter" extra no request starts and no dialog appears.
	 */
	private void initialize() {
		planeNumLists = new ArrayList<HashMap<String, String>>();
		planeStaLists = new ArrayList<HashMap<String, String>>();
		Intent intent = getIntent();
		if (intent.hasExtra("parameter")) {
			Bundle bundle = intent.getBundleExtra("parameter");
			original = bundle.getString("original");
			terminal = bundle.getString("terminal");
			start_szm = bundle.getString("startszm");
			end_szm = bundle.getString("endszm");
			flightNo = bundle.getString("FlightNo");
			date = bundle.getString("date");

			if (original != null && terminal != null && date != null) {
				// A route title reads origin—destination; otherwise the upper-cased flight number
				// is shown.
				title_tv.setText(original + "—" + terminal);
			} else {
				title_tv.setText(flightNo.toUpperCase());
			}

			new Thread(new Runnable() {

				public void run() {

					try {
						getPlaneData();
					} catch (JSONException e) {
						e.printStackTrace();
					}

					// Re-tests the same condition as getPlaneData so the message type matches the
					// request that was made.
					if (original != null && terminal != null && date != null) {
						mHandler.sendEmptyMessage(0);
					} else {
						mHandler.sendEmptyMessage(1);
					}
				}
			}).start();
			// Called after the thread starts but still inside onCreate. The handler cannot run
			// until onCreate returns, so load_alertdialog already exists when it is dismissed.
			loadDialog();
		}
	}

	/**
	 * The first call builds and shows the dialog; later calls only show it again. The window is
	 * offset 50 pixels upward.
	 */
	private void loadDialog() {

		if (load_alertdialog != null) {
			load_alertdialog.show();
		} else {
			load_alertdialog = new AlertDialog.Builder(this).create();
			Window window = load_alertdialog.getWindow();
			WindowManager.LayoutParams wmLP;
			wmLP = window.getAttributes();
			wmLP.x = 0;
			wmLP.y = -50;
			load_alertdialog.show();

			// The custom layout is set after show because AlertDialog installs its own layout when
			// first shown, which would replace one set earlier.
			window.setContentView(R.layout.customer_query_plane_dialog);
			plane_iv = (ImageView) window.findViewById(R.id.customer_query_traffic_dialog_train_iv);
			cancel_btn = (Button) window.findViewById(R.id.customer_query_traffic_dialog_plane_btn);
			cancel_btn.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// During a flight-number search httpPostData is null, so the button does
					// nothing.
					if (httpPostData!=null) {
						// The flag is set before aborting so that initializeStations closes the
						// screen quietly instead of showing the network error.
						cancelDialogFlag=true;
						httpPostData.abortHttp();
					}
				}
			});
			plane_iv.setBackgroundResource(R.drawable.jz_traffic_plane);
	    	plane_iv.setPadding(0, 30, 0, 0);
			// Slides the plane icon 360 pixels to the right over 2 seconds and repeats forever.
			// setFillAfter keeps it at the end position when it stops.
			translate = new TranslateAnimation(0, 360, 0, 0);
			translate.setFillAfter(true);
			translate.setDuration(2000);
			translate.setRepeatCount(Animation.INFINITE);
		}

		// Attaches the same animation object each time the dialog is shown.
		plane_iv.setAnimation(translate);

	}

}
