/*
 * Opens netkite.db through ORMLite as a process-wide singleton, created lazily from the
 * application context. When the database is first created, the helper's onCreate makes the
 * QiniuEventData table. When DB_VERSION goes up, onUpgrade drops that table and builds it again.
 */
package com.jalsania.yunwei.netkite.core.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.jalsania.yunwei.netkite.qiniu.httpmonitors.been.QiniuEventData;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

/**
 * ORMLite helper of the monitor's database. QiniuEventData has no table annotation, so ORMLite
 * names its table after the class in lower case: qiniueventdata.
 */
public class QiniuEventDataDBHelper extends OrmLiteSqliteOpenHelper {

    private static final String DB_NAME = "netkite.db";

    /**
     * Raising this runs onUpgrade on existing installs, which erases every stored event.
     */
    private static final int DB_VERSION = 1;

    private static QiniuEventDataDBHelper instance;

    private QiniuEventDataDBHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    /**
     * synchronized so that two threads cannot each build a helper; the application context keeps
     * the singleton from holding an activity.
     */
    public static synchronized QiniuEventDataDBHelper getInstance(Context context) {
        if (instance == null) {
            instance = new QiniuEventDataDBHelper(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            // IfNotExists makes a repeated call harmless when the table is already present.
            TableUtils.createTableIfNotExists(connectionSource, QiniuEventData.class);
        } catch (SQLException e) {
            // Wrapped because this override cannot throw the checked SQLException; a failure here
            // stops the database from opening.
            throw new RuntimeException(e);
        }
    }

    /**
     * Stored events are dropped with the old table.
     */
    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        try {
            // The true argument ignores errors, so a missing table does not stop the upgrade.
            TableUtils.dropTable(connectionSource, QiniuEventData.class, true);
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
        // Rebuilds the empty table with the current schema.
        onCreate(database, connectionSource);
    }
}
