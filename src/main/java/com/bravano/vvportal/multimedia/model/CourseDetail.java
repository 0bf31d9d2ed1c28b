package com.bravano.vvportal.multimedia.model;

/** A course as the card player plays it: its id and whether its cards offer favourites and hiding. */
public class CourseDetail {
    public int id;
    public Settings settings;

    public static class Settings {
        public boolean collectEnabled;
        public boolean hideEnabled;

        public boolean isCollectEnabled() {
            return collectEnabled;
        }

        public boolean isHideEnabled() {
            return hideEnabled;
        }
    }
}
