/*
 * Lists the PNG files in PosterConfig.storageDir, newest first, in a GridView. The scan runs on an
 * AsyncTask while a ProcessDialog is shown. Tapping a tile returns that file's path to the hosting
 * activity as a result and finishes it. The photos field is filled by the background scan and then
 * read by the adapter and the click handler on the UI thread. onAttach must supply the context
 * before onCreateView starts the task, and onDetach cancels it.
 */
package com.km.movieposters.gallery.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.km.movieposters.R;
import com.km.movieposters.data.PosterConfig;
import com.km.movieposters.gallery.model.PhotoList;
import com.km.movieposters.gallery.util.Photo;
import com.km.movieposters.image.ProcessDialog;

import java.io.File;
import java.io.FilenameFilter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;

public class CutPhotoFragment extends Fragment {

    /**
     * Holds the most recent fragment made by newInstance.
     */
    private static CutPhotoFragment instance;

    /**
     * The same list backs the adapter and the click handler, so grid positions index it directly.
     */
    ArrayList<Photo> photos = new ArrayList<>();
    private PhotoAdapter adapter;

    private Context context;
    private RelativeLayout layout;
    private GridView gridView;
    private ProcessDialog progressDialog;
    private TextView messageView;

    private LoadPhotosTask loadTask;

    public static CutPhotoFragment newInstance() {
        instance = new CutPhotoFragment();
        return instance;
    }

    /**
     * Twelve-hour clock with an AM/PM marker, using the default locale for month names.
     */
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat(
            "MMM dd hh:mm aaa");

    /**
     * Refills the photos field from the folder, so a second call lists each file once. Returns
     * null if anything throws, for example when listFiles gives null because the path is not a
     * directory.
     */
    private PhotoList loadPhotoFiles() {
        photos.clear();
        try {
            File photoLoc = new File(
                    PosterConfig.storageDir);
            // When the folder does not exist, photos stays empty and an empty PhotoList is still
            // returned.
            if (photoLoc.exists()) {
                FilenameFilter fileFilter = new FilenameFilter() {
                    public boolean accept(File directory, String fileName) {
                        // The match ignores case, so "A.PNG" is accepted and "a.jpg" is not.
                        return fileName.toLowerCase().endsWith(".png");
                    }
                };
                File[] DirPhotos = photoLoc.listFiles(fileFilter);
                Arrays.sort(DirPhotos, new Comparator<File>() {
                    public int compare(File object1, File object2) {
                        // Compares the second file to the first to get descending order, so a file
                        // modified at 2000 comes before one modified at 1000.
                        return Long.valueOf(object2.lastModified()).compareTo(
                                object1.lastModified());
                    }
                });

                for (int i = 0; i < DirPhotos.length; i++) {
                    long lastModDate = DirPhotos[i].lastModified();
                    String date = dateFormat.format(new Date(lastModDate));
                    try {
                        date = dateFormat.format(new Date(Long.parseLong(date)));
                    } catch (Exception e) {
                    }
                    // Each Photo pairs the formatted time label with the file's absolute path.
                    photos.add(new Photo(date, DirPhotos[i]
                            .getAbsolutePath()));
                }
            }
            PhotoList pList = new PhotoList();
            pList.photos = photos;
            return pList;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private class LoadPhotosTask extends AsyncTask<Void, Void, PhotoList> {

        @Override
        protected PhotoList doInBackground(Void... params) {
            // Runs off the UI thread; the result travels through the photos field instead of the
            // return value.
            loadPhotoFiles();
            return null;
        }

        @Override
        protected void onPostExecute(PhotoList photoList) {
            // AsyncTask calls this on the UI thread only when the task was not cancelled; a
            // cancelled task goes to onCancelled instead.
            updateGrid(photoList);
            super.onPostExecute(photoList);
        }

        @Override
        protected void onPreExecute() {
            // context comes from onAttach and must be an Activity, or this cast throws.
            progressDialog = new ProcessDialog((Activity) context);
            super.onPreExecute();
        }
    }

    /**
     * The grid is built from the photos field; photoList is not read. With no photos, the grid
     * and message views keep their layout visibility.
     */
    protected void updateGrid(PhotoList photoList) {
        // The dialog is created in onPreExecute; the null check covers a call before that has
        // happened.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        if (photos != null && photos.size() > 0) {
            if (adapter != null) {
                adapter = null;
            }
            // A fresh adapter wraps the same photos list each time the grid is refreshed.
            adapter = new PhotoAdapter(context, photos);
            gridView.setVisibility(View.VISIBLE);
            messageView.setVisibility(View.GONE);
            gridView.setAdapter(adapter);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_cut_photo, container, false);

        layout = (RelativeLayout) view.findViewById(R.id.layout_cut_photo);

        gridView = (GridView) layout.findViewById(R.id.gridview_cut_images);
        messageView = (TextView) layout.findViewById(R.id.textview_msg);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int pos,
                                    long id) {
                // pos indexes photos, the same list the adapter displays.
                String path = photos.get(pos).getPath();
                Intent intent = new Intent();
                intent.putExtra("path", path);
                intent.putExtra("isFromCut", true);
                // The result carries the "path" extra and "isFromCut" set to true, and the
                // activity then finishes.
                getActivity().setResult(Activity.RESULT_OK, intent);
                getActivity().finish();
            }
        });

        // An AsyncTask can run only once, so each view creation starts a new task.
        loadTask = new LoadPhotosTask();
        loadTask.execute();
        return view;
    }


    @Override
    public void onAttach(Context activity) {
        // Kept for the task's dialog and the adapter; it is set before onCreateView starts the
        // task.
        this.context = activity;
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        // Stops the background scan so it does not update views once detached.
        if (loadTask != null && !loadTask.isCancelled()) {
            loadTask.cancel(true);
        }
        super.onDetach();
    }

    /**
     * Shows the photos list it was given as image tiles, with the position used as the item id.
     */
    public class PhotoAdapter extends BaseAdapter {

        LayoutInflater inflater;
        ArrayList<Photo> photos;
        Context context;
        ImageLoader imageLoader;

        public PhotoAdapter(Context c, ArrayList<Photo> photos) {
            this.context = c;
            inflater = LayoutInflater.from(this.context);
            this.photos = photos;
            this.imageLoader = ImageLoader.getInstance();
        }

        public Photo getPhoto(int position) {
            return photos.get(position);
        }

        @Override
        public int getCount() {
            return photos.size();
        }

        @Override
        public Object getItem(int position) {
            return getPhoto(position);
        }

        @Override
        public long getItemId(int pos) {
            return pos;
        }

        @Override
        public View getView(int i, View view, ViewGroup parent) {

            View v = view;
            ImageView picture;
            // A recycled view is reused as it is, and a new tile is inflated only when none is
            // passed in.
            if (v == null) {
                v = inflater.inflate(R.layout.item_cut_image, null);
            }
            picture = (ImageView) v.findViewById(R.id.imageview_cut_photo);

            // For a position outside the list the tile keeps whatever image it last held.
            if (photos != null && i < photos.size()) {
                Photo photo = photos.get(i);
                try {
                    imageLoader.displayImage("file://" + photo.getPath(), picture);
                } catch (Exception e) {

                }
            }

            return v;
        }
    }
}
