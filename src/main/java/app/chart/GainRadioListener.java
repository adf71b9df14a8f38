/*
 * Applies the amplitude picked in a radio group to a fragment chart: each of four buttons maps to
 * a Y gain of 0.5, 1, 2 or 4, stored on the fragment and passed to the renderer, and
 * seekSync.panApplied then repaints. Mode 0 reads the amp*mm ids for an EcgRecordingFragment; any
 * other mode reads the amp*mm1 ids for an EcgFragment.
 */
package app.chart;

import android.widget.RadioGroup;

import com.dalmedex.ezyisee.R;

import ui.BaseChartFragment;

public final class GainRadioListener implements RadioGroup.OnCheckedChangeListener {
    public final int mode;
    public final BaseChartFragment host;

    public GainRadioListener(BaseChartFragment host, int mode) {
        this.mode = mode;
        this.host = host;
    }

    @Override
    public final void onCheckedChanged(RadioGroup group, int checkedId) {
        BaseChartFragment base = host;
        switch (mode) {
            case 0:
                EcgRecordingFragment fragment = (EcgRecordingFragment) base;
                if (checkedId == R.id.amp5mm) {
                    fragment.yGain = 0.5d;
                } else if (checkedId == R.id.amp10mm) {
                    fragment.yGain = 1.0d;
                } else if (checkedId == R.id.amp20mm) {
                    fragment.yGain = 2.0d;
                } else if (checkedId == R.id.amp40mm) {
                    fragment.yGain = 4.0d;
                }
                // An id outside the four leaves yGain unchanged, but it is still reapplied and the
                // chart repainted.
                fragment.renderer.setYAxisGain(fragment.yGain);
                fragment.seekSync.panApplied();
                break;
            default:
                EcgFragment fragmentB = (EcgFragment) base;
                if (checkedId == R.id.amp5mm1) {
                    fragmentB.yGain = 0.5d;
                } else if (checkedId == R.id.amp10mm1) {
                    fragmentB.yGain = 1.0d;
                } else if (checkedId == R.id.amp20mm1) {
                    fragmentB.yGain = 2.0d;
                } else if (checkedId == R.id.amp40mm1) {
                    fragmentB.yGain = 4.0d;
                }
                fragmentB.renderer.setYAxisGain(fragmentB.yGain);
                fragmentB.seekSync.panApplied();
                break;
        }
    }
}
