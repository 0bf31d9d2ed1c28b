/*
 * Reads and writes favourite rows in the course_collect table of a database passed in by the
 * caller. insertAll, delete and deleteAll write. findAll and findCollect run their queries through
 * read, which turns each row into a CourseCollect marked collected and closes the cursor.
 */
package com.bravano.vvportal.coursecard.db.entity;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/** The member's favourite cards, as the server last listed them. */
public class CourseCollectDao {
    private final SQLiteDatabase db;

    public CourseCollectDao(SQLiteDatabase db) {
        this.db = db;
    }

    /**
     * Each favourite is written with INSERT OR REPLACE, one statement per item, so an empty list
     * writes nothing; a row that clashes with a key of course_collect replaces the stored one.
     */
    public void insertAll(List<CourseCollect> collects) {
        for (CourseCollect c : collects) {
            db.execSQL("INSERT OR REPLACE INTO course_collect(collectId, courseId, cardId, itemId, userId, pageIndex, collectType)"
                    + " VALUES(?, ?, ?, ?, ?, ?, ?)", new Object[]{c.collectId, c.courseId, c.cardId, c.itemId, c.userId, c.pageIndex, c.collectType});
        }
    }

    public List<CourseCollect> findAll(int courseId, int userId) {
        return read(db.rawQuery("SELECT collectId, courseId, cardId, itemId, userId, pageIndex, collectType FROM course_collect"
                + " WHERE courseId = ? AND userId = ?", new String[]{String.valueOf(courseId), String.valueOf(userId)}));
    }

    /**
     * Returns the first matching row, or null when none match; if several rows match, the rest are
     * dropped.
     */
    public CourseCollect findCollect(int courseId, int userId, int cardId, int itemId) {
        List<CourseCollect> list = read(db.rawQuery("SELECT collectId, courseId, cardId, itemId, userId, pageIndex, collectType"
                        + " FROM course_collect WHERE courseId = ? AND userId = ? AND cardId = ? AND itemId = ?",
                new String[]{String.valueOf(courseId), String.valueOf(userId), String.valueOf(cardId), String.valueOf(itemId)}));
        return list.isEmpty() ? null : list.get(0);
    }

    public void deleteAll(int courseId, int userId) {
        db.execSQL("DELETE FROM course_collect WHERE courseId = ? AND userId = ?", new Object[]{courseId, userId});
    }

    public void delete(CourseCollect c) {
        // Matches on collectId together with course and user, so a CourseCollect whose courseId or
        // userId differs from the stored row deletes nothing.
        db.execSQL("DELETE FROM course_collect WHERE collectId = ? AND courseId = ? AND userId = ?", new Object[]{c.collectId, c.courseId, c.userId});
    }

    private static List<CourseCollect> read(Cursor c) {
        List<CourseCollect> list = new ArrayList<>();
        try {
            while (c.moveToNext()) {
                CourseCollect collect = new CourseCollect();
                collect.collectId = c.getInt(0);
                collect.courseId = c.getInt(1);
                collect.cardId = c.getInt(2);
                collect.itemId = c.getInt(3);
                collect.userId = c.getInt(4);
                collect.pageIndex = c.getInt(5);
                collect.collectType = c.getInt(6);
                // Set on every row read, since a row in this table stands for a favourite that
                // exists.
                collect.collected = true;
                list.add(collect);
            }
        } finally {
            // Closed in finally so the cursor is released even when a getInt throws.
            c.close();
        }
        return list;
    }
}
