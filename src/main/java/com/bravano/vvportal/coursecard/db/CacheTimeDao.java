/*
 * Keeps one fetch time per course, user and data type in the cache_time table of a database that
 * the caller opens and hands in. createTable must run once before the other calls. save overwrites
 * any row with the same three keys, and queryCacheTime reads that row back into a LessonCacheTime.
 */
package com.bravano.vvportal.coursecard.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.bravano.vvportal.coursecard.db.entity.LessonCacheTime;

/** When each course's cached data of each type was fetched, per user. */
public class CacheTimeDao {
    private final SQLiteDatabase db;

    public CacheTimeDao(SQLiteDatabase db) {
        this.db = db;
    }

    public static void createTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE cache_time(course_id INTEGER, user_id INTEGER, type INTEGER, update_time INTEGER,"
                + " PRIMARY KEY(course_id, user_id, type))");
    }

    /** The entry, or null when nothing of the type was fetched yet. */
    public LessonCacheTime queryCacheTime(int courseId, int userId, int type) {
        // The key fields are filled from the arguments rather than the row, since only update_time
        // is selected; the try closes the cursor on every path, including the early null.
        try (Cursor c = db.rawQuery("SELECT update_time FROM cache_time WHERE course_id = ? AND user_id = ? AND type = ?",
                new String[]{String.valueOf(courseId), String.valueOf(userId), String.valueOf(type)})) {
            if (!c.moveToFirst()) {
                return null;
            }
            LessonCacheTime time = new LessonCacheTime();
            time.courseId = courseId;
            time.userId = userId;
            time.type = type;
            time.updateTime = c.getLong(0);
            return time;
        }
    }

    public void save(LessonCacheTime time) {
        ContentValues values = new ContentValues();
        values.put("course_id", time.courseId);
        values.put("user_id", time.userId);
        values.put("type", time.type);
        values.put("update_time", time.updateTime);
        // CONFLICT_REPLACE on the (course_id, user_id, type) primary key turns a second save for
        // the same key into an update of its time.
        db.insertWithOnConflict("cache_time", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }
}
