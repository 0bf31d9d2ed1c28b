package com.bravano.vvportal.promo.model;

/**
 * A coupon shared by another user, usable from startTime to endTime (seconds). It is kept while
 * valid: until its end, also before its start.
 */
public class PromoState implements java.io.Serializable {
    public String cId;
    public String cUserId;
    public String dId;
    public long startTime;
    public long endTime;

    public boolean isValid() {
        // Times are in seconds, so milliseconds are divided by 1000. The end second itself still
        // counts.
        return cId != null && !cId.isEmpty() && System.currentTimeMillis() / 1000 <= endTime;
    }

    public boolean isEnabled() {
        return isValid() && startTime <= System.currentTimeMillis() / 1000;
    }
}
