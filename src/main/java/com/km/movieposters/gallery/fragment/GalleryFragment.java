/*
 * Hosts an album list and a photo list as child fragments and picks one of two layouts depending
 * on whether the inflated view has a second container. In two-pane mode a one-column album list
 * sits beside the photos of an initial album, which is the camera album if one exists, else the
 * largest, else the first, and picking an album refreshes that photo list in place. In single-pane
 * mode a three-column album grid is swapped for a photo list when an album is picked, and
 * handleBackPressed swaps it back. Picked photos go to the hosting activity's GalleryListener, and
 * ImageLoader's caches are cleared on destroy.
 */
package com.km.movieposters.gallery.fragment;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.km.movieposters.R;
import com.km.movieposters.gallery.listener.GalleryListener;
import com.km.movieposters.gallery.util.Album;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Set;

public class GalleryFragment extends Fragment
        implements AlbumListFragment.OnAlbumSelectedListener
        , PhotoListFragment.OnPhotoSelectedListener {


    /**
     * Cast from the context in onAttach, so the host must implement GalleryListener or the cast
     * throws.
     */
    private GalleryListener listener;
    /**
     * Set in onCreateView and used by every replaceFragment call.
     */
    private FragmentManager fragmentManager;
    private boolean multiPane = false;
    /**
     * Stays null until selectInitialAlbum finds at least one album.
     */
    private String initialAlbumId = null;
    private String initialAlbumName = " ";
    /**
     * Set by newInstance and returned by getInstance.
     */
    private static GalleryFragment instance;

    private AlbumListFragment albumFragment;
    private PhotoListFragment photoFragment;

    public static GalleryFragment newInstance() {
        instance = new GalleryFragment();
        return instance;
    }

    public static GalleryFragment getInstance() {
        return instance;
    }


    /**
     * The transaction is added to the back stack only when addToBackStack is true; every caller
     * here passes false.
     */
    private void replaceFragment(int layoutId, Fragment fragment, Boolean addToBackStack) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(layoutId, fragment);
        if (addToBackStack) {
            transaction.addToBackStack(null);
        }
        transaction.commit();
    }

    /**
     * Runs the same deduplicated, name-sorted album scan as AlbumListFragment, then stores the
     * chosen album's id and name in the initial album fields.
     */
    private void selectInitialAlbum() {
        ArrayList<Album> albums = new ArrayList<>();
        String[] projection = new String[] { MediaStore.Images.Media.DATA,
                MediaStore.Images.Media._ID,
                MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME,
                MediaStore.Images.ImageColumns.BUCKET_ID };

        Context context = getContext();

        ContentResolver contentResolver = context.getContentResolver();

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
                albumName = imagecursor.isNull(nameColumnIndex) ? "" : imagecursor.getString(nameColumnIndex);
                album.setName(albumName);
                album.setCoverPath(imagecursor.getString(dataColumnIndex));
                album.id = imagecursor.getString(idColumnIndex);
                // Add unique albums only
                if (albumSet.add(albumName))
                    albums.add(album);
            }
            imagecursor.close();
        }


        // Pick the camera album if present, else the album with the most images, else the first album
        if (albums.size() > 0) {
            Collections.sort(albums, new Comparator<Album>() {
                @Override
                public int compare(Album album1, Album album2) {
                    return album1.getName().compareToIgnoreCase(album2.getName());
                }
            });
            // Find album containing most images
            int max = 0, index = -1;
            // A camera album ends the loop as soon as it is reached, even after a larger album has
            // been picked. For example, "a" with 5 images, "b" with 12, then "Camera" gives index
            // 2.
            for (int i = 0 ; i < albums.size() ; i++) {
                if (albums.get(i).getName().equalsIgnoreCase("camera")) {
                    index = i;
                    break;
                }
                // The strict comparison keeps the earlier album on ties. A count of -1 from a
                // failed query never beats max.
                if (countImages(albums.get(i).id) > max) {
                    max = countImages(albums.get(i).id);
                    index = i;
                }
            }
            // index stays -1 only when there is no camera album and no count above zero; the first
            // album in name order is then used.
            if (index != -1) {
                initialAlbumId = albums.get(index).id;
                initialAlbumName = albums.get(index).getName();
                return;
            }
            initialAlbumId = albums.get(0).id;
            initialAlbumName = albums.get(0).getName();
        }
    }

    /**
     * Counts the images whose bucket id matches, and returns -1 when the query gives no cursor.
     */
    private int countImages(String albumId) {
        String[] projection = new String[] { MediaStore.Images.Media.DATA, MediaStore.Images.Media._ID };
        Context context = getContext();
        ContentResolver contentResolver = context.getContentResolver();
        Cursor imagecursor = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                projection, "bucket_id=?", new String[] { albumId }, MediaStore.Images.Media.DATE_TAKEN+" DESC");
        if (imagecursor != null) {
            int count = imagecursor.getCount();
            imagecursor.close();
            return count;
        }
        return -1;
    }


    /**
     * Returns true when the host may exit. In single-pane mode with a photo list showing, it
     * restores the album grid, reusing the existing album fragment, and returns false.
     */
    public boolean handleBackPressed() {
        boolean isExitable = true;
        if (!multiPane){
            Log.e(GalleryFragment.class.getSimpleName(), "onBackPressed !multipaneLayout: " + !multiPane);
            Log.e(GalleryFragment.class.getSimpleName(), "onBackPressed itemFragment != null: " + (photoFragment != null));
            if (photoFragment != null){
                if (albumFragment == null) {
                    // Set the album view to 3 columns
                    albumFragment = AlbumListFragment.newInstance(3);
                }
                replaceFragment(R.id.layout_child_fragment, albumFragment, false);
                albumFragment.attachListener(this);
                isExitable = false;
                // Clearing this makes the next back press report that the host may exit.
                photoFragment = null;
            }

        }
        return isExitable;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_gallery, container, false);
        fragmentManager = getChildFragmentManager();

        // Determine layout after creating view
        if (view.findViewById(R.id.layout_child2_fragment) != null) {
            multiPane = true;
            // Set the album view to 1 column beside the photo list
            albumFragment = AlbumListFragment.newInstance(1);
            replaceFragment(R.id.layout_child_fragment, albumFragment, false);
            albumFragment.attachListener(this);
            // The initial album is looked up only once. If no album is found, the photo list
            // starts with a null id and loads nothing.
            if (initialAlbumId == null) {
                selectInitialAlbum();
            }
            // The photo list gets both id and name, so its title shows the album name from the
            // start.
            photoFragment = PhotoListFragment.newInstance(initialAlbumId, initialAlbumName);
            replaceFragment(R.id.layout_child2_fragment, photoFragment, false);
            // Transactions commit asynchronously, so the listener is set before the child creates
            // its view and its adapter.
            photoFragment.attachListener(this);
        } else {
            multiPane = false;
            // When an album fragment already exists, nothing is placed in the container here.
            if (albumFragment == null) {
                // Set the album view to 3 columns
                albumFragment = AlbumListFragment.newInstance(3);
                replaceFragment(R.id.layout_child_fragment, albumFragment, false);
                albumFragment.attachListener(this);
            }
        }
        return view;
    }

    @Override
    public void onAttach(Context activity) {
        listener = (GalleryListener)activity;
        super.onAttach(activity);
    }

    @Override
    public void onAlbumSelected(Album item) {
        Log.e(GalleryFragment.class.getSimpleName(), "onAlbumFragmentInteraction: " + item.getName());
        // Two-pane mode reloads the existing photo list. Single-pane mode replaces the album grid
        // with a new photo list built from the id only, so it carries no album name.
        if (multiPane) {
            if (photoFragment != null) {
                photoFragment.setAlbum(item.getId(), item.getName());
            }
        } else {
            photoFragment = PhotoListFragment.newAlbumInstance(item.getId());
            photoFragment.attachListener(this);
            replaceFragment(R.id.layout_child_fragment, photoFragment, false);
        }
    }

    @Override
    public void onPhotoSelected(String item) {
        Log.e(GalleryFragment.class.getSimpleName(), "onItemListFragmentInteraction: " + item);
        // Forwards the picked path to the host with null as the second argument.
        listener.openPhoto(item, null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        // Both the memory and disk caches of the shared ImageLoader are cleared, so other screens
        // using it reload their images.
        ImageLoader.getInstance().clearMemoryCache();
        ImageLoader.getInstance().clearDiskCache();
        super.onDestroy();
    }
}
