// Stand-in for AChartEngine's XYSeriesRenderer (org.achartengine is not served): how one series is
// drawn, as a line in its colour and, with a point style, a point of its own size and colour at
// each value.
package org.achartengine.renderer;

import android.graphics.Color;

import org.achartengine.chart.PointStyle;

public class XYSeriesRenderer {
    private int color = Color.BLACK;
    private float lineWidth = 1;
    private PointStyle pointStyle;
    private float pointSize;
    private int pointColor = Color.BLACK;
    private boolean fillPoints;
    private boolean displayBoundingPoints = true;

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public float getLineWidth() {
        return lineWidth;
    }

    public void setLineWidth(float lineWidth) {
        this.lineWidth = lineWidth;
    }

    public PointStyle getPointStyle() {
        return pointStyle;
    }

    public void setPointStyle(PointStyle pointStyle) {
        this.pointStyle = pointStyle;
    }

    /** Diameter of the points in pixels. */
    public float getPointSize() {
        return pointSize;
    }

    public void setPointSize(float pointSize) {
        this.pointSize = pointSize;
    }

    public int getPointColor() {
        return pointColor;
    }

    public void setPointColor(int pointColor) {
        this.pointColor = pointColor;
    }

    public boolean isFillPoints() {
        return fillPoints;
    }

    public void setFillPoints(boolean fillPoints) {
        this.fillPoints = fillPoints;
    }

    /** Whether the nearest point outside the X range on each side is drawn, so the line reaches the edges. */
    public boolean isDisplayBoundingPoints() {
        return displayBoundingPoints;
    }

    public void setDisplayBoundingPoints(boolean displayBoundingPoints) {
        this.displayBoundingPoints = displayBoundingPoints;
    }
}
