/*
 * Runs one of several chart and alert tasks for an EcgRecordingFragment, chosen by an integer
 * action code, so one Runnable class can be posted to a handler, run on the UI thread or run on a
 * worker thread. Action 0 refreshes the timer and heart-rate text, 5 moves the chart window and
 * seek bar, and 4 drains the shared packet queue. Action 2 and the default branch show toasts
 * whose flags are cleared three seconds later by actions 3 and 1. Several actions post further
 * instances of this class, for example 8 forwards to 0 and 5 forwards to 7. All state lives on the
 * shared fragment, so every instance made for one fragment sees the same flags and data.
 */
package app.chart;

import android.view.Gravity;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;


import com.dalmedex.ezyisee.R;
import com.dalmedex.ezyisee.models.entity.SensorDataPacket;
import com.dalmedex.ezyisee.utils.QRSUtil;

import logging.Logger;

import java.util.ArrayList;

public final class ChartActionRunnable implements Runnable {
    /**
     * Selects the branch in run; any value outside 0 to 8 falls to the default branch with the
     * data-loss toast.
     */
    public final int action;
    /**
     * Every branch reads or writes this fragment's fields, so instances built for the same
     * fragment share its state.
     */
    public final EcgRecordingFragment fragment;

    public ChartActionRunnable(EcgRecordingFragment fragment, int action) {
        this.action = action;
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        switch (this.action) {
            case 0:
                ArrayList packets = fragment.packets;
                if (!packets.isEmpty() && packets.get(packets.size() - 1) != null) {
                    SensorDataPacket packet = (SensorDataPacket) packets.get(packets.size() - 1);
                    // Once the newest packet's residueTime reaches zero or below, toggleRecording
                    // is called, yet the time and heart-rate text below are still updated on this
                    // same tick.
                    if (packet.residueTime <= 0) {
                        fragment.toggleRecording();
                    }
                    // The post-increment formats the current count and then advances it, so the
                    // first tick shows the value elapsedSeconds started at.
                    String timeText = EcgRecordingFragment.formatTime(fragment.elapsedSeconds++);
                    ((TextView) fragment.requireView().findViewById(R.id.txtTime)).setText(timeText);
                    // The heart-rate text changes only once the last slot of QRSUtil.buffer is
                    // non-zero; until then it keeps whatever it last showed.
                    if (QRSUtil.buffer[QRSUtil.bufferLength - 1] != 0) {
                        TextView heartRateView = fragment.requireView().findViewById(R.id.bpm);
                        // Each tick shifts one bit into the byte. A value of -1 means the last
                        // eight ticks all found the leads off, and then "--" is shown.
                        QRSUtil.leadOffHistory = (byte) ((QRSUtil.leadOffHistory = (byte) (QRSUtil.leadOffHistory << 1)) | (packet.leadOff ? 1 : 0));
                        // motionLevel is an exponential moving average, 0.9 of the old value plus
                        // 0.1 of gForce: from 1.0 with gForce 5 it goes to 1.4 and then 1.76,
                        // which is above 1.5 and hides the rate.
                        double smoothed = QRSUtil.motionLevel * 0.9;
                        QRSUtil.motionLevel = packet.gForce * 0.1 + smoothed;
                        if (QRSUtil.leadOffHistory != -1 && !(QRSUtil.motionLevel > 1.5)) {
                            int heartRate = fragment.heartRate;
                            if (heartRate != -1) {
                                heartRateView.setText(String.valueOf(heartRate));
                                // This break leaves the whole switch, so the "--" line below is
                                // skipped when a rate is shown.
                                break;
                            }
                        }
                        // Reached when the last eight ticks were all lead-off, motion is above
                        // 1.5, or heartRate is -1.
                        heartRateView.setText("--");
                    }
                }
                break;
            case 1:
                this.fragment.lossAlertShown = false;
                break;
            case 2:
                // leadOffAlertShown allows one lead-off toast. Action 3 clears it after 3000 ms, so
                // there is at most one toast per three seconds.
                if (!fragment.leadOffAlertShown) {
                    fragment.leadOffAlertShown = true;
                    Logger.log("start show leadoff toast");
                    Toast toast = Toast.makeText(fragment.getContext(), fragment.getResources().getString(R.string.err_leadoff), Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    fragment.mainHandler.postDelayed(new ChartActionRunnable(fragment, 3), 3000);
                }
                break;
            case 3:
                Logger.log("reset isShowLeadoffToast");
                fragment.leadOffAlertShown = false;
                break;
            case 4:
                // Drains queued packets until the fragment stops
                while (!fragment.stopping) {
                    try {
                        // An empty array stands for nothing taken; only the queue access is inside
                        // the lock and the packet is handled outside it, so the lock is not held
                        // while handleEcgPacket runs.
                        byte[] packetBytes = new byte[0];
                        // The isEmpty check and the remove happen under fragment.lock as one step,
                        // so another thread that takes the same lock cannot empty the queue
                        // between them.
                        synchronized (fragment.lock) {
                            if (!fragment.pendingQueue.isEmpty()) {
                                packetBytes = fragment.pendingQueue.remove();
                            }
                        }
                        if (packetBytes.length > 0) {
                            fragment.handleEcgPacket(packetBytes);
                        } else {
                            // With nothing queued the loop yields and polls again instead of
                            // blocking, so this action holds its thread until stopping becomes
                            // true.
                            Thread.yield();
                        }
                    } catch (Exception e) {
                        if (e.getMessage() != null) {
                            Logger.error(e.getMessage());
                        } else {
                            Logger.error(e.toString());
                        }
                    }
                }
                break;
            case 5:
                // Acts only while recording is true and the seekbar view is found.
                if (fragment.recording) {
                    SeekBar seekBar = fragment.requireView().findViewById(R.id.seekbar);
                    if (seekBar != null) {
                        // The bar spans at most 153600 x-units: below that its maximum is position
                        // minus windowSize, above it 153600 minus windowSize, so position 200000
                        // with window 2000 gives 151600.
                        if (fragment.position < 153600) {
                            seekBar.setMax(fragment.position - fragment.windowSize);
                        } else {
                            seekBar.setMax(153600 - fragment.windowSize);
                        }
                        // arrowVisible is true while the view is away from the end of the bar, so
                        // the window is left where it is and only the limits and gain are
                        // refreshed.
                        if (fragment.arrowVisible) {
                            // Panning is bounded to the last 153600 x-units, from max(0, position
                            // - 153600) up to position, and to Y between -20 and 20.
                            fragment.renderer.setPanLimits(new double[]{(double) Math.max(0, fragment.position - 153600), (double) fragment.position, -20.0d, 20.0d});
                            fragment.renderer.setYAxisGain(fragment.yGain);
                            if (fragment.position > 153600) {
                                // Old data drops off the left, so progress is the window start
                                // minus that offset: offset 46400 and xAxisMin 50000 give 3600,
                                // and a start left of the offset clamps to 0.
                                seekBar.setProgress(Math.max(0, (int) fragment.renderer.getXAxisMin() - (fragment.position - 153600)));
                                // When the window start has reached the oldest kept data it is
                                // pinned at the offset with windowSize width, and action 7 then
                                // repaints and resyncs the bar and arrow.
                                if (seekBar.getProgress() == 0) {
                                    fragment.renderer.setXAxisMin((double) (fragment.position - 153600));
                                    fragment.renderer.setXAxisMax((double) ((fragment.position - 153600) + fragment.windowSize));
                                    fragment.requireActivity().runOnUiThread(new ChartActionRunnable(fragment, 7));
                                }
                            }
                        } else {
                            // Follow the newest data
                            if (fragment.position > fragment.windowSize) {
                                fragment.renderer.setXAxisMin((double) (fragment.position - fragment.windowSize));
                                fragment.renderer.setXAxisMax((double) fragment.position);
                            } else {
                                fragment.renderer.setXAxisMin(0.0d);
                                fragment.renderer.setXAxisMax((double) fragment.windowSize);
                            }
                            fragment.renderer.setPanLimits(new double[]{(double) Math.max(0, fragment.position - 153600), (double) fragment.position, -20.0d, 20.0d});
                            fragment.renderer.setYAxisGain(fragment.yGain);
                            ArrayList samples = fragment.samples;
                            // Y re-centring waits until more than 272 samples exist.
                            if (samples.size() > 272) {
                                // yRange is one eighth of the current Y span, so 4 * yRange either
                                // side of a centre keeps the span the same.
                                double yRange = (fragment.renderer.getYAxisMax() - fragment.renderer.getYAxisMin()) / 8.0d;
                                // When the last sample is exactly Float.MAX_VALUE or 5000, the
                                // current span is centred on zero instead of on the last point.
                                if (((Float) samples.get(samples.size() - 1)).floatValue() == Float.MAX_VALUE || ((Float) samples.get(samples.size() - 1)).floatValue() == 5000.0f) {
                                    fragment.renderer.setYAxisMin(-4.0d * yRange);
                                    fragment.renderer.setYAxisMax(yRange * 4.0d);
                                } else {
                                    int seriesIndex = fragment.dataSet.getSeriesCount() - 1;
                                    int pointIndex = fragment.dataSet.getSeriesAt(seriesIndex).getItemCount() - 1;
                                    if (seriesIndex >= 0 && pointIndex >= 0) {
                                        double lastY = fragment.dataSet.getSeriesAt(seriesIndex).getY(pointIndex);
                                        // Re-centre the Y axis when the last point leaves the visible range
                                        if (lastY < 20.0d && lastY > -20.0d) {
                                            if (lastY > fragment.renderer.getYAxisMax() || lastY < fragment.renderer.getYAxisMin()) {
                                                double newYMin = Math.max(-20.0d, lastY - (4.0d * yRange));
                                                double newYMax = Math.min(20.0d, lastY + (4.0d * yRange));
                                                // If one side hits the ±20 clamp the other side is
                                                // moved to keep the full 8 * yRange span: with span
                                                // -4..4 (yRange 1), lastY 18 gives 14..22, stored as
                                                // 12..20, while lastY 5 gives 1..9 unchanged.
                                                fragment.renderer.setYAxisMin(newYMax == 20.0d ? newYMax - (yRange * 8.0d) : newYMin);
                                                fragment.renderer.setYAxisMax(newYMin == -20.0d ? (yRange * 8.0d) + newYMin : newYMax);
                                            }
                                        }
                                    }
                                }
                            }
                            // Action 7 runs seekSync.panApplied on the UI thread, which repaints
                            // and syncs the bar and arrow to the new range.
                            fragment.requireActivity().runOnUiThread(new ChartActionRunnable(fragment, 7));
                            // Setting progress to the maximum keeps the bar at the newest data
                            // while following; the seek-bar listener ignores changes not made by
                            // the user while recording, so this does not move the view.
                            seekBar.setProgress(seekBar.getMax());
                        }
                    }
                }
                break;
            case 6:
                this.fragment.showWarningDialog();
                break;
            case 7:
                this.fragment.seekSync.panApplied();
                break;
            case 8:
                // Action 0 touches views, so it is forwarded to homeActivity's UI thread; posting
                // action 8 lets any thread ask for the refresh.
                fragment.homeActivity().runOnUiThread(new ChartActionRunnable(fragment, 0));
                break;
            default:
                // Shows the data-loss toast once. Action 1 clears the flag after 3000 ms.
                if (!fragment.lossAlertShown) {
                    fragment.lossAlertShown = true;
                    Toast.makeText(fragment.getContext(), fragment.getResources().getString(R.string.device_connected), Toast.LENGTH_SHORT).show();
                    fragment.mainHandler.postDelayed(new ChartActionRunnable(fragment, 1), 3000);
                }
                break;
        }
    }
}
