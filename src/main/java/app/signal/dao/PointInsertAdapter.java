package app.signal.dao;

import com.dalmedex.ezyisee.models.local.AppRoomDatabase_Impl;

/**
 * Uses the same columns as the PointEntity insert in EntityInsertAdapter, but a clashing id aborts
 * instead of replacing.
 */
public final class PointInsertAdapter extends androidx.room.c_2 {
    @Override
    public final String c() {
        return "INSERT OR ABORT INTO `PointEntity` (`id`,`signalId`,`list`) VALUES (nullif(?, 0),?,?)";
    }

    public PointInsertAdapter(AppRoomDatabase_Impl appRoomDatabase_Impl) {
        super(appRoomDatabase_Impl);
    }
}
