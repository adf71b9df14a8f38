package dao;

import com.dalmedex.ezyisee.models.local.AppRoomDatabase_Impl;

/**
 * The DAO of SetUpEntity. The app registers it with the database but never reads or writes the
 * table, so it has no queries.
 */
public final class SetUpDao {
    public SetUpDao(AppRoomDatabase_Impl database) {
    }
}
