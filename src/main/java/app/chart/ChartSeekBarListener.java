/*
 * Turns seek-bar movement into the visible X range of one of three charts, chosen by mode: 0 for
 * an EcgRecordingFragment, 1 for an EcgFragment, anything else for a ChartViewHolder, with target
 * cast to the matching type. For both fragments, progress is mapped back onto the data with the
 * same 153600 offset that ChartSeekSync applies the other way. The scroll arrow is shown or hidden
 * by whether the bar is at its end, and seekSync.panApplied then repaints. The holder mode sets
 * its range and repaints directly. The touch-tracking callbacks do nothing.
 */
package app.chart;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.SeekBar;

import com.dalmedex.ezyisee.R;

import ecg.chart.ChartViewHolder;

public final class ChartSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    /**
     * Must be of the type that mode expects, or the cast in onProgressChanged throws
     * ClassCastException.
     */
    public final Object target;
    public final int mode;

    public ChartSeekBarListener(int mode, Object target) {
        this.mode = mode;
        this.target = target;
    }

    private final void recordingStartTracking(SeekBar seekBar) {
        // empty
    }

    private final void recordingStopTracking(SeekBar seekBar) {
        // empty
    }

    private final void ecgStartTracking(SeekBar seekBar) {
        // empty
    }

    private final void ecgStopTracking(SeekBar seekBar) {
        // empty
    }

    private final void viewerStartTracking(SeekBar seekBar) {
        // empty
    }

    private final void viewerStopTracking(SeekBar seekBar) {
        // empty
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        switch (mode) {
            case 0:
                EcgRecordingFragment recordingFragment = (EcgRecordingFragment) this.target;
                // Changes made by code while recording are ignored, so the follow task can set
                // progress without moving the view; user drags, and any change once recording
                // stops, take effect.
                if (fromUser || !recordingFragment.recording) {
                    if (recordingFragment.position > 153600) {
                        // Past 153600 the bar covers only the last 153600 x-units, so progress is
                        // shifted by position - 153600 and capped at the newest window: position
                        // 200000, window 2000 and progress 151600 give start min(198000, 198000) =
                        // 198000.
                        recordingFragment.renderer.setXAxisMin(Math.min((double) (recordingFragment.position - recordingFragment.windowSize), (double) ((recordingFragment.position - 153600) + progress)));
                        recordingFragment.renderer.setXAxisMax(recordingFragment.renderer.getXAxisMin() + recordingFragment.windowSize);
                    } else if (recordingFragment.position > recordingFragment.windowSize) {
                        // Below 153600 the progress is the window start itself.
                        recordingFragment.renderer.setXAxisMin((double) progress);
                        recordingFragment.renderer.setXAxisMax((double) ((long) (progress + recordingFragment.windowSize)));
                    } else {
                        // With less data than one window the view stays fixed at 0 to windowSize.
                        recordingFragment.renderer.setXAxisMin(0.0d);
                        recordingFragment.renderer.setXAxisMax((double) recordingFragment.windowSize);
                    }
                    // At the bar's end arrowVisible becomes false, which lets the follow task
                    // track new data again; anywhere else the arrow is shown and, while recording,
                    // blinks.
                    if (progress == seekBar.getMax()) {
                        recordingFragment.arrowVisible = false;
                        recordingFragment.requireActivity().findViewById(R.id.imgArrow).setVisibility(View.INVISIBLE);
                        recordingFragment.requireActivity().findViewById(R.id.imgArrow).clearAnimation();
                    } else {
                        recordingFragment.arrowVisible = true;
                        recordingFragment.requireActivity().findViewById(R.id.imgArrow).setVisibility(0);
                        if (recordingFragment.recording) {
                            Animation animation = AnimationUtils.loadAnimation(recordingFragment.getContext(), R.anim.blink_animation);
                            recordingFragment.homeActivity().findViewById(R.id.imgArrow).startAnimation(animation);
                        }
                    }
                    recordingFragment.seekSync.panApplied();
                    break;
                } else {
                    return;
                }
            case 1:
                EcgFragment ecgFragment = (EcgFragment) this.target;
                // Same mapping as mode 0, using plotIndex, isRecording and imgArrow1 of the
                // EcgFragment.
                if (fromUser || !ecgFragment.isRecording) {
                    if (ecgFragment.plotIndex > 153600) {
                        ecgFragment.renderer.setXAxisMin(Math.min((double) (ecgFragment.plotIndex - ecgFragment.windowSize), (double) ((ecgFragment.plotIndex - 153600) + progress)));
                        ecgFragment.renderer.setXAxisMax(ecgFragment.renderer.getXAxisMin() + ecgFragment.windowSize);
                    } else if (ecgFragment.plotIndex > ecgFragment.windowSize) {
                        ecgFragment.renderer.setXAxisMin((double) progress);
                        ecgFragment.renderer.setXAxisMax((double) ((long) (progress + ecgFragment.windowSize)));
                    } else {
                        ecgFragment.renderer.setXAxisMin(0.0d);
                        ecgFragment.renderer.setXAxisMax((double) ecgFragment.windowSize);
                    }
                    if (progress == seekBar.getMax()) {
                        ecgFragment.arrowVisible = false;
                        ecgFragment.requireActivity().findViewById(R.id.imgArrow1).setVisibility(View.INVISIBLE);
                        ecgFragment.requireActivity().findViewById(R.id.imgArrow1).clearAnimation();
                    } else {
                        ecgFragment.arrowVisible = true;
                        ecgFragment.requireActivity().findViewById(R.id.imgArrow1).setVisibility(0);
                        if (ecgFragment.isRecording) {
                            Animation animation = AnimationUtils.loadAnimation(ecgFragment.getContext(), R.anim.blink_animation);
                            ecgFragment.homeActivity().findViewById(R.id.imgArrow1).startAnimation(animation);
                        }
                    }
                    ecgFragment.seekSync.panApplied();
                    break;
                } else {
                    return;
                }
            default:
                // Only user drags move this chart; its window width is xWindow, and it is
                // repainted here because no seekSync is involved.
                if (fromUser) {
                    ChartViewHolder holder = (ChartViewHolder) this.target;
                    holder.renderer.setXAxisMin((double) progress);
                    holder.renderer.setXAxisMax((double) (progress + holder.xWindow));
                    holder.graphView.repaint();
                    break;
                } else {
                    return;
                }
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
