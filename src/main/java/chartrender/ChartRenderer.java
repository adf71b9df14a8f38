package chartrender;

import org.achartengine.renderer.XYMultipleSeriesRenderer;

/** The renderer of one ECG chart, with the gain (0.5, 1, 2 or 4) that scales the plotted values. */
public class ChartRenderer extends XYMultipleSeriesRenderer {
    private volatile double yAxisGain = 1;

    public void setYAxisGain(double gain) {
        yAxisGain = gain;
    }

    @Override
    public double plotY(double value) {
        return value * yAxisGain;
    }
}
