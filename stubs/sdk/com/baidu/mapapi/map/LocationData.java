// Stand-in for the Baidu map SDK's LocationData, written for this app: the position MyLocationOverlay shows.
package com.baidu.mapapi.map;

/**
 * No accuracy, direction or speed fields here, unlike the SDK's LocationData.
 */
public class LocationData {

	public double latitude;
	public double longitude;
}
