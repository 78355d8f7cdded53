/*
 * Looks up the status of a permit application by the code typed in, posting it to
 * queryApplyResult.ws on a worker thread. A search click rejects an empty code, then shows the
 * progress dialog and hides the keyboard before the request starts. The reply goes into
 * resJsonObject, and mHandler checks it on the main thread. A reply whose "result" object has at
 * least one key is passed as a JSON string to LicenseQueryDetailActivity; the other outcomes show
 * a "no such record" toast.
 */
package com.jalreria.gzcx;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import common.HttpPostData;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class LicenseQueryActivity extends Activity{

	private RelativeLayout return_rl;
	private EditText id_et;
	private EditText psw_et;
	private Button search_btn;
	
	/**
	 * Written by the worker thread and read by the handler after its message arrives.
	 */
	private JSONObject resJsonObject = null;
	private ProgressDialog loadDialog = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_license_query);
		findIds();
		init();
		setListeners();
	}
	
	private void findIds() {
		return_rl = (RelativeLayout) findViewById(R.id.title_white_return_rl);
		((TextView) findViewById(R.id.title_white_name_tv)).setText("许可办理查询");
		id_et = (EditText) findViewById(R.id.license_query_eta);
		psw_et = (EditText) findViewById(R.id.license_query_etb);
		search_btn = (Button) findViewById(R.id.license_query_btn);
	}
	
	private void init() {
		loadDialog = new ProgressDialog(LicenseQueryActivity.this);
		loadDialog.setMessage(getString(R.string.load_hard));
		loadDialog.setCancelable(true);
		loadDialog.setCanceledOnTouchOutside(false);
	}
	
	private void setListeners() {
		return_rl.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
		search_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Only the code field is checked, and whitespace-only input passes this test.
				if (id_et.getText().toString().length() == 0) {
					Toast.makeText(LicenseQueryActivity.this, "编号不能为空", Toast.LENGTH_SHORT).show();
					return;
				}
				loadDialog.show();
				hideSoftWindow(v);
				threadQuery();
			}
		});
	}
	
	private void hideSoftWindow(View v) {
		InputMethodManager imm = (InputMethodManager) getApplicationContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		  if (imm.isActive()) {
		         imm
		                 .hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
		  }  
	}

	private void threadQuery() {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				List<BasicNameValuePair> nameValuePairs=new ArrayList<BasicNameValuePair>();
				// The code is the request's only parameter.
				BasicNameValuePair codeBasicNameValuePair=new BasicNameValuePair("code", id_et.getText().toString());
				nameValuePairs.add(codeBasicNameValuePair);
				HttpPostData httpPostData=new HttpPostData("queryApplyResult.ws", nameValuePairs);
				resJsonObject=httpPostData.upLoadPost();
				mHandler.sendEmptyMessage(0);
			}
		}).start();
	}
	
	/**
	 * The dialog is dismissed after analyzeQuery even when it throws.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 0) {
				try {
					analyzeQuery();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				loadDialog.dismiss();
			}
		}
		
	};
	
	
	/**
	 * getJSONObject throws if "result" is present but is not an object, for example a plain
	 * string. The handler catches that, so neither the detail screen nor a toast appears.
	 */
	private void analyzeQuery() throws JSONException {
		if (resJsonObject != null) {
			if (resJsonObject.has("result")) {
				if (resJsonObject.getJSONObject("result").length() > 0) {
					Intent intent = new Intent(LicenseQueryActivity.this, LicenseQueryDetailActivity.class);
					// The whole reply is handed over as text, not just "result"; the detail screen
					// parses it again and reads "result" from it.
					intent.putExtra("result", resJsonObject.toString());
					startActivity(intent);
				}else{
					Toast.makeText(LicenseQueryActivity.this, "无此许可办理状态信息", Toast.LENGTH_SHORT).show();
				}
				
			}else{
				Toast.makeText(LicenseQueryActivity.this, "无此许可办理状态信息", Toast.LENGTH_SHORT).show();
			}
		}else{
			Toast.makeText(LicenseQueryActivity.this, "无此许可办理状态信息", Toast.LENGTH_SHORT).show();
		}
	}
	
}
