package tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dalmedex.ezyisee.models.entity.ParseResult;
import com.dalmedex.ezyisee.models.entity.RecordSummary;
import com.dalmedex.ezyisee.models.entity.WaveformSeries;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import background.BackgroundExecutor;
import loading.LoadTask;

@RunWith(RobolectricTestRunner.class)
public class RecordTaskTest {
    /** A stopped recording as EcgRecordingFragment.stopRecording builds it: chunks of 20,000. */
    public static ParseResult recording(long startTime, List<Float> samples, List<Integer> events) {
        ParseResult result = new ParseResult();
        result.packet = new RecordSummary();
        result.packet.startTime = startTime;
        result.packet.endTime = startTime;
        result.packet.entries = events;
        result.records = new ArrayList<WaveformSeries>();
        for (int start = 0; start < samples.size(); start += 20000) {
            WaveformSeries chunk = new WaveformSeries();
            chunk.endTime = startTime;
            chunk.values = samples.subList(start, Math.min(start + 20000, samples.size()));
            result.records.add(chunk);
        }
        return result;
    }

    public static List<Float> samples(int count) {
        List<Float> samples = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            samples.add((i % 700 - 350) * 0.000381469727f);
        }
        return samples;
    }

    @Test
    public void recordingsAreStoredReadBackNewestFirstAndWiped() throws Exception {
        BackgroundExecutor executor = BackgroundExecutor.getInstance();
        new BackgroundTask(1, executor).execute(RuntimeEnvironment.getApplication()).get();
        assertTrue(executor.database.isOpen());

        List<Float> longSamples = samples(45000);
        executor.executor.submit(new RecordTask(executor, recording(1000L, longSamples, List.of(16, 320)))).get();
        executor.executor.submit(new RecordTask(executor, recording(2000L, samples(100), List.of()))).get();

        List<ParseResult> loaded = executor.executor.submit(new LoadTask(executor)).get();
        assertEquals(2, loaded.size());
        assertEquals(2000L, loaded.get(0).packet.startTime);
        assertEquals(samples(100), ((WaveformSeries) loaded.get(0).records.get(0)).values);
        ParseResult older = loaded.get(1);
        assertEquals(List.of(16, 320), older.packet.entries);
        assertEquals(3, older.records.size());
        List<Float> stored = new ArrayList<>();
        for (Object chunk : older.records) {
            stored.addAll(((WaveformSeries) chunk).values);
        }
        assertEquals(longSamples, stored);
        assertEquals(longSamples.get(44999), ((WaveformSeries) older.records.get(2)).toDoubleArray()[4999], 0);

        executor.executor.submit(new ExecutorTask(executor, 0)).get();
        assertTrue(executor.executor.submit(new LoadTask(executor)).get().isEmpty());
    }
}
