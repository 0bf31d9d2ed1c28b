package com.bravano.vvportal.course.ui;

import androidx.fragment.app.Fragment;

import com.bravano.vvportal.api.request.RequestHelper;
import com.bravano.vvportal.coursecard.CourseCardHelper;
import com.bravano.vvportal.coursecard.db.entity.CourseAudioInfo;
import com.bravano.vvportal.coursecard.db.entity.CourseInfo;
import com.bravano.vvportal.coursecard.event.ContentReadyEvent;
import com.bravano.vvportal.coursecard.event.DetailZipEvent;
import com.bravano.vvportal.logs.AppLogger;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The card player's worker, without a view: downloads the card files, caches a card set's head
 * and font, and makes each card's front and back pages from its data file. Its methods block,
 * so they run off the main thread; results are posted.
 */
public class CourseCardPageFragment extends Fragment implements PageCache {
    /**
     * These are concurrent maps because the getters read them without the lock while cacheCard
     * writes them from worker threads. Keys are the set's hName or fName; values are absolute file
     * paths.
     */
    private final Map<String, String> heads = new ConcurrentHashMap<>();
    private final Map<String, String> fonts = new ConcurrentHashMap<>();

    @Override
    public String getHeadId(String hName) {
        return heads.get(hName);
    }

    @Override
    public String getFontId(String fName) {
        return fonts.get(fName);
    }

    @Override
    public synchronized void cacheCard(int courseId, String key, File file, boolean isHead, CourseInfo info) {
        // A file already on disk counts as cached without a download. A failed download returns
        // null, so nothing is put and the pages leave that head or font out. The lock keeps a
        // second call for the same file from downloading it again.
        if (file.exists() || "OK".equals(download(key, file))) {
            (isHead ? heads : fonts).put(isHead ? info.hName : info.fName, file.getAbsolutePath());
        }
    }

    /** Downloads a card's data file, then posts DetailZipEvent for the card (card set, item). */
    public void downloadFile(File file, String key, int sourceId, int sourceType, CourseInfo info, int courseId) {
        // Only a successful download posts an event; a failure posts nothing.
        if ("OK".equals(download(key, file))) {
            EventBus.getDefault().post(new DetailZipEvent(sourceId, sourceType, file, info));
        }
    }

    /**
     * Cuts the card's front and back out of its data file at its position ("start,length" of each,
     * in bytes), puts each in a page with the set's head and font, and posts ContentReadyEvent.
     */
    public void downloadItem(File dataFile, CourseInfo info, CourseAudioInfo item, int position) {
        try {
            byte[] data = Files.readAllBytes(dataFile.toPath());
            // sides[0] is the front and sides[1] the back. A position without ";" throws, and the
            // catch below logs it and posts nothing.
            String[] sides = item.position.split(";");
            EventBus.getDefault().post(new ContentReadyEvent(position, page(info, cut(data, sides[0])), page(info, cut(data, sides[1]))));
        } catch (Exception e) {
            AppLogger.logError(e);
        }
    }

    private static String cut(byte[] data, String startLength) {
        String[] s = startLength.split(",");
        // Offsets count bytes, so the text is cut before decoding. For example, "10,25" takes
        // bytes 10 to 34. A range past the end throws and is logged by downloadItem.
        return new String(data, Integer.parseInt(s[0]), Integer.parseInt(s[1]), StandardCharsets.UTF_8);
    }

    private String page(CourseInfo info, String body) {
        String head = heads.get(info.hName);
        String font = fonts.get(info.fName);
        return "<html><head><meta charset=\"utf-8\">"
                + (head == null ? "" : CourseCardHelper.readCardFile(info, new File(head), false))
                + (font == null ? "" : "<style>" + CourseCardHelper.readCardFile(info, new File(font), false) + "</style>")
                + "</head><body>" + body + "</body></html>";
    }

    private static String download(String key, File file) {
        try {
            // blockingGet waits for the whole download, so this must not run on the main thread.
            return RequestHelper.download(key, file.getAbsolutePath()).blockingGet();
        } catch (Exception e) {
            // Any failure becomes null, which callers treat as "not OK".
            AppLogger.log(e);
            return null;
        }
    }
}
