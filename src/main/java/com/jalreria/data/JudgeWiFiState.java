/*
 * Reacts to connectivity broadcasts by checking whether mobile data or Wi-Fi is connected. When
 * neither is, it shows a toast and a dialog asking whether to leave the app; confirming finishes
 * the stored context, which therefore has to be an Activity. The two static flags are shared by
 * every instance: cancelling stops further disconnect dialogs, and the next broadcast that finds a
 * connection shows a reconnect toast and lets the dialog appear again.
 */
package com.jalreria.data;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import com.jalreria.gzcx.R;

/**
 * 监测网络状态，并作出相应相应
 */
public class JudgeWiFiState extends BroadcastReceiver {

	Context context;
	/**
	 * Set when a disconnect is reported, so that only the first connected broadcast after it shows
	 * a toast.
	 */
	public static boolean onceConnectedAlert = false;
	public static boolean showDisconnectAlert = true;


	public JudgeWiFiState(Context context) {
		this.context = context;
	}

	/** 设置提示信息 */
	private void setPrompt(String str) {
		Toast.makeText(context, str, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// The stored context, not the broadcast's, is used for the system service and the dialog.
		ConnectivityManager cm = (ConnectivityManager) this.context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mobNetInfo = cm
				.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		NetworkInfo wifiNetInfo = cm
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if ((mobNetInfo == null || !mobNetInfo.isConnected())
				&& (wifiNetInfo == null || !wifiNetInfo.isConnected())) {
			// 如果网络未连接
			if (showDisconnectAlert) {
				onceConnectedAlert = true;
				setPrompt("连接已断开！");
				AlertDialog isExitAlertDialog = new AlertDialog.Builder(
						this.context).create();
				isExitAlertDialog.setTitle(this.context
						.getString(R.string.hint));
				isExitAlertDialog.setIcon(R.drawable.question2);
				isExitAlertDialog.setMessage("网络未连接，确定要退出"
						+ this.context.getString(R.string.app_name) + "吗？");
				isExitAlertDialog
						.setButton(this.context
								.getString(R.string.confirm), listener);
				isExitAlertDialog.setButton2(
						this.context.getString(R.string.cancel), listener);
				isExitAlertDialog.show();
			}
			return;
		}

		// 如果网络已经连接
		if (onceConnectedAlert) {
			setPrompt("网络已连接！");
			showDisconnectAlert = true;
			onceConnectedAlert = false;
		}
		return;
	}

	/** 对AlertDialog中的Button添加监听 */
	DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
			case AlertDialog.BUTTON_POSITIVE:// 在按下确定按钮的响应
				((Activity) context).finish();
				break;
			case AlertDialog.BUTTON_NEGATIVE:// 在确定取消按钮的响应
				// Suppresses further dialogs. They come back only after a connected broadcast,
				// because the flag is set true again there.
				showDisconnectAlert = false;
				break;
			default:
				break;
			}
		}
	};
}
