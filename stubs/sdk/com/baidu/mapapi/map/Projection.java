// Stand-in for the Baidu map SDK's Projection, written for this app: linear, the map centre at the
// middle of the view, 128 * 2^zoom / 360 pixels per degree in both directions (about a metre a
// pixel at zoom 18, as Baidu's scale).
package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class Projection {

	private final MapView map;

	Projection(MapView map) {
		this.map = map;
	}

	/**
	 * Linear in degrees, whereas Baidu's map uses a Mercator projection, so the north-south scale
	 * here does not grow with latitude.
	 */
	private double pixelsPerDegree() {
		return 128 * Math.pow(2, map.zoom) / 360;
	}

	public GeoPoint fromPixels(int x, int y) {
		double s = pixelsPerDegree();
		return new GeoPoint(
				(int) Math.round(map.center.getLatitudeE6() - (y - map.getHeight() / 2.0) / s * 1E6),
				(int) Math.round(map.center.getLongitudeE6() + (x - map.getWidth() / 2.0) / s * 1E6));
	}

	public Point toPixels(GeoPoint point, Point out) {
		double s = pixelsPerDegree();
		if (out == null) {
			out = new Point();
		}
		out.x = (int) Math.round(map.getWidth() / 2.0
				+ (point.getLongitudeE6() - map.center.getLongitudeE6()) / 1E6 * s);
		out.y = (int) Math.round(map.getHeight() / 2.0
				- (point.getLatitudeE6() - map.center.getLatitudeE6()) / 1E6 * s);
		return out;
	}

	/** A north-south distance in metres as pixels (111.32 km a degree). */
	float metersToPixels(double meters) {
		return (float) (meters / 111320 * pixelsPerDegree());
	}
}
