/*
 * Shows a splash screen for two seconds, then opens either a subscription detail screen or the
 * index screen and closes itself. onCreate stores the device's ANDROID_ID in the static deviceId,
 * registers this activity as an observer of GlobalTimerManager and starts the push service when
 * the push setting allows it. onResume schedules the manager's timer task named Start to run after
 * two seconds. update acts only on a Message whose what is 4. Which screen comes next depends on
 * whether the launching intent carries both a title and an id extra.
 */
package com.jalreria.gzcx;

import Business.GlobalTimerManager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.provider.Settings;
import android.view.KeyEvent;

import com.jalreria.mts.push.ServiceManager;

import java.util.Observable;
import java.util.Observer;
import java.util.Timer;
import java.util.TimerTask;

/**
 * @ClassName StartupActivity
 * @Desc 启动界面
 */
public class StartupActivity extends Activity implements Observer {
	
	/**
	 * Static so other classes can read it without a reference to this activity; it stays null
	 * until onCreate has run.
	 */
	public static String deviceId = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_startup);
		
		deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);  
		
		// Removed again in finishWindows on both the normal and the Back path, and in onDestroy when
		// the screen is recreated.
		GlobalTimerManager.instance().addObserver(this);
		
		//push
		SharedPreferences sharedPreferences = getSharedPreferences("GzcxSetting", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		boolean push = sharedPreferences.getBoolean("push", true);
		// Push defaults to true, as the Settings tab shows it; the default is then stored.
		if(push == true)
		{
			ServiceManager serviceManager = new ServiceManager(this);
			serviceManager.setNotificationIcon(R.drawable.ic_launcher);
			serviceManager.startService();
			editor.putBoolean("push", true);
			editor.commit();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// A new Timer is made on every resume and installed under the key Start, so coming back to
		// this screen schedules the task again.
		Timer timer = new Timer();
		GlobalTimerManager.instance().installTimer("Start", timer);
		TimerTask task = GlobalTimerManager.instance().getTimerTask("Start");
		// The delay is 2000 ms, which is how long the splash screen stays up before the task runs.
		timer.schedule(task, 2000);
	}
	
	@Override
	public void update(Observable observable, Object data) {
		// The cast expects every notification from the manager to carry a Message.
		Message msg = (Message) data;
		if (msg.what == 4) {
			Intent launchIntent = this.getIntent();
			// Both extras must be present; with only one of them the index path is taken.
			if (launchIntent.hasExtra("title") && launchIntent.hasExtra("id")) {
				Intent intent = new Intent(this, SubscribeListDetailActivity.class);
				intent.putExtra("title", launchIntent.getStringExtra("title"));
				intent.putExtra("id", launchIntent.getStringExtra("id"));
				startActivity(intent);
			}
			else {
				SharedPreferences sharedPreferences = getSharedPreferences("GzcxSetting", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = sharedPreferences.edit();
				// The land flag is written only on the index path, not when going to the detail
				// screen.
				editor.putBoolean("land", true);
				editor.commit();
				
				Intent intent = new Intent(this, IndexActivity.class);
				startActivity(intent);
			}
			// Runs on both paths, so after a what of 4 this activity always stops observing and
			// finishes.
			finishWindows();
		}
	}

	public void finishWindows() {
		GlobalTimerManager.instance().delObserver(this);
		finish();
	}

	@Override
	protected void onDestroy() {
		GlobalTimerManager.instance().delObserver(this);
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finishWindows();
		}
		// Returning false leaves the key event unconsumed, so default Back handling can still run
		// after finishWindows.
		return false;
	}
}
