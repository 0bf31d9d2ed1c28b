/*
 * Stores cards in course_item of a database passed in by the caller and reads them back as
 * CourseAudioInfo. Cards are read either for one card set through course_item_link or for a
 * member's favourites through course_collect. Both queries select the COLUMNS list, which read
 * maps by index into the constructor.
 */
package com.bravano.vvportal.coursecard.db.entity;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/** The cards. */
public class CourseItemDao {
    /**
     * The order here must match the constructor's parameters, since read passes column i as
     * argument i; zipUrl lands in dataName, the record times in userModeDuration and duration, and
     * identify in oss.
     */
    private static final String COLUMNS = "i.cardId, i.itemId, i.itemName, i.itemIdentify, i.signIdf, i.position, i.zipUrl,"
            + " i.frontListenStatus, i.frontRecordTime, i.frontListenFile, i.reverseListenStatus, i.reverseRecordTime,"
            + " i.reverseListenFile, i.front, i.reverse, i.identify";
    private final SQLiteDatabase db;

    public CourseItemDao(SQLiteDatabase db) {
        this.db = db;
    }

    public void insertAll(List<CourseAudioInfo> items) {
        for (CourseAudioInfo i : items) {
            // Binds by position with no column list, so the sixteen values must follow the table's
            // own column order.
            db.execSQL("INSERT OR REPLACE INTO course_item VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
                    new Object[]{i.cardId, i.itemId, i.itemName, i.itemIdentify, i.signIdf, i.position, i.dataName,
                            i.frontListenStatus, i.userModeDuration, i.userModeDefUrl, i.reverseListenStatus, i.duration,
                            i.defUrl, i.front, i.reverse, i.oss});
        }
    }

    /** A card set's cards, in its card list's order. */
    public List<CourseAudioInfo> findByCard(int cardId, int infoId) {
        // ORDER BY l.rowid returns the cards in the order their link rows were inserted, which is
        // how the card list's order is kept.
        return read(db.rawQuery("SELECT " + COLUMNS + " FROM course_item i JOIN course_item_link l USING(cardId, itemId)"
                + " WHERE l.cardId = ? AND l.infoId = ? ORDER BY l.rowid", new String[]{String.valueOf(cardId), String.valueOf(infoId)}));
    }

    /** The member's favourite cards of a course. */
    public List<CourseAudioInfo> findByUser(int courseId, int userId) {
        return read(db.rawQuery("SELECT " + COLUMNS + " FROM course_item i JOIN course_collect c USING(cardId, itemId)"
                + " WHERE c.courseId = ? AND c.userId = ?", new String[]{String.valueOf(courseId), String.valueOf(userId)}));
    }

    private static List<CourseAudioInfo> read(Cursor c) {
        List<CourseAudioInfo> items = new ArrayList<>();
        try {
            while (c.moveToNext()) {
                items.add(new CourseAudioInfo(c.getInt(0), c.getInt(1), c.getString(2), c.getString(3), c.getString(4),
                        c.getString(5), c.getString(6), c.getInt(7), c.getInt(8), c.getString(9), c.getInt(10), c.getInt(11),
                        c.getString(12), c.getInt(13), c.getInt(14), c.getString(15)));
            }
        } finally {
            c.close();
        }
        return items;
    }
}
