/*
 * Manages app files on device storage: it measures and clears cache folders, deletes per-book
 * audio and cache files, writes note JSON and crash logs, zips folders into archives that may be
 * password-protected, and uploads files. Crash logs flow from recordError to writeErrorLog to
 * writeLogHeader, producing one .slog file per throwable with app, session and device details
 * followed by the stack trace. zipFolderAndClear and zipWholeFolder both build archives through
 * zipFiles and then remove what they archived. Both upload methods pair each listed file with the
 * map entry of the same name and delete unpaired files on either side. The class keeps no state of
 * its own; paths come from RecordingFileUtil and app data from BaseApplication.instance.
 */
package com.bravano.vvportal.cache;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.widget.Toast;

import com.android.awsomedemo.DemoTool;
import com.quabenex.apkysf1.R;
import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.util.AppContextHolder;
import com.bravano.vvportal.database.HLSDatabase;
import com.bravano.vvportal.api.ParamRequest;
import com.bravano.vvportal.api.request.FormFile;
import com.bravano.vvportal.api.request.RequestHelper;
import com.bravano.vvportal.logs.AppLogger;
import com.bravano.vvportal.util.HashUtil;
import com.bravano.vvportal.util.RecordingFileUtil;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.model.enums.CompressionLevel;
import net.lingala.zip4j.model.enums.CompressionMethod;
import net.lingala.zip4j.model.enums.EncryptionMethod;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.UUID;

/**
 * Holds only static methods and declares no fields.
 */
public final class CacheFiles {

    /**
     * Sums the byte lengths of every regular file below file, recursing into subdirectories; a
     * missing file gives 0. Cancellation is checked only on entry to each directory, so the
     * current loop still adds its own files while subfolders return 0. Example: a folder with a
     * 10-byte file and a subfolder holding a 5-byte file yields 10 + 5 = 15.
     */
    public static long getFolderSize(File file, AsyncTask task) {
        long size = 0;
        if (file.exists() && (task == null || !task.isCancelled())) {
            File[] fileList = file.listFiles();
            for (int i = 0; i < fileList.length; i++) {
                if (fileList[i].isDirectory()) {
                    size = size + getFolderSize(fileList[i], task);
                } else {
                    size = size + fileList[i].length();
                }
            }
        }
        return size;
    }

    public static void clearCache() {
        // Uses the external cache directory when external storage is writable, else the app's
        // internal cache directory; only its children are deleted, so the directory itself stays.
        File temp = RecordingFileUtil.isExternalStorageWritable() ? RecordingFileUtil.getExternalCacheDir() : BaseApplication.instance.getCacheDir();
        File[] files = temp.listFiles();
        if (files != null && files.length != 0) {
            for (File file : files) {
                RecordingFileUtil.deleteRecursively(file);
            }
        }
    }

    public static void deleteAudioFiles(int bookId) {
        // Runs on the application executor, so the method returns before any file is gone; only
        // .m4a files directly in the recording folder are removed, and subfolders are left alone.
        BaseApplication.instance.executor.execute(() -> {
            File dir = new File(RecordingFileUtil.getRecordingDirPath(bookId));
            File[] files = dir.listFiles(filename -> filename.getName().endsWith(".m4a"));
            // listFiles gives null while the book has no recording folder yet.
            if (files != null) {
                for (File file : files) {
                    file.delete();
                }
            }
        });
    }

