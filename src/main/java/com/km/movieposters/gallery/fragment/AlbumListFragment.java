/*
 * Builds a list of image albums from the MediaStore when the fragment is created, keeping one
 * entry per distinct bucket display name and sorting them by name. It shows that list in a
 * RecyclerView, as a single column or a grid depending on the "column-count" argument. The parent
 * passes itself through attachListener, and the adapter is handed whatever listener is set when
 * the view is created.
 */
package com.km.movieposters.gallery.fragment;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.km.movieposters.R;
import com.km.movieposters.gallery.adapter.AlbumAdapter;
import com.km.movieposters.gallery.util.Album;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Set;

public class AlbumListFragment extends Fragment {

    /**
     * Replaced in onCreate by the "column-count" argument; any value of 1 or less gives a linear
     * list.
     */
    private int columnCount = 1;
    private OnAlbumSelectedListener listener;

    /**
     * Filled once by loadAlbums in onCreate and handed to the adapter in onCreateView.
     */
    private ArrayList<Album> albums;

    private void loadAlbums() {
        albums = new ArrayList<>();
        String[] projection = new String[] { MediaStore.Images.Media.DATA,
                MediaStore.Images.Media._ID,
                MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME,
                MediaStore.Images.ImageColumns.BUCKET_ID };

        Context context = getContext();

        ContentResolver contentResolver = context.getContentResolver();

        // Rows come newest first by date taken, so the first row seen for each bucket name is its
        // newest image, and that image becomes the album cover.
        Cursor imagecursor = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                projection, null, null, MediaStore.Images.Media.DATE_TAKEN+" DESC ");
        Set<String> albumSet = new HashSet<String>();
        String albumName;

        if (imagecursor != null) {

            for (int i = 0; i < imagecursor.getCount(); i++) {
                Album album = new Album();
                imagecursor.moveToPosition(i);
                int dataColumnIndex = imagecursor.getColumnIndex(MediaStore.Images.Media.DATA);
                int nameColumnIndex = imagecursor.getColumnIndex(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME);
                int idColumnIndex = imagecursor.getColumnIndex(MediaStore.Images.ImageColumns.BUCKET_ID);
                // A null bucket name becomes the empty string, so all such images group under one
                // album and the name comparator never meets null.
                albumName = imagecursor.isNull(nameColumnIndex) ? "" : imagecursor.getString(nameColumnIndex);
                album.setName(albumName);
                album.setCoverPath(imagecursor.getString(dataColumnIndex));
                // Albums are deduplicated by display name, not by this id, so two buckets with the
                // same name collapse into one entry carrying the id of the bucket whose image was
                // newest.
                album.id = imagecursor.getString(idColumnIndex);
                // Add unique albums only
                if (albumSet.add(albumName))
                    albums.add(album);
            }
            imagecursor.close();
        }

        // Sort albums
        if (albums.size() > 0) {
            // Case-insensitive order, for example "Camera", "album", "Screenshots" becomes
            // "album", "Camera", "Screenshots".
            Collections.sort(albums, new Comparator<Album>() {
                @Override
                public int compare(Album album1, Album album2) {
                    return album1.getName().compareToIgnoreCase(album2.getName());
                }
            });
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // getInt gives 0 when the key is absent, which also selects the linear layout.
            columnCount = getArguments().getInt("column-count");
        }
        // Runs on the calling thread during onCreate; the fragment is attached by then, so
        // getContext is available for the query.
        loadAlbums();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_album_list, container, false);
        // Set the adapter
        if (view instanceof RecyclerView) {
            Context context = view.getContext();
            RecyclerView recyclerView = (RecyclerView) view;
            if (columnCount <= 1) {
                recyclerView.setLayoutManager(new LinearLayoutManager(context));
            } else {
                recyclerView.setLayoutManager(new GridLayoutManager(context, columnCount));
            }
            // The adapter gets the listener held at this moment, so attachListener has to run
            // before the view is created for clicks to reach the parent.
            recyclerView.setAdapter(new AlbumAdapter(albums, listener));
        }
        return view;
    }

    /**
     * The parent must implement OnAlbumSelectedListener; any other fragment makes this throw a
     * RuntimeException.
     */
    public void attachListener(Fragment parent) {
        if (parent instanceof OnAlbumSelectedListener) {
            listener = (OnAlbumSelectedListener) parent;
        } else {
            throw new RuntimeException(parent.toString()
                    + " must implement OnListFragmentInteractionListener");
        }
    }

    /**
     * Implemented by the parent fragment to receive the album the user picked.
     */
    public interface OnAlbumSelectedListener {
        void onAlbumSelected(Album item);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clears the listener so this fragment holds no reference to its parent once detached.
        listener = null;
    }

    /**
     * Stores the column count under "column-count", the key onCreate reads back.
     */
    public static AlbumListFragment newInstance(int columnCount) {
        AlbumListFragment fragment = new AlbumListFragment();
        Bundle args = new Bundle();
        args.putInt("column-count", columnCount);
        fragment.setArguments(args);
        return fragment;
    }
}
