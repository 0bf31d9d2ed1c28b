package com.bravano.vvportal.promo.model;

/**
 * The distributor and promotion that brought the user in; requests carry them while valid.
 */
public class PromoInfo implements java.io.Serializable {
    public String distributorId;
    public String promotionId;

    public boolean isValid() {
        // A promotion id on its own, without a distributor id, is not valid.
        return distributorId != null && !distributorId.isEmpty();
    }
}
