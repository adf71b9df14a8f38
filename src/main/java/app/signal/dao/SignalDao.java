/*
 * Reads and writes recordings in the SignalEntity table and attaches the PointEntity series that
 * belong to each one. getAllSignals scans the signals inside a transaction and gathers their ids
 * into a LongSparseArray of empty lists. fillPoints then loads the matching point rows into those
 * lists, and each signal row is paired with its list in a ParseResult. insert and deleteAll hand
 * off to the EntityInsertAdapter and SharedStatement built in the constructor, both with type 0.
 */
package app.signal.dao;

import android.database.Cursor;

import androidx.collection.LongSparseArray;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import com.dalmedex.ezyisee.models.entity.ConfigHolder;
import com.dalmedex.ezyisee.models.entity.DeviceRecord;
import com.dalmedex.ezyisee.models.entity.ParseResult;
import com.dalmedex.ezyisee.models.entity.PointListType;
import com.dalmedex.ezyisee.models.entity.RecordSummary;
import com.dalmedex.ezyisee.models.entity.WaveformSeries;
import com.dalmedex.ezyisee.models.local.AppRoomDatabase_Impl;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The DAO of SignalEntity over AppRoomDatabase_Impl: stores, lists and deletes recordings.
 */
public final class SignalDao {
    /**
     * The adapters and converters are stored as Object and cast at each use, so each must hold the
     * type its user casts to.
     */
    public Object deleteAdapter;
    public Object pointsConverter;
    public final Object eventPointsConverter;
    public final Object insertAdapter;
    public final Object database;

    /**
     * SignalEntity's eventPoints JSON goes through eventPointsConverter, and PointEntity lists read in
     * fillPoints go through pointsConverter.
     */
    public SignalDao(AppRoomDatabase_Impl appRoomDatabase_Impl) {
        ConfigHolder configHolder = new ConfigHolder(0);
        configHolder.gson = new Gson();
        this.eventPointsConverter = configHolder;
        this.pointsConverter = new ConfigHolder();
        this.database = appRoomDatabase_Impl;
        // Passing this as owner lets the adapter's bind read eventPointsConverter from this DAO.
        this.insertAdapter = new EntityInsertAdapter(this, appRoomDatabase_Impl, 0);
        this.deleteAdapter = new SharedStatement(appRoomDatabase_Impl, 0);
    }

    /**
     * Appends to each ArrayList value the point rows whose signalId equals its key. The map is
     * changed in place, and its values must be ArrayList instances.
     */
    public void fillPoints(LongSparseArray pointsBySignal) throws IOException {
        // With no keys there is nothing to look up, so no query is built.
        if (pointsBySignal.size() == 0) {
            return;
        }
        int i = 0;
        AppRoomDatabase_Impl appRoomDatabase_Impl = (AppRoomDatabase_Impl) this.database;
        // SQLite's default cap on bound parameters is 999, so larger maps are split. For 2500 keys
        // the loop calls itself with 999, 999, then 502 keys, and each of those calls takes the
        // direct path below. The batch shares the caller's list objects, so rows added during a
        // batch land in the caller's map, and clear only drops the batch's references.
        if (pointsBySignal.size() > 999) {
            // Process the keys in batches of at most 999
            LongSparseArray batch = new LongSparseArray(999);
            int size = pointsBySignal.size();
            int batchCount = 0;
            while (i < size) {
                batch.put(pointsBySignal.keyAt(i), pointsBySignal.valueAt(i));
                i++;
                batchCount++;
                if (batchCount == 999) {
                    fillPoints(batch);
                    batch.clear();
                    batchCount = 0;
                }
            }
            if (batchCount > 0) {
                fillPoints(batch);
                return;
            }
            return;
        }
        StringBuilder builder = new StringBuilder("SELECT `id`,`signalId`,`list` FROM `PointEntity` WHERE `signalId` IN (");
        int count = pointsBySignal.size();
        // Builds one placeholder per key; for three keys the clause ends as IN (?,?,?).
        for (int placeholder = 0; placeholder < count; placeholder++) {
            builder.append("?");
            if (placeholder < count - 1) {
                builder.append(",");
            }
        }
        builder.append(")");
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire(builder.toString(), count);
        // SQLite parameter indices start at 1.
        int argIndex = 1;
        for (int keyIndex = 0; keyIndex < pointsBySignal.size(); keyIndex++) {
            query.bindLong(argIndex, pointsBySignal.keyAt(keyIndex));
            argIndex++;
        }
        Cursor cursor = DBUtil.query(appRoomDatabase_Impl, query, false, null);
        try {
            int signalIdIndex = CursorUtil.getColumnIndex(cursor, "signalId");
            // If the cursor lacks a signalId column, the lists are left as they were.
            if (signalIdIndex == -1) {
                return;
            }
            while (cursor.moveToNext()) {
                // Rows whose signalId is not a key get null here and are skipped.
                ArrayList chunks = (ArrayList) pointsBySignal.get(cursor.getLong(signalIdIndex));
                if (chunks != null) {
                    WaveformSeries waveformSeries = new WaveformSeries();
                    // Columns are read by position 0, 1 and 2, matching the order in the SELECT.
                    waveformSeries.id = cursor.getLong(0);
                    waveformSeries.signalId = cursor.getLong(1);
                    String json = cursor.isNull(2) ? null : cursor.getString(2);
                    ConfigHolder configHolder = (ConfigHolder) this.pointsConverter;
                    TypeToken listType = new PointListType();
                    // Gson returns null for a null string, so a NULL list column leaves values
                    // null.
                    waveformSeries.values = (List) configHolder.gson.fromJson(json, listType.getType());
                    chunks.add(waveformSeries);
                }
            }
        } finally {
            cursor.close();
        }
    }

