package com.bravano.vvportal.helper;

import android.database.Cursor;

import com.bravano.vvportal.database.access.session.DbSession;
import com.bravano.vvportal.entity.QrCodeEntity;

/**
 * Finds the item that a QR code names among the user's records.
 */
public final class QrRecordLoader {

    /** True when the item is on the user's shelf. */
    public static boolean loadRecord(DbSession session, int itemId, String itemType, int companyId, String companyIdentifier,
                                     String itemIdentifier, QrCodeEntity qr, boolean fromQr) {
        // Any book row with this id means the item is on the shelf; only the first row is needed.
        try (Cursor c = session.db.rawQuery("SELECT book_id FROM book WHERE book_id = ?", new String[]{String.valueOf(itemId)})) {
            return c.moveToFirst();
        }
    }
}
