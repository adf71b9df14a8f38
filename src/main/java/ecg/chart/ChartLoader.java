/*
 * Rebuilds one chart row's plot off the UI thread, then shows it on the UI thread. The constructor
 * sums the entity's sample counts into the holder's panLimit. run() first waits for exclusive use
 * of the holder, using a per-holder ticket counter so that a newer loader for the same holder
 * makes older waiting ones quit. It then fills the holder's dataset and a new renderer and posts
 * the UI step. showChart installs the view, syncs the seek bar and the zoom and gain buttons, and
 * clears the holder's updating flag, which releases the next waiting loader.
 */
package ecg.chart;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;

import com.dalmedex.ezyisee.HomeActivity;
import com.dalmedex.ezyisee.R;
import com.dalmedex.ezyisee.models.entity.ParseResult;
import com.dalmedex.ezyisee.models.entity.WaveformSeries;

import ui.BaseChartFragment;
import chartdata.ChartSeries;
import chartrender.ChartRenderer;
import chartrender.SeriesRenderer;
import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.PointStyle;
import app.chart.EcgRecordingFragment.EcgSignalState;
import signal.SampleBuffer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class ChartLoader implements Runnable {

    public final ChartAdapter adapter;
    public final ParseResult entity;
    public final ChartViewHolder holder;
    public final Context context;

    /**
     * The constructor writes panLimit into the holder as a side effect, so the holder's pan range
     * changes as soon as a loader is built, before run() starts. It iterates entity.chunks
     * directly, so chunks must be non-null here.
     */
    public ChartLoader(ChartAdapter adapter, Context context, ParseResult entity, ChartViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
        // panLimit is the total sample count minus the 256 samples that are never plotted, floored
        // at 0. It equals the number of points drawn; chunks of 1000 and 500 samples give 1244.
        holder.panLimit = 0;
        this.context = context;
        this.entity = entity;

        Iterator iterator = entity.chunks.iterator();
        while (iterator.hasNext()) {
            int length = ((WaveformSeries) iterator.next()).toDoubleArray().length;
            this.holder.panLimit += length;
        }

        // Offset the limit by the first 256 samples
        this.holder.panLimit = Math.max(0, this.holder.panLimit - 256);
    }

    @Override
    public void run() {
        int i;
        int counter;

        // Get unique counter
        synchronized (this.holder.lock) {
            // Each run takes the next ticket. A later loader on the same holder bumps
            // updateCounter, so this one's ticket stops matching. Example: loaders A and B take 5
            // and 6; while A waits the counter reads 6, so A logs and returns without drawing.
            counter = ++this.holder.updateCounter;
        }

        // Wait until no other loader updates this holder; stop if a newer loader took over
        while (true) {
            synchronized (this.holder.lock) {
                if (counter != this.holder.updateCounter) {
                    String msg = "Current thread had been canceled to update view holder."
                            + " Binding " + this.holder.getLayoutPosition() + "."
                            + " Origin " + this.holder.lastBinding + "."
                            + " Holder id " + this.holder.holderId + "."
                            + " Counter " + counter + " " + this.holder.updateCounter;
                    Log.d("ContentValues", msg);
                    return;
                }

                if (this.holder.updating) {
                    Thread.yield();
                } else {
                    // Claiming the flag inside the same synchronized block as the check makes
                    // check-and-claim atomic, so only one loader at a time writes into the
                    // holder's shared dataset and renderer.
                    this.holder.updating = true;

                    String msg = "Current thread is going to update view holder."
                            + " Binding " + this.holder.getLayoutPosition() + "."
                            + " Origin " + this.holder.lastBinding + "."
                            + " Holder id " + this.holder.holderId + "."
                            + " Counter " + counter + " " + this.holder.updateCounter;
                    Log.d("ContentValues", msg);
                    this.holder.lastBinding = this.holder.getLayoutPosition();
                    break;
                }
            }
        }

        List chunks = this.entity.chunks;
        // Null or empty chunks leave the chart as it was, but the UI update is still posted.
        if (chunks != null && chunks.size() > 0) {
            // The dataset is rebuilt with baseSeries at index 0 and markerSeries at 1, and
            // renderers are added in the same order. The chart pairs series and renderers by
            // index, so every addSeries below must be matched by exactly one addSeriesRenderer.
            this.holder.dataset.clear();
            this.holder.dataset.addSeries(this.holder.baseSeries);
            this.holder.dataset.addSeries(this.holder.markerSeries);
            PointStyle pointStyle = PointStyle.CIRCLE;
            this.holder.renderer = new ChartRenderer();
            this.holder.renderer.addSeriesRenderer(BaseChartFragment.createSeriesRenderer(0, pointStyle, true, 0.0F, 0, false));
            this.holder.renderer.addSeriesRenderer(BaseChartFragment.createSeriesRenderer(0, pointStyle, false, 20.0F, Color.rgb(0, 128, 0), true));
            // The renderer starts from the holder's current window, y range and gain, so the new
            // chart opens at whatever zoom and gain the holder last applied.
            BaseChartFragment.configureRenderer(this.holder.renderer, 0.0, this.holder.xWindow, this.holder.yMin, this.holder.yMax, this.holder.yGain);

            // These are the same objects just added to the dataset, so the dataset sees them empty
            // until the loop refills them.
            this.holder.baseSeries.clear();
            this.holder.markerSeries.clear();

            HomeActivity activity = (HomeActivity) this.holder.itemView.getContext();
            // With the filter on, plotted values come from the filter. Otherwise raw samples are
            // plotted.
            boolean filterEnabled = activity.appState.isFilterEnabled();

            // state is the kind of the last plotted sample. A change to NORMAL or LEAD_OFF opens a
            // fresh series with its own renderer, so each run of same-kind samples is one line in
            // one colour. Loss samples go to baseSeries at 0 and open no series, but they still
            // change state, so the next normal or lead-off sample starts a new series. Example,
            // after priming: N N L N O O puts x 0,1 in series 2, x 2 in the base series, x 3 in
            // series 3, and x 4,5 in series 4.
            EcgSignalState state = EcgSignalState.INITIAL;

            ArrayList<Double> plottedValues = new ArrayList<Double>();
            // A new filter on each run means every redraw replays all samples from the first one,
            // so the same input always gives the same plotted values.
            SampleBuffer filter = new SampleBuffer();

            Iterator iterator = this.entity.chunks.iterator();
            // primedSamples counts across chunk boundaries, so the 256 unplotted samples may span
            // several chunks. sampleIndex is the x value and is 0 at the first plotted sample.
            int primedSamples = 0;
            int sampleIndex = 0;
            while (iterator.hasNext()) {
                double[] samples = ((WaveformSeries) iterator.next()).toDoubleArray();

                for (double sample : samples) {
                    if (primedSamples < 256) { // The first 256 samples only feed the filter.
                        primedSamples++;
                        if (filterEnabled) {
                            // While priming, a lead-off value is fed to the filter as 0 and a loss
                            // value is not fed at all. With the filter off, priming samples are
                            // simply dropped.
                            if (Double.compare(5000, sample) == 0) {
                                filter.filter(new double[]{0});
                            } else if (Double.compare(Float.MAX_VALUE, sample) != 0) {
                                filter.filter(new double[]{sample});
                            }
                        }
                    } else if (Float.compare(Float.MAX_VALUE, (float) sample) == 0) { // Packet loss
                        if (state != EcgSignalState.LOSS) {
                            state = EcgSignalState.LOSS;
                        }

                        // Loss points bypass the filter, so lost samples do not advance its state.
                        this.holder.baseSeries.add(sampleIndex, 0.0);
                        plottedValues.add(0d);
                        sampleIndex++;
                    } else if (Float.compare((float) 5000, (float) sample) == 0) {
                        if (state != EcgSignalState.LEAD_OFF) {
                            this.holder.dataset.addSeries(new ChartSeries(""));
                            int color = Color.rgb(255, 140, 0);
                            SeriesRenderer leadOffRenderer =
                                    BaseChartFragment.createSeriesRenderer(color, PointStyle.CIRCLE, true, 0, color, false);
                            leadOffRenderer.setLineWidth(3);
                            this.holder.renderer.addSeriesRenderer(leadOffRenderer);
                            state = EcgSignalState.LEAD_OFF;
                        }

                        double value;
                        if (filterEnabled) {
                            // A lead-off sample is plotted as the filter's response to a 0 input,
                            // which also advances the filter. Unfiltered, it is plotted as 0.
                            value = filter.filter(new double[]{0})[0];
                        } else {
                            value = 0;
                        }

                        this.holder.dataset.getSeriesAt(this.holder.dataset.getSeriesCount() - 1).add(sampleIndex, value);
                        // plottedValues gets one entry per plotted point, loss included, so its index
                        // equals the x value.
                        plottedValues.add(value);
                        sampleIndex++;
                    } else {
                        if (state != EcgSignalState.NORMAL) {
                            this.holder.dataset.addSeries(new ChartSeries(""));
                            this.holder.renderer.addSeriesRenderer(BaseChartFragment.createSeriesRenderer(Color.BLACK, PointStyle.CIRCLE, true, 0, Color.BLACK, false));
                            state = EcgSignalState.NORMAL;
                        }

                        double value;
                        if (filterEnabled) {
                            value = filter.filter(new double[]{sample})[0];
                        } else {
                            value = sample;
                        }

                        this.holder.dataset.getSeriesAt(this.holder.dataset.getSeriesCount() - 1).add(sampleIndex, value);
                        plottedValues.add(value);
                        sampleIndex++;
                    }
                }
            }

            // Mark the flagged sample positions in the second series
            for (i = 0; i < this.entity.summary.eventPoints.size(); i++) {
                int marker = ((Integer) this.entity.summary.eventPoints.get(i)).intValue();
                if (marker < 256) {
                    continue;
                }

                this.holder.markerSeries.add(marker - 256, plottedValues.get(marker - 256));
            }

            // Panning is bounded to x 0 through panLimit and a fixed y range of -20 to 20,
            // independent of the zoom's y range.
            this.holder.renderer.setPanLimits(new double[]{
                    0, this.holder.panLimit, -20.0, 20.0
            });
        }

        // The UI step is posted even when nothing was drawn, because only showChart clears
        // updating. Without it, later loaders for this holder would spin forever.
        app.engineering.DelayedHideTask updateTask = new app.engineering.DelayedHideTask(27, this);
        HomeActivity activity = (HomeActivity) this.context;
        activity.runOnUiThread(updateTask);
    }

    /**
     * The UI half, run by DelayedHideTask kind 27 on the UI thread: puts a view of the new chart in
     * the row, sets up its seek bar, checks the row's own zoom and gain (whose listeners apply them
     * to the chart), then lets the next loader of this holder in.
     */
    public void showChart(app.engineering.DelayedHideTask uiTask) {
        // renderer stays null only while no run on this holder has had chunks. In that case only
        // the updating flag is released.
        if (holder.renderer != null) {
            // A new view replaces whatever the container held, and graphView is updated because
            // the zoom and gain listeners repaint through it.
            GraphicalView view = ChartFactory.getLineChartView(holder.itemView.getContext(), holder.dataset, holder.renderer);
            view.addPanListener(new SeekBarProgressTask(uiTask));
            holder.container.removeAllViews();
            holder.container.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            holder.graphView = view;
            SeekBar seekBar = holder.itemView.findViewById(R.id.rhythmSeekBar);
            // The seek range is how far the window's left edge can move. Example: panLimit 4744
            // with xWindow 1500 gives max 3244 and an enabled bar; panLimit 1244 gives max 0 and a
            // disabled bar.
            seekBar.setMax(Math.max(0, holder.panLimit - holder.xWindow));
            seekBar.setProgress(0);
            seekBar.setEnabled(holder.xWindow <= holder.panLimit);
            // The position is NO_POSITION when the holder is no longer bound; the saved settings
            // are then not read.
            int position = holder.getBindingAdapterPosition();
            if (position != RecyclerView.NO_POSITION) {
                // RadioGroup.check fires the group's listener only when the checked button
                // changes. So TimeRangeListener and GainRadioListener run only when the row's
                // saved setting differs from what the holder shows; otherwise configureRenderer
                // already applied the holder's values. Zoom 4 maps to the 120 button, 2 to 60,
                // anything else to 30. Gain 0.5, 2 and 4 map to their buttons, anything else to
                // half. A new row (zoom 1, gain 1) gets 30 and half.
                ChartSettings rowSettings = adapter.settings.get(position);
                ((RadioGroup) holder.itemView.findViewById(R.id.time)).check(rowSettings.zoom == 4 ? R.id.zoomOneTwenty
                        : rowSettings.zoom == 2 ? R.id.zoomSixty : R.id.zoomThirty);
                ((RadioGroup) holder.itemView.findViewById(R.id.gainRadioGroup)).check(rowSettings.gain == 0.5 ? R.id.gainQuarterMillivolt
                        : rowSettings.gain == 2 ? R.id.gainOneMillivolt : rowSettings.gain == 4 ? R.id.gainTwoMillivolt : R.id.gainHalfMillivolt);
            }
        }
        // The flag is cleared under the lock so a spinning loader sees it. This runs whether or
        // not a chart was shown.
        synchronized (holder.lock) {
            holder.updating = false;
        }
    }
}
