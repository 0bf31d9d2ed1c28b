/*
 * Keeps course_record rows linking a course's lesson to the card sets (infoId, cardId) it plays,
 * in a database passed in by the caller. find lists every link of one lesson and returns an empty
 * list when there are none. delete removes them all, so a lesson's links can be replaced by a
 * delete followed by inserts.
 */
package com.bravano.vvportal.coursecard.db.entity;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/** Which card set a lesson plays. */
public class CourseRecordDao {
    private final SQLiteDatabase db;

    public CourseRecordDao(SQLiteDatabase db) {
        this.db = db;
    }

    public List<CourseRecordLink> find(int courseId, int lessonId) {
        List<CourseRecordLink> links = new ArrayList<>();
        // The try-with-resources closes the cursor after the loop, even when a read throws.
        try (Cursor c = db.rawQuery("SELECT courseId, lessonId, infoId, cardId FROM course_record WHERE courseId = ? AND lessonId = ?",
                new String[]{String.valueOf(courseId), String.valueOf(lessonId)})) {
            while (c.moveToNext()) {
                links.add(new CourseRecordLink(c.getInt(0), c.getInt(1), c.getInt(2), c.getInt(3)));
            }
        }
        return links;
    }

    public void delete(int courseId, int lessonId) {
        db.execSQL("DELETE FROM course_record WHERE courseId = ? AND lessonId = ?", new Object[]{courseId, lessonId});
    }

    public void insert(CourseRecordLink link) {
        db.execSQL("INSERT INTO course_record(courseId, lessonId, infoId, cardId) VALUES(?, ?, ?, ?)",
                new Object[]{link.courseId, link.lessonId, link.infoId, link.cardId});
    }
}
