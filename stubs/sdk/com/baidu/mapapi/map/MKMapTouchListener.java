// Stand-in for the Baidu map SDK's MKMapTouchListener, written for this app. The stand-in MapView
// calls onMapClick for a tap that hits no item.
package com.baidu.mapapi.map;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public interface MKMapTouchListener {

	void onMapClick(GeoPoint point);

	void onMapDoubleClick(GeoPoint point);

	void onMapLongClick(GeoPoint point);
}
