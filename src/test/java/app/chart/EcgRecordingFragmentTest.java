/*
 * Drives the UG02 recording screen under Robolectric: each test starts the app through AppRig,
 * opens the live monitor, taps Record and feeds packets built by ug02 and beats. The assertions
 * follow the samples from the screen's raw list through the online filter into chart series split
 * into runs. On stop they follow them into chunks that LoadTask loads back from the database. Lost
 * counters are filled with Float.MAX_VALUE and lead-off packets with 5000. Other tests cover the
 * window limit, the residue-time stop, a lost service, and panning with the seek bar and the live
 * arrow.
 */
package app.chart;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.view.MotionEvent;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalmedex.ezyisee.AppRig;
import com.dalmedex.ezyisee.R;
import com.dalmedex.ezyisee.models.entity.ParseResult;
import com.dalmedex.ezyisee.models.entity.SensorDataPacket;
import com.dalmedex.ezyisee.models.entity.SensorFieldLayout;
import com.dalmedex.ezyisee.models.entity.WaveformSeries;
import com.usvigilant.www.smartclipsdk.bluetooth.BluetoothService.Command;
import com.usvigilant.www.smartclipsdk.bluetooth.BluetoothService.CommandField;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import background.BackgroundExecutor;
import chartdata.ChartSeries;
import ecg.chart.ChartAdapter;
import loading.LoadTask;
import signal.SampleBuffer;

/** The UG02 live screen, fed 100-byte packets in the patch's place. */
@RunWith(RobolectricTestRunner.class)
public class EcgRecordingFragmentTest {
    private AppRig rig;
    private EcgRecordingFragment fragment;

    /**
     * Tears down the home activity after each test so its scan loop does not run on into the next
     * one.
     */
    @After
    public void close() {
        rig.home.pause().stop().destroy();
    }

    /** A UG02 ECG packet: 16 samples of 18 bits in units of 0.000381469727 mV, residue time in s. */
    static byte[] ug02(int counter, int status, int residueTime, int[] samples) {
        // The packet is as long as the footer's end index; the first 4 bytes carry the start
        // command and the footer its fixed 2 bytes.
        byte[] p = new byte[SensorFieldLayout.Footer.endIndex];
        System.arraycopy(Command.START_ECG_BURST_DATA.getCommand(), 0, p, 0, 4);
        System.arraycopy(CommandField.FOOTER.getHex(), 0, p, SensorFieldLayout.Footer.startIndex, 2);
        p[SensorFieldLayout.Package_Counter.startIndex] = (byte) counter;
        p[SensorFieldLayout.Event_Status.startIndex] = (byte) status;
        // The value written is residueTime × 16, low byte first over 4 bytes: 3600 gives 57600 =
        // 225 × 256, so the bytes are 0, 225, 0, 0.
        for (int i = 0; i < 4; i++) p[SensorFieldLayout.Residue_Time.startIndex + i] = (byte) (residueTime * 16 >> 8 * i);
        for (int i = 0; i < 16; i++) {
            // Each sample is shifted left by 6 to fill 24 bits and stored high byte first; sample
            // 1 becomes 64, giving 0x00 0x00 0x40, and a negative sample keeps its sign in the top
            // bits.
            int at = SensorFieldLayout.valueOf("Point" + (i + 1)).startIndex, v = samples[i] << 6;
            p[at] = (byte) (v >> 16);
            p[at + 1] = (byte) (v >> 8);
            p[at + 2] = (byte) v;
        }
        int at = SensorFieldLayout.Check_Sum.startIndex;
        // The checksum byte is the sum of every earlier byte, kept to 8 bits by byte overflow, so
        // it must be filled after all other fields.
        for (int i = 0; i < at; i++) p[at] += p[i];
        return p;
    }

    /** Packet k of a 120 bpm ECG. */
    static int[] beats(int k) {
        int[] raw = new int[16];
        // Sample n sits at n / 256 s, the 256 Hz rate, and its millivolts are divided by the
        // packet unit and rounded to raw counts.
        for (int i = 0; i < 16; i++) raw[i] = (int) Math.round(AppRig.ecg((k * 16 + i) / 256.0, 120) / 0.000381469727);
        return raw;
    }

    /** Starts the app, opens the UG02 live screen and taps Record. */
    private void record(boolean filter) throws Exception {
        // filter turns the online filter on or off, as the indicator checks show; the device code
        // is set before the live monitor opens so that the UG02 screen is the one shown.
        rig = AppRig.linked(filter);
        rig.activity.appState.deviceCode = "UG02";
        rig.click(R.id.liveMonitor);
        fragment = (EcgRecordingFragment) rig.activity.getSupportFragmentManager().findFragmentByTag(String.valueOf(R.layout.fragment_ecg_recording));
        rig.click(R.id.button_record);
        assertArrayEquals(Command.START_ECG_BURST_DATA.getCommand(), rig.service.queuedCommands.get(rig.service.queuedCommands.size() - 1));
    }

