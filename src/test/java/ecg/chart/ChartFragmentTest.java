/*
 * Robolectric tests for the Review tab's chart list. Setup stores two recordings through
 * RecordTask on the background executor, binds a BluetoothService, launches HomeActivity and opens
 * Review, then runs the main looper until both rows have charts. Each row keeps its own zoom, gain
 * and scroll in its renderer, and assertSeries checks the plotted trace and event marker against a
 * SampleBuffer run over the raw samples. The tests drive rows through clicks, key presses, touches
 * and direct ChartLoader threads, and use waitFor because charts are loaded off the UI thread.
 */
package ecg.chart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalmedex.ezyisee.HomeActivity;
import com.dalmedex.ezyisee.R;
import com.dalmedex.ezyisee.models.entity.ParseResult;
import com.dalmedex.ezyisee.models.entity.RecordSummary;
import com.dalmedex.ezyisee.models.entity.WaveformSeries;
import com.usvigilant.www.smartclipsdk.bluetooth.BluetoothService;

import org.achartengine.model.XYSeries;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

import background.BackgroundExecutor;
import signal.SampleBuffer;
import tasks.BackgroundTask;
import tasks.RecordTask;

@RunWith(RobolectricTestRunner.class)
public class ChartFragmentTest {
    /**
     * 1256 and 8256 samples plot as 1000 and 8000 points once the first 256 are dropped, shorter
     * and longer than the default 1500-point window.
     */
    private final List<Float> older = samples(1256);
    private final List<Float> newer = samples(8256);
    private HomeActivity activity;
    private RecyclerView list;

