package callback;

import androidx.room.RoomOpenHelper;
import androidx.sqlite.db.SupportSQLiteDatabase;

import com.dalmedex.ezyisee.models.local.AppRoomDatabase_Impl;

/**
 * The schema of AppRoomDatabase: SignalEntity holds one recording (its id is the start time),
 * PointEntity its sample chunks (signalId is the recording's id), SetUpEntity only an id.
 */
public final class OpenHelperCallback extends RoomOpenHelper.Delegate {
    /** database is the one this schema belongs to; no step here needs it. */
    public OpenHelperCallback(int version, AppRoomDatabase_Impl database) {
        super(version);
    }

    @Override
    public void createAllTables(SupportSQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS `SignalEntity` (`id` INTEGER NOT NULL, `millis` INTEGER NOT NULL, `date` TEXT, `time` TEXT, `eventPoints` TEXT, PRIMARY KEY(`id`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS `PointEntity` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `signalId` INTEGER NOT NULL, `list` TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS `SetUpEntity` (`id` INTEGER NOT NULL, PRIMARY KEY(`id`))");
    }

    @Override
    public void dropAllTables(SupportSQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS `SignalEntity`");
        db.execSQL("DROP TABLE IF EXISTS `PointEntity`");
        db.execSQL("DROP TABLE IF EXISTS `SetUpEntity`");
    }

    @Override
    public void onCreate(SupportSQLiteDatabase db) {
    }

    @Override
    public void onOpen(SupportSQLiteDatabase db) {
    }
}
