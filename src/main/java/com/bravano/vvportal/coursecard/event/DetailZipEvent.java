package com.bravano.vvportal.coursecard.event;

import com.bravano.vvportal.coursecard.db.entity.CourseInfo;

import java.io.File;

/** The data file of the card (sourceId: card set, sourceType: item) is downloaded. */
public class DetailZipEvent {
    public final int sourceId;
    public final int sourceType;
    public final File file;
    public final CourseInfo courseInfo;

    /**
     * courseInfo gives the card set's prefix and file names, and file is the downloaded data file.
     */
    public DetailZipEvent(int sourceId, int sourceType, File file, CourseInfo courseInfo) {
        this.sourceId = sourceId;
        this.sourceType = sourceType;
        this.file = file;
        this.courseInfo = courseInfo;
    }
}