    /** Two recordings stored as a stopped UG02 recording stores them, then the app started and the Review tab opened. */
    @Before
    public void startWithTwoRecordings() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The START_TUTORIAL flag is written false before HomeActivity starts.
        app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).edit().putBoolean("START_TUTORIAL", false).commit();
        BackgroundExecutor executor = BackgroundExecutor.getInstance();
        // Each get() blocks until its task is done, so both recordings are stored before the
        // activity is launched.
        new BackgroundTask(1, executor).execute(app).get();
        executor.executor.submit(new RecordTask(executor, stored(1000L, "2024-05-01", "09:00:00", older, 300))).get();
        executor.executor.submit(new RecordTask(executor, stored(2000L, "2024-05-02", "10:30:00", newer, 4000))).get();
        // bindService calls from the app are answered with this service's binder.
        BluetoothService service = Robolectric.setupService(BluetoothService.class);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(app, BluetoothService.class), service.onBind(null));
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClassName(app, HomeActivity.class.getName());
        activity = Robolectric.buildActivity(HomeActivity.class, launcher).setup().get();
        activity.findViewById(R.id.mnuReview).performClick();
        list = activity.findViewById(R.id.chart_list);
        // Charts are built after background loading, so the main looper is run until both holders
        // exist and have a graphView.
        waitFor(() -> list.getChildCount() == 2 && row(0).graphView != null && row(1).graphView != null);
    }

    /** A stopped recording as EcgRecordingFragment.toggleRecording builds it: chunks of 20,000. */
    private static ParseResult recording(long startTime, List<Float> samples, List<Integer> events) {
        ParseResult result = new ParseResult();
        result.summary = new RecordSummary();
        result.summary.startTime = startTime;
        result.summary.endTime = startTime;
        result.summary.eventPoints = events;
        result.chunks = new ArrayList<WaveformSeries>();
        // Split into 20,000-sample chunks that share the start time as signalId: 8256 samples give
        // one chunk, 45,000 would give three.
        for (int start = 0; start < samples.size(); start += 20000) {
            WaveformSeries chunk = new WaveformSeries();
            chunk.signalId = startTime;
            chunk.values = samples.subList(start, Math.min(start + 20000, samples.size()));
            result.chunks.add(chunk);
        }
        return result;
    }

    private static List<Float> samples(int count) {
        List<Float> samples = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            // A sawtooth repeating every 700 samples, from -350 to 349 raw units times the scale
            // factor.
            samples.add((i % 700 - 350) * 0.000381469727f);
        }
        return samples;
    }

    private static ParseResult stored(long time, String date, String clock, List<Float> samples, int event) {
        ParseResult result = recording(time, samples, List.of(event));
        result.summary.date = date;
        result.summary.time = clock;
        return result;
    }

    private ChartViewHolder row(int position) {
        return (ChartViewHolder) list.findViewHolderForAdapterPosition(position);
    }

    /** Runs the UI thread (frames included) until the condition holds, for at most 5 s. */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The deadline is wall-clock time; each pass advances the main looper by 20 ms of virtual
        // time and sleeps 10 ms so background loaders can progress.
        for (long end = System.currentTimeMillis() + 5000; !condition.getAsBoolean(); Thread.sleep(10)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    private static void assertSeries(List<Float> samples, int event, boolean filtered, ChartViewHolder row) {
        double[] expected = new double[samples.size()];
        // A fresh filter fed one sample at a time gives the expected value at each index, which
        // the chart must match to within 1e-9.
        SampleBuffer filter = new SampleBuffer();
        for (int i = 0; i < expected.length; i++) {
            expected[i] = filtered ? filter.filter(new double[]{samples.get(i)})[0] : samples.get(i);
        }
        XYSeries trace = row.dataset.getSeriesAt(2);
        // Series 2 is the trace: the first 256 samples are not plotted and x restarts at 0, so
        // point i holds sample i + 256.
        assertEquals(samples.size() - 256, trace.getItemCount());
        for (int i = 0; i < trace.getItemCount(); i++) {
            assertEquals(i, trace.getX(i), 0);
            assertEquals(expected[i + 256], trace.getY(i), 1e-9);
        }
        // Series 1 holds the event marker, shifted by the same 256: the event at 4000 appears at x
        // 3744 with the height of sample 4000.
        XYSeries markers = row.dataset.getSeriesAt(1);
        assertEquals(1, markers.getItemCount());
        assertEquals(event - 256, markers.getX(0), 0);
        assertEquals(expected[event], markers.getY(0), 1e-9);
    }

    @Test
    public void reviewShowsStoredRecordingsNewestFirstWithOwnZoomGainSeekAndFilter() throws Exception {
        // Row 0 is the recording with the later start time, so rows are newest first.
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("2024-05-02 10:30:00", ((TextView) row(0).itemView.findViewById(R.id.chart_title)).getText().toString());
        assertEquals("2024-05-01 09:00:00", ((TextView) row(1).itemView.findViewById(R.id.chart_title)).getText().toString());
        assertSeries(newer, 4000, true, row(0));
        assertSeries(older, 300, true, row(1));

        // Only row 0's renderer changes: its window widens from the default 1500 to 3000 x units
        // and a value of 1 plots at 4 with the y axis up to 4, while row 1 keeps 1500, 1 and 2.
        row(0).itemView.findViewById(R.id.zoomSixty).performClick();
        row(0).itemView.findViewById(R.id.gainTwoMillivolt).performClick();
        assertEquals(3000, row(0).renderer.getXAxisMax() - row(0).renderer.getXAxisMin(), 0);
        assertEquals(4, row(0).renderer.getYAxisMax(), 0);
        assertEquals(4, row(0).renderer.plotY(1), 0);
        assertEquals(1500, row(1).renderer.getXAxisMax() - row(1).renderer.getXAxisMin(), 0);
        assertEquals(2, row(1).renderer.getYAxisMax(), 0);
        assertEquals(1, row(1).renderer.plotY(1), 0);

        SeekBar seekBar = row(0).itemView.findViewById(R.id.rhythmSeekBar);
        // One right key press moves the seek bar, and the window's left edge follows its progress
        // with the width kept at 3000.
        seekBar.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        assertTrue(seekBar.getProgress() > 0);
        assertEquals(seekBar.getProgress(), row(0).renderer.getXAxisMin(), 0);
        assertEquals(seekBar.getProgress() + 3000, row(0).renderer.getXAxisMax(), 0);

        // The current chart views, kept so the wait below can tell when both rows have rebuilt
        // charts.
        Set<View> shown = Set.of(row(0).graphView, row(1).graphView);
        activity.findViewById(R.id.mnuSetting).performClick();
        // Turning the filter off while Settings is shown makes both rows rebuild on return; the
        // rebuilt charts show raw samples, yet row 0 keeps its 3000-wide zoom and its gain.
        activity.appState.setFilterEnabled(false);
        activity.findViewById(R.id.mnuReview).performClick();
        waitFor(() -> row(0) != null && row(1) != null && !shown.contains(row(0).graphView) && !shown.contains(row(1).graphView));
        assertSeries(newer, 4000, false, row(0));
        assertSeries(older, 300, false, row(1));
        assertEquals(3000, row(0).renderer.getXAxisMax() - row(0).renderer.getXAxisMin(), 0);
        assertEquals(4, row(0).renderer.plotY(1), 0);
    }

    @Test
    public void zoomIsClampedToTheRecording() throws Exception {
        SeekBar shortBar = row(1).itemView.findViewById(R.id.rhythmSeekBar);
        // Row 1 has 1000 points, under the 1500-point window, so there is nothing to seek;
        // widening to 3000 keeps the window at 0 to 3000 and the bar stays off.
        assertFalse(shortBar.isEnabled());
        row(1).itemView.findViewById(R.id.zoomSixty).performClick();
        assertEquals(0, row(1).renderer.getXAxisMin(), 0);
        assertEquals(3000, row(1).renderer.getXAxisMax(), 0);
        assertFalse(shortBar.isEnabled());

        View chartView = row(0).graphView;
        long t = SystemClock.uptimeMillis();
        // A drag from x 300 to x 0 at y 50 moves the window right, and the seek bar progress
        // tracks the new left edge.
        for (int[] touch : new int[][]{{MotionEvent.ACTION_DOWN, 300}, {MotionEvent.ACTION_MOVE, 0}, {MotionEvent.ACTION_UP, 0}}) {
            chartView.dispatchTouchEvent(MotionEvent.obtain(t, t, touch[0], touch[1], 50, 0));
        }
        SeekBar longBar = row(0).itemView.findViewById(R.id.rhythmSeekBar);
        assertTrue(row(0).renderer.getXAxisMin() > 0);
        assertEquals((int) row(0).renderer.getXAxisMin(), longBar.getProgress());
        // A drag far past the end is clamped: the left edge stops at 8000 - 1500 = 6500.
        chartView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, -100 * chartView.getWidth(), 50, 0));
        assertEquals(8000 - 1500, row(0).renderer.getXAxisMin(), 0);

        // Widening to 6000 while at 6500 pulls the left edge back to 2000 so the window ends at
        // the last point; the seek bar range becomes 8000 - 6000 = 2000 and its progress follows.
        row(0).itemView.findViewById(R.id.zoomOneTwenty).performClick();
        assertEquals(2000, row(0).renderer.getXAxisMin(), 0);
        assertEquals(8000, row(0).renderer.getXAxisMax(), 0);
        assertEquals(2000, longBar.getMax());
        assertEquals(2000, longBar.getProgress());
    }

    @Test
    public void aNewerLoadCancelsAnOlderOneWaitingForTheSameRow() throws Exception {
        ChartViewHolder holder = row(0);
        ChartAdapter adapter = (ChartAdapter) list.getAdapter();
        View shown = holder.graphView;
        // updateCounter hands a ticket to each loader for this row; like updating, it is read and
        // written under holder.lock.
        int tickets = holder.updateCounter;
        // While updating is true the test expects loaders for this row to wait rather than show
        // their chart.
        synchronized (holder.lock) {
            holder.updating = true; // the row's previous chart is still on its way to the screen
        }
        Thread older = new Thread(new ChartLoader(adapter, activity, stored(3000L, "", "", samples(600), 400), holder));
        older.start();
        // The counter rising by one means the older loader holds its ticket; only then is the
        // newer one started, which fixes their order.
        waitFor(() -> {
            synchronized (holder.lock) {
                return holder.updateCounter == tickets + 1;
            }
        });
        Thread newer = new Thread(new ChartLoader(adapter, activity, stored(4000L, "", "", samples(700), 500), holder));
        newer.start();
        // The older loader has to end within 5 s while the row is still busy, so it gave up
        // instead of waiting, its ticket outdated by the newer one.
        older.join(5000);
        assertFalse(older.isAlive());

        // Releasing the row lets the newer loader show its chart: 700 samples give 444 points and
        // the marker at 500 sits at 244.
        synchronized (holder.lock) {
            holder.updating = false;
        }
        waitFor(() -> holder.graphView != shown && !holder.updating);
        assertEquals(700 - 256, holder.dataset.getSeriesAt(2).getItemCount());
        assertEquals(500 - 256, holder.dataset.getSeriesAt(1).getX(0), 0);
    }
}
