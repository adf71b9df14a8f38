package ecg.chart;

import androidx.databinding.ObservableList;

import com.dalmedex.ezyisee.models.entity.ParseResult;

/**
 * Holds the chart adapter belonging to the list this callback is registered on.
 */
public final class ListChangedCallback extends ObservableList.OnListChangedCallback<ObservableList<ParseResult>> {

    public final ChartAdapter adapter;

    public ListChangedCallback(ChartAdapter adapter) {
        this.adapter = adapter;
    }

    // Each row has its settings entry at the row's index; a new row starts at zoom 1 and gain 1.

    @Override
    public void onChanged(ObservableList<ParseResult> sender) {
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemRangeChanged(ObservableList<ParseResult> sender, int positionStart, int itemCount) {
        adapter.notifyItemRangeChanged(positionStart, itemCount);
    }

    @Override
    public void onItemRangeInserted(ObservableList<ParseResult> sender, int positionStart, int itemCount) {
        for (int i = 0; i < itemCount; i++) {
            ChartSettings rowSettings = new ChartSettings();
            rowSettings.zoom = 1;
            rowSettings.gain = 1;
            adapter.settings.add(positionStart, rowSettings);
        }
        adapter.notifyItemRangeInserted(positionStart, itemCount);
    }

    @Override
    public void onItemRangeMoved(ObservableList<ParseResult> sender, int fromPosition, int toPosition, int itemCount) {
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemRangeRemoved(ObservableList<ParseResult> sender, int positionStart, int itemCount) {
        adapter.settings.subList(positionStart, positionStart + itemCount).clear();
        // The whole list is redrawn, so a removal that is also notified by the caller does no harm.
        adapter.notifyDataSetChanged();
    }
}
