/*
 * Searches the stops that match a name in a city and lists them. initialize reads the "station"
 * and "city" extras, shows a progress dialog and starts a worker thread that posts them to
 * getBusStand.ws. The worker stores the reply in resJsonObject and sends message 0, so analyzeData
 * builds rows of stop name and line text on the main thread. Tapping a row opens
 * NJBusStaQueryDetailActivity with that stop's guid, its name and the city.
 */
package com.jalreria.gzcx;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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

public class NJBusStaQueryResultActivity extends Activity{
	private RelativeLayout return_rl;
	private ListView result_lv;
	private TextView title_tv;
	private JSONObject resJsonObject=null;//回应
	private ProgressDialog mProgressDialog=null;//等待框
	private String station=null;
	private String city=null;
	/**
	 * Cancels the dialog both after parsing and on a JSONException, which is also logged under the
	 * class name.
	 */
	private Handler mHandler=new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what==0) {
				try {
					analyzeData();
					if (mProgressDialog!=null&&mProgressDialog.isShowing()) {
						mProgressDialog.cancel();
					}
				} catch (JSONException e) {
					if (mProgressDialog!=null&&mProgressDialog.isShowing()) {
						mProgressDialog.cancel();
					}
					Log.e("NJBusStaQueryResultActivity", e.toString());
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
		return_rl=(RelativeLayout) findViewById(R.id.title_white_return_rl);	
		result_lv=(ListView) findViewById(R.id.map_bus_poi_lv);
		title_tv=(TextView) findViewById(R.id.title_white_name_tv);
	}
	private void initialize(){
		mProgressDialog=new ProgressDialog(this);
		mProgressDialog.setMessage(getString(R.string.load_hard));
		mProgressDialog.show();
		Intent intent=getIntent();
		// Without a "station" extra no request is sent and the dialog stays open.
		if (intent.hasExtra("station")) {
			station=intent.getStringExtra("station");
			title_tv.setText(station);
			if (intent.hasExtra("city")) {
				city=intent.getStringExtra("city");
			}
			initializeStas();
		}
	}
	/**
	 * 初始化公交站台列表
	 */
	private void initializeStas(){
		new Thread(new Runnable() {
			public void run() {
				List<BasicNameValuePair> params=new ArrayList<BasicNameValuePair>();
				params.add(new BasicNameValuePair("name", station));
				params.add(new BasicNameValuePair("city", city));
				params.add(new BasicNameValuePair("device", StartupActivity.deviceId));
				HttpPostData httpPostData=new HttpPostData("getBusStand.ws", params);
				resJsonObject=httpPostData.upLoadPost();
				mHandler.sendEmptyMessage(0);
			}
		}).start();
	}
	private void analyzeData() throws JSONException {
		if (resJsonObject!=null&&resJsonObject.has("stands")) {
			JSONArray childArray=resJsonObject.getJSONArray("stands");
			// finish() does not return early; the loop below runs zero times, an empty adapter is
			// set, and the activity then closes.
			if (childArray.length()==0) {//总长度为0的时候提示没有数据,并退出此Activity
				View view=getLayoutInflater().inflate(R.layout.network_ungelivable, null);
				TextView text=(TextView) view.findViewById(R.id.gzcx_toast_tv);
				text.setText("暂无数据");
				Toast toast=new Toast(getApplicationContext());
				toast.setGravity(Gravity.CENTER, 12, 40);
				toast.setDuration(Toast.LENGTH_LONG);
				toast.setView(view);
				toast.show();
				finish();
			}
			ArrayList<HashMap<String, String>> lists=new ArrayList<HashMap<String,String>>();
			for (int i=0;i<childArray.length();i++) {
				JSONObject sonJsonObject=childArray.getJSONObject(i);
				HashMap<String, String> map=new HashMap<String, String>();
				String name=sonJsonObject.getString("name");
				// The stop name without 公交站 is stored under both "road" and "name". "road" travels
				// on as roadName and later becomes selStr on the line detail screen.
				if (name.contains("公交站")) {
					name=name.replace("公交站", "");
				}
				map.put("road", name);
				map.put("guid", sonJsonObject.getString("guid"));
				map.put("name", name);
				// The "line" text fills the second column of each row.
				map.put("line", sonJsonObject.getString("line"));
				lists.add(map);
			}
			SimpleAdapter adapter=new SimpleAdapter(
					NJBusStaQueryResultActivity.this, lists, R.layout.nj_bus_sta_result_list_item, 
					new String[]{"name","line"}, new int[]{R.id.nj_bus_result_item_tva,R.id.nj_bus_result_item_tvb});
			result_lv.setAdapter(adapter);
		}else{
			if (mProgressDialog.isShowing()) {
				mProgressDialog.cancel();
			}
		}
	}
	private void setListeners(){
		return_rl.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		result_lv.setOnItemClickListener(new OnItemClickListener() {
			@SuppressWarnings("unchecked")
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// SimpleAdapter returns the HashMap built for this row in analyzeData.
				HashMap<String, String> map=(HashMap<String, String>) arg0.getAdapter().getItem(arg2);
				Intent intent=new Intent(NJBusStaQueryResultActivity.this, NJBusStaQueryDetailActivity.class);
				intent.putExtra("id", map.get("guid"));
				intent.putExtra("roadName", map.get("road"));
				// Passes the city on so NJBusStaQueryDetailActivity can hand it to the line detail
				// screen.
				intent.putExtra("city", city);
				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		});
	}
}
