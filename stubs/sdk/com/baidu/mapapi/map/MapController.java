// Stand-in for the Baidu map SDK's MapController, written for this app. Moves are instant;
// animateTo and setZoom then report onMapAnimationFinish.
package com.baidu.mapapi.map;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MapController {

	private final MapView map;

	MapController(MapView map) {
		this.map = map;
	}

	/** Zoom levels 3 to 19, fractions allowed. */
	public void setZoom(float level) {
		map.zoom = Math.max(3, Math.min(19, level));
		map.animated();
	}

	public void animateTo(GeoPoint point) {
		if (point != null) {
			map.center = point;
		}
		map.animated();
	}

	public void setCenter(GeoPoint point) {
		if (point != null) {
			map.center = point;
		}
		map.refresh();
	}

	/** The stand-in draws flat; it only keeps the angle. */
	public void setOverlooking(int degrees) {
		map.overlooking = degrees;
	}
}
