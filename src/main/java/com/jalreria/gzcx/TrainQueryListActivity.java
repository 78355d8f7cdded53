/*
 * Shows a paged, expandable list of trains between two stations for one date. The first page comes
 * as JSON in the launching Intent; later pages come from the "findTrains.ws" endpoint. analyzeData
 * turns each response into parallel header and detail rows that the adapter displays. The day
 * buttons, pull-to-refresh and load-more each run getTrainData on a new thread, which replaces
 * resJsonObject and then posts message 0 to mHandler. On the main thread, mHandler clears the rows
 * when skip is 0 and runs analyzeData again. skip and count set the offset and page size sent with
 * each request.
 */
package com.jalreria.gzcx;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalreria.control.CExpandableListView;
import com.jalreria.data.TrainExpandableAdapter;

import common.HttpPostData;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TrainQueryListActivity extends Activity implements CExpandableListView.IXListViewListener{

	private RelativeLayout return_rl;
	private TextView date_tv,pre_tv;
	private CExpandableListView train_exlv ;
	private LinearLayout preday_ll,afterday_ll;
	private ImageView train_iv;
	private Button cancel_btn;
	private TranslateAnimation translate;
	
	/**
	 * Route endpoints and the selected date, which judgePreAfterDate parses as yyyy-MM-dd; the day
	 * buttons rewrite date in place.
	 */
	private String original = null;
	private String terminal = null;
	private String date = null;
	
	/**
	 * Latest response: a worker thread writes it in getTrainData and analyzeData reads it on the
	 * main thread; when it is null or has no "line" array, analyzeData closes the screen.
	 */
	private JSONObject resJsonObject = null;
	/**
	 * Parallel lists where index i in both describes the same train: eight header strings
	 * (availability label, depart, arrive, trainNo, from-to, time, price, flag) and four detail
	 * strings k1 to k4.
	 */
	private ArrayList<List<String>> headerLists;
	private ArrayList<List<String>> contentLists;
	private SimpleDateFormat dateFormat;
	
	private AlertDialog load_alertdialog;
	
	/**
	 * Also marks the last page: a response with fewer than count trains stops load-more.
	 */
	private int count = 10;//请求班次数量
	private int skip = 0;//偏移量
	
	private HttpPostData httpPostData;
	
	private TrainExpandableAdapter adapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_query_train);
		findIds();
		initialize();
		setListeners();
	}
	
	@Override
	protected void onDestroy() {
		if (load_alertdialog != null && load_alertdialog.isShowing()) {
			load_alertdialog.dismiss();
		}
		super.onDestroy();
	}
	
	private void findIds(){
		return_rl = (RelativeLayout) 
				findViewById(R.id.query_train_title_return_rl);
		date_tv = (TextView) 
				findViewById(R.id.query_train_cur_day_tv);
		train_exlv = (CExpandableListView)
				findViewById(R.id.query_train_exlv);
		preday_ll = (LinearLayout) 
				findViewById(R.id.query_train_pre_day_ll);
		afterday_ll = (LinearLayout)
				findViewById(R.id.query_train_after_day_ll);
		pre_tv = (TextView) 
				findViewById(R.id.query_train_pre_day_tv);
	}
	
	/**
	 * Builds the loading dialog once and reuses it on later calls; the cancel button aborts
	 * whichever request httpPostData currently holds.
	 */
	private void loadDialog(){
		//显示载入动画
		if(load_alertdialog != null){
			load_alertdialog.show();
		}else{
			load_alertdialog = new AlertDialog.Builder(this).create();
			Window window = load_alertdialog.getWindow();
			// Offsets the dialog window by -100 px vertically before it is first shown.
			WindowManager.LayoutParams wmLP = window.getAttributes();
			wmLP.x = 0;
			wmLP.y = -100;
			load_alertdialog.show();
			// The custom layout is set after show(), because AlertDialog installs its own content
			// view when it is first shown.
			window.setContentView(R.layout.customer_query_traffic_dialog);
			train_iv = (ImageView) 
					window.findViewById(R.id.customer_query_traffic_dialog_train_iv);
			
			cancel_btn = (Button) 
					window.findViewById(R.id.customer_query_traffic_dialog_train_btn);
			
			cancel_btn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(httpPostData != null){
						httpPostData.abortHttp();
					}
				}
			});
			
			train_iv.setBackgroundResource(R.drawable.jz_traffic_train);
			
			// Slides the train image 360 px to the right every 2 s, repeating forever; the
			// animation is reattached on each call.
			translate = new TranslateAnimation(0, 360, 0, 0);
			translate.setFillAfter(true);
			translate.setDuration(2000);
			translate.setRepeatCount(Animation.INFINITE);
		}
		train_iv.setAnimation(translate);
	}
	/**
	 * Everything except the visibility check runs only when the Intent carries a "parameter"
	 * bundle; without it the lists and adapter stay null.
	 */
	private void initialize(){
		dateFormat = new SimpleDateFormat("MM-dd HH:mm");
		
		TextView titlea = (TextView) findViewById(R.id.query_train_title_name_tva);
		TextView titleb = (TextView) findViewById(R.id.query_train_title_name_tvb);
		
		Intent intent = getIntent();
		if(intent.hasExtra("parameter")){
			Bundle bundle = intent.getBundleExtra("parameter");
			original = bundle.getString("original");
			terminal = bundle.getString("terminal");
			date = bundle.getString("date");
			date_tv.setText(date);
			//判断前后天数
			judgePreAfterDate();
			titlea.setText(original);
			titleb.setText(terminal);
			//构造一组父容器和一组子容器
			headerLists = new ArrayList<List<String>>();
			contentLists = new ArrayList<List<String>>();
		    // The adapter is given these same list objects, so later add and clear calls show up
		    // after notifyDataSetChanged.
		    adapter = new TrainExpandableAdapter(this,headerLists,contentLists,original,terminal,date);
		    train_exlv.setAdapter(adapter);
		    
		    // If "stas" is not valid JSON, resJsonObject stays null and analyzeData shows the
		    // network toast and finishes.
		    try {
				resJsonObject = new JSONObject(bundle.getString("stas"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		    train_exlv.refreshMore();
		    analyzeData();
		}
		if(train_exlv.getVisibility() == View.INVISIBLE){
			train_exlv.setVisibility(View.VISIBLE);
		}
	}
    
     
    /**
     * Runs on a worker thread and blocks on the POST. Example: with skip 20 and count 10 it asks
     * for trains 21 to 30 of the day.
     */
    private void getTrainData(){
    	
		//获取数据
		List<BasicNameValuePair> params = new LinkedList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("from", original));
		params.add(new BasicNameValuePair("to", terminal));
		params.add(new BasicNameValuePair("date", date));//日期
		params.add(new BasicNameValuePair("device", StartupActivity.deviceId));// 设备ID
		params.add(new BasicNameValuePair("number", String.valueOf(count)));
		params.add(new BasicNameValuePair("skip", String.valueOf(skip)));
		
		// Kept in a field so the dialog's cancel button can abort this request.
		httpPostData = new HttpPostData("findTrains.ws",params);
		
		resJsonObject = httpPostData.upLoadPost();
    	
    }
    private void  analyzeData(){
		if (resJsonObject != null && resJsonObject.has("line")) {
			try {
				//对数据做处理
				JSONArray sonJsonArray = resJsonObject.getJSONArray("line");
				
				// An empty first page shows a "no data" toast and finishes; the loop below then
				// runs zero times.
				if(skip == 0 && sonJsonArray.length() == 0){
					//Toast
					View view = getLayoutInflater().inflate(R.layout.network_ungelivable, null);
					TextView tv = (TextView) view.findViewById(R.id.gzcx_toast_tv);
					tv.setText("暂无数据");
					Toast toast = new Toast(getApplicationContext());
					toast.setGravity(Gravity.CENTER, 12, 40);
					toast.setDuration(Toast.LENGTH_LONG);
					toast.setView(view);
					toast.show();
					finish();
				}
				// Example: 7 trains returned with count 10 means no further page, so load-more is
				// switched off.
				if(sonJsonArray.length() < count){
					train_exlv.loadOver();
				}
				for(int i = 0;i < sonJsonArray.length();i++){
					JSONObject childJsonObject = (JSONObject) sonJsonArray.get(i);
					//对取到的数据进行显示
					List<String> headlist = new ArrayList<String>();
					// An empty k1 gives the "not yet" label and skips the count. Otherwise all
					// four k values are read as ints, so a non-numeric one throws JSONException;
					// that ends the loop, and rows already added are kept.
					if(childJsonObject.getString("k1").length() == 0){
						headlist.add("暂\n无");	
					}else{
						int tickets = 0;
						// The missing-data markers -3 and -6 are left out of the total; every other
						// value is added. Example: k1=50, k2=-3, k3=60, k4=0 gives 110, shown as 有票.
						if(childJsonObject.getInt("k1") != -3 && childJsonObject.getInt("k1") != -6){
							tickets = tickets + childJsonObject.getInt("k1");
						}
						if(childJsonObject.getInt("k2") != -3 && childJsonObject.getInt("k2") != -6){
							tickets = tickets + childJsonObject.getInt("k2");
						}
						if(childJsonObject.getInt("k3") != -3 && childJsonObject.getInt("k3") != -6){
							tickets = tickets + childJsonObject.getInt("k3");
						}
						if(childJsonObject.getInt("k4") != -3 && childJsonObject.getInt("k4") != -6){
							tickets = tickets + childJsonObject.getInt("k4");
						}
						// Bands: 100 or more is plenty, 0 or less is none, 1 to 99 is few; for
						// example a total of 40 shows the "few" label.
						if(tickets >= 100){
							headlist.add("有\n票");
						}else if(tickets<=0){
							headlist.add("无\n票");
						}else{
							headlist.add("少\n票");
						}
					}
					headlist.add(childJsonObject.getString("depart"));
					headlist.add(childJsonObject.getString("arrive"));
					headlist.add(childJsonObject.getString("trainNo"));
					//始发到终到
					String fromTo = childJsonObject.getString("from") + "-" + childJsonObject.getString("to");
					headlist.add(fromTo);
					headlist.add(childJsonObject.getString("time"));
					headlist.add(childJsonObject.getString("price") + "+");
					//判断是否是当天的数据
					if(judgeCurDate()){
						//当天才显示flag
						headlist.add(childJsonObject.getString("flag"));
					}else{
						headlist.add("");
					}
					headerLists.add(headlist);
					//k1-k4 各席别余票
					List<String> contentList = new ArrayList<String>();
					contentList.add(childJsonObject.getString("k1"));
					contentList.add(childJsonObject.getString("k2"));
					contentList.add(childJsonObject.getString("k3"));
					contentList.add(childJsonObject.getString("k4"));
					contentLists.add(contentList);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Called after the catch so rows added before a JSON error are still shown.
			adapter.notifyDataSetChanged();
		} else {
			//Toast
			View view = getLayoutInflater().inflate(R.layout.network_ungelivable, null);
			Toast toast = new Toast(getApplicationContext());
			toast.setGravity(Gravity.CENTER, 12, 40);
			toast.setDuration(Toast.LENGTH_LONG);
			toast.setView(view);
			toast.show();
			finish();
		}
    }
	
	private void back(){
		finish();
	}
	
	/**
	 * <p>判断展示的是否是当前日期</p>
	 * @return boolean
	 */
	private boolean judgeCurDate(){
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		if(date_tv.getText().toString() != null){
			try {
				Date d1 = df.parse(date_tv.getText().toString());
				Date d2 = df.parse(df.format(System.currentTimeMillis()));
				long days = (d1.getTime() - d2.getTime()) / (1000*60*60*24);
				if(days == 0){
					return true;
				}else{
					return false;
				}
			} catch (Exception e) {
				return false;
			}
		}else{
			return false;
		}
	}
	
	/**
	 * <p>判断所选日期是否晚于今天，并设置“前一天”的文字颜色</p>
	 * @return boolean
	 */
	private boolean judgePreAfterDate(){
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		if(date == null || date.isEmpty()){
			pre_tv.setTextColor(getResources().getColor(R.color.gray_tv));
			return false;
		}else{
			try {
				Date d1 = df.parse(date);
				Date d2 = df.parse(df.format(System.currentTimeMillis()));
				long days = (d1.getTime() - d2.getTime()) / (1000*60*60*24);
				if(days > 0){
					pre_tv.setTextColor(getResources().getColor(R.color.pale_black));
					return true;
				}else if(days == 0){
					pre_tv.setTextColor(getResources().getColor(R.color.gray_tv));
					return false;
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		pre_tv.setTextColor(getResources().getColor(R.color.gray_tv));
		return false;
	}
	private void setListeners(){
		train_exlv.setXListViewListener(this);
		return_rl.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				back();
			}
		});
		train_exlv.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
			
			@Override
			public void onGroupExpand(int groupPosition) {
				// Collapses every other group, so at most one train's seat details are open.
				for(int i = 0;i<train_exlv.getCount();i++){
					if(groupPosition != i){
						train_exlv.collapseGroup(i);
					}
				}
			}
		});
		
		preday_ll.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Steps back only while the date is after today, so the list never moves to a past
				// day.
				if(judgePreAfterDate()){
					loadDialog();
					SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
					try {
						Date d1 = df.parse(date);
						// 1000*60*60*24 is 86,400,000 ms, which fits in an int; one day is
						// subtracted and reformatted.
						date = df.format(d1.getTime() - 1000*60*60*24);
						date_tv.setText(date);
						// Rechecked so that landing on today greys the button at once.
						judgePreAfterDate();
						// Old rows and the offset are reset before the fetch starts, so the new
						// day begins at its first page.
						headerLists.clear();
						contentLists.clear();
						skip = 0;
						train_exlv.refreshMore();
						adapter.setDate(date);
						adapter.notifyDataSetChanged();
						new Thread(new Runnable() {
							
							@Override
							public void run() {
								getTrainData();
								mHandler.sendEmptyMessage(0);
							}
						}).start();
					} catch (ParseException e) {
						e.printStackTrace();
					}
				}
			}
		});
		
		afterday_ll.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Moving forward always leaves the date after today, so the previous-day text is
				// darkened without a date check.
				pre_tv.setTextColor(getResources().getColor(R.color.pale_black));
				loadDialog();
				SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
				try {
					Date d1 = df.parse(date);
					date = df.format(d1.getTime() + 1000*60*60*24);
					date_tv.setText(date);
					headerLists.clear();
					contentLists.clear();
					skip = 0;
					train_exlv.refreshMore();
					adapter.setDate(date);
					adapter.notifyDataSetChanged();
					new Thread(new Runnable() {
						
						@Override
						public void run() {
							getTrainData();
							mHandler.sendEmptyMessage(0);
						}
					}).start();
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * Created on the main thread as a field of the activity, so handleMessage runs where the views
	 * and row lists are touched.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 0) {
	            onLoad();
	            // skip 0 means a fresh first page, so old rows are dropped and the response
	            // replaces them instead of appending.
	            if(skip == 0){
					headerLists.clear();
					contentLists.clear();
					adapter.notifyDataSetChanged();
				}
				analyzeData();
				if(load_alertdialog != null && load_alertdialog.isShowing()){
					load_alertdialog.dismiss();
				}
				if(train_exlv.getVisibility() == View.INVISIBLE){
					train_exlv.setVisibility(View.VISIBLE);
				}
			}
		}
	};

	/**
	 * Ends both the refresh and load-more indicators and stamps the refresh time as MM-dd HH:mm.
	 */
	private void onLoad() {
		train_exlv.stopRefresh();
		train_exlv.stopLoadMore();
		train_exlv.setRefreshTime(dateFormat.format(new Date(System.currentTimeMillis())));
	}
	@Override
	public void onRefresh() {
		// The offset is reset on the main thread before the fetch starts, so the handler sees skip
		// 0 and replaces the rows.
		skip = 0;
		train_exlv.refreshMore();
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				getTrainData();
				mHandler.sendEmptyMessage(0);
			}
		}).start();
	}
	@Override
	public void onLoadMore() {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				// The offset advances on the worker thread before the request. Example: from 0 to
				// 10 fetches the second page, and the handler appends it because skip is not 0.
				skip = skip + count;
				getTrainData();
				mHandler.sendEmptyMessage(0);
			}
		}).start();
	}
}
