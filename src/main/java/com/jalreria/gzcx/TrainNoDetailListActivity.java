/*
 * Displays the results of a train-number search by parsing the JSON text in the launching Intent
 * and turning each element of its "line" array into a six-string row for TrainNoAdapter. onCreate
 * binds the views, then initialize reads the extras and calls initializeList, and only then are
 * the listeners attached. A missing or empty "line" array shows a "no data" toast and closes the
 * screen. Tapping a row unpacks that row's strings into a Bundle and opens
 * QueryTrainDetailActivity.
 */
package com.jalreria.gzcx;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalreria.data.TrainNoAdapter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows one train number's stops as a list, built from the JSON text passed in by
 * TrainQueryActivity.jumpNext.
 */
public class TrainNoDetailListActivity extends Activity {

	private JSONObject resJsonObject = null;
	private TextView title_tv = null;
	private RelativeLayout return_rl = null;
	private ListView detail_lv = null;
	private String num_str = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_train_detail_list);
		findIds();
		initialize();
		setListeners();
	}

	private void findIds() {
		title_tv = (TextView) findViewById(R.id.title_white_name_tv);
		return_rl = (RelativeLayout) findViewById(R.id.title_white_return_rl);
		detail_lv = (ListView) findViewById(R.id.train_no_detail_lv);
	}

	private void initialize() {
		try {
			// Keys "parameter", "TrainNo" and "line" must match the ones
			// TrainQueryActivity.jumpNext writes.
			Bundle bundle = getIntent().getBundleExtra("parameter");
			// The train number arrives exactly as typed on the query screen; it is uppercased here
			// only for the title.
			num_str = bundle.getString("TrainNo");
			title_tv.setText(num_str.toUpperCase());
			// If the text is not valid JSON, the exception skips initializeList, so the list stays
			// empty and the activity stays open.
			resJsonObject = new JSONObject(bundle.getString("line"));
			initializeList();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void initializeList() throws JSONException {

		// A reply without a "line" key shows the toast and returns at once, before getJSONArray
		// could throw.
		if (resJsonObject == null || !resJsonObject.has("line")) {
			LayoutInflater inflater = getLayoutInflater();
			View ungelivable = inflater.inflate(
					R.layout.network_ungelivable, null);
			TextView toast_tv = (TextView) ungelivable
					.findViewById(R.id.gzcx_toast_tv);
			toast_tv.setText("暂无数据");
			Toast toast = new Toast(this.getApplicationContext());
			toast.setGravity(Gravity.CENTER, 12, 40);
			toast.setDuration(Toast.LENGTH_LONG);
			toast.setView(ungelivable);
			toast.show();
			finish();
			return;
		}
		JSONArray childArray = resJsonObject.getJSONArray("line");

		// An empty array also shows the toast and calls finish, but there is no return, so the
		// code goes on to attach an empty adapter before the activity closes.
		if (childArray.length() == 0) {
			LayoutInflater inflater = getLayoutInflater();
			View ungelivable = inflater.inflate(
					R.layout.network_ungelivable, null);
			TextView toast_tv = (TextView) ungelivable
					.findViewById(R.id.gzcx_toast_tv);
			toast_tv.setText("暂无数据");
			Toast toast = new Toast(this.getApplicationContext());
			toast.setGravity(Gravity.CENTER, 12, 40);
			toast.setDuration(Toast.LENGTH_LONG);
			toast.setView(ungelivable);
			toast.show();
			finish();
		}

		// Each row holds six strings in a fixed order: 0 depart, 1 arrive, 2 trainNo, 3
		// "first-final", 4 time and 5 price. The click handler reads indexes 0 to 4 back by
		// position, so the order must stay in step with it.
		ArrayList<ArrayList<String>> lists = new ArrayList<ArrayList<String>>();

		for (int i = 0; i < childArray.length(); i++) {
			ArrayList<String> list = new ArrayList<String>();
			JSONObject sonJsonObject = childArray.getJSONObject(i);
			list.add(sonJsonObject.getString("depart"));
			list.add(sonJsonObject.getString("arrive"));
			list.add(sonJsonObject.getString("trainNo"));
			// For example, firstStation "A" and finalStation "B" give "A-B", which onItemClick
			// splits again at the first "-".
			list.add(sonJsonObject.getString("firstStation") + "-"
					+ sonJsonObject.getString("finalStation"));
			list.add(sonJsonObject.getString("time"));
			// A price of "35" is shown as "￥35+".
			list.add("￥" + sonJsonObject.getString("price") + "+");
			lists.add(list);
		}

		TrainNoAdapter adapter = new TrainNoAdapter(this, lists);
		detail_lv.setAdapter(adapter);

	}

	private void setListeners() {

		return_rl.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		detail_lv.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapter, View view,
					int position, long id) {

				// The cast relies on the adapter's getItem returning the row list built in
				// initializeList.
				ArrayList<String> list = (ArrayList<String>) adapter
						.getAdapter().getItem(position);
				Intent intent = new Intent(TrainNoDetailListActivity.this,
						QueryTrainDetailActivity.class);
				// The split uses the first "-" only, so "A-B" gives from "A" and to "B".
				int index = list.get(3).indexOf("-");
				String fromTo = list.get(3);
				Bundle bundle = new Bundle();
				bundle.putString("trainNo", list.get(2));
				bundle.putString("from", fromTo.substring(0, index));
				bundle.putString("to", fromTo.substring(index + 1, fromTo.length()));
				bundle.putString("time", list.get(4));
				bundle.putString("depart", list.get(0));
				bundle.putString("arrive", list.get(1));
				bundle.putString("date", "");
				bundle.putString("p1", "");
				bundle.putString("p2", "");
				bundle.putString("p3", "");
				bundle.putString("p4", "");
				bundle.putBoolean("trainNum", true);
				// The receiver reads the key "parameters", which differs from the "parameter" key
				// this activity reads.
				intent.putExtra("parameters", bundle);
				TrainNoDetailListActivity.this.startActivity(intent);
				TrainNoDetailListActivity.this.overridePendingTransition(
						R.anim.push_left_in, R.anim.push_left_out);

			}

		});
	}
}
