package com.bravano.vvportal.cache;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.entity.CourseInfo;
import com.bravano.vvportal.helper.ValueResolver;

/** Whether the learner may open a course's lessons. */
public final class LessonAccessChecker {

    /**
     * 0 open (free or paid), 2 to be bought, 1 to be bought by a guest, who signs in first.
     */
    public static int checkAccess(CourseInfo course, int chargeType, int payState) {
        int access = ValueResolver.resolve(chargeType, payState);
        return access == 2 && !BaseApplication.instance.userSession.isLoggedIn() ? 1 : access;
    }
}
