// Stand-in for achartengine's XYMultipleSeriesRenderer, written for this app: axes, grid and the
// renderer of each series. setDisplayChartValues and setChartValuesTextSize pass on to the series
// renderers added so far.
package org.achartengine.renderer;

import java.util.ArrayList;
import java.util.List;

public class XYMultipleSeriesRenderer {

	private final List<XYSeriesRenderer> renderers = new ArrayList<XYSeriesRenderer>();
	/**
	 * Axis ranges start at 0 and are never fitted to the series, unlike achartengine, which
	 * computes any range left unset from the data.
	 */
	private double xMin;
	private double xMax;
	private double yMin;
	private double yMax;
	private boolean showLegend = true;
	private boolean showGrid;
	private int marginsColor;
	private int axesColor = 0xFFAAAAAA;
	private int labelsColor = 0xFFAAAAAA;
	private float pointSize = 3;

	public void addSeriesRenderer(XYSeriesRenderer renderer) {
		renderers.add(renderer);
	}

	public XYSeriesRenderer getSeriesRendererAt(int index) {
		return renderers.get(index);
	}

	public void setDisplayChartValues(boolean display) {
		for (XYSeriesRenderer r : renderers) {
			r.setDisplayChartValues(display);
		}
	}

	public void setChartValuesTextSize(float size) {
		for (XYSeriesRenderer r : renderers) {
			r.setChartValuesTextSize(size);
		}
	}

	/** The stand-in chart never pans. */
	public void setPanEnabled(boolean x, boolean y) {
	}

	public double getXAxisMin() {
		return xMin;
	}

	public void setXAxisMin(double min) {
		xMin = min;
	}

	public double getXAxisMax() {
		return xMax;
	}

	public void setXAxisMax(double max) {
		xMax = max;
	}

	public double getYAxisMin() {
		return yMin;
	}

	public void setYAxisMin(double min) {
		yMin = min;
	}

	public double getYAxisMax() {
		return yMax;
	}

	public void setYAxisMax(double max) {
		yMax = max;
	}

	public boolean isShowLegend() {
		return showLegend;
	}

	public void setShowLegend(boolean show) {
		showLegend = show;
	}

	public boolean isShowGrid() {
		return showGrid;
	}

	public void setShowGrid(boolean show) {
		showGrid = show;
	}

	public int getMarginsColor() {
		return marginsColor;
	}

	public void setMarginsColor(int color) {
		marginsColor = color;
	}

	public int getAxesColor() {
		return axesColor;
	}

	public void setAxesColor(int color) {
		axesColor = color;
	}

	public int getLabelsColor() {
		return labelsColor;
	}

	public void setLabelsColor(int color) {
		labelsColor = color;
	}

	public float getPointSize() {
		return pointSize;
	}

	public void setPointSize(float size) {
		pointSize = size;
	}
}
