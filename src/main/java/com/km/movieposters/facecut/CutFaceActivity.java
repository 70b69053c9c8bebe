/*
 * Lets the user cut a face out of an image and returns the result to the caller. onCreate decodes
 * the image named by the "url" extra, fits it to the screen and hands it to CutFaceView.
 * detectFace then finds landmarks on a background task, draws the first face's outline on the view
 * and enables the cut button. Confirming the crop fills faceBean with the crop rectangle and three
 * centre points, and cutAndSave writes the cropped and whole view images off the main thread.
 * faceBean is sent back with RESULT_OK only when both files are written.
 */
package com.km.movieposters.facecut;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.dexati.adclient.AdClient;
import com.dexati.face.algorithm.Effect;
import com.dexati.face.algorithm.Feature;
import com.km.movieposters.R;
import com.km.movieposters.data.PosterConfig;
import com.km.movieposters.facecut.bean.FaceBean;
import com.km.movieposters.facecut.view.CutFaceView;
import com.km.movieposters.image.BitmapLoader;
import com.km.movieposters.image.BitmapScaler;
import com.km.movieposters.image.IoUtils;
import com.km.movieposters.image.ProcessDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements the view's crop callback, so a confirmed crop arrives in onCropConfirmed.
 */
public class CutFaceActivity extends AppCompatActivity implements CutFaceView.OnCropListener {
    /**
     * Path of the image to cut, read from the "url" extra; it is also passed to face detection and
     * copied into faceBean.
     */
    public String imageUrl;
    private Bitmap sourceBitmap;
    /**
     * Screen-fitted copy of sourceBitmap; the view shows it and detection runs on it, so landmarks
     * are in its pixel space.
     */
    private Bitmap scaledBitmap;
    private Bitmap resultBitmap;
    private ProcessDialog loadingDialog;
    private int screenWidth;
    private int screenHeight;
    private CutFaceView cutFaceView;
    private String noMediaPath;
    private Button cutButton;
    /**
     * Landmarks of the first detected face, written on the detection task's background thread;
     * they stay null when no face is found.
     */
    private PointF[] facePoints;
    /**
     * Outline through landmarks 0 to 19, shifted into view coordinates by updateFacePath.
     */
    private Path facePath;
    /**
     * Set by saveResultImages; the save task returns pngPath as its success marker.
     */
    private String pngPath, jpgPath;
    private ArrayList<Float> facePointList = new ArrayList<Float>();
    private static final String TAG = CutFaceActivity.class.getSimpleName();
    private ImageLoader imageLoader;
    /**
     * Result handed back to the caller, filled in three steps: image size after detection, crop
     * geometry in onCropConfirmed, and file paths in saveResultImages.
     */
    private FaceBean faceBean = new FaceBean();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cut_face);
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back);
        getSupportActionBar().setHomeButtonEnabled(true);
        // Must run before decoding, since screenWidth and screenHeight bound both the sampled
        // decode and the fit below.
        updateScreenSize(getResources());
        ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.loading_image));
        progressDialog.setCancelable(false);
        imageLoader= ImageLoader.getInstance();
        cutFaceView = (CutFaceView) findViewById(R.id.cut_face_view);
        // setMode(true) here is reversed by setMode(false) once detection finishes; clearCrop
        // drops any earlier selection.
        cutFaceView.setMode(true);
        cutFaceView.clearCrop();
        Intent intent = getIntent();
        if (intent != null) {
            imageUrl = intent.getStringExtra("url");
            // A missing extra counts as a gallery image; when it is false nothing is decoded,
            // detection never runs and the cut button stays unclickable.
            boolean isGallery = intent.getBooleanExtra("isGallery", true);
            if (isGallery) {
                try {
                    // The decode is sampled down toward the screen size; a null result or any
                    // exception closes the activity with a toast.
                    sourceBitmap = BitmapLoader.decodeSampledBitmap(imageUrl, screenWidth, screenHeight);
                    if (sourceBitmap != null) {
                        scaledBitmap = BitmapScaler.fitBitmap(sourceBitmap, screenWidth, screenHeight, BitmapScaler.ScaleMode.FIT);
                        cutFaceView.setSourceBitmap(scaledBitmap);
                        // Detection runs asynchronously, so onCreate returns before any face is
                        // found.
                        detectFace(scaledBitmap);
                    } else {
                        Toast.makeText(this, this.getString(R.string.not_supported_file), Toast.LENGTH_LONG).show();
                        this.finish();
                    }
                } catch (Exception e) {
                    Toast.makeText(this, this.getString(R.string.not_supported_file), Toast.LENGTH_LONG).show();
                    this.finish();
                }
            }
        }

        cutButton = (Button) findViewById(R.id.fab_button_cut);
        // setAlpha exists only from Honeycomb, so older devices keep the button fully opaque.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            cutButton.setAlpha(.7f);
        }
        // Stays unclickable until detection's onPostExecute enables it, so a crop cannot be
        // confirmed before the view's listeners are set.
        cutButton.setClickable(false);
        if (AdClient.isReady(getApplication()))
            AdClient.show();
    }

    /**
     * Builds a closed spline path through the points from first to last, wrapping around.
     */
    private Path buildFacePath(PointF[] points, int first, int last) {
        // points must hold at least last + 1 entries.
        Path path = new Path();
        path.moveTo(points[first].x, points[first].y);
        // Indices wrap inside first..last: with first 0 and last 19, count is 20, so start 0 uses
        // neighbours 19, 0, 1, 2 and start 19 uses 18, 19, 0, 1, which joins the last segment back
        // to the first point.
        int count = last - first + 1;
        for (int start = first; start <= last; start++) {
            int offset = start - first;
            int p1Index = first + ((offset + count - 1) % count);
            int p2Index = start;
            int p3Index = first + ((offset + 1) % count);
            int p4Index = first + ((offset + 2) % count);
            PointF p1 = points[p1Index];
            PointF p2 = points[p2Index];
            PointF p3 = points[p3Index];
            PointF p4 = points[p4Index];
            // Each segment adds p2 and two interpolated points toward p3, so the loop emits three
            // vertices per landmark.
            addBezierCurve(path, p1, p2, p3, p4);
        }
        path.close();
        return path;
    }

    private void updateScreenSize(Resources resources) {
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // Takes the larger display side as width in landscape and the smaller in portrait; a 1080
        // by 1920 display gives 1080x1920 in portrait and 1920x1080 in landscape. Any orientation
        // other than landscape is handled as portrait.
        if (resources.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            screenWidth = Math.max(metrics.widthPixels, metrics.heightPixels);
        } else {
            screenWidth = Math.min(metrics.widthPixels, metrics.heightPixels);
        }
        if (resources.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            screenHeight = Math.min(metrics.widthPixels, metrics.heightPixels);
        } else {
            screenHeight = Math.max(metrics.widthPixels, metrics.heightPixels);
        }
    }

    /**
     * The bitmap passed here is the scaled one from onCreate, so its size is what faceBean records
     * as width and height.
     */
    private void detectFace(final Bitmap bitmap) {
        AsyncTask<Void, Void, Void> detectTask = new AsyncTask<Void, Void, Void>() {
            private ProgressDialog dialog;
            private PointF[][] points;

            @Override
            protected void onPreExecute() {
                // Non-cancelable, so the user cannot act on the view while detection is running.
                dialog = new ProgressDialog(CutFaceActivity.this);
                dialog.setCancelable(false);
                dialog.setTitle(getString(R.string.please_wait));
                dialog.setMessage(getString(R.string.face_detecting));
                dialog.show();
            }

            @Override
            protected Void doInBackground(Void... params) {
                // Returns one point array per detected face and only the first is used; an empty
                // result leaves facePoints and facePath unset.
                points = Feature.detectFaces(CutFaceActivity.this, bitmap, imageUrl);
                facePointList.clear();
                if (points.length > 0) {
                    facePoints = points[0];
                    int i = 0;
                    for (PointF p : facePoints) {
                        i++;
                        Log.e(TAG, "AD" + i + " : " + p);
                    }
                    // Builds the outline and passes it to the view here, before onPostExecute
                    // switches the view's mode.
                    updateFacePath(facePoints);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                cutFaceView.setMode(false);
                faceBean.setImageUrl(imageUrl);
                faceBean.setWidth(bitmap.getWidth());
                faceBean.setHeight(bitmap.getHeight());
                // The second setCropMode flag is true only when a face was found; the cut button
                // is shown either way, so the user can still crop without landmarks.
                if (points.length <= 0) {
                    cutFaceView.setCropMode(true, false);
                    cutButton.setVisibility(View.VISIBLE);
                } else {
                    cutFaceView.setCropMode(true, true);
                    cutButton.setVisibility(View.VISIBLE);
                }
                // Listeners are registered only now, so crop callbacks cannot arrive before
                // detection has finished.
                cutFaceView.setOnCutTouchListener(CutFaceActivity.this);
                cutFaceView.setOnActionListener(CutFaceActivity.this);
                cutButton.setClickable(true);

            }
        };
        detectTask.execute();
    }

    /**
     * **cutting image**********
     */

    private boolean saveResultImages(Bitmap pngbitmap, Bitmap jpgbitmap) {
        // Both names share one millisecond timestamp and differ only by suffix and extension, so
        // the pair can be matched; a time of 1000 gives 1000 plus croppedFileSuffix plus .png and
        // 1000 plus originalFileSuffix plus .jpg.
        String finalPath = PosterConfig.storageDir;
        File dir = new File(finalPath);
        dir.mkdirs();
        long currentTime = System.currentTimeMillis();
        pngPath = finalPath + File.separator + currentTime + PosterConfig.croppedFileSuffix + ".png";
        jpgPath = finalPath + File.separator + currentTime + PosterConfig.originalFileSuffix + ".jpg";
        createNoMediaFile();
        // && short-circuits: if the cropped image fails to save, the full image is not written and
        // false is returned.
        boolean saved = saveBitmapToFile(pngbitmap, pngPath) && saveBitmapToFile(jpgbitmap, jpgPath);
        // The paths are stored even when saving fails; the caller receives faceBean only on
        // success.
        faceBean.setPngPath(pngPath);
        faceBean.setJpgPath(jpgPath);
        // Both bitmaps are recycled here, so callers must not use them after this returns.
        pngbitmap.recycle();
        jpgbitmap.recycle();
        System.gc();
        return saved;
    }

    private boolean saveBitmapToFile(Bitmap bitmap, String filePath) {
        OutputStream outputStream = null;
        try {
            // A file that cannot be opened throws FileNotFoundException, an IOException, and
            // yields false.
            outputStream = new FileOutputStream(filePath);
            if (outputStream != null) {
                // compress reports an encoder failure as false; the finally block still closes the
                // stream after this return.
                return bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
            }
        } catch (IOException exception) {
            exception.printStackTrace();
        } finally {
            IoUtils.closeQuietly(outputStream);
        }
        return false;
    }

    /**
     * Draws the stretch from p2 toward p3 as straight lines: a vertex at p2, then points from
     * Effect.interpolate at t of one third and two thirds, which takes all four points.
     */
    private void addBezierCurve(Path path, PointF p1, PointF p2, PointF p3, PointF p4) {
        PointF n1 = new PointF();
        float oneThird = 0.33333334f;
        float twoThirds = 0.6666667f;

        path.lineTo(p2.x, p2.y);
        // n1 is reused as the output of both calls; lineTo reads its coordinates at once, so
        // overwriting it does not change the earlier vertex.
        Effect.interpolate(n1, oneThird, p1, p2, p3, p4);
        path.lineTo(n1.x, n1.y);
        Effect.interpolate(n1, twoThirds, p1, p2, p3, p4);
        path.lineTo(n1.x, n1.y);
    }

    private void updateFacePath(PointF[] points) {
        // Landmarks 0 to 19 form the outline, so detection must return at least 20 points.
        facePath = buildFacePath(points, 0, 19);
        // Detection ran in bitmap pixels while the view draws the bitmap inside imageRect, so the
        // path is shifted by imageRect's top-left corner.
        facePath.offset(cutFaceView.imageRect.left, cutFaceView.imageRect.top);
        cutFaceView.setPath(facePath);
    }

    /**
     * Hands faceBean back as a parcel under the "Face_Bean_info" key and closes the activity.
     */
    private void returnResult() {
        Intent intent = new Intent();
        intent.putExtra("Face_Bean_info", faceBean);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * get crop image from CutFaceView
     */

    private Bitmap getCroppedImage() {
        return cutFaceView.getViewSizeCroppedImage();
    }

    @Override
    public void onCropConfirmed(RectF rect, Path path, List<android.graphics.Point> facePoints) {
        // Appends the rectangle's corners to the list the view passed in, so that list grows by
        // two points.
        facePoints.add(new android.graphics.Point((int) rect.left, (int) rect.top));
        facePoints.add(new android.graphics.Point((int) rect.right, (int) rect.bottom));
        // The rectangle is kept in view coordinates, unlike the three points below.
        faceBean.setLeft(rect.left);
        faceBean.setTop(rect.top);
        faceBean.setRight(rect.right);
        faceBean.setBottom(rect.bottom);
        PointF[] points = BitmapLoader.computeFaceCenters(rect);
        // Centre points are moved into bitmap coordinates by subtracting imageRect's corner; an x
        // of 240 with imageRect.left at 40 is stored as 200.
        faceBean.setPoint0X((int) points[0].x - cutFaceView.imageRect.left);
        faceBean.setPoint0Y((int) points[0].y - cutFaceView.imageRect.top);
        faceBean.setPoint1X((int) points[1].x - cutFaceView.imageRect.left);
        faceBean.setPoint1Y((int) points[1].y - cutFaceView.imageRect.top);
        faceBean.setPoint2X((int) points[2].x - cutFaceView.imageRect.left);
        faceBean.setPoint2Y((int) points[2].y - cutFaceView.imageRect.top);
        // Saving runs asynchronously, and the activity finishes only if it succeeds.
        cutAndSave();
    }

    @Override
    public void onBackPressed() {
        // Shows an ad when one is ready, before normal back handling closes the activity.
        if (AdClient.isReady(getApplication()))
            AdClient.show();
        super.onBackPressed();
    }

    public void onClick(View clickView) {
        switch (clickView.getId()) {
            case R.id.fab_button_cut:
                // Only the cut button is handled here; the confirmed crop comes back through the
                // OnCropListener callback.
                cutFaceView.confirmCrop();
                break;
        }
    }

    private void createNoMediaFile() {
        noMediaPath = PosterConfig.storageDir;
        File dir = new File(noMediaPath);
        dir.mkdirs();
        // A .nomedia file tells Android's media scanner to skip the directory. An existing file is
        // left as is, and a failure to create one is only logged.
        noMediaPath = noMediaPath + File.separator + ".nomedia";
        File f = new File(noMediaPath);
        if (!f.exists()) {
            try {
                f.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private void cutAndSave() {
        AsyncTask<String, Void, String> loadTask = new AsyncTask<String, Void, String>() {
            @Override
            protected void onPreExecute() {
                loadingDialog = new ProcessDialog(CutFaceActivity.this);
                super.onPreExecute();
            }

            @Override
            protected String doInBackground(String... params) {
                // Reads the images from the view on the background thread; returnResult runs only
                // when both files are saved.
                Bitmap pngbitmap = getCroppedImage();
                Bitmap jpgbitmap = cutFaceView.getViewSizeImage();
                // pngPath doubles as the success marker, and null tells onPostExecute that a save
                // failed.
                return saveResultImages(pngbitmap, jpgbitmap) ? pngPath : null;
            }

            @Override
            protected void onPostExecute(String savedPath) {
                // Nulled after dismissal so that a later save starts with a fresh dialog.
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                    loadingDialog = null;
                }
                if (savedPath != null) {
                    returnResult();
                } else {
                    Toast.makeText(CutFaceActivity.this, R.string.face_not_saved, Toast.LENGTH_LONG).show();
                }
                super.onPostExecute(savedPath);
            }
        };
        loadTask.execute();
    }

    @Override
    protected void onDestroy() {
        // Recycles the bitmaps this activity holds and asks the view to free its own;
        // ImageLoader's memory and disk caches are cleared too.
        if (sourceBitmap != null) {
            sourceBitmap.recycle();
            sourceBitmap = null;
        }
        if (resultBitmap != null) {
            resultBitmap.recycle();
            resultBitmap = null;
        }
        if (imageLoader != null) {
            imageLoader.clearMemoryCache();
            imageLoader.clearDiskCache();
        }
        if (cutFaceView != null) {
            cutFaceView.recycleBitmaps();
        }
        System.gc();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home shows an ad when one is ready and finishes the activity, then still falls through
        // to the superclass handler.
        if (item.getItemId() == android.R.id.home) {
            if (AdClient.isReady(getApplication()))
                AdClient.show();
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
