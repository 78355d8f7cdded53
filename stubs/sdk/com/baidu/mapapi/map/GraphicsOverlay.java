// Stand-in for the Baidu map SDK's GraphicsOverlay, written for this app: each setData adds a Graphic.
package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.List;

import android.graphics.Canvas;

public class GraphicsOverlay extends Overlay {

	private final List<Graphic> graphics = new ArrayList<Graphic>();

	public GraphicsOverlay(MapView map) {
	}

	/** Adds the graphic and returns its id. */
	public long setData(Graphic graphic) {
		graphics.add(graphic);
		return graphics.size();
	}

	@Override
	void draw(Canvas canvas, MapView map) {
		for (Graphic graphic : graphics) {
			graphic.draw(canvas, map);
		}
	}
}
