package app.chart;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ProgressBar;
import android.widget.SeekBar;

import com.dalmedex.ezyisee.R;

import org.achartengine.tools.PanListener;
import ui.BaseChartFragment;

/** Keeps the seek bar and the scroll arrow in step with the visible range of the chart. */
public final class ChartSeekSync implements PanListener {
    /**
     * mode 0 drives an EcgRecordingFragment through seekbar and imgArrow. Any other value drives
     * an EcgFragment through seekbar1 and imgArrow1. host must be of the matching type, or the
     * cast throws ClassCastException.
     */
    public final int mode;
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
                EcgRecordingFragment ecgFragment = (EcgRecordingFragment) base;
                // A null lookup, such as a layout without this bar, skips the whole update, arrow
                // included.
                ProgressBar progressBarA = (SeekBar) ecgFragment.requireActivity().findViewById(R.id.seekbar);
                if (progressBarA != null) {
                    // Progress is the X-axis minimum measured from position - 153600 once position
                    // reaches 153600. Below that the offset is zero. Example: position 160000,
                    // xMin 10000 gives progress 3600.
                    if (ecgFragment.position < 153600) {
                        progressBarA.setProgress((int) ecgFragment.renderer.getXAxisMin());
                    } else {
                        progressBarA.setProgress((int) ecgFragment.renderer.getXAxisMin() - (ecgFragment.position - 153600));
                    }

                    // Near the end of the data the arrow is hidden, otherwise it is shown
                    if (progressBarA.getMax() <= progressBarA.getProgress() + 10) {
                        // The arrowVisible check means the arrow is only hidden on a
                        // shown-to-hidden change. clearAnimation also stops the blink started in
                        // the other branch.
                        if (ecgFragment.arrowVisible) {
                            ecgFragment.requireActivity().findViewById(R.id.imgArrow).setVisibility(View.INVISIBLE);
                            ecgFragment.requireActivity().findViewById(R.id.imgArrow).clearAnimation();
                        }
                        ecgFragment.arrowVisible = false;
                    } else {
                        // The arrow is only touched on a hidden-to-shown change, so the blink is
                        // not restarted on every sync. It blinks only while recording.
                        if (!ecgFragment.arrowVisible) {
                            ecgFragment.requireActivity().findViewById(R.id.imgArrow).setVisibility(View.VISIBLE);
                            if (ecgFragment.recording) {
                                Animation animation = AnimationUtils.loadAnimation(ecgFragment.getContext(), R.anim.blink_animation);
                                ecgFragment.homeActivity().findViewById(R.id.imgArrow).startAnimation(animation);
                            }
                        }
                        ecgFragment.arrowVisible = true;
                    }
                }
                break;
            default:
                EcgFragment ecgFragmentB = (EcgFragment) base;
                ProgressBar progressBarB = (SeekBar) ecgFragmentB.requireActivity().findViewById(R.id.seekbar1);
                if (progressBarB != null) {
                    if (ecgFragmentB.plotIndex < 153600) {
                        progressBarB.setProgress((int) ecgFragmentB.renderer.getXAxisMin());
                    } else {
                        progressBarB.setProgress((int) ecgFragmentB.renderer.getXAxisMin() - (ecgFragmentB.plotIndex - 153600));
                    }

                    // Same rule as mode 0, applied to the second set of views.
                    if (progressBarB.getMax() <= progressBarB.getProgress() + 10) {
                        if (ecgFragmentB.arrowVisible) {
                            ecgFragmentB.requireActivity().findViewById(R.id.imgArrow1).setVisibility(View.INVISIBLE);
                            ecgFragmentB.requireActivity().findViewById(R.id.imgArrow1).clearAnimation();
                        }
                        ecgFragmentB.arrowVisible = false;
                    } else {
                        if (!ecgFragmentB.arrowVisible) {
                            ecgFragmentB.requireActivity().findViewById(R.id.imgArrow1).setVisibility(View.VISIBLE);
                            if (ecgFragmentB.isRecording) {
                                Animation animation = AnimationUtils.loadAnimation(ecgFragmentB.getContext(), R.anim.blink_animation);
                                ecgFragmentB.homeActivity().findViewById(R.id.imgArrow1).startAnimation(animation);
                            }
                        }
                        ecgFragmentB.arrowVisible = true;
                    }
                }
                break;
        }
    }
}
