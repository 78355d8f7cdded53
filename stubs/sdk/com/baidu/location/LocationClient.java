// Stand-in for the Baidu location SDK's LocationClient, written for this app: a device whose fixes
// come from the system properties gzcx.lat, gzcx.lng, gzcx.city and gzcx.addr (read at each fix),
// by default central Nanjing. One fix after start(), then one each scan span until stop(), on the
// main thread.
package com.baidu.location;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class LocationClient {

	private final Handler main = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();

	private final Runnable fix = new Runnable() {
		@Override
		public void run() {
			boolean addr = "all".equals(option.addrType);
			BDLocation location = new BDLocation(
					Double.parseDouble(System.getProperty("gzcx.lat", "32.0415")),
					Double.parseDouble(System.getProperty("gzcx.lng", "118.7840")),
					addr ? System.getProperty("gzcx.city", "南京市") : null,
					addr ? System.getProperty("gzcx.addr", "江苏省南京市秦淮区中山路1号") : null);
			for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
				listener.onReceiveLocation(location);
			}
			if (option.scanSpan >= 1000) {
				main.postDelayed(this, option.scanSpan);
			}
		}
	};

	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void unRegisterLocationListener(BDLocationListener listener) {
		listeners.remove(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void start() {
		main.removeCallbacks(fix);
		main.post(fix);
	}

	public void stop() {
		main.removeCallbacks(fix);
	}
}
