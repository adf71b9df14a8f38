// Stand-in for AChartEngine's XYMultipleSeriesDataset (org.achartengine is not served): the series
// of one chart, drawn in order with the renderer's series renderers at the same index.
package org.achartengine.model;

import java.util.ArrayList;

public class XYMultipleSeriesDataset {
    private final ArrayList<XYSeries> series = new ArrayList<>();

    public synchronized void addSeries(XYSeries xySeries) {
        series.add(xySeries);
    }

    public synchronized XYSeries getSeriesAt(int index) {
        return series.get(index);
    }

    public synchronized int getSeriesCount() {
        return series.size();
    }

    public synchronized void removeSeries(int index) {
        series.remove(index);
    }

    public synchronized void clear() {
        series.clear();
    }
}
