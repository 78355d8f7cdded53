// Stand-in for the Baidu location SDK's BDLocationListener, written for this app. LocationClient
// calls onReceiveLocation on the main thread; it never calls onReceivePoi.
package com.baidu.location;

public interface BDLocationListener {

	void onReceiveLocation(BDLocation location);

	void onReceivePoi(BDLocation location);
}
