package com.bravano.vvportal.multimedia.courseunit;

import com.bravano.vvportal.multimedia.model.CourseGroup;
import com.bravano.vvportal.record.NoteHelper;

import java.util.List;

/** Sets up a course's units for the lesson selection. */
public final class CourseGroupUtils {

    /** Each page's progress, with the lessons' notes loaded first when loadNotes is set. */
    public static void initGroups(List<CourseGroup> units, boolean loadNotes) {
        // Only pages get a progress here; a unit's own progress field is left as it was.
        for (CourseGroup unit : units) {
            for (CourseGroup page : unit.children) {
                NoteHelper.updateProgress(page, loadNotes);
            }
        }
    }
}
