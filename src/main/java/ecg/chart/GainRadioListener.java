/*
 * Applies a gain button choice to its row: sets the holder's yGain, saves it in the adapter's
 * settings at the row's position, then rescales and repaints the chart.
 */
package ecg.chart;

import android.widget.RadioGroup;

import com.dalmedex.ezyisee.R;

public final class GainRadioListener implements RadioGroup.OnCheckedChangeListener {

    public final ChartViewHolder holder;

    public GainRadioListener(ChartViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public final void onCheckedChanged(RadioGroup group, int checkedId) {
        if (checkedId == R.id.gainQuarterMillivolt) {
            this.holder.yGain = 0.5;
        } else if (checkedId == R.id.gainHalfMillivolt) {
            this.holder.yGain = 1;
        } else if (checkedId == R.id.gainOneMillivolt) {
            this.holder.yGain = 2;
        } else if (checkedId == R.id.gainTwoMillivolt) {
            this.holder.yGain = 4;
        }

        // An id outside the four leaves yGain unchanged, but it is still saved and applied. This
        // needs a bound position, a renderer and a graphView.
        this.holder.adapter.settings.get(this.holder.getBindingAdapterPosition()).gain = this.holder.yGain;
        this.holder.renderer.setYAxisGain(this.holder.yGain);
        this.holder.graphView.repaint();
    }

}
