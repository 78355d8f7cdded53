/*
 * Shows one train's details. Header fields come at once from the Bundle extra "parameters". The
 * stop list and per-class prices come from a trainDetail.ws POST made on a worker thread.
 * initialize must store from, to, date and trainNo before starting that thread, because
 * getTrainDetail reads them there. mHandler then runs analyzeData on the UI thread and closes the
 * progress dialog.
 */
package com.jalreria.gzcx;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalreria.data.TrainDetailAdapter;

import common.HttpPostData;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QueryTrainDetailActivity extends Activity {
	private RelativeLayout return_rl;
	private TextView title_tv;
	private ListView detail_lv;
	private TextView trainNo_tv, time_tv, from_tv, to_tv, oneSeat_tv, twoSeat_tv, threeSeat_tv, fourSeat_tv, oneUnit_tv, twoUnit_tv,
			threeUnit_tv, fourUnit_tv;
	/**
	 * Filled from the bundle in initialize and sent as request parameters from the worker thread.
	 */
	private String from = null, to = null, date = null, trainNo = null;
	private JSONObject resJsonObject = null;
	private ProgressDialog mProgressDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_query_train_detail);
		findIds();
		initialize();
		setListeners();
	}

	private void findIds() {
		title_tv = (TextView) findViewById(R.id.title_white_name_tv);
		return_rl = (RelativeLayout) findViewById(R.id.title_white_return_rl);
		detail_lv = (ListView) findViewById(R.id.query_train_detail_lv);
		trainNo_tv = (TextView) findViewById(R.id.query_train_detail_tva);
		time_tv = (TextView) findViewById(R.id.query_train_detail_tvb);
		from_tv = (TextView) findViewById(R.id.query_train_detail_tvc);
		to_tv = (TextView) findViewById(R.id.query_train_detail_tvd);
		oneSeat_tv = (TextView) findViewById(R.id.query_train_detail_tve);
		oneUnit_tv = (TextView) findViewById(R.id.query_train_detail_tvee);
		twoSeat_tv = (TextView) findViewById(R.id.query_train_detail_tvf);
		twoUnit_tv = (TextView) findViewById(R.id.query_train_detail_tvff);
		threeSeat_tv = (TextView) findViewById(R.id.query_train_detail_tvg);
		threeUnit_tv = (TextView) findViewById(R.id.query_train_detail_tvgg);
		fourSeat_tv = (TextView) findViewById(R.id.query_train_detail_tvh);
		fourUnit_tv = (TextView) findViewById(R.id.query_train_detail_tvhh);
	}

	/**
	 * Returns "0" for null, empty or any value that parses to zero or less, and otherwise returns
	 * the input unchanged. "-1" gives "0", "12" stays "12". Text that isn't a number makes
	 * parseDouble throw NumberFormatException.
	 */
	private String judgeTicket(String count) {
		if (count != null && !(count.isEmpty())) {
			if (Double.parseDouble(count) <= 0) {
				count = "0";
			}
		} else {
			count = "0";
		}
		return count;
	}

	private void initialize() {

		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setMessage(getString(R.string.load_hard));
		// Shown before the request starts. Only mHandler cancels it.
		mProgressDialog.show();
		Intent intent = getIntent();
		if (intent.hasExtra("parameters")) {
			String oneUnit = "(暂无)", twoUnit = "(暂无)", threeUnit = "(暂无)", fourUnit = "(暂无)";
			Bundle bundle = intent.getBundleExtra("parameters");
			from = bundle.getString("from");
			to = bundle.getString("to");
			date = bundle.getString("date");
			trainNo = bundle.getString("trainNo");
			time_tv.setText(bundle.getString("time"));
			trainNo_tv.setText(trainNo);
			title_tv.setText(trainNo);
			from_tv.setText(from + "\n" + bundle.getString("depart"));
			to_tv.setText(to + "\n" + bundle.getString("arrive"));
			// When p1 is non-empty, label slots one to four take ticket counts from p3, p4, p1 and
			// p2 in that order. Otherwise each keeps the placeholder text.
			if (bundle.getString("p1").length() != 0) {
				oneUnit = judgeTicket(bundle.getString("p3")) + "张";
				twoUnit = judgeTicket(bundle.getString("p4")) + "张";
				threeUnit = judgeTicket(bundle.getString("p1")) + "张";
				fourUnit = judgeTicket(bundle.getString("p2")) + "张";
			}
			// Checked after the counts, so a true trainNum blanks all four and only the seat-class
			// name shows.
			if (bundle.getBoolean("trainNum")) {
				oneUnit = "";
				twoUnit = "";
				threeUnit = "";
				fourUnit = "";
			}
			// Train numbers containing G or D get the commerce, principal, one and two seat
			// labels. All others get hard seat, hard sleep, soft seat and soft sleep.
			if (trainNo.contains("G") || trainNo.contains("D")) {
				oneUnit_tv.setText(getResources().getString(R.string.commerce_seat) + oneUnit);
				twoUnit_tv.setText(getResources().getString(R.string.principal_seat) + twoUnit);
				threeUnit_tv.setText(getResources().getString(R.string.one_seat) + threeUnit);
				fourUnit_tv.setText(getResources().getString(R.string.two_seat) + fourUnit);
			} else {
				oneUnit_tv.setText(getResources().getString(R.string.hard_seat) + oneUnit);
				twoUnit_tv.setText(getResources().getString(R.string.hard_sleep) + twoUnit);
				threeUnit_tv.setText(getResources().getString(R.string.soft_seat) + threeUnit);
				fourUnit_tv.setText(getResources().getString(R.string.soft_sleep) + fourUnit);
			}
			new Thread(new Runnable() {
				@Override
				public void run() {
					getTrainDetail();
					mHandler.sendEmptyMessage(0);
				}
			}).start();
		}
	}

	/**
	 * Runs on the worker thread. It sends the five values as form pairs and stores the parsed
	 * reply, possibly null, in resJsonObject.
	 */
	private void getTrainDetail() {
		List<BasicNameValuePair> params = new LinkedList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("from", from));
		params.add(new BasicNameValuePair("to", to));
		params.add(new BasicNameValuePair("device", StartupActivity.deviceId));
		params.add(new BasicNameValuePair("date", date));
		params.add(new BasicNameValuePair("trainNo", trainNo));
		HttpPostData httpPostData = new HttpPostData("trainDetail.ws", params);
		resJsonObject = httpPostData.upLoadPost();
	}

	/**
	 * Prices at or below zero show as "--", others as a double string. 54.5 gives "54.5", 100
	 * gives "100.0", 0 gives "--".
	 */
	private String judgeZero(double temp) {

		if (temp <= 0) {
			return "--";
		} else {
			return String.valueOf(temp);
		}

	}

	private void analyzeData() {
		if (resJsonObject != null) {
			if (resJsonObject.has("station")) {
				try {
					ArrayList<List<String>> lists = new ArrayList<List<String>>();
					JSONArray sonJsonArray = resJsonObject.getJSONArray("station");
					// This local shadows the field and uses the number from the reply, which
					// decides which price keys are read below.
					String trainNo = resJsonObject.getString("trainNo");
					for (int i = 0; i < sonJsonArray.length(); i++) {
						JSONObject childJsonObject = sonJsonArray.getJSONObject(i);
						// last station: show the difference to the first station per seat class
						if (i == sonJsonArray.length() - 1) {
							// For G or D trains the first price box is always "--", and the others
							// use tdz, ydz and edz. Other trains use yz, yws, rz and rws. Example:
							// first stop yz 0 and last stop 54.5 give "54.5".
							if (trainNo.contains("D") || trainNo.contains("G")) {
								oneSeat_tv.setText("--");
								twoSeat_tv.setText(judgeZero(childJsonObject.getDouble("tdz")
										- sonJsonArray.getJSONObject(0).getDouble("tdz")));
								threeSeat_tv.setText(judgeZero(childJsonObject.getDouble("ydz")
										- sonJsonArray.getJSONObject(0).getDouble("ydz")));
								fourSeat_tv.setText(judgeZero(childJsonObject.getDouble("edz")
										- sonJsonArray.getJSONObject(0).getDouble("edz")));
							} else {
								oneSeat_tv.setText(judgeZero(childJsonObject.getDouble("yz") - sonJsonArray.getJSONObject(0).getDouble("yz")));
								twoSeat_tv.setText(judgeZero(childJsonObject.getDouble("yws")
										- sonJsonArray.getJSONObject(0).getDouble("yws")));
								threeSeat_tv.setText(judgeZero(childJsonObject.getDouble("rz")
										- sonJsonArray.getJSONObject(0).getDouble("rz")));
								fourSeat_tv.setText(judgeZero(childJsonObject.getDouble("rws")
										- sonJsonArray.getJSONObject(0).getDouble("rws")));
							}
						}
						// Row columns: 1-based stop index, then name, arrive, depart and time as
						// strings.
						List<String> list = new ArrayList<String>();
						list.add(String.valueOf(i + 1));
						list.add(childJsonObject.getString("name"));
						list.add(childJsonObject.getString("arrive"));
						list.add(childJsonObject.getString("depart"));
						list.add(childJsonObject.getString("time"));
						lists.add(list);
					}

					// Set only after every stop has parsed. A JSONException at any stop skips
					// this, so no rows show.
					TrainDetailAdapter adapter = new TrainDetailAdapter(lists, this);
					detail_lv.setAdapter(adapter);

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Built on the main thread, so analyzeData can update views. The dialog is cancelled after
	 * parsing, whatever the outcome.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				analyzeData();
				break;
			default:
				break;
			}
			if (mProgressDialog.isShowing()) {
				mProgressDialog.cancel();
			}
		};
	};

	private void setListeners() {
		return_rl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

}
