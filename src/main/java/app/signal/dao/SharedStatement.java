/*
 * Wraps one of three fixed write statements, picked by type: 0 clears SignalEntity, 1 updates a
 * PointEntity row by id, and any other value clears PointEntity.
 */
package app.signal.dao;

import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.dalmedex.ezyisee.models.local.AppRoomDatabase_Impl;

public final class SharedStatement extends SharedSQLiteStatement {
    public final int type;

    public SharedStatement(AppRoomDatabase_Impl impl, int type) {
        super(impl);
        this.type = type;
    }

    @Override
    public final String createQuery() {
        switch (this.type) {
            case 0:
                return "DELETE FROM SignalEntity";
            case 1:
                return "UPDATE OR ABORT `PointEntity` SET `id` = ?,`signalId` = ?,`list` = ? WHERE `id` = ?";
            default:
                return "DELETE FROM PointEntity";
        }
    }

    /** Runs the statement and returns the number of rows it changed. */
    public final int execute() {
        // The compiled statement comes from SharedSQLiteStatement and is handed back in finally,
        // even when executeUpdateDelete throws.
        SupportSQLiteStatement statement = acquire();
        try {
            return statement.executeUpdateDelete();
        } finally {
            release(statement);
        }
    }
}
