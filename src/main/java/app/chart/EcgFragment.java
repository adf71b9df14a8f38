/*
 * Records and plots a live ECG from a Bluetooth device. toggleEcgRecording queues a start or stop
 * command, and resetChart clears the shared waveform buffers and detector state, marks the session
 * as recording and starts a draw thread. Each 244-byte packet passed to processPacket is checked
 * for header, footer and checksum, and gaps in its counter are filled with placeholder samples. It
 * also updates a heart-rate estimate from detected peaks and appends filtered points to a
 * scrolling line chart. The chart always holds five series (base, markers, then three leads) that
 * processPacket addresses by index, so renderers must be added in that same order. Two
 * single-thread schedulers run periodic ChartTask jobs from view creation until onDestroy.
 */
package app.chart;

import static android.content.ContentValues.TAG;

import android.app.Dialog;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import ui.BaseChartFragment;
import codec.PacketCodec;
import app.bluetooth.DeviceScanFragment;
import androidx.appcompat.app.AlertDialog;
import app.engineering.ClickDispatcher;
import panel.EcgPanel;
import logging.Logger;
import lead.LeadType;
import chartrender.ChartRenderer;
import chartdata.ChartSeries;
import chartdata.DataSet;
import common.DateFormats;
import signal.SampleBuffer;
import org.achartengine.ChartFactory;

import com.dalmedex.ezyisee.R;
import com.dalmedex.ezyisee.SettingsViewModel;
import com.dalmedex.ezyisee.models.entity.DeviceFrame;
import com.dalmedex.ezyisee.models.entity.DeviceStatus;
import com.dalmedex.ezyisee.models.entity.PacketLayout;
import com.dalmedex.ezyisee.models.entity.WaveformBuffer;
import com.dalmedex.ezyisee.utils.QRSUtil;
import com.usvigilant.www.smartclipsdk.bluetooth.BluetoothService;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.achartengine.chart.PointStyle;

/**
 * Listens for clicks itself, and is handled by onClick only for the run button.
 */
public class EcgFragment extends BaseChartFragment implements View.OnClickListener {

    public enum EcgState {
        INITIAL,
        NORMAL,
        LOSS,
        LEAD_OFF,
    }
    public EcgFragment() {
    }

    // One packet's worth of placeholder samples used to fill gaps left by lost packets.
    public static final ArrayList<Float> blankSamples = new ArrayList<>(Collections.nCopies(16, Float.MAX_VALUE));
    /**
     * Shared packet list, per-sample triples and per-lead filters; resetChart clears all of them
     * at the start of a session, and processPacket appends to them.
     */
    public final WaveformBuffer waveform = new WaveformBuffer();
    /**
     * Created and started only in resetChart and joined in toggleEcgRecording, so it is null
     * before the first session and after each stop.
     */
    public Thread drawThread;
    public boolean isRecording;
    // The chart: baseSeries (loss, drawn as 0), the markers, then one series per lead; plotIndex
    // is the X of the next point.
    public DataSet dataset;
    public ChartSeries baseSeries;
    public int plotIndex;
    /**
     * Runs ChartTask 7 every 40 ms from onViewCreated; it is shut down only in onDestroy.
     */
    public final ScheduledExecutorService chartScheduler = Executors.newSingleThreadScheduledExecutor();
    /**
     * Runs ChartTask 6 every 1000 ms from onViewCreated; it is shut down only in onDestroy.
     */
    public final ScheduledExecutorService timeScheduler = Executors.newSingleThreadScheduledExecutor();
    /**
     * Beats per minute from the peak ring buffer; -1 while no estimate is valid (after a reset or
     * during lead-off).
     */
    public int heartRate = 0;
    /**
     * Guarded by pendingLock; resetChart clears it and notifies the lock before a new draw thread
     * starts.
     */
    public final LinkedList<byte[]> pendingSamples = new LinkedList<>();
    public final Object pendingLock = new Object();
    public EcgPanel ecgPanel;
    /**
     * Raised before the draw thread is joined and in onDestroy, and lowered in resetChart just
     * before a new draw thread starts.
     */
    public boolean stopRequested = false;
    public boolean lossAlertShown = false;
    public boolean leadOffAlertShown = false;
    /**
     * Zeroed by resetChart at the start of each session.
     */
    public int elapsedSeconds = 0;
    /**
     * Absolute index of the first sample of the next accepted packet; grows by 16 per packet, and
     * peak positions in QRSUtil.buffer are stored on this scale.
     */
    public int sampleCount = 0;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * A single listener shared by all three lead checkboxes.
     */
    public final LeadCheckListener leadCheckListener = new LeadCheckListener(this);

    /**
     * Splits a duration in seconds into hours, minutes and seconds for formatting.
     */
    public static String formatDuration(int totalSeconds) {
        // Example: 3725 gives seconds 5 and totalMinutes 62, so minutes is 2 and hours is 1,
        // formatted as "01:02:05". Hours are not wrapped, so 90000 gives "25:00:00".
        int seconds = totalSeconds % 60;
        int totalMinutes = totalSeconds / 60;
        int minutes = totalMinutes % 60;
        int hours = totalMinutes / 60;
        return String.format(Locale.getDefault(), "%02d:%02d:%02d", hours, minutes, seconds);
    }

