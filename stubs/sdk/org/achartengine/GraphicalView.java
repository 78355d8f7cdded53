// Stand-in for achartengine's GraphicalView, written for this app: a line chart drawn over the
// renderer's axis ranges, each series as a line through its points.
package org.achartengine;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

/**
 * No touch handling and no zoom or repaint methods, so unlike achartengine's GraphicalView this
 * chart cannot be panned or zoomed by the user.
 */
public class GraphicalView extends View {

	private static final float MARGIN = 30;
	private final XYMultipleSeriesDataset dataset;
	private final XYMultipleSeriesRenderer renderer;

	GraphicalView(Context context, XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer) {
		super(context);
		this.dataset = dataset;
		this.renderer = renderer;
	}

	private float x(double value) {
		return (float) (MARGIN + (value - renderer.getXAxisMin())
				/ (renderer.getXAxisMax() - renderer.getXAxisMin()) * (getWidth() - 2 * MARGIN));
	}

	private float y(double value) {
		return (float) (getHeight() - MARGIN - (value - renderer.getYAxisMin())
				/ (renderer.getYAxisMax() - renderer.getYAxisMin()) * (getHeight() - 2 * MARGIN));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(renderer.getMarginsColor());
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		float left = x(renderer.getXAxisMin()), right = x(renderer.getXAxisMax());
		float bottom = y(renderer.getYAxisMin()), top = y(renderer.getYAxisMax());
		if (renderer.isShowGrid()) {
			paint.setColor(0x4BC8C8C8);
			for (int i = 0; i <= 5; i++) {
				canvas.drawLine(left + (right - left) * i / 5, top, left + (right - left) * i / 5, bottom, paint);
				canvas.drawLine(left, top + (bottom - top) * i / 5, right, top + (bottom - top) * i / 5, paint);
			}
		}
		paint.setColor(renderer.getAxesColor());
		canvas.drawLine(left, bottom, right, bottom, paint);
		canvas.drawLine(left, top, left, bottom, paint);
		paint.setColor(renderer.getLabelsColor());
		paint.setTextSize(12);
		for (int i = 0; i <= 5; i++) {
			double v = renderer.getYAxisMin() + (renderer.getYAxisMax() - renderer.getYAxisMin()) * i / 5;
			canvas.drawText(text(v), 2, y(v), paint);
		}
		for (int s = 0; s < dataset.getSeriesCount(); s++) {
			XYSeries series = dataset.getSeriesAt(s);
			XYSeriesRenderer r = renderer.getSeriesRendererAt(s);
			paint.setColor(r.getColor());
			paint.setStrokeWidth(r.getLineWidth());
			paint.setTextSize(r.getChartValuesTextSize());
			for (int i = 0; i < series.getItemCount(); i++) {
				float px = x(series.getX(i)), py = y(series.getY(i));
				if (i > 0) {
					canvas.drawLine(x(series.getX(i - 1)), y(series.getY(i - 1)), px, py, paint);
				}
				if (r.getPointStyle() != null) {
					paint.setStyle(r.isFillPoints() ? Paint.Style.FILL : Paint.Style.STROKE);
					canvas.drawCircle(px, py, renderer.getPointSize(), paint);
					paint.setStyle(Paint.Style.FILL);
				}
				if (r.isDisplayChartValues()) {
					canvas.drawText(text(series.getY(i)), px - r.getChartValuesTextSize() / 2, py - 10, paint);
				}
			}
			if (renderer.isShowLegend()) {
				canvas.drawText(series.getTitle(), MARGIN + s * getWidth() / 2f, getHeight() - 4, paint);
			}
		}
	}

	/** 25.0 as "25", 25.5 as "25.5". */
	private static String text(double v) {
		return v == Math.rint(v) ? String.valueOf((long) v) : String.valueOf(v);
	}
}
