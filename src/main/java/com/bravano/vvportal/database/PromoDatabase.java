/*
 * Wraps PromoLoader's load and save functions as DAOs, one for the distributor promotion and one
 * for the coupon state.
 */
package com.bravano.vvportal.database;

import android.content.Context;

import com.bravano.vvportal.helper.PromoLoader;
import com.bravano.vvportal.promo.model.PromoInfo;
import com.bravano.vvportal.promo.model.PromoState;

import java.util.function.Consumer;
import java.util.function.Function;

/**
 * The promo database (promo.db.core.PromoDbManager's) as the QR code helper reads and writes it:
 * the distributor promotion and the coupon saved under an app id and key.
 */
public final class PromoDatabase {
    private static final PromoDatabase INSTANCE = new PromoDatabase();

    /**
     * Returns the one shared instance, whatever context is passed.
     */
    public static PromoDatabase getInstance(Context context) {
        return INSTANCE;
    }

    public Dao<PromoInfo> distributorDao() {
        // Each call builds a new Dao that holds no state beyond the two functions.
        return new Dao<>(PromoLoader::loadPromoInfo, PromoLoader::savePromoInfo);
    }

    public Dao<PromoState> couponDao() {
        return new Dao<>(PromoLoader::loadPromoState, PromoLoader::savePromoState);
    }

    public static final class Dao<T> {
        private final Function<String[], T> load;
        private final Consumer<T> save;

        Dao(Function<String[], T> load, Consumer<T> save) {
            this.load = load;
            this.save = save;
        }

        public T findById(int appId, String key) {
            // The lookup key is passed as a string array of the decimal app id and the key. For
            // example, (12, "k") becomes {"12", "k"}, and the load runs inside PromoLoader.read.
            return PromoLoader.read(() -> load.apply(new String[]{String.valueOf(appId), key}));
        }

        public void save(T value) {
            // Saving goes straight to the save function.
            save.accept(value);
        }
    }
}
