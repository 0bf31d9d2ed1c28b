/*
 * Opens one shared SQLite file for the course card DAOs. onCreate builds every table once, when
 * the file is first made, and each accessor wraps the writable connection in a new DAO.
 */
package com.bravano.vvportal.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.bravano.vvportal.coursecard.db.CacheTimeDao;
import com.bravano.vvportal.coursecard.db.LessonStarDao;
import com.bravano.vvportal.coursecard.db.entity.CourseCollectDao;
import com.bravano.vvportal.coursecard.db.entity.CourseInfoDao;
import com.bravano.vvportal.coursecard.db.entity.CourseItemDao;
import com.bravano.vvportal.coursecard.db.entity.CourseItemLinkDao;
import com.bravano.vvportal.coursecard.db.entity.CourseRecordDao;

/**
 * The course cards' database ("course_card.db"), one accessor per DAO: card sets, their cards
 * and the lessons that play them, the member's favourite cards, the lessons' stars and their cache
 * times. Its DAOs are called off the main thread.
 */
public class CourseCardDatabase extends SQLiteOpenHelper {
    /**
     * There is one helper per process, so every DAO shares the same connection.
     */
    private static CourseCardDatabase instance;

    private CourseCardDatabase(Context context) {
        // Schema version 1. onUpgrade is empty, so a version change would not touch existing
        // tables.
        super(context, "course_card.db", null, 1);
    }

    /**
     * The application context is kept rather than the caller's context, so the helper does not
     * hold an Activity. Synchronized, so two threads cannot build two helpers.
     */
    public static synchronized CourseCardDatabase getInstance(Context context) {
        if (instance == null) {
            instance = new CourseCardDatabase(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The star and cache time tables are defined by their own DAOs and created here in the
        // same pass.
        LessonStarDao.createTable(db);
        CacheTimeDao.createTable(db);
        // A set's info row is keyed by (id, cardId), so the same id may appear once per card.
        db.execSQL("CREATE TABLE course_info(id INTEGER, cardId INTEGER, identify TEXT, version TEXT, prefix TEXT,"
                + " hName TEXT, fName TEXT, PRIMARY KEY(id, cardId))");
        // One row per card in a set, keyed by (cardId, itemId). Each row keeps the front and
        // reverse recording state side by side.
        db.execSQL("CREATE TABLE course_item(cardId INTEGER, itemId INTEGER, itemName TEXT, itemIdentify TEXT, signIdf TEXT,"
                + " position TEXT, zipUrl TEXT, frontListenStatus INTEGER, frontRecordTime INTEGER, frontListenFile TEXT,"
                + " reverseListenStatus INTEGER, reverseRecordTime INTEGER, reverseListenFile TEXT, front INTEGER,"
                + " reverse INTEGER, identify TEXT, PRIMARY KEY(cardId, itemId))");
        // Neither the link table nor the record table has a key, so inserting the same row twice
        // stores it twice.
        db.execSQL("CREATE TABLE course_item_link(cardId INTEGER, infoId INTEGER, itemId INTEGER)");
        db.execSQL("CREATE TABLE course_record(courseId INTEGER, lessonId INTEGER, infoId INTEGER, cardId INTEGER)");
        // A favourite is unique per course, user, card and item, so the same card can be a
        // favourite once for each user.
        db.execSQL("CREATE TABLE course_collect(collectId INTEGER, courseId INTEGER, cardId INTEGER, itemId INTEGER,"
                + " userId INTEGER, pageIndex INTEGER, collectType INTEGER, PRIMARY KEY(courseId, userId, cardId, itemId))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * The first call to getWritableDatabase creates the file and runs onCreate. Later calls return
     * the connection that is already open.
     */
    public LessonStarDao lessonStarDao() {
        return new LessonStarDao(getWritableDatabase());
    }

    public CacheTimeDao cacheTimeDao() {
        return new CacheTimeDao(getWritableDatabase());
    }

    public CourseCollectDao courseCollectDao() {
        return new CourseCollectDao(getWritableDatabase());
    }

    public CourseItemDao courseItemDao() {
        return new CourseItemDao(getWritableDatabase());
    }

    public CourseItemLinkDao courseItemLinkDao() {
        return new CourseItemLinkDao(getWritableDatabase());
    }

    public CourseRecordDao courseRecordDao() {
        return new CourseRecordDao(getWritableDatabase());
    }

    public CourseInfoDao courseInfoDao() {
        return new CourseInfoDao(getWritableDatabase());
    }
}
