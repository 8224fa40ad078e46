/*
 * Provides the app's single SQLite database through OrmLite and creates the MonitorBean and
 * MonitorFileBean tables on first open. getInstance hands out one shared helper built from the
 * application context, so callers passing any Context reach the same connection source. When the
 * version rises, onUpgrade drops both tables and rebuilds them through onCreate, which loses every
 * stored row. resetDatabase empties both tables in place and keeps the schema.
 */
package com.telnolor.prsadapter.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.telnolor.prsadapter.repository.MonitorBean;
import com.telnolor.prsadapter.repository.MonitorFileBean;

import java.sql.SQLException;

/**
 * The app's one database, holding the monitor and monitorFile tables.
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

    private static final String DATABASE_NAME = "prsadapter.db";
    /**
     * Raising this number makes SQLite call onUpgrade on the next open, and onUpgrade deletes all
     * stored rows.
     */
    private static final int DATABASE_VERSION = 1;

    private static DatabaseHelper instance;

    private DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    public static synchronized DatabaseHelper getInstance(Context context) {
        if (instance == null) {
            // The application context is kept instead of the caller's, so the static instance
            // never holds on to an activity.
            instance = new DatabaseHelper(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            TableUtils.createTableIfNotExists(connectionSource, MonitorBean.class);
            TableUtils.createTableIfNotExists(connectionSource, MonitorFileBean.class);
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        try {
            TableUtils.dropTable(connectionSource, MonitorBean.class, true);
            TableUtils.dropTable(connectionSource, MonitorFileBean.class, true);
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
        onCreate(database, connectionSource);
    }

    /**
     * Empties both tables.
     */
    public void resetDatabase() {
        try {
            TableUtils.clearTable(getConnectionSource(), MonitorBean.class);
            TableUtils.clearTable(getConnectionSource(), MonitorFileBean.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}
