/*
 * Starts and stops NotificationPushService through the given Context and passes the notification
 * icon as the "icon" extra. The icon starts as the application's own icon. A setNotificationIcon
 * call only affects startService calls made after it.
 */
package com.jalreria.mts.push;

import android.content.Context;
import android.content.Intent;

/**
 * @ClassName ServiceManager
 * @Desc 启动、停止推送服务
 */
public class ServiceManager {

	private Context context;
	private int notificationIcon;

	public ServiceManager(Context context) {
		this.context = context;
		notificationIcon = context.getApplicationInfo().icon;
	}

	public void setNotificationIcon(int iconId) {
		notificationIcon = iconId;
	}

	public void startService() {
		Intent intent = new Intent(context, NotificationPushService.class);
		intent.putExtra("icon", notificationIcon);
		context.startService(intent);
	}

	public void stopService() {
		context.stopService(new Intent(context, NotificationPushService.class));
	}
}
