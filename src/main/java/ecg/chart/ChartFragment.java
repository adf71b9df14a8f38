package ecg.chart;

import android.content.Context;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalmedex.ezyisee.R;

import background.BackgroundExecutor;
import ui.BaseChartFragment;
import loading.LoadTask;
import logging.Logger;

import java.util.ArrayList;
import java.util.List;

public class ChartFragment extends BaseChartFragment {
    /** The list has been read again since the tab was first shown. */
    public boolean loaded;

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        // Requires an arguments bundle. A fragment created without one fails here.
        this.getArguments().getString("param_key");
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.rhythm_pager, container, false);
        // Registered as the active fragment before the list is built.
        this.deviceModel().reviewFragment = this;

        // Prepare the chart data set
        androidx.databinding.ObservableArrayList items = new androidx.databinding.ObservableArrayList();

        Context context = this.getContext();
        ChartAdapter chartsAdapter = new ChartAdapter();
        // Holder ids count up from 0, and each ChartViewHolder takes the next one.
        chartsAdapter.nextHolderId = 0;
        chartsAdapter.items = items;
        // Registered before the loaded beans are added below, so that addAll reaches the adapter.
        items.addOnListChangedCallback(new ListChangedCallback(chartsAdapter));
        chartsAdapter.context = context;
        // Starts empty. The radio listeners index it by holder position, so entries must exist
        // before they fire.
        chartsAdapter.settings = new ArrayList<ChartSettings>();

        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.chart_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        recyclerView.setAdapter(chartsAdapter);

        // Setup touch listener for recycler view items
        recyclerView.addOnItemTouchListener(new ChartTouchListener());

        new GestureDetector(this.getContext(), new ChartGestureListener());
        recyclerView.addItemDecoration(new DividerItemDecoration(recyclerView.getContext(), DividerItemDecoration.VERTICAL));

        // Load the stored charts in the background and wait for the result
        BackgroundExecutor executor = BackgroundExecutor.getInstance();
        List list = null;
        try {
            // get() blocks the calling thread until LoadTask finishes. Any failure or interruption
            // leaves the list empty.
            list = executor.executor.submit(new LoadTask(executor)).get();
        } catch (Exception e) {
            // Loading failed; the chart list stays empty
            Logger.error("Loading the stored charts failed: " + e);
            if (e instanceof InterruptedException) Thread.currentThread().interrupt();
        }
        if (list != null) {
            ((ChartAdapter) ((RecyclerView) view.findViewById(R.id.chart_list)).getAdapter()).items.addAll(list);
        }
        return view;
    }

    @Override
    public final void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Charts are refreshed only when the fragment becomes visible.
        if (hidden) {
            return;
        }

        // getView() must be non-null here.
        View view = this.getView();
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.chart_list);
        // At start the database may not be open yet when onCreateView loads, so the list is read
        // again when the tab is first shown.
        if (!loaded) load(recyclerView);
        recyclerView.getAdapter().notifyDataSetChanged();
    }

    /** Reads every stored recording again, in place of what the list holds. */
    private void load(RecyclerView recyclerView) {
        BackgroundExecutor executor = BackgroundExecutor.getInstance();
        try {
            List list = executor.executor.submit(new LoadTask(executor)).get();
            androidx.databinding.ObservableArrayList items = ((ChartAdapter) recyclerView.getAdapter()).items;
            items.clear();
            items.addAll(list);
            loaded = true;
        } catch (Exception e) {
            // Still not readable: tried again when the list is shown next
            Logger.error("Loading the stored charts failed: " + e);
            if (e instanceof InterruptedException) Thread.currentThread().interrupt();
        }
    }
}