    @Override
    public final void onConnectionChanged(boolean connected) {
        super.onConnectionChanged(connected);
        // On connect, the button just reads "start", because no session can be running on a fresh
        // link.
        if (connected) {
            ((Button) requireView().findViewById(R.id.btn_run)).setText(R.string.start);
            return;
        }
        // Losing the link mid-session stops it through the same path as a button press, and that
        // path also resets the button text.
        if (isRecording) {
            toggleEcgRecording();
            return;
        }
        ((Button) requireView().findViewById(R.id.btn_run)).setText(R.string.start);
    }

    @Override
    public final void onResume() {
        super.onResume();

        // Attaches the indicator panel again each time the fragment resumes, with the value text
        // enlarged to 30.
        EcgPanel panel = EcgPanel.attach(requireActivity().findViewById(R.id.layout_ecg_indicator));
        TextView heartRateText = panel.root.findViewById(R.id.textview_measure_value);
        heartRateText.setTextSize(30);
        panel.start();
    }

    @Override
    public final void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ((RadioButton) requireActivity().findViewById(R.id.amp10mm1)).toggle();
        ((RadioButton) requireActivity().findViewById(R.id.timeScale25mm1)).toggle();

        // Builds the chart with the base and marker series first, so the lead series added by
        // configureLeadSeries land at indices 2 to 4. Each renderer added matches the series at
        // the same index.
        LinearLayout chartContainer = requireActivity().findViewById(R.id.chart_container);
        baseSeries = new ChartSeries("");
        markerSeries = new ChartSeries("");
        dataset = new DataSet();
        dataset.addSeries(baseSeries);
        dataset.addSeries(markerSeries);
        PointStyle pointStyle = PointStyle.CIRCLE;
        renderer = new ChartRenderer();
        renderer.addSeriesRenderer(BaseChartFragment.createSeriesRenderer(0, pointStyle, true, 0, 0, false));
        renderer.addSeriesRenderer(BaseChartFragment.createSeriesRenderer(0, pointStyle, false, 30, Color.rgb(0, 128, 0), true));
        configureLeadSeries();
        BaseChartFragment.configureRenderer(renderer, 0, windowSize, yMin, yMax, yGain);

        chartView = ChartFactory.getLineChartView(requireActivity(), dataset, renderer);
        // The pan listener and the seek bar both get channel 1, and they keep the visible window
        // and the bar position in step.
        chartView.addPanListener(seekSync = new ChartSeekSync(this, 1));

        chartContainer.addView(chartView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        View rootView = requireView();

        Button btnRun = rootView.findViewById(R.id.btn_run);
        btnRun.setOnClickListener(this);

        SeekBar seekScroll = rootView.findViewById(R.id.seekbar1);
        // The bar starts with no range, because nothing has been recorded yet.
        if (seekScroll != null) {
            seekScroll.setMax(0);
            seekScroll.setProgress(0);
            seekScroll.setOnSeekBarChangeListener(new ChartSeekBarListener(1, this));
        }

        RadioGroup timeRadioGroup = rootView.findViewById(R.id.time_radio_group);
        timeRadioGroup.setOnCheckedChangeListener(new TimeScaleListener(this, seekScroll, 1));

        RadioGroup scaleRadioGroup = rootView.findViewById(R.id.scale_radio_group);
        scaleRadioGroup.setOnCheckedChangeListener(new GainRadioListener(this, 1));


        CheckBox lead1CheckBox = rootView.findViewById(R.id.lead_1_checkbox);
        lead1CheckBox.setOnCheckedChangeListener(leadCheckListener);
        CheckBox lead2CheckBox = rootView.findViewById(R.id.lead_2_checkbox);
        lead2CheckBox.setOnCheckedChangeListener(leadCheckListener);
        CheckBox lead3CheckBox = rootView.findViewById(R.id.lead_3_checkbox);
        lead3CheckBox.setOnCheckedChangeListener(leadCheckListener);

        rootView.findViewById(R.id.imgArrow1).setOnClickListener(new ClickDispatcher(6, this));

        Date now = new Date(System.currentTimeMillis());
        TextView txvCurrentDatetime = requireView().findViewById(R.id.current_datetime_textview);
        SimpleDateFormat dateFormat = new SimpleDateFormat(DateFormats.format5.getFormat(), getResources().getConfiguration().getLocales().get(0));
        String datetimePrint = dateFormat.format(now);
        txvCurrentDatetime.setText(datetimePrint);

        ChartTask timerTask = new ChartTask(this, 7);
        // Both tasks start right away; fixed delay means each run starts its period after the
        // previous run finishes, so a slow run pushes later ones back rather than piling them up.
        this.chartScheduler.scheduleWithFixedDelay(timerTask, 0, 40, TimeUnit.MILLISECONDS);

        ChartTask timerTask2 = new ChartTask(this, 6);
        this.timeScheduler.scheduleWithFixedDelay(timerTask2, 0, 1000, TimeUnit.MILLISECONDS);
    }

