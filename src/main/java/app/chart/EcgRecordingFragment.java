/*
 * Records one ECG trace from a Bluetooth sensor, plots it live on a scrolling line chart, derives
 * a heart rate from QRS detections, and on stop packages the samples for saving and review.
 * toggleRecording starts a session by calling resetChart, which clears chart and detector state
 * and starts the worker thread, and then sends the start-burst command; stopping joins that
 * thread, sends the stop command and hands a ParseResult to a RecordTask. Each 100-byte packet
 * goes through handleEcgPacket, which validates it, fills counter gaps with lost-sample blocks,
 * appends its samples to samples and packets, updates the QRS peak ring and plots samples once the
 * first 256 have been collected. Lead-off and loss are carried inside samples as the sentinel
 * values 5000 and Float.MAX_VALUE, and each change between states opens a new chart series. Two
 * single-thread executors scheduled in onViewCreated run periodic chart and heart-rate work until
 * onDestroy shuts them down.
 */
package app.chart;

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
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalmedex.ezyisee.SettingsViewModel.StartupMode;
import com.dalmedex.ezyisee.R;
import com.dalmedex.ezyisee.models.entity.ParseResult;
import com.dalmedex.ezyisee.models.entity.RecordSummary;
import com.dalmedex.ezyisee.models.entity.SensorDataPacket;
import com.dalmedex.ezyisee.models.entity.WaveformSeries;
import com.dalmedex.ezyisee.utils.QRSUtil;
import com.usvigilant.www.smartclipsdk.bluetooth.BluetoothService;

import app.bluetooth.DeviceScanFragment;
import app.engineering.ClickDispatcher;
import background.BackgroundExecutor;
import ui.BaseChartFragment;
import codec.PacketCodec;
import org.achartengine.ChartFactory;
import common.DateFormats;
import signal.SampleBuffer;
import androidx.appcompat.app.AlertDialog;
import ecg.chart.ChartAdapter;
import logging.Logger;
import panel.EcgPanel;
import chartrender.ChartRenderer;
import chartrender.SeriesRenderer;
import chartdata.ChartSeries;
import chartdata.DataSet;
import tasks.RecordTask;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.achartengine.chart.PointStyle;

public class EcgRecordingFragment extends BaseChartFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener
{
    /**
     * Splits a second count into hours, minutes and seconds, each padded to two digits. For
     * example, 3725 gives 01:02:05. Hours are not wrapped at 24, so 360000 gives 100:00:00.
     */
    public static String formatTime(final int seconds)
    {
        int second = seconds % 60;
        int minute = seconds / 60;
        int hour = minute / 60;
        minute = minute % 60;

        return String.format(Locale.getDefault(), "%02d:%02d:%02d", hour, minute, second);
    }

    /*Recording part*/
    public boolean recording;
    // The chart: ecgSeries (loss, drawn as 0), the markers, then one series per lead-off or normal
    // run; position is the X of the next point.
    public DataSet dataSet;
    public ChartSeries ecgSeries;
    public int position;

    /**
     * Holds one entry per received or lost packet, in arrival order, with null standing for a lost
     * packet. Because every entry matches one block of samples, the stop path turns index i into
     * sample position i * 16 for event points.
     */
    public final ArrayList<SensorDataPacket> packets = new ArrayList<>();

    /**
     * Set when the first packet of a session arrives. It becomes the record's start time and the
     * signalId of every chunk.
     */
    public long startTime;
    /**
     * Holds every sample of the session, including the lead-off and loss sentinels. The sliding
     * window removes the first 16 samples together with the first packet so that both lists stay
     * aligned.
     */
    public final ArrayList<Float> samples = new ArrayList<>();
    public Thread ecgThread;
    /**
     * Runs ChartActionRunnable mode 5 every 40 ms. The heart-rate executor runs mode 8 every 1000
     * ms. Both are scheduled in onViewCreated and shut down in onDestroy.
     */
    public final ScheduledExecutorService chartExecutor = Executors.newSingleThreadScheduledExecutor();
    public final ScheduledExecutorService heartRateExecutor = Executors.newSingleThreadScheduledExecutor();
    public EcgPanel ecgPanel;
    /**
     * A value of -1 means the rate is unknown. It is set to -1 on reset and on every lead-off
     * packet, and it is recomputed only once the peak ring is full.
     */
    public int heartRate = 0;

