/*
 * Creates the series_channel_name table keyed by page and target app, and starts a background job
 * that migrates page names into the database. The job opens a session from DbManager, hands it to
 * ThemePrefs.migratePageNames, and closes the database whether or not that call throws. Exceptions
 * are logged, not rethrown.
 */
package com.bravano.vvportal.database.migration;

import android.annotation.SuppressLint;
import android.database.sqlite.SQLiteDatabase;

import com.bravano.vvportal.database.access.session.DbManager;
import com.bravano.vvportal.database.access.session.DbSession;
import com.bravano.vvportal.logs.AppLogger;
import com.bravano.vvportal.prefs.ThemePrefs;

import io.reactivex.Completable;
import io.reactivex.schedulers.Schedulers;

public class SeriesChannelNameTable {

    public static void createTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE series_channel_name(" +
                "page_id INTEGER DEFAULT 0," +
                "target_app_id INTEGER DEFAULT 0," +
                "name_text TEXT DEFAULT ''" +
                ")");
        // The index covers page_id then target_app_id, matching lookups by both keys.
        db.execSQL("CREATE INDEX tbl_series_channel_name_pi_tai ON series_channel_name(" +
                "page_id," +
                "target_app_id" +
                ")");
    }

    /**
     * The Disposable returned by subscribe is not kept, which is what this lint suppression
     * covers. The caller returns before the migration runs, and the work happens on an io thread.
     */
    @SuppressLint("CheckResult")
    public static void updateChannelNamesAsync() {
        Completable.create(emitter -> {
            // Every openDatabase here is paired with the closeDatabase in finally, so the session
            // is released even if the migration throws.
            DbSession session = DbManager.getInstance().openDatabase();
            try {
                // The target app id is passed as a fixed literal, the same value used as the
                // column default elsewhere in these migrations.
                ThemePrefs.migratePageNames(session, 1549966556);
            } catch (Exception e) {
                AppLogger.logError(e);
            } finally {
                DbManager.getInstance().closeDatabase();
            }
        }).subscribeOn(Schedulers.io()).subscribe(() -> {
        }, AppLogger::logError);
    }

}
