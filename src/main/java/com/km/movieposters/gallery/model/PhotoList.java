/*
 * Carries a list of Photo objects as a single result object.
 */
package com.km.movieposters.gallery.model;

import com.km.movieposters.gallery.util.Photo;

import java.util.ArrayList;

public class PhotoList {
    public ArrayList<Photo> photos;
}
