package background;

import com.dalmedex.ezyisee.models.local.AppRoomDatabase;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The app's one place for database work: the database, opened by BackgroundTask at start-up, and
 * one thread that runs the database tasks in the order they are submitted.
 */
public final class BackgroundExecutor {
    private static BackgroundExecutor instance;

    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    public volatile AppRoomDatabase database;

    public static synchronized BackgroundExecutor getInstance() {
        if (instance == null) {
            instance = new BackgroundExecutor();
        }
        return instance;
    }
}
