package com.km.movieposters.gallery;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.km.movieposters.R;
import com.km.movieposters.gallery.fragment.CutPhotoFragment;
import com.km.movieposters.gallery.fragment.GalleryFragment;
import com.km.movieposters.gallery.listener.GalleryListener;

/**
 * The face source picker: the device's albums and photos, or the faces cut before. A photo picked
 * in the gallery is the result, as "path"; CutPhotoFragment sets its own result.
 */
public class GalleryActivity extends Activity implements GalleryListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);
        showSource(GalleryFragment.newInstance());
    }

    public void onClick(View clickView) {
        switch (clickView.getId()) {
            case R.id.button_gallery:
                showSource(GalleryFragment.newInstance());
                break;
            case R.id.button_cut_faces:
                showSource(CutPhotoFragment.newInstance());
                break;
        }
    }

    private void showSource(Fragment fragment) {
        getFragmentManager().beginTransaction().replace(R.id.layout_source, fragment).commit();
    }

    @Override
    public void openPhoto(String path, View view) {
        Intent intent = new Intent();
        intent.putExtra("path", path);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Leaves only when the gallery, if it shows, has no album's photos to step back from.
     */
    @Override
    public void onBackPressed() {
        GalleryFragment gallery = GalleryFragment.getInstance();
        if (gallery == null || !gallery.isAdded() || gallery.handleBackPressed()) {
            super.onBackPressed();
        }
    }
}
