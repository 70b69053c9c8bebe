package com.km.movieposters;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;

import com.km.movieposters.data.PosterConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PosterGridActivityTest {

    @Test
    public void gridShowsTheNinePostersInOrder() {
        PosterGridActivity activity = Robolectric.buildActivity(PosterGridActivity.class).setup().get();
        GridView grid = (GridView) activity.findViewById(R.id.gridview_posters);
        ListAdapter adapter = grid.getAdapter();
        String[] names = new String[adapter.getCount()];
        for (int i = 0; i < names.length; i++) {
            ImageView poster = (ImageView) adapter.getView(i, null, grid).findViewById(R.id.imageView_frame);
            int resId = shadowOf(poster.getDrawable()).getCreatedFromResId();
            assertEquals((int) PosterConfig.posterImages[i], resId);
            names[i] = activity.getResources().getResourceEntryName(resId);
        }
        assertArrayEquals(new String[] {"flyinghero", "matrix", "warrior", "warrior2", "titanic", "virgin", "sher", "idiot", "nagin"}, names);
    }
}
