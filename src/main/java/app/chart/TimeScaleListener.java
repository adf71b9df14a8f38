/*
 * Changes a fragment chart's time scale when a radio button is picked. It sets the X window width,
 * resizes the Y range around its current centre, fits the X range and the seek bar to the data,
 * then calls seekSync.panApplied to repaint and resync the arrow. Mode 0 drives an
 * EcgRecordingFragment with the timeScale*mm ids and imgArrow. Any other mode drives an
 * EcgFragment with the *1 ids, plotIndex, isRecording and imgArrow1. The seek bar given at
 * construction is the one that is resized.
 */
package app.chart;

import android.view.View;
import android.widget.RadioGroup;
import android.widget.SeekBar;

import com.dalmedex.ezyisee.R;

import ui.BaseChartFragment;

public final class TimeScaleListener implements RadioGroup.OnCheckedChangeListener {
    public final int mode;
    public final BaseChartFragment host;
    public final SeekBar seekBar;

    public TimeScaleListener(BaseChartFragment host, SeekBar seekBar, int mode) {
        this.mode = mode;
        this.host = host;
        this.seekBar = seekBar;
    }

    @Override
    public final void onCheckedChanged(RadioGroup group, int checkedId) {
        SeekBar seekBar = this.seekBar;
        BaseChartFragment base = this.host;
        switch (mode) {
            case 0:
                EcgRecordingFragment fragment = (EcgRecordingFragment) base;
                double yMaxCurrent = fragment.renderer.getYAxisMax();
                double yMinCurrent = fragment.renderer.getYAxisMin();
                // The new Y range keeps the current centre, so a range of -3..5 is rebuilt around
                // 1.
                double yCenter = (yMaxCurrent + yMinCurrent) / 2.0d;
                // Half-height of the Y range, doubling with the window: 1000 gives 2, 2000 gives
                // 4, 4000 gives 8; an unrecognised id keeps windowSize and uses 2.
                int gridHalf = 2;
                if (checkedId == R.id.timeScale25mm) {
                    fragment.windowSize = 1000;
                    gridHalf = 2;
                } else if (checkedId == R.id.timeScale50mm) {
                    fragment.windowSize = 2000;
                    gridHalf = 4;
                } else if (checkedId == R.id.timeScale125mm) {
                    fragment.windowSize = 4000;
                    gridHalf = 8;
                }
                // Keep the Y range centred but inside [-20, 20]
                double yMaxNew = yCenter + (double) gridHalf;
                // Clamping keeps the full height: centre 15 with half-height 8 gives 7..23, stored
                // as 4..20; centre -17 with 4 gives -21..-13, stored as -20..-12.
                if (yMaxNew > 20.0d) {
                    fragment.yMax = 20.0d;
                    fragment.yMin = 20.0d - (gridHalf * 2);
                } else {
                    double yMinNew = yCenter - (double) gridHalf;
                    if (yMinNew < -20.0d) {
                        fragment.yMin = -20.0d;
                        fragment.yMax = -20.0d + (gridHalf * 2);
                    } else {
                        fragment.yMax = yMaxNew;
                        fragment.yMin = yMinNew;
                    }
                }
                fragment.renderer.setYAxisMin(fragment.yMin);
                fragment.renderer.setYAxisMax(fragment.yMax);
                // The bar is refitted when not recording or when the user has scrolled back;
                // otherwise the chart just follows the newest data below.
                if (seekBar != null && (!fragment.recording || fragment.arrowVisible)) {
                    // With less data than the new window, the window starts at 0, the bar has no
                    // range and the arrow is hidden.
                    if (fragment.windowSize > fragment.position) {
                        fragment.renderer.setXAxisMin(0.0d);
                        fragment.renderer.setXAxisMax((double) fragment.windowSize);
                        seekBar.setMax(0);
                        seekBar.setProgress(0);
                        fragment.arrowVisible = false;
                        fragment.requireActivity().findViewById(R.id.imgArrow).setVisibility(View.INVISIBLE);
                        fragment.requireActivity().findViewById(R.id.imgArrow).clearAnimation();
                    } else if (fragment.renderer.getXAxisMin() + fragment.windowSize <= fragment.position) {
                        if (fragment.position < 153600) {
                            seekBar.setMax(Math.max(0, fragment.position - fragment.windowSize));
                            seekBar.setProgress(Math.min(seekBar.getProgress(), seekBar.getMax()));
                        } else {
                            seekBar.setMax(153600 - fragment.windowSize);
                            seekBar.setProgress(Math.min(seekBar.getProgress(), seekBar.getMax()));
                        }
                        fragment.renderer.setXAxisMax(fragment.renderer.getXAxisMin() + fragment.windowSize);
                    } else {
                        // Otherwise the window would run past the data, so it snaps to the newest
                        // windowSize units and the bar goes to its end.
                        if (fragment.position < 153600) {
                            seekBar.setMax(Math.max(0, fragment.position - fragment.windowSize));
                            seekBar.setProgress(seekBar.getMax());
                        } else {
                            seekBar.setMax(153600 - fragment.windowSize);
                            seekBar.setProgress(seekBar.getMax());
                        }
                        fragment.renderer.setXAxisMin((double) (fragment.position - fragment.windowSize));
                        fragment.renderer.setXAxisMax((double) fragment.position);
                    }
                } else if (fragment.windowSize < fragment.position) {
                    fragment.renderer.setXAxisMin((double) (fragment.position - fragment.windowSize));
                    fragment.renderer.setXAxisMax((double) fragment.position);
                } else {
                    fragment.renderer.setXAxisMin(0.0d);
                    fragment.renderer.setXAxisMax((double) fragment.windowSize);
                }
                // The bar's end moves with the window, so a view at the newest data stays there.
                seekBar.setMax(Math.min(fragment.position, 153600) - fragment.windowSize);
                // panApplied then sets progress from the new xAxisMin, repaints and updates the
                // arrow against the maximum just set.
                fragment.seekSync.panApplied();
                break;
            default:
                EcgFragment fragmentB = (EcgFragment) base;
                double yMaxCurrentB = fragmentB.renderer.getYAxisMax();
                double yMinCurrentB = fragmentB.renderer.getYAxisMin();
                // The EcgFragment branch repeats mode 0 step for step, with plotIndex and
                // isRecording in place of position and recording.
                double yCenterB = (yMaxCurrentB + yMinCurrentB) / 2.0d;
                int gridHalfB = 2;
                if (checkedId == R.id.timeScale25mm1) {
                    fragmentB.windowSize = 1000;
                    gridHalfB = 2;
                } else if (checkedId == R.id.timeScale50mm1) {
                    fragmentB.windowSize = 2000;
                    gridHalfB = 4;
                } else if (checkedId == R.id.timeScale125mm1) {
                    fragmentB.windowSize = 4000;
                    gridHalfB = 8;
                }
                double yMaxNewB = yCenterB + (double) gridHalfB;
                if (yMaxNewB > 20.0d) {
                    fragmentB.yMax = 20.0d;
                    fragmentB.yMin = 20.0d - (gridHalfB * 2);
                } else {
                    double yMinNewB = yCenterB - (double) gridHalfB;
                    if (yMinNewB < -20.0d) {
                        fragmentB.yMin = -20.0d;
                        fragmentB.yMax = -20.0d + (gridHalfB * 2);
                    } else {
                        fragmentB.yMax = yMaxNewB;
                        fragmentB.yMin = yMinNewB;
                    }
                }
                fragmentB.renderer.setYAxisMin(fragmentB.yMin);
                fragmentB.renderer.setYAxisMax(fragmentB.yMax);
                // As in mode 0, the bar is refitted only when not recording or when the view has
                // been scrolled back.
                if (seekBar != null && (!fragmentB.isRecording || fragmentB.arrowVisible)) {
                    if (fragmentB.windowSize > fragmentB.plotIndex) {
                        fragmentB.renderer.setXAxisMin(0.0d);
                        fragmentB.renderer.setXAxisMax((double) fragmentB.windowSize);
                        seekBar.setMax(0);
                        seekBar.setProgress(0);
                        fragmentB.arrowVisible = false;
                        fragmentB.requireActivity().findViewById(R.id.imgArrow1).setVisibility(View.INVISIBLE);
                        fragmentB.requireActivity().findViewById(R.id.imgArrow1).clearAnimation();
                    } else if (fragmentB.renderer.getXAxisMin() + fragmentB.windowSize <= fragmentB.plotIndex) {
                        if (fragmentB.plotIndex < 153600) {
                            seekBar.setMax(Math.max(0, fragmentB.plotIndex - fragmentB.windowSize));
                            seekBar.setProgress(Math.min(seekBar.getProgress(), seekBar.getMax()));
                        } else {
                            seekBar.setMax(153600 - fragmentB.windowSize);
                            seekBar.setProgress(Math.min(seekBar.getProgress(), seekBar.getMax()));
                        }
                        fragmentB.renderer.setXAxisMax(fragmentB.renderer.getXAxisMin() + fragmentB.windowSize);
                    } else {
                        if (fragmentB.plotIndex < 153600) {
                            seekBar.setMax(Math.max(0, fragmentB.plotIndex - fragmentB.windowSize));
                            seekBar.setProgress(seekBar.getMax());
                        } else {
                            seekBar.setMax(153600 - fragmentB.windowSize);
                            seekBar.setProgress(seekBar.getMax());
                        }
                        fragmentB.renderer.setXAxisMin((double) (fragmentB.plotIndex - fragmentB.windowSize));
                        fragmentB.renderer.setXAxisMax((double) fragmentB.plotIndex);
                    }
                } else if (fragmentB.windowSize < fragmentB.plotIndex) {
                    fragmentB.renderer.setXAxisMin((double) (fragmentB.plotIndex - fragmentB.windowSize));
                    fragmentB.renderer.setXAxisMax((double) fragmentB.plotIndex);
                } else {
                    fragmentB.renderer.setXAxisMin(0.0d);
                    fragmentB.renderer.setXAxisMax((double) fragmentB.windowSize);
                }
                // Same final resize as mode 0: plotIndex 200000 with window 1000 gives 153600 -
                // 1000 = 152600.
                seekBar.setMax(Math.min(fragmentB.plotIndex, 153600) - fragmentB.windowSize);
                fragmentB.seekSync.panApplied();
                break;
        }
    }
}
