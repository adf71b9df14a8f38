/*
 * Runs after a fragment chart's visible range changes: it repaints the chart, sets the seek bar
 * from the new X start and shows or hides the scroll arrow. The mapping is the reverse of the one
 * in ChartSeekBarListener. Mode picks the fragment type and views: 0 for an EcgRecordingFragment
 * with seekbar and imgArrow, anything else for an EcgFragment with seekbar1 and imgArrow1. The
 * listeners and follow task in this package call panApplied after moving a range.
 */
package app.chart;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ProgressBar;

import com.dalmedex.ezyisee.R;

import org.achartengine.tools.PanListener;
import ui.BaseChartFragment;

/** Keeps the seek bar and the scroll arrow in step with the visible range of the chart. */
public final class ChartSeekSync implements PanListener {
    public final int mode;
    /**
     * Cast by mode to EcgRecordingFragment or EcgFragment, so mode must match the host's real
     * type.
     */
    public final BaseChartFragment host;

    public ChartSeekSync(BaseChartFragment host, int mode) {
        this.mode = mode;
        this.host = host;
    }

    @Override
    public final void panApplied() {
        BaseChartFragment base = host;
        // Listeners and the follow task only move the ranges; the chart is redrawn here.
        base.chartView.repaint();
        switch (mode) {
            case 0:
                EcgRecordingFragment recordingFragment = (EcgRecordingFragment) base;
                ProgressBar recordingSeekBar = recordingFragment.requireActivity().findViewById(R.id.seekbar);
                if (recordingSeekBar != null) {
                    // Progress is the window start; from 153600 on the start is offset by position
                    // - 153600, so position 200000 with xAxisMin 198000 gives 151600.
                    if (recordingFragment.position < 153600) {
                        recordingSeekBar.setProgress((int) recordingFragment.renderer.getXAxisMin());
                    } else {
                        recordingSeekBar.setProgress((int) recordingFragment.renderer.getXAxisMin() - (recordingFragment.position - 153600));
                    }

                    // Near the end of the data the arrow is hidden, otherwise it is shown
                    if (recordingSeekBar.getMax() <= recordingSeekBar.getProgress() + 10) {
                        // Views change only when the state flips, so repeated pans do not restart
                        // the blink animation; arrowVisible is then set either way.
                        if (recordingFragment.arrowVisible) {
                            recordingFragment.requireActivity().findViewById(R.id.imgArrow).setVisibility(View.INVISIBLE);
                            recordingFragment.requireActivity().findViewById(R.id.imgArrow).clearAnimation();
                        }
                        recordingFragment.arrowVisible = false;
                    } else {
                        if (!recordingFragment.arrowVisible) {
                            recordingFragment.requireActivity().findViewById(R.id.imgArrow).setVisibility(View.VISIBLE);
                            // The arrow blinks only while recording; otherwise it is just shown.
                            if (recordingFragment.recording) {
                                Animation animation = AnimationUtils.loadAnimation(recordingFragment.getContext(), R.anim.blink_animation);
                                recordingFragment.homeActivity().findViewById(R.id.imgArrow).startAnimation(animation);
                            }
                        }
                        recordingFragment.arrowVisible = true;
                    }
                }
                break;
            default:
                EcgFragment ecgFragment = (EcgFragment) base;
                ProgressBar ecgSeekBar = ecgFragment.requireActivity().findViewById(R.id.seekbar1);
                if (ecgSeekBar != null) {
                    // Same mapping with plotIndex: plotIndex 100000 is below 153600, so progress
                    // is simply xAxisMin.
                    if (ecgFragment.plotIndex < 153600) {
                        ecgSeekBar.setProgress((int) ecgFragment.renderer.getXAxisMin());
                    } else {
                        ecgSeekBar.setProgress((int) ecgFragment.renderer.getXAxisMin() - (ecgFragment.plotIndex - 153600));
                    }

                    // Within 10 units of the maximum counts as the end, so a view a few units
                    // short of the newest data still hides the arrow.
                    if (ecgSeekBar.getMax() <= ecgSeekBar.getProgress() + 10) {
                        if (ecgFragment.arrowVisible) {
                            ecgFragment.requireActivity().findViewById(R.id.imgArrow1).setVisibility(View.INVISIBLE);
                            ecgFragment.requireActivity().findViewById(R.id.imgArrow1).clearAnimation();
                        }
                        ecgFragment.arrowVisible = false;
                    } else {
                        if (!ecgFragment.arrowVisible) {
                            ecgFragment.requireActivity().findViewById(R.id.imgArrow1).setVisibility(View.VISIBLE);
                            if (ecgFragment.isRecording) {
                                Animation animation = AnimationUtils.loadAnimation(ecgFragment.getContext(), R.anim.blink_animation);
                                ecgFragment.homeActivity().findViewById(R.id.imgArrow1).startAnimation(animation);
                            }
                        }
                        ecgFragment.arrowVisible = true;
                    }
                }
                break;
        }
    }
}
