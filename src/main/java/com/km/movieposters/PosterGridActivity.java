package com.km.movieposters;

import android.app.Activity;
import android.os.Bundle;
import android.widget.GridView;

import com.km.movieposters.adapter.FrameAdapter;
import com.km.movieposters.data.PosterConfig;

/**
 * The launcher: the grid of posters to choose from.
 */
public class PosterGridActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_poster_grid);
        GridView gridView = (GridView) findViewById(R.id.gridview_posters);
        gridView.setAdapter(new FrameAdapter(this, PosterConfig.posterImages));
    }
}
