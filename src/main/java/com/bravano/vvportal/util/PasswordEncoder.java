package com.bravano.vvportal.util;

/** The password as the app sends it: its MD5 hash (HashUtil.hash). */
public final class PasswordEncoder {

    public static String encode(String pwd) {
        return HashUtil.hash(pwd);
    }
}
