// Stand-in for the Baidu location SDK's LocationClientOption, written for this app. Only the scan
// span and the address type matter to the stand-in device.
package com.baidu.location;

public class LocationClientOption {

	int scanSpan;
	String addrType;

	/** Milliseconds between fixes; below 1000 there is only the fix on start(). */
	public void setScanSpan(int millis) {
		scanSpan = millis;
	}

	/** "all" adds city and address to each fix. */
	public void setAddrType(String type) {
		addrType = type;
	}

	// The stand-in's fixes come from system properties, so these change nothing.

	public void setOpenGps(boolean open) {
	}

	public void setCoorType(String type) {
	}

	public void disableCache(boolean disable) {
	}

	public void setPoiNumber(int number) {
	}

	public void setPriority(int priority) {
	}

	public void setPoiDistance(float meters) {
	}

	public void setPoiExtraInfo(boolean extra) {
	}
}
