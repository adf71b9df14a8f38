/*
 * Holds one chart row's views, its chart data and view window, and the lock-guarded state that
 * serializes ChartLoader runs on it. The constructor finds the views, checks the default zoom and
 * gain buttons, and attaches listeners. The zoom and gain listeners write back into the holder's
 * xWindow, y range and gain and into the adapter's per-row settings, then redraw through renderer
 * and graphView.
 */
package ecg.chart;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalmedex.ezyisee.R;

import chartdata.ChartSeries;
import chartdata.DataSet;
import chartrender.ChartRenderer;
import org.achartengine.GraphicalView;
import app.chart.ChartSeekBarListener;

public final class ChartViewHolder extends RecyclerView.ViewHolder {

    public final TextView title;
    public final LinearLayout container;
    /**
     * Both series are final and reused across loads; each ChartLoader run clears them and adds
     * them back to dataset.
     */
    public final ChartSeries baseSeries;
    public final ChartSeries markerSeries;
    public final DataSet dataset;
    public final RelativeLayout controls;

    public GraphicalView graphView;
    public ChartRenderer renderer;

    /**
     * These defaults match the checked defaults: the 30 button's -2 to 2 range and 1500-sample
     * window, and gain 1 for the half-millivolt button.
     */
    public int yMax = 2;
    public int xWindow = 1500;
    public int yMin = -2;
    /**
     * Set by ChartLoader's constructor to the number of plotted points, and used as the right edge
     * for panning and the seek bar.
     */
    public int panLimit;
    public double yGain = 1;

    public final ChartAdapter adapter;
    /**
     * Guards updateCounter, updating and lastBinding, which loader threads and the UI thread both
     * touch.
     */
    public final Object lock = new Object();
    public int updateCounter = 0;
    public boolean updating = false;
    public int lastBinding = -1;
    public int holderId;
    public boolean active;

    /**
     * Looks up the chart views and wires the zoom, gain and seek controls.
     *
     * @param adapter The adapter that owns this holder.
     * @param view The item view.
     */
    public ChartViewHolder(ChartAdapter adapter, View view) {
        super(view);
        this.active = true;
        this.holderId = -1;
        this.adapter = adapter;

        // Ids come from the adapter's counter, so holders made by one adapter get distinct ids
        // starting at 0. In the shown code they appear only in log lines.
        this.holderId = adapter.nextHolderId++;

        this.title = view.findViewById(R.id.chart_title);
        this.container = view.findViewById(R.id.container);

        this.baseSeries = new ChartSeries("");
        this.markerSeries = new ChartSeries("");
        this.dataset = new DataSet();

        this.controls = view.findViewById(R.id.chart_controls);

        // Buttons are checked before any listener is attached, so no listener fires while renderer is
        // still null.
        RadioButton zoomThirtyRadioButton = view.findViewById(R.id.zoomThirty);

        if (zoomThirtyRadioButton != null) {
            zoomThirtyRadioButton.setChecked(true);
        }

        RadioButton gainHalfRadioButton = view.findViewById(R.id.gainHalfMillivolt);

        if (gainHalfRadioButton != null) {
            gainHalfRadioButton.setChecked(true);
        }

        ImageView swapIcon = view.findViewById(R.id.swapIcon);

        if (swapIcon != null) {
            // Each click flips active and shows or hides the controls. active starts true, so the
            // first click hides them.
            swapIcon.setOnClickListener(v -> controls.setVisibility((active = !active) ? View.VISIBLE : View.GONE));
        }

        SeekBar seekBar = view.findViewById(R.id.rhythmSeekBar);

        if (seekBar != null) {
            seekBar.setOnSeekBarChangeListener(new ChartSeekBarListener(2, this));
        }

        RadioGroup timeRangeRadioGroup = view.findViewById(R.id.time);

        if (timeRangeRadioGroup != null) {
            timeRangeRadioGroup.setOnCheckedChangeListener(new TimeRangeListener(this, seekBar));
        }

        RadioGroup gainRadioGroup = view.findViewById(R.id.gainRadioGroup);

        if (gainRadioGroup != null) {
            gainRadioGroup.setOnCheckedChangeListener(new GainRadioListener(this));
        }
    }
}
