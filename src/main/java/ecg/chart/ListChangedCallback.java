package ecg.chart;

import androidx.databinding.m_2;

/**
 * Holds the chart adapter belonging to the list this callback is registered on.
 */
public final class ListChangedCallback extends m_2 {

    public final ChartAdapter adapter;

    public ListChangedCallback(ChartAdapter adapter) {
        this.adapter = adapter;
    }
}
