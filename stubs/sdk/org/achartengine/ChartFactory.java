// Stand-in for achartengine's ChartFactory, written for this app: only the line chart.
package org.achartengine;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

import android.content.Context;

public class ChartFactory {

	public static GraphicalView getLineChartView(Context context, XYMultipleSeriesDataset dataset,
			XYMultipleSeriesRenderer renderer) {
		// Unlike achartengine, nothing checks that dataset and renderer hold as many series.
		return new GraphicalView(context, dataset, renderer);
	}
}
