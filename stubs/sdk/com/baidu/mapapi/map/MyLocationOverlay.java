// Stand-in for the Baidu map SDK's MyLocationOverlay, written for this app: a blue dot at the
// position given by setData.
package com.baidu.mapapi.map;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MyLocationOverlay extends Overlay {

	public enum LocationMode {
		NORMAL
	}

	private final MapView map;
	private GeoPoint point;

	public MyLocationOverlay(MapView map) {
		this.map = map;
	}

	/**
	 * The mode is ignored and only NORMAL exists, where the SDK also offers FOLLOWING and COMPASS.
	 */
	public void setLocationMode(LocationMode mode) {
	}

	public void setData(LocationData data) {
		point = new GeoPoint((int) (data.latitude * 1E6), (int) (data.longitude * 1E6));
		map.invalidate();
	}

	@Override
	void draw(Canvas canvas, MapView map) {
		if (point == null) {
			return;
		}
		Point p = map.getProjection().toPixels(point, null);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(0xFFFFFFFF);
		canvas.drawCircle(p.x, p.y, 10, paint);
		paint.setColor(0xFF2F7CF6);
		canvas.drawCircle(p.x, p.y, 7, paint);
	}
}
