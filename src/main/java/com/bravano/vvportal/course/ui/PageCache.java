package com.bravano.vvportal.course.ui;

import com.bravano.vvportal.coursecard.db.entity.CourseInfo;

import java.io.File;

/** The head and font files that the card pages of a card set share, cached once. */
public interface PageCache {
    /** The cached head's file, or null while it is not cached. */
    String getHeadId(String hName);

    /** The cached font's file, or null while it is not cached. */
    String getFontId(String fName);

    /** Downloads the file by its key (address) when missing and remembers it as the set's head or font. */
    void cacheCard(int courseId, String key, File file, boolean isHead, CourseInfo info);
}
