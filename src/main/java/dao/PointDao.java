package dao;

import com.dalmedex.ezyisee.models.entity.ConfigHolder;
import com.dalmedex.ezyisee.models.entity.WaveformSeries;
import com.dalmedex.ezyisee.models.local.AppRoomDatabase_Impl;

import java.util.List;

import app.signal.dao.EntityInsertAdapter;
import app.signal.dao.SharedStatement;

/**
 * The DAO of PointEntity: stores and deletes the sample chunks of the recordings. The chunks are
 * read with their recording by SignalDao.getAllSignals.
 */
public final class PointDao {
    /** Turns a chunk's samples into the JSON of the list column (used by EntityInsertAdapter). */
    public final ConfigHolder converter = new ConfigHolder();
    public final EntityInsertAdapter insertAdapter;
    public final SharedStatement deleteAdapter;

    public PointDao(AppRoomDatabase_Impl database) {
        this.insertAdapter = new EntityInsertAdapter(this, database, 1);
        this.deleteAdapter = new SharedStatement(database, 2);
    }

    /** Stores the chunks; each chunk's signalId is the id of its recording. */
    public void insert(List<WaveformSeries> chunks) {
        insertAdapter.insert(chunks);
    }

    /** Deletes every PointEntity row. */
    public void deleteAll() {
        deleteAdapter.execute();
    }
}
