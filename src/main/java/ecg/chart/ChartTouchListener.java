package ecg.chart;

import androidx.recyclerview.widget.RecyclerView;

/** The Review list's item touch listener: takes no touch from the rows, so each chart pans itself. */
public final class ChartTouchListener extends RecyclerView.SimpleOnItemTouchListener {
}
