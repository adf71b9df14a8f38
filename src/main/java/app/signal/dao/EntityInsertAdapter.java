/*
 * Supplies the SQL and parameter bindings that Room's EntityInsertionAdapter uses to insert one of
 * two entity kinds. createQuery returns the INSERT text for the chosen type, and bind fills its
 * placeholders in column order from the entity's fields. List fields become JSON through the Gson
 * held by the owner DAO's converter. That converter is read from the owner on every bind, not
 * captured when the adapter is built.
 */
package app.signal.dao;

import androidx.room.EntityInsertionAdapter;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.dalmedex.ezyisee.models.entity.ConfigHolder;
import com.dalmedex.ezyisee.models.entity.RecordSummary;
import com.dalmedex.ezyisee.models.entity.WaveformSeries;
import com.dalmedex.ezyisee.models.local.AppRoomDatabase_Impl;

import java.util.List;

import dao.PointDao;

/**
 * type picks both the SQL and the binding: 0 writes a RecordSummary to SignalEntity, and any other
 * value writes a WaveformSeries to PointEntity. owner must be a SignalDao for 0 and a PointDao
 * otherwise, or the cast in bind fails.
 */
public final class EntityInsertAdapter extends EntityInsertionAdapter {
    public final int type;
    public final Object owner;

    public EntityInsertAdapter(Object owner, AppRoomDatabase_Impl impl, int type) {
        super(impl);
        this.type = type;
        this.owner = owner;
    }

    @Override
    public final String createQuery() {
        // PointEntity rows use OR REPLACE, so a row with an existing id replaces the stored one.
        // SignalEntity rows use OR ABORT, so a constraint conflict makes the insert throw instead.
        return this.type != 0 ? "INSERT OR REPLACE INTO `PointEntity` (`id`,`signalId`,`list`) VALUES (nullif(?, 0),?,?)" : "INSERT OR ABORT INTO `SignalEntity` (`id`,`millis`,`date`,`time`,`eventPoints`) VALUES (?,?,?,?,?)";
    }

    public final void bind(SupportSQLiteStatement statement, Object entity) {
        switch (this.type) {
            case 0: {
                RecordSummary recordSummary = (RecordSummary) entity;
                // Placeholders 1 to 5 follow the column list in createQuery: startTime goes to the
                // id column and endTime to millis.
                statement.bindLong(1, recordSummary.startTime);
                statement.bindLong(2, recordSummary.endTime);
                String date = recordSummary.date;
                if (date == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, date);
                }
                String time = recordSummary.time;
                if (time == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, time);
                }
                ConfigHolder configHolder = (ConfigHolder) ((SignalDao) this.owner).eventPointsConverter;
                List list = recordSummary.eventPoints;
                // Gson writes a null list as the text null, so column 5 then holds that string
                // rather than SQL NULL.
                String json = configHolder.gson.toJson(list);
                if (json == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, json);
                }
                return;
            }
            default: {
                WaveformSeries waveformSeries = (WaveformSeries) entity;
                // An id of 0 is stored as NULL, so the row gets a new id.
                statement.bindLong(1, waveformSeries.id);
                statement.bindLong(2, waveformSeries.signalId);
                ConfigHolder configHolder = (ConfigHolder) ((PointDao) this.owner).converter;
                List list = waveformSeries.values;
                // As with column 5 above, a null values list is written as the JSON text null.
                String json = configHolder.gson.toJson(list);
                if (json == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, json);
                }
                return;
            }
        }
    }
}
