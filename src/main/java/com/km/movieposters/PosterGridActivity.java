package com.km.movieposters;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.km.movieposters.adapter.FrameAdapter;
import com.km.movieposters.data.PosterConfig;
import com.km.movieposters.postermaker.PosterMakerActivity;

/**
 * The launcher: the grid of posters; a tap opens the poster editor for that poster.
 */
public class PosterGridActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_poster_grid);
        GridView gridView = (GridView) findViewById(R.id.gridview_posters);
        gridView.setAdapter(new FrameAdapter(this, PosterConfig.posterImages));
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(PosterGridActivity.this, PosterMakerActivity.class);
                intent.putExtra("posterId", PosterConfig.posterImages[position]);
                startActivity(intent);
            }
        });
    }
}
