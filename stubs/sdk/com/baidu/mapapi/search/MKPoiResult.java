// Stand-in for the Baidu search SDK's MKPoiResult, written for this app: the places found, nearest first.
package com.baidu.mapapi.search;

import java.util.ArrayList;

public class MKPoiResult {

	/**
	 * One page only: no page count or page index, unlike the SDK's MKPoiResult.
	 */
	private final ArrayList<MKPoiInfo> pois;

	MKPoiResult(ArrayList<MKPoiInfo> pois) {
		this.pois = pois;
	}

	public ArrayList<MKPoiInfo> getAllPoi() {
		return pois;
	}
}
