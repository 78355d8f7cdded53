// Stand-in for the Baidu map SDK's RouteOverlay, written for this app: draws an MKRoute as a line
// with a green start and a red end.
package com.baidu.mapapi.map;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;

import com.baidu.mapapi.search.MKRoute;
import com.baidu.platform.comapi.basestruct.GeoPoint;

public class RouteOverlay extends Overlay {

	private MKRoute route;

	public RouteOverlay(Activity activity, MapView map) {
	}

	public void setData(MKRoute route) {
		this.route = route;
	}

	@Override
	void draw(Canvas canvas, MapView map) {
		if (route == null) {
			return;
		}
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(0xCC3A7BD5);
		paint.setStrokeWidth(6);
		drawLine(canvas, map, new GeoPoint[] { route.getStart(), route.getEnd() }, paint);
		Point a = map.getProjection().toPixels(route.getStart(), null);
		Point b = map.getProjection().toPixels(route.getEnd(), null);
		paint.setColor(0xFF2EAD4B);
		canvas.drawCircle(a.x, a.y, 8, paint);
		paint.setColor(0xFFE0383E);
		canvas.drawCircle(b.x, b.y, 8, paint);
	}
}
