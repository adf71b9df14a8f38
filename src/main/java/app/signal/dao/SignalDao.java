package app.signal.dao;

import android.database.Cursor;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import androidx.room.p_2;

import com.dalmedex.ezyisee.models.entity.ConfigHolder;
import com.dalmedex.ezyisee.models.entity.ParseResult;
import com.dalmedex.ezyisee.models.entity.PointListType;
import com.dalmedex.ezyisee.models.entity.RecordSummary;
import com.dalmedex.ezyisee.models.entity.WaveformSeries;
import com.dalmedex.ezyisee.models.local.AppRoomDatabase_Impl;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Executor;

import m.g_2;

import p1.j_2;
import p1.l_2;
import p1.q_2;

import s2.h_2;

/**
 * Each constructor gives the fields a different role: a reveal overlay on a view, a DAO over
 * AppRoomDatabase_Impl, or five held values for get() and schedule(). Only the methods matching
 * that constructor can be used.
 */
public final class SignalDao implements r1.b_2 {
    public Object deleteAdapter;
    public Object converter;
    public final Object converters;
    public final Object insertAdapter;
    public final Object database;

    /**
     * revealView must be both a ViewGroup and a View. setWillNotDraw(false) lets the view draw
     * itself. The scrim paint starts at colour 0, so no scrim shows until setScrimColor.
     */
    public SignalDao(m3.e_2 revealView) {
        this.database = (ViewGroup) revealView;
        this.insertAdapter = (View) revealView;
        ((View) this.insertAdapter).setWillNotDraw(false);
        new Path();
        new Paint(7);
        this.converters = new Paint(1);
        ((Paint) this.converters).setColor(0);
    }

    /**
     * SignalEntity's eventPoints JSON goes through converters, and PointEntity lists read in
     * fillPoints go through converter.
     */
    public SignalDao(AppRoomDatabase_Impl appRoomDatabase_Impl) {
        ConfigHolder configHolder = new ConfigHolder(0);
        configHolder.gson = new com.google.gson.f_2();
        this.converters = configHolder;
        this.converter = new ConfigHolder();
        this.database = appRoomDatabase_Impl;
        this.insertAdapter = new EntityInsertAdapter(this, appRoomDatabase_Impl, 0);
        this.deleteAdapter = new SharedStatement(appRoomDatabase_Impl, 0);
    }

    public SignalDao(Object obj, Object obj2, Object obj3, Object obj4, Object obj5) {
        this.database = obj;
        this.insertAdapter = obj2;
        this.converters = obj3;
        this.deleteAdapter = obj4;
        this.converter = obj5;
    }

    @Override
    public Object get() {
        // A new u1.c_2 is built on every call.
        Executor executor = (Executor) ((g7.a_2) this.database).get();
        q1.g_2 registry = (q1.g_2) ((g7.a_2) this.insertAdapter).get();
        v1.d scheduling = (v1.d) ((a5.a_2) this.converters).get();
        w1.d store = (w1.d) ((g7.a_2) this.deleteAdapter).get();
        x1.c_2 guard = (x1.c_2) ((g7.a_2) this.converter).get();
        return new u1.c_2(executor, registry, scheduling, store, guard);
    }

    public void draw(Canvas canvas) {
        m3.d revealInfo = (m3.d) this.deleteAdapter;
        boolean z = revealInfo == null || revealInfo.c == Float.MAX_VALUE;
        Paint paint = (Paint) this.converters;
        ViewGroup viewGroup = (ViewGroup) this.database;
        View view = (View) this.insertAdapter;
        // In either case the view's own content is drawn first. The scrim is then drawn over the
        // full view unless its alpha is 0.
        if (z) {
            ((m3.e_2) viewGroup).a(canvas);
            if (Color.alpha(paint.getColor()) != 0) {
                canvas.drawRect(0.0f, 0.0f, view.getWidth(), view.getHeight(), paint);
            }
        } else {
            ((m3.e_2) viewGroup).a(canvas);
            if (Color.alpha(paint.getColor()) != 0) {
                canvas.drawRect(0.0f, 0.0f, view.getWidth(), view.getHeight(), paint);
            }
        }
        Drawable drawable = (Drawable) this.converter;
        m3.d currentInfo = (m3.d) this.deleteAdapter;
        // The drawable needs a reveal point to be centred on.
        if (drawable == null || currentInfo == null) {
            return;
        }
        // Draw the drawable centred on the reveal point
        Rect bounds = drawable.getBounds();
        float dx = currentInfo.a - (bounds.width() / 2.0f);
        float dy = ((m3.d) this.deleteAdapter).b - (bounds.height() / 2.0f);
        // For example, 40×20 bounds at point (100, 50) translate by (80, 40). The reverse
        // translate leaves later drawing unshifted.
        canvas.translate(dx, dy);
        ((Drawable) this.converter).draw(canvas);
        canvas.translate(-dx, -dy);
    }

