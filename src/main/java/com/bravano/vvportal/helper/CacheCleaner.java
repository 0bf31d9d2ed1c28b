package com.bravano.vvportal.helper;

import com.bravano.vvportal.BaseApplication;

import java.io.File;

/**
 * The app's file caches: clearAll empties the cache directory, init makes sure it exists.
 */
public final class CacheCleaner {

    public static void clearAll() {
        File[] files = BaseApplication.instance.getCacheDir().listFiles();
        if (files != null) {
            for (File file : files) {
                deleteRecursively(file);
            }
        }
    }

    public static void init() {
        BaseApplication.instance.getCacheDir().mkdirs();
    }

    private static void deleteRecursively(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        file.delete();
    }
}
