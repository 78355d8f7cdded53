/*
 * Shows one enforcement officer's details, fetched from findMemberDetail.ws with the "uid" extra
 * sent by the search list. init starts the request on a worker thread only when uid is present and
 * non-empty. The reply is kept in resJsonObject, and mHandler, on the main thread, fills six text
 * views from its "member" object and then dismisses the progress dialog. Without a uid no request
 * is made, and the views keep their layout text.
 */
package com.jalreria.gzcx;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import common.HttpPostData;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class LAwExecutorDetailActivity extends Activity{

	private RelativeLayout return_rl;
	private TextView name_tv;
	private TextView sex_tv;
	private TextView certification_num_tv;
	private TextView law_category_tv;
	private TextView law_area_tv;
	private TextView work_unit_tv;

	private JSONObject resJsonObject = null;
	/**
	 * Set from the intent in init and read by the worker thread, so it must be set before
	 * threadExecutorDetail starts.
	 */
	private String uid = null;
	private ProgressDialog loadDialog = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_law_executor_detail);
		findIds();
		init();
		setListeners();
	}
	
	private void findIds() {
		return_rl = (RelativeLayout) findViewById(R.id.title_white_return_rl);
		((TextView) findViewById(R.id.title_white_name_tv)).setText("执法人员查询");
		name_tv = (TextView) findViewById(R.id.law_excutor_detail_tva);
		sex_tv = (TextView) findViewById(R.id.law_excutor_detail_tvb);
		certification_num_tv = (TextView) findViewById(R.id.law_excutor_detail_tvc);
		law_category_tv = (TextView) findViewById(R.id.law_excutor_detail_tvd);
		law_area_tv = (TextView) findViewById(R.id.law_excutor_detail_tve);
		work_unit_tv = (TextView) findViewById(R.id.law_excutor_detail_tvf);
	}
	
	private void init() {
		loadDialog = new ProgressDialog(this);
		loadDialog.setMessage(getString(R.string.load_hard));
		loadDialog.setCancelable(true);
		loadDialog.setCanceledOnTouchOutside(false);
		uid = getIntent().getStringExtra("uid");
		if (uid != null && !uid.isEmpty()) {
			loadDialog.show();
			threadExecutorDetail();
		}
		
	}
	
	private void threadExecutorDetail() {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				List<BasicNameValuePair> nameValuePairs=new ArrayList<BasicNameValuePair>();
				BasicNameValuePair uid_name = new BasicNameValuePair("uid", uid);
				nameValuePairs.add(uid_name);
				HttpPostData httpPostData=new HttpPostData("findMemberDetail.ws", nameValuePairs);
				resJsonObject=httpPostData.upLoadPost();
				mHandler.sendEmptyMessage(0);
			}
		}).start();
	}
	
	/**
	 * The dialog is dismissed after parsing whether or not a JSONException was thrown, so a
	 * malformed reply still ends the spinner.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 0) {
				try {
					analyzeExecutorDetail();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				loadDialog.dismiss();
			}
		}
		
	};
	
	/**
	 * A null reply and a reply without "member" show the same toast. If any of the six fields is
	 * missing, getString throws, and the fields set before it keep their new text.
	 */
	private void analyzeExecutorDetail() throws JSONException {
		if (resJsonObject != null) {
			if (resJsonObject.has("member")) {
				JSONObject sonObject = resJsonObject.getJSONObject("member");
				name_tv.setText(sonObject.getString("name"));
				sex_tv.setText(sonObject.getString("sex"));
				certification_num_tv.setText(sonObject.getString("no"));
				law_category_tv.setText(sonObject.getString("category"));
				law_area_tv.setText(sonObject.getString("area"));
				// Only the work unit gets a label prefix; the other values are shown bare.
				work_unit_tv.setText("工作单位：" +sonObject.getString("unit"));
			}else{
				Toast.makeText(LAwExecutorDetailActivity.this, "无法获取执法人员信息", Toast.LENGTH_SHORT).show();
			}
		}else{
			Toast.makeText(LAwExecutorDetailActivity.this, "无法获取执法人员信息", Toast.LENGTH_SHORT).show();
		}
	} 
	
	private void setListeners() {
		return_rl.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}

	
}
