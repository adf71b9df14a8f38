/*
 * Room database implementation over three tables, SignalEntity, PointEntity and SetUpEntity,
 * opened through the framework SQLite helper. The open helper ties the schema identity check to
 * OpenHelperCallback version 13. Each of the three DAOs is created on first request and then
 * reused for this database instance.
 */
package com.dalmedex.ezyisee.models.local;

import android.content.Context;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.sqlite.db.SupportSQLiteOpenHelper;
import androidx.sqlite.db.framework.FrameworkSQLiteOpenHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import callback.OpenHelperCallback;
import dao.PointDao;
import dao.SetUpDao;
import app.signal.dao.SignalDao;

public final class AppRoomDatabase_Impl
        extends AppRoomDatabase {

    public volatile SignalDao signalDao;
    public volatile SetUpDao setUpDao;
    public volatile PointDao pointDao;

    @Override
    public final InvalidationTracker createInvalidationTracker() {
        // No shadow tables or views are registered, so the tracker watches only the same three
        // tables that clearAllTables empties.
        HashMap<String, String> backingTables = new HashMap<>(0);
        HashMap<String, Set<String>> observed = new HashMap<>(0);
        return new InvalidationTracker(this, backingTables, observed, "SignalEntity", "PointEntity", "SetUpEntity");
    }

    @Override
    public final SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
        OpenHelperCallback craftedConfig = new OpenHelperCallback(13, this);
        // Room stores this identity in the file and checks it on each open; it names the schema of
        // OpenHelperCallback version 13.
        RoomOpenHelper args = new RoomOpenHelper(config, craftedConfig, "AppRoomDatabase-13");
        Context context = config.context;
        return new FrameworkSQLiteOpenHelper(context, config.name, args, false, false);
    }

    @Override
    public final void clearAllTables() {
        performClear(false, "SignalEntity", "PointEntity", "SetUpEntity");
    }

    @Override
    public final List getAutoMigrations(Map autoMigrationSpecMap) {
        // No automatic migrations are declared, so an empty list is returned here and an empty
        // spec set below.
        return new ArrayList();
    }

    @Override
    public final Set getRequiredAutoMigrationSpecs() {
        return new HashSet();
    }

    @Override
    public final Map getRequiredTypeConverters() {
        // Each DAO maps to an empty list, so none of them needs a type converter.
        HashMap<Class<? extends Object>, List<Class<? extends Object>>> relations = new HashMap();
        relations.put(SignalDao.class, Collections.emptyList());
        relations.put(SetUpDao.class, Collections.emptyList());
        relations.put(PointDao.class, Collections.emptyList());
        return relations;
    }

    @Override
    public final SignalDao getSignalDao() {
        // Double-checked locking: the volatile read skips the lock once the DAO exists, and the
        // second check inside the lock stops two threads from each building one. The other two
        // getters follow the same pattern.
        if (signalDao != null) return signalDao;
        synchronized (this) {
            if (signalDao == null) {
                signalDao = new SignalDao(this);
            }
            return signalDao;
        }
    }

    @Override
    public final SetUpDao getSetUpDao() {
        if (setUpDao != null) return setUpDao;
        synchronized (this) {
            if (setUpDao == null) {
                setUpDao = new SetUpDao(this);
            }
            return setUpDao;
        }
    }

    @Override
    public final PointDao getPointDao() {
        if (pointDao != null) return pointDao;
        synchronized (this) {
            if (pointDao == null) {
                pointDao = new PointDao(this);
            }
            return pointDao;
        }
    }
}
