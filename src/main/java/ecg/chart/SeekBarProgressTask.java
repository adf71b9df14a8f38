/*
 * Keeps a row's seek bar in step with panning on the chart: after each pan it sets progress to the
 * renderer's left x edge, truncated to int.
 */
package ecg.chart;

import android.widget.SeekBar;

import com.dalmedex.ezyisee.R;

import org.achartengine.tools.PanListener;

public final class SeekBarProgressTask implements PanListener {

    public final app.engineering.DelayedHideTask uiTask;

    public SeekBarProgressTask(app.engineering.DelayedHideTask uiTask) {
        this.uiTask = uiTask;
    }

    @Override
    public final void panApplied() {
        // The task's target is expected to be the ChartLoader that built this chart; the holder is
        // reached through it.
        SeekBar seekBar = ((ChartLoader) uiTask.target).holder.itemView.findViewById(R.id.rhythmSeekBar);

        if (seekBar != null) {
            seekBar.setProgress((int) ((ChartLoader) uiTask.target).holder.renderer.getXAxisMin());
        }
    }

}
