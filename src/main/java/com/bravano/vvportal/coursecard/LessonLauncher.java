package com.bravano.vvportal.coursecard;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.bravano.vvportal.course.ui.CourseCardActivity;
import com.bravano.vvportal.entity.CourseInfo;
import com.bravano.vvportal.multimedia.model.Lesson;
import com.quabenex.apkysf1.R;

/**
 * Opens lessons in the card player (course.ui.CourseCardActivity) with the extras it reads: "a1"
 * the start time in epoch seconds, "a2" the page of the lesson selection, "a3"/"a4" the point the
 * player opens from, "a6" the course's id, "a7" the lesson, "a8" the background colour, "a9" the
 * company id (as text), "a10" the company identifier, "a11" the course identifier, "a13" the card
 * (1 to 4) on its page, "a14" the title, "a15" the card page to start at, "a16" the page's group.
 */
public final class LessonLauncher {
    /** An intent for the card player. */
    public static Intent cardIntent(Context context) {
        return new Intent(context, CourseCardActivity.class);
    }

    /** Opens the lesson at its first card page; with animate, the player fades in. */
    public static void openLesson(Activity activity, Lesson lesson, CourseInfo course, int cardIndex, int page, int groupId,
                                  boolean animate) {
        Intent intent = cardIntent(activity);
        // This is epoch seconds as text, not a number.
        intent.putExtra("a1", String.valueOf(System.currentTimeMillis() / 1000));
        intent.putExtra("a2", page);
        intent.putExtra("a16", groupId);
        // The company id travels as text.
        intent.putExtra("a9", String.valueOf(course.companyId));
        intent.putExtra("a10", course.companyIdentifier);
        intent.putExtra("a6", course.id);
        intent.putExtra("a11", course.identifier);
        intent.putExtra("a7", lesson);
        // A card index from 1 to 4.
        intent.putExtra("a13", cardIndex);
        intent.putExtra("a14", lesson.name);
        activity.startActivity(intent);
        if (animate) {
            // This must come straight after startActivity to apply to that transition.
            activity.overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
        }
    }
}
