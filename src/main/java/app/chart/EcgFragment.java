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
    public final WaveformBuffer waveform = new WaveformBuffer();
    public Thread drawThread;
    public boolean isRecording;
    // The chart: baseSeries (loss, drawn as 0), the markers, then one series per lead; plotIndex
    // is the X of the next point.
    public DataSet dataset;
    public ChartSeries baseSeries;
    public int plotIndex;
    public final ScheduledExecutorService chartScheduler = Executors.newSingleThreadScheduledExecutor();
    public final ScheduledExecutorService timeScheduler = Executors.newSingleThreadScheduledExecutor();
    public int heartRate = 0;
    public final LinkedList<byte[]> pendingSamples = new LinkedList<>();
    public final Object pendingLock = new Object();
    public EcgPanel ecgPanel;
    public boolean stopRequested = false;
    public boolean lossAlertShown = false;
    public boolean leadOffAlertShown = false;
    public int elapsedSeconds = 0;
    public int sampleCount = 0;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public final LeadCheckListener leadCheckListener = new LeadCheckListener(this);

    /**
     * Splits a duration in seconds into hours, minutes and seconds for formatting.
     */
    public static String formatDuration(int totalSeconds) {
        int seconds = totalSeconds % 60;
        int totalMinutes = totalSeconds / 60;
        int minutes = totalMinutes % 60;
        int hours = totalMinutes / 60;
        return String.format(Locale.getDefault(), "%02d:%02d:%02d", hours, minutes, seconds);
    }

    @Override
    public final void onConnectionChanged(boolean connected) {
        super.onConnectionChanged(connected);
        if (connected) {
            ((Button) requireView().findViewById(R.id.btn_run)).setText(R.string.start);
            return;
        }
        if (isRecording) {
            toggleEcgRecording();
            return;
        }
        ((Button) requireView().findViewById(R.id.btn_run)).setText(R.string.start);
    }

    @Override
    public final void onResume() {
        super.onResume();

        EcgPanel newEcgPanel = EcgPanel.attach(requireActivity().findViewById(R.id.layout_ecg_indicator));
        TextView txv = newEcgPanel.root.findViewById(R.id.textview_measure_value);
        txv.setTextSize(30);
        newEcgPanel.start();
    }

    @Override
    public final void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ((RadioButton) requireActivity().findViewById(R.id.amp10mm1)).toggle();
        ((RadioButton) requireActivity().findViewById(R.id.timeScale25mm1)).toggle();

        int numberOfSample = this.windowSize;
        double secondPerGrid = this.yMin;
        double mvPerGrid = this.yMax;
        double mvGridStep = this.yGain;

        LinearLayout laChart = requireActivity().findViewById(R.id.chart_container);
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
        BaseChartFragment.configureRenderer(renderer, 0, numberOfSample, secondPerGrid, mvPerGrid, mvGridStep);

        chartView = ChartFactory.getLineChartView(requireActivity(), dataset, renderer);
        chartView.addPanListener(seekSync = new ChartSeekSync(this, 1));

        laChart.addView(chartView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        View rootView = requireView();

        Button btnRun = rootView.findViewById(R.id.btn_run);
        btnRun.setOnClickListener(this);

        SeekBar seekScroll = rootView.findViewById(R.id.seekbar1);
        if (seekScroll != null) {
            seekScroll.setMax(0);
            seekScroll.setProgress(0);
            seekScroll.setOnSeekBarChangeListener(new ChartSeekBarListener(1, this));
        }

        RadioGroup rgTime = rootView.findViewById(R.id.time_radio_group);
        rgTime.setOnCheckedChangeListener(new TimeScaleListener(this, seekScroll, 1));

        RadioGroup rgScale = rootView.findViewById(R.id.scale_radio_group);
        rgScale.setOnCheckedChangeListener(new GainRadioListener(this, 1));


        CheckBox lead1CheckBox = rootView.findViewById(R.id.lead_1_checkbox);
        lead1CheckBox.setOnCheckedChangeListener(leadCheckListener);
        CheckBox lead2CheckBox = rootView.findViewById(R.id.lead_2_checkbox);
        lead2CheckBox.setOnCheckedChangeListener(leadCheckListener);
        CheckBox lead3CheckBox = rootView.findViewById(R.id.lead_3_checkbox);
        lead3CheckBox.setOnCheckedChangeListener(leadCheckListener);

        rootView.findViewById(R.id.imgArrow1).setOnClickListener(new ClickDispatcher(6, this));

        Date now = new Date(System.currentTimeMillis());
        TextView txvCurrentDatetime = requireView().findViewById(R.id.current_datetime_textview);
        SimpleDateFormat df = new SimpleDateFormat(DateFormats.format5.getFormat(), getResources().getConfiguration().getLocales().get(0));
        String datetimePrint = df.format(now);
        txvCurrentDatetime.setText(datetimePrint);

        ChartTask timerTask = new ChartTask(this, 7);
        this.chartScheduler.scheduleWithFixedDelay(timerTask, 0, 40, TimeUnit.MILLISECONDS);

        ChartTask timerTask2 = new ChartTask(this, 6);
        this.timeScheduler.scheduleWithFixedDelay(timerTask2, 0, 1000, TimeUnit.MILLISECONDS);
    }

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

        if (deviceModel().deviceInfo != null
                && (LeadType) deviceModel().deviceInfo.settings.leadType == LeadType.lead_1) {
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

        if (hidden) {
            if (isRecording) {
                toggleEcgRecording();
            }
            return;
        }

        Bundle arguments = requireArguments();
        if (arguments.getBoolean(SettingsViewModel.StartupMode.AutoStartEcg.name(), false)) {
            requireArguments().putBoolean(SettingsViewModel.StartupMode.AutoStartEcg.name(), false);
            showWarningDialog();
            return;
        }
        requireActivity().runOnUiThread(new ChartTask(this, 5));
    }
    public final void showWarningDialog() {
        DeviceStatus status = deviceModel().deviceInfo;
        if (status == null) {
            View view = requireView();
            view.postDelayed(new ChartTask(this, 8), 1000);
           return;
        }
        int batteryCharing = status.chargeState;
        int leadOffSec = status.leadOffSeconds;
        if (leadOffSec < 86400 && batteryCharing < 4){
            String alertContent = getResources().getString(R.string.alert_content_non_contact_electrode_confirm);
            AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
            builder.setMessage(alertContent);
            Dialog dialog = builder.create();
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
        arrowVisible = false;
        requireActivity().findViewById(R.id.imgArrow1).setVisibility(View.INVISIBLE);
        requireActivity().findViewById(R.id.imgArrow1).clearAnimation();
        if (isRecording) {
            isRecording = false;
            try {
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
            renderer.setPanLimits(new double[]{Math.max(0, plotIndex - 153600), plotIndex, -20, 20});
            final byte[] cmd_stop_ecg = BluetoothService.Command.UG03_STOP_ECG.getCommand();
            if (!homeActivity().bluetoothService.enqueueCommand(cmd_stop_ecg)) {
                Log.e(TAG, "Stop ECG burst data command failed.");
            }
            ((Button) requireView().findViewById(R.id.btn_run)).setText(R.string.start);
            ArrayList<DeviceFrame> packets = waveform.packets;
        } else {
            if (homeActivity().bluetoothService == null || homeActivity().bluetoothService.isDisconnected() || deviceModel().deviceInfo == null){
                Bundle bundle = new Bundle();
                TypedArray icons = getResources().obtainTypedArray(R.array.drawable_icons);

                bundle.putInt(SettingsViewModel.StartupMode.None.name(),R.id.mnuConnect);
                homeActivity().showFragment(bundle, DeviceScanFragment.class, icons.getResourceId(0, 0),
                        homeActivity().getSupportFragmentManager(), R.id.mnuConnect, (TextView) requireActivity().findViewById(R.id.txtConnectDevice));
                icons.recycle();
                return;
            }
            resetChart();
            ecgPanel = EcgPanel.attach(requireActivity().findViewById(R.id.layout_ecg_indicator));
            TextView txv = ecgPanel.root.findViewById(R.id.textview_measure_value);
            txv.setTextSize(30);
            ecgPanel.start();
            LeadType leadType = (LeadType) deviceModel().deviceInfo.settings.leadType;
            byte[] ecgParam = null;
            if (leadType == LeadType.lead_3) {
                ecgParam = BluetoothService.Command.UG03_START_3LEAD_ECG.getCommand();
            } else {
                ecgParam = BluetoothService.Command.UG03_START_1LEAD_ECG.getCommand();
            }
            if (!homeActivity().bluetoothService.enqueueCommand(ecgParam)) {
                Logger.error("start ecg burst command failed!");
                homeActivity().bluetoothService.disconnect();
            }
        }
    }

    public final void resetChart() {
        WaveformBuffer wd = waveform;
        wd.packets.clear();
        wd.leadOneBuffer.reset();
        wd.leadTwoBuffer.reset();
        wd.leadThreeBuffer.reset();
        wd.samples.clear();
        EcgState state = EcgState.INITIAL;
        dataset.clear();
        baseSeries.clear();
        markerSeries.clear();
        dataset.addSeries(baseSeries);
        dataset.addSeries(markerSeries);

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

        synchronized (pendingLock) {
            pendingSamples.clear();
        }

        plotIndex = 0;
        BaseChartFragment.configureRenderer(renderer, 0.0, windowSize, yMin, yMax, yGain);
        // A new session starts at the newest data: the bar has no range yet and the arrow is hidden.
        ((SeekBar) requireView().findViewById(R.id.seekbar1)).setMax(0);
        seekSync.panApplied();

        TextView hrRate = (TextView) requireView().findViewById(R.id.current_heart_rate);
        hrRate.setText("--");
        this.heartRate = -1;
        QRSUtil.QRSDet(0, 1);
        QRSUtil.bufferIndex = 0;
        QRSUtil.state = 0;
        QRSUtil.level = 0;
        for (int i = 0; i < 8; i++) {
            QRSUtil.buffer[i] = 0;
        }
        Button runButton = (Button) requireView().findViewById(R.id.btn_run);
        runButton.setText(R.string.stop);
        TextView annotationText = (TextView) requireView().findViewById(R.id.annotation_btn);
        annotationText.setText(getResources().getString(R.string.add_annotation));
        synchronized (pendingLock) {
            pendingLock.notify();
        }
        isRecording = true;
        this.drawThread = new Thread(new ChartTask(this, 0));
        stopRequested = false;
        this.drawThread.start();
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        stopRequested = true;
        ExecutorService sh = this.timeScheduler;
        sh.shutdown();
        try {
            sh.awaitTermination(10000, TimeUnit.MILLISECONDS);
        } catch (Exception e) {
            if (e.getMessage() != null)
                Logger.error(e.getMessage());
            else
                Logger.error("Error when stopping time schedule.");
        }
        ExecutorService ch = this.chartScheduler;
        ch.shutdown();
        try {
            ch.awaitTermination(10000, TimeUnit.MILLISECONDS);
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

    public final void processPacket(byte[] data) {
        if (!this.isRecording || data.length != 244 || PacketCodec.isNonEcgPacket(data)
                || (data.length >= 2 && Arrays.equals(Arrays.copyOfRange(data, 0, 2), new byte[]{}))) {
            Logger.error("Error ecg!");
            return;
        }
                DeviceFrame dvf = new DeviceFrame();
                new ArrayList<>();
                new ArrayList<>();

                dvf.data = data;
                PacketLayout timeStamp = PacketLayout.RTC_Stamp;
                byte[] timeBytes = Arrays.copyOfRange(dvf.data, timeStamp.startIndex, timeStamp.endIndex);
                dvf.rtcStamp = PacketCodec.bytesToTimestamp(timeBytes);
                PacketLayout checkSumLayout = PacketLayout.Packet_Checksum;
                timeBytes = Arrays.copyOfRange(dvf.data, checkSumLayout.startIndex, checkSumLayout.endIndex);
                byte[] checkSumBytes = Arrays.copyOfRange(dvf.data, 0, 121);
                byte[] checksum;
                if (checkSumBytes.length < 120) {
                    Log.e("", "UG03EcgEntity length is " + checkSumBytes.length + ", unable to calculate packet checksum.");
                    checksum = new byte[0];
                } else {
                    long sum_1 = 0;
                    byte[] bytes = new byte[]{
                            checkSumBytes[119],
                            checkSumBytes[118],
                            checkSumBytes[117],
                            checkSumBytes[116]
                    };

                    for (int b : bytes) sum_1 = (sum_1 << 8) + (b & 0xff);
                    long sumOfBytes = (checkSumBytes[0] & 0xff) + (checkSumBytes[1] & 0xff) + (checkSumBytes[2] & 0xff) + (checkSumBytes[3] & 0xff);
                    sumOfBytes += sum_1 << 1;
                    byte[] packetChecksum = new byte[2];
                    for (int y = 0; y < 2; ++y) {
                        packetChecksum[y] = (byte) (sumOfBytes & 0xFF);
                        sumOfBytes >>>= 8;
                    }
                    checksum = packetChecksum;
                }

                dvf.pendingFlag = Arrays.equals(timeBytes, checksum);
                dvf.checksum = timeBytes;
                dvf.extendedMode = (0xff & data[1]) == 243;
                deviceModel().smoothValue(PacketCodec.bytesToInt(Arrays.copyOfRange(dvf.data, 14, 16)));
                PacketLayout headLayout = PacketLayout.Head;
                timeBytes = Arrays.copyOfRange(dvf.data, headLayout.startIndex, headLayout.endIndex);
                PacketLayout footerLayout = PacketLayout.Footer;
                checkSumBytes = Arrays.copyOfRange(dvf.data, footerLayout.startIndex, footerLayout.endIndex);
                if (!dvf.extendedMode ? !Arrays.equals(timeBytes, Arrays.copyOf(BluetoothService.Command.UG03_START_1LEAD_ECG.getCommand(), 4)) || !Arrays.equals(checkSumBytes, BluetoothService.CommandField.FOOTER.getHex()) : !Arrays.equals(timeBytes, Arrays.copyOf(BluetoothService.Command.UG03_START_3LEAD_ECG.getCommand(), 4)) || !Arrays.equals(checkSumBytes, BluetoothService.CommandField.FOOTER.getHex())) {
                    Logger.error("Incorrect header/footer");
                    return;
                }

                if(!dvf.pendingFlag) {
                    Logger.error("Incorrect check sum " + BluetoothService.bytesToHex(dvf.checksum));
                return;
            }
            WaveformBuffer wd = waveform;
            int lastPktNo_1 = wd.packets.size();
            ArrayList<DeviceFrame> packets = wd.packets;
            ArrayList<List<Float>> smples = wd.samples;
            if(lastPktNo_1 == 0){
                dvf.enabledFlag = true;
                Logger.debug("first entity");
                System.currentTimeMillis();
            }else {
                int lastPktNo = wd.getPacket(packets.size() - 1).getStatusByte();
                int now = dvf.getStatusByte();
                if (lastPktNo == 0xff && now == 0) {
                    dvf.enabledFlag = true;
                } else {
                    dvf.enabledFlag = (lastPktNo + 1) == now;
                }
            }
            // The first sample not plotted yet: the gap blocks below are plotted with the packet.
            final int firstNew = smples.size();
            if(!dvf.enabledFlag){
                mainHandler.post(new ChartTask(this, 1));
                Log.d(TAG, "last counter: " + wd.getPacket(packets.size() - 1).getStatusByte()+", current counter: "+dvf.getStatusByte());
                // Fill the lost packets with placeholder samples.
                for (int i = (wd.getPacket(packets.size() - 1).getStatusByte() + 1)%256; i != dvf.getStatusByte(); i = (i + 1)%256){
                    wd.addPacket(null);
                    for (Float value : blankSamples) {
                        smples.add(
                                Arrays.asList(value, value, value)
                        );
                    }
                }
            }
            System.currentTimeMillis();
            wd.addPacket(dvf);
            if(!dvf.isActive()){
            for (int i = 0; i < 16; i++) {
                int integer = dvf.getChannelValues()[i];
                if (QRSUtil.QRSDet(integer, 0) != 0) {
                    QRSUtil.buffer[(QRSUtil.bufferIndex++) % 8] = sampleCount + i;
                    QRSUtil.bufferIndex %= 8;
                }
            }
            int lenBuffer = QRSUtil.bufferLength;
            int a = QRSUtil.buffer[QRSUtil.bufferIndex];
            int b = QRSUtil.buffer[(QRSUtil.bufferIndex + lenBuffer - 1) % lenBuffer];
            if (QRSUtil.buffer[lenBuffer - 1] != 0) heartRate = Math.round((lenBuffer - 1) / ((b - a) / 256F) * 60);
            }else{heartRate = -1;}

            boolean isFilter = deviceModel().isFilterEnabled();
            int offSet = smples.size();
            SampleBuffer b1 = wd.leadOneBuffer;
            SampleBuffer b3 = wd.leadThreeBuffer;
            SampleBuffer b2 = wd.leadTwoBuffer;
            double amp;
            if (offSet > 256) {
                if (plotIndex > 153600) {
                    List<List<Float>> removedPacket = smples.subList(0, 16);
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
                    removedPacket.clear();
                    for (int i = 0; i < markerSeries.getItemCount(); ++i) {
                        if (markerSeries.getX(i) < plotIndex - 15360 * 10) {
                            markerSeries.remove(i);
                            --i;
                        }
                    }
                }
                if (!arrowVisible && smples.size() > 272) {
                    boolean isInvalid = wd.hasInvalidSample(smples.size() - 1);
                    amp = (renderer.getYAxisMax() - renderer.getYAxisMin()) / 8;
                    if(!isInvalid && !dvf.isActive()) {
                        int last_1 = dataset.getSeriesCount() - 1;
                        ChartSeries xy2 = dataset.getSeriesAt(last_1);
                        int last_2 = xy2.getItemCount() - 1;
                        if (last_1 >= 0 && last_2 >= 0) {
                            xy2 = dataset.getSeriesAt(last_1);
                            double y = xy2.getY(last_2);
                            if (y < 20 && y > -20) {
                                if (y > renderer.getYAxisMax() || y < renderer.getYAxisMin()) {
                                    int dir = 4;
                                    double mi = Math.max(-20, y - dir * amp);
                                    double top = Math.min(20, y + dir * amp);
                                    renderer.setYAxisMin(top == 20 ? top - dir * amp * 2 : mi);
                                    renderer.setYAxisMax(mi == -20 ? mi + dir * amp * 2 : top);
                                }
                            }
                        }
                    }else{
                        renderer.setYAxisMin(-4 * amp);
                        renderer.setYAxisMax(4 * amp);
                    }
                }




                for (int i = Math.max(256, firstNew) - (plotIndex > 153600 ? 16 : 0); i < smples.size(); i++) {
                    if (wd.hasInvalidSample(i)) {
                        EcgState state = EcgState.INITIAL;
                    final double autoScale = 0;
                    baseSeries.add(plotIndex++, autoScale);
                    } else if (dvf.isActive()) {
                        if (dvf.extendedMode) {
                            byte lead1Off = (byte) ((dvf.data[11] & 0x04) >>> 2);
                            byte lead2Off = (byte) ((dvf.data[11] & 0x02) >>> 1);
                            if((lead1Off & 0xFF) == 1) {
                                dataset.getSeriesAt(dataset.getSeriesCount() - 3).add(plotIndex, isFilter ? b1.filter(new double[]{0})[0] : 0);
                                if((lead2Off & 0xFF) == 1){
                                    dataset.getSeriesAt(dataset.getSeriesCount() - 2).add(plotIndex, isFilter ? b2.filter(new double[]{0})[0]+0.5: (double)0+0.5);
                                    dataset.getSeriesAt(dataset.getSeriesCount() - 1).add(plotIndex++, isFilter ? b3.filter(new double[]{0})[0]-0.5: (double)0-0.5);
                                }else{
                                    dataset.getSeriesAt(dataset.getSeriesCount() - 2).add(plotIndex, isFilter ? b2.filter(new double[]{smples.get(i).get(1)})[0]+0.5: smples.get(i).get(1)+0.5);

                                    dataset.getSeriesAt(dataset.getSeriesCount() - 1).add(plotIndex++, isFilter ? b3.filter(new double[]{0})[0]-0.5: (double)0-0.5);
                                }
                            }else {
                                dataset.getSeriesAt(dataset.getSeriesCount() - 3).add(plotIndex, isFilter ? b1.filter(new double[]{smples.get(i).get(0)})[0] : smples.get(i).get(0));
                                dataset.getSeriesAt(dataset.getSeriesCount() - 2).add(plotIndex, isFilter ?b2.filter(new double[]{0})[0]+0.5: (double)0+0.5);
                                dataset.getSeriesAt(dataset.getSeriesCount() - 1).add(plotIndex++, isFilter ?b3.filter(new double[]{0})[0]-0.5: (double)0-0.5);
                            }
                        } else {
                            dataset.getSeriesAt(dataset.getSeriesCount() - 3).add(plotIndex, isFilter ? b1.filter(new double[]{0})[0] : 0);
                            dataset.getSeriesAt(dataset.getSeriesCount() - 2).add(plotIndex, isFilter ?b2.filter(new double[]{0})[0]+0.5: (double)0+0.5);
                            dataset.getSeriesAt(dataset.getSeriesCount() - 1).add(plotIndex++, isFilter ? b3.filter(new double[]{0})[0]-0.5: (double)0-0.5);
                        }
                        mainHandler.post(new ChartTask(this, 2));

                    } else {
                        dataset.getSeriesAt(dataset.getSeriesCount() - 3).add(plotIndex, isFilter ? b1.filter(new double[]{smples.get(i).get(0)})[0] : smples.get(i).get(0));
                        dataset.getSeriesAt(dataset.getSeriesCount() - 2).add(plotIndex, isFilter ? b2.filter(new double[]{smples.get(i).get(1)})[0]+0.5: smples.get(i).get(1)+0.5);
                        dataset.getSeriesAt(dataset.getSeriesCount() - 1).add(plotIndex++, isFilter ? b3.filter(new double[]{smples.get(i).get(2)})[0]-0.5: smples.get(i).get(2)-0.5);
                    }
                }

                if ((dvf.data[11] & 0x01) == 1) {
                    dataset.getSeriesCount();
                    markerSeries.add(plotIndex-16, dataset.getSeriesAt(dataset.getSeriesCount()-3).getY(dataset.getSeriesAt(dataset.getSeriesCount()-3).getItemCount()-1));
                }
            }else{
                // Not enough samples to plot yet: only feed the filters.
                if (isFilter) {
                    if (dvf.isActive()) {
                        for (int i = smples.size() - 16; i < smples.size(); i++) {
                            double[] zeros = {0.0};
                            b1.filter(zeros);
                            b2.filter(zeros);
                            b3.filter(zeros);
                        }
                    } else if (!wd.hasInvalidSample(smples.size() - 1)) {
                        for (int i = smples.size() - 16; i < smples.size(); i++) {
                            b1.filter(new double[]{smples.get(i).get(0)});
                            b2.filter(new double[]{smples.get(i).get(1)});
                            b3.filter(new double[]{smples.get(i).get(2)});
                        }
                    }
                }
            }
            dvf.getChannelValues();
            sampleCount += 16;
    }
}
