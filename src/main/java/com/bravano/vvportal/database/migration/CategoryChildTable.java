/*
 * Creates and extends the category_child_new table through execSQL on an Android SQLite handle.
 * createTable builds the full table, app and company columns included. createLegacyTable builds it
 * without those four columns, and addCompanyAndAppColumns then adds them. Either path ends with
 * the same columns, though in a different order and with different defaults. Both creators also
 * build the same named index, so only one of them can run on a given database.
 */
package com.bravano.vvportal.database.migration;

import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

public class CategoryChildTable {

    public static void createTable(SQLiteDatabase db) {
        // The table has to exist before the index that refers to it, so this statement must run
        // first.
        db.execSQL("CREATE TABLE category_child_new(" +
                "category_child_id INTEGER DEFAULT 0," +
                "category_child_app_id INTEGER DEFAULT 0," +
                "category_child_app_identifier TEXT DEFAULT ''," +
                "category_child_company_id INTEGER DEFAULT 0," +
                "category_child_company_identifier TEXT DEFAULT ''," +
                "category_channel_id INTEGER DEFAULT 0," +
                "category_parent_id INTEGER DEFAULT 0," +
                "category_name TEXT DEFAULT ''," +
                "category_book_count INTEGER DEFAULT 0," +
                "category_open_book_count INTEGER DEFAULT 0," +
                "category_order INTEGER DEFAULT 0," +
                "category_cover_url TEXT DEFAULT ''" +
                ")");
        // The index key order is id, channel, parent, order, so queries filtering on a leading
        // prefix of these columns can use it.
        db.execSQL("CREATE INDEX tbl_category_child_new_id_ci_pi_or ON category_child_new(" +
                "category_child_id," +
                "category_channel_id," +
                "category_parent_id," +
                "category_order" +
                ")");
    }

    /**
     * Each value goes into the DDL, the text ones quoted as SQL literals, and existing rows take
     * it as their default. companyId is written as a decimal, for example 12 gives "DEFAULT 12".
     */
    public static void addCompanyAndAppColumns(SQLiteDatabase db,
                                               int companyId, String companyIdentifier, String appIdentifier) {
        // Only valid on a table built by createLegacyTable: SQLite rejects ADD for a column that
        // already exists, and createTable already has all four.
        db.execSQL("ALTER TABLE category_child_new ADD category_child_company_id INTEGER  DEFAULT " + companyId);
        // sqlEscapeString wraps the text in single quotes and doubles any inner quote, for example
        // x'y becomes 'x''y'.
        db.execSQL("ALTER TABLE category_child_new ADD category_child_company_identifier TEXT  DEFAULT " + DatabaseUtils.sqlEscapeString(companyIdentifier));
        // Unlike the other three columns, the app id default is a fixed literal rather than a
        // parameter, and it differs from the 0 default that createTable uses.
        db.execSQL("ALTER TABLE category_child_new ADD category_child_app_id INTEGER  DEFAULT 1549966556");
        db.execSQL("ALTER TABLE category_child_new ADD category_child_app_identifier TEXT  DEFAULT " + DatabaseUtils.sqlEscapeString(appIdentifier));
    }

    public static void createLegacyTable(SQLiteDatabase db) {
        // Same table name and same index as createTable, without the four company and app columns.
        db.execSQL("CREATE TABLE category_child_new(" +
                "category_child_id INTEGER DEFAULT 0," +
                "category_channel_id INTEGER DEFAULT 0," +
                "category_parent_id INTEGER DEFAULT 0," +
                "category_name TEXT DEFAULT ''," +
                "category_book_count INTEGER DEFAULT 0," +
                "category_open_book_count INTEGER DEFAULT 0," +
                "category_order INTEGER DEFAULT 0," +
                "category_cover_url TEXT DEFAULT ''" +
                ")");
        db.execSQL("CREATE INDEX tbl_category_child_new_id_ci_pi_or ON category_child_new(" +
                "category_child_id," +
                "category_channel_id," +
                "category_parent_id," +
                "category_order" +
                ")");
    }

}
