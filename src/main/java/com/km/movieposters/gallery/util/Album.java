package com.km.movieposters.gallery.util;

/**
 * One media bucket: its display name, the path of its cover image and its bucket id.
 */
public class Album {

    public String id;
    private String name;
    private String coverPath;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCoverPath() {
        return coverPath;
    }

    public void setCoverPath(String coverPath) {
        this.coverPath = coverPath;
    }
}
