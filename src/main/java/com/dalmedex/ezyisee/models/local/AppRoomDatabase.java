package com.dalmedex.ezyisee.models.local;

import androidx.room.RoomDatabase;

import app.signal.dao.SignalDao;
import dao.PointDao;
import dao.SetUpDao;

/**
 * The app's Room database of stored recordings; Room builds AppRoomDatabase_Impl for it by name.
 */
public abstract class AppRoomDatabase extends RoomDatabase {
    public abstract SignalDao getSignalDao();

    public abstract SetUpDao getSetUpDao();

    public abstract PointDao getPointDao();
}
