package com.bravano.vvportal.util;

/** The password as the app sends it: its HashUtil.hash (MD5, 32 lower-case hex digits). */
public final class PasswordEncoder {

    /**
     * The same password always encodes to the same string.
     */
    public static String encode(String pwd) {
        return HashUtil.hash(pwd);
    }
}
