package com.bravano.vvportal;

import org.greenrobot.eventbus.meta.SubscriberInfo;
import org.greenrobot.eventbus.meta.SubscriberInfoIndex;

/**
 * The app's EventBus index. The build runs no annotation processor, so nothing is indexed ahead
 * of time: EventBus finds each subscriber's methods by reflection instead.
 */
public class VVPAppEventBus implements SubscriberInfoIndex {

    @Override
    public SubscriberInfo getSubscriberInfo(Class<?> subscriberClass) {
        // Returning null for every class means no subscriber is ever served from this index.
        return null;
    }
}
