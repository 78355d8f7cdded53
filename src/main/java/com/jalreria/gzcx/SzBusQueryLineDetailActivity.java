/*
 * Shows the stops of one bus line, fetched from findLineDetail.ws by the guid in the intent.
 * initialize shows a cancelable progress dialog and sets the title from "name". It then starts a
 * worker thread that stores the reply in resJsonObject and posts message 0 to mHandler. The
 * handler calls analyzeData on the main thread, which lists the stop names and puts the first and
 * last stops in the from/to labels. An empty stop list, a missing reply or a JSON error shows a
 * toast and closes the page.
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
import android.widget.TextView;
import android.widget.Toast;

import com.jalreria.data.MapBusDetailAdapter;

import common.CommInterface;
import common.HttpPostData;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 公交出行详情页
 */
public class SzBusQueryLineDetailActivity extends Activity implements View.OnClickListener{
	private TextView title_tv ;
	private RelativeLayout return_rl ;
	private ListView detail_lv ;
	/**
	 * Stop names in the order the server returns them; rebuilt on each parse.
	 */
	private ArrayList<String> posLists = null ;
	private MapBusDetailAdapter positiveAdapter = null ;
	private TextView from_tv,to_tv ;
	private JSONObject resJsonObject = null ;
	private ProgressDialog mProgressDialog = null ;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_map_bus_poi_detail);
		findIds() ;
		initialize() ;
		setListeners() ;
	}
	
	/**
	 * 组件初始化
	 */
	private void findIds() {
		title_tv =(TextView) findViewById(R.id.map_bus_poi_detail_name_tv) ;
		return_rl = (RelativeLayout) findViewById(R.id.map_bus_poi_detail_name_return_rl) ;
		detail_lv = (ListView) findViewById(R.id.map_bus_poi_detail_lv) ;
		from_tv = (TextView) findViewById(R.id.map_bus_poi_detail_from_tv) ;
		to_tv = (TextView) findViewById(R.id.map_bus_poi_detail_to_tv) ;
	}
	private void setListeners() {
		return_rl.setOnClickListener(this) ;
	}
	
	/**
	 * 数据初始化
	 */
	private void initialize() {
		mProgressDialog = new ProgressDialog(this) ;
		mProgressDialog.setMessage(getString(R.string.load_hard));
		mProgressDialog.setCancelable(true) ;
		mProgressDialog.show() ;
		
		Intent intent = getIntent() ;
		if (intent.hasExtra("name")) {
			title_tv.setText(intent.getStringExtra("name"));
		}
		// Without a guid no request starts, so the dialog stays until the user cancels it.
		if(intent.hasExtra("guid")){			
			initializeList(intent.getStringExtra("guid"));			
		}
	}
	private void initializeList(final String guid){
		new Thread(new Runnable() {			
			@Override
			public void run() {				
				List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>() ;				
				params.add(new BasicNameValuePair("guid", guid)) ;
				params.add(new BasicNameValuePair("device", StartupActivity.deviceId)) ;
				HttpPostData httpPostData = new HttpPostData("findLineDetail.ws", params) ;
				// Assigned on the worker thread and read only after the handler receives message
				// 0.
				resJsonObject = httpPostData.upLoadPost() ;
				mHandler.sendEmptyMessage(0) ;			
			}
		}).start() ;
	}
	private void analyzeData() throws JSONException{
		if(resJsonObject != null && resJsonObject.has("StandInfo")){
			posLists = new ArrayList<String>() ;
			JSONArray childArray = resJsonObject.getJSONArray("StandInfo") ;
			if(childArray.length() != 0){
				for (int i = 0; i < childArray.length(); i++) {
					JSONObject sonJsonObject = childArray.getJSONObject(i) ;
					posLists.add(sonJsonObject.getString("name")) ;
					// The else-if means a one-stop line sets only from_tv: with length 1, i is 0,
					// so to_tv keeps its layout text.
					if(i == 0){
						from_tv.setText(sonJsonObject.getString("name")) ;
					}else if(i == (childArray.length()-1)){
						to_tv.setText(sonJsonObject.getString("name")) ;				
					}
				}
				positiveAdapter = new MapBusDetailAdapter(this, posLists, null);
			    detail_lv.setAdapter(positiveAdapter);
			}else{
				// A reply with an empty StandInfo array gets a "暂无数据" toast instead of the network
				// message.
				View layout = getLayoutInflater().inflate(R.layout.network_ungelivable, null);
				TextView textView = (TextView) layout.findViewById(R.id.gzcx_toast_tv);
				textView.setText("暂无数据") ;

				Toast toast = new Toast(getApplicationContext());
				toast.setGravity(Gravity.CENTER, 12, 40);
		    	toast.setDuration(Toast.LENGTH_LONG);
		    	toast.setView(layout);
		    	toast.show();	
		    	finish();
			}
		}else{
			View layout = getLayoutInflater().inflate(R.layout.network_ungelivable, null);
			TextView textView = (TextView) layout.findViewById(R.id.gzcx_toast_tv);
			textView.setText(getString(R.string.network_ungelivable)) ;

			Toast toast = new Toast(getApplicationContext());
			toast.setGravity(Gravity.CENTER, 12, 40);
	    	toast.setDuration(Toast.LENGTH_LONG);
	    	toast.setView(layout);
	    	toast.show();	
	    	finish();
		}		
		
	}
	
	private Handler mHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg) ;
			if(msg.what == 0){
				try {
					analyzeData();
					// mProgressDialog is assigned in initialize() before any request starts, so it is
					// non-null here.
					if (mProgressDialog.isShowing()) {
						mProgressDialog.cancel();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// A malformed stop entry is a failure like a reply without "StandInfo".
					mProgressDialog.cancel();
					CommInterface.showToast(SzBusQueryLineDetailActivity.this, getString(R.string.network_ungelivable));
					finish();
				}
			}
		};
	};

	@Override
	protected void onDestroy() {
		// Dismissing here closes a dialog that is still showing when the page is left early. The
		// dialog is always set, because onCreate runs initialize.
		mProgressDialog.dismiss();
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.map_bus_poi_detail_name_return_rl:
			finish() ;
			break;
		}
	}
}