    /**
     * Adds PointEntity rows to the list stored under their signalId. Keys with no rows keep their
     * lists unchanged, and an empty map returns at once.
     */
    public void fillPoints(g_2 pointsBySignal) throws IOException {
        if (pointsBySignal.f() == 0) {
            return;
        }
        int i = 0;
        AppRoomDatabase_Impl appRoomDatabase_Impl = (AppRoomDatabase_Impl) this.database;
        // No query binds more than 999 keys, which is the common SQLite limit on parameters. For
        // example, 2500 keys run as 999, 999 and 502.
        if (pointsBySignal.f() > 999) {
            // Process the keys in batches of at most 999
            g_2 batch = new g_2(999);
            int size = pointsBySignal.f();
            int batchCount = 0;
            while (i < size) {
                batch.e(pointsBySignal.d(i), pointsBySignal.g(i));
                i++;
                batchCount++;
                if (batchCount == 999) {
                    fillPoints(batch);
                    // The batch is cleared so each recursive call sees only its own keys.
                    batch.a();
                    batchCount = 0;
                }
            }
            if (batchCount > 0) {
                fillPoints(batch);
                return;
            }
            return;
        }
        // There is one placeholder per key. For example, 3 keys give "IN (?,?,?)".
        StringBuilder builder = new StringBuilder("SELECT `id`,`signalId`,`list` FROM `PointEntity` WHERE `signalId` IN (");
        int count = pointsBySignal.f();
        for (int placeholder = 0; placeholder < count; placeholder++) {
            builder.append("?");
            if (placeholder < count - 1) {
                builder.append(",");
            }
        }
        builder.append(")");
        p_2 query = p_2.a(count, builder.toString());
        int argIndex = 1;
        for (int keyIndex = 0; keyIndex < pointsBySignal.f(); keyIndex++) {
            query.q(argIndex, pointsBySignal.d(keyIndex));
            argIndex++;
        }
        Cursor cursor = h_2.y(appRoomDatabase_Impl, query, false);
        try {
            int signalIdIndex = q2.a_2.j(cursor, "signalId");
            // Without a signalId column nothing is filled. The finally block still closes the
            // cursor.
            if (signalIdIndex == -1) {
                return;
            }
            while (cursor.moveToNext()) {
                ArrayList arrayList = (ArrayList) pointsBySignal.b(cursor.getLong(signalIdIndex));
                if (arrayList != null) {
                    WaveformSeries waveformSeries = new WaveformSeries();
                    // Columns are read by position in SELECT order: id, signalId, list.
                    waveformSeries.startTime = cursor.getLong(0);
                    waveformSeries.endTime = cursor.getLong(1);
                    String json = cursor.isNull(2) ? null : cursor.getString(2);
                    ConfigHolder configHolder = (ConfigHolder) this.converter;
                    d6.a_2 listType = new PointListType();
                    waveformSeries.values = (List) configHolder.gson.b(json, listType.b);
                    arrayList.add(waveformSeries);
                }
            }
        } finally {
            cursor.close();
        }
    }

    /**
     * Returns signals with the newest millis first, each paired with its point series. l() sits in
     * the outer finally, so it runs even when the query throws. n() is reached only after every
     * row is read.
     */
    public ArrayList getAllSignals() throws IOException {
        Long signalId;
        p_2 query = p_2.a(0, "SELECT * FROM SignalEntity ORDER BY millis DESC");
        AppRoomDatabase_Impl appRoomDatabase_Impl = (AppRoomDatabase_Impl) this.database;
        appRoomDatabase_Impl.b();
        appRoomDatabase_Impl.c();
        try {
            Cursor cursor = h_2.y(appRoomDatabase_Impl, query, true);
            try {
                int idIndex = q2.a_2.k(cursor, "id");
                int millisIndex = q2.a_2.k(cursor, "millis");
                int dateIndex = q2.a_2.k(cursor, "date");
                int timeIndex = q2.a_2.k(cursor, "time");
                int eventPointsIndex = q2.a_2.k(cursor, "eventPoints");
                g_2 pointsBySignal = new g_2();
                // The first pass records each non-null id once, so all point series load in one
                // fillPoints call.
                while (cursor.moveToNext()) {
                    Long id = cursor.isNull(idIndex) ? null : Long.valueOf(cursor.getLong(idIndex));
                    if (id != null && pointsBySignal.c(id) < 0) {
                        pointsBySignal.e(id, new ArrayList());
                    }
                }
                // Rewinds the cursor so the second pass starts again at the first row.
                cursor.moveToPosition(-1);
                fillPoints(pointsBySignal);
                ArrayList arrayList = new ArrayList(cursor.getCount());
                while (cursor.moveToNext()) {
                    RecordSummary recordSummary;
                    // A row whose five columns are all NULL yields a null packet.
                    if (cursor.isNull(idIndex) && cursor.isNull(millisIndex) && cursor.isNull(dateIndex) && cursor.isNull(timeIndex)
                            && cursor.isNull(eventPointsIndex)) {
                        recordSummary = null;
                    } else {
                        recordSummary = new RecordSummary();
                        // The field mapping mirrors the binding in EntityInsertAdapter.
                        recordSummary.startTime = cursor.getLong(idIndex);
                        recordSummary.endTime = cursor.getLong(millisIndex);
                        recordSummary.serialNumber = cursor.isNull(dateIndex) ? null : cursor.getString(dateIndex);
                        recordSummary.version = cursor.isNull(timeIndex) ? null : cursor.getString(timeIndex);
                        String json = cursor.isNull(eventPointsIndex) ? null : cursor.getString(eventPointsIndex);
                        ConfigHolder configHolder = (ConfigHolder) this.converters;
                        d6.a_2 listType = new PointListType();
                        recordSummary.entries = (List) configHolder.gson.b(json, listType.b);
                    }
                    if (cursor.isNull(idIndex)) {
                        signalId = null;
                    } else {
                        signalId = Long.valueOf(cursor.getLong(idIndex));
                    }
                    ParseResult parseResult = new ParseResult();
                    parseResult.packet = recordSummary;
                    // A row with a NULL id gets a fresh empty list. Other rows get the list that
                    // fillPoints filled.
                    parseResult.records = signalId != null ? (ArrayList) pointsBySignal.b(signalId.longValue()) : new ArrayList();
                    arrayList.add(parseResult);
                }
                appRoomDatabase_Impl.n();
                return arrayList;
            } finally {
                cursor.close();
                query.c();
            }
        } finally {
            appRoomDatabase_Impl.l();
        }
    }

