package com.km.movieposters.gallery.listener;

import android.view.View;

/**
 * Implemented by the activity that hosts GalleryFragment, to receive the photo the user picked.
 */
public interface GalleryListener {
    void openPhoto(String path, View view);
}
