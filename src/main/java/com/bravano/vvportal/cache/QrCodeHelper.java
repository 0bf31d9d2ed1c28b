/*
 * Turns scanned QR text into a QrCodeEntity and acts on it. parseQrCode fills the entity from
 * key=value parameters, saves any valid coupon or distributor promo, and mirrors them in
 * BaseApplication.instance. processQrCodeAsync then looks up the linked record and course info on
 * the app executor. It reports through "qr_worker_success" or "qr_worker_fail" broadcasts carrying
 * QR_ENTITY and QR_DATA extras. createQrCode draws codes for display, and the getSaved methods
 * read the stored promo and coupon back.
 */
package com.bravano.vvportal.cache;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;

import cn.bingoogolapple.qrcode.zxing.QRCodeEncoder;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.util.AppContextHolder;
import com.bravano.vvportal.config.AppConstants;
import com.bravano.vvportal.database.PromoDatabase;
import com.bravano.vvportal.database.loader.course.CourseInfoLoader;
import com.bravano.vvportal.database.access.session.DbManager;
import com.bravano.vvportal.database.access.session.DbSession;
import com.bravano.vvportal.database.access.session.LessonDbHelper;
import com.bravano.vvportal.database.access.session.LessonDbSession;
import com.bravano.vvportal.entity.QrCodeEntity;
import com.bravano.vvportal.api.ApiRequests;
import com.bravano.vvportal.logs.AppLogger;
import com.bravano.vvportal.promo.model.PromoState;
import com.bravano.vvportal.promo.model.PromoInfo;
import com.bravano.vvportal.util.BroadcastHelper;
import com.bravano.vvportal.helper.QrRecordLoader;

import java.io.Serializable;

public final class QrCodeHelper {

