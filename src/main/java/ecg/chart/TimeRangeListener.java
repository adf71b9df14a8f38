/*
 * Applies a zoom button choice to its row: sets the holder's x window and y range, saves the zoom
 * level in the adapter's settings, refits the visible x range and seek bar to panLimit, and
 * repaints.
 */
package ecg.chart;

import android.widget.RadioGroup;
import android.widget.SeekBar;

import com.dalmedex.ezyisee.R;

public final class TimeRangeListener implements RadioGroup.OnCheckedChangeListener {

    public final ChartViewHolder holder;
    public final SeekBar seekBar;

    public TimeRangeListener(ChartViewHolder holder, SeekBar seekBar) {
        this.holder = holder;
        this.seekBar = seekBar;
    }

    @Override
    public final void onCheckedChanged(RadioGroup group, int checkedId) {
        // Each step up doubles both window and range: 1500 with ±2, 3000 with ±4, 6000 with ±8,
        // saved as zoom 1, 2 and 4. An unknown id keeps the previous values, but the refit below
        // still runs.
        if (checkedId == R.id.zoomThirty) {
            this.holder.yMin = -2;
            this.holder.yMax = 2;
            this.holder.xWindow = 1500;
            this.holder.adapter.settings.get(this.holder.getBindingAdapterPosition()).zoom = 1;
        }
        else if (checkedId == R.id.zoomSixty) {
            this.holder.yMin = -4;
            this.holder.yMax = 4;
            this.holder.xWindow = 3000;
            this.holder.adapter.settings.get(this.holder.getBindingAdapterPosition()).zoom = 2;
        }
        else if (checkedId == R.id.zoomOneTwenty) {
            this.holder.yMin = -8;
            this.holder.yMax = 8;
            this.holder.xWindow = 6000;
            this.holder.adapter.settings.get(this.holder.getBindingAdapterPosition()).zoom = 4;
        }

        // There are three cases. If the window is longer than the data, show 0 through the window
        // and disable seeking. If the window would end past the data, slide it left so it ends at
        // panLimit. Otherwise keep the left edge and widen or narrow on the right. Example:
        // panLimit 4000, left edge 1500, window 3000 gives left 1000 and right 4000, with seek max
        // and progress both 1000.
        if (this.holder.xWindow > this.holder.panLimit) {
            this.holder.renderer.setXAxisMin(0);
            this.holder.renderer.setXAxisMax(this.holder.xWindow);
            this.seekBar.setEnabled(false);
        } else if (this.holder.renderer.getXAxisMin() + this.holder.xWindow > this.holder.panLimit) {
            this.seekBar.setEnabled(true);
            this.seekBar.setMax(this.holder.panLimit - this.holder.xWindow);
            this.seekBar.setProgress(this.holder.panLimit - this.holder.xWindow);
            this.holder.renderer.setXAxisMin(this.holder.panLimit - this.holder.xWindow);
            this.holder.renderer.setXAxisMax(this.holder.panLimit);
        } else {
            this.seekBar.setEnabled(true);
            this.seekBar.setMax(this.holder.panLimit - this.holder.xWindow);
            this.seekBar.setProgress((int) this.holder.renderer.getXAxisMin());
            this.holder.renderer.setXAxisMax(this.holder.renderer.getXAxisMin() + this.holder.xWindow);
        }

        // The y range is applied in every case, including an unknown id.
        this.holder.renderer.setYAxisMin(this.holder.yMin);
        this.holder.renderer.setYAxisMax(this.holder.yMax);
        this.holder.graphView.repaint();
    }

}
