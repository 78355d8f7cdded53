/*
 * Shows paged search results for a departure/arrival pair in a pull-to-refresh XListView.
 * initialize reads the two extras, sets the title, starts the first refresh and shows a progress
 * dialog. onRefresh and onLoadMore each start a worker thread. The worker posts the query through
 * getListData, advances skip by num and messages mHandler. On the main thread, mHandler runs
 * analyzeData, which turns the "coach" JSON array into rows appended to lists, and then cancels
 * the dialog. skip, resJsonObject and lists are shared between the worker threads and the main
 * thread.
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalreria.control.XListView;
import com.jalreria.data.PassengerListAdapter;

import common.HttpPostData;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * 顺路车搜索结果
 */

public class PassengerQueryListActivity extends Activity implements
		View.OnClickListener,XListView.IXListViewListener {
	//出发地
	private String depart=null;
	//目的地
	private String arrive=null;
	//列表数据
	private ArrayList<HashMap<String, String>> lists;
	//列表适配器
	private PassengerListAdapter adapter;
	//返回布局
	private RelativeLayout return_rl;
	//顺路车列表
	private XListView passenger_lv;
	//标题TextView
	private TextView title_tv;
	//解析所得json数据
	private JSONObject resJsonObject=null;
	//跳过记录及加载条数记录
	private int skip=0,num=10;
	//是否第一次搜索标志
	private boolean firstFlag=true;
	//请求request Dialog
	private ProgressDialog mProgressDialog=null;
	
	//日期格式
	private SimpleDateFormat dateFormat;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_passenger_query_list);
		findIds();
		initialize();
		setListeners();
	}

	private void findIds() {
		title_tv=(TextView) findViewById(R.id.title_white_name_tv);
		return_rl = (RelativeLayout) findViewById(R.id.title_white_return_rl);
		passenger_lv = (XListView) findViewById(R.id.passenger_query_lv);
	}

	private void initialize() {
		// Refresh time is shown as month-day hour:minute, set by onLoad.
		dateFormat=new SimpleDateFormat("MM-dd HH:mm");
		
		passenger_lv.setPullRefreshEnable(true);
		passenger_lv.setPullLoadEnable(true);
		passenger_lv.setXListViewListener(this);
		
		lists = new ArrayList<HashMap<String, String>>();
		adapter = new PassengerListAdapter(this, lists);
		passenger_lv.setAdapter(adapter);
		
		mProgressDialog=new ProgressDialog(this);
		mProgressDialog.setMessage("努力加载中，请稍后...");
		//接受上一activity提供的搜索信息
		Intent intent=getIntent();
		// Without both extras no request is made and the list stays empty with no dialog.
		if(intent.hasExtra("depart") && intent.hasExtra("arrive")){
			depart=intent.getStringExtra("depart");
			arrive=intent.getStringExtra("arrive");
			title_tv.setText(depart+"—"+arrive);
			// The dialog is shown after the worker starts. mHandler runs on the main thread, so
			// the reply is handled only after initialize returns, and by then the dialog is
			// showing and gets cancelled.
			onRefresh();
			mProgressDialog.show();
		}
	}
	
	/**
	 * Runs on a worker thread and blocks on the HTTP POST. skip is the row offset and num the page
	 * size, so the first call asks for rows 0–9 and, with skip then 10, the next asks for rows
	 * 10–19. The reply, which may be null, is left in resJsonObject for analyzeData.
	 */
	private void getListData(){
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();  
		params.add(new BasicNameValuePair("from", depart)); 
		params.add(new BasicNameValuePair("to", arrive)); 
		params.add(new BasicNameValuePair("device", StartupActivity.deviceId));
		params.add(new BasicNameValuePair("skip", String.valueOf(skip)));
		params.add(new BasicNameValuePair("number", String.valueOf(num)));
		HttpPostData httpPostData=new HttpPostData("findShuttleBus.ws",params);
		resJsonObject=httpPostData.upLoadPost();
	}
	
	private void analyzeData(){
		// A missing response or one without "coach" hides the list; a later good one shows it again.
		if(resJsonObject!=null&&resJsonObject.has("coach")){
			passenger_lv.setVisibility(View.VISIBLE);
			try {
				JSONArray childArray=resJsonObject.getJSONArray("coach");
				// A short page, for example 7 rows when num is 10, means no more data, so loadOver
				// ends further paging.
				if(childArray.length() < num){
					passenger_lv.loadOver();
				} 
				// An empty first result shows a centred toast and closes the screen. An empty
				// later page only ends paging, because firstFlag drops after any result that does
				// not hit this branch.
				if(childArray.length() == 0 && firstFlag){
					LayoutInflater inflaterDl = getLayoutInflater();  
				    View layout = inflaterDl.inflate(R.layout.network_ungelivable, null);    
				    TextView tv=(TextView) layout.findViewById(R.id.gzcx_toast_tv);
				    tv.setText("哎呀，查无数据");
				    Toast toast=new Toast(getApplicationContext());
				    toast.setGravity(Gravity.CENTER, 12, 40);
				    toast.setDuration(Toast.LENGTH_LONG);
				    toast.setView(layout);
				    toast.show();
				    finish();
				}else{
					firstFlag=false;
				}
				// Keys one/two/twob/three/threeb/four are the names PassengerListAdapter reads. A
				// missing JSON field throws, which ends the loop; rows added before it stay in
				// lists, and the adapter is told.
				for (int i = 0; i < childArray.length(); i++) {
					JSONObject sonJsonObject=childArray.getJSONObject(i);
					HashMap<String,String> map= new HashMap<String,String>();
					map.put("one", sonJsonObject.getString("model"));
					map.put("two", sonJsonObject.getString("from"));
					map.put("twob", sonJsonObject.getString("leave"));
					map.put("three", sonJsonObject.getString("to"));
					map.put("threeb", sonJsonObject.getString("duration"));
					map.put("four", sonJsonObject.getString("price"));
					lists.add(map);
				}
				adapter.notifyDataSetChanged();
			} catch (JSONException e) {
				e.printStackTrace();
				adapter.notifyDataSetChanged();
			}catch(Exception e){
				e.printStackTrace();
			}
		}else{
			passenger_lv.setVisibility(View.INVISIBLE);
		}
	}
	
	
	private void setListeners() {
		return_rl.setOnClickListener(this);
	}
	
	/**
	 * 停止下拉刷新及加载更多，更新刷新时间
	 */
	private void onLoad() {
		passenger_lv.stopRefresh();
		passenger_lv.stopLoadMore();
		passenger_lv.setRefreshTime(dateFormat.format(new Date(System.currentTimeMillis())));
		passenger_lv.stopLoadMore();
	}

	@Override
	protected void onDestroy() {
		// Dismissing here keeps the dialog window from outliving the activity.
		mProgressDialog.dismiss();
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_white_return_rl:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onRefresh() {
		// Resetting skip makes the refresh ask for the first page; the worker then moves it to
		// num.
		skip=0;
		// The list is cleared on the main thread before the fetch starts, and the adapter told at
		// once, so the list never lays out rows that are gone.
		lists.clear();
		adapter.notifyDataSetChanged();
		passenger_lv.refreshMore();
		new Thread(new Runnable() {
			@Override
			public void run() {
				getListData();
				skip=skip+num;
				mHandler.sendEmptyMessage(0);
			}
		}).start();
		onLoad();
	}

	@Override
	public void onLoadMore() {
		// Keeps the current lists and skip, so the next page's rows are appended after the ones
		// already shown.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				getListData();
				skip=skip+num;
				mHandler.sendEmptyMessage(0);
			}
		}).start();
		onLoad();
	}
	
	/* 
	 * 后台线程取得数据后在主线程解析，加载对话框显示时关闭它
	 */
	private Handler mHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			analyzeData();
			// The dialog is showing only for the load started by initialize. On that first reply,
			// the list is made visible here even if analyzeData has just hidden it.
			if(mProgressDialog.isShowing()){
				mProgressDialog.cancel();
				passenger_lv.setVisibility(View.VISIBLE);
			}
		};
	};

}