    /**
     * Adds three lead series and their renderers, and colours each lead only if its checkbox is
     * checked (colour 0 otherwise). For a one-lead device, the second and third renderers get
     * colour 0 and the lead-1 and lead-3 boxes are disabled, so only the first lead line is
     * coloured. Every call appends three more series, so callers must clear the dataset first, as
     * resetChart does.
     */
    public final void configureLeadSeries() {
        boolean showLead1 = ((CheckBox) requireView().findViewById(R.id.lead_1_checkbox)).isChecked();
        boolean showLead2 = ((CheckBox) requireView().findViewById(R.id.lead_2_checkbox)).isChecked();
        boolean showLead3 = ((CheckBox) requireView().findViewById(R.id.lead_3_checkbox)).isChecked();

        dataset.addSeries(new ChartSeries(""));
        dataset.addSeries(new ChartSeries(""));
        dataset.addSeries(new ChartSeries(""));
        renderer.addSeriesRenderer(
                BaseChartFragment.createSeriesRenderer(showLead1 ? Color.BLUE : 0, PointStyle.CIRCLE, true, 0, showLead1 ? Color.BLUE : 0, false)
        );

        final CheckBox lead1 = requireActivity().findViewById(R.id.lead_1_checkbox);
        final CheckBox lead3 = requireActivity().findViewById(R.id.lead_3_checkbox);

        // deviceInfo may still be null before the device has reported, and then the three-lead
        // colours are used.
        if (deviceModel().deviceInfo != null
                && deviceModel().deviceInfo.deviceMode.leadType == LeadType.lead_1) {
            renderer.addSeriesRenderer(
                    BaseChartFragment.createSeriesRenderer(0, PointStyle.CIRCLE, true, 0, 0, false)
            );
            renderer.addSeriesRenderer(
                    BaseChartFragment.createSeriesRenderer(0, PointStyle.CIRCLE, true, 0, 0, false)
            );

            if (lead1 != null) lead1.setEnabled(false);
            if (lead3 != null) lead3.setEnabled(false);
        } else {
            renderer.addSeriesRenderer(
                    BaseChartFragment.createSeriesRenderer(showLead2 ? Color.BLACK : 0, PointStyle.CIRCLE, true, 0, showLead2 ? Color.BLACK : 0, false)
            );
            renderer.addSeriesRenderer(
                    BaseChartFragment.createSeriesRenderer(showLead3 ? Color.rgb(0, 100, 0) : 0, PointStyle.CIRCLE, true, 0, showLead3 ? Color.rgb(0, 100, 0) : 0, false)
            );

            if (lead1 != null) lead1.setEnabled(true);
            if (lead3 != null) lead3.setEnabled(true);
        }
    }