    @Override
    public final void onHiddenChanged(boolean hidden)
    {
        super.onHiddenChanged(hidden);

        // Hiding the fragment ends any running session, so no recording continues while the
        // fragment is off screen.
        if (hidden)
        {
            if (recording) toggleRecording();
            return;
        }

        if (requireArguments().getBoolean(StartupMode.AutoStartEcg.name(), false))
        {
            // Clearing the argument makes the auto-start path run only on the first show; later
            // shows take the mode 7 branch.
            requireArguments().putBoolean(StartupMode.AutoStartEcg.name(), false);
            showWarningDialog();
        }
        else
        {
            requireActivity().runOnUiThread(new ChartActionRunnable(this, 7));
        }
    }

    /**
     * Guarded by lock: resetChart clears it and notifies under the same monitor.
     */
    public final LinkedList<byte[]> pendingQueue = new LinkedList<>();
    public final Object lock = new Object();
    /**
     * Set to true by onDestroy and by the stop path, and set to false by resetChart before the
     * worker thread starts.
     */
    public boolean stopping = false;
    public boolean leadOffAlertShown = false;
    public boolean lossAlertShown = false;

    public final SampleBuffer ecgFilter = new SampleBuffer();

    // one packet's worth of lost samples
    public static final ArrayList<Float> EMPTY_BLOCK = new ArrayList<>(Collections.nCopies(16, Float.MAX_VALUE));

    /**
     * Zeroed by resetChart. sampleOffset counts only samples taken from received packets, and it
     * supplies the sample positions stored in the QRS peak ring.
     */
    public int elapsedSeconds = 0;
    public int sampleOffset = 0;

