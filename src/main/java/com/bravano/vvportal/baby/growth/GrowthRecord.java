/*
 * Holds one growth measurement for a baby (weight, height, head size and time) and, when built
 * from values, precomputes the strings a list shows for it. The value constructor stores the raw
 * numbers and calls refreshDisplay. refreshDisplay formats the date, asks ClickGuard for the month
 * age and percentile against the application's current baby, and wraps each measurement in a
 * SpannableString with its unit greyed by colorizeUnit. Parceling carries only the six raw fields,
 * and compareTo orders records newest first.
 */
package com.bravano.vvportal.baby.growth;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.Spanned;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;

import androidx.core.util.Pair;

import com.quabenex.apkysf1.R;
import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.cache.DateFormats;
import com.bravano.vvportal.util.ClickGuard;

import java.util.Date;

public class GrowthRecord implements Comparable<GrowthRecord>, Parcelable {
    public int recordId;
    public int userId;
    public int babyId;
    public double weightKg;
    public double heightCm;
    public double headCm;
    public long timestamp;
    public int recordType;
    public String dateText;
    public String monthText;
    public SpannableString heightText;
    public SpannableString weightText;
    public SpannableString headText;
    public int monthAge;
    public float percentile;

    public GrowthRecord(int babyId, int recordType, double weightKg, double heightCm, double headCm, long timestamp) {
        this.babyId = babyId;
        this.recordType = recordType;
        this.weightKg = weightKg;
        this.heightCm = heightCm;
        this.headCm = headCm;
        this.timestamp = timestamp;
        // The display fields depend on global state, so the current baby and the application's
        // resources must be ready when a record is created.
        refreshDisplay(weightKg, heightCm, headCm, timestamp);
    }

    private void refreshDisplay(double weightKg, double heightCm, double headCm, long timestamp) {
        dateText = DateFormats.getDateFormat().format(new Date(timestamp));
        BabyInfo babyInfo = BaseApplication.instance.currentBaby;
        // With no current baby, monthAge and percentile keep their default 0, so monthText is
        // built from month 0.
        if (babyInfo != null) {
            Pair<Integer, Float> res = ClickGuard.getBabyAge(babyInfo.babySex, babyInfo.babyBirthday, timestamp);
            monthAge = res.first;
            percentile = res.second;
        }
        monthText = BaseApplication.instance.getString(R.string.baby_month_normal, monthAge);

        // A value of zero or below selects the placeholder string instead of formatting the
        // number, and the same rule applies to weight and head size below.
        heightText = colorizeUnit(heightCm > 0 ? BaseApplication.instance.getString(R.string.baby_info_cm, heightCm) : BaseApplication.instance.getString(R.string.baby_info_cm3));
        weightText = colorizeUnit(weightKg > 0 ? BaseApplication.instance.getString(R.string.baby_info_kg, weightKg) : BaseApplication.instance.getString(R.string.baby_info_kg3));
        headText = colorizeUnit(headCm > 0 ? BaseApplication.instance.getString(R.string.baby_info_cm, headCm) : BaseApplication.instance.getString(R.string.baby_info_cm3));
    }

    protected GrowthRecord(Parcel in) {
        // Reads in exactly the order writeToParcel writes: two ints, three doubles, then one long.
        // Changing one side without the other mixes up the values.
        babyId = in.readInt();
        recordType = in.readInt();
        weightKg = in.readDouble();
        heightCm = in.readDouble();
        headCm = in.readDouble();
        timestamp = in.readLong();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<GrowthRecord> CREATOR = new Creator<GrowthRecord>() {
        @Override
        public GrowthRecord createFromParcel(Parcel in) {
            return new GrowthRecord(in);
        }

        @Override
        public GrowthRecord[] newArray(int size) {
            return new GrowthRecord[size];
        }
    };

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(babyId);
        parcel.writeInt(recordType);
        parcel.writeDouble(weightKg);
        parcel.writeDouble(heightCm);
        parcel.writeDouble(headCm);
        parcel.writeLong(timestamp);
    }

    // greys out the two-character unit at the end of the text
    private SpannableString colorizeUnit(String str) {
        // Null and strings of two characters or fewer yield an empty span instead of one that
        // would start before index 0. For "3.5kg" (length 5) the span covers indices 3 to 5, the
        // "kg".
        if (str == null || str.length() <= 2) return new SpannableString("");
        int color = BaseApplication.instance.getResources().getColor(R.color.c_999999);
        SpannableString spannable = new SpannableString(str);
        spannable.setSpan(new ForegroundColorSpan(color), str.length() - 2, str.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }

    @Override
    public int compareTo(GrowthRecord growthRecord) {
        // The arguments are swapped so later timestamps sort first. With this at 100 and the other
        // at 200, Long.compare(200, 100) is positive, which places this record after the other.
        return Long.compare(growthRecord.timestamp, this.timestamp);
    }
}
