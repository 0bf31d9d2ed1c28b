/*
 * Creates the rel_web_url_series link table in a current or legacy form, and upgrades the legacy
 * form. createLegacyTable omits the series_secondary_status and app_id columns, which
 * addAppAndStatusColumns adds later. Both creators use the same table and index names, so only one
 * can run per database.
 */
package com.bravano.vvportal.database.migration;

import android.database.sqlite.SQLiteDatabase;

public class WebUrlSeriesTable {

    public static void createTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE rel_web_url_series(" +
                "web_url_id INTEGER DEFAULT 0," +
                "series_id INTEGER DEFAULT 0," +
                "web_order INTEGER DEFAULT 0," +
                "service_type INTEGER DEFAULT 0," +
                "service_id INTEGER DEFAULT 0," +
                "series_secondary_status INTEGER DEFAULT 0," +
                "app_id INTEGER  DEFAULT 1549966556" +
                ")");
        // The key order is web_url_id, series_id, service_id, service_type; the index does not
        // include web_order.
        db.execSQL("CREATE INDEX tbl_rel_web_url_series_id_ty_or_st_si ON rel_web_url_series(" +
                "web_url_id," +
                "series_id," +
                "service_id," +
                "service_type" +
                ")");
    }

    /**
     * Five columns only; the index matches the one in createTable exactly.
     */
    public static void createLegacyTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE rel_web_url_series(" +
                "web_url_id INTEGER DEFAULT 0," +
                "series_id INTEGER DEFAULT 0," +
                "web_order INTEGER DEFAULT 0," +
                "service_type INTEGER DEFAULT 0," +
                "service_id INTEGER DEFAULT 0" +
                ")");
        db.execSQL("CREATE INDEX tbl_rel_web_url_series_id_ty_or_st_si ON rel_web_url_series(" +
                "web_url_id," +
                "series_id," +
                "service_id," +
                "service_type" +
                ")");
    }

    public static void addAppAndStatusColumns(SQLiteDatabase db) {
        // Here app_id defaults to 0, whereas createTable defaults it to a fixed literal, so
        // upgraded rows hold 0 unless they are written later.
        db.execSQL("ALTER TABLE rel_web_url_series ADD app_id INTEGER DEFAULT 0");
        db.execSQL("ALTER TABLE rel_web_url_series ADD series_secondary_status INTEGER DEFAULT 0");
    }

}
