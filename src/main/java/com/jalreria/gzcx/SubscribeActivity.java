/*
 * Shows two tabs for traffic-message subscriptions: a list of message counts per subscribed type,
 * and a form for choosing a city, road networks and two on/off items and submitting them. Each
 * server call (getSubscribe.ws, subscribe.ws, getMessageCount.ws) runs on a new thread, stores its
 * JSON reply in a field, then posts what code 0, 1 or 2 to mHandler, which parses that reply on
 * the UI thread. The fields city, subType and subType_code are shared by the two choice dialogs,
 * the subscription-reply parser and the submit request. Message counts are fetched on each
 * onResume and on each com.js.gzcx.MsgCountAction broadcast.
 */
package com.jalreria.gzcx;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalreria.data.MySubAdapter;
import com.jalreria.data.RadioCityAdapter;
import com.jalreria.data.RoadNetAdapter;
import com.jalreria.data.SubTrafficInfoAdapter;
import com.jalreria.data.SubTrafficInfoAdapter.TrafficInfoViewHolder;

import common.HttpPostData;
import common.ScheduleQueryViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("UseSparseArrays")
public class SubscribeActivity extends Activity {
	private TextView titleName_tv;
	private RelativeLayout return_rl;
	private RadioGroup mode_rp;
	private ListView mySub_lv;
	private ListView trafficInfo_lv;
	private LinearLayout trafficInfo_ll;
	private MySubAdapter mySubAdapter;
	private SubTrafficInfoAdapter trafficInfoAdapter;
	/**
	 * Index roles, as used below: codeStrs[0] is flagged by city, codeStrs[1] by subType, and
	 * codeStrs[2] and codeStrs[3] by rows 2 and 3 of the form. roadNetStrs and codeNetStrs are
	 * parallel: index i of one names the same network as index i of the other, and the confirm
	 * loop indexes codeNetStrs with every index of roadNetStrs.
	 */
	private String[] codeStrs, roadNetStrs, codeNetStrs; // codeStrs是用来发给后台的，roadNetStrs是用来显示在手机上的，codeNetStrs是固定的，用于提交给后台和从后台接收的
	private RoadNetAdapter roadNetAdapter;
	private Button subscribeButton;
	private MsgBroadReceiver dataReceiver;
	
