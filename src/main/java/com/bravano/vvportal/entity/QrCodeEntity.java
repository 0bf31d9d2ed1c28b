package com.bravano.vvportal.entity;

import com.bravano.vvportal.promo.model.PromoInfo;
import com.bravano.vvportal.promo.model.PromoState;

import java.io.Serializable;

/**
 * What a scanned QR code names: an item, how to open it, and the coupon and promotion it carries.
 */
public class QrCodeEntity implements Serializable {
    public int distributorId;
    public boolean fromCamera;
    public int itemId;
    public String itemType;
    public String itemTypeLabel;
    public String itemIdentifier;
    public int compyId;
    public String compyIdentifier;
    public int openType;
    public String code;
    public int lessonId;
    public int status;
    public int messageCode;
    public String qrCode;
    /**
     * Both start non-null, so readers need no null check unless a caller replaces them.
     */
    public PromoState couponInfo = new PromoState();
    public PromoInfo distributorPromoInfo = new PromoInfo();

    /**
     * Sets only the distributor and the source; every other field keeps its default.
     */
    public QrCodeEntity(int distributorId, boolean fromCamera) {
        this.distributorId = distributorId;
        this.fromCamera = fromCamera;
    }
}
