package com.km.movieposters.gallery.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.km.movieposters.R;
import com.km.movieposters.gallery.fragment.AlbumListFragment.OnAlbumSelectedListener;
import com.km.movieposters.gallery.util.Album;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * One row per album, with its cover and its name; a tap reports the album to the listener.
 */
public class AlbumAdapter extends RecyclerView.Adapter<AlbumAdapter.ViewHolder> {

    private final ArrayList<Album> albums;
    private final OnAlbumSelectedListener listener;

    public AlbumAdapter(ArrayList<Album> albums, OnAlbumSelectedListener listener) {
        this.albums = albums;
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_album, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final Album album = albums.get(position);
        ImageLoader.getInstance().displayImage("file://" + album.getCoverPath(), holder.coverView);
        holder.nameView.setText(album.getName());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onAlbumSelected(album);
            }
        });
    }

    @Override
    public int getItemCount() {
        return albums.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        final ImageView coverView;
        final TextView nameView;

        ViewHolder(View view) {
            super(view);
            coverView = (ImageView) view.findViewById(R.id.album_cover);
            nameView = (TextView) view.findViewById(R.id.album_name);
        }
    }
}
