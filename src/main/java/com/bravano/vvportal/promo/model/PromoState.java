package com.bravano.vvportal.promo.model;

/**
 * A coupon shared by another user, usable from startTime to endTime (seconds).
 */
public class PromoState implements java.io.Serializable {
    public String cId;
    public String cUserId;
    public String dId;
    public long startTime;
    public long endTime;

    public boolean isEnabled() {
        long now = System.currentTimeMillis() / 1000;
        return cId != null && !cId.isEmpty() && startTime <= now && now <= endTime;
    }
}
