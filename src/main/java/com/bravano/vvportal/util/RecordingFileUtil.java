package com.bravano.vvportal.util;

import android.graphics.Bitmap;
import android.os.Environment;

import com.bravano.vvportal.BaseApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Where the app keeps its files. Caches (books, media) go to the cache directory, the rest
 * (recordings, notes, logs) to the files directory; the external ones while external storage is
 * writable. Each directory getter makes its directory when it is missing.
 */
public final class RecordingFileUtil {

    public static boolean isExternalStorageWritable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                && BaseApplication.instance.getExternalFilesDir(null) != null;
    }

    public static File getExternalCacheDir() {
        return BaseApplication.instance.getExternalCacheDir();
    }

    private static File filesRoot() {
        return isExternalStorageWritable() ? BaseApplication.instance.getExternalFilesDir(null) : BaseApplication.instance.getFilesDir();
    }

    private static File cacheRoot() {
        return isExternalStorageWritable() ? getExternalCacheDir() : BaseApplication.instance.getCacheDir();
    }

    private static File dir(File parent, String name) {
        File dir = new File(parent, name);
        dir.mkdirs();
        return dir;
    }

    public static File getBookCacheDir() {
        return dir(cacheRoot(), "book");
    }

    public static File getMediaCacheDir() {
        return dir(cacheRoot(), "media");
    }

    public static File getLogDir() {
        return dir(filesRoot(), "log");
    }

    public static File getErrorLogDir() {
        return dir(filesRoot(), "error");
    }

    /** The voice recordings, one directory per book. */
    public static File getAudioDir() {
        return dir(filesRoot(), "audio");
    }

    public static File getOralDir() {
        return dir(filesRoot(), "oral");
    }

    public static File getExtraDir() {
        return dir(filesRoot(), "extra");
    }

    public static String getRecordingDirPath(int bookId) {
        return new File(getAudioDir(), String.valueOf(bookId)).getAbsolutePath();
    }

    /** A book's file kept for the guest. */
    public static File getGuestBookFile(int bookId, String name) {
        return new File(dir(dir(filesRoot(), "notes"), bookId + "_guest"), name);
    }

    /** A book's file kept for the logged-in user. */
    public static File getUserBookFile(int bookId, String name) {
        return new File(dir(dir(filesRoot(), "notes"), bookId + "_" + BaseApplication.instance.userSession.userId), name);
    }

    /** The user's picked avatar, kept until it is uploaded. */
    public static File getBitmapFile() {
        return new File(filesRoot(), "logo.png");
    }

    public static void saveBitmap(Bitmap bitmap, File file) {
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void deleteRecursively(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        file.delete();
    }

    /** Empties the directory; returns the bytes its files took. */
    public static int clearDirectory(File dir) {
        int size = 0;
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                size += child.isDirectory() ? clearDirectory(child) : (int) child.length();
                deleteRecursively(child);
            }
        }
        return size;
    }
}
