// Stand-in for the Baidu map SDK's BMapManager, written for this app. The stand-in map works
// offline, so there is no key to check and nothing to start.
package com.baidu.mapapi;

import android.content.Context;

public class BMapManager {

	public BMapManager(Context context) {
	}

	public boolean init(String key) {
		return true;
	}
}
