package ui;

import android.view.View;

import androidx.fragment.app.Fragment;

import com.dalmedex.ezyisee.HomeActivity;
import com.dalmedex.ezyisee.SettingsViewModel;

/** Base of the app's tab screens: reaches the hosting HomeActivity and its shared settings. */
public class BaseChartFragment extends Fragment {

    public HomeActivity homeActivity() {
        return (HomeActivity) requireActivity();
    }

    public SettingsViewModel deviceModel() {
        return homeActivity().appState;
    }

    public View getContentView() {
        return getView();
    }

    /** Hook: the device connected (true) or disconnected (false) while this tab is visible; home.HomeRunnable mode 2 calls it. */
    public void onConnectionChanged(boolean connected) {
    }

    // Chart state of the live screens, read and set by their listeners (app.chart). The view
    // defaults match the buttons checked at start: 1000 samples with Y in [-2, 2], gain 1.
    public chartrender.ChartRenderer renderer;
    public org.achartengine.GraphicalView chartView;
    public chartdata.ChartSeries markerSeries;
    /** Refreshes the seek bar, the arrow and the chart from the visible range. */
    public org.achartengine.tools.PanListener seekSync;
    public int windowSize = 1000;
    public double yMin = -2;
    public double yMax = 2;
    public double yGain = 1;
    /** The user has scrolled back from the newest data (the "jump to live" arrow is shown). */
    public boolean arrowVisible;

    /**
     * A renderer for one series: a line in lineColor (0 draws none), and with a point size, a
     * point of that size in pointColor at each value.
     */
    public static chartrender.SeriesRenderer createSeriesRenderer(int lineColor, org.achartengine.chart.PointStyle pointStyle,
            boolean displayBoundingPoints, float pointSize, int pointColor, boolean fillPoints) {
        chartrender.SeriesRenderer seriesRenderer = new chartrender.SeriesRenderer();
        seriesRenderer.setColor(lineColor);
        seriesRenderer.setPointStyle(pointStyle);
        seriesRenderer.setDisplayBoundingPoints(displayBoundingPoints);
        seriesRenderer.setPointSize(pointSize);
        seriesRenderer.setPointColor(pointColor);
        seriesRenderer.setFillPoints(fillPoints);
        return seriesRenderer;
    }

    /** Shows X in [xMin, xMin + xWindow] and Y in [yMin, yMax], values scaled by yGain. */
    public static void configureRenderer(chartrender.ChartRenderer chart, double xMin, int xWindow, double yMin, double yMax, double yGain) {
        chart.setXAxisMin(xMin);
        chart.setXAxisMax(xMin + xWindow);
        chart.setYAxisMin(yMin);
        chart.setYAxisMax(yMax);
        chart.setYAxisGain(yGain);
    }
}
