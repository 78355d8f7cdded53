// Stand-in for the Baidu map SDK's MapView, written for this app: a plain view that keeps its
// overlays, centre and zoom, projects linearly (see Projection), draws the overlays and places
// child views at their GeoPoint. A tap goes to the marker under it, else to every
// ItemizedOverlay's onTap(GeoPoint, MapView) and to the touch listener.
package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.mapapi.BMapManager;
import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MapView extends ViewGroup {

	/** Places a child view at a point; align is a Gravity, e.g. 81 = bottom centre. */
	public static class LayoutParams extends ViewGroup.LayoutParams {

		public GeoPoint point;
		public int align;

		public LayoutParams(int width, int height, GeoPoint point, int align) {
			super(width, height);
			this.point = point;
			this.align = align;
		}
	}

	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private final MapController controller = new MapController(this);
	private final Projection projection = new Projection(this);
	private final Handler handler = new Handler(Looper.getMainLooper());
	/** Central Nanjing until the app moves the map. */
	GeoPoint center = new GeoPoint(32041500, 118784000);
	float zoom = 12;
	int overlooking;
	private boolean satellite;
	private boolean finishPending;
	private MKMapViewListener viewListener;
	private MKMapTouchListener touchListener;

	public MapView(Context context) {
		this(context, null);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
	}

	public MapController getController() {
		return controller;
	}

	public Projection getProjection() {
		return projection;
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	public float getZoomLevel() {
		return zoom;
	}

	public int getMapOverlooking() {
		return overlooking;
	}

	public void setSatellite(boolean on) {
		satellite = on;
		invalidate();
	}

	/** The stand-in has no traffic data. */
	public void setTraffic(boolean on) {
	}

	public void regMapViewListener(BMapManager manager, MKMapViewListener listener) {
		viewListener = listener;
	}

	public void regMapTouchListner(MKMapTouchListener listener) {
		touchListener = listener;
	}

	public void refresh() {
		requestLayout();
		invalidate();
	}

	/** The centre or zoom changed: redraw, and tell the listener once the changes in hand are done. */
	void animated() {
		refresh();
		if (finishPending) {
			return;
		}
		finishPending = true;
		handler.post(new Runnable() {
			@Override
			public void run() {
				finishPending = false;
				if (viewListener != null) {
					viewListener.onMapAnimationFinish();
				}
			}
		});
	}

	@Override
	protected void onMeasure(int widthSpec, int heightSpec) {
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthSpec),
				getDefaultSize(getSuggestedMinimumHeight(), heightSpec));
		measureChildren(widthSpec, heightSpec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int w = child.getMeasuredWidth();
			int h = child.getMeasuredHeight();
			int x = 0;
			int y = 0;
			if (child.getLayoutParams() instanceof LayoutParams) {
				LayoutParams lp = (LayoutParams) child.getLayoutParams();
				Point p = projection.toPixels(lp.point, null);
				int hor = lp.align & 0x07;
				int ver = lp.align & 0x70;
				x = p.x - (hor == 1 ? w / 2 : hor == 5 ? w : 0);
				y = p.y - (ver == 0x50 ? h : ver == 0x10 ? h / 2 : 0);
			}
			child.layout(x, y, x + w, y + h);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The background is one flat colour and no map tiles are loaded, unlike the SDK's MapView.
		canvas.drawColor(satellite ? 0xFF3B4A3A : 0xFFF2EFE9);
		for (Overlay overlay : overlays) {
			overlay.draw(canvas, this);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only a finger lift is handled, as a tap at that spot, so dragging or pinching neither
		// pans nor zooms the map as the SDK's MapView does.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			tap((int) event.getX(), (int) event.getY());
		}
		return true;
	}

	private void tap(int x, int y) {
		List<Overlay> shown = new ArrayList<Overlay>(overlays);
		for (int i = shown.size() - 1; i >= 0; i--) {
			if (shown.get(i) instanceof ItemizedOverlay) {
				ItemizedOverlay<?> items = (ItemizedOverlay<?>) shown.get(i);
				int index = items.hit(x, y, this);
				if (index >= 0) {
					items.onTap(index);
					return;
				}
			}
		}
		GeoPoint point = projection.fromPixels(x, y);
		for (Overlay overlay : shown) {
			if (overlay instanceof ItemizedOverlay) {
				((ItemizedOverlay<?>) overlay).onTap(point, this);
			}
		}
		if (touchListener != null) {
			touchListener.onMapClick(point);
		}
	}
}