    /**
     * Returns signals with the newest millis first, each paired with its point series.
     * endTransaction() sits in the outer finally, so it runs even when the query throws.
     * setTransactionSuccessful() is reached only after every row is read.
     */
    public ArrayList getAllSignals() throws IOException {
        Long signalId;
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM SignalEntity ORDER BY millis DESC", 0);
        AppRoomDatabase_Impl appRoomDatabase_Impl = (AppRoomDatabase_Impl) this.database;
        appRoomDatabase_Impl.assertNotSuspendingTransaction();
        appRoomDatabase_Impl.beginTransaction();
        try {
            Cursor cursor = DBUtil.query(appRoomDatabase_Impl, query, true, null);
            try {
                int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "id");
                int millisIndex = CursorUtil.getColumnIndexOrThrow(cursor, "millis");
                int dateIndex = CursorUtil.getColumnIndexOrThrow(cursor, "date");
                int timeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "time");
                int eventPointsIndex = CursorUtil.getColumnIndexOrThrow(cursor, "eventPoints");
                // The first pass collects each distinct non-null id once. The indexOfKey check
                // keeps a repeated id from replacing its list.
                LongSparseArray pointsBySignal = new LongSparseArray();
                while (cursor.moveToNext()) {
                    Long id = cursor.isNull(idIndex) ? null : Long.valueOf(cursor.getLong(idIndex));
                    if (id != null && pointsBySignal.indexOfKey(id) < 0) {
                        pointsBySignal.put(id, new ArrayList());
                    }
                }
                // Rewinds to before the first row so the second pass sees every row again.
                cursor.moveToPosition(-1);
                // Points must be loaded before the second pass, which hands out these same lists.
                fillPoints(pointsBySignal);
                ArrayList results = new ArrayList(cursor.getCount());
                while (cursor.moveToNext()) {
                    RecordSummary recordSummary;
                    // A row whose five columns are all NULL yields a null summary.
                    if (cursor.isNull(idIndex) && cursor.isNull(millisIndex) && cursor.isNull(dateIndex) && cursor.isNull(timeIndex)
                            && cursor.isNull(eventPointsIndex)) {
                        recordSummary = null;
                    } else {
                        recordSummary = new RecordSummary();
                        // The id column maps to startTime and millis to endTime, mirroring the
                        // bindings in EntityInsertAdapter.
                        recordSummary.startTime = cursor.getLong(idIndex);
                        recordSummary.endTime = cursor.getLong(millisIndex);
                        recordSummary.date = cursor.isNull(dateIndex) ? null : cursor.getString(dateIndex);
                        recordSummary.time = cursor.isNull(timeIndex) ? null : cursor.getString(timeIndex);
                        String json = cursor.isNull(eventPointsIndex) ? null : cursor.getString(eventPointsIndex);
                        ConfigHolder configHolder = (ConfigHolder) this.eventPointsConverter;
                        // DeviceRecord serves as the TypeToken giving the list type for
                        // eventPoints; a NULL column again yields a null list.
                        TypeToken listType = new DeviceRecord();
                        recordSummary.eventPoints = (List) configHolder.gson.fromJson(json, listType.getType());
                    }
                    if (cursor.isNull(idIndex)) {
                        signalId = null;
                    } else {
                        signalId = Long.valueOf(cursor.getLong(idIndex));
                    }
                    ParseResult parseResult = new ParseResult();
                    parseResult.summary = recordSummary;
                    // Rows with an id receive the list filled by fillPoints, so two rows with the
                    // same id share one list object. A row with a NULL id gets a new empty list.
                    parseResult.chunks = signalId != null ? (ArrayList) pointsBySignal.get(signalId.longValue()) : new ArrayList();
                    results.add(parseResult);
                }
                appRoomDatabase_Impl.setTransactionSuccessful();
                return results;
            } finally {
                // The cursor is closed and the query released before endTransaction runs in the
                // outer finally.
                cursor.close();
                query.release();
            }
        } finally {
            appRoomDatabase_Impl.endTransaction();
        }
    }

    /** Stores one recording's SignalEntity row; its id is the recording's start time. */
    public void insert(RecordSummary recordSummary) {
        ((EntityInsertAdapter) this.insertAdapter).insert(recordSummary);
    }

    /** Deletes every SignalEntity row. */
    public void deleteAll() {
        ((SharedStatement) this.deleteAdapter).execute();
    }
}
