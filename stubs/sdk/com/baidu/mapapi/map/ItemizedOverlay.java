// Stand-in for the Baidu map SDK's ItemizedOverlay, written for this app: markers drawn with their
// bottom centre at the item's point; MapView hands a tap on a marker to onTap(int).
package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.List;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class ItemizedOverlay<Item extends OverlayItem> extends Overlay {

	private final Drawable defaultMarker;
	private final MapView map;
	private final List<Item> items = new ArrayList<Item>();

	public ItemizedOverlay(Drawable defaultMarker, MapView map) {
		this.defaultMarker = defaultMarker;
		this.map = map;
	}

	public void addItem(Item item) {
		items.add(item);
	}

	public void addItem(List<Item> list) {
		items.addAll(list);
	}

	public int size() {
		return items.size();
	}

	/** The item's marker may have changed: redraw. */
	public void updateItem(Item item) {
		map.invalidate();
	}

	protected boolean onTap(int index) {
		return false;
	}

	public boolean onTap(GeoPoint point, MapView mapView) {
		return false;
	}

	@Override
	void draw(Canvas canvas, MapView map) {
		for (Item item : items) {
			Drawable d = marker(item);
			if (d != null) {
				d.setBounds(bounds(item, map));
				d.draw(canvas);
			}
		}
	}

	/** Index of the topmost item whose marker covers (x, y), or -1. */
	int hit(int x, int y, MapView map) {
		for (int i = items.size() - 1; i >= 0; i--) {
			if (bounds(items.get(i), map).contains(x, y)) {
				return i;
			}
		}
		return -1;
	}

	private Drawable marker(Item item) {
		return item.getMarker() != null ? item.getMarker() : defaultMarker;
	}

	private Rect bounds(Item item, MapView map) {
		Drawable d = marker(item);
		int w = d == null || d.getIntrinsicWidth() <= 0 ? 32 : d.getIntrinsicWidth();
		int h = d == null || d.getIntrinsicHeight() <= 0 ? 32 : d.getIntrinsicHeight();
		Point p = map.getProjection().toPixels(item.getPoint(), null);
		return new Rect(p.x - w / 2, p.y - h, p.x - w / 2 + w, p.y);
	}
}