    public static void writeNoteJson(int bookId, String json) {
        try {
            File file;

            // The same bookId maps to a guest file or a user file depending on login state, so a
            // guest's notes and a logged-in user's notes are kept separately.
            if (!BaseApplication.instance.userSession.isLoggedIn()) {
                file = RecordingFileUtil.getGuestBookFile(bookId, "epubx_note.json");
            } else {
                file = RecordingFileUtil.getUserBookFile(bookId, "epubx_note.json");
            }
            if (file.exists())
                file.delete();
            file.createNewFile();

            // The JSON is always written as UTF-8, whatever the platform default. Any IOException
            // is printed and swallowed, so callers cannot tell that the write failed.
            Writer streamWriter = new OutputStreamWriter(new FileOutputStream(file.getAbsolutePath(), false), "UTF-8");
            streamWriter.write(json);
            streamWriter.close();

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void saveBitmap(Bitmap bitmap) {
        // Both the target path and the way the image is encoded are decided inside
        // RecordingFileUtil.
        File file = RecordingFileUtil.getBitmapFile();
        RecordingFileUtil.saveBitmap(bitmap, file);
    }
    
    /**
     * Archives at most three entries, taken in listFiles order, which java.io.File does not sort.
     * It then deletes every child of srcFolder, including entries that were not archived, and
     * keeps srcFolder itself. Example: five files give a three-entry zip and an empty folder. A
     * ZipException propagates before the deletion step, so a failed archive leaves the folder
     * untouched. A srcFolder that is not a directory is deleted without archiving.
     */
    public static void zipFolderAndClear(File srcFolder, File destZipFile, String pwd) throws ZipException {

        if (srcFolder.isDirectory()) {
            File[] list = srcFolder.listFiles();
            ArrayList<File> files = new ArrayList();

            if (list != null) {
                // Only the first three entries go into the archive
                for (int i = 0; i < list.length; ++i) {
                    files.add(list[i]);
                    if (i == 2)
                        break;
                }

                if (!files.isEmpty()) {
                    zipFiles(destZipFile, pwd, files);
                }
            }

            // The folder is listed again, so anything now in it is removed, including destZipFile
            // if it was placed inside srcFolder.
            File[] temp = srcFolder.listFiles();
            for (File tempFile : temp) {
                RecordingFileUtil.deleteRecursively(tempFile);
            }

        } else {
            srcFolder.delete();
        }
    }

    /**
     * Uses DEFLATE at normal level. A null or empty pwd produces an unencrypted archive; otherwise
     * every entry is encrypted with standard zip encryption using pwd.
     */
    private static void zipFiles(File destZipFile, String pwd, ArrayList<File> files) throws ZipException {
        ZipFile zipFile;
        ZipParameters zipParameters = new ZipParameters();
        zipParameters.setCompressionMethod(CompressionMethod.DEFLATE);
        zipParameters.setCompressionLevel(CompressionLevel.NORMAL);


        if (!TextUtils.isEmpty(pwd)) {
            zipParameters.setEncryptFiles(true);
            zipParameters.setEncryptionMethod(EncryptionMethod.ZIP_STANDARD);
            zipFile = new ZipFile(destZipFile, pwd.toCharArray());
        } else {
            zipFile = new ZipFile(destZipFile);
        }
        zipFile.addFiles(files, zipParameters);
    }

    @SuppressLint("CheckResult")
    public static void uploadLogFiles(String url, final HashMap<String, File> zipFiles, final ArrayList<File> pwdFiles) throws IOException {
        // The copy lets matched names be removed without touching the caller's map. Whatever
        // remains at the end are zips with no password file, and those are deleted.
        final HashMap<String, File> tempMap = new HashMap<>(zipFiles);
        for (final File pwdFile : pwdFiles) {
            String pwdFileName = pwdFile.getName();
            // The zip is looked up under the password file's name, so both maps must share keys by
            // that name.
            final File zipFile = zipFiles.get(pwdFileName);

            if (zipFile != null) {
                tempMap.remove(pwdFileName);
            } else {
                pwdFile.delete();
                continue;
            }

            // Files already uploaded carry the "android_post_" prefix
            if (zipFile.getName().startsWith("android_post_")) {
                continue;
            }

            // Only the first line of the list file is read and sent as "zippwd". An empty file
            // yields an empty string.
            BufferedReader br = new BufferedReader(new FileReader(pwdFile));
            StringBuilder text = new StringBuilder();
            String line = br.readLine();
            br.close();

            if (line != null) {
                text.append(line);
            }
            String zippwd = text.toString();

            HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put("zippwd", zippwd);

            HashMap<String, FormFile> files = new HashMap<>();
            FormFile formFile = new FormFile("zipfile", zipFile);
            files.put("zipfile", formFile);

            ParamRequest request = new ParamRequest(url, hashMap, files);
            // The upload runs asynchronously and this loop does not wait, so deleteRemainingFiles
            // may run before any response arrives. Only a result whose first value is "1" renames
            // the pair. Errors and other values leave the names unchanged, so the pair is sent
            // again on a later call.
            RequestHelper.upload(request).subscribe((stringStringPair, error) -> {
                if (stringStringPair != null) {
                    if (stringStringPair.first.equals("1")) {
                        // String.replace changes every occurrence, e.g. "android_a.zip" becomes
                        // "android_post_a.zip", and the prefix check above then skips the pair
                        // next time.
                        String newZipFileName = zipFile.getName().replace("android_", "android_post_");
                        File newZipFile = new File(zipFile.getParent(), newZipFileName);
                        zipFile.renameTo(newZipFile);

                        String pwdFileNewName = pwdFile.getName().replace("android_", "android_post_");
                        File newPwdFile = new File(pwdFile.getParent(), pwdFileNewName);
                        pwdFile.renameTo(newPwdFile);
                    }
                }
            });
        }

        deleteRemainingFiles(tempMap);
    }

    /**
     * Pairs files the same way as uploadLogFiles, but uploads synchronously on the calling thread,
     * one PUT per file. A pair is deleted only when both uploads return 2xx. If the first fails,
     * the second is not attempted because of short-circuit evaluation, and both files are kept for
     * a later retry.
     */
    public static void uploadFilesAndDelete(String uploadUrl, final HashMap<String, File> map, final ArrayList<File> files, boolean appendWifi) throws IOException {
        final HashMap<String, File> tempMap = new HashMap<>(map);
        for (final File file : files) {
            String fileName = file.getName();
            final File mapFile = map.get(fileName);

            if (mapFile != null) {
                tempMap.remove(fileName);
            } else {
                file.delete();
                continue;
            }
            // The file name is appended directly, so uploadUrl must already end with whatever
            // separator the server path needs.
            String filePath = uploadUrl + fileName;
            String mapFilePath = uploadUrl + mapFile.getName();

            if (!uploadFileTo(filePath, file) || !uploadFileTo(mapFilePath, mapFile)) continue;

            file.delete();
            mapFile.delete();
        }
        deleteRemainingFiles(tempMap);
    }

    private static void deleteRemainingFiles(final HashMap<String, File> tempMap) {
        // Keys are used only to look up entries; each non-null file left in the map is deleted.
        for (String remainingFileName : tempMap.keySet()) {
            File remainingFile = tempMap.get(remainingFileName);
            if (remainingFile != null)
                remainingFile.delete();
        }
    }

    /**
     * Writes key:value lines in a fixed order: date, app identity, session values, Build fields,
     * then ex, msg and one line per stack frame. It flushes but does not close fw; the caller
     * closes it.
     */
    private static void writeLogHeader(StackTraceElement[] elememts, String ex, String msg, FileWriter fw) throws IOException {
        String date = DateFormats.getDateTimeFormat().format(new Date(System.currentTimeMillis()));

        String appName = BaseApplication.instance.getString(R.string.app_name);
        String packageName = BaseApplication.instance.getPackageName();
        String appVersion = DemoTool.socialETeemo();
        String market = BaseApplication.instance.appInfo.channelId;

        // When companyInfo is null, appType, appToken and deviceToken all fall back to -1, even
        // though deviceToken is read from appInfo. userId falls back to -1 only when userSession
        // is null.
        int appType = BaseApplication.instance.companyInfo == null ? -1 : BaseApplication.instance.appMode;

        String appToken = BaseApplication.instance.companyInfo == null ? "-1" : BaseApplication.instance.companyInfo.token;

        String deviceToken = BaseApplication.instance.companyInfo == null ? "-1" : BaseApplication.instance.appInfo.deviceId;
        int userId = BaseApplication.instance.userSession == null ? -1 : BaseApplication.instance.userSession.userId;

        String model = Build.MODEL;
        String release = Build.VERSION.RELEASE;
        int sdk_int = Build.VERSION.SDK_INT;
        String board = Build.BOARD;
        String product = Build.PRODUCT;
        String brand = Build.BRAND;
        String manufacturer = Build.MANUFACTURER;
        String hardware = Build.HARDWARE;
        String fingerprint = Build.FINGERPRINT;
        String bootloader = Build.BOOTLOADER;
        String display = Build.DISPLAY;
        String device = Build.DEVICE;
        int deviceType = AppContextHolder.getDevicePadType();

        fw.write("date:" + date + "\n");
        fw.write("app_name:" + appName + "\n");
        fw.write("app_id:YOUR_APP_ID\n");
        fw.write("app_version:" + appVersion + "\n");
        fw.write("build_version_code:15985\n");
        fw.write("build_version_name:2.64.050\n");
        fw.write("app_package_name:" + packageName + "\n");

        fw.write("app_type:" + appType + "\n");
        fw.write("app_market:" + market + "\n");

        fw.write("app_token:" + appToken + "\n");
        fw.write("device_token:" + deviceToken + "\n");
        fw.write("user_id:" + userId + "\n");

        fw.write("model:" + model + "\n");
        fw.write("version>release-sdk_int:" + release + " - " + sdk_int + "\n");
        fw.write("brand-device:" + brand + " - " + device + "\n");
        fw.write("board:" + board + "\n");
        fw.write("manufacturer:" + manufacturer + "\n");
        fw.write("hardware:" + hardware + "\n");
        fw.write("fingerprint:" + fingerprint + "\n");
        fw.write("bootloader:" + bootloader + "\n");
        fw.write("display:" + display + "\n");
        fw.write("product:" + product + "\n");

        fw.write("device_pad_type:" + deviceType + "\n");

        fw.write(ex + "\n");
        fw.write(msg + "\n");

        // Frames are written in the order getStackTrace returns them, innermost call first.
        for (StackTraceElement element : elememts) {
            fw.write(element.toString() + "\n");
        }

        fw.flush();
    }

    /**
     * Sends the raw bytes of f by PUT with 30-second connect and read timeouts, and returns true
     * only for a 2xx status. Exceptions inside the try are logged and turned into false. Errors
     * from building the URL, opening the connection or closing the streams still propagate as
     * IOException.
     */
    private static boolean uploadFileTo(String requestUrl, File f) throws IOException {
        URL connectURL = null;

        boolean result = false;

        HttpURLConnection conn = null;

        BufferedInputStream inReader = null;
        BufferedOutputStream outWriter = null;

        InputStream is = null;

        connectURL = new URL(requestUrl);

        conn = (HttpURLConnection) connectURL.openConnection();

        conn.setDoInput(true);
        conn.setDoOutput(true);

        conn.setConnectTimeout(30000);
        conn.setReadTimeout(30000);

        conn.setRequestMethod("PUT");
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

        try {
            outWriter = new BufferedOutputStream(conn.getOutputStream());

            inReader = new BufferedInputStream(new FileInputStream(f));

            int ch = 0;

            // Copies one byte at a time; the buffered streams keep each read and write call cheap.
            while ((ch = inReader.read()) != -1) {
                outWriter.write(ch);
            }
            outWriter.flush();

            is = conn.getInputStream();

            String responseCode = String.valueOf(conn.getResponseCode());

            // Checking the first digit of the status accepts 200 to 299: 204 gives true, while 304
            // gives false.
            if (responseCode.startsWith("2")) {
                result = true;
            }

        } catch (Exception e) {
            AppLogger.logError(e);
            return false;
        } finally {

            if (outWriter != null) {
                outWriter.close();
            }

            if (inReader != null) {
                inReader.close();
            }

            if (is != null) {
                is.close();
            }

            if (conn != null) {
                conn.disconnect();
            }
        }

        return result;
    }

    public static boolean recordError(Throwable throwable) {
        // The empty tag makes the exception line start with "(-.-)" followed by the throwable's
        // message.
        return writeErrorLog(throwable, "");
    }


    /**
     * Returns false only for a null throwable. It still returns true when external storage is not
     * writable, in which case nothing is written, and when the write fails. A null message becomes
     * the text "null" through string concatenation.
     */
    private static boolean writeErrorLog(Throwable throwable, String tag) {
        if (throwable == null)
            return false;

        throwable.printStackTrace();

        StackTraceElement[] elements = throwable.getStackTrace();
        String ex = tag + "(-.-)" + throwable.getMessage();

        String msg = throwable.getLocalizedMessage();

        File file;
        FileWriter fw = null;

        if (!RecordingFileUtil.isExternalStorageWritable())
            return true;

        // Hashing a random UUID gives each call a new file name, so earlier logs are never
        // overwritten.
        String newEncodeFileName = HashUtil.hash(UUID.randomUUID().toString()) + ".slog";

        File dir = RecordingFileUtil.getErrorLogDir();

        if (!dir.exists()) {
            dir.mkdirs();
        }
        file = new File(dir, newEncodeFileName);

        try {
            fw = new FileWriter(file);
            writeLogHeader(elements, ex, msg, fw);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fw != null) {
                try {
                    fw.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return true;
    }

    /**
     * Clears HLSDatabase first, then empties the book cache and media cache folders. Only the book
     * cache's clearDirectory result is returned. mkdirs recreates the book cache folder if
     * clearing removed it; the media cache folder is not recreated here.
     */
    public static int cleanAndGetCacheSize() {
        int size = 0;
        File fileCaches = RecordingFileUtil.getBookCacheDir();
        HLSDatabase.clearAll();
        size += RecordingFileUtil.clearDirectory(fileCaches);
        RecordingFileUtil.clearDirectory(RecordingFileUtil.getMediaCacheDir());
        fileCaches.mkdirs();
        return size;
    }

    public static void deleteBookCache(int bookId) {
        File dir = new File(RecordingFileUtil.getBookCacheDir().getAbsolutePath(), String.valueOf(bookId));
        if (dir.exists()) {
            // Move the folder aside before deleting it
            File renameDir = new File(dir.getAbsolutePath() + "_delete" + System.currentTimeMillis());
            // Renaming with a timestamp suffix frees the bookId path at once, so new cache files
            // for the book go into a fresh folder while the old tree is deleted.
            dir.renameTo(renameDir);
            RecordingFileUtil.deleteRecursively(renameDir);
        }
    }

    /**
     * Archives every top-level entry of srcFolder and then deletes srcFolder itself, whereas
     * zipFolderAndClear keeps the folder and archives at most three entries. A ZipException
     * propagates before the deletion step.
     */
    public static void zipWholeFolder(File srcFolder, File destZipFile, String pwd) throws ZipException {

        if (srcFolder.isDirectory()) {
            File[] list = srcFolder.listFiles();
            ArrayList<File> files = new ArrayList<>();

            if (list != null) {
                Collections.addAll(files, list);
                if (!files.isEmpty()) {
                    zipFiles(destZipFile, pwd, files);
                }
            }

            RecordingFileUtil.deleteRecursively(srcFolder);
        } else {
            srcFolder.delete();
        }
    }

    public static void writeTextToFile(String content, File file) throws IOException {
        BufferedWriter output = null;
        try {
            // FileWriter without append replaces the previous content and uses the platform
            // default charset. The writer is closed in finally even when the write throws, and the
            // IOException still reaches the caller.
            output = new BufferedWriter(new FileWriter(file));
            output.write(content);
            output.flush();
        } finally {
            if (output != null) {
                output.close();
            }
        }
    }

    public static void clearLogs() {
        // Uses the same rename-then-delete step as deleteBookCache and then recreates an empty log
        // folder. If the folder is missing, nothing happens and it is not created.
        File dir = RecordingFileUtil.getLogDir();

        if (dir.exists()) {
            File renameDir = new File(dir.getAbsolutePath() + "_delete" + System.currentTimeMillis());
            dir.renameTo(renameDir);
            RecordingFileUtil.deleteRecursively(renameDir);
            dir.mkdirs();
        }
    }

    public static void deleteCdhhFiles(int bookId) {
        File dir = new File(RecordingFileUtil.getBookCacheDir().getAbsolutePath(), String.valueOf(bookId));
        if (dir.exists()) {
            // Deletes only .cdhh files directly in the book's cache folder; other files and
            // subfolders stay, and a missing folder is a no-op.
            File[] files = dir.listFiles(filename -> filename.getName().endsWith(".cdhh"));
            if (files != null) {
                for (File file : files) {
                    file.delete();
                }
            }
        }
    }

    /**
     * Each getter makes its directory when it is missing. Nothing is deleted here. Any exception is
     * logged and a long toast is shown.
     */
    public static void createStorageDirs() {
        try {
            // Resolve every storage directory; a failure is shown to the user
            RecordingFileUtil.getBookCacheDir();
            RecordingFileUtil.getLogDir();
            RecordingFileUtil.getAudioDir();
            RecordingFileUtil.getOralDir();
            RecordingFileUtil.getErrorLogDir();
            RecordingFileUtil.getExtraDir();
        } catch (Exception e) {
            AppLogger.logError(e);
            // Toast.makeText needs a thread with a Looper, so this catch path assumes the method
            // is called from such a thread, typically the main thread.
            Toast.makeText(BaseApplication.instance, R.string.sts_14001, Toast.LENGTH_LONG).show();
        }
    }
}
