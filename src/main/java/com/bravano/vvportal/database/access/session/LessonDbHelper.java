package com.bravano.vvportal.database.access.session;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.bravano.vvportal.BaseApplication;

/**
 * The lesson database: the courses the app has loaded.
 */
public class LessonDbHelper extends CountedOpenHelper<LessonDbSession> {
    private static LessonDbHelper instance;

    private LessonDbHelper(Context context) {
        super(context, "lesson.db");
    }

    public static synchronized LessonDbHelper getInstance() {
        if (instance == null) {
            instance = new LessonDbHelper(BaseApplication.instance);
        }
        return instance;
    }

    @Override
    LessonDbSession newSession(SQLiteDatabase db) {
        return new LessonDbSession(db);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE course(course_id INTEGER PRIMARY KEY, identifier TEXT, name TEXT, company_id INTEGER,"
                + " company_identifier TEXT, course_type INTEGER)");
    }
}
