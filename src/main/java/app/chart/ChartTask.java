package app.chart;

import android.view.Gravity;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dalmedex.ezyisee.R;
import com.dalmedex.ezyisee.utils.QRSUtil;

import logging.Logger;

/**
 * The UG03 live screen's tasks, one per code (the UG02 twin is ChartActionRunnable):
 * 0 draws: takes the queued packets into processPacket until stopRequested;
 * 1 and 2 show the packet-loss and lead-off toasts, each at most once in 3 s (3 and 4 allow them again);
 * 5 brings the seek bar and the arrow in step with the chart (UI thread);
 * 6 each second, posts 9, which shows the elapsed time and the heart rate;
 * 7 every 40 ms, follows the newest data unless the user has scrolled back;
 * 8 retries the warning dialog.
 */
public final class ChartTask implements Runnable {
    public final EcgFragment fragment;
    public final int code;

    public ChartTask(EcgFragment fragment, int code) {
        this.fragment = fragment;
        this.code = code;
    }

    @Override
    public void run() {
        EcgFragment fragment = this.fragment;
        switch (code) {
            case 0:
                while (!fragment.stopRequested) {
                    // One failing packet is logged and does not end the drawing.
                    try {
                        byte[] packet = null;
                        synchronized (fragment.pendingLock) {
                            if (!fragment.pendingSamples.isEmpty()) {
                                packet = fragment.pendingSamples.remove();
                            }
                        }
                        if (packet != null) {
                            fragment.processPacket(packet);
                        } else {
                            Thread.yield();
                        }
                    } catch (Exception e) {
                        Logger.error(e.getMessage() != null ? e.getMessage() : e.toString());
                    }
                }
                break;
            case 1:
                if (!fragment.lossAlertShown) {
                    fragment.lossAlertShown = true;
                    Toast.makeText(fragment.getContext(), R.string.device_connected, Toast.LENGTH_SHORT).show();
                    fragment.mainHandler.postDelayed(new ChartTask(fragment, 3), 3000);
                }
                break;
            case 2:
                if (!fragment.leadOffAlertShown) {
                    fragment.leadOffAlertShown = true;
                    Toast toast = Toast.makeText(fragment.getContext(), R.string.err_leadoff, Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    fragment.mainHandler.postDelayed(new ChartTask(fragment, 4), 3000);
                }
                break;
            case 3:
                fragment.lossAlertShown = false;
                break;
            case 4:
                fragment.leadOffAlertShown = false;
                break;
            case 5:
                fragment.seekSync.panApplied();
                break;
            case 6:
                fragment.mainHandler.post(new ChartTask(fragment, 9));
                break;
            case 7:
                if (fragment.isRecording) {
                    follow(fragment);
                }
                break;
            case 8:
                fragment.showWarningDialog();
                break;
            case 9:
                if (fragment.isRecording && fragment.getView() != null) {
                    ((TextView) fragment.requireView().findViewById(R.id.txtTime)).setText(EcgFragment.formatDuration(fragment.elapsedSeconds++));
                    // A rate needs 8 beats; -1 means the leads are off.
                    boolean known = QRSUtil.buffer[QRSUtil.bufferLength - 1] != 0 && fragment.heartRate != -1;
                    ((TextView) fragment.requireView().findViewById(R.id.current_heart_rate)).setText(known ? String.valueOf(fragment.heartRate) : "--");
                }
                break;
        }
    }

    /** Moves the seek bar's range and the pan limits with the data, and the view too unless scrolled back. */
    private static void follow(EcgFragment fragment) {
        SeekBar seekBar = fragment.requireView().findViewById(R.id.seekbar1);
        int position = fragment.plotIndex;
        fragment.renderer.setPanLimits(new double[]{Math.max(0, position - 153600), position, -20, 20});
        if (fragment.arrowVisible) {
            seekBar.setMax(Math.min(position, 153600) - fragment.windowSize);
            // Scrolled back: the view stays, unless its data has left the kept window.
            if (fragment.renderer.getXAxisMin() < position - 153600) {
                fragment.renderer.setXAxisMin(position - 153600);
                fragment.renderer.setXAxisMax(position - 153600 + fragment.windowSize);
                fragment.requireActivity().runOnUiThread(new ChartTask(fragment, 5));
            }
            return;
        }
        // The view moves before the bar's end does, so a seek sync on the UI thread meanwhile never
        // finds the view behind the end (which would show the arrow and stop the following).
        fragment.renderer.setXAxisMin(Math.max(0, position - fragment.windowSize));
        fragment.renderer.setXAxisMax(Math.max(position, fragment.windowSize));
        seekBar.setMax(Math.min(position, 153600) - fragment.windowSize);
        seekBar.setProgress(seekBar.getMax());
        fragment.requireActivity().runOnUiThread(new ChartTask(fragment, 5));
    }
}
