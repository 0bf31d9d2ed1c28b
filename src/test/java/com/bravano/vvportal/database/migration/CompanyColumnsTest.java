/*
 * Checks, on an in-memory SQLite database, that upgrading the legacy category, category child and
 * channel tables adds company and app identifier columns. Each new column takes the given text as
 * its default, kept exactly even when it is empty or holds a hyphen, a space or an apostrophe.
 */
package com.bravano.vvportal.database.migration;

import static org.junit.Assert.assertEquals;

import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.bravano.vvportal.AppTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppTestRunner.class)
public class CompanyColumnsTest {

    @Test
    public void upgradedTablesTakeTheIdentifiersAsTextDefaults() {
        SQLiteDatabase db = SQLiteDatabase.create(null);
        CategoryTable.createLegacyTable(db);
        // The arguments run id, company identifier, app identifier here, with an empty app
        // identifier.
        CategoryTable.addCompanyAndAppColumns(db, 7, "com.demo-co", "");
        CategoryChildTable.createLegacyTable(db);
        CategoryChildTable.addCompanyAndAppColumns(db, 7, "demo co", "com.demo.app");
        db.execSQL("CREATE TABLE channel(channel_id INTEGER DEFAULT 0)");
        // ChannelTable takes them as app identifier, company identifier, id, as the checks on
        // channel show.
        ChannelTable.addCompanyAndAppColumns(db, "com.demo.app", "demo's", 7);
        // The rows set only their id, so every added column takes its default.
        db.execSQL("INSERT INTO category_new(category_id) VALUES (1)");
        db.execSQL("INSERT INTO category_child_new(category_child_id) VALUES (1)");
        db.execSQL("INSERT INTO channel(channel_id) VALUES (1)");

        assertEquals("com.demo-co", DatabaseUtils.stringForQuery(db, "SELECT category_company_identifier FROM category_new", null));
        assertEquals("", DatabaseUtils.stringForQuery(db, "SELECT category_app_identifier FROM category_new", null));
        assertEquals("demo co", DatabaseUtils.stringForQuery(db, "SELECT category_child_company_identifier FROM category_child_new", null));
        // The apostrophe in demo's reads back unchanged.
        assertEquals("demo's", DatabaseUtils.stringForQuery(db, "SELECT channel_company_identifier FROM channel", null));
        assertEquals("com.demo.app", DatabaseUtils.stringForQuery(db, "SELECT channel_app_identifier FROM channel", null));
        db.close();
    }
}
