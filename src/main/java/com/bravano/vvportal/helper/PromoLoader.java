/*
 * Reads and writes one distributor row and one coupon row of the promo database, keyed by an app
 * id and promo key. The load methods query the database field as it stands, so the caller must
 * have it open, for example inside read. Each save prepends the default key pair to its values and
 * runs the insert through read. read opens and closes the database under the BaseApplication lock,
 * so its work never overlaps with initPromoData.
 */
package com.bravano.vvportal.helper;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.config.AppConstants;
import com.bravano.vvportal.promo.db.core.PromoDbManager;
import com.bravano.vvportal.promo.model.PromoInfo;
import com.bravano.vvportal.promo.model.PromoState;

import java.util.function.Supplier;

/**
 * Reads this app's saved promotion and coupon (or those of an app id and key) from the open promo
 * database; empty ones when none is saved. The save methods, and read for a read, open and close
 * the database themselves.
 */
public final class PromoLoader {
    /**
     * App id and promo key: they fill the two WHERE placeholders in the loads and the first two
     * columns in the saves.
     */
    private static final String[] KEY = {"1549966556", AppConstants.DEFAULT_KEY};

    public static PromoInfo loadPromoInfo() {
        return loadPromoInfo(KEY);
    }

    /**
     * Only the first matching row is read; with none, the PromoInfo keeps its default fields.
     */
    public static PromoInfo loadPromoInfo(String[] key) {
        PromoInfo info = new PromoInfo();
        SQLiteDatabase db = PromoDbManager.getInstance().db;
        // try-with-resources closes the cursor even if a read throws.
        try (Cursor c = db.rawQuery("SELECT distributor_id, promotion_id FROM distributor WHERE app_id = ? AND promo_key = ?", key)) {
            if (c.moveToFirst()) {
                info.distributorId = c.getString(0);
                info.promotionId = c.getString(1);
            }
        }
        return info;
    }

    public static PromoState loadPromoState() {
        return loadPromoState(KEY);
    }

    /**
     * Same as loadPromoInfo, but for the coupon row; with no row, every PromoState field keeps its
     * default.
     */
    public static PromoState loadPromoState(String[] key) {
        PromoState state = new PromoState();
        SQLiteDatabase db = PromoDbManager.getInstance().db;
        try (Cursor c = db.rawQuery("SELECT c_id, c_user_id, d_id, start_time, end_time FROM coupon WHERE app_id = ? AND promo_key = ?", key)) {
            if (c.moveToFirst()) {
                state.cId = c.getString(0);
                state.cUserId = c.getString(1);
                state.dId = c.getString(2);
                state.startTime = c.getLong(3);
                state.endTime = c.getLong(4);
            }
        }
        return state;
    }

    public static void savePromoInfo(PromoInfo info) {
        // The args become KEY[0], KEY[1], distributorId and promotionId, in the order of the
        // table's columns.
        save("INSERT OR REPLACE INTO distributor VALUES(?, ?, ?, ?)", info.distributorId, info.promotionId);
    }

    public static void savePromoState(PromoState state) {
        save("INSERT OR REPLACE INTO coupon VALUES(?, ?, ?, ?, ?, ?, ?)", state.cId, state.cUserId, state.dId,
                state.startTime, state.endTime);
    }

    /**
     * Example: two values give args of length 4, with the key pair at indices 0 and 1 and the
     * values copied to 2 and 3.
     */
    private static void save(String sql, Object... values) {
        Object[] args = new Object[values.length + 2];
        args[0] = KEY[0];
        args[1] = KEY[1];
        System.arraycopy(values, 0, args, 2, values.length);
        // Going through read opens the database under the lock; null is returned because nothing
        // is read.
        read(() -> {
            PromoDbManager.getInstance().db.execSQL(sql, args);
            return null;
        });
    }

    /** Runs load with the promo database open. */
    public static <T> T read(Supplier<T> load) {
        PromoDbManager manager = PromoDbManager.getInstance();
        // The lock of BaseApplication.initPromoData, which opens the same database.
        synchronized (BaseApplication.instance) {
            // Opened on every call and closed in finally, even when load throws.
            manager.open(PromoDbManager.getHelper());
            try {
                return load.get();
            } finally {
                manager.close();
            }
        }
    }
}
