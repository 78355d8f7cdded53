// Stand-in for the Baidu search SDK's MKSearchListener, written for this app. MKSearch calls it on
// the main thread; error is 0, or MKSearch.ERROR_RESULT_NOT_FOUND with a null result.
package com.baidu.mapapi.search;

public interface MKSearchListener {

	void onGetPoiResult(MKPoiResult result, int error);

	void onGetWalkingRouteResult(MKWalkingRouteResult result, int error);
}
