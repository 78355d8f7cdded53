/*
 * Shows the ordered stops of one bus line in both directions and lets the user flip between the
 * two directions by rotating the from/to bar. onCreate reads the line, id and city extras, shows a
 * progress dialog and starts a worker thread that posts to getBusLinesByLineName.ws. The worker
 * stores the reply in resJsonObject and sends message 0, so analyzeData runs on the main thread
 * through mHandler. analyzeData builds both stop lists and adapters, then initializeAnimation
 * creates the RotateAnimation once. Tapping the bar toggles posNegFlag; interpolatedTime rewrites
 * the end-stop texts and onAnimationEnd swaps the adapter and scrolls to the selected stop.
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
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalreria.control.AlwaysMarqueeTextView;
import com.jalreria.data.MapBusDetailAdapter;

import common.HttpPostData;
import common.RotateAnimation;
import common.RotateAnimation.InterpolatedTimeListener;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 公交线路站点详情界面
 */
public class NJBusQueryLineDetailActivity extends Activity implements OnClickListener,InterpolatedTimeListener{
	private TextView title_tv,from_tv,to_tv;//标题,开始站,结束站
	/**
	 * Filled from the first element of "lines"; reverseLists receives the stops of every later
	 * element, appended in order.
	 */
	private ArrayList<String> posLists=null;//顺序车站集合
	private ArrayList<String> reverseLists=null;//逆序车站集合
	private ListView detail_lv;
	private MapBusDetailAdapter positiveAdapter=null;
	private MapBusDetailAdapter reversedAdapter=null;//顺序逆序适配器
	private RelativeLayout return_rl;
	private LinearLayout fromTo_ll;
	private String selStr=null;//传过来的选择车站的具体名称
	private String id=null;//传过来的公交线的ID
	private String city=null;//城市名称
	private String line=null;//公交线路名称
	private RotateAnimation rotateAnim=null;
	private boolean posNegFlag=true;//是否是顺序
	private JSONObject resJsonObject=null;//回应
	/**
	 * Both positions stay -1 (no scroll) unless selStr matches a stop; otherwise they hold the
	 * value from positionPos.
	 */
	private int position_pos=-1;//顺序圆点位置
	private int reverse_pos=-1;//逆序圆点位置
	private ProgressDialog mProgressDialog=null;//等待框
	private AlwaysMarqueeTextView marquee_tv=null;//跑马灯文本框
	/**
	 * Built in a field initializer while the activity is constructed on the main thread, so
	 * message 0 from the worker thread is handled where views may be touched.
	 */
	private Handler mHandler=new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what==0) {
				try {
					analyzeData();
					// Called only after the reply, not in onCreate, because it reads fromTo_ll's
					// width and height for the rotation centre, which are zero before layout.
					initializeAnimation();
					// analyzeData may already have called finish() through a toast method; the
					// dialog is still cancelled here.
					if (mProgressDialog.isShowing()) {
						mProgressDialog.cancel();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// A malformed reply is a failure like one without "lines".
					mProgressDialog.cancel();
					netBadToast();
				}
			}
		};
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_map_bus_poi_detail);
		findIds();
		initialize();
		setListeners();
	}
	private void findIds(){
		title_tv=(TextView) findViewById(R.id.map_bus_poi_detail_name_tv);
		from_tv=(TextView) findViewById(R.id.map_bus_poi_detail_from_tv);
		to_tv=(TextView) findViewById(R.id.map_bus_poi_detail_to_tv);
		return_rl=(RelativeLayout) findViewById(R.id.map_bus_poi_detail_name_return_rl);
		detail_lv=(ListView) findViewById(R.id.map_bus_poi_detail_lv);
		fromTo_ll=(LinearLayout) findViewById(R.id.map_bus_poi_detail_lla);
		marquee_tv=(AlwaysMarqueeTextView) findViewById(R.id.map_bus_poi_detail_change_line_tv);
		return_rl.setOnClickListener(this);
	}
	private void setListeners(){
		return_rl.setOnClickListener(this);
		fromTo_ll.setOnClickListener(this);
	}
	/**
	 * 初始化旋转动画
	 */
	private void initializeAnimation(){
		if (rotateAnim==null) {
			float centerx=fromTo_ll.getWidth()/2.0f;
			float centery=fromTo_ll.getHeight()/2.0f;
			rotateAnim=new RotateAnimation(centerx,centery,true);
			rotateAnim.setInterpolatedTimeListener(this);
			rotateAnim.setFillAfter(true);
		}
		// onAnimationEnd reads posNegFlag, which onClick has already flipped, so the adapter shown
		// matches the end stops that interpolatedTime wrote.
		rotateAnim.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			@Override
			public void onAnimationEnd(Animation animation) {
				if (posNegFlag) {//顺序
					detail_lv.setAdapter(positiveAdapter);
					if (position_pos!=-1) {
						listScrollToPosition(position_pos);
					}
				}else{//逆序
					detail_lv.setAdapter(reversedAdapter);
					if (reverse_pos!=-1) {
						listScrollToPosition(reverse_pos);
					}
				}
			}
		});
	}
	private void initialize(){
		mProgressDialog=new ProgressDialog(this);
		mProgressDialog.setMessage(getString(R.string.load_hard));
		mProgressDialog.setCancelable(true);
		mProgressDialog.show();
		Intent intent=getIntent();
		// Without a "line" extra no request is made and the dialog stays up until the user cancels
		// it.
		if (intent.hasExtra("line")) {
			line=intent.getStringExtra("line");
			// Adds the 路 suffix only once, e.g. "5" becomes "5路" and "5路" stays as it is.
			if (line.contains("路")) {
				title_tv.setText(line);
			}else{
				title_tv.setText(line+"路");
			}
			if (intent.hasExtra("id")) {
				id=intent.getStringExtra("id");
			}
			if (intent.hasExtra("city")) {
				city=intent.getStringExtra("city");
			}
			initializeList();
			// These fixed names stay on screen until analyzeData overwrites them with the first
			// and last stop of posLists.
			from_tv.setText("新街口");
			to_tv.setText("玄武湖");
		}
		// selStr is read after the thread has started, but analyzeData only runs once the main
		// thread handles message 0 after onCreate returns, so positionPos sees this value.
		if (intent.hasExtra("selStr")) {
			selStr=intent.getStringExtra("selStr");
		}
	}
	/**
	 * 初始化车站表
	 */
	private void initializeList(){
		new Thread(new Runnable() {
			public void run() {
				List<BasicNameValuePair> params=new ArrayList<BasicNameValuePair>();
				params.add(new BasicNameValuePair("name", line));
				params.add(new BasicNameValuePair("city", city));
				params.add(new BasicNameValuePair("device", StartupActivity.deviceId));
				// Carries the line id; it is null when the "id" extra was absent.
				params.add(new BasicNameValuePair("bh", id));
				HttpPostData httpPostData=new HttpPostData("getBusLinesByLineName.ws", params);
				resJsonObject=httpPostData.upLoadPost();
				mHandler.sendEmptyMessage(0);
			}
		}).start();
	}
	/**
	 * 无数据弹出框
	 */
	private void noDataToast(){
		View view=getLayoutInflater().inflate(R.layout.network_ungelivable, null);
		TextView text=(TextView) view.findViewById(R.id.gzcx_toast_tv);
		text.setText("暂无数据");
		Toast toast=new Toast(getApplicationContext());
		toast.setGravity(Gravity.CENTER, 12, 40);
		toast.setDuration(Toast.LENGTH_LONG);
		toast.setView(view);
		toast.show();
		// The toast is built on the application context, so it stays visible after the activity
		// closes.
		finish();
	}
	/**
	 * 网络无法访问的情况下
	 */
	private void netBadToast(){
		View view=getLayoutInflater().inflate(R.layout.network_ungelivable, null);
		TextView toast_tv=(TextView) view.findViewById(R.id.gzcx_toast_tv);
		toast_tv.setText(getString(R.string.network_ungelivable));
		Toast toast=new Toast(getApplicationContext());
		toast.setGravity(Gravity.CENTER, 12, 40);
		toast.setDuration(Toast.LENGTH_LONG);
		toast.setView(view);
		toast.show();
		finish();
	}
	/**
	 * 解析数据
	 */
	private void analyzeData() throws JSONException {
		// A null reply or one without "lines" is reported as a network failure and closes the
		// screen.
		if (resJsonObject!=null&&resJsonObject.has("lines")) {
			posLists=new ArrayList<String>();
			reverseLists=new ArrayList<String>();
			JSONArray childArray=resJsonObject.getJSONArray("lines");
			if (childArray.length()==0) {
				noDataToast();
			}else{
				for (int i=0;i<childArray.length();i++) {
					JSONArray array=childArray.getJSONObject(i).getJSONArray("stands");
					for (int j=0;j<array.length();j++) {
						// Stop names lose their 公交站 suffix, the same form
						// NJBusStaQueryResultActivity gives the stop name that arrives here as
						// selStr, so equals() in positionPos can match.
						String station=array.getString(j).replace("公交站", "");
						if (i==0) {
							posLists.add(station);
						}else{
							reverseLists.add(station);
						}
					}
				}
				// The marquee stays hidden unless "gx" is present and non-empty.
				if (resJsonObject.has("gx")&&!(resJsonObject.getString("gx").isEmpty())) {
					marquee_tv.setVisibility(View.VISIBLE);
					marquee_tv.setText(resJsonObject.getString("gx"));
				}
				positiveAdapter=new MapBusDetailAdapter(this, posLists,selStr);//顺序适配器
				reversedAdapter=new MapBusDetailAdapter(this, reverseLists,selStr);//逆序适配器
				if (selStr!=null) {
					position_pos=positionPos(posLists);
					reverse_pos=positionPos(reverseLists);
				}
				// Forward order is shown first, matching the initial posNegFlag of true.
				detail_lv.setAdapter(positiveAdapter);
				if (position_pos!=-1) {
					listScrollToPosition(position_pos);
				}
				if (posLists!=null&&posLists.size()>0) {
					from_tv.setText(posLists.get(0));
					to_tv.setText(posLists.get(posLists.size()-1));
				}
			}
		}else{
			netBadToast();
		}
	}
	/**
	 * Returns the index of selStr minus two, so the smooth scroll leaves two stops above the
	 * selected one; e.g. a match at index 5 gives 3. A match at index 1 gives -1, which callers
	 * treat as no match, so no scroll happens.
	 */
	private int positionPos(ArrayList<String> lists){
		for (int i=0;i<lists.size();i++) {
			if (lists.get(i).equals(selStr)) {
				return i-2;
			}
		}
		return -1;
	}
	/**
	 * ListView滚动到指定的Item
	 */
	private void listScrollToPosition(final int position){
		// Posting puts the scroll after the current handler or animation callback, so it runs only
		// after setAdapter has returned.
		detail_lv.post(new Runnable() {
			@Override
			public void run() {
				// Scrolls with a 0 px offset from the top over 500 ms.
				detail_lv.smoothScrollToPositionFromTop(position, 0, 500);
			}
		});
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.map_bus_poi_detail_name_return_rl:
			finish();
			break;
		case R.id.map_bus_poi_detail_lla:
			// Before the first reply there is no animation and nothing to flip to.
			if (rotateAnim==null) {
				break;
			}
			// The flag is flipped before the animation starts so both animation callbacks read the
			// new direction.
			posNegFlag=!posNegFlag;
			fromTo_ll.startAnimation(rotateAnim);
			break;
		}
	}
	@Override
	protected void onDestroy() {
		// Removes a dialog that is still attached when the activity finishes, for example through
		// finish() during parsing.
		mProgressDialog.dismiss();
		super.onDestroy();
	}
	@Override
	public void interpolatedTime(float interpolatedTime) {
		// Texts change only in the second half of the rotation; every frame past 0.5 writes the
		// same end stops again.
		if (interpolatedTime>0.5f) {
			if (posNegFlag) {//顺序
				if (posLists!=null&&posLists.size()>0) {
					from_tv.setText(posLists.get(0));
					to_tv.setText(posLists.get(posLists.size()-1));
				}
			}else{//逆序
				if (reverseLists!=null&&reverseLists.size()>0) {
					from_tv.setText(reverseLists.get(0));
					to_tv.setText(reverseLists.get(reverseLists.size()-1));
				}
			}
		}
	}
}
