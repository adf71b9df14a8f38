package chartdata;

import org.achartengine.model.XYSeries;

/**
 * One trace of an ECG chart. The live screens drop the oldest points 16 at a time and move the
 * minimum X themselves, so a removal need not look for the new minimum.
 */
public class ChartSeries extends XYSeries {
    public ChartSeries(String title) {
        super(title);
    }

    public synchronized void removeWithoutInitRange(int index) {
        removePoint(index);
    }

    public synchronized void setMinX(double minX) {
        this.minX = minX;
    }
}
