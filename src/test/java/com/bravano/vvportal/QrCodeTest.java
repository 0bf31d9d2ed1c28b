/*
 * Checks QrCodeHelper from text to result: parsing a QR text into a QrCodeEntity, keeping its
 * coupon and promotion on the application and in saved records, processing it into a local
 * broadcast that carries the course or reports failure, drawing a QR bitmap, and telling QR texts
 * apart. Rows written straight into the book and course databases stand for a course the user
 * already has. The coupon test shows which start and end times make a coupon replace the saved
 * one.
 */
package com.bravano.vvportal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;

import com.bravano.vvportal.cache.QrCodeHelper;
import com.bravano.vvportal.database.access.session.DbManager;
import com.bravano.vvportal.database.access.session.LessonDbHelper;
import com.bravano.vvportal.entity.CourseInfo;
import com.bravano.vvportal.entity.QrCodeEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(AppTestRunner.class)
public class QrCodeTest {

    @Test
    public void qrTextIsParsedItsPromotionKeptAndItsCourseLoaded() throws Exception {
        BaseApplication app = (BaseApplication) RuntimeEnvironment.getApplication();
        // A book row and a course row, both id 101, make item 101 a course found locally.
        DbManager.getInstance().openDatabase().db.execSQL("INSERT INTO book(book_id) VALUES(101)");
        // Each openDatabase is paired with closeDatabase on the same helper.
        DbManager.getInstance().closeDatabase();
        LessonDbHelper.getInstance().openDatabase().db.execSQL("INSERT INTO course(course_id, name) VALUES(101, 'Everyday English')");
        LessonDbHelper.getInstance().closeDatabase();

        // Times are in seconds: the coupon began a minute ago and ends in an hour, so it is in
        // force now.
        long now = System.currentTimeMillis() / 1000;
        // Every field follows a "?", including the second and later ones.
        String text = "app://qr?itemid=101?itemtype=10?compyid=7?compyidentifier=cmp-7?c_id=55?c_u_id=9?d_id=3"
                + "?start_time=" + (now - 60) + "?end_time=" + (now + 3600) + "?distributor_id=d8?promotion_id=p2";
        QrCodeEntity qr = QrCodeHelper.parseQrCode(text, 0, true);
        assertEquals(101, qr.itemId);
        // Item type 10 gives the label "Course".
        assertEquals("Course", qr.itemTypeLabel);
        assertEquals(7, qr.compyId);
        // The coupon and the promotion are in force and kept for later starts.
        assertEquals("55", app.promoStatus.cId);
        assertEquals("d8", app.promoInfo.distributorId);
        assertEquals("55", QrCodeHelper.getSavedRecord().cId);
        assertEquals("p2", QrCodeHelper.getSavedPromo().promotionId);

        // Listening starts before processing so the broadcast cannot be missed; the copy-on-write
        // list lets the receiver add while the test reads.
        List<Intent> heard = StandIn.listen("qr_worker_success", "qr_worker_fail");
        QrCodeHelper.processQrCode(qr, true);
        StandIn.waitFor(() -> !heard.isEmpty());
        assertEquals("qr_worker_success", heard.get(0).getAction());
        assertEquals("Everyday English", ((CourseInfo) heard.get(0).getSerializableExtra("QR_DATA")).name);

        // A course that is not the user's, with no network to look further: the worker fails.
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network means no connection for the app to look further with.
        shadowOf(cm).setActiveNetworkInfo(null);
        heard.clear();
        // Item 102 has no rows in either database.
        QrCodeHelper.processQrCode(QrCodeHelper.parseQrCode("app://qr?itemid=102?itemtype=10", 0, true), true);
        StandIn.waitFor(() -> !heard.isEmpty());
        assertEquals("qr_worker_fail", heard.get(0).getAction());

        Bitmap image = QrCodeHelper.createQrCode(text, null);
        // The width is 250 dp in pixels: 250 at density 1.0, 375 at density 1.5.
        assertEquals(Math.round(250 * app.getResources().getDisplayMetrics().density), image.getWidth());
        assertTrue(QrCodeHelper.isQrCode("app://x?qr_code=1"));
    }

    @Test
    public void aCouponIsKeptUntilItsEndAlsoBeforeItsStart() {
        long now = System.currentTimeMillis() / 1000;
        // A coupon that starts in an hour and ends in two is still saved.
        QrCodeHelper.parseQrCode("app://qr?c_id=56?start_time=" + (now + 3600) + "?end_time=" + (now + 7200), 0, true);
        assertEquals("56", QrCodeHelper.getSavedRecord().cId);
        // An ended coupon does not replace it.
        QrCodeHelper.parseQrCode("app://qr?c_id=57?start_time=" + (now - 7200) + "?end_time=" + (now - 3600), 0, true);
        assertEquals("56", QrCodeHelper.getSavedRecord().cId);
    }
}
