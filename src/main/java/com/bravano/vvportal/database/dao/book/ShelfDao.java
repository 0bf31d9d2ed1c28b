/*
 * Reads and writes shelf rows in the main database's book table, through an open DbSession.
 */
package com.bravano.vvportal.database.dao.book;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.bravano.vvportal.database.access.session.DbSession;

/** The user's shelf: the book table's rows. */
public final class ShelfDao {

    /**
     * Selects a constant, so only the existence of a row matching both the book and the user is
     * read.
     */
    public static boolean isOnShelf(DbSession session, int bookId, int userId) {
        try (Cursor c = session.db.rawQuery("SELECT 1 FROM book WHERE book_id = ? AND user_id = ?",
                new String[]{String.valueOf(bookId), String.valueOf(userId)})) {
            return c.moveToFirst();
        }
    }

    public static void add(DbSession session, int bookId, int userId) {
        ContentValues values = new ContentValues();
        values.put("book_id", bookId);
        values.put("user_id", userId);
        // book_id is the primary key, so adding a book already there replaces its row. The expiry
        // columns go back to their default of 0.
        session.db.insertWithOnConflict("book", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public static void remove(DbSession session, int bookId) {
        // Deletes by book id alone, whichever user the row holds.
        session.db.delete("book", "book_id = ?", new String[]{String.valueOf(bookId)});
    }
}
