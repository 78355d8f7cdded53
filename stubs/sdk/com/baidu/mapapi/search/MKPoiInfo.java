// Stand-in for the Baidu search SDK's MKPoiInfo, written for this app: one place found.
package com.baidu.mapapi.search;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MKPoiInfo {

	/**
	 * No uid, city or postCode fields, unlike the SDK's MKPoiInfo.
	 */
	public String name;
	public String address;
	/** Empty when the place has no phone. */
	public String phoneNum;
	public GeoPoint pt;
}
