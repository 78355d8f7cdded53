// Stand-in for the Baidu map SDK's Overlay, written for this app: what MapView.getOverlays() holds.
package com.baidu.mapapi.map;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class Overlay {

	void draw(Canvas canvas, MapView map) {
	}

	static void drawLine(Canvas canvas, MapView map, GeoPoint[] points, Paint paint) {
		for (int i = 1; i < points.length; i++) {
			Point a = map.getProjection().toPixels(points[i - 1], null);
			Point b = map.getProjection().toPixels(points[i], null);
			canvas.drawLine(a.x, a.y, b.x, b.y, paint);
		}
	}
}
