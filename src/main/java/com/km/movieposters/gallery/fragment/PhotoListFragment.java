/*
 * Shows the image paths of one MediaStore bucket, newest first, in a three-column RecyclerView
 * grid. Paths are loaded in onCreate from the album id argument, or again through setAlbum, which
 * rebuilds the list and swaps in a new adapter and title. Files reported with zero length are
 * skipped. The parent registers as listener through attachListener, and that listener is handed to
 * each new adapter.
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
import android.widget.TextView;

import com.km.movieposters.R;
import com.km.movieposters.gallery.adapter.PhotoListAdapter;

import java.io.File;
import java.util.ArrayList;

public class PhotoListFragment extends Fragment {

    /**
     * Always 3, since no argument sets it, so the grid branch is taken.
     */
    private int columnCount = 3;
    private OnPhotoSelectedListener listener;
    /**
     * Stays null until loadPhotos runs; showPhotos skips a null list, so a fragment with no album
     * id gets no adapter.
     */
    private ArrayList<String> photoPaths;
    private String albumId = null;
    private String albumName = " ";
    private TextView titleView;
    private RecyclerView recyclerView;

    private void addPhotoPath(Cursor imagecursor, int dataColumnIndex) {
        // File.length gives 0 both for an empty file and for a missing one, so both are left out.
        if ((new File(imagecursor.getString(dataColumnIndex))).length() != 0){
            photoPaths.add(imagecursor.getString(dataColumnIndex));
        }
    }

    private void showPhotos(ArrayList<String> photoList) {
        if (photoList != null) {
            recyclerView.setAdapter(new PhotoListAdapter(photoList, listener));
        }
    }

    private void loadPhotos(String album_id) {
        String[] projection = new String[] { MediaStore.Images.Media.DATA, MediaStore.Images.Media._ID };
        Context context = getContext();
        ContentResolver contentResolver = context.getContentResolver();
        // The bucket id is passed as a selection argument, and rows come newest first by date
        // taken.
        Cursor imagecursor = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                projection, "bucket_id=?", new String[] { album_id }, MediaStore.Images.Media.DATE_TAKEN+" DESC");
        // A fresh list on each load, so a new album replaces the old paths instead of adding to
        // them.
        photoPaths = new ArrayList<>();
        if (imagecursor != null) {
            for (int i = 0; i < imagecursor.getCount(); i++) {
                imagecursor.moveToPosition(i);
                int dataColumnIndex = imagecursor.getColumnIndex(MediaStore.Images.Media.DATA);
                addPhotoPath(imagecursor,dataColumnIndex);
            }
            imagecursor.close();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_item_list, container, false);
        titleView = (TextView) view.findViewById(R.id.folder_title);
        if (titleView != null) {
            titleView.setText(albumName);
        }
        recyclerView = (RecyclerView) view.findViewById(R.id.list);
        // Layout and adapter are set only when the layout contains the list view.
        if (recyclerView != null) {
            Context context = view.getContext();
            if (columnCount <= 1) {
                recyclerView.setLayoutManager(new LinearLayoutManager(context));
            } else {
                recyclerView.setLayoutManager(new GridLayoutManager(context, columnCount));
            }
            showPhotos(photoPaths);
        }

        return view;
    }

    /**
     * A null id is ignored. Otherwise it expects onCreateView to have run, since showPhotos uses
     * recyclerView, and the photos load on the calling thread.
     */
    public void setAlbum(String id, String name) {
        if (id != null) {
            albumId = id;
            loadPhotos(albumId);
            showPhotos(photoPaths);
            albumName = name;
            if (titleView != null) {
                titleView.setText(albumName);
            }
        }
    }

    /**
     * Sets no name, so onCreate reads a null album name from the arguments.
     */
    public static PhotoListFragment newAlbumInstance(String albumId) {
        PhotoListFragment fragment = new PhotoListFragment();
        Bundle args = new Bundle();
        args.putString("initial-album-id", albumId);
        fragment.setArguments(args);
        return fragment;
    }

    public static PhotoListFragment newInstance(String albumId, String name) {
        PhotoListFragment fragment = new PhotoListFragment();
        Bundle args = new Bundle();
        args.putString("initial-album-id", albumId);
        args.putString("initial-album-name", name);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The parent must implement OnPhotoSelectedListener; any other fragment makes this throw a
     * RuntimeException.
     */
    public void attachListener(Fragment parent) {
        if (parent instanceof OnPhotoSelectedListener) {
            listener = (OnPhotoSelectedListener) parent;
        } else {
            throw new RuntimeException(parent.toString()
                    + " must implement OnListFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments override the defaults. Photos load before the view exists so that onCreateView can
        // show them at once.
        if (getArguments() != null) {
            // getString gives null for an absent key, so either field can become null here.
            albumId = getArguments().getString("initial-album-id");
            albumName = getArguments().getString("initial-album-name");
        }
        if (albumId != null) {
            loadPhotos(albumId);
        }
    }

    /**
     * Drops this fragment's reference to the parent listener once detached.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    /**
     * Receives the path string of the picked photo.
     */
    public interface OnPhotoSelectedListener {
        void onPhotoSelected(String item);
    }
}
