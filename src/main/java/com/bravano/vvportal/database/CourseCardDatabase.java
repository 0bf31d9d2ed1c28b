package com.bravano.vvportal.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.bravano.vvportal.coursecard.db.CacheTimeDao;
import com.bravano.vvportal.coursecard.db.LessonStarDao;

/**
 * The course cards' database ("course_card.db"), one accessor per DAO; each DAO makes its own
 * tables.
 */
public class CourseCardDatabase extends SQLiteOpenHelper {
    private static CourseCardDatabase instance;

    private CourseCardDatabase(Context context) {
        super(context, "course_card.db", null, 1);
    }

    public static synchronized CourseCardDatabase getInstance(Context context) {
        if (instance == null) {
            instance = new CourseCardDatabase(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        LessonStarDao.createTable(db);
        CacheTimeDao.createTable(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public LessonStarDao lessonStarDao() {
        return new LessonStarDao(getWritableDatabase());
    }

    public CacheTimeDao cacheTimeDao() {
        return new CacheTimeDao(getWritableDatabase());
    }
}
