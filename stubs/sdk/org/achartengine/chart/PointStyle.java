// Stand-in for achartengine's PointStyle, written for this app: how GraphicalView marks a point.
package org.achartengine.chart;

public enum PointStyle {
	/**
	 * achartengine's enum also has X, TRIANGLE, SQUARE, DIAMOND and POINT.
	 */
	CIRCLE
}
