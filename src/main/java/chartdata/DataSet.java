package chartdata;

import org.achartengine.model.XYMultipleSeriesDataset;

/** The traces of one ECG chart, all of them ChartSeries. */
public class DataSet extends XYMultipleSeriesDataset {
    @Override
    public synchronized ChartSeries getSeriesAt(int index) {
        return (ChartSeries) super.getSeriesAt(index);
    }
}
