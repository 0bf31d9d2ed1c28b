/*
 * Creates and upgrades the category_new table through execSQL on an Android SQLite handle.
 * createTable builds the current layout with company and app columns. createLegacyTable builds the
 * older layout without them, and addCompanyAndAppColumns fills that gap. Both creators use the
 * same table and index names, so a database gets one or the other.
 */
package com.bravano.vvportal.database.migration;

import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

public class CategoryTable {

    public static void createTable(SQLiteDatabase db) {
        // This table is created before its index, which cannot be built on a missing table.
        db.execSQL("CREATE TABLE category_new(" +
                "category_id INTEGER DEFAULT 0," +
                "category_company_id INTEGER DEFAULT 0," +
                "category_company_identifier TEXT DEFAULT ''," +
                "category_app_id INTEGER DEFAULT 0," +
                "category_app_identifier TEXT DEFAULT ''," +
                "category_channel_id INTEGER DEFAULT 0," +
                "category_name TEXT DEFAULT ''," +
                "category_book_count INTEGER DEFAULT 0," +
                "category_open_book_count INTEGER DEFAULT 0," +
                "category_order INTEGER DEFAULT 0," +
                "category_cover_url TEXT DEFAULT ''" +
                ")");
        // The composite key is id, channel, order, with no company or app column in it.
        db.execSQL("CREATE INDEX tbl_category_new_id_ci_or ON category_new(" +
                "category_id," +
                "category_channel_id," +
                "category_order" +
                ")");
    }

    /**
     * Defaults come from the arguments, the text ones quoted as SQL literals. Existing rows take
     * them as their values.
     */
    public static void addCompanyAndAppColumns(SQLiteDatabase db,
                                               int companyId, String companyIdentifier, String appIdentifier) {
        // Only for a table from createLegacyTable, since SQLite refuses to ADD a column already
        // present after createTable.
        db.execSQL("ALTER TABLE category_new ADD category_company_id INTEGER  DEFAULT " + companyId);
        db.execSQL("ALTER TABLE category_new ADD category_company_identifier TEXT  DEFAULT " + DatabaseUtils.sqlEscapeString(companyIdentifier));
        // The app id default is the same fixed literal as in the other migration helpers, not an
        // argument; a fresh createTable gives this column 0 instead.
        db.execSQL("ALTER TABLE category_new ADD category_app_id INTEGER  DEFAULT 1549966556");
        db.execSQL("ALTER TABLE category_new ADD category_app_identifier TEXT  DEFAULT " + DatabaseUtils.sqlEscapeString(appIdentifier));
    }

    public static void createLegacyTable(SQLiteDatabase db) {
        // Seven columns only, and the same index definition as createTable.
        db.execSQL("CREATE TABLE category_new(" +
                "category_id INTEGER DEFAULT 0," +
                "category_channel_id INTEGER DEFAULT 0," +
                "category_name TEXT DEFAULT ''," +
                "category_book_count INTEGER DEFAULT 0," +
                "category_open_book_count INTEGER DEFAULT 0," +
                "category_order INTEGER DEFAULT 0," +
                "category_cover_url TEXT DEFAULT ''" +
                ")");
        db.execSQL("CREATE INDEX tbl_category_new_id_ci_or ON category_new(" +
                "category_id," +
                "category_channel_id," +
                "category_order" +
                ")");
    }

}
