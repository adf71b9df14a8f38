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

/**
 * One Runnable per action code. Several codes schedule others: 2 posts 3, the default posts 1, 8
 * posts 0, and 5 posts 7.
 */
public final class ChartActionRunnable implements Runnable {
    public final int action;
    public final EcgRecordingFragment fragment;

    public ChartActionRunnable(EcgRecordingFragment fragment, int action) {
        this.action = action;
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        switch (this.action) {
            case 0:
                EcgRecordingFragment fragment = this.fragment;
                ArrayList packets = fragment.packets;
                // Nothing is updated until the packet list is non-empty and yields a packet.
                if (!packets.isEmpty() && packets.get(packets.size() - 1) != null) {
                    SensorDataPacket packet = (SensorDataPacket) packets.get(packets.size() - 1);
                    // Recording stops once residueTime is at or below zero, but this tick still
                    // updates the time and rate.
                    if (packet.residueTime <= 0) {
                        fragment.toggleRecording();
                    }
                    // The post-increment formats the current count before advancing it, so the
                    // first tick shows a count of 0.
                    String timeText = EcgRecordingFragment.formatTime(fragment.elapsedSeconds++);
                    ((TextView) fragment.requireView().findViewById(R.id.txtTime)).setText(timeText);
                    if (QRSUtil.buffer[7] != 0) {
                        TextView heartRateView = (TextView) fragment.requireView().findViewById(R.id.bpm);
                        // Each tick shifts one bit into the byte. A value of -1 means the last
                        // eight packets all had eventBit4Set, and then "--" is shown.
                        QRSUtil.state = (byte) ((QRSUtil.state = (byte) (QRSUtil.state << 1)) | (packet.eventBit4Set ? 1 : 0));
                        // Running average with weight 0.1. Example: level 1.0 and gForce 3.0 give
                        // 0.9 + 0.3 = 1.2. A level above 1.5 shows "--".
                        double smoothed = QRSUtil.level * 0.9;
                        QRSUtil.level = packet.gForce * 0.1 + smoothed;
                        if (QRSUtil.state != -1 && !(QRSUtil.level > 1.5)) {
                            int heartRate = fragment.heartRate;
                            // A heartRate of -1 means no rate is available, which falls through to
                            // "--".
                            if (heartRate != -1) {
                                heartRateView.setText(String.valueOf(heartRate));
                                // Leaves the switch, skipping the "--" fallback below.
                                break;
                            }
                        }
                        heartRateView.setText("--");
                    }
                }
                break;
            case 1:
                this.fragment.lossAlertShown = false;
                break;
            case 2:
                EcgRecordingFragment fragmentB = this.fragment;
                // leadOffAlertShown allows one lead-off toast. Action 3 clears it after 3000 ms, so
                // there is at most one toast per three seconds.
                if (!fragmentB.leadOffAlertShown) {
                    fragmentB.leadOffAlertShown = true;
                    Logger.log("start show leadoff toast");
                    Toast toast = Toast.makeText(fragmentB.getContext(), fragmentB.getResources().getString(R.string.err_leadoff), Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    fragmentB.mainHandler.postDelayed(new ChartActionRunnable(fragmentB, 3), 3000);
                }
                break;
            case 3:
                EcgRecordingFragment fragmentC = this.fragment;
                Logger.log("reset isShowLeadoffToast");
                fragmentC.leadOffAlertShown = false;
                break;
            case 4:
                EcgRecordingFragment fragmentD = this.fragment;
                // Drains queued packets until the fragment stops
                while (!fragmentD.stopping) {
                    // Exceptions are logged and the loop continues, so one failing packet does not
                    // end the drain.
                    try {
                        // An empty array means nothing was taken. handleEcgPacket runs outside the
                        // lock, so producers are not blocked while a packet is handled.
                        byte[] packetBytes = new byte[0];
                        synchronized (fragmentD.lock) {
                            if (!fragmentD.pendingQueue.isEmpty()) {
                                packetBytes = (byte[]) fragmentD.pendingQueue.remove();
                            }
                        }
                        if (packetBytes.length > 0) {
                            fragmentD.handleEcgPacket(packetBytes);
                        } else {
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
                EcgRecordingFragment fragmentE = this.fragment;
                // Only acts while recording. The bar's range grows with position but is capped at
                // 153600 - windowSize.
                if (fragmentE.recording) {
                    SeekBar seekBar = (SeekBar) fragmentE.requireView().findViewById(R.id.seekbar);
                    if (seekBar != null) {
                        if (fragmentE.position < 153600) {
                            seekBar.setMax(fragmentE.position - fragmentE.windowSize);
                        } else {
                            seekBar.setMax(153600 - fragmentE.windowSize);
                        }
                        // arrowVisible means the user has scrolled back. The view stays where it
                        // is while the pan limits move forward.
                        if (fragmentE.arrowVisible) {
                            // X may pan from the oldest kept position to the newest. Y is fixed to
                            // [-20, 20].
                            fragmentE.renderer.setPanLimits(new double[]{(double) Math.max(0, fragmentE.position - 153600), (double) fragmentE.position, -20.0d, 20.0d});
                            fragmentE.renderer.setYAxisGain(fragmentE.yGain);
                            if (fragmentE.position > 153600) {
                                // If the view falls behind the oldest kept position, progress
                                // clamps to 0 and the window is moved to start there.
                                seekBar.setProgress(Math.max(0, (int) fragmentE.renderer.getXAxisMin() - (fragmentE.position - 153600)));
                                if (seekBar.getProgress() == 0) {
                                    fragmentE.renderer.setXAxisMin((double) (fragmentE.position - 153600));
                                    fragmentE.renderer.setXAxisMax((double) ((fragmentE.position - 153600) + fragmentE.windowSize));
                                    fragmentE.requireActivity().runOnUiThread(new ChartActionRunnable(fragmentE, 7));
                                }
                            }
                        } else {
                            // Follow the newest data
                            if (fragmentE.position > fragmentE.windowSize) {
                                fragmentE.renderer.setXAxisMin((double) (fragmentE.position - fragmentE.windowSize));
                                fragmentE.renderer.setXAxisMax((double) fragmentE.position);
                            } else {
                                fragmentE.renderer.setXAxisMin(0.0d);
                                fragmentE.renderer.setXAxisMax((double) fragmentE.windowSize);
                            }
                            fragmentE.renderer.setPanLimits(new double[]{(double) Math.max(0, fragmentE.position - 153600), (double) fragmentE.position, -20.0d, 20.0d});
                            fragmentE.renderer.setYAxisGain(fragmentE.yGain);
                            ArrayList samples = fragmentE.samples;
                            // yRange is one eighth of the current Y span. Example: a span of 8
                            // gives yRange 1.
                            if (samples.size() > 272) {
                                double yRange = (fragmentE.renderer.getYAxisMax() - fragmentE.renderer.getYAxisMin()) / 8.0d;
                                // A last sample of Float.MAX_VALUE or 5000 centres the axis on
                                // zero and keeps the span.
                                if (((Float) samples.get(samples.size() - 1)).floatValue() == Float.MAX_VALUE || ((Float) samples.get(samples.size() - 1)).floatValue() == 5000.0f) {
                                    fragmentE.renderer.setYAxisMin(-4.0d * yRange);
                                    fragmentE.renderer.setYAxisMax(yRange * 4.0d);
                                } else {
                                    int seriesIndex = fragmentE.dataSet.getSeriesCount() - 1;
                                    int pointIndex = fragmentE.dataSet.getSeriesAt(seriesIndex).getItemCount() - 1;
                                    // Both indices must be non-negative before the last point is
                                    // read.
                                    if (seriesIndex >= 0 && pointIndex >= 0) {
                                        double lastY = fragmentE.dataSet.getSeriesAt(seriesIndex).getY(pointIndex);
                                        // Re-centre the Y axis when the last point leaves the visible range
                                        if (lastY < 20.0d && lastY > -20.0d) {
                                            if (lastY > fragmentE.renderer.getYAxisMax() || lastY < fragmentE.renderer.getYAxisMin()) {
                                                // Centres on lastY with a span of 8 * yRange,
                                                // shifted to stay inside [-20, 20]. Example: yRange
                                                // 1 and lastY 18 give a max of 20 and a min of 12.
                                                double newYMin = Math.max(-20.0d, lastY - (4.0d * yRange));
                                                double newYMax = Math.min(20.0d, lastY + (4.0d * yRange));
                                                fragmentE.renderer.setYAxisMin(newYMax == 20.0d ? newYMax - (yRange * 8.0d) : newYMin);
                                                fragmentE.renderer.setYAxisMax(newYMin == -20.0d ? (yRange * 8.0d) + newYMin : newYMax);
                                            }
                                        }
                                    }
                                }
                            }
                            // The seek sync runs on the UI thread, and the bar is moved to its end
                            // to follow live data.
                            fragmentE.requireActivity().runOnUiThread(new ChartActionRunnable(fragmentE, 7));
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
                EcgRecordingFragment fragmentF = this.fragment;
                // Action 0 touches views, so it is posted to the UI thread.
                fragmentF.homeActivity().runOnUiThread(new ChartActionRunnable(fragmentF, 0));
                break;
            default:
                // Shows the data-loss toast once. Action 1 clears the flag after 3000 ms.
                EcgRecordingFragment fragmentG = this.fragment;
                if (!fragmentG.lossAlertShown) {
                    fragmentG.lossAlertShown = true;
                    Toast.makeText(fragmentG.getContext(), fragmentG.getResources().getString(R.string.device_connected), Toast.LENGTH_SHORT).show();
                    fragmentG.mainHandler.postDelayed(new ChartActionRunnable(fragmentG, 1), 3000);
                }
                break;
        }
    }
}
