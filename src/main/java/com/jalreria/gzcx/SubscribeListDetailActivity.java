/*
 * Shows one subscribed message, fetched from getMessageDetail.ws by the id passed in the intent.
 * initialize shows a progress dialog and sets the header title. If an id is present, it starts a
 * worker thread that stores the reply in resDetailJson and posts message 0; the handler then
 * parses the reply into the views and closes the dialog. Without an id, no request is made and the
 * dialog stays shown. The back key and the return button both go through back(), which chooses
 * between closing the page and opening the main screen, based on a persisted flag.
 */
package com.jalreria.gzcx;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalreria.control.RichTextView;

import common.HttpPostData;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class SubscribeListDetailActivity extends Activity {
	private TextView subHead_tv ;
	private TextView title_tv ;
	private TextView time_tv ;
	private RichTextView content_tv ;
	/**
	 * Written on the worker thread and read by analyseData on the main thread after message 0.
	 */
	private JSONObject resDetailJson ;
	private String id ;
	private ProgressDialog mProgressDialog = null ;
	private RelativeLayout return_rl ;
	private SimpleDateFormat dateFormat ;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);		
		setContentView(R.layout.activity_sub_list_detail);
		findIds() ;
		initialize() ;
		setListeners() ;
	}
	
	/**
	 * 组件初始化
	 */
	private void findIds() {
		return_rl = (RelativeLayout) findViewById(R.id.title_white_return_rl) ;
		title_tv = (TextView) findViewById(R.id.title_white_name_tv) ;
		time_tv = (TextView) findViewById(R.id.sub_list_detail_time_tv) ;
		subHead_tv = (TextView) findViewById(R.id.sub_list_detail_title_tv) ;
		content_tv = (RichTextView) findViewById(R.id.sub_list_detail_content_tv) ;
	}
	
	private void initialize() {	
		dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm") ;
		mProgressDialog = new ProgressDialog(this) ;
		mProgressDialog.setMessage(getString(R.string.load_hard));
		mProgressDialog.show(); 
		
		Intent intent = getIntent();	
		if (intent.hasExtra("title")) {
			title_tv.setText(intent.getStringExtra("title"));
		}
		if (intent.hasExtra("id")) {
			id = intent.getStringExtra("id") ;
			
			new Thread(new Runnable() {				
				@Override
				public void run() {
					upLoadData() ;
					mHandler.sendEmptyMessage(0) ;
				}
			}).start() ;	
		}	
	}	
	
	private void upLoadData() {
		List<BasicNameValuePair> params = new LinkedList<BasicNameValuePair>() ;			
		params.add(new BasicNameValuePair("messageId", id)) ;
		params.add(new BasicNameValuePair("device", StartupActivity.deviceId)) ;	
		HttpPostData httpPostData = new HttpPostData("getMessageDetail.ws",params) ;
		resDetailJson = httpPostData.upLoadPost() ;	
	}
	
	private Handler mHandler = new Handler(){
		
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				analyseData() ;
				if (mProgressDialog != null) {
					if (mProgressDialog.isShowing()) {
						mProgressDialog.cancel();
					}
				}
				break;

			default:
				break;
			}
			super.handleMessage(msg) ;
		};
	};
	
	private void analyseData() {
		
		// A null reply or one without "message" leaves all views as they are; the dialog is still
		// closed by the handler.
		if (resDetailJson != null && resDetailJson.has("message")) {
			try {
				JSONObject sonJsonObject = resDetailJson.getJSONObject("message");
				String title_str = sonJsonObject.getString("title") ;
				if(title_str.startsWith("()")){
					title_str = title_str.replace("()", "") ;
			    }
				subHead_tv.setText(title_str) ;
		
				
				ArrayList<HashMap<String,String>> contentLists = new ArrayList<HashMap<String,String>>() ;
				// Images go first in contentLists, in array order, followed by one text entry. A
				// missing "image" array throws JSONException after the title is set, so the
				// content and date stay empty.
				for(int i = 0 ;i < sonJsonObject.getJSONArray("image").length() ; i++){
					HashMap<String,String> imageMap = new HashMap<String, String>() ;
					imageMap.put("type", "image") ;
					imageMap.put("value", sonJsonObject.getJSONArray("image").getString(i)) ;
					contentLists.add(imageMap) ;					
				}
				HashMap<String,String> textMap = new HashMap<String, String>() ;
				textMap.put("type", "text") ;
				String content_str = sonJsonObject.getString("content") ;
				if(content_str.startsWith("()")){
					content_str = content_str.replace("()", "") ;
			    }
				textMap.put("value", content_str) ;
				
				contentLists.add(textMap) ;
				// RichTextView receives the list of maps, each with a "type" of image or text and
				// its "value".
				content_tv.setText(contentLists) ;
					
				if(sonJsonObject.has("date")){					
					// The date is shown only when present, normalized to minutes and prefixed with
					// a fixed source label.
					time_tv.setText("来源：江苏交通\t"+dateFormat.format(dateFormat.parse(sonJsonObject.getString("date")))) ;
				}
				
				
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		
	}
	
	/**
	 * When the stored "land" flag is false, it is set, the main screen is opened at
	 * curindex 0, and then this page closes. Once the flag is set, back only closes the page. The
	 * flag persists in GzcxSetting.
	 */
	private void back(){
		SharedPreferences sharedPreferences = getSharedPreferences("GzcxSetting",MODE_PRIVATE) ;		
		if (sharedPreferences.getBoolean("land", false)) {
			finish() ;
		}else{
			SharedPreferences.Editor editor = sharedPreferences.edit() ;
			editor.putBoolean("land", true) ;
			editor.commit() ;
			Intent intent = new Intent();
			intent.setClass(this, IndexActivity.class);
			Bundle bindData = new Bundle();
			bindData.putInt("curindex", 0);
			startActivity(intent.putExtras(bindData));
			finish() ;
		}
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// back() decides whether to open the main screen; the event is then still passed on to
		// super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {			
			back() ;// 返回键事件		 
		}
		return super.onKeyDown(keyCode, event);
	}
	
	private void setListeners(){
		return_rl.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			    back() ;
			}
		});
		
	
		
	}

}