	//提交订阅时存type;
	private String type = "";
	/**
	 * Selected city name, or empty when none is selected; sent as the "city" parameter.
	 */
	private String  city = "";
	/**
	 * Comma-joined display names of the selected road networks, shown in form row 1.
	 */
	private String subType = "";
	//提交订阅时存的code，调用get时要转换成成，用于confirm
	private String subType_code = "";
	//返回服务器端的json
	private JSONObject resComJson = null;
	/**
	 * These reply fields are written on worker threads and read only after mHandler receives the
	 * matching message.
	 */
	private JSONObject resSubJson = null;
	private JSONObject resMsgNumJson = null;
	private AlertDialog chooseCityDialog = null;
	private RadioCityAdapter chooseCityAdapter;
	private AlertDialog chooseRoadNetDialog = null;
	private ProgressDialog mProgressDialog = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_order);
		findViews();
		initialize();
		setListeners();
	}
	
	private void findViews() {
		titleName_tv = (TextView) findViewById(R.id.title_white_name_tv);
		return_rl = (RelativeLayout) findViewById(R.id.title_white_return_rl);
		mode_rp = (RadioGroup) findViewById(R.id.order_mode_rp);
		mySub_lv = (ListView) findViewById(R.id.order_my_subscribe_lv);
		trafficInfo_lv = (ListView) findViewById(R.id.order_traffic_info_lv);
		subscribeButton = (Button) findViewById(R.id.subscribe_btn);
		// This runs before setListeners attaches the change listener, so selecting the default tab
		// starts no request.
		mode_rp.check(R.id.order_mode_my_sub_rb);
		titleName_tv.setText("信息订阅");
		trafficInfo_ll = (LinearLayout) findViewById(R.id.order_taffic_info_ll);
	}

	private void initialize() {
		mProgressDialog = new ProgressDialog(SubscribeActivity.this);
		mProgressDialog.setMessage(getString(R.string.load_hard));
		trafficInfoAdapter = new SubTrafficInfoAdapter(this);
		// In multiple-choice mode several form rows can be checked at once.
		trafficInfo_lv.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		trafficInfo_lv.setAdapter(trafficInfoAdapter);
		codeStrs = getResources().getStringArray(R.array.sub_code_lists);
		roadNetStrs = getResources().getStringArray(R.array.road_nets);
		codeNetStrs = getResources().getStringArray(R.array.road_net_codes);
		dataReceiver = new MsgBroadReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.js.gzcx.MsgCountAction");
		// Registered once per activity instance; onDestroy unregisters it.
		registerReceiver(dataReceiver, filter);
	}
	
	// 获取数据
		private void getMsgData() {
			// The reply goes to resMsgNumJson, and message 2 makes mHandler parse it on the UI
			// thread.
			new Thread(new Runnable() {
				@Override
				public void run() {
					List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
					params.add(new BasicNameValuePair("device",
							StartupActivity.deviceId));
					HttpPostData httpPostData = new HttpPostData("getMessageCount.ws", params);
					resMsgNumJson = httpPostData.upLoadPost();
					mHandler.sendEmptyMessage(2);
				}
			}).start();
		}

	/**
	 * 监听事件
	 */
	private void setListeners() {
		return_rl.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				SubscribeActivity.this.finish();
			}
		});

		mode_rp.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.order_mode_my_sub_rb:
					mySub_lv.setVisibility(View.VISIBLE);
					trafficInfo_ll.setVisibility(View.INVISIBLE);
					break;
				case R.id.order_mode_traffic_sub_rb:
					mySub_lv.setVisibility(View.INVISIBLE);
					trafficInfo_ll.setVisibility(View.VISIBLE);
					// The subscription fetch runs only while no reply is stored, so later switches
					// keep the state already loaded. If the stored reply is null, the next switch
					// requests it again.
					if(resSubJson == null){
					mProgressDialog.show();
						new Thread(new Runnable() {
							@Override
							public void run() {
								getSub();
								mHandler.sendEmptyMessage(0);
							}
						}).start();
					}
					break;
				default:
					break;
				}
			}
		});
		
		mySub_lv.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 跳转到已订阅列表
				Intent intent = new Intent(SubscribeActivity.this,
						SubscribeListActivity.class);
				// The tapped row index is passed on as the "default" extra.
				intent.putExtra("default", position);
				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}});
		
		trafficInfo_lv.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Rows 0 and 1 open choice dialogs. Any other row toggles its checkbox and records
				// the result under its position in the adapter's selection map, which the submit
				// button reads for rows 2 and 3.
				if (position == 0) {
					// 选城市
					chooseCityDialog(view);
				} else if (position == 1) {
					// 选公路网
					chooseRoadNetDialog();
				} else {
					TrafficInfoViewHolder viewHolder = (TrafficInfoViewHolder) view
							.getTag();
					viewHolder.cb.toggle();
					trafficInfoAdapter.getIsSelected().put(position,
							viewHolder.cb.isChecked());
					trafficInfoAdapter.notifyDataSetChanged();
				}
			}
		});
		
		subscribeButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				type = "";
				// Builds "code:flag" pairs in the order 2, 3, 0, 1. For example, with row 2
				// checked, row 3 unchecked, a city chosen and no road network chosen, type becomes
				// codeStrs[2]:1,codeStrs[3]:0,codeStrs[0]:1,codeStrs[1]:0 once the trailing comma
				// is cut.
				for(int i = 2 ; i < 4 ; i++){
					if(trafficInfoAdapter.getIsSelected().get(i)){
						type += codeStrs[i] + ":1,";
					}else{
						type += codeStrs[i] + ":0,";
					}
				}
				if(city != null&&!city.isEmpty()){
					type += codeStrs[0] + ":1,";
				}else{
					type += codeStrs[0] + ":0,";
				}
				if(subType != null&&!subType.isEmpty()){
					type += codeStrs[1] + ":1,";
				}else{
					type += codeStrs[1] + ":0,";
				}
				// Each of the four appends ends with a comma, so this trim always applies.
				if(type.endsWith(",")){
					type = type.substring(0, type.length() - 1);
				}
				// The dialog is closed by mHandler once message 1 arrives.
				mProgressDialog.show();
				new Thread(new Runnable() {
					@Override
					public void run() {
						uploadSub();
						mHandler.sendEmptyMessage(1);
						
					}
				}).start();
			}
		});
	}
	
	/**
	 * 选择公路网,多选
	 */
	private void chooseRoadNetDialog() {
		// The dialog and roadNetAdapter are built only on first use. Later opens reuse them, so
		// checkbox state carries over between opens.
		if (chooseRoadNetDialog == null) {
			chooseRoadNetDialog = new AlertDialog.Builder(this).create();
			Window window = chooseRoadNetDialog.getWindow();
			window.setWindowAnimations(R.style.sub_dialog_style);
			// The custom layout is set after show() because an AlertDialog installs its own
			// content when it is first shown, which would replace a layout set earlier.
			chooseRoadNetDialog.show();
			window.setContentView(R.layout.dialog_choose_road_network);
			ListView listView = (ListView) window
					.findViewById(R.id.choose_road_network_lv);
			Button confirm_btn = (Button) window
					.findViewById(R.id.choose_road_network_btn);
			roadNetAdapter = new RoadNetAdapter(this);
			// Every network starts unchecked. Then each code in subType_code is checked, e.g.
			// "codeNetStrs[2],codeNetStrs[5]" checks rows 2 and 5. This preselection happens only
			// when the dialog is first built.
			HashMap<Integer, Boolean> isSelect = new HashMap<Integer, Boolean>();
			for (int k = 0; k < codeNetStrs.length; k++) {
				isSelect.put(k, false);
			}
			// 把之前请求返回的选中的道路网选价上
			if (subType_code != null && !subType_code.isEmpty()) {
				String[] tempCode = subType_code.split(",");
				for (int i = 0; i < tempCode.length; i++) {
					for (int j = 0; j < codeNetStrs.length; j++) {
						if (codeNetStrs[j].equals(tempCode[i])) {
							isSelect.put(j, true);
						}
					}
				}
			}
			roadNetAdapter.setIsSelected(isSelect);
			listView.setAdapter(roadNetAdapter);
			listView.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Row views carry a ScheduleQueryViewHolder tag, whose queryCb1 is the row's
					// checkbox.
					ScheduleQueryViewHolder viewHolder = (ScheduleQueryViewHolder) view
							.getTag();
					viewHolder.queryCb1.toggle();
					roadNetAdapter.getIsSelected().put(position,
							viewHolder.queryCb1.isChecked());
					roadNetAdapter.notifyDataSetChanged();
				}
			});
			confirm_btn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Both strings are rebuilt from scratch in matching order. For example, rows 0
					// and 2 checked give subType "roadNetStrs[0],roadNetStrs[2]" and subType_code
					// "codeNetStrs[0],codeNetStrs[2]".
					subType = "";
					subType_code = "";
					for (int i = 0; i < roadNetStrs.length; i++) {
						if (roadNetAdapter.getIsSelected().get(i)) {
							//subType_code中提交给服务器端的编号
							subType += roadNetStrs[i] + ",";
							subType_code += codeNetStrs[i] + ",";
						}
					}
					if(subType.endsWith(",")){
						subType = subType.substring(0, subType.length() - 1);
					}
					if(subType_code.endsWith(",")){
						subType_code = subType_code.substring(0, subType_code.length() - 1);
					}

					// Row 1 of the form shows the chosen names.
					trafficInfoAdapter.setRoadNetInfo(1, subType);
					trafficInfoAdapter.notifyDataSetChanged();
					chooseRoadNetDialog.cancel();
				}
			});
		} else {
			chooseRoadNetDialog.show();
		}
	}
	
	
	
	/**
	 * 选择城市
	 */
	private void chooseCityDialog(View view) {
		// Built once and reused, like the road-network dialog. Preselecting the stored city
		// happens only on this first build.
		if (chooseCityDialog == null) {
			chooseCityDialog = new AlertDialog.Builder(this).create();
			Window window = chooseCityDialog.getWindow();
			window.setWindowAnimations(R.style.sub_dialog_style);
			chooseCityDialog.show();
			window.setContentView(R.layout.dialog_choose_city);
			ListView citys_lv = (ListView) window
					.findViewById(R.id.choose_city_lv);
			chooseCityAdapter = new RadioCityAdapter(this);
			citys_lv.setAdapter(chooseCityAdapter);
			//返回的默认值上
			if(city != null&&!city.isEmpty()){
				// The saved city's own row is preselected.
				for (int i = 0; i < chooseCityAdapter.getCount(); i++) {
					if (city.equals(chooseCityAdapter.getItem(i))) {
						chooseCityAdapter.setSel(i,true);
					}
				}
			}
			citys_lv.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					ScheduleQueryViewHolder viewHolder = (ScheduleQueryViewHolder) view
							.getTag();
					viewHolder.queryCb1.toggle();
					// Checking a row makes its item the city, and unchecking it clears city. The
					// dialog closes after every tap.
					chooseCityAdapter.setSel(position, viewHolder.queryCb1
							.isChecked());
					if (viewHolder.queryCb1.isChecked()) {
						city = parent.getAdapter().getItem(position).toString();
					} else {
						city = "";
					}
					chooseCityAdapter.notifyDataSetChanged();
					
					// Row 0 of the form shows the chosen city, or nothing once city is cleared.
					trafficInfoAdapter.setPosition(0, city);
					trafficInfoAdapter.notifyDataSetChanged();
					chooseCityDialog.cancel();
				}
			});
		} else {
			chooseCityDialog.show();
		}
	}
	
	
	// 解析消息数量的json数据并显示
	private  void resMsgCount() throws JSONException {
		// Expects {"messageCount":[{"type":...,"count":...}]}. Entries missing either key are
		// skipped, and a repeated type keeps its last count. A null reply or a missing key shows
		// the network toast. An empty array shows the no-data toast and leaves the current adapter
		// in place.
		if (resMsgNumJson != null && resMsgNumJson.has("messageCount")) {
			JSONArray sonJsonArray = resMsgNumJson.getJSONArray("messageCount");
			if (sonJsonArray.length() == 0) {
				noDataToast();
			} else {
				HashMap<String,String> msgHashMap = new HashMap<String,String>();
				for (int i = 0; i < sonJsonArray.length(); i++) {
					if (sonJsonArray.getJSONObject(i).has("type")
							&& sonJsonArray.getJSONObject(i).has("count")) {
						msgHashMap.put(sonJsonArray.getJSONObject(i).getString("type"),sonJsonArray.getJSONObject(i).getString("count"));
						
					}
				}
				mySubAdapter = new MySubAdapter(this,msgHashMap);
				mySub_lv.setAdapter(mySubAdapter);				
			}
		} else {
			netTooBadToast();
		}
	}
	
	
	/**
	 * Linear search that returns the first index in codeStrs equal to code, or -1 when none
	 * matches.
	 */
	private int judgeContainer(String code){
		  for(int j = 0 ; j < codeStrs.length ; j++){
			  if(codeStrs[j].equals(code)){
				   return j;
			  }
		  }
		 return -1;
	}
	/**
	 * 网络不给力的Toast
	 */
	private void netTooBadToast() {
		View layout = getLayoutInflater().inflate(R.layout.network_ungelivable,
				null);
		TextView toast_tv = (TextView) layout.findViewById(R.id.gzcx_toast_tv);
		toast_tv.setText(getString(R.string.network_ungelivable));

		Toast toast = new Toast(getApplicationContext());
		// Centred, shifted 12 px right and 40 px down.
		toast.setGravity(Gravity.CENTER, 12, 40);
		toast.setDuration(Toast.LENGTH_LONG);
		toast.setView(layout);
		toast.show();
	}

	/**
	 * 暂无数据的Toast
	 */
	private void noDataToast() {
		View layout = getLayoutInflater().inflate(R.layout.network_ungelivable,
				null);
		TextView toast_tv = (TextView) layout.findViewById(R.id.gzcx_toast_tv);
		toast_tv.setText("暂无数据");

		Toast toast = new Toast(getApplicationContext());
		toast.setGravity(Gravity.CENTER, 12, 40);
		toast.setDuration(Toast.LENGTH_LONG);
		toast.setView(layout);
		toast.show();
	}
	
	
	// 解析已订阅的json数据并显示
	private  void resSub() {
		// Each entry's "type" found in codeStrs marks the form row with the same index as
		// selected. A JSONException from a missing field ends the loop early, so the adapter is
		// not reattached.
		if (resSubJson != null && resSubJson.has("subscription")) {
			try {
				JSONArray childArray = resSubJson.getJSONArray("subscription");
				if (childArray.length() != 0) {
					for (int i = 0; i < childArray.length(); i++) {
						String type = childArray.getJSONObject(i).getString("type");
						if(judgeContainer(type) > -1){
							trafficInfoAdapter.getIsSelected().put(judgeContainer(type), true);
						}
						// Entries of type chengsjtgz carry the city, and entries of type luwsj
						// carry the comma-joined network codes in "subtype".
						if (type.equals("chengsjtgz")) {
							city = childArray.getJSONObject(i).getString("city");
							trafficInfoAdapter.setPosition(0, city);
						}
						if (type.equals("luwsj")) {
							//根据code得到网名赋给subType，将code赋给subType_code
							subType_code = childArray.getJSONObject(i).getString("subtype");
							// netCodeToNet appends to subType without clearing it, so names picked
							// before this reply are dropped first.
							subType = "";
							netCodeToNet(subType_code);
							trafficInfoAdapter.setRoadNetInfo(1, subType);
						}
					}
					// Reattaching the adapter redraws every row with the selections restored
					// above.
					trafficInfo_lv.setAdapter(trafficInfoAdapter);
				} else {
					noDataToast();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			netTooBadToast();
		}
	}
	
	/**
	 * Appends, in the given order, the display name of each code found in codeNetStrs. Codes not
	 * found are skipped, and a repeated code adds its name twice. For example,
	 * "codeNetStrs[1],codeNetStrs[3]" adds "roadNetStrs[1],roadNetStrs[3]". The caller must clear
	 * subType first, because this method only appends.
	 */
	public void netCodeToNet(String code){
		String[] codes = code.split(",");
		for(int j = 0 ; j < codes.length; j++){
		for(int i = 0 ; i < codeNetStrs.length; i++){
			if(codeNetStrs[i].equals(codes[j])){
				subType += roadNetStrs[i] + ",";
			}
		}
		}
		if(subType.endsWith(",")){
			subType = subType.substring(0, subType.length() - 1);
		}
	}
	
	// 解析提交订阅返回的json数据
	private  void resCommitSub() {
		// Only the code "success" gives feedback. Any other code is shown nothing.
		if (resComJson != null && resComJson.has("code")) {
			try {
				if(resComJson.getString("code").equals("success")){
					Toast.makeText(this, "订阅成功", Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			netTooBadToast();
		}
	}
	
	/**
	 * Created in a field initializer while the activity is built on the main thread, so
	 * handleMessage runs on the UI thread. The what codes are: 0 for the subscription reply, 1 for
	 * the submit reply, 2 for message counts. The progress dialog is closed after whichever one is
	 * handled.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			try{
			switch(msg.what){
			case 0:
				resSub();
				break;
			case 1:
				resCommitSub();
				break;
			case 2:
				resMsgCount();
				break;
			}
			if(mProgressDialog.isShowing()){
				mProgressDialog.cancel();
			}
			}catch(JSONException e){
				e.printStackTrace();
			}
		};
	};
	
	
	/**
	 * Runs on a worker thread and reads type, city and subType_code, which the UI thread set
	 * before starting that thread.
	 */
	private void uploadSub() {
		List<BasicNameValuePair> params = new LinkedList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("os", "android"));
		params.add(new BasicNameValuePair("type", type));
		params.add(new BasicNameValuePair("device", StartupActivity.deviceId));
		params.add(new BasicNameValuePair("city", city));
		params.add(new BasicNameValuePair("subtype",subType_code));
		HttpPostData httpPostData = new HttpPostData("subscribe.ws", params);
		resComJson = httpPostData.upLoadPost();
	}

	private void getSub() {
		List<BasicNameValuePair> params = new LinkedList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("device", StartupActivity.deviceId));
		HttpPostData httpPostData = new HttpPostData("getSubscribe.ws", params);
		resSubJson = httpPostData.upLoadPost();
	}
	
	/**
	 * 消息类型接收
	 * 
	 */
	public class MsgBroadReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The filter registers only this action, and the check repeats it.
			if (intent.getAction().equals(
					"com.js.gzcx.MsgCountAction")) {
				getMsgData();
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		// The receiver registered in initialize must be unregistered here, or the registration
		// outlives the activity.
		if (dataReceiver != null) {
			unregisterReceiver(dataReceiver);
		}
		super.onDestroy();
	}
	
	@Override
	protected void onResume() {		
		// Runs on every resume, the first display included, so counts refresh after returning from
		// the subscription list.
		getMsgData();
		super.onResume();
	}

	
}
