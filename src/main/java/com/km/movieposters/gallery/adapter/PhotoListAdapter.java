package com.km.movieposters.gallery.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.km.movieposters.R;
import com.km.movieposters.gallery.fragment.PhotoListFragment.OnPhotoSelectedListener;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * One thumbnail per photo path; a tap reports the path to the listener.
 */
public class PhotoListAdapter extends RecyclerView.Adapter<PhotoListAdapter.ViewHolder> {

    private final ArrayList<String> photoPaths;
    private final OnPhotoSelectedListener listener;

    public PhotoListAdapter(ArrayList<String> photoPaths, OnPhotoSelectedListener listener) {
        this.photoPaths = photoPaths;
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_cut_image, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final String path = photoPaths.get(position);
        ImageLoader.getInstance().displayImage("file://" + path, holder.imageView);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onPhotoSelected(path);
            }
        });
    }

    @Override
    public int getItemCount() {
        return photoPaths.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        final ImageView imageView;

        ViewHolder(View view) {
            super(view);
            imageView = (ImageView) view.findViewById(R.id.imageview_cut_photo);
        }
    }
}
