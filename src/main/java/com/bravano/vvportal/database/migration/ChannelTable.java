/*
 * Builds the channel table and its location index, and adds columns one group at a time to older
 * channel tables. The CREATE statements come from two private builders shared by two
 * createTableAndIndex overloads: one takes the Android SQLite handle and one takes the SQLCipher
 * handle, so both get identical schemas. The add methods take only the Android handle. Every
 * column they add is already in channelTableSql, so they apply only to a table created before that
 * column existed. SQLite rejects adding a duplicate column.
 */
package com.bravano.vvportal.database.migration;

import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

public class ChannelTable {

    /**
     * The index leads with channel_location and then channel_order, matching lookups by location
     * sorted by order; channel_id comes last in the key.
     */
    private static String channelLocationIndexSql() {
        return "CREATE INDEX tbl_channel_l_o_ci ON channel(" +
                "channel_location," +
                "channel_order," +
                "channel_id" +
                ")";
    }

    public static void createTableAndIndex(SQLiteDatabase db) {
        // The table statement runs before the index statement, because the index needs the table
        // to exist.
        db.execSQL(channelTableSql());
        db.execSQL(channelLocationIndexSql());
    }

    /**
     * Note the argument order: appIdentifier, companyIdentifier, companyId. This differs from the category
     * helpers. Each value becomes the column default for existing rows.
     */
    public static void addCompanyAndAppColumns(SQLiteDatabase db,
                                               String appIdentifier, String companyIdentifier, int companyId) {
        // This column is named channel_company, not channel_company_id as in the category tables;
        // queries must use this exact name.
        db.execSQL("ALTER TABLE channel ADD channel_company INTEGER  DEFAULT " + companyId);
        db.execSQL("ALTER TABLE channel ADD channel_company_identifier TEXT  DEFAULT " + DatabaseUtils.sqlEscapeString(companyIdentifier));
        // A fixed literal is the default here rather than a parameter; a freshly created table
        // defaults this column to 0.
        db.execSQL("ALTER TABLE channel ADD channel_app_id INTEGER  DEFAULT 1549966556");
        db.execSQL("ALTER TABLE channel ADD channel_app_identifier TEXT  DEFAULT " + DatabaseUtils.sqlEscapeString(appIdentifier));
    }

    /**
     * Mirrors the Android overload for a SQLCipher database, reusing the same two SQL builders so
     * the encrypted and plain schemas stay identical.
     */
    public static void createTableAndIndex(net.sqlcipher.database.SQLiteDatabase db) {
        db.execSQL(channelTableSql());
        db.execSQL(channelLocationIndexSql());
    }

    /**
     * This is the complete current column set. Any column added through an ALTER method below also
     * has to be listed here, or new installs and upgraded databases will differ.
     */
    private static String channelTableSql() {
        return "CREATE TABLE channel(" +
                "channel_id INTEGER DEFAULT 0," +
                "channel_company INTEGER DEFAULT 0," +
                "channel_app_id INTEGER DEFAULT 0," +
                "channel_app_identifier TEXT DEFAULT ''," +
                "channel_company_identifier TEXT DEFAULT ''," +
                "channel_name TEXT DEFAULT ''," +
                "channel_show_type INTEGER DEFAULT 0," +
                "channel_show_in_client INTEGER DEFAULT 0," +
                "channel_type INTEGER DEFAULT 0," +
                "channel_order INTEGER DEFAULT 0," +
                "channel_series_id TEXT DEFAULT ''," +
                "channel_location INTEGER DEFAULT 0," +
                "channel_identifier TEXT DEFAULT ''," +
                "channel_page_line_count INTEGER DEFAULT 0," +
                "channel_second_name TEXT DEFAULT ''," +
                "channel_inside_split INTEGER DEFAULT 0," +
                "channel_top_split_phone INTEGER DEFAULT 0," +
                "channel_top_split_pad INTEGER DEFAULT 0," +
                "channel_top_split_pad_land INTEGER DEFAULT 0," +
                "channel_inside_split_phone INTEGER DEFAULT 0," +
                "channel_inside_split_pad INTEGER DEFAULT 0," +
                "channel_inside_split_pad_land INTEGER DEFAULT 0," +
                "view_count INTEGER DEFAULT 0," +
                "view_count_status INTEGER DEFAULT 0," +
                "channel_show_style INTEGER DEFAULT 0," +
                "in_page INTEGER DEFAULT 0," +
                "top_split INTEGER DEFAULT 0," +
                "model_pc INTEGER DEFAULT 0," +
                "model_phone INTEGER DEFAULT 0," +
                "color_phone INTEGER DEFAULT 0," +
                "picture_position INTEGER DEFAULT 0," +
                "logo_phone TEXT DEFAULT ''" +
                ")";
    }

    /**
     * Each add method issues one ALTER per column with no existence check, so each must run at
     * most once per database.
     */
    public static void addPageLineCountColumn(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE channel ADD channel_page_line_count INTEGER DEFAULT 0");
    }

    /**
     * These six columns have no data dependency on one another; existing rows get 0 or an empty
     * string for each.
     */
    public static void addPageColumns(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE channel ADD in_page INTEGER DEFAULT 0");
        db.execSQL("ALTER TABLE channel ADD top_split INTEGER DEFAULT 0");
        db.execSQL("ALTER TABLE channel ADD model_pc INTEGER DEFAULT 0");
        db.execSQL("ALTER TABLE channel ADD model_phone INTEGER DEFAULT 0");
        db.execSQL("ALTER TABLE channel ADD color_phone INTEGER DEFAULT 0");
        db.execSQL("ALTER TABLE channel ADD logo_phone TEXT DEFAULT ''");
    }

    /**
     * Adds a single column; existing rows read 0 afterwards.
     */
    public static void addPicturePositionColumn(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE channel ADD picture_position INTEGER DEFAULT 0");
    }

    /**
     * Adds the second name and the top and inside split flags. The inside phone and pad variants
     * come later, in addViewColumns.
     */
    public static void addSplitColumns(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE channel ADD channel_second_name TEXT DEFAULT ''");
        db.execSQL("ALTER TABLE channel ADD channel_inside_split INTEGER DEFAULT 0");
        db.execSQL("ALTER TABLE channel ADD channel_top_split_phone INTEGER DEFAULT 0");
        db.execSQL("ALTER TABLE channel ADD channel_top_split_pad INTEGER DEFAULT 0");
        db.execSQL("ALTER TABLE channel ADD channel_top_split_pad_land INTEGER DEFAULT 0");
    }

    /**
     * Completes the inside split variants and adds the view-count and show-style columns, all
     * defaulting to 0.
     */
    public static void addViewColumns(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE channel ADD channel_inside_split_phone INTEGER DEFAULT 0");
        db.execSQL("ALTER TABLE channel ADD channel_inside_split_pad INTEGER DEFAULT 0");
        db.execSQL("ALTER TABLE channel ADD channel_inside_split_pad_land INTEGER DEFAULT 0");
        db.execSQL("ALTER TABLE channel ADD view_count INTEGER DEFAULT 0");
        db.execSQL("ALTER TABLE channel ADD view_count_status INTEGER DEFAULT 0");
        db.execSQL("ALTER TABLE channel ADD channel_show_style INTEGER DEFAULT 0");
    }

}
