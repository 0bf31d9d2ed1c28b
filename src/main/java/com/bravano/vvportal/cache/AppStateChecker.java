/*
 * Yes/no checks on a given type code or on the shared BaseApplication.instance.appMode field. The
 * isType methods depend only on their argument. The isAppState methods read the global mode each
 * time they are called, so they reflect whatever value was last written.
 */
package com.bravano.vvportal.cache;

import com.bravano.vvportal.BaseApplication;

public class AppStateChecker {

    public static boolean isAppStateNone() {
        // Integer.MIN_VALUE marks the absence of a mode; AppInitHelper.resolveAppState returns it
        // for type 5.
        return BaseApplication.instance.appMode == Integer.MIN_VALUE;
    }

    public static boolean isType3(int type) {
        return type == 3;
    }

    public static boolean isAppState5() {
        return BaseApplication.instance.appMode == 5;
    }

    public static boolean isType5(int type) {
        return type == 5;
    }

    public static boolean isAppState9() {
        return BaseApplication.instance.appMode == 9;
    }

    public static boolean isTypeDefault(int type) {
        return type == 1549966556;
    }

    public static boolean isAppState4() {
        return BaseApplication.instance.appMode == 4;
    }

    public static boolean isAppState2() {
        return BaseApplication.instance.appMode == 2;
    }

    public static boolean isAppState1() {
        return BaseApplication.instance.appMode == 1;
    }

    public static boolean isAppState1Or4() {
        int state = BaseApplication.instance.appMode;
        return state == 1 || state == 4;
    }

    public static boolean isAppState3Or5() {
        int state = BaseApplication.instance.appMode;
        return state == 3 || state == 5;
    }
}
