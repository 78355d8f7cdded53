/*
 * Shows one traffic news article. When the intent has an id, it is posted with the device id to
 * getTrafficNewsDetail.ws on a worker thread while a progress dialog shows. The reply is stored in
 * resJsonObject, and message 0 lets mHandler on the main thread load the HTML content into the
 * WebView and the date into date_tv, then cancel the dialog. The title comes straight from the
 * intent's title extra.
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
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import common.HttpPostData;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class TraInfoDeatilActivity extends Activity {
	// 控件
	private TextView title_tv, date_tv;
	private WebView content_wv;

	// 参数
	private String id = "";
	/**
	 * Written by the worker thread before it sends message 0, and read only in analyzeData on the
	 * main thread.
	 */
	private JSONObject resJsonObject = null;
	private ProgressDialog mProgressDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 去掉标题栏
		setContentView(R.layout.activity_tra_info_deatil);
		findIds();
		initialize();
	}

	private void findIds() {
		content_wv = (WebView) this.findViewById(R.id.tra_info_detail_wv);
		date_tv = (TextView) this.findViewById(R.id.tra_info_detail_tvb);
		title_tv = (TextView) this.findViewById(R.id.title_white_name_tv);

		RelativeLayout return_rl = (RelativeLayout) this.findViewById(R.id.title_white_return_rl);
		return_rl.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();

			}
		});
	}

	private void initialize() {
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setMessage(getString(R.string.load_hard));
		// 跳转
		Intent intent = getIntent();
		if (intent.hasExtra("id")) {
			id = intent.getStringExtra("id");
			// The dialog is shown only when a request is started, so it is only left up while a
			// reply is pending.
			mProgressDialog.show();
			getData();
		}

		if (intent.hasExtra("title")) {
			title_tv.setText(intent.getStringExtra("title"));
		}
	}

	// 获取数据
	private void getData() {
		// 开启线程
		new Thread(new Runnable() {

			@Override
			public void run() {
				List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
				params.add(new BasicNameValuePair("messageId", id));
				params.add(new BasicNameValuePair("device", StartupActivity.deviceId));

				HttpPostData httpPostData = new HttpPostData("getTrafficNewsDetail.ws", params);
				resJsonObject = httpPostData.upLoadPost();
				mHandler.sendEmptyMessage(0);
			}
		}).start();
	}

	private void analyzeData() throws JSONException, ParseException {
		if (null != resJsonObject) {
			if (resJsonObject.has("content")) {
				// With a null base URL, text/html and utf-8, the content string is rendered as an
				// HTML page; relative links in it have no base to resolve against.
				content_wv.loadDataWithBaseURL(null, resJsonObject.getString("content"), "text/html", "utf-8", null);
			}
			if (resJsonObject.has("date")) {
				SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
				// parse reads the leading yyyy-MM-dd part and ignores trailing text such as a
				// time, so format reduces the value to the date alone.
				date_tv.setText(dateFormat.format(dateFormat.parse(resJsonObject.getString("date"))));
			}
		}
	}

	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				try {
					analyzeData();
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (ParseException e) {
					e.printStackTrace();
				}
				// This sits after both catches, so the dialog is cancelled even when the content
				// or the date fails to parse.
				if (mProgressDialog.isShowing()) {
					mProgressDialog.cancel();
				}
			}
		}
	};
}
