package app.chart;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.SeekBar;

import com.dalmedex.ezyisee.R;

import ecg.chart.ChartViewHolder;

/**
 * mode 0 expects an EcgRecordingFragment and mode 1 an EcgFragment. Any other mode expects a
 * ChartViewHolder. A mismatched target throws ClassCastException.
 */
public final class ChartSeekBarListener implements SeekBar.OnSeekBarChangeListener {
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
                EcgRecordingFragment fragmentE = (EcgRecordingFragment) this.target;
                // While recording, changes made by code are ignored. This keeps the live follow's
                // own setProgress calls from moving the view. When not recording, every change
                // moves the view.
                if (fromUser || !fragmentE.recording) {
                    if (fragmentE.position > 153600) {
                        // Past 153600, progress counts from position - 153600. The min keeps the
                        // window from ending after position. Example: position 160000, window 2000
                        // and progress 3600 give xMin 10000.
                        fragmentE.renderer.setXAxisMin(Math.min((double) (fragmentE.position - fragmentE.windowSize), (double) ((fragmentE.position - 153600) + progress)));
                        fragmentE.renderer.setXAxisMax(fragmentE.renderer.getXAxisMin() + fragmentE.windowSize);
                    } else if (fragmentE.position > fragmentE.windowSize) {
                        fragmentE.renderer.setXAxisMin((double) progress);
                        fragmentE.renderer.setXAxisMax((double) ((long) (progress + fragmentE.windowSize)));
                    } else {
                        fragmentE.renderer.setXAxisMin(0.0d);
                        fragmentE.renderer.setXAxisMax((double) fragmentE.windowSize);
                    }
                    // At the bar's end the view is at the live edge. Clearing arrowVisible lets
                    // the recording resume following new data.
                    if (progress == seekBar.getMax()) {
                        fragmentE.arrowVisible = false;
                        fragmentE.requireActivity().findViewById(R.id.imgArrow).setVisibility(View.INVISIBLE);
                        fragmentE.requireActivity().findViewById(R.id.imgArrow).clearAnimation();
                    } else {
                        fragmentE.arrowVisible = true;
                        fragmentE.requireActivity().findViewById(R.id.imgArrow).setVisibility(0);
                        if (fragmentE.recording) {
                            Animation animation = AnimationUtils.loadAnimation(fragmentE.getContext(), R.anim.blink_animation);
                            fragmentE.homeActivity().findViewById(R.id.imgArrow).startAnimation(animation);
                        }
                    }
                    fragmentE.seekSync.panApplied();
                    break;
                } else {
                    return;
                }
            case 1:
                EcgFragment fragmentF = (EcgFragment) this.target;
                if (fromUser || !fragmentF.isRecording) {
                    if (fragmentF.plotIndex > 153600) {
                        fragmentF.renderer.setXAxisMin(Math.min((double) (fragmentF.plotIndex - fragmentF.windowSize), (double) ((fragmentF.plotIndex - 153600) + progress)));
                        fragmentF.renderer.setXAxisMax(fragmentF.renderer.getXAxisMin() + fragmentF.windowSize);
                    } else if (fragmentF.plotIndex > fragmentF.windowSize) {
                        fragmentF.renderer.setXAxisMin((double) progress);
                        fragmentF.renderer.setXAxisMax((double) ((long) (progress + fragmentF.windowSize)));
                    } else {
                        fragmentF.renderer.setXAxisMin(0.0d);
                        fragmentF.renderer.setXAxisMax((double) fragmentF.windowSize);
                    }
                    if (progress == seekBar.getMax()) {
                        fragmentF.arrowVisible = false;
                        fragmentF.requireActivity().findViewById(R.id.imgArrow1).setVisibility(View.INVISIBLE);
                        fragmentF.requireActivity().findViewById(R.id.imgArrow1).clearAnimation();
                    } else {
                        fragmentF.arrowVisible = true;
                        fragmentF.requireActivity().findViewById(R.id.imgArrow1).setVisibility(0);
                        if (fragmentF.isRecording) {
                            Animation animation = AnimationUtils.loadAnimation(fragmentF.getContext(), R.anim.blink_animation);
                            fragmentF.homeActivity().findViewById(R.id.imgArrow1).startAnimation(animation);
                        }
                    }
                    fragmentF.seekSync.panApplied();
                    break;
                } else {
                    return;
                }
            default:
                // The viewer reacts only to user drags.
                if (fromUser) {
                    ChartViewHolder chart = (ChartViewHolder) this.target;
                    chart.chart.setXAxisMin((double) progress);
                    chart.chart.setXAxisMax((double) (progress + chart.xWindow));
                    chart.graphView.repaint();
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
