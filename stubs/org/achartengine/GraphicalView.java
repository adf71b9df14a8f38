// Stand-in for AChartEngine's GraphicalView (org.achartengine is not served): a View that draws the
// dataset as lines (and points) within the renderer's X and Y ranges, and pans both ranges by touch
// within the renderer's pan limits.
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;
import org.achartengine.tools.PanListener;

public class GraphicalView extends View {
    private final XYMultipleSeriesDataset dataset;
    private final XYMultipleSeriesRenderer renderer;
    private final CopyOnWriteArrayList<PanListener> panListeners = new CopyOnWriteArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float lastX;
    private float lastY;

    /**
     * Takes the dataset and renderer directly, whereas AChartEngine's GraphicalView is built from
     * a chart object that ChartFactory makes.
     */
    public GraphicalView(Context context, XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer) {
        super(context);
        this.dataset = dataset;
        this.renderer = renderer;
    }

    public void addPanListener(PanListener listener) {
        panListeners.add(listener);
    }

    /** Redraws the chart; may be called from any thread. */
    public void repaint() {
        postInvalidate();
    }

    /**
     * Draws only the series lines and points, with no background, axes, labels, grid or legend,
     * unlike AChartEngine's line chart, which draws those as its renderer sets them.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        double xMin = renderer.getXAxisMin();
        double xMax = renderer.getXAxisMax();
        double yMin = renderer.getYAxisMin();
        double yMax = renderer.getYAxisMax();
        if (!(xMax > xMin) || !(yMax > yMin) || getWidth() == 0 || getHeight() == 0) return;
        ArrayList<XYSeries> series = new ArrayList<>();
        synchronized (dataset) {
            for (int i = 0; i < dataset.getSeriesCount(); i++) series.add(dataset.getSeriesAt(i));
        }
        ArrayList<XYSeriesRenderer> renderers = new ArrayList<>();
        synchronized (renderer) {
            for (int i = 0; i < renderer.getSeriesRendererCount(); i++) renderers.add(renderer.getSeriesRendererAt(i));
        }
        double xScale = getWidth() / (xMax - xMin);
        double yScale = getHeight() / (yMax - yMin);
        for (int i = 0; i < Math.min(series.size(), renderers.size()); i++) {
            XYSeriesRenderer seriesRenderer = renderers.get(i);
            float[] points = visiblePoints(series.get(i), seriesRenderer, xMin, xMax);
            for (int p = 0; p < points.length; p += 2) {
                points[p] = (float) ((points[p] - xMin) * xScale);
                points[p + 1] = (float) (getHeight() - (renderer.plotY(points[p + 1]) - yMin) * yScale);
            }
            drawSeries(canvas, seriesRenderer, points);
        }
    }

    /** The series' points within [xMin, xMax] (and one on each side with bounding points), as x, y pairs. */
    private static float[] visiblePoints(XYSeries series, XYSeriesRenderer seriesRenderer, double xMin, double xMax) {
        synchronized (series) {
            int from = series.indexOfX(xMin);
            int to = series.indexOfX(Math.nextUp(xMax));
            if (seriesRenderer.isDisplayBoundingPoints()) {
                from = Math.max(0, from - 1);
                to = Math.min(series.getItemCount(), to + 1);
            }
            float[] points = new float[Math.max(0, to - from) * 2];
            for (int i = from; i < to; i++) {
                points[(i - from) * 2] = (float) series.getX(i);
                points[(i - from) * 2 + 1] = (float) series.getY(i);
            }
            return points;
        }
    }

    private void drawSeries(Canvas canvas, XYSeriesRenderer seriesRenderer, float[] points) {
        if (points.length >= 4 && Color.alpha(seriesRenderer.getColor()) != 0) {
            float[] lines = new float[(points.length - 2) * 2];
            for (int p = 0; p + 3 < points.length; p += 2) {
                System.arraycopy(points, p, lines, p * 2, 4);
            }
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(seriesRenderer.getLineWidth());
            paint.setColor(seriesRenderer.getColor());
            canvas.drawLines(lines, paint);
        }
        if (seriesRenderer.getPointStyle() != null && seriesRenderer.getPointSize() > 0) {
            paint.setStyle(seriesRenderer.isFillPoints() ? Paint.Style.FILL : Paint.Style.STROKE);
            paint.setStrokeWidth(1);
            paint.setColor(seriesRenderer.getPointColor());
            for (int p = 0; p < points.length; p += 2) {
                canvas.drawCircle(points[p], points[p + 1], seriesRenderer.getPointSize() / 2, paint);
            }
        }
    }

    /**
     * Treats only a one-finger drag as a pan, with no pinch zoom and no pan-enabled setting to
     * check, unlike AChartEngine, which hands touches to its touch handler only when the renderer
     * enables pan or zoom, and which also zooms.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE && getWidth() > 0 && getHeight() > 0) {
            double xSpan = renderer.getXAxisMax() - renderer.getXAxisMin();
            double ySpan = renderer.getYAxisMax() - renderer.getYAxisMin();
            double xMin = renderer.getXAxisMin() - (event.getX() - lastX) / getWidth() * xSpan;
            double yMin = renderer.getYAxisMin() + (event.getY() - lastY) / getHeight() * ySpan;
            double[] limits = renderer.getPanLimits();
            if (limits != null) {
                xMin = Math.max(limits[0], Math.min(xMin, limits[1] - xSpan));
                yMin = Math.max(limits[2], Math.min(yMin, limits[3] - ySpan));
            }
            renderer.setXAxisMin(xMin);
            renderer.setXAxisMax(xMin + xSpan);
            renderer.setYAxisMin(yMin);
            renderer.setYAxisMax(yMin + ySpan);
            for (PanListener listener : panListeners) listener.panApplied();
            invalidate();
        }
        lastX = event.getX();
        lastY = event.getY();
        return true;
    }
}
