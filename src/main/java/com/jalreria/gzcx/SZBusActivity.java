/*
 * Bus query screen that searches either by line name or by station name, the mode being chosen
 * with a radio group. The search button checks that the matching field is not empty, hides the
 * keyboard, shows the dialog and starts a worker thread. That thread POSTs the query, stores the
 * reply in resJsonObject and sends message 0 for a line or 1 for a station. On the UI thread
 * mHandler analyses the reply and then closes the dialog. The result is either a toast or a
 * SZBusQueryResultActivity that receives the reply text and a boolean "key" telling it how to
 * parse that text. resJsonObject is shared: the worker writes it, and the handler reads it after
 * the message arrives.
 */
package com.jalreria.gzcx;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalreria.fragment.IndexFragment;

import common.CommInterface;
import common.HttpPostData;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class SZBusActivity extends Activity implements View.OnClickListener {
	
	private RelativeLayout return_rl;
	private TextView title_tv;
	private EditText line_et;
	private EditText station_et;
	private Button search_btn;
	private RadioGroup mode_rg;
	private LinearLayout line_ll;
	private LinearLayout station_ll;
	
	/**
	 * Null after a failed request; both analyse methods then show the network toast.
	 */
	private JSONObject resJsonObject = null;
	
	/**
	 * Either "line" or "station". It selects which input is validated and which request runs.
	 */
	private String mode = "line";
	
	/**
	 * One dialog is reused for every search. It is created in initialize, so onDestroy can dismiss
	 * it unconditionally.
	 */
	private ProgressDialog mProgressDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_sz_real_bus);
		// findIds must run first, because initialize attaches listeners to the views it looks up.
		findIds();
		initialize();
	}
	
	private void findIds() {
		return_rl = (RelativeLayout) findViewById(R.id.title_white_return_rl);
		title_tv = (TextView) findViewById(R.id.title_white_name_tv);
		title_tv.setText(getString(R.string.bus_query));
		line_et = (EditText) findViewById(R.id.sz_real_bus_line_et);
		station_et = (EditText) findViewById(R.id.sz_real_bus_station_et);
		search_btn = (Button) findViewById(R.id.sz_real_bus_search_btn);
		mode_rg = (RadioGroup) findViewById(R.id.sz_real_bus_mode_rg);
		line_ll = (LinearLayout) findViewById(R.id.sz_real_bus_line_ll);
		station_ll = (LinearLayout) findViewById(R.id.sz_real_bus_station_ll);
	}
	
	private void initialize() {
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setMessage(this.getString(R.string.load_hard));
		// Both clicks go to this activity's onClick, which tells them apart by view id.
		return_rl.setOnClickListener(this);
		search_btn.setOnClickListener(this);
		station_et.setHint(this.getString(R.string.input_station_example));
		// The radio button is checked before the listener is attached, so the listener does not
		// fire for the initial state. That is why mode starts as "line" to match.
		mode_rg.check(R.id.sz_bus_mode_line_rb);
		mode_rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Any other id leaves mode and visibility unchanged.
				switch (checkedId) 
				{
				case R.id.sz_bus_mode_line_rb:
					line_ll.setVisibility(View.VISIBLE);
					station_ll.setVisibility(View.GONE);
					mode = "line";
					break;
				case R.id.sz_bus_mode_station_rb:
					mode = "station";
					line_ll.setVisibility(View.GONE);
					station_ll.setVisibility(View.VISIBLE);
					break;
				}
			}
		});
	}
	
	/**
	 * Runs on the main thread. Message 0 carries a line result and 1 a station result. The dialog
	 * is cancelled after either analysis, even one that ended in a swallowed exception.
	 */
	private Handler mHandler = new Handler()
	{
		public void handleMessage(Message msg) 
		{
			super.handleMessage(msg);
			switch (msg.what) 
			{
			case 0:
				analyzeLine();
				break;
			case 1:
				analyzeStation();
				break;
			}
			
			if(mProgressDialog.isShowing())
			{
				mProgressDialog.cancel();
			}
		}
	};
	
	private void analyzeLine()
	{
		try
		{
			// A null reply means the request failed, so the network toast is shown.
			if(resJsonObject != null)
			{
				Intent intent = new Intent(SZBusActivity.this, 
						SZBusQueryResultActivity.class);
				// the result screen reads "key" as a boolean: true for station results
				intent.putExtra("key", false);
				// A non-null reply without "LineInfo" shows neither a toast nor a result screen.
				if(resJsonObject.has("LineInfo"))
				{
					// An empty array means the server found nothing, so the no-data toast is
					// shown.
					if(resJsonObject.getJSONArray("LineInfo").length() == 0)
					{
						noDataToast();
					}
					else
					{
						intent.putExtra("name", line_et.getText().toString());
						// The reply travels as its JSON text, and the result screen parses it
						// again.
						intent.putExtra("paramaters", resJsonObject.toString());

						startActivity(intent);
						overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
					}
				}
			}
			else
			{
				netTooBadToast();
			}
		}
		catch (Exception e) {
		}
	}
	
	private void analyzeStation() 
	{
		try 
		{
			// Unlike the line path, a missing "StandInfo" key is treated the same as a null reply
			// and gets the network toast.
			if(resJsonObject != null && resJsonObject.has("StandInfo"))
			{
				if(resJsonObject.getJSONArray("StandInfo").length() == 0)
				{
					noDataToast();
				}
				else
				{
					Intent intent = new Intent(this, SZBusQueryResultActivity.class);
					intent.putExtra("key", true);
					intent.putExtra("name", station_et.getText().toString());
					intent.putExtra("paramaters", resJsonObject.toString());
					startActivity(intent);
					overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				}
			}
			else
			{
				netTooBadToast();
			}
		}
		catch (Exception e) {
		}
	}
	
	@Override
	protected void onDestroy() {
		mProgressDialog.dismiss();
		super.onDestroy();
	}
	
	/**
	 * Shows a toast with a custom view, centred and offset by 12 and 40 pixels. noDataToast uses
	 * the same layout with different text.
	 */
	private void netTooBadToast()
	{
		LayoutInflater inflater = getLayoutInflater();
		View layout = inflater.inflate(R.layout.network_ungelivable, null);
		TextView toast_tv = (TextView) layout.findViewById(R.id.gzcx_toast_tv);
		toast_tv.setText(getString(R.string.network_ungelivable));
		
		Toast toast = new Toast(getApplicationContext());
		toast.setGravity(Gravity.CENTER, 12, 40);
		toast.setDuration(Toast.LENGTH_LONG);
		toast.setView(layout);
		toast.show();
	}
	
	private void noDataToast()
	{
		LayoutInflater inflater = getLayoutInflater();
		View layout = inflater.inflate(R.layout.network_ungelivable, null);
		TextView toast_tv = (TextView) layout.findViewById(R.id.gzcx_toast_tv);
		toast_tv.setText("暂无数据");
		
		Toast toast = new Toast(getApplicationContext());
		toast.setGravity(Gravity.CENTER, 12, 40);
		toast.setDuration(Toast.LENGTH_LONG);
		toast.setView(layout);
		toast.show();
	}
	
	private void findLines() {
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("name", line_et.getText().toString()));
		// Picks the endpoint by the selected city. equals is called on the literal, so a null
		// chooseCity takes the else branch.
		if("苏州".equals(IndexFragment.chooseCity)){
			HttpPostData httpPostData = new HttpPostData("findLines.ws", params);
			// Blocking network call, run only on the worker thread started in onClick.
			resJsonObject = httpPostData.upLoadPost();
		}
		else
		{
			HttpPostData httpPostData = new HttpPostData("getBusLinesByLineName.ws", params);
			resJsonObject = httpPostData.upLoadPost();
		}
	}
	
	private void findStations() {
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("name", station_et.getText().toString()));
		// The device id comes from a static in StartupActivity.
		params.add(new BasicNameValuePair("device", StartupActivity.deviceId));
		HttpPostData httpPostData = new HttpPostData("findStands.ws", params);
		resJsonObject = httpPostData.upLoadPost();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) 
		{
		case R.id.title_white_return_rl:
			finish();
			break;
		case R.id.sz_real_bus_search_btn:
			if(mode.equals("line")){
				// Only a zero length is rejected, so input made of spaces is still sent.
				if(line_et.getText().toString().length() == 0){
					CommInterface.showToast(this, "查询内容不能为空！");
				}else{
					InputMethodManager imm=(InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
					if(imm.isActive()){ 
						imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
					}
					// Shown on the UI thread before the worker starts, so mHandler's isShowing
					// check finds it open.
					mProgressDialog.show();
					new Thread(new Runnable() {
						@Override
						public void run() {
							// resJsonObject is written before the message is sent, so the handler
							// reads this search's reply.
							findLines();
							mHandler.sendEmptyMessage(0);
						}
					}).start();
				}
			}else if(mode.equals("station")){
				if(station_et.getText().toString().length() == 0){
					CommInterface.showToast(this, "查询内容不能为空！");
				}else{
					InputMethodManager imm=(InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
					if(imm.isActive()){ 
						imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
					}
					mProgressDialog.show();
					new Thread(new Runnable() {
						@Override
						public void run() {
							findStations();
							// Message 1 makes mHandler run analyzeStation on the reply
							// findStations stored.
							mHandler.sendEmptyMessage(1);
						}
					}).start();
				}
			}
			break;
		}
	}
}