    /**
     * Returns a copy, so callers cannot change the stored point. An unbounded radius is turned
     * into the maximum radius for the current view size. Returns null when no location is set.
     */
    public m3.d getLocation() {
        m3.d revealInfo = (m3.d) this.deleteAdapter;
        if (revealInfo == null) {
            return null;
        }
        m3.d copy = new m3.d(revealInfo);
        if (copy.c == Float.MAX_VALUE) {
            float x = copy.a;
            float y = copy.b;
            View view = (View) this.insertAdapter;
            copy.c = GeometryUtils.maxRadius(x, y, view.getWidth(), view.getHeight());
        }
        return copy;
    }

    /**
     * True only when h() holds and the reveal is unset or unbounded.
     */
    public boolean isReady() {
        if (((m3.e_2) ((ViewGroup) this.database)).h()) {
            m3.d revealInfo = (m3.d) this.deleteAdapter;
            if (revealInfo == null || revealInfo.c == Float.MAX_VALUE) {
                return true;
            }
        }
        return false;
    }

    public void setScrimColor(int color) {
        ((Paint) this.converters).setColor(color);
        ((View) this.insertAdapter).invalidate();
    }

    public void setDrawable(Drawable drawable) {
        this.converter = drawable;
        ((View) this.insertAdapter).invalidate();
    }

    /**
     * An existing stored point is overwritten in place, and the caller's object is never kept.
     * null clears the location. The view is redrawn in every case.
     */
    public void setLocation(m3.d revealInfo) {
        View view = (View) this.insertAdapter;
        if (revealInfo == null) {
            this.deleteAdapter = null;
        } else {
            m3.d current = (m3.d) this.deleteAdapter;
            if (current == null) {
                this.deleteAdapter = new m3.d(revealInfo);
            } else {
                float x = revealInfo.a;
                float y = revealInfo.b;
                float radius = revealInfo.c;
                current.a = x;
                current.b = y;
                current.c = radius;
            }
            // A radius covering the whole view is stored as "unbounded"
            if (revealInfo.c + 1.0E-4f >= GeometryUtils.maxRadius(revealInfo.a, revealInfo.b, view.getWidth(), view.getHeight())) {
                ((m3.d) this.deleteAdapter).c = Float.MAX_VALUE;
            }
        }
        view.invalidate();
    }

    /**
     * Fails with "Null transformer" before anything is built. The transformed bytes of event.a are
     * sent with the encoding to the target for event.b. This runs on the scheduler's executor, so
     * callback may run after this method returns.
     */
    public void schedule(m1.a_2 event, m1.f_2 callback) {
        j_2 base = (j_2) this.database;
        String name = (String) this.insertAdapter;
        m1.d transformer = (m1.d) this.deleteAdapter;
        if (transformer == null) {
            throw new NullPointerException("Null transformer");
        }
        m1.b_2 encoding = (m1.b_2) this.converters;
        q_2 runtime = (q_2) this.converter;
        j_2 target = base.b(event.b);
        p1.h_2 builder = new p1.h_2();
        builder.f = new HashMap();
        builder.d = runtime.a.c();
        builder.e = runtime.b.c();
        builder.a = name;
        builder.c = new l_2(encoding, (byte[]) transformer.apply(event.a));
        builder.b = null;
        p1.i_2 built = builder.b();
        u1.c_2 scheduler = (u1.c_2) runtime.c;
        scheduler.b.execute(new u1.a_2(scheduler, target, callback, built, 0));
    }
}
