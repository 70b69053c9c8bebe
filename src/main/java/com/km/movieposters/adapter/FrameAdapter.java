/*
 * Supplies an adapter view with one image row per drawable resource id in the given array, in
 * array order. getView reuses a recycled row when one is passed in, inflates a new one otherwise,
 * and then sets that row's image to the id at the position.
 */
package com.km.movieposters.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.km.movieposters.R;

public class FrameAdapter extends BaseAdapter {

    private Context context;

    private Integer[] frameIds;

    public FrameAdapter(Context context, Integer[] frameIds) {
        this.context = context;
        this.frameIds = frameIds;
    }

    public int getCount() {
        return frameIds.length;
    }

    /**
     * Returns the position itself, not the resource id, so callers that need the id must read it
     * from the array they passed in.
     */
    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (convertView == null) {

            convertView = inflater.inflate(R.layout.view_frame_item, null);

        }

        ImageView imgView = (ImageView) convertView.findViewById(R.id.imageView_frame);

        imgView.setImageResource(frameIds[position]);

        return convertView;

    }


}
