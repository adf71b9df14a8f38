// Stand-in for AChartEngine's XYMultipleSeriesRenderer (org.achartengine is not served): the
// visible X and Y ranges, the limits of panning by touch and one series renderer per series.
package org.achartengine.renderer;

import java.util.ArrayList;

public class XYMultipleSeriesRenderer {
    private final ArrayList<XYSeriesRenderer> renderers = new ArrayList<>();
    private volatile double xAxisMin;
    private volatile double xAxisMax;
    private volatile double yAxisMin;
    private volatile double yAxisMax;
    private volatile double[] panLimits;

    public synchronized void addSeriesRenderer(XYSeriesRenderer renderer) {
        renderers.add(renderer);
    }

    public synchronized void removeSeriesRenderer(XYSeriesRenderer renderer) {
        renderers.remove(renderer);
    }

    public synchronized void removeAllRenderers() {
        renderers.clear();
    }

    public synchronized int getSeriesRendererCount() {
        return renderers.size();
    }

    public synchronized XYSeriesRenderer getSeriesRendererAt(int index) {
        return renderers.get(index);
    }

    /** {minX, maxX, minY, maxY}; null leaves panning free. */
    public double[] getPanLimits() {
        return panLimits;
    }

    public void setPanLimits(double[] panLimits) {
        this.panLimits = panLimits;
    }

    public double getXAxisMin() {
        return xAxisMin;
    }

    public void setXAxisMin(double min) {
        xAxisMin = min;
    }

    public double getXAxisMax() {
        return xAxisMax;
    }

    public void setXAxisMax(double max) {
        xAxisMax = max;
    }

    public double getYAxisMin() {
        return yAxisMin;
    }

    public void setYAxisMin(double min) {
        yAxisMin = min;
    }

    public double getYAxisMax() {
        return yAxisMax;
    }

    public void setYAxisMax(double max) {
        yAxisMax = max;
    }

    /** The height at which a series value is drawn, on the Y axis. */
    public double plotY(double value) {
        return value;
    }
}