    public final void showWarningDialog()
    {
        // The low-battery dialog depends on the device profile. While it is null, a mode 6
        // runnable is posted one second later and the method returns without showing anything.
        var profile = deviceModel().profile;
        if (profile == null)
        {
            // retry once the device status is known
            requireView().postDelayed(new ChartActionRunnable(this, 6), 1000);
            return;
        }

        var batVolt = profile.batVoltage;
        var useTime = profile.useTime;

        // The warning appears only when both limits are crossed: use time below 86400 (3600 × 24)
        // and battery voltage below 4.
        boolean showDialog = useTime < 3600 * 24 && batVolt < 4;

        if (showDialog)
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
            String message = getResources().getString(R.string.low_battery_msg);
            builder.setMessage(message);
            Dialog dialog = builder.create();

            // The dialog is shown only if it has a window. Without one, no warning appears.
            if (dialog.getWindow() != null) {
                // keep the system bars hidden while the dialog is shown
                dialog.getWindow().getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                | View.SYSTEM_UI_FLAG_LOW_PROFILE
                                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hides back + home button
                                | View.SYSTEM_UI_FLAG_FULLSCREEN // hides notifications
                                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY); // keep hidden
                dialog.show();
            }
        }
    }

    /**
     * Puts every piece of session state back to its start and then starts the worker thread. The
     * chart must be rebuilt with the ECG series at index 0 and the marker series at index 1, in
     * that order, because handleEcgPacket treats index 2 as the oldest state run and the last
     * index as the run being drawn.
     */
    public final void resetChart()
    {
        ecgFilter.reset();

        dataSet.clear();
        samples.clear();
        ecgSeries.clear();
        markerSeries.clear();

        // INITIAL matches no real state, so the first plotted sample always opens a fresh series.
        leadState = EcgSignalState.INITIAL;

        dataSet.addSeries(ecgSeries);
        dataSet.addSeries(markerSeries);

        renderer.removeAllRenderers();

        renderer.addSeriesRenderer(createSeriesRenderer(0, PointStyle.CIRCLE, true, 0, 0, false));
        renderer.addSeriesRenderer(createSeriesRenderer(0, PointStyle.CIRCLE, false, 30, Color.rgb(0, 128, 0), true));

        elapsedSeconds = 0;
        sampleOffset = 0;
        
        final View decorView = homeActivity().getWindow().getDecorView();
        decorView.setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LOW_PROFILE
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hides back + home button
                        | View.SYSTEM_UI_FLAG_FULLSCREEN // hides notifications
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY); // keep hidden

        synchronized (lock)
        {
            pendingQueue.clear();
        }

        position = 0;

        // Restores the visible X range to start at 0 with the current window size, after the
        // previous session's scrolling.
        configureRenderer(renderer, 0.0, windowSize, yMin, yMax, yGain);

        // reset heart rate and QRS detection
        TextView bpmView = requireView().findViewById(R.id.bpm);
        bpmView.setText("--");
        heartRate = -1;
        
        // The QRS detector and its peak ring are static and shared. Zeroing the ring matters
        // because handleEcgPacket treats a non-zero last slot as proof that the ring is full.
        QRSUtil.QRSDet(0, 1);
        QRSUtil.bufferIndex = 0;
        QRSUtil.leadOffHistory = 0;
        QRSUtil.motionLevel = 0.0;
        for (int i = 0; i < QRSUtil.bufferLength; i++)
        {
            QRSUtil.buffer[i] = 0;
        }
        
        // change the text of button to STOP
        ((Button) requireView().findViewById(R.id.button_record)).setText(R.string.stop);
        
        ((TextView) requireView().findViewById(R.id.text_view_filter_indicator)).setText(deviceModel().isFilterEnabled() ? getResources().getString(R.string.online_filter_on) : "");

        synchronized (lock)
        {
            lock.notify();
        }
        
        // recording and stopping are set before start() so the new thread sees the session as
        // running.
        recording = true;
        ecgThread = new Thread(new ChartActionRunnable(this, 4));
        stopping = false;
        ecgThread.start();
    }

    @Override
    public final void onResume()
    {
        super.onResume();

        // Attaches the panel and starts it on every resume, whether or not a session is running.
        final EcgPanel panel = EcgPanel.attach(requireActivity().findViewById(R.id.view_drawer));
        ((TextView) (panel.root.findViewById(R.id.text_heart_rate))).setTextSize(30);
        panel.start();
    }

    @Override
    public final void onClick(View view)
    {
        // The button stays disabled while the click is handled. toggleRecording runs on this thread,
        // so the button is enabled again once it returns.
        view.setEnabled(false);

        final int viewID = view.getId();
        if (viewID == R.id.button_record)
        {
            final Animation scaleAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.scale);
            view.startAnimation(scaleAnimation);
            toggleRecording();
        }

        view.setEnabled(true);
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked)
    {
        // nothing to do here
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState)
    {
        // Toggling the default radio buttons goes through the group listeners registered further
        // down only if those listeners are already attached. Here they are attached after the
        // toggles.
        super.onViewCreated(view, savedInstanceState);

        // set minute time scale of 1 min as default
        ((RadioButton) requireActivity().findViewById(R.id.timeScale25mm)).toggle();
        // set gain as 1x as default
        ((RadioButton) requireActivity().findViewById(R.id.amp10mm)).toggle();

        // initialize chart
        final ViewGroup chartLayout = (LinearLayout) requireActivity().findViewById(R.id.layout_chart);

        ecgSeries = new ChartSeries("");
        markerSeries = new ChartSeries("");
        dataSet = new DataSet();

        dataSet.addSeries(ecgSeries);
        dataSet.addSeries(markerSeries);

        // The two renderers added here must stay in the same order as the two series added above,
        // because renderers are paired with series by index.
        renderer = new ChartRenderer();
        renderer.addSeriesRenderer(createSeriesRenderer(0, PointStyle.CIRCLE, true, 0, 0, false));
        renderer.addSeriesRenderer(createSeriesRenderer(0, PointStyle.CIRCLE, false, 30, Color.rgb(0, 128, 0), true));

        configureRenderer(renderer, 0, windowSize, yMin, yMax, yGain);

        chartView = ChartFactory.getLineChartView(requireActivity(), dataSet, renderer);

        // The pan listener is kept in seekSync so other code can reach it.
        chartView.addPanListener(seekSync = new ChartSeekSync(this, 0));

        chartLayout.addView(chartView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // Setup record button and horizontal scrollbar.

        View rootView = requireView();

        rootView.findViewById(R.id.button_record).setOnClickListener(this);

        SeekBar horizontalScroll = rootView.findViewById(R.id.seekbar);
        if (horizontalScroll != null)
        {
            // The seek bar starts with no range.
            horizontalScroll.setMax(0);
            horizontalScroll.setProgress(0);

            horizontalScroll.setOnSeekBarChangeListener(new ChartSeekBarListener(0, this));
        }

        RadioGroup timeScaleRadioGroup = rootView.findViewById(R.id.radio_group_time_scale);
        timeScaleRadioGroup.setOnCheckedChangeListener(new TimeScaleListener(this, horizontalScroll, 0));

        // gain radio group
        RadioGroup gainRadio = rootView.findViewById(R.id.radio_group_gain);
        gainRadio.setOnCheckedChangeListener(new GainRadioListener(this, 0));

        rootView.findViewById(R.id.imgArrow).setOnClickListener(new ClickDispatcher(5, this));

        final Date date = new Date(System.currentTimeMillis());
        ((TextView) requireView().findViewById(R.id.current_time)).setText(new SimpleDateFormat(
                DateFormats.format5.getFormat(), getResources().getConfiguration().getLocales().get(0)).format(date));

        // Both tasks start immediately. Because they use fixed delays, a slow run pushes the next
        // run back rather than overlapping it.
        chartExecutor.scheduleWithFixedDelay(
                new ChartActionRunnable(this, 5), 0, 40, TimeUnit.MILLISECONDS);
        heartRateExecutor.scheduleWithFixedDelay(
                new ChartActionRunnable(this, 8), 0, 1000, TimeUnit.MILLISECONDS);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_ecg_recording, container, false);
    }

    @Override
    public final void onDestroy()
    {
        super.onDestroy();

        // Signals the worker thread to stop before the executors are shut down.
        stopping = true;

        heartRateExecutor.shutdown();
        try
        {
            // Blocks for up to 10 s per executor while already queued runs finish. Any exception
            // is only logged, so destruction always continues.
            heartRateExecutor.awaitTermination(10000, TimeUnit.MILLISECONDS);
        }
        catch (Exception exception)
        {
            if (exception.getMessage() != null) Logger.log(exception.getMessage());
            else Logger.log(exception.toString());
        }

        chartExecutor.shutdown();
        try
        {
            chartExecutor.awaitTermination(10000, TimeUnit.MILLISECONDS);
        }
        catch (Exception exception)
        {
            if (exception.getMessage() != null) Logger.log(exception.getMessage());
            else Logger.log(exception.toString());
        }
    }

    @Override
    public final void onConnectionChanged(boolean connected)
    {
        super.onConnectionChanged(connected);

        // Once reconnected, the button always offers Record. A disconnect during a session goes
        // through the full stop path, which also resets the label.
        if (connected)
        {
            ((Button) requireView().findViewById(R.id.button_record)).setText(R.string.record);
            return;
        }

        if (recording)
        {
            toggleRecording();
            return;
        }

        ((Button) requireView().findViewById(R.id.button_record)).setText(R.string.record);
    }

    /**
     * One method both starts and stops a session, chosen by recording. Stopping needs the worker
     * thread to finish first (join), so the packets and samples it has written are complete before
     * they are copied.
     */
    public final void toggleRecording()
    {
        arrowVisible = false;

        requireActivity().findViewById(R.id.imgArrow).setVisibility(View.INVISIBLE); // hide blurred bg
        requireActivity().findViewById(R.id.imgArrow).clearAnimation(); // hide blurred bg

        if (recording)
        {
            recording = false;
            try
            {
                stopping = true;
                ecgThread.join();
                ecgThread.interrupt();
                ecgThread = null;
            }
            catch (Exception exception)
            {
                if (exception.getMessage() != null) Logger.log(exception.getMessage());
                else Logger.log(exception.toString());
            }
            // Limits panning to the last 153600 points (512 × 300), the same span the sliding
            // window keeps, or from 0 when fewer exist. Y is limited to -20 to 20.
            renderer.setPanLimits(new double[]{Math.max(0, position - (512 * 300)), position, -20, 20});

            // stop recording
            final var stopBurstData = BluetoothService.Command.STOP_ECG_BURST_DATA;
            final byte[] command = stopBurstData.getCommand();
            final boolean result = homeActivity().bluetoothService.enqueueCommand(command);
            // A failed stop command is only logged, and the recording is still saved.
            if (!result) Log.e("ContentValues", "Stop ECG burst data command failed.");
            // change the text of button to RECORD
            ((Button) requireView().findViewById(R.id.button_record)).setText(R.string.record);

            if (packets != null && !packets.isEmpty() && !samples.isEmpty())
            {
                // The copy decouples the saved chunks from samples, which resetChart clears at the
                // next start. The chunks below are subList views of this copy.
                final var recordedSamples = new ArrayList<>(samples);
                pendingQueue.clear();

                // create a parse result
                final var locales = getResources().getConfiguration().getLocales();
                final SimpleDateFormat timeFormat = new SimpleDateFormat(DateFormats.format7.getFormat(), locales.get(0));
                final SimpleDateFormat dateFormat = new SimpleDateFormat(DateFormats.format10.getFormat(), locales.get(0));

                final var parseResult = new ParseResult();
                final var recordSummary = new RecordSummary();
                recordSummary.startTime = startTime;
                recordSummary.endTime = System.currentTimeMillis();
                recordSummary.date = dateFormat.format(startTime);
                recordSummary.time = timeFormat.format(startTime);

                // sample positions of the packets with an event bit set
                final var events = new ArrayList<Integer>();
                for (int i = 0; i < packets.size(); i++)
                {
                    if (packets.get(i) != null && (packets.get(i).eventBit1Set || packets.get(i).eventBit2Set))
                    {
                        events.add(i * 16);
                    }
                }

                recordSummary.eventPoints = events;
                packets.clear();

                // split the samples into chunks of at most maxChunkSize
                int maxChunkSize = 20000;
                // For example, 45000 samples give ceil(2.25) = 3 chunks: 0–20000, 20000–40000, and
                // 40000–45000 for the last chunk, which always runs to the end. An exact multiple
                // such as 40000 gives 2 full chunks.
                int chunkCount = (int) Math.ceil((float) recordedSamples.size() / (float) maxChunkSize);
                final var chunks = new ArrayList<WaveformSeries>();
                for (int i = 0; i < chunkCount; i++)
                {
                    final var startIndex = i * maxChunkSize;
                    final var endIndex = (i + 1) * maxChunkSize;
                    final var waveformSeries = new WaveformSeries();
                    waveformSeries.signalId = startTime;
                    if (i == chunkCount - 1)
                    {
                        waveformSeries.values = recordedSamples.subList(startIndex, recordedSamples.size());
                        chunks.add(waveformSeries);
                    }
                    else
                    {
                        waveformSeries.values = recordedSamples.subList(startIndex, endIndex);
                        chunks.add(waveformSeries);
                    }
                }

                parseResult.chunks = chunks;
                parseResult.summary = recordSummary;

                final var backgroundExecutor = BackgroundExecutor.getInstance();
                // Saving runs on the shared background executor. The same ParseResult is also
                // placed first in the review list's adapter items.
                backgroundExecutor.executor.submit(new RecordTask(backgroundExecutor, parseResult));
                ((ChartAdapter) ((RecyclerView) deviceModel().reviewFragment.requireView().findViewById(R.id.chart_list)).getAdapter())
                        .items.add(0, parseResult);
            }
        }
        else
        {
            // Without a live connection, the device scan screen opens and no session starts.
            if (homeActivity().bluetoothService == null || homeActivity().bluetoothService.isDisconnected())
            {
                final Bundle bundle = new Bundle();
                final TypedArray iconCrossViews = getResources().obtainTypedArray(R.array.icon_cross_views);
                bundle.putInt(StartupMode.None.name(), R.id.mnuConnect);
                requireActivity().findViewById(R.id.mnuConnect);
                homeActivity().showFragment(bundle, DeviceScanFragment.class, iconCrossViews.getResourceId(0, 0), homeActivity().getSupportFragmentManager(), R.id.mnuConnect, (TextView) requireActivity().findViewById(R.id.txtConnectDevice));
                iconCrossViews.recycle();
                return;
            }

            // reset chart
            resetChart();

            ecgPanel = EcgPanel.attach(requireActivity().findViewById(R.id.view_drawer));
            ((TextView) (ecgPanel.root.findViewById(R.id.text_heart_rate))).setTextSize(30);
            ecgPanel.start();

            // start recording
            final var startBurstData = BluetoothService.Command.START_ECG_BURST_DATA;
            final var command = startBurstData.getCommand();
            final var result = homeActivity().bluetoothService.enqueueCommand(command);
            // A start command that fails to queue drops the connection, so onConnectionChanged can
            // update the UI.
            if (!result)
            {
                Logger.log("start ecg burst command failed!");
                homeActivity().bluetoothService.disconnect();
            }
        }
    }

    // Samples equal to 5000 mark a lead-off, samples equal to Float.MAX_VALUE mark lost packets.
    public final void handleEcgPacket(byte[] message)
    {
        // Packets are rejected before parsing unless a session is running, the packet is exactly
        // 100 bytes long, PacketCodec does not flag it as non-ECG, and it does not start with the
        // bytes FF E1.
        if (!recording
                || message.length != 100
                || PacketCodec.isNonEcgPacket(message)
                || (message.length >= 2 && Arrays.equals(Arrays.copyOfRange(message, 0, 2), new byte[]{(byte) 0xFF, (byte) 0xE1})))
        {
            Logger.log("Error ecg!");
            return;
        }

        final var newPacket = new SensorDataPacket(message);
        var packageValues = newPacket.pointValues;
        var packageCounter = newPacket.packageCounter;
        var batteryVoltage = newPacket.deviceVoltage;

        // The battery value is smoothed before the header and checksum checks, so packets that
        // fail those checks still contribute it.
        deviceModel().smoothValue(batteryVoltage);

        if(!newPacket.valid)
        {
            Logger.log("Incorrect header/footer");
            return;
        }

        if(!newPacket.checksumValid)
        {
            Logger.log("Incorrect check sum " + BluetoothService.bytesToHex(newPacket.checksum));
            return;
        }

        if (packets.isEmpty())
        {
            newPacket.inSequence = true;
            startTime = System.currentTimeMillis();
        }
        else
        {
            // The one-byte counter counts up to 255 and then returns to 0, so 255 followed by 0
            // counts as in sequence. For example, 41 after 40 is in sequence, but 43 after 40 is
            // not.
            final int lastCounter = packets.get(packets.size() - 1).packageCounter;
            final var lastOfPrevious = lastCounter == 255;
            final var firstOfCurrent = packageCounter == 0;
            final var nextContinuesPrevious = lastCounter + 1 == packageCounter;
            // the package counter wraps around after 255
            newPacket.inSequence = lastOfPrevious && firstOfCurrent || nextContinuesPrevious;
        }

        // The first sample not plotted yet: the gap blocks below are plotted with the packet.
        final int firstNew = samples.size();
        if (!newPacket.inSequence)
        {
            mainHandler.post(new ChartActionRunnable(this, 9));

            Log.d("ContentValues", "last counter: " + packets.get(packets.size() - 1).packageCounter + ", current counter: " + packageCounter);
            // fill the gap of lost packets with empty blocks
            final var firstLostCounter =  (packets.get(packets.size() - 1).packageCounter + 1) % 256;
            for (int i = firstLostCounter; i != packageCounter; i = (i + 1) % 256)
            {
                packets.add(null);
                samples.addAll(EMPTY_BLOCK);

                // Until 256 samples exist, samples are only passed through the filter to settle
                // it, and nothing is plotted.
                if (samples.size() <= 256 && deviceModel().isFilterEnabled())
                {
                    for (int p = samples.size() - 16; p < samples.size() - 1; p++)
                    {
                        if (Float.compare(5000.0F, samples.get(p)) == 0)
                        {
                            ecgFilter.filter(new double[]{0.0});
                        }
                        else if (Float.compare(Float.MAX_VALUE, samples.get(p)) != 0)
                        {
                            ecgFilter.filter(new double[]{samples.get(p)});
                        }
                    }
                }
            }
        }

        packets.add(newPacket);

        final boolean addLeadOff = newPacket.leadOff;

        final var rawPackageValues = newPacket.rawPointValues;

        if (addLeadOff)
        {
            // A lead-off packet keeps its sample count but replaces every value with the 5000
            // sentinel, so positions stay aligned with packet indexes.
            for (int i = 0; i < packageValues.size(); i++)
            {
                samples.add(5000.0F);
            }
            heartRate = -1;
        }
        else
        {
            samples.addAll(packageValues);

            for (int i = 0; i < rawPackageValues.size(); i++)
            {
                // Peaks are detected on the raw values. Each is stored as sampleOffset plus its
                // index in the packet, so ring entries are positions in received samples only, and
                // lost blocks are not counted.
                if (QRSUtil.QRSDet(rawPackageValues.get(i), 0) != 0)
                {
                    // add a peak on its position in sample
                    QRSUtil.buffer[QRSUtil.bufferIndex++ % QRSUtil.bufferLength] = sampleOffset + i;
                    // The modulo keeps bufferIndex on the oldest slot, which the next peak will
                    // overwrite.
                    QRSUtil.bufferIndex %= QRSUtil.bufferLength;
                }
            }

            // heart rate from the span between the oldest and the newest buffered peak (256 samples per second)
            int bufferLength = QRSUtil.bufferLength;
            int firstBufferPeak = QRSUtil.buffer[QRSUtil.bufferIndex];
            int lastBufferPeak = QRSUtil.buffer[(QRSUtil.bufferIndex + bufferLength - 1) % bufferLength];
            // Until the ring holds eight peaks, the rate keeps its last value (-1 after a reset).
            float bufferDurationSeconds = (lastBufferPeak - firstBufferPeak) / 256.0F;
            // For example, with eight slots whose peaks span 1792 samples (7 s), there are 7
            // intervals in 7 s, which gives 7 / 7 × 60 = 60 bpm.
            if (QRSUtil.buffer[bufferLength - 1] != 0) heartRate = Math.round((bufferLength - 1) / bufferDurationSeconds * 60.0F);
        }

        final boolean isFilterEnabled = deviceModel().isFilterEnabled();

        if (samples.size() <= 256)
        {
            if (isFilterEnabled)
            {
                // Feeds this packet's final 16 samples into the filter, with lead-off as 0 and
                // loss skipped, so that the filter state is warm when plotting begins.
                for (int p = samples.size() - 16; p < samples.size(); p++)
                {
                    if (Float.compare(5000.0F, samples.get(p)) == 0)
                    {
                        ecgFilter.filter(new double[]{0.0});
                    }
                    else if (Float.compare(Float.MAX_VALUE, samples.get(p)) != 0)
                    {
                        ecgFilter.filter(new double[]{samples.get(p)});
                    }
                }
            }
        }
        else
        {
            // if we've reached a certain time, then implement sliding window
            if (position > 512 * 300)
            {
                var firstBlock = samples.subList(0, 16);
                packets.remove(0);

                for (int i = 0; i < ecgSeries.getItemCount(); i++)
                {
                    final var x = ecgSeries.getX(i);
                    // Keeps only points inside the last 153600 positions and removes the older
                    // ones. The index is stepped back after each removal so that no point is
                    // skipped.
                    if (x >= position - 512 * 300) continue;

                    ecgSeries.remove(i);
                    i--;
                }

                for (int i = 0; i < 16; i++)
                {
                    // Index 2 is the oldest state run. When a run empties, its series and renderer
                    // are both removed, so the next run moves to index 2 and keeps the series and
                    // renderer lists paired.
                    dataSet.getSeriesAt(2).removeWithoutInitRange(0);
                    if (dataSet.getSeriesAt(2).getItemCount() == 0) { dataSet.removeSeries(2); renderer.removeSeriesRenderer(renderer.getSeriesRendererAt(2)); }
                    dataSet.getSeriesAt(2).setMinX(dataSet.getSeriesAt(2).getX(0));
                }

                // Clearing the subList view removes the first 16 samples from samples itself.
                firstBlock.clear();

                for (int i = 0; i < markerSeries.getItemCount(); i++)
                {
                    final var x = markerSeries.getX(i);
                    if (x >= position - 512 * 300) continue;

                    markerSeries.remove(i);
                    i--;
                }
            }

            // Plots only samples not yet drawn, starting no earlier than 256. When the window has
            // just dropped 16 samples, firstNew, taken before the drop, is 16 too high, so it is
            // shifted back.
            for (int p = Math.max(256, firstNew) - (position > 512 * 300 ? 16 : 0); p < samples.size(); p++)
            {
                if (Float.compare(Float.MAX_VALUE, samples.get(p)) == 0)
                {
                    leadState = EcgSignalState.LOSS;

                    // Loss points go to the ECG series at 0 rather than to a run series. Any
                    // sample after a loss therefore opens a new lead-off or normal series.
                    ecgSeries.add(position++, 0.0);
                }
                else if (Float.compare(5000.0F, samples.get(p)) == 0)
                {
                    if (leadState != EcgSignalState.LEAD_OFF)
                    {
                        leadState = EcgSignalState.LEAD_OFF;

                        dataSet.addSeries(new ChartSeries(""));
                        final int color = Color.rgb(255, 140, 0);
                        final SeriesRenderer leadOffRenderer = createSeriesRenderer(color, PointStyle.CIRCLE, true, 0, color, false);
                        leadOffRenderer.setLineWidth(3);
                        this.renderer.addSeriesRenderer(leadOffRenderer);
                    }

                    // During lead-off, the filter is fed 0 so its state follows the flat line that
                    // is drawn.
                    dataSet.getSeriesAt(dataSet.getSeriesCount() - 1).add(
                            position++, isFilterEnabled ? ecgFilter.filter(new double[]{0})[0] : 0.0);

                    // Mode 2 is posted to the main thread for every lead-off point plotted.
                    mainHandler.post(new ChartActionRunnable(this, 2));
                }
                else
                {
                    // A change into NORMAL opens a black series, so every normal stretch is drawn
                    // as its own run.
                    if (leadState != EcgSignalState.NORMAL)
                    {
                        leadState = EcgSignalState.NORMAL;

                        dataSet.addSeries(new ChartSeries(""));
                        renderer.addSeriesRenderer(createSeriesRenderer(Color.BLACK, PointStyle.CIRCLE, true, 0, Color.BLACK, false));
                    }

                    double value = samples.get(p);

                    dataSet.getSeriesAt(dataSet.getSeriesCount() - 1).add(
                            position++, isFilterEnabled ? ecgFilter.filter(new double[]{value})[0] : value);
                }
            }

            // mark packets with an event bit set
            if (newPacket.eventBit1Set || newPacket.eventBit2Set)
            {
                int seriesIndex = dataSet.getSeriesCount() - 1;
                // The marker sits at the first position of this packet's block, 16 points back. It
                // takes the Y of the last point in the newest series.
                markerSeries.add(position - 16, dataSet.getSeriesAt(seriesIndex).getY(dataSet.getSeriesAt(seriesIndex).getItemCount() - 1));
            }
        }

        // The count advances for lead-off packets too, because their raw values are still counted
        // even though their peaks are not detected.
        sampleOffset += rawPackageValues.size();
    }

    /**
     * INITIAL holds after a reset until the first sample is plotted. The other states record which
     * kind of sample was plotted last and decide when a new series must open.
     */
    public enum EcgSignalState
    {
        INITIAL, NORMAL, LOSS, LEAD_OFF
    }

    public EcgSignalState leadState = EcgSignalState.INITIAL;

    /**
     * Lets handleEcgPacket post UI work to the main thread.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
}
