/*
 * Builds an in-memory Room database, stores 1000 recording summaries with one waveform chunk each,
 * then loads them all back through the signal DAO and checks that every recording returns exactly
 * its own single chunk.
 */
package app.signal.dao;

import static org.junit.Assert.assertEquals;

import androidx.room.Room;

import com.dalmedex.ezyisee.models.entity.ParseResult;
import com.dalmedex.ezyisee.models.entity.RecordSummary;
import com.dalmedex.ezyisee.models.entity.WaveformSeries;
import com.dalmedex.ezyisee.models.local.AppRoomDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SignalDaoTest {
    @Test
    public void moreThan999RecordingsEachGetTheirOwnChunks() throws Exception {
        AppRoomDatabase database = Room.inMemoryDatabaseBuilder(RuntimeEnvironment.getApplication(), AppRoomDatabase.class)
                .allowMainThreadQueries().build();
        // The loop runs to 1000, one more than the 999 in the test name. startTime and endTime
        // both carry the loop id, so each loaded summary can be told apart.
        for (int id = 1; id <= 1000; id++) {
            RecordSummary summary = new RecordSummary();
            summary.startTime = id;
            summary.endTime = id;
            database.getSignalDao().insert(summary);
            WaveformSeries chunk = new WaveformSeries();
            // The chunk is linked by assuming that the summary just inserted received key id. The
            // final check confirms this link by matching the chunk value to startTime.
            chunk.signalId = id;
            chunk.values = List.of((float) id);
            database.getPointDao().insert(List.of(chunk));
        }
        List<ParseResult> loaded = database.getSignalDao().getAllSignals();
        assertEquals(1000, loaded.size());
        for (ParseResult result : loaded) {
            assertEquals(1, result.chunks.size());
            assertEquals(List.of((float) result.summary.startTime), ((WaveformSeries) result.chunks.get(0)).values);
        }
    }
}
