package com.bravano.vvportal.coursecard;

/** How much of each card shows: all of it, its lower part only, or its upper part only. */
public enum ShowMode {
    /**
     * The names say what is hidden: HIDE_TOP leaves the lower part and HIDE_BOT the upper.
     */
    SHOW_ALL, HIDE_TOP, HIDE_BOT
}
