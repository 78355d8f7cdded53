// Stand-in for the Baidu map SDK's Graphic, written for this app: a Geometry painted with a Symbol.
package com.baidu.mapapi.map;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;

public class Graphic {

	private final Geometry geometry;
	private final Symbol symbol;

	public Graphic(Geometry geometry, Symbol symbol) {
		this.geometry = geometry;
		this.symbol = symbol;
	}

	void draw(Canvas canvas, MapView map) {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		if (geometry.radius > 0) {
			Point c = map.getProjection().toPixels(geometry.points[0], null);
			float r = map.getProjection().metersToPixels(geometry.radius);
			if (symbol.surface != null) {
				paint.setColor(symbol.surface.argb());
				paint.setStyle(symbol.surfaceStatus == 1 ? Paint.Style.FILL : Paint.Style.STROKE);
				paint.setStrokeWidth(symbol.surfaceWidth);
				canvas.drawCircle(c.x, c.y, r, paint);
			}
			if (symbol.stroke != null) {
				paint.setColor(symbol.stroke.color.argb());
				paint.setStyle(Paint.Style.STROKE);
				paint.setStrokeWidth(symbol.stroke.width);
				canvas.drawCircle(c.x, c.y, r, paint);
			}
		} else if (symbol.line != null) {
			paint.setColor(symbol.line.argb());
			paint.setStrokeWidth(symbol.lineWidth);
			Overlay.drawLine(canvas, map, geometry.points, paint);
		}
	}
}
