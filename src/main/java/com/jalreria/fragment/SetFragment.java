/*
 * Settings screen with a push-notification toggle stored in the "GzcxSetting" preferences, an
 * about page, an update check and a cache clear. onActivityCreated binds views, then init restores
 * the checkbox and builds the progress dialog, then setListeners attaches handlers. Because init
 * runs first, restoring the checkbox does not fire the change listener and start or stop the push
 * service. For an update check, a click shows the dialog, a worker thread posts the app version
 * and stores the reply in resUpdateObject, and then sends message 0. The handler decides the
 * outcome on the main thread and dismisses the dialog.
 */
package com.jalreria.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.jalreria.data.UpdateManager;
import com.jalreria.gzcx.R;
import com.jalreria.gzcx.SettingAboutUs;
import com.jalreria.gzcx.StartupActivity;
import com.jalreria.mts.push.NotificationPushService;
import com.jalreria.mts.push.ServiceManager;

import common.HttpPostData;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class SetFragment extends Fragment {
	private View view;
	private LinearLayout about_ll;
	private CheckBox push_cb;
	private LinearLayout update_ll;
	private LinearLayout clear_ll;
	private JSONObject resUpdateObject = null;
	private ProgressDialog loadDialog = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_set, container, false);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		findIds();
		init();
		setListeners();
	}

	private void findIds() {
		about_ll = (LinearLayout) view.findViewById(R.id.setting_about_ll);
		push_cb = (CheckBox) view.findViewById(R.id.setting_push_cb);
		update_ll = (LinearLayout) view.findViewById(R.id.setting_update_ll);
		clear_ll = (LinearLayout) view.findViewById(R.id.setting_clear_ll);
	}

	private void init() {
		SharedPreferences sharedPreferences = getActivity().getSharedPreferences(
				"GzcxSetting", Context.MODE_PRIVATE);
		// Defaults to true, so push counts as enabled until the user switches it off.
		push_cb.setChecked(sharedPreferences.getBoolean("push", true));
		loadDialog = new ProgressDialog(getActivity());
		loadDialog.setMessage(getString(R.string.load_hard));
		// Back can dismiss the dialog but a touch outside cannot; the handler still dismisses it
		// when the reply arrives.
		loadDialog.setCancelable(true);
		loadDialog.setCanceledOnTouchOutside(false);
	}

	/**
	 * Returns this app's versionName, or null when the package lookup throws, in which case null
	 * is sent as the version parameter.
	 */
	private String getVersion() {
		String version = null;
		PackageManager pm = getActivity().getPackageManager();
		try {
			PackageInfo pi = pm.getPackageInfo(getActivity().getPackageName(), 0);
			version = pi.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return version;
	}

	/**
	 * Runs on the worker thread; the reply, or null when none is obtained, is left in
	 * resUpdateObject for the handler.
	 */
	private void getCheckUpdate() {
		List<BasicNameValuePair> params = new LinkedList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("os", "android"));
		params.add(new BasicNameValuePair("device", StartupActivity.deviceId));
		params.add(new BasicNameValuePair("version", getVersion()));
		HttpPostData httpPostData = new HttpPostData("checkVersion.ws", params);
		resUpdateObject = httpPostData.upLoadPost();
	}

	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The answer can come after the screen has gone, with nothing left to show it on.
			if (getActivity() == null) {
				return;
			}
			// Three outcomes: a reply with "url" is handed to UpdateManager; a reply without it
			// means the app is current; no reply or any message other than 0 gives the failure
			// toast. An exception while reading the url or building the update gives that same
			// toast.
			if (msg.what == 0 && resUpdateObject != null) {
				if (resUpdateObject.has("url")) {
					try {
						HashMap<String, String> mHashMap = new HashMap<String, String>();
						// This file name matches the one the cache-clear action deletes.
						mHashMap.put("name", "gzcx.apk");
						mHashMap.put("url", resUpdateObject.getString("url"));
						UpdateManager updateManager = new UpdateManager(getActivity(), mHashMap);
						updateManager.checkUpdate();
					} catch (Exception e) {
						Toast.makeText(getActivity(), "无法获知系统最新版本，请稍后再试", Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(getActivity(), "系统已是最新版本，无需更新！", Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(getActivity(), "无法获知系统最新版本，请稍后再试", Toast.LENGTH_SHORT).show();
			}
			// Reached on every outcome except the detached case above, so the dialog closes
			// whether or not an update was found.
			loadDialog.dismiss();
		};
	};

	private void setListeners() {
		push_cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				ServiceManager serviceManager = new ServiceManager(getActivity());
				SharedPreferences sharedPreferences = getActivity().getSharedPreferences(
						"GzcxSetting", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = sharedPreferences.edit();
				editor.putBoolean("push", isChecked);
				// commit writes synchronously, so the next init restores the new choice.
				editor.commit();
				NotificationPushService notificationService = new NotificationPushService();
				if (isChecked) {
					// The icon is set before the service starts; on disable the connection is
					// dropped before the service stops.
					serviceManager.setNotificationIcon(R.drawable.ic_launcher);
					serviceManager.startService();
					notificationService.connect();
				} else {
					notificationService.disconnect();
					serviceManager.stopService();
				}
			}
		});
		about_ll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), SettingAboutUs.class);
				startActivity(intent);
			}
		});
		update_ll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Shown before the thread starts so it covers the whole request; each click starts
				// another request.
				loadDialog.show();
				new Thread(new Runnable() {
					@Override
					public void run() {
						getCheckUpdate();
						mHandler.sendEmptyMessage(0);
					}
				}).start();
			}
		});
		clear_ll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The WebView cache is per application, so clearing it through a throwaway
				// instance empties it for all WebViews; true also removes the files on disk.
				new WebView(getActivity()).clearCache(true);
				// The external cache dir is null when external storage is unavailable, so the
				// internal cache dir is used instead. A missing apk makes delete return false,
				// which is ignored.
				File dir = getActivity().getExternalCacheDir();
				new File(dir != null ? dir : getActivity().getCacheDir(), "gzcx.apk").delete();
				Toast.makeText(getActivity(), "缓存已清除", Toast.LENGTH_SHORT).show();
			}
		});
	}

}
