/*
 * Shows the open-information categories for one of three kinds, chosen by the "title" intent
 * extra, as ViewPager pages with a TabPageIndicator. onCreate resolves the kind to a request type
 * and a header text. It then posts that type to "getOpenInfoTypeList.ws" on a worker thread. The
 * worker hands the reply to the main-thread handler, which parses the category names and codes
 * into parallel lists. Only after that parsing does it build the pager adapter and indicator,
 * because the adapter reads those lists. Each page is an InfoOpenFragment that receives its
 * category code as the "type" argument.
 */
package com.jalreria.gzcx;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.viewpagerindicator.TabPageIndicator;

import common.HttpPostData;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Title: InfoOpenActivity.java
 * Description: 主动信息公开
 */
public class InfoOpenActivity extends FragmentActivity {
	
	private ViewPager pager;
	private TabPageIndicator indicator;
	private String type = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_traffic_info_view_pager);
		
		findIds();
		getNorDocuments();
	}

	/**
	 * @Title: findIds
	 * @Description: 获取控件ID
	 * @return void
	 */
	private void findIds(){
		pager = (ViewPager) findViewById(R.id.tra_info_vp);

		TextView title_tv = (TextView)findViewById(R.id.title_white_name_tv);
		// Defaults to 1 when the extra is absent; any value outside 1–3 leaves type null and the
		// header text unchanged.
		int index = getIntent().getIntExtra("title", 1);
		switch(index){
		case 1:
			type = "fundsInfo";
			title_tv.setText("资金信息");
			break;
		case 2:
			type = "regulatoryFile";
			title_tv.setText("规范性文件");
			break;
		case 3:
			type = "workFile";
			title_tv.setText("工作动态");
			break;
		}
		
		RelativeLayout back_rl = (RelativeLayout)findViewById(R.id.title_white_return_rl);
		back_rl.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}
			
		});
	}
	
	/**
	 * Written by the worker thread and read on the main thread only after the handler receives
	 * message 0.
	 */
	private JSONObject resJsonObject = null;
	private void getNorDocuments(){
		new Thread(new Runnable() {
			@Override
			public void run() {
				List<BasicNameValuePair> bnvlist = new ArrayList<BasicNameValuePair>();
				bnvlist.add(new BasicNameValuePair("type", type));
				HttpPostData hpd = new HttpPostData("getOpenInfoTypeList.ws", bnvlist);
				// Blocking network call, so it runs off the main thread; a null result is handled
				// by the check in analyzeData.
				resJsonObject = hpd.upLoadPost();
				// The handler belongs to the main thread, so analyzeData can touch views.
				mHandler.sendEmptyMessage(0);
			}
		}).start();
	}
	
	private ArrayList<String> titles,codes;
	private void analyzeData(){
		// Without a response or a "types" key, no adapter is ever set and the pager stays empty.
		if(resJsonObject!=null && resJsonObject.has("types")){
			try {
				JSONArray childJsonArray = resJsonObject.getJSONArray("types");
				titles = new ArrayList<String>();
				codes = new ArrayList<String>();
				for(int i=0;i<childJsonArray.length();i++){
					// titles and codes are filled in step, so index i in both lists describes the
					// same category.
					titles.add(childJsonArray.getJSONObject(i).getString("name"));
					codes.add(childJsonArray.getJSONObject(i).getString("code"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			// If a later entry lacks "name" or "code", the loop stops there and the pager is still
			// built from the pairs added so far.
			initialize();
			setListeners();
		}
	}
	
	/**
	 * Created without an explicit Looper while the activity is built, so its messages are handled
	 * on the main thread.
	 */
	private Handler mHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg.what==0){
				analyzeData();
			}
		}
		
	};
	
	/**
	 * @Title: initialize
	 * @Description: 初始化数据
	 * @return void
	 */
	private void initialize() {
		TabPageIndicatorAdapter adapter = new TabPageIndicatorAdapter(getSupportFragmentManager());
		pager.setAdapter(adapter);
		indicator = (TabPageIndicator) findViewById(R.id.tra_info_ir);
		indicator.setViewPager(pager);
		
	}
	/**
	 * @Title: setListeners
	 * @Description: 设置事件监听
	 * @return void
	 */
	private void setListeners() {
		indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int arg0) {

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}
	
	
	/**
	 * ClassName: TabPageIndicatorAdapter 
	 * Description: adapter
	 */
	class TabPageIndicatorAdapter extends FragmentPagerAdapter 
	{
		public TabPageIndicatorAdapter(FragmentManager fm) {
			super(fm);
		}
		@Override
		public Fragment getItem(int position) {
			// Each position gets a new fragment that reads its category code from the "type"
			// argument.
			Fragment fra = new InfoOpenFragment();
			if(titles.size()>0){
				Bundle args = new Bundle();
				args.putString("type", codes.get(position));
				fra.setArguments(args);
			}
			return fra;
		}
		@Override
		public CharSequence getPageTitle(int position) {
			// The modulo keeps the index within the list; with 3 titles, position 4 maps to index
			// 1.
			return titles.get(position % titles.size());
		}
		@Override
		public int getCount() {
			// The page count follows the parsed category list.
			return titles.size();
		}
	}
	
	
	
	
}
