// Stand-in for the Baidu map SDK's Geometry, written for this app: a circle or a polyline.
package com.baidu.mapapi.map;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class Geometry {

	GeoPoint[] points = new GeoPoint[0];
	/** Circle radius in metres; 0 for a polyline. */
	int radius;

	public void setCircle(GeoPoint center, int radius) {
		this.points = new GeoPoint[] { center };
		this.radius = radius;
	}

	public void setPolyLine(GeoPoint[] points) {
		this.points = points;
		this.radius = 0;
	}
}
