package com.bravano.vvportal.helper;

import android.graphics.Paint;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.bravano.vvportal.entity.CourseInfo;
import com.quabenex.apkysf1.R;

/**
 * Reads an item's prices and access from its charge type (0 free) and pay state (1 paid).
 */
public final class ValueResolver {

    /**
     * The current price, or the free label, and the original price struck through when there is
     * one.
     */
    public static void setPrices(CourseInfo item, TextView ori, TextView cur) {
        // Charge type 0 shows the free label whatever the price holds.
        if (item.chargeType == 0) {
            cur.setText(R.string.detail_free);
        } else {
            cur.setText(cur.getContext().getString(R.string.detail_price, item.price));
        }
        if (TextUtils.isEmpty(item.oriPrice)) {
            ori.setVisibility(View.GONE);
        } else {
            ori.setVisibility(View.VISIBLE);
            ori.setText(ori.getContext().getString(R.string.detail_price, item.oriPrice));
            // OR adds the strike flag and keeps any other paint flags the view had.
            ori.setPaintFlags(ori.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        }
    }

    /**
     * 0: free or paid, everything is open; 2: to be bought, only what the day reached opens.
     */
    public static int resolve(int chargeType, int payState) {
        // Examples: (0, 0) gives 0, (1, 1) gives 0, (1, 0) gives 2; any pay state but 1 counts as
        // unpaid.
        return chargeType == 0 || payState == 1 ? 0 : 2;
    }
}
