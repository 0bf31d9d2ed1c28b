package com.bravano.vvportal.model;

public class ThemeInfo {
    public int themeColor;
    /** The login cover's path under the resource URL. */
    public String logo;

    /**
     * Overwrites both fields together; a null path clears logo.
     */
    public void update(int color, String loginCoverUrl) {
        themeColor = color;
        logo = loginCoverUrl;
    }
}
