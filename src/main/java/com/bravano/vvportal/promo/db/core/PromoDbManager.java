/*
 * getHelper lazily builds one open helper for promo.db at version 1, and its onCreate makes the
 * distributor and coupon tables. open takes a writable database from a given helper into the
 * shared db field, close releases it, and handleError logs the error and then deletes the file.
 */
package com.bravano.vvportal.promo.db.core;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.logs.AppLogger;

import net.sqlcipher.SQLException;

/**
 * The promo database: the distributor promotion and the shared coupon the app was opened with.
 */
public class PromoDbManager {
    private static final String NAME = "promo.db";
    private static final PromoDbManager INSTANCE = new PromoDbManager();
    private static SQLiteOpenHelper helper;
    public SQLiteDatabase db;

    public static PromoDbManager getInstance() {
        return INSTANCE;
    }

    /**
     * It is synchronized so that concurrent first calls build a single helper.
     */
    public static synchronized SQLiteOpenHelper getHelper() {
        if (helper == null) {
            helper = new SQLiteOpenHelper(BaseApplication.instance, NAME, null, 1) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                    // The composite primary key keeps one row per app and promo key in each table.
                    db.execSQL("CREATE TABLE distributor(app_id INTEGER, promo_key TEXT, distributor_id TEXT,"
                            + " promotion_id TEXT, PRIMARY KEY(app_id, promo_key))");
                    db.execSQL("CREATE TABLE coupon(app_id INTEGER, promo_key TEXT, c_id TEXT, c_user_id TEXT,"
                            + " d_id TEXT, start_time INTEGER, end_time INTEGER, PRIMARY KEY(app_id, promo_key))");
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                }
            };
        }
        return helper;
    }

    public synchronized void open(SQLiteOpenHelper openHelper) throws SQLException {
        try {
            // The platform's SQLiteException is rethrown as the sqlcipher SQLException that the
            // method declares and that handleError takes.
            db = openHelper.getWritableDatabase();
        } catch (SQLiteException e) {
            throw new SQLException(e.getMessage());
        }
    }

    public synchronized void close() {
        // db is set to null after closing, so a second close does nothing.
        if (db != null) {
            db.close();
            db = null;
        }
    }

    /**
     * A promo database that cannot be opened is dropped, so the next start makes a new one.
     */
    public static void handleError(SQLException e) {
        AppLogger.logError(e);
        // deleteDatabase removes the file, so a later open creates it afresh through onCreate.
        BaseApplication.instance.deleteDatabase(NAME);
    }
}
