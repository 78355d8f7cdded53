/*
 * Hosts the app's main screen: a title-less layout whose RadioGroup drives a FragmentTabAdapter
 * over four fragments shown in the index_content container. A JudgeWiFiState receiver listens for
 * connectivity changes from onCreate until onDestroy. The back key is always consumed: one press
 * shows a hint, and a second press within two seconds writes false under "land" in the
 * "GzcxSetting" preferences and finishes the activity.
 */
package com.jalreria.gzcx;

import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.jalreria.adapter.FragmentTabAdapter;
import com.jalreria.data.JudgeWiFiState;
import com.jalreria.fragment.FeedBackFragment;
import com.jalreria.fragment.HotlineFragment;
import com.jalreria.fragment.IndexFragment;
import com.jalreria.fragment.SetFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Title: IndexActivity.java
 * Description: 主要UI界面
 */
public class IndexActivity extends FragmentActivity { 
	
	private RadioGroup rp;
	private FragmentTabAdapter tabAdapter = null;
	private List<Fragment> fragments;
	private JudgeWiFiState wifiState;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, because Android rejects window feature requests once
		// content has been added.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_index);
		
		findId();
		init();
		wifiState = new JudgeWiFiState(this);
		// Registered here and unregistered in onDestroy, so the two calls stay paired for each
		// instance; unregistering a receiver that was never registered throws.
		registerReceiver(wifiState, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(wifiState);
		super.onDestroy();
	}

	/**
	 * @Title: findId
	 * @Description: 获取控件ID
	 * @return void
	 */
	private void findId() {
		rp = (RadioGroup)findViewById(R.id.index_rp);
	}
	
	/**
	 * @Title: init
	 * @Description: 初始化数据
	 * @return void
	 */
	private void init(){
		// Preselects the index_rba button before the tab adapter is attached to the group.
		rp.check(R.id.index_rba);
		// The null check means the fragment list and adapter are built only once for this
		// instance.
		if (tabAdapter == null) {
			fragments = new ArrayList<Fragment>();
			fragments.add(new IndexFragment());
			fragments.add(new HotlineFragment());
			fragments.add(new FeedBackFragment());
			fragments.add(new SetFragment());
			tabAdapter = new FragmentTabAdapter(this, fragments, rp,
					R.id.index_content);
			// The extra tab-change callback has an empty body, so switching tabs does nothing
			// beyond what the adapter itself does.
			tabAdapter.setOnRgsExtraCheckedChangedListener(new FragmentTabAdapter.OnRgsExtraCheckedChangedListener(){
				@Override
				public void OnRgsExtraCheckedChanged(RadioGroup radioGroup,
						int checkedId, int index) {
					
				}
				
			});
		}
	}
	
	/**
	 * @Title: exitApp
	 * @Description: 退出应用解除记住登陆
	 * @return void
	 */
	private void exitApp() {
		SharedPreferences settings = getSharedPreferences(
				"GzcxSetting", MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("land", false);
		// commit writes synchronously, so the flag is stored before finish runs.
		editor.commit();
		finish();
	}

	/* 如果用户在2秒内连续两次按返回健，则退出系统 */
	private long exitTime = 0;
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean keyProcessTag = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The back key is reported as handled in both branches, so the default back behaviour
			// never runs here.
			keyProcessTag = true;
			// Because exitTime starts at 0, the first press always shows the hint. For example, a
			// press at time t followed by one at t+1500 ms gives 1500 ≤ 2000 and exits, while a
			// second press at t+2500 ms shows the hint again and restarts the timer.
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				Toast.makeText(IndexActivity.this,
						"再按一次退出" + getString(R.string.app_name),
						Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();
			} else {
				exitApp();
			}

		} else {
			keyProcessTag = super.onKeyDown(keyCode, event);
		}
		return keyProcessTag;
	}
	
	
}
