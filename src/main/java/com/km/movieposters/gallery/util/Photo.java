package com.km.movieposters.gallery.util;

/**
 * One image file and the date it is shown with.
 */
public class Photo {

    private String date;
    private String path;

    public Photo(String date, String path) {
        this.date = date;
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
