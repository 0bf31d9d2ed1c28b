/*
 * Writes and removes the course_item_link rows that tie a card set (infoId, cardId) to its items,
 * one statement per link. Insertion order becomes the card order that CourseItemDao.findByCard
 * reads back through rowid.
 */
package com.bravano.vvportal.coursecard.db.entity;

import android.database.sqlite.SQLiteDatabase;

import java.util.List;

/** Which cards a card set has. */
public class CourseItemLinkDao {
    private final SQLiteDatabase db;

    public CourseItemLinkDao(SQLiteDatabase db) {
        this.db = db;
    }

    public void insertAll(List<CourseItemLink> links) {
        for (CourseItemLink l : links) {
            db.execSQL("INSERT OR REPLACE INTO course_item_link(cardId, infoId, itemId) VALUES(?, ?, ?)",
                    new Object[]{l.cardId, l.infoId, l.itemId});
        }
    }

    public void delete(int infoId, int cardId) {
        db.execSQL("DELETE FROM course_item_link WHERE infoId = ? AND cardId = ?", new Object[]{infoId, cardId});
    }
}
