package ecg.chart;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.databinding.ObservableArrayList;
import androidx.recyclerview.widget.RecyclerView;

import com.dalmedex.ezyisee.R;
import com.dalmedex.ezyisee.models.entity.ParseResult;

import java.util.ArrayList;

/**
 * The Review list: one row per stored recording (items, newest first), titled with its date and
 * time, its chart built off the UI thread by a ChartLoader. settings holds each row's zoom and gain.
 */
public final class ChartAdapter extends RecyclerView.Adapter<ChartViewHolder> {
    public int nextHolderId;
    public ObservableArrayList<ParseResult> items;
    public Context context;
    public ArrayList<ChartSettings> settings;

    @Override
    public int getItemCount() {
        return items.size();
    }

    @NonNull
    @Override
    public ChartViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ChartViewHolder(this, LayoutInflater.from(parent.getContext()).inflate(R.layout.rhythm_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ChartViewHolder holder, int position) {
        ParseResult item = items.get(position);
        holder.title.setText(item.summary.date + " " + item.summary.time);
        new Thread(new ChartLoader(this, context, item, holder)).start();
    }
}