    @Override
    public final void onClick(View view) {
        View rootView = getView();
        if (rootView == null) return;

        // Disabling the view guards against a second tap while the toggle runs; toggleEcgRecording
        // runs on this thread, so the view is enabled again as soon as it returns.
        view.setEnabled(false);

        // process btn
        if (view.getId() == R.id.btn_run) {
            view.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.fade_in));
            toggleEcgRecording();
        }

        view.setEnabled(true);
    }

    @Override
    public final void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        // Hiding the fragment ends any running session, so recording never goes on off-screen.
        if (hidden) {
            if (isRecording) {
                toggleEcgRecording();
            }
            return;
        }

        Bundle arguments = requireArguments();
        // The auto-start flag is cleared before acting on it, so showing the fragment again does
        // not repeat the warning.
        if (arguments.getBoolean(SettingsViewModel.StartupMode.AutoStartEcg.name(), false)) {
            requireArguments().putBoolean(SettingsViewModel.StartupMode.AutoStartEcg.name(), false);
            showWarningDialog();
            return;
        }
        requireActivity().runOnUiThread(new ChartTask(this, 5));
    }
    public final void showWarningDialog() {
        // If the device has not reported its status yet, ChartTask 8 is posted for 1000 ms later
        // and no dialog is shown now.
        DeviceStatus status = deviceModel().deviceInfo;
        if (status == null) {
            View view = requireView();
            view.postDelayed(new ChartTask(this, 8), 1000);
           return;
        }
        int chargeState = status.chargeState;
        int leadOffSec = status.leadOffSeconds;
        // The warning about electrode contact is shown only when both leadOffSeconds is below
        // 86400 and chargeState is below 4; otherwise nothing happens.
        if (leadOffSec < 86400 && chargeState < 4){
            String alertContent = getResources().getString(R.string.alert_content_non_contact_electrode_confirm);
            AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
            builder.setMessage(alertContent);
            Dialog dialog = builder.create();
            // The dialog is shown only when it has a window, after the same immersive flags used
            // for the activity are applied to it.
            if (dialog.getWindow() != null) {
                int flags = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LOW_PROFILE;
                dialog.getWindow().getDecorView().setSystemUiVisibility(flags);
                dialog.show();
            }
        }
    }
    public final void toggleEcgRecording() {
        // Both start and stop hide the arrow and set arrowVisible to false, which also lets
        // processPacket resume automatic Y scaling.
        arrowVisible = false;
        requireActivity().findViewById(R.id.imgArrow1).setVisibility(View.INVISIBLE);
        requireActivity().findViewById(R.id.imgArrow1).clearAnimation();
        if (isRecording) {
            isRecording = false;
            try {
                // stopRequested is raised before join, and join blocks this thread until the draw
                // thread's run method returns.
                stopRequested = true;
                drawThread.join();
                drawThread.interrupt();
                drawThread = null;
            } catch (Exception e) {
                if (e.getMessage() != null)
                    Logger.error(e.getMessage());
                else
                    Logger.error("Error when click button handler");
            }
            // After a stop, panning is limited to the last 153600 X positions and to Y from -20 to
            // 20; for example, plotIndex 200000 allows X from 46400 to 200000, and a short session
            // of 1000 points is clamped to start at 0.
            renderer.setPanLimits(new double[]{Math.max(0, plotIndex - 153600), plotIndex, -20, 20});
            final byte[] stopCommand = BluetoothService.Command.UG03_STOP_ECG.getCommand();
            // A failed enqueue is only logged; the UI still switches to the stopped state.
            if (!homeActivity().bluetoothService.enqueueCommand(stopCommand)) {
                Log.e(TAG, "Stop ECG burst data command failed.");
            }
            ((Button) requireView().findViewById(R.id.btn_run)).setText(R.string.start);
            ArrayList<DeviceFrame> packets = waveform.packets;
        } else {
            // Without a live service or device status there is nothing to record, so the scan
            // screen is shown instead and no chart state is touched.
            if (homeActivity().bluetoothService == null || homeActivity().bluetoothService.isDisconnected() || deviceModel().deviceInfo == null){
                Bundle bundle = new Bundle();
                TypedArray icons = getResources().obtainTypedArray(R.array.drawable_icons);

                bundle.putInt(SettingsViewModel.StartupMode.None.name(),R.id.mnuConnect);
                homeActivity().showFragment(bundle, DeviceScanFragment.class, icons.getResourceId(0, 0),
                        homeActivity().getSupportFragmentManager(), R.id.mnuConnect, (TextView) requireActivity().findViewById(R.id.txtConnectDevice));
                icons.recycle();
                return;
            }
            // resetChart sets isRecording and starts the draw thread before the start command is
            // queued, so the first packets find the session already running.
            resetChart();
            ecgPanel = EcgPanel.attach(requireActivity().findViewById(R.id.layout_ecg_indicator));
            TextView heartRateText = ecgPanel.root.findViewById(R.id.textview_measure_value);
            heartRateText.setTextSize(30);
            ecgPanel.start();
            LeadType leadType = deviceModel().deviceInfo.deviceMode.leadType;
            byte[] startCommand = null;
            // The start command matches the device's lead count; processPacket later checks each
            // frame's header against the first 4 bytes of that same command.
            if (leadType == LeadType.lead_3) {
                startCommand = BluetoothService.Command.UG03_START_3LEAD_ECG.getCommand();
            } else {
                startCommand = BluetoothService.Command.UG03_START_1LEAD_ECG.getCommand();
            }
            // If the start command cannot be queued, the link is dropped rather than left waiting
            // with no data.
            if (!homeActivity().bluetoothService.enqueueCommand(startCommand)) {
                Logger.error("start ecg burst command failed!");
                homeActivity().bluetoothService.disconnect();
            }
        }
    }

    /**
     * Prepares a new session. It empties every buffer and series, rebuilds the five series and
     * their renderers in the fixed order, zeroes counters and detector state, then marks the
     * session as recording and starts a new draw thread.
     */
    public final void resetChart() {
        waveform.packets.clear();
        waveform.leadOneBuffer.reset();
        waveform.leadTwoBuffer.reset();
        waveform.leadThreeBuffer.reset();
        waveform.samples.clear();
        // The dataset is emptied and the same base and marker objects are re-added, so references
        // held in fields stay valid.
        dataset.clear();
        baseSeries.clear();
        markerSeries.clear();
        dataset.addSeries(baseSeries);
        dataset.addSeries(markerSeries);

        // Renderers are rebuilt alongside the series because a renderer is matched to a series by
        // list position.
        renderer.removeAllRenderers();
        renderer.addSeriesRenderer(
                BaseChartFragment.createSeriesRenderer(0, PointStyle.CIRCLE, true, 0, 0, false)
        );
        renderer.addSeriesRenderer(
                BaseChartFragment.createSeriesRenderer(0, PointStyle.CIRCLE, false, 30, Color.rgb(0, 128, 0), true)
        );

        configureLeadSeries();


        elapsedSeconds = 0;
        sampleCount = 0;
        homeActivity().getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LOW_PROFILE
        );

        // pendingSamples is cleared under the same lock the draw side uses.
        synchronized (pendingLock) {
            pendingSamples.clear();
        }

        plotIndex = 0;
        // The X axis is reset to start at 0 with the current window size and Y limits.
        BaseChartFragment.configureRenderer(renderer, 0.0, windowSize, yMin, yMax, yGain);
        // A new session starts at the newest data: the bar has no range yet and the arrow is hidden.
        ((SeekBar) requireView().findViewById(R.id.seekbar1)).setMax(0);
        seekSync.panApplied();

        TextView heartRateText = requireView().findViewById(R.id.current_heart_rate);
        heartRateText.setText("--");
        // heartRate -1 matches the "--" label until the peak buffer has filled again.
        this.heartRate = -1;
        // QRSUtil keeps static state across sessions: it is called with second argument 1 here,
        // while processPacket passes 0 per sample. Its index, history, motion level and peak
        // buffer are all zeroed.
        QRSUtil.QRSDet(0, 1);
        QRSUtil.bufferIndex = 0;
        QRSUtil.leadOffHistory = 0;
        QRSUtil.motionLevel = 0;
        // A zeroed last slot is what keeps processPacket from computing a heart rate until
        // bufferLength peaks have been seen.
        for (int i = 0; i < QRSUtil.bufferLength; i++) {
            QRSUtil.buffer[i] = 0;
        }
        Button runButton = requireView().findViewById(R.id.btn_run);
        runButton.setText(R.string.stop);
        TextView annotationText = requireView().findViewById(R.id.annotation_btn);
        annotationText.setText(getResources().getString(R.string.add_annotation));
        // Wakes one thread waiting on pendingLock, if any.
        synchronized (pendingLock) {
            pendingLock.notify();
        }
        // isRecording is set before the new thread starts, so processPacket accepts packets from
        // this point on.
        isRecording = true;
        this.drawThread = new Thread(new ChartTask(this, 0));
        stopRequested = false;
        this.drawThread.start();
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        stopRequested = true;
        // Each scheduler is given up to 10000 ms to finish its current task; an interrupt or
        // timeout is only logged, and the fragment goes on being destroyed.
        ExecutorService timeService = this.timeScheduler;
        timeService.shutdown();
        try {
            timeService.awaitTermination(10000, TimeUnit.MILLISECONDS);
        } catch (Exception e) {
            if (e.getMessage() != null)
                Logger.error(e.getMessage());
            else
                Logger.error("Error when stopping time schedule.");
        }
        ExecutorService chartService = this.chartScheduler;
        chartService.shutdown();
        try {
            chartService.awaitTermination(10000, TimeUnit.MILLISECONDS);
        } catch (Exception e) {
            if (e.getMessage() != null)
                Logger.error(e.getMessage());
            else
                Logger.error("Error when stopping chart schedule.");
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_ecg, viewGroup, false);
    }

    /**
     * Handles one device packet while a session is running. It drops packets that fail the length,
     * type, header, footer or checksum checks. For accepted packets it fills counter gaps, updates
     * heart rate and plots the new samples. The first 256 samples are never plotted and only prime
     * the filters; once the chart runs past 153600 X positions, the oldest 16 samples are dropped
     * for each new packet.
     */
    public final void processPacket(byte[] data) {
        if (!this.isRecording || data.length != 244 || PacketCodec.isNonEcgPacket(data)
                || (data.length >= 2 && Arrays.equals(Arrays.copyOfRange(data, 0, 2), new byte[]{}))) {
            Logger.error("Error ecg!");
            return;
        }
                DeviceFrame frame = new DeviceFrame();

                frame.data = data;
                PacketLayout timeStamp = PacketLayout.RTC_Stamp;
                // The timestamp is stored on the frame before any validity check.
                byte[] fieldBytes = Arrays.copyOfRange(frame.data, timeStamp.startIndex, timeStamp.endIndex);
                frame.rtcStamp = PacketCodec.bytesToTimestamp(fieldBytes);
                PacketLayout checkSumLayout = PacketLayout.Packet_Checksum;
                fieldBytes = Arrays.copyOfRange(frame.data, checkSumLayout.startIndex, checkSumLayout.endIndex);
                // The checksum covers the first 121 bytes: the low 16 bits of the sum of bytes 0
                // to 3 plus twice the 32-bit little-endian value in bytes 116 to 119. It is stored
                // low byte first.
                byte[] checkSumBytes = Arrays.copyOfRange(frame.data, 0, 121);
                byte[] checksum;
                if (checkSumBytes.length < 120) {
                    Log.e("", "UG03EcgEntity length is " + checkSumBytes.length + ", unable to calculate packet checksum.");
                    checksum = new byte[0];
                } else {
                    long payloadChecksum = 0;
                    byte[] bytes = new byte[]{
                            checkSumBytes[119],
                            checkSumBytes[118],
                            checkSumBytes[117],
                            checkSumBytes[116]
                    };

                    // Reading bytes 119 down to 116 as big-endian gives the little-endian value of
                    // 116 to 119. Example: bytes 0 to 3 = 0x10, 0x20, 0x30, 0x40 sum to 160, and
                    // 116 to 119 = 0x01, 0, 0, 0 gives 1, shifted to 2. The total 162 yields
                    // checksum {0xA2, 0x00}.
                    for (int b : bytes) payloadChecksum = (payloadChecksum << 8) + (b & 0xff);
                    long sumOfBytes = (checkSumBytes[0] & 0xff) + (checkSumBytes[1] & 0xff) + (checkSumBytes[2] & 0xff) + (checkSumBytes[3] & 0xff);
                    sumOfBytes += payloadChecksum << 1;
                    byte[] packetChecksum = new byte[2];
                    for (int y = 0; y < 2; ++y) {
                        packetChecksum[y] = (byte) (sumOfBytes & 0xFF);
                        sumOfBytes >>>= 8;
                    }
                    checksum = packetChecksum;
                }

                frame.packetChecksumValid = Arrays.equals(fieldBytes, checksum);
                frame.checksum = fieldBytes;
                // A frame counts as three-lead when its second byte is 243; this decides which
                // start command its header must match.
                frame.threeLead = (0xff & data[1]) == 243;
                // Bytes 14 and 15 are passed to the device model's smoothing for every packet that
                // reaches this point, before header and checksum are checked.
                deviceModel().smoothValue(PacketCodec.bytesToInt(Arrays.copyOfRange(frame.data, 14, 16)));
                PacketLayout headLayout = PacketLayout.Head;
                fieldBytes = Arrays.copyOfRange(frame.data, headLayout.startIndex, headLayout.endIndex);
                PacketLayout footerLayout = PacketLayout.Footer;
                checkSumBytes = Arrays.copyOfRange(frame.data, footerLayout.startIndex, footerLayout.endIndex);
                // The header must equal the first 4 bytes of the start command for this frame's
                // lead count, and the footer must equal the FOOTER field; any mismatch drops the
                // packet.
                if (!frame.threeLead ? !Arrays.equals(fieldBytes, Arrays.copyOf(BluetoothService.Command.UG03_START_1LEAD_ECG.getCommand(), 4)) || !Arrays.equals(checkSumBytes, BluetoothService.CommandField.FOOTER.getHex()) : !Arrays.equals(fieldBytes, Arrays.copyOf(BluetoothService.Command.UG03_START_3LEAD_ECG.getCommand(), 4)) || !Arrays.equals(checkSumBytes, BluetoothService.CommandField.FOOTER.getHex())) {
                    Logger.error("Incorrect header/footer");
                    return;
                }

                if(!frame.packetChecksumValid) {
                    Logger.error("Incorrect check sum " + BluetoothService.bytesToHex(frame.checksum));
                return;
            }
            // Sequence check: counters run 0 to 255 and wrap, so 0xff followed by 0 is in order,
            // and so is any counter one above the last; the first packet of a session is always in
            // order.
            int packetCount = waveform.packets.size();
            ArrayList<DeviceFrame> packets = waveform.packets;
            ArrayList<List<Float>> samples = waveform.samples;
            if(packetCount == 0){
                frame.inSequence = true;
                Logger.debug("first entity");
            }else {
                int lastCounter = waveform.getPacket(packets.size() - 1).getPacketCounter();
                int counter = frame.getPacketCounter();
                if (lastCounter == 0xff && counter == 0) {
                    frame.inSequence = true;
                } else {
                    frame.inSequence = (lastCounter + 1) == counter;
                }
            }
            // The first sample not plotted yet: the gap blocks below are plotted with the packet.
            final int firstNew = samples.size();
            if(!frame.inSequence){
                // A gap posts ChartTask 1 to the main thread.
                mainHandler.post(new ChartTask(this, 1));
                Log.d(TAG, "last counter: " + waveform.getPacket(packets.size() - 1).getPacketCounter()+", current counter: "+frame.getPacketCounter());
                // Fill the lost packets with placeholder samples.
                for (int i = (waveform.getPacket(packets.size() - 1).getPacketCounter() + 1)%256; i != frame.getPacketCounter(); i = (i + 1)%256){
                    waveform.addPacket(null);
                    for (Float value : blankSamples) {
                        samples.add(
                                Arrays.asList(value, value, value)
                        );
                    }
                }
            }
            waveform.addPacket(frame);
            // During lead-off no peaks are searched for and heartRate becomes -1.
            if(!frame.isLeadOff()){
            for (int i = 0; i < 16; i++) {
                int rawValue = frame.getLeadOneRawValues()[i];
                // Each lead-one sample that the detector flags stores its absolute sample index in
                // a ring buffer; bufferIndex always ends up back in range.
                if (QRSUtil.QRSDet(rawValue, 0) != 0) {
                    QRSUtil.buffer[(QRSUtil.bufferIndex++) % QRSUtil.bufferLength] = sampleCount + i;
                    QRSUtil.bufferIndex %= QRSUtil.bufferLength;
                }
            }
            int bufferLength = QRSUtil.bufferLength;
            int firstBufferPeak = QRSUtil.buffer[QRSUtil.bufferIndex];
            int lastBufferPeak = QRSUtil.buffer[(QRSUtil.bufferIndex + bufferLength - 1) % bufferLength];
            // After the ring has filled once, the oldest slot is at bufferIndex and the newest
            // just before it, so the rate is (bufferLength - 1) intervals over their span, at 256
            // samples per second. Example: length 8 with peaks at 1000 and 1896 gives 7 / 3.5 s ×
            // 60 = 120.
            if (QRSUtil.buffer[bufferLength - 1] != 0) heartRate = Math.round((bufferLength - 1) / ((lastBufferPeak - firstBufferPeak) / 256F) * 60);
            }else{heartRate = -1;}

            boolean isFilterEnabled = deviceModel().isFilterEnabled();
            int totalSamples = samples.size();
            SampleBuffer lead1Filter = waveform.leadOneBuffer;
            SampleBuffer lead3Filter = waveform.leadThreeBuffer;
            SampleBuffer lead2Filter = waveform.leadTwoBuffer;
            double yRange;
            // Up to 256 samples, nothing is plotted; the else branch only feeds the filters.
            if (totalSamples > 256) {
                // Past 153600 X positions, the oldest packet and its 16 samples are dropped. Lead
                // series 2 to 4 lose their 16 oldest points and have minX moved to the new first
                // X, while base and marker points older than plotIndex - 153600 are removed.
                if (plotIndex > 153600) {
                    List<List<Float>> firstBlock = samples.subList(0, 16);
                    DeviceFrame packet = packets.remove(0);
                    for (int i = 0; i < baseSeries.getItemCount(); ++i) {
                        if (baseSeries.getX(i) < plotIndex - 153600) {
                            baseSeries.remove(i);
                            --i;
                        }
                    }
                    for (int i = 0; i < 16; i++) {
                        dataset.getSeriesAt(4).removeWithoutInitRange(0);
                        dataset.getSeriesAt(3).removeWithoutInitRange(0);
                        dataset.getSeriesAt(2).removeWithoutInitRange(0);
                        dataset.getSeriesAt(4).setMinX(dataset.getSeriesAt(4).getX(0));
                        dataset.getSeriesAt(3).setMinX(dataset.getSeriesAt(3).getX(0));
                        dataset.getSeriesAt(2).setMinX(dataset.getSeriesAt(2).getX(0));
                    }
                    // Clearing the sublist removes the first 16 samples from the list, so every
                    // later index shifts down by 16; the plotting loop start subtracts 16 to
                    // match.
                    firstBlock.clear();
                    for (int i = 0; i < markerSeries.getItemCount(); ++i) {
                        if (markerSeries.getX(i) < plotIndex - 15360 * 10) {
                            markerSeries.remove(i);
                            --i;
                        }
                    }
                }
                // Auto-scaling runs only while following the newest data (arrow hidden) and once
                // more than 272 samples exist.
                if (!arrowVisible && samples.size() > 272) {
                    boolean isInvalid = waveform.hasInvalidSample(samples.size() - 1);
                    // yRange is one eighth of the current Y span; example: axis -4 to 4 gives 1.
                    yRange = (renderer.getYAxisMax() - renderer.getYAxisMin()) / 8;
                    if(!isInvalid && !frame.isLeadOff()) {
                        int seriesIndex = dataset.getSeriesCount() - 1;
                        ChartSeries lastSeries = dataset.getSeriesAt(seriesIndex);
                        int pointIndex = lastSeries.getItemCount() - 1;
                        if (seriesIndex >= 0 && pointIndex >= 0) {
                            lastSeries = dataset.getSeriesAt(seriesIndex);
                            double y = lastSeries.getY(pointIndex);
                            // The last lead series' newest point is tracked only if it lies within
                            // -20 to 20; when it leaves the visible span, the span is moved to
                            // centre on it, keeping the same height and staying within ±20.
                            // Example: span ±4 and y = 5 gives 1 to 9, and y = 18 gives 14 to 22,
                            // clamped to 12 to 20.
                            if (y < 20 && y > -20) {
                                if (y > renderer.getYAxisMax() || y < renderer.getYAxisMin()) {
                                    int stepsEachSide = 4;
                                    double newYMin = Math.max(-20, y - stepsEachSide * yRange);
                                    double newYMax = Math.min(20, y + stepsEachSide * yRange);
                                    renderer.setYAxisMin(newYMax == 20 ? newYMax - stepsEachSide * yRange * 2 : newYMin);
                                    renderer.setYAxisMax(newYMin == -20 ? newYMin + stepsEachSide * yRange * 2 : newYMax);
                                }
                            }
                        }
                    }else{
                        // With an invalid latest sample or lead-off, the span is re-centred on
                        // zero with the same height, e.g. 1 to 9 becomes -4 to 4.
                        renderer.setYAxisMin(-4 * yRange);
                        renderer.setYAxisMax(4 * yRange);
                    }
                }




                // Starts at the first unplotted sample, but never below 256, so the first 256
                // samples stay off the chart. Example: with firstNew 300 and a trim this packet,
                // plotting starts at index 284.
                for (int i = Math.max(256, firstNew) - (plotIndex > 153600 ? 16 : 0); i < samples.size(); i++) {
                    // A placeholder sample adds only a base point at y 0 and still advances X,
                    // leaving a gap in the three lead lines.
                    if (waveform.hasInvalidSample(i)) {
                    final double autoScale = 0;
                    baseSeries.add(plotIndex++, autoScale);
                    } else if (frame.isLeadOff()) {
                        // In a three-lead frame, bit 0x04 of byte 11 flags lead one off and bit
                        // 0x02 flags lead two off. A lead that is off is drawn at 0, and lead
                        // three is drawn at 0 throughout this branch. Zeros are still fed through
                        // enabled filters so their state carries on.
                        if (frame.threeLead) {
                            byte lead1Off = (byte) ((frame.data[11] & 0x04) >>> 2);
                            byte lead2Off = (byte) ((frame.data[11] & 0x02) >>> 1);
                            if((lead1Off & 0xFF) == 1) {
                                dataset.getSeriesAt(dataset.getSeriesCount() - 3).add(plotIndex, isFilterEnabled ? lead1Filter.filter(new double[]{0})[0] : 0);
                                if((lead2Off & 0xFF) == 1){
                                    // Leads two and three are drawn 0.5 above and 0.5 below their
                                    // values so the three traces do not overlap.
                                    dataset.getSeriesAt(dataset.getSeriesCount() - 2).add(plotIndex, isFilterEnabled ? lead2Filter.filter(new double[]{0})[0]+0.5: (double)0+0.5);
                                    dataset.getSeriesAt(dataset.getSeriesCount() - 1).add(plotIndex++, isFilterEnabled ? lead3Filter.filter(new double[]{0})[0]-0.5: (double)0-0.5);
                                }else{
                                    dataset.getSeriesAt(dataset.getSeriesCount() - 2).add(plotIndex, isFilterEnabled ? lead2Filter.filter(new double[]{samples.get(i).get(1)})[0]+0.5: samples.get(i).get(1)+0.5);

                                    dataset.getSeriesAt(dataset.getSeriesCount() - 1).add(plotIndex++, isFilterEnabled ? lead3Filter.filter(new double[]{0})[0]-0.5: (double)0-0.5);
                                }
                            }else {
                                dataset.getSeriesAt(dataset.getSeriesCount() - 3).add(plotIndex, isFilterEnabled ? lead1Filter.filter(new double[]{samples.get(i).get(0)})[0] : samples.get(i).get(0));
                                dataset.getSeriesAt(dataset.getSeriesCount() - 2).add(plotIndex, isFilterEnabled ?lead2Filter.filter(new double[]{0})[0]+0.5: (double)0+0.5);
                                dataset.getSeriesAt(dataset.getSeriesCount() - 1).add(plotIndex++, isFilterEnabled ?lead3Filter.filter(new double[]{0})[0]-0.5: (double)0-0.5);
                            }
                        } else {
                            dataset.getSeriesAt(dataset.getSeriesCount() - 3).add(plotIndex, isFilterEnabled ? lead1Filter.filter(new double[]{0})[0] : 0);
                            dataset.getSeriesAt(dataset.getSeriesCount() - 2).add(plotIndex, isFilterEnabled ?lead2Filter.filter(new double[]{0})[0]+0.5: (double)0+0.5);
                            dataset.getSeriesAt(dataset.getSeriesCount() - 1).add(plotIndex++, isFilterEnabled ? lead3Filter.filter(new double[]{0})[0]-0.5: (double)0-0.5);
                        }
                        // Each lead-off sample posts ChartTask 2 to the main thread.
                        mainHandler.post(new ChartTask(this, 2));

                    } else {
                        dataset.getSeriesAt(dataset.getSeriesCount() - 3).add(plotIndex, isFilterEnabled ? lead1Filter.filter(new double[]{samples.get(i).get(0)})[0] : samples.get(i).get(0));
                        dataset.getSeriesAt(dataset.getSeriesCount() - 2).add(plotIndex, isFilterEnabled ? lead2Filter.filter(new double[]{samples.get(i).get(1)})[0]+0.5: samples.get(i).get(1)+0.5);
                        dataset.getSeriesAt(dataset.getSeriesCount() - 1).add(plotIndex++, isFilterEnabled ? lead3Filter.filter(new double[]{samples.get(i).get(2)})[0]-0.5: samples.get(i).get(2)-0.5);
                    }
                }

                // Bit 0x01 of byte 11 adds a marker 16 X positions back, at the newest lead-one Y.
                if ((frame.data[11] & 0x01) == 1) {
                    markerSeries.add(plotIndex-16, dataset.getSeriesAt(dataset.getSeriesCount()-3).getY(dataset.getSeriesAt(dataset.getSeriesCount()-3).getItemCount()-1));
                }
            }else{
                // Not enough samples to plot yet: only feed the filters.
                if (isFilterEnabled) {
                    // During lead-off, each filter gets 16 zeros to keep its state moving; if the
                    // newest sample is a placeholder, the filters are left untouched.
                    if (frame.isLeadOff()) {
                        for (int i = samples.size() - 16; i < samples.size(); i++) {
                            double[] zeros = {0.0};
                            lead1Filter.filter(zeros);
                            lead2Filter.filter(zeros);
                            lead3Filter.filter(zeros);
                        }
                    } else if (!waveform.hasInvalidSample(samples.size() - 1)) {
                        for (int i = samples.size() - 16; i < samples.size(); i++) {
                            lead1Filter.filter(new double[]{samples.get(i).get(0)});
                            lead2Filter.filter(new double[]{samples.get(i).get(1)});
                            lead3Filter.filter(new double[]{samples.get(i).get(2)});
                        }
                    }
                }
            }
            // Runs for every packet that passed the checks, plotted or not, but gap placeholders
            // do not advance it.
            sampleCount += 16;
    }
}
