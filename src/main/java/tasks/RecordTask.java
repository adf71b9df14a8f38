/*
 * Inserts a recording's summary row and its chunk rows through the executor's Room database inside
 * one transaction, so both inserts persist or neither does; run needs executor.database already
 * set, which BackgroundTask.doInBackground does.
 */
package tasks;

import com.dalmedex.ezyisee.models.entity.ParseResult;
import com.dalmedex.ezyisee.models.local.AppRoomDatabase;

import background.BackgroundExecutor;

/** Stores a stopped recording: its SignalEntity row and its PointEntity chunks, all or nothing. */
public final class RecordTask implements Runnable {
    public final BackgroundExecutor executor;
    public final ParseResult parseResult;

    public RecordTask(BackgroundExecutor executor, ParseResult parseResult) {
        this.executor = executor;
        this.parseResult = parseResult;
    }

    @Override
    public void run() {
        AppRoomDatabase database = executor.database;
        database.runInTransaction(() -> {
            database.getSignalDao().insert(parseResult.summary);
            database.getPointDao().insert(parseResult.chunks);
        });
    }
}
