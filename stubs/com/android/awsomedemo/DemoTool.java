/*
 * Stand-in for the vendor's closed native helper of the same name, which is not served by any
 * registry. It gives the device id, takes the SDK set-up calls and does the request signing and
 * encryption that both the app and the server stand-in use: SHA-256 over the joined fields and
 * AES/CBC keyed by the SHA-256 of a signature, Base64 on the wire (plain JDK algorithms).
 */
package com.android.awsomedemo;

import android.content.Context;
import android.os.Build;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class DemoTool {
    /** Auth and crypt markers that the request headers carry (X-AT, X-CT). */
    private static final String AUTH_SERVICE = "1";
    private static final String AUTH_COMMON = "2";
    private static final String CRYPT_PLAIN = "0";
    private static final String CRYPT_AES = "1";

    private DemoTool() {
    }

    /** The device id: a name-based UUID of the build's fixed identity. */
    public static String socialETeemo() {
        return UUID.nameUUIDFromBytes((Build.BRAND + "|" + Build.MODEL + "|" + Build.FINGERPRINT)
                .getBytes(StandardCharsets.UTF_8)).toString();
    }

    /** SHA-256 hex over the fields joined by '|'. */
    public static String socialESona(String[] fields) {
        return sha256Hex(String.join("|", Arrays.asList(fields)));
    }

    /** Salt of the token signatures. */
    public static String socialEQuinn() {
        return "token-salt";
    }

    /** Salt of the secret signature. */
    public static String socialEVayne() {
        return "secret-salt";
    }

    /** The app secret, bound to the package name. */
    public static String socialECassiopeia(Context ctx) {
        return sha256Hex("app-secret|" + ctx.getPackageName());
    }

    /** Encrypts data with a key derived from the given signature. */
    public static String socialECaitlyn(String key, String data) {
        return crypt(Cipher.ENCRYPT_MODE, key, data.getBytes(StandardCharsets.UTF_8));
    }

    /** The reverse of socialECaitlyn. */
    public static String decrypt(String key, String data) {
        return crypt(Cipher.DECRYPT_MODE, key, Base64.decode(data, Base64.NO_WRAP));
    }

    public static String socialESivir() {
        return AUTH_SERVICE;
    }

    public static String socialELux() {
        return CRYPT_PLAIN;
    }

    public static String socialEMissFortune() {
        return AUTH_COMMON;
    }

    public static String socialEAshe() {
        return CRYPT_AES;
    }

    // The SDK set-up calls: the vendor's library checks the device environment there; this host
    // has nothing to check, so they do nothing.
    public static void socialEJanna(Context ctx) {
    }

    public static void socialEKatarina(Runtime runtime) {
    }

    public static void socialEAkali(Context ctx) {
    }

    public static void socialEAnnie(Context ctx) {
    }

    private static String crypt(int mode, String key, byte[] input) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(mode, new SecretKeySpec(digest, 0, 16, "AES"), new IvParameterSpec(digest, 16, 16));
            byte[] out = cipher.doFinal(input);
            return mode == Cipher.ENCRYPT_MODE ? Base64.encodeToString(out, Base64.NO_WRAP)
                    : new String(out, StandardCharsets.UTF_8);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String sha256Hex(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
