package tasks;

import android.content.Context;
import android.os.AsyncTask;

import androidx.room.Room;

import com.dalmedex.ezyisee.models.local.AppRoomDatabase;

import background.BackgroundExecutor;

/**
 * Start-up work off the UI thread. The app uses kind 1 only: open the database file with the
 * application context and hand the database to the executor.
 */
public final class BackgroundTask extends AsyncTask<Context, Void, Void> {
    public final BackgroundExecutor executor;

    public BackgroundTask(int kind, BackgroundExecutor executor) {
        this.executor = executor;
    }

    @Override
    protected Void doInBackground(Context... contexts) {
        AppRoomDatabase database = Room.databaseBuilder(contexts[0], AppRoomDatabase.class, "ezyisee.db").build();
        executor.database = database;
        database.getOpenHelper().getWritableDatabase();
        return null;
    }
}
