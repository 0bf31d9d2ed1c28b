/*
 * Stores each user's lesson stars in the lesson_star table of a database handed in by the caller,
 * once createTable has made it. queryStars returns every row of one course and user. insertAll
 * writes a list row by row, replacing rows with the same course, user and lesson.
 */
package com.bravano.vvportal.coursecard.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.bravano.vvportal.coursecard.db.entity.LessonStar;

import java.util.ArrayList;
import java.util.List;

/** The users' lesson stars, per course. */
public class LessonStarDao {
    private final SQLiteDatabase db;

    public LessonStarDao(SQLiteDatabase db) {
        this.db = db;
    }

    public static void createTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE lesson_star(course_id INTEGER, user_id INTEGER, lesson_id INTEGER, star_count INTEGER,"
                + " owner_id INTEGER, revision INTEGER, PRIMARY KEY(course_id, user_id, lesson_id))");
    }

    /**
     * Returns an empty list, not null, when the course and user have no rows; courseId and userId
     * come from the arguments because only the other four columns are selected.
     */
    public List<LessonStar> queryStars(int courseId, int userId) {
        List<LessonStar> stars = new ArrayList<>();
        try (Cursor c = db.rawQuery("SELECT lesson_id, star_count, owner_id, revision FROM lesson_star"
                + " WHERE course_id = ? AND user_id = ?", new String[]{String.valueOf(courseId), String.valueOf(userId)})) {
            while (c.moveToNext()) {
                LessonStar star = new LessonStar();
                star.courseId = courseId;
                star.userId = userId;
                star.lessonId = c.getInt(0);
                star.starCount = c.getInt(1);
                star.ownerId = c.getInt(2);
                star.revision = c.getInt(3);
                stars.add(star);
            }
        }
        return stars;
    }

    public void insertAll(List<LessonStar> stars) {
        for (LessonStar star : stars) {
            ContentValues values = new ContentValues();
            values.put("course_id", star.courseId);
            values.put("user_id", star.userId);
            values.put("lesson_id", star.lessonId);
            values.put("star_count", star.starCount);
            values.put("owner_id", star.ownerId);
            values.put("revision", star.revision);
            // With the primary key (course_id, user_id, lesson_id), a star row for a lesson
            // already stored overwrites its count, owner and revision; each row is its own
            // statement, with no transaction around the loop.
            db.insertWithOnConflict("lesson_star", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        }
    }
}
