/*
 * Shows a paged list of subscribed messages for one message type, picked by an index into two
 * string-array resources and fetched from getMessageList.ws. onCreate takes the index and title
 * from the intent, then initialize wires the list, shows a progress dialog, fires a clearBadge.ws
 * post on its own thread and starts the first load. Each load runs upLoadData on a worker thread,
 * which stores the reply in resJson, then posts message 0 to mHandler; on the main thread the
 * handler stops the pull indicators, parses the reply into lists and hides the dialog. timeStamp
 * carries the date of the last parsed message into the next request, and onRefresh resets it to
 * null to start from the first page.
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
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalreria.control.XListView;
import com.jalreria.data.SubListAdapter;

import common.HttpPostData;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订阅消息列表页
 */
public class SubscribeListActivity extends Activity implements XListView.IXListViewListener {
	private XListView listView ;
	/**
	 * Rows shared with SubListAdapter; each map holds the keys title, content, date and id. Rows
	 * are added only in analyseData on the main thread and cleared in onRefresh.
	 */
	private ArrayList<HashMap<String, String>> lists ;	
	private SubListAdapter adapter ;
	private String[] subCodeLists ;
	private String[] subLists ;
	private RelativeLayout return_rl ;
	private TextView title ;
	private SimpleDateFormat dateFormat ;
	/**
	 * Written by a worker thread in upLoadData and read by analyseData after the handler message
	 * arrives; null when the post returned no reply.
	 */
	private JSONObject resJson = null ;
	/**
	 * Date string of the last message in the most recently parsed page, sent as the timestamp
	 * parameter; null requests the first page.
	 */
	private String timeStamp = null ;	
	/**
	 * Selects the entry in both resource arrays, so it must hold a valid index before initialize()
	 * runs, because both server calls read subCodeLists[index].
	 */
	private int index = -1;
	private ProgressDialog mProgressDialog = null ;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_subscribe_lv);
		findIds();
		initialize();
		setListeners();
	}
	/**
	 * 组件初始化
	 */
	private void findIds() {
		listView = (XListView) findViewById(R.id.sub_list_lv);
		
		return_rl = (RelativeLayout) findViewById(R.id.title_white_return_rl);
		title = (TextView) findViewById(R.id.title_white_name_tv);
		
		subCodeLists = getResources().getStringArray(R.array.sub_code_lists);
		subLists = getResources().getStringArray(R.array.subscribe_lists);
		lists = new ArrayList<HashMap<String,String>>();
		dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");		
		
		Intent intent = getIntent();
		// The "default" extra picks both the index and the title from subLists; an extra value of
		// -1 leaves the title unset.
		if (intent.hasExtra("default")) {
			index = intent.getIntExtra("default", -1) ;
			if (index != -1) {
				title.setText(subLists[index]);
			}
		}
		// A "message" extra overrides any default: the index becomes 0 and the extra text becomes
		// the title. With neither extra the index stays -1.
		if (intent.hasExtra("message")) {
			index = 0;
			title.setText(intent.getStringExtra("message"));
		}
	}
	
	private void initialize(){
		//设置是否允许上拉和下滑
		listView.setPullRefreshEnable(true) ;
		listView.setPullLoadEnable(true) ;
		//设置XListViewListener
		listView.setXListViewListener(this);		
		//设置数据适配器
		adapter = new SubListAdapter(this, lists) ;
		listView.setAdapter(adapter);		
		mProgressDialog = new ProgressDialog(this) ;
		mProgressDialog.setMessage(getString(R.string.load_hard));
		mProgressDialog.show(); 
		
		// clearBadge.ws is posted on a separate thread, with no ordering against the list load
		// started just below.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				clearMsg() ;
			}
		}).start() ;
		//加载数据
		onRefresh() ;
	}
	/**
	 * 自动停止刷新
	 */
	private void onLoad() {		
		listView.stopRefresh();
		listView.stopLoadMore();
		//设置刷新时间
		listView.setRefreshTime(dateFormat.format(new Date(System.currentTimeMillis())));
	}
	/**
	 * 远程获取数据
	 */
	private void upLoadData(){		
		List<BasicNameValuePair> params = new LinkedList<BasicNameValuePair>() ;			
		params.add(new BasicNameValuePair("device", StartupActivity.deviceId));			
		params.add(new BasicNameValuePair("timestamp", timeStamp));			
		params.add(new BasicNameValuePair("type", subCodeLists[index])) ;
		HttpPostData httpPostData = new HttpPostData("getMessageList.ws", params);
		resJson = httpPostData.upLoadPost() ;		
	}
	/**
	 * 解析
	 */
	private void analyseData(){		
		
		if (resJson != null && resJson.has("message")) {
			JSONArray childArray;
			try {
				childArray = resJson.getJSONArray("message");
				
				// An empty page tells the list that there is nothing more to load; the loop below
				// then adds nothing.
				if(childArray.length() == 0){
					listView.loadOver() ;
				}
				for (int i = 0; i < childArray.length(); i++) {				
					JSONObject sonJsonObject = childArray.getJSONObject(i);
					
					HashMap<String,String> map = new HashMap<String,String>() ;
					String title_str = sonJsonObject.getString("title") ;
					// replace removes every "()" in the string, not only the leading one, so
					// "()a()b" becomes "ab".
					if(title_str.startsWith("()")){
						title_str = title_str.replace("()", "") ;
				    }
					map.put("title", title_str);
					String content = sonJsonObject.getString("summary") ;
					if(content.startsWith("()")){
						content = content.replace("()", "") ;
				    }
					map.put("content", content) ;	
					String date = sonJsonObject.getString("date") ;				
					// Parsing and re-formatting with the same pattern drops anything after the
					// minutes, so "2020-01-02 03:04:59" gives "2020-01-02 03:04". A date that does
					// not match throws ParseException, which ends the loop with the earlier rows
					// kept and timeStamp unchanged.
					map.put("date", dateFormat.format(dateFormat.parse(date)));					
					map.put("id", sonJsonObject.getString("id")) ;
					lists.add(map) ;
					if(i == (childArray.length()-1)){
						timeStamp = date ;
					}
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (ParseException e) {
				e.printStackTrace();
			}
			
			
		}
		//刷新
		adapter.notifyDataSetChanged();
		// No rows at all, including a failed first request, shows a "暂无数据" toast and closes the
		// page.
		if(lists.size() == 0){
			View layout = getLayoutInflater().inflate(R.layout.network_ungelivable, null);
			TextView textView = (TextView) layout.findViewById(R.id.gzcx_toast_tv);
			textView.setText("暂无数据") ;

			Toast toast = new Toast(getApplicationContext());
			toast.setGravity(Gravity.CENTER, 12, 40);
	    	toast.setDuration(Toast.LENGTH_LONG);
	    	toast.setView(layout);
	    	toast.show();
	    	finish() ;
		}

	}
	/**
	 * 消除离线信息
	 */
	private void clearMsg() {
			
		List<BasicNameValuePair> params = new LinkedList<BasicNameValuePair>() ;			
		params.add(new BasicNameValuePair("device", StartupActivity.deviceId));						
		params.add(new BasicNameValuePair("type", subCodeLists[index])) ;
		HttpPostData httpPostData = new HttpPostData("clearBadge.ws", params) ;
		httpPostData.upLoadPost() ;
	}
	/**
	 * 添加监听
	 */
	private void setListeners() {
		return_rl.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish() ;				
			}
		});
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				Intent intent = new Intent(SubscribeListActivity.this,SubscribeListDetailActivity.class);
				// The row is looked up at position - 1, so list position 1 maps to lists entry 0.
				intent.putExtra("id", lists.get(position - 1).get("id")) ;
				intent.putExtra("title", title.getText().toString()) ;				
				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		});		
	}
	
	@Override
	public void onRefresh() {
		// The old rows and timestamp are cleared before the worker starts, so the request asks for
		// the first page again.
		timeStamp = null ;
		lists.clear() ;
		adapter.notifyDataSetChanged();
		listView.refreshMore() ;
		
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				upLoadData() ;
				mHandler.sendEmptyMessage(0) ;
			}
		}).start() ;
	}
	@Override
	public void onLoadMore() {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				upLoadData() ;
				mHandler.sendEmptyMessage(0) ;
			}
		}).start() ;
	}
	/**
	 * Created by the default constructor on the main thread, so handleMessage runs on the main
	 * thread, where views may be touched.
	 */
	private Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) {			
			switch (msg.what) {
			case 0:
				// Indicators are stopped before parsing, because analyseData may finish the
				// activity when no rows are present.
				onLoad() ;
				analyseData() ;
				if (listView.getVisibility() == View.INVISIBLE) {
					listView.setVisibility(View.VISIBLE) ;
				}	
				if (mProgressDialog != null) {
					if (mProgressDialog.isShowing()) {
						mProgressDialog.cancel();					
					}
				}
				
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		};
	};

	
}
