/*
 * Inserts WaveformSeries rows into PointEntity, turning each series' values into JSON with a Gson
 * held in this adapter's own converter.
 */
package app.signal.dao;

import androidx.room.EntityInsertionAdapter;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.dalmedex.ezyisee.models.entity.ConfigHolder;
import com.dalmedex.ezyisee.models.entity.WaveformSeries;
import com.dalmedex.ezyisee.models.local.AppRoomDatabase_Impl;

public final class PointInsertAdapter extends EntityInsertionAdapter {
    public final ConfigHolder converter = new ConfigHolder();

    @Override
    public final String createQuery() {
        // Unlike the PointEntity SQL in EntityInsertAdapter, this uses OR ABORT, so reusing an
        // existing id throws rather than replacing the row.
        return "INSERT OR ABORT INTO `PointEntity` (`id`,`signalId`,`list`) VALUES (nullif(?, 0),?,?)";
    }

    public PointInsertAdapter(AppRoomDatabase_Impl appRoomDatabase_Impl) {
        super(appRoomDatabase_Impl);
    }

    @Override
    public final void bind(SupportSQLiteStatement statement, Object entity) {
        WaveformSeries waveformSeries = (WaveformSeries) entity;
        statement.bindLong(1, waveformSeries.id);
        statement.bindLong(2, waveformSeries.signalId);
        statement.bindString(3, converter.gson.toJson(waveformSeries.values));
    }
}
