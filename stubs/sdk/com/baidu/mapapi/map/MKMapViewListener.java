// Stand-in for the Baidu map SDK's MKMapViewListener, written for this app. The stand-in MapView
// calls only onMapAnimationFinish (after animateTo / setZoom).
package com.baidu.mapapi.map;

import android.graphics.Bitmap;

public interface MKMapViewListener {

	void onMapMoveFinish();

	void onMapLoadFinish();

	void onMapAnimationFinish();

	void onGetCurrentMap(Bitmap bitmap);

	void onClickMapPoi(MapPoi poi);
}
