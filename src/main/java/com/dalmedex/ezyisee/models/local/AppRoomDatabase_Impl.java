package com.dalmedex.ezyisee.models.local;

import android.content.Context;

import androidx.appcompat.widget.a0_2;
import androidx.appcompat.widget.e0_2;
import androidx.room.j_2;
import androidx.sqlite.db.framework.k;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import callback.OpenHelperCallback;
import dao.PointDao;
import dao.SetUpDao;
import app.signal.dao.SignalDao;
import sqlhelper.OpenHelper;

public final class AppRoomDatabase_Impl
        extends AppRoomDatabase {

    public volatile SignalDao signalDao;
    public volatile SetUpDao setUpDao;

    @Override
    public final j_2 d() {
        HashMap<String, String> backingTables = new HashMap<>(0);
        HashMap<String, Set<String>> observed = new HashMap<>(0);
        return new j_2(this, backingTables, observed, "SignalEntity", "PointEntity", "SetUpEntity");
    }

    @Override
    public final OpenHelper e(a0_2 config) {
        OpenHelperCallback craftedConfig = new OpenHelperCallback(13, this);
        e0_2 args = new e0_2();
        args.a = 1;
        args.b = config;
        args.c = craftedConfig;
        Context context = (Context) config.a_4;
        return new k(context, "", args);
    }

    @Override
    public final List h(LinkedHashMap autoMigrationSpecMap) {
        return new ArrayList();
    }

    @Override
    public final Set j() {
        return new HashSet();
    }

    @Override
    public final Map k() {
        HashMap<Class<? extends Object>, List<Class<? extends Object>>> relations = new HashMap();
        relations.put(SignalDao.class, Collections.emptyList());
        relations.put(SetUpDao.class, Collections.emptyList());
        relations.put(PointDao.class, Collections.emptyList());
        return relations;
    }

    @Override
    public final SignalDao getSignalDao() {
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
}
