/*
 * Builds a tabbed pager of traffic news categories. onCreate starts a worker thread that posts
 * type and the device id to getTrafficNews.ws. Message 0 brings the reply back to mHandler on the
 * main thread, where analyzeData reads each types entry into the parallel lists titles and types,
 * and only then attaches the adapter and the TabPageIndicator. Each page is a new ItemFragment
 * whose arguments carry its category type, and each tab label comes from titles.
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

public class TrafficInfoViewPagerActivity extends FragmentActivity {
	private TabPageIndicator indicator;
	private ViewPager pager;
	private ArrayList<String> titles, types;
	/**
	 * Never reassigned in this class, so the request sends an empty type.
	 */
	private String type = "";

	private JSONObject resJsonObject = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 去掉标题栏
		setContentView(R.layout.activity_traffic_info_view_pager);
		findIds();
		getTrafficInfo();
	}

	private void findIds() {
		pager = (ViewPager) this.findViewById(R.id.tra_info_vp);

		TextView title_tv = (TextView) this.findViewById(R.id.title_white_name_tv);
		title_tv.setText("出行资讯");

		RelativeLayout back_rl = (RelativeLayout) this.findViewById(R.id.title_white_return_rl);
		back_rl.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});
	}

	private void getTrafficInfo() {
		// 开启线程
		new Thread(new Runnable() {

			@Override
			public void run() {
				List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
				params.add(new BasicNameValuePair("type", type));
				params.add(new BasicNameValuePair("device", StartupActivity.deviceId));

				HttpPostData httpPostData = new HttpPostData("getTrafficNews.ws", params);
				resJsonObject = httpPostData.upLoadPost();
				mHandler.sendEmptyMessage(0);
			}
		}).start();
	}

	private void analyzeData() {
		// With a null reply or no types key, nothing is set up and the pager stays without an
		// adapter.
		if (null != resJsonObject && resJsonObject.has("types")) {
			JSONArray childJsonArray;
			try {
				childJsonArray = resJsonObject.getJSONArray("types");
				titles = new ArrayList<String>();
				types = new ArrayList<String>();
				for (int i = 0; i < childJsonArray.length(); i++) {
					titles.add(childJsonArray.getJSONObject(i).getString("name"));
					types.add(childJsonArray.getJSONObject(i).getString("type"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// initialize and setListeners run only here, after titles and types are filled,
			// because the adapter reads both lists.
			initialize();
			setListeners();
		}
	}

	private void initialize() {
		FragmentPagerAdapter adapter = new TabPageIndicatorAdapter(getSupportFragmentManager());
		pager.setAdapter(adapter);
		indicator = (TabPageIndicator) findViewById(R.id.tra_info_ir);
		// setViewPager must follow pager.setAdapter, since the indicator builds its tabs from the
		// pager's adapter.
		indicator.setViewPager(pager);
	}

	class TabPageIndicatorAdapter extends FragmentPagerAdapter {
		public TabPageIndicatorAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// FragmentPagerAdapter calls getItem only when the fragment manager has no fragment
			// for that position yet; after that the fragment is reused.
			Fragment fragment = new ItemFragment();

			// 传值
			if (titles.size() > 0) {
				Bundle args = new Bundle();
				// types is read at the same position as titles, so the two lists must stay aligned
				// by index.
				args.putString("type", types.get(position));
				fragment.setArguments(args);
			}
			return fragment;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// Positions run from 0 to getCount() - 1, so the modulo leaves them unchanged; with
			// three titles, position 2 shows titles.get(2).
			return titles.get(position % titles.size());
		}

		@Override
		public int getCount() {
			return titles.size();
		}
	}

	private void setListeners() {
		// This must run after initialize, which assigns indicator.
		indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
	}

	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				analyzeData();
				break;
			}
		}
	};
}
