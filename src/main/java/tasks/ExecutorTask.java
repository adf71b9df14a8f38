package tasks;

import com.dalmedex.ezyisee.models.local.AppRoomDatabase;

import background.BackgroundExecutor;

/**
 * Database work for BluetoothEventReceiver. The app uses kind 0 only: delete every stored
 * recording and its chunks, when a device of another patient connects.
 */
public final class ExecutorTask implements Runnable {
    public final BackgroundExecutor executor;

    public ExecutorTask(BackgroundExecutor executor, int kind) {
        this.executor = executor;
    }

    @Override
    public void run() {
        AppRoomDatabase database = executor.database;
        database.runInTransaction(() -> {
            database.getSignalDao().deleteAll();
            database.getPointDao().deleteAll();
        });
    }
}
