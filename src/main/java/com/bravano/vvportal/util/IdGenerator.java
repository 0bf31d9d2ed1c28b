package com.bravano.vvportal.util;

import java.security.SecureRandom;

public final class IdGenerator {
    private static final SecureRandom RANDOM = new SecureRandom();

    /**
     * A random id from 1 up to, not including, the bound.
     */
    public static String generateId(int bound) {
        // Bound must be at least 2: 10 gives 1 to 9.
        return String.valueOf(1 + RANDOM.nextInt(bound - 1));
    }
}
