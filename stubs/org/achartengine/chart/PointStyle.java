// Stand-in for AChartEngine's PointStyle (org.achartengine is not served): the shape a series
// renderer draws at each point. A renderer without one draws no points.
package org.achartengine.chart;

public enum PointStyle {
    CIRCLE
}
