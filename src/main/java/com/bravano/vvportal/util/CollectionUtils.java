/*
 * Tells whether a collection has elements, treating null like empty.
 */
package com.bravano.vvportal.util;

import java.util.Collection;

public final class CollectionUtils {

    public static boolean isNotEmpty(Collection<?> collection) {
        return collection != null && !collection.isEmpty();
    }
}
