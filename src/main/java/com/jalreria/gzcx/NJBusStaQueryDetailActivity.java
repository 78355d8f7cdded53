/*
 * Lists the bus lines that pass one stop. initialize sets the title from "roadName", shows a
 * progress dialog and, when an "id" extra exists, starts a worker thread that posts it to
 * getLineInfoByStand.ws. The worker stores the reply in resJsonObject and sends message 0, so
 * analyzeData builds the SimpleAdapter rows on the main thread. Tapping a row opens
 * NJBusQueryLineDetailActivity with the stop name as selStr, the line name, the line id and the
 * city this activity received.
 */
package com.jalreria.gzcx;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import common.HttpPostData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NJBusStaQueryDetailActivity extends Activity implements OnClickListener{
	private TextView title_tv;//标题
	private RelativeLayout return_rl;
	private ListView detail_lv;
	private JSONObject resJsonObject=null;//回应
	private ProgressDialog mProgressDialog=null;//等待框
	/**
	 * A JSONException is only printed and leaves the dialog showing. A reply without "lines"
	 * returns normally, so the dialog is cancelled and the list stays empty.
	 */
	private Handler mHandler=new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what==0) {
				try {
					analyzeData();
					if (mProgressDialog.isShowing()) {
						mProgressDialog.cancel();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_map_bus_poi);
		findIds();
		initialize();
		setListeners();
	}
	private void findIds(){
		title_tv=(TextView) findViewById(R.id.title_white_name_tv);
		return_rl=(RelativeLayout) findViewById(R.id.title_white_return_rl);
		detail_lv=(ListView) findViewById(R.id.map_bus_poi_lv);
	}
	private void initialize(){
		mProgressDialog=new ProgressDialog(this);
		mProgressDialog.setMessage(getString(R.string.load_hard));
		mProgressDialog.setCancelable(true);
		mProgressDialog.show();
		Intent intent=getIntent();
		if (intent.hasExtra("roadName")) {
			String title=intent.getStringExtra("roadName");
			title_tv.setText(title);
		}
		// Without an "id" extra no request is sent and the dialog stays up until the user cancels
		// it.
		if (intent.hasExtra("id")) {
			String id=intent.getStringExtra("id");
			initializeStas(id);
		}
	}
	private void setListeners(){
		return_rl.setOnClickListener(this);
		detail_lv.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int index, long arg3) {
				@SuppressWarnings("unchecked")
				HashMap<String, String> map=(HashMap<String, String>) arg0.getAdapter().getItem(index);
				Intent intent=new Intent(NJBusStaQueryDetailActivity.this, NJBusQueryLineDetailActivity.class);
				// The title is the stop name without 公交站, the form NJBusQueryLineDetailActivity
				// uses for its stop names when matching selStr.
				intent.putExtra("selStr", title_tv.getText().toString());
				// The line name without 路; the detail screen adds 路 back for its title.
				intent.putExtra("line", map.get("titlea"));
				intent.putExtra("id", map.get("id"));
				// The city comes from this activity's own intent and is passed one screen further.
				intent.putExtra("city", getIntent().getStringExtra("city"));
				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		});
	}
	/**
	 * 初始化经过该站点的公交线路列表
	 */
	private void initializeStas(final String stationId){
		new Thread(new Runnable() {
			public void run() {
				List<BasicNameValuePair> params=new ArrayList<BasicNameValuePair>();
				params.add(new BasicNameValuePair("guid", stationId));
				params.add(new BasicNameValuePair("device", StartupActivity.deviceId));
				HttpPostData httpPostData=new HttpPostData("getLineInfoByStand.ws", params);
				resJsonObject=httpPostData.upLoadPost();
				mHandler.sendEmptyMessage(0);
			}
		}).start();
	}
	private void analyzeData() throws JSONException{
		if (resJsonObject!=null&&resJsonObject.has("lines")) {
			ArrayList<HashMap<String, String>> lists=new ArrayList<HashMap<String,String>>();
			JSONArray childArray=resJsonObject.getJSONArray("lines");
			for (int i=0;i<childArray.length();i++) {
				HashMap<String, String> map=new HashMap<String, String>();
				JSONObject sonJsonObject=childArray.getJSONObject(i);
				String name=sonJsonObject.getString("name");
				// replace removes every 路 in the name, not only the trailing one; e.g. "5路"
				// becomes "5".
				if (name.endsWith("路")) {
					name=name.replace("路", "");
				}
				map.put("titlea", name);
				String dir=sonJsonObject.getString("dir");
				// Parentheses are dropped from the direction text wherever they occur.
				dir=dir.replace("(", "").replace(")", "");
				map.put("titleb", dir);
				map.put("titlec", sonJsonObject.getString("start"));
				map.put("titled", sonJsonObject.getString("stop"));
				// E.g. a price of "2.0" is shown as "票价2元".
				map.put("titlee", "票价"+getTicketPrice(sonJsonObject.getString("price"))+"元");
				// "id" is not bound (the adapter shows only titlea to titlee); a click passes it on.
				map.put("id", sonJsonObject.getString("lineid"));
				lists.add(map);
			}
			SimpleAdapter adapter=new SimpleAdapter(
					NJBusStaQueryDetailActivity.this, lists, R.layout.map_bus_poi_item, 
					new String[]{"titlea","titleb","titlec","titled","titlee"}, 
					new int[]{R.id.map_bus_poi_item_tva,R.id.map_bus_poi_item_tvb,R.id.map_bus_poi_item_tvc,R.id.map_bus_poi_item_tvd,R.id.map_bus_poi_item_tve});
			detail_lv.setAdapter(adapter);
		}
	}
	/**
	 * Only a price ending in ".0" is changed, and then every ".0" in it is removed; e.g. "2.0"
	 * gives "2", while "1.5" is returned as it is.
	 */
	private String getTicketPrice(String price) {
		if (price.endsWith(".0")) {
			return price.replace(".0", "");
		}
		return price;
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_white_return_rl:
			finish();
			break;
		}
	}
}
