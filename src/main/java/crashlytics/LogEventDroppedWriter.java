/*
 * Packs three different deferred actions into one class, with two Object fields whose meaning
 * depends on the entry point. openNativeSession reads them as a session id and native session data
 * and forwards the call. apply reads them as a log source and an EventReason and adds the count to
 * a row of log_event_dropped. submitEvent reads them as an EventQueueHolder and a Payload and
 * submits an EventMessage. Each caller must build the instance with the field types its entry
 * point casts to, or the cast throws ClassCastException.
 */
package crashlytics;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import deferred.DeferredHolder;
import deferred.DeferredTask;

import transport.Payload;

import functions.ConstantFunction;

import events.EventReason;

import upload.EventQueueHolder;

import persistence.DatabaseHelper;
import persistence.EventMessage;
import persistence.Submittable;

import sync.EventSink;

import session.NativeSessionData;

public final class LogEventDroppedWriter implements DeferredTask, EventSink, Submittable {
    public final Object logSource;
    public final Object payload;
    public final long droppedCount;

    public LogEventDroppedWriter(long droppedCount, Object logSource, Object payload) {
        this.logSource = logSource;
        this.payload = payload;
        this.droppedCount = droppedCount;
    }

    public LogEventDroppedWriter(String logSource, long droppedCount, NativeSessionData nativeSessionData) {
        this.logSource = logSource;
        this.droppedCount = droppedCount;
        this.payload = nativeSessionData;
    }

    @Override
    public void openNativeSession(DeferredHolder deferredRef) {
        DeferredSessionProvider dep = (DeferredSessionProvider) deferredRef
                .get();
        NativeSessionData nsd = (NativeSessionData) payload;
        dep.openNativeSession((String) logSource, droppedCount, nsd);
    }

    @Override
    public Object apply(Object raw) {
        SQLiteDatabase sqLiteDatabase = ((SQLiteDatabase) raw);
        String[] args = new String[] {
            (String) logSource,
            Integer.toString(((EventReason) payload).getNumber())
        };
        // The row is keyed by log source and reason number, and it either gets the count added or
        // is inserted with it: an existing count of 5 plus 3 becomes 8, while a missing row is
        // inserted with 3.
        boolean hasEntry = ((Boolean) DatabaseHelper
                .withCursor(
                        sqLiteDatabase.rawQuery(
                                "SELECT 1 FROM log_event_dropped WHERE log_source = ? AND reason = ?",
                                args
                        ), new ConstantFunction(11)
                ))
                .booleanValue();
        long count = droppedCount;
        if (!hasEntry) {
            ContentValues contentValues = new ContentValues();
            contentValues.put("log_source", (String) logSource);
            contentValues.put("reason", Integer.valueOf(((EventReason) payload).getNumber()));
            contentValues.put("events_dropped_count", count);
            sqLiteDatabase.insert("log_event_dropped", null, contentValues);
        } else {
            // The count is a long concatenated into the SQL, while the two key values are bound as
            // arguments.
            String format = "UPDATE log_event_dropped SET events_dropped_count = events_dropped_count + " + count + " WHERE log_source = ? AND reason = ?";
            sqLiteDatabase.execSQL(
                    format,
                    new String[] {
                        (String) logSource,
                        Integer.toString(((EventReason) payload).getNumber())
                    }
            );
        }
        // Returns null in every case; the only effect is the database write.
        return null;
    }

    @Override
    public Object submitEvent() {
        EventQueueHolder eventQueueHolder = (EventQueueHolder) logSource;
        // The long field is added to the clock time, so 1000 + 500 gives 1500, and that sum is the
        // first argument of EventMessage.
        long logEventDroppedEvent = eventQueueHolder.clock.getTime() + droppedCount;
        DatabaseHelper databaseHelper = (DatabaseHelper) eventQueueHolder.eventStore;
        Payload wrappedDroppedEvent = (Payload) payload;
        databaseHelper.submit(new EventMessage(logEventDroppedEvent, wrappedDroppedEvent));
        return null;
    }
}