    public static Bitmap createQrCode(String content, Bitmap icon) {
        // 250 dp is converted to pixels for the screen, so on a density of 3 the code is 750
        // pixels square; the icon is passed to the encoder to be drawn into the code.
        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 250, AppContextHolder.getContext().getResources().getDisplayMetrics());
        return QRCodeEncoder.syncEncodeQRCode(content, size, Color.BLACK, icon);
    }

    public static QrCodeEntity parseQrCode(String code, int distributorId, boolean fromCamera) {
        String[] parts = code.split("//");
        QrCodeEntity qr = null;
        if (parts.length == 2) {
            qr = new QrCodeEntity(distributorId, fromCamera);
            String param = parts[1];
            String[] items = param.split("\\?");
            for (String item : items) {
                parseQrParam(qr, item);
            }
        }
        saveQrRecord(qr);
        savePromoInfo(qr);
        return qr;
    }

    private static String getParamValue(String param) {
        // indexOf returns -1 when there is no "=", so the index becomes 0 and the whole parameter
        // is returned. "itemid=12" gives index 7 and the value "12".
        int index = param.indexOf("=") + 1;
        return param.substring(index);
    }

    /**
     * This checks only the network. When connected it sends nothing, so the
     * caller gets no broadcast at all.
     */
    private static void failIfOffline() {
        if (!ApiRequests.isNetworkConnected()) {
            sendWorkerFail(null, Integer.MIN_VALUE);
        }
    }

    public static void loadQrData(DbSession session, LessonDbSession lessonSession, QrCodeEntity qr) {
        try {
            Serializable result = null;
            // Course info is loaded only for item types DownloadChecks accepts. Otherwise the
            // success broadcast still goes out, with null data.
            if (DownloadChecks.isValidType(qr.itemType))
                result = CourseInfoLoader.getInstance().loadCourseInfo(session, lessonSession, qr.itemId);
            sendWorkerSuccess(qr, result);
        } catch (Exception e) {
            AppLogger.logError(e);
            sendWorkerFail(null, Integer.MIN_VALUE);
        }
    }

    private static void savePromoInfo(QrCodeEntity qr) {
        // A promo is stored and made current only when present and valid; saveQrRecord does the
        // same for the coupon first.
        if (qr == null) return;
        if (qr.distributorPromoInfo == null || !qr.distributorPromoInfo.isValid()) return;
        PromoDatabase.getInstance(BaseApplication.instance).distributorDao().save(qr.distributorPromoInfo);
        BaseApplication.instance.promoInfo = qr.distributorPromoInfo;
    }

    /**
     * QR_DATA holds an int here but a Serializable in the success broadcast, so receivers must
     * read it by type according to the action.
     */
    public static void sendWorkerFail(QrCodeEntity qr, int data) {
        Intent it = new Intent("qr_worker_fail");
        it.putExtra("QR_ENTITY", qr);
        it.putExtra("QR_DATA", data);
        BroadcastHelper.sendBroadcast(it);
    }

    private static void sendWorkerSuccess(QrCodeEntity qr, Serializable result) {
        Intent it = new Intent("qr_worker_success");
        it.putExtra("QR_ENTITY", qr);
        it.putExtra("QR_DATA", result);
        BroadcastHelper.sendBroadcast(it);
    }

    private static void parseQrParam(QrCodeEntity qr, String param) {
        try {
            String value = getParamValue(param);
            // A blank number becomes -1. A non-numeric value throws; the exception is caught and
            // logged, the field keeps its earlier value, and the other parameters still parse
            // because each is a separate call.
            boolean isBlank = TextUtils.isEmpty(value);
            // Each prefix includes "=", so "itemidentifier=" is not taken by "itemid=" and
            // "qr_code=" is not taken by "code=".
            if (param.startsWith("itemid=")) {
                qr.itemId = isBlank ? -1 : Integer.parseInt(value);
            } else if (param.startsWith("itemtype=")) {
                int type = isBlank ? -1 : Integer.parseInt(value);
                qr.itemType = DownloadChecks.toTypeString(type);
                qr.itemTypeLabel = DownloadChecks.getTypeName(type);
            } else if (param.startsWith("itemidentifier=")) {
                qr.itemIdentifier = value;
            } else if (param.startsWith("compyid=")) {
                qr.compyId = isBlank ? -1 : Integer.parseInt(value);
            } else if (param.startsWith("compyidentifier=")) {
                qr.compyIdentifier = value;
            } else if (param.startsWith("opentype=")) {
                qr.openType = isBlank ? -1 : Integer.parseInt(value);
            } else if (param.startsWith("code=")) {
                qr.code = value;
            } else if (param.startsWith("lessonid=")) {
                qr.lessonId = isBlank ? -1 : Integer.parseInt(value);
            } else if (param.startsWith("status=")) {
                qr.status = isBlank ? -1 : Integer.parseInt(value);
            } else if (param.startsWith("messagecode=")) {
                qr.messageCode = isBlank ? -1 : Integer.parseInt(value);
            } else if (param.startsWith("qr_code=")) {
                qr.qrCode = value;
            } else if (param.startsWith("c_id=")) {
                qr.couponInfo.cId = value;
            } else if (param.startsWith("c_u_id=")) {
                qr.couponInfo.cUserId = value;
            } else if (param.startsWith("d_id=")) {
                qr.couponInfo.dId = value;
            } else if (param.startsWith("start_time=")) {
                // The time fields have no blank check, so an empty value throws and is caught
                // below, leaving the time unset.
                qr.couponInfo.startTime = Long.parseLong(value);
            } else if (param.startsWith("end_time=")) {
                qr.couponInfo.endTime = Long.parseLong(value);
            } else if (param.startsWith("distributor_id=")) {
                qr.distributorPromoInfo.distributorId = value;
            } else if (param.startsWith("promotion_id=")) {
                qr.distributorPromoInfo.promotionId = value;
            }
        } catch (Exception e) {
            AppLogger.logError(e);
        }
    }

    public static void processQrCodeAsync(final QrCodeEntity qr, final boolean fromCamera, final boolean isFromCourse) {
        qr.fromCamera = fromCamera;
        // Login is required unless openType is 3 or 4; a blank opentype, parsed as -1, therefore
        // requires it.
        boolean mustLogin = qr.openType != 3 && qr.openType != 4;
        BaseApplication.instance.executor.execute(() -> {
            DbSession session = DbManager.getInstance().openDatabase();
            LessonDbSession lessonSession = LessonDbHelper.getInstance().openDatabase();
            try {
                // Special types skip the record lookup. For other types, a failed lookup under
                // mustLogin ends the flow; a broadcast is sent only if offline.
                if (!DownloadChecks.isSpecialType(qr.itemType)) {
                    boolean isLoadSuccess = QrRecordLoader.loadRecord(session, qr.itemId, qr.itemType, qr.compyId, qr.compyIdentifier, qr.itemIdentifier, qr, true);
                    if (mustLogin && !isLoadSuccess) {
                        failIfOffline();
                        return;
                    }
                }
                loadQrData(session, lessonSession, qr);
            } catch (Exception e) {
                sendWorkerFail(null, Integer.MIN_VALUE);
            } finally {
                // Both databases are closed in finally, so the early return above still releases
                // them.
                DbManager.getInstance().closeDatabase();
                LessonDbHelper.getInstance().closeDatabase();
            }
        });
    }

    public static PromoInfo getSavedPromo() {
        // Looks up the fixed id with the default key and returns a new empty PromoInfo when none
        // is stored, so the result is never null.
        PromoInfo promo = PromoDatabase.getInstance(BaseApplication.instance).distributorDao().findById(1549966556, AppConstants.DEFAULT_KEY);
        if (promo == null) {
            promo = new PromoInfo();
        }
        return promo;
    }

    private static void saveQrRecord(QrCodeEntity qr) {
        if (qr == null) return;
        // Only a valid coupon is saved; it also becomes the application's current promoStatus.
        if (qr.couponInfo == null || !qr.couponInfo.isValid()) return;
        PromoDatabase.getInstance(BaseApplication.instance).couponDao().save(qr.couponInfo);
        BaseApplication.instance.promoStatus = qr.couponInfo;
    }

    public static void processQrCode(final QrCodeEntity qr, final boolean fromCamera) {
        processQrCodeAsync(qr, fromCamera, false);
    }

    public static boolean isQrCode(String text) {
        // A plain, case-sensitive substring test: "x?qr_code=9" matches anywhere in the text, and
        // "QR_CODE" does not.
        return text.contains("qr_code");
    }

    /**
     * It never returns null; when nothing is stored, an empty PromoState is returned.
     */
    public static PromoState getSavedRecord() {
        PromoState record = PromoDatabase.getInstance(BaseApplication.instance).couponDao().findById(1549966556, AppConstants.DEFAULT_KEY);
        if (record == null) {
            record = new PromoState();
        }
        return record;
    }
}