    private String text(int id) {
        return ((TextView) fragment.requireView().findViewById(id)).getText().toString();
    }

    @Test
    public void recordingIsPlottedRatedScaledAndSavedToReview() throws Exception {
        record(true);
        // 15 s at 120 bpm, the counter wrapping after packet 5; packet 20 is lost, 22 has the leads off, 25 carries an event
        List<Float> sent = new ArrayList<>();
        // Counter bytes run 250 to 255 and then wrap to 0; the expected list gets 16
        // Float.MAX_VALUE slots for the packet never delivered and 16 values of 5000 for the
        // status-4 packet.
        for (int k = 0; k < 240; k++) {
            byte[] packet = ug02(250 + k, k == 22 ? 4 : k == 25 ? 1 : 0, 3600, beats(k));
            if (k == 20) {
                sent.addAll(Collections.nCopies(16, Float.MAX_VALUE));
                continue;
            }
            sent.addAll(k == 22 ? Collections.nCopies(16, 5000f) : new SensorDataPacket(packet).pointValues);
            rig.receive(packet);
        }
        // Waits until the screen's raw list has caught up; it must then equal the expected list
        // exactly, fill-ins and lead-off values included.
        AppRig.waitFor(() -> fragment.samples.size() == sent.size());
        assertEquals(sent, fragment.samples);
        AppRig.waitFor(() -> text(R.id.bpm).equals("120"));
        assertTrue(text(R.id.txtTime).matches("00:00:\\d\\d"));
        assertEquals("Online filter on", text(R.id.text_view_filter_indicator));

        // The first 256 samples only prime the filter; then x counts the samples, lost ones as 0 on series 0
        SampleBuffer filter = new SampleBuffer();
        // Rebuilds the expected plot: lost samples skip the filter but still advance n, lead-off
        // samples enter it as 0, and the first 256 outputs are dropped.
        List<Double> plotted = new ArrayList<>();
        for (int n = 0; n < sent.size(); n++) {
            float v = sent.get(n);
            if (v == Float.MAX_VALUE) continue;
            double y = filter.filter(new double[]{v == 5000f ? 0 : v})[0];
            if (n >= 256) plotted.add(y);
        }
        List<Double> drawn = new ArrayList<>();
        // Series from index 2 on are the drawn runs; read in order and joined, they must equal the
        // filtered values.
        for (int s = 2; s < fragment.dataSet.getSeriesCount(); s++) {
            ChartSeries series = fragment.dataSet.getSeriesAt(s);
            for (int i = 0; i < series.getItemCount(); i++) drawn.add(series.getY(i));
        }
        assertEquals(plotted, drawn);
        // The lost packet's series starts at x = 320 - 256 = 64 and holds its 16 points.
        assertEquals(20 * 16 - 256, fragment.ecgSeries.getX(0), 0);
        assertEquals(16, fragment.ecgSeries.getItemCount());
        // Runs: packets 16-19, 21, the lead-off one in orange, 23 on
        assertEquals(6, fragment.dataSet.getSeriesCount());
        // 2 fixed series plus 4 runs make 6; the lead-off run, series 4, starts at 22 × 16 - 256 =
        // 96 in orange, the next run is black again, and the event marker sits at 400 - 256 = 144.
        assertEquals(22 * 16 - 256, fragment.dataSet.getSeriesAt(4).getX(0), 0);
        assertEquals(Color.rgb(255, 140, 0), fragment.renderer.getSeriesRendererAt(4).getColor());
        assertEquals(Color.BLACK, fragment.renderer.getSeriesRendererAt(5).getColor());
        assertEquals(25 * 16 - 256, fragment.markerSeries.getX(0), 0);

        rig.click(R.id.amp40mm);
        // The 40 mm amplitude draws 1 mV as 4 plot units.
        assertEquals(4, fragment.renderer.plotY(1), 0);

        rig.click(R.id.button_record);
        assertArrayEquals(Command.STOP_ECG_BURST_DATA.getCommand(), rig.service.queuedCommands.get(rig.service.queuedCommands.size() - 1));
        assertEquals("Record", text(R.id.button_record));
        BackgroundExecutor executor = BackgroundExecutor.getInstance();
        // LoadTask runs on the executor's own executor service and get() blocks until it returns;
        // the joined chunks equal the raw list, not the filtered one, with fill-ins and lead-off
        // values kept.
        List<ParseResult> stored = executor.executor.submit(new LoadTask(executor)).get();
        List<Float> saved = new ArrayList<>();
        for (Object chunk : stored.get(0).chunks) saved.addAll(((WaveformSeries) chunk).values);
        assertEquals(sent, saved);
        // The event is stored by sample index, 25 × 16 = 400, without the 256 offset used on the
        // plot.
        assertEquals(List.of(25 * 16), stored.get(0).summary.eventPoints);
        ChartAdapter review = (ChartAdapter) ((RecyclerView) rig.activity.appState.reviewFragment.requireView().findViewById(R.id.chart_list)).getAdapter();
        assertEquals(stored.get(0).summary.startTime, review.items.get(0).summary.startTime);

        // Scrolled back by the seek bar, then back to live by the arrow
        SeekBar seekBar = rig.activity.findViewById(R.id.seekbar);
        // Progress 100 sets the X minimum to 100 and shows the arrow; tapping the arrow hides it
        // and puts the X maximum back on the newest position.
        seekBar.setProgress(100);
        assertEquals(100, fragment.renderer.getXAxisMin(), 0);
        assertTrue(fragment.arrowVisible);
        rig.click(R.id.imgArrow);
        assertFalse(fragment.arrowVisible);
        assertEquals(fragment.position, fragment.renderer.getXAxisMax(), 0);
        // Panned back by touch: the seek bar follows
        fragment.chartView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 50, 0));
        fragment.chartView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 200, 50, 0));
        assertTrue(fragment.renderer.getXAxisMin() < fragment.position - 1000);
        assertEquals((int) fragment.renderer.getXAxisMin(), seekBar.getProgress());
        assertTrue(fragment.arrowVisible);
        rig.click(R.id.timeScale125mm);
        assertEquals(4000, fragment.renderer.getXAxisMax() - fragment.renderer.getXAxisMin(), 0);
        assertEquals(16, fragment.renderer.getYAxisMax() - fragment.renderer.getYAxisMin(), 0);
    }

    @Test
    public void theWindowKeepsTheLast153600PointsWithTheirRenderers() throws Exception {
        record(false);
        // A lead-off run first, then normal packets until the window has moved past it
        int count = 16 + 153600 / 16 + 4;
        // count = 16 + 9600 + 4 = 9620 packets; packet 16, the first plotted after the 256 priming
        // samples, has the leads off, and k % 200 repeats the beat pattern. The position then
        // reaches 9620 × 16 - 256 = 153664, which equals (count - 16) × 16.
        for (int k = 0; k < count; k++) rig.receive(ug02(k, k == 16 ? 4 : 0, 3600, beats(k % 200)));
        AppRig.waitFor(() -> fragment.position == (count - 16) * 16);
        // The lead-off run at x 0 to 15 has been trimmed away with its renderer, which leaves the
        // 2 fixed series and one black run.
        assertEquals(3, fragment.dataSet.getSeriesCount());
        assertEquals(3, fragment.renderer.getSeriesRendererCount());
        assertEquals(Color.BLACK, fragment.renderer.getSeriesRendererAt(2).getColor());
        // Past 153,600 each packet drops the oldest 16 points, samples and its packet
        assertEquals(153600 + 16, fragment.dataSet.getSeriesAt(2).getItemCount());
        // The kept run starts at x = 153664 - 153616 = 48, and getMinX agrees with that first x.
        assertEquals(fragment.position - 153600 - 16, fragment.dataSet.getSeriesAt(2).getX(0), 0);
        assertEquals(fragment.position - 153600 - 16, fragment.dataSet.getSeriesAt(2).getMinX(), 0);
        // 256 + 153616 = 153872 raw samples, or 9617 packets of 16, so the 3 oldest of the 9620
        // packets were dropped together with their samples.
        assertEquals(256 + 153600 + 16, fragment.samples.size());
        assertEquals(fragment.packets.size() * 16, fragment.samples.size());

        // Stopped, the window is saved in chunks of at most 20,000 samples
        List<Float> kept = new ArrayList<>(fragment.samples);
        // The window is copied before stopping so that the saved chunks compare against it as it
        // was.
        rig.click(R.id.button_record);
        BackgroundExecutor executor = BackgroundExecutor.getInstance();
        List<ParseResult> stored = executor.executor.submit(new LoadTask(executor)).get();
        List<Float> saved = new ArrayList<>();
        for (Object chunk : stored.get(0).chunks) {
            assertTrue(((WaveformSeries) chunk).values.size() <= 20000);
            saved.addAll(((WaveformSeries) chunk).values);
        }
        // 153872 samples in chunks of at most 20000 need 8 chunks, since 153872 / 20000 is about
        // 7.7.
        assertEquals(8, stored.get(0).chunks.size());
        assertEquals(kept, saved);
    }

    @Test
    public void lostPacketsAcrossTheWrapAreFilledAndLeadOffHidesTheRate() throws Exception {
        record(false);
        // Counters 236 to 255, then 0, 1 and 2 are lost
        for (int k = 0; k < 140; k++) if (k < 20 || k > 22) rig.receive(ug02(236 + k, 0, 3600, beats(k)));
        // Packets 20 to 22 would carry 256, 257 and 258, written as bytes 0, 1 and 2, so the three
        // missing packets straddle the wrap.
        AppRig.waitFor(() -> text(R.id.bpm).equals("120"));
        assertEquals("", text(R.id.text_view_filter_indicator));
        // The 48 missing samples, indexes 320 to 367, are filled with Float.MAX_VALUE and plotted
        // as one 48-point series from x = 64.
        assertEquals(Collections.nCopies(48, Float.MAX_VALUE), fragment.samples.subList(20 * 16, 23 * 16));
        assertEquals(48, fragment.ecgSeries.getItemCount());
        assertEquals(20 * 16 - 256, fragment.ecgSeries.getX(0), 0);
        assertEquals(rig.activity.getString(R.string.device_connected), ShadowToast.getTextOfLatestToast());

        // Status 4 marks the leads off: the rate shows -- and the lead-off toast replaces the
        // connected one.
        rig.receive(ug02(236 + 140, 4, 3600, beats(140)));
        AppRig.waitFor(() -> text(R.id.bpm).equals("--"));
        assertEquals(rig.activity.getString(R.string.err_leadoff), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void recordingStopsAndIsSavedWhenTheResidueTimeRunsOut() throws Exception {
        record(false);
        // The 20th packet reports a residue time of 0, which stops the recording by itself, queues
        // the stop command and stores all 320 samples in one chunk.
        for (int k = 0; k < 20; k++) rig.receive(ug02(k, 0, k < 19 ? 3600 : 0, beats(k)));
        AppRig.waitFor(() -> !fragment.recording);
        assertArrayEquals(Command.STOP_ECG_BURST_DATA.getCommand(), rig.service.queuedCommands.get(rig.service.queuedCommands.size() - 1));
        assertEquals("Record", text(R.id.button_record));
        BackgroundExecutor executor = BackgroundExecutor.getInstance();
        List<ParseResult> stored = executor.executor.submit(new LoadTask(executor)).get();
        assertEquals(20 * 16, ((WaveformSeries) stored.get(0).chunks.get(0)).values.size());

        // With the service gone, Record opens the Connect tab
        rig.activity.serviceConnection.onServiceDisconnected(null);
        rig.click(R.id.button_record);
        assertTrue(rig.scanFragment().isVisible());
    }

    @Test
    public void timeScaleTapsWhileRecordingKeepTheViewAtTheNewestData() throws Exception {
        record(false);
        for (int k = 0; k < 300; k++) rig.receive(ug02(k, 0, 3600, beats(k)));
        // 300 packets minus 256 priming samples put the position at 4544; the wait also needs the
        // view's right edge to have reached it.
        AppRig.waitFor(() -> fragment.position == 300 * 16 - 256 && fragment.renderer.getXAxisMax() == fragment.position);
        // Then a finger pan back holds the view while data comes; after a tap on the arrow it follows again
        rig.tapTimeScalesThenPanBack(fragment, () -> fragment.position, R.id.timeScale50mm, R.id.timeScale125mm, R.id.timeScale25mm);
        // The X minimum after the pan is kept; 20 more packets move the position to 4864, and 200
        // ms gives any late view update time to happen, yet the view must not have moved.
        double held = fragment.renderer.getXAxisMin();
        for (int k = 300; k < 320; k++) rig.receive(ug02(k, 0, 3600, beats(k)));
        AppRig.waitFor(() -> fragment.position == 320 * 16 - 256);
        Thread.sleep(200);
        assertEquals(held, fragment.renderer.getXAxisMin(), 0);
        // A tap on the arrow resumes following: the X maximum reaches the position and the arrow
        // hides.
        rig.click(R.id.imgArrow);
        AppRig.waitFor(() -> fragment.renderer.getXAxisMax() == fragment.position);
        assertFalse(fragment.arrowVisible);
    }
}
