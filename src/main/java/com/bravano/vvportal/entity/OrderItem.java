package com.bravano.vvportal.entity;

/**
 * An order to pay or to check: the item, its buyer and the promotion and coupon it carries.
 */
public class OrderItem {
    /**
     * Plain holder: ids stay 0 and strings stay null until filled. Nothing here checks them.
     */
    public int userId;
    public int companyId;
    public int itemType;
    public int itemId;
    public int itemPeriodId;
    public int lessonId;
    public int partWholeStatus;
    public boolean teamBuying;
    public String token;
    public String appId;
    public String cId;
    public String dId;
    public long startTime;
    public long endTime;
    public String distributorId;
    public String promotionId;
    public String orderNo;
}
