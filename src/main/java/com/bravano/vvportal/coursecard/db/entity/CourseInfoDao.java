/*
 * Stores card-set rows in course_info of a database passed in by the caller and reads them back as
 * CourseInfo. find looks one up by its id and cardId. getCourseInfo reaches one from a favourite
 * through the course_item_link rows. Both read only the first row of their query.
 */
package com.bravano.vvportal.coursecard.db.entity;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/** The card sets. */
public class CourseInfoDao {
    private final SQLiteDatabase db;

    public CourseInfoDao(SQLiteDatabase db) {
        this.db = db;
    }

    public void insert(CourseInfo info) {
        db.execSQL("INSERT OR REPLACE INTO course_info(id, cardId, identify, version, prefix, hName, fName) VALUES(?, ?, ?, ?, ?, ?, ?)",
                new Object[]{info.id, info.cardId, info.identify, info.version, info.prefix, info.hName, info.fName});
    }

    public CourseInfo find(int infoId, int cardId) {
        return read(db.rawQuery("SELECT id, cardId, identify, version, prefix, hName, fName FROM course_info WHERE id = ? AND cardId = ?",
                new String[]{String.valueOf(infoId), String.valueOf(cardId)}));
    }

    /** The card set that a favourite's card belongs to. */
    public CourseInfo getCourseInfo(int collectId, int collectType) {
        // The joins go from the favourite to the link rows with the same cardId and itemId, then
        // to the set with the link's infoId and cardId; when the card is linked to several sets
        // only the first row returned is used, and with no matching favourite or link the result
        // is null.
        return read(db.rawQuery("SELECT i.id, i.cardId, i.identify, i.version, i.prefix, i.hName, i.fName FROM course_info i"
                        + " JOIN course_item_link l ON l.infoId = i.id AND l.cardId = i.cardId"
                        + " JOIN course_collect c ON c.cardId = l.cardId AND c.itemId = l.itemId"
                        + " WHERE c.collectId = ? AND c.collectType = ?",
                new String[]{String.valueOf(collectId), String.valueOf(collectType)}));
    }

    private static CourseInfo read(Cursor c) {
        try {
            if (!c.moveToFirst()) {
                return null;
            }
            CourseInfo info = new CourseInfo();
            info.id = c.getInt(0);
            info.cardId = c.getInt(1);
            info.identify = c.getString(2);
            info.version = c.getString(3);
            info.prefix = c.getString(4);
            info.hName = c.getString(5);
            info.fName = c.getString(6);
            return info;
        } finally {
            c.close();
        }
    }
}
