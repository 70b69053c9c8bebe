/*
 * Saves a bitmap as a JPEG in a camera or pictures folder off the UI thread, and registers it with
 * the media store. onPreExecute shows a ProcessDialog, doInBackground writes the file through
 * saveInBackground, and onPostExecute dismisses the dialog, passes the file to the listener and
 * shows a toast. The saved flag and savedFile are set on the worker thread and read after it
 * finishes.
 */
package com.km.movieposters.image;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.Toast;

import com.km.movieposters.R;

import java.io.File;
import java.io.FileOutputStream;

public class SaveCollageTask extends AsyncTask<Void, Void, Void> {

  public interface OnSaveListener {
    public void onSaved(File file);
  }

  private Context context;
  private OnSaveListener listener;

  public SaveCollageTask(Context context, Bitmap bitmap, OnSaveListener listener) {
    this.context = context;
    // Width and height are taken here. If either is zero, saveInBackground writes nothing and
    // saved stays false, so the failure toast is shown.
    this.width = bitmap.getWidth();
    this.height = bitmap.getHeight();
    this.bitmap = bitmap;
    this.listener = listener;
  }

  private Bitmap bitmap;
  private int width;
  private int height;
  private boolean saved;
  private ProcessDialog progressDialog;
  private File savedFile;


  private boolean saveBitmap(Bitmap bm) {

    File pictureDir = getSaveFolder();

    if (!pictureDir.exists()) {
      pictureDir.mkdirs();
    }

    String fileName = context.getString(R.string.app_name) + System.currentTimeMillis() + ".jpg";
    savedFile = new File(pictureDir, fileName);

    FileOutputStream os = null;
    try {
      os = new FileOutputStream(savedFile);
      // Quality 100 is the highest JPEG setting. The MediaStore row records the path, with the
      // file's modified time as the date taken. Any exception returns false, and finally still
      // closes the stream.
      bm.compress(Bitmap.CompressFormat.JPEG, 100, os);
      os.flush();
      ContentValues values = new ContentValues();
      values.put(MediaStore.Images.ImageColumns.DATA, savedFile.getPath());
      values.put(MediaStore.Images.ImageColumns.DATE_TAKEN, savedFile.lastModified());
      context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
      context.getContentResolver().notifyChange(Uri.parse("file://" + savedFile.getPath()), null);
      return true;
    } catch (Exception e) {
      Log.v("KM", "Error saving collage", e);
      return false;
    } finally {
      IoUtils.closeQuietly(os);
    }
  }

  public File getSaveFolder() {
    File dcimFolder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
    File saveFolder = new File(dcimFolder, "Camera");

    // The fallback order is: DCIM/Camera if it is a folder, else the DCIM subfolder with the most
    // entries (ignoring .thumbnails and Facebook), else Pictures. Because a folder's count must be
    // strictly greater than the best so far, starting at zero, empty folders are never picked and
    // ties keep the first one listed.
    if (!saveFolder.exists() || !saveFolder.isDirectory()) {
      File[] files = dcimFolder.listFiles();
      saveFolder = null;

      // Pick the DCIM folder with the most entries, skipping thumbnails and Facebook
      int count = 0;
      if (files != null && files.length > 0) {
        for (File f : files) {
          if (f.isDirectory() && f.listFiles() != null && f.listFiles().length > count
              && !f.getName().equalsIgnoreCase(".thumbnails")
              && !f.getName().equalsIgnoreCase("Facebook")) {
            count = f.listFiles().length;
            saveFolder = f;
          }
        }
      }

      if (saveFolder == null) {
        saveFolder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
      }

    }
    return saveFolder;
  }

  protected Void saveInBackground(Void... params) {
    if(width == 0 || height == 0){
      return null;
    }

    saved = saveBitmap(bitmap);

    return null;
  }

  protected void finishSave(Void result) {
    if (progressDialog != null) {
      progressDialog.dismiss();
    }

    if (saved) {
      if (listener != null) {
        listener.onSaved(savedFile);
      }
      Toast.makeText(context, R.string.saved_on_gallery, Toast.LENGTH_SHORT).show();
    }
    else {
      Toast.makeText(context, R.string.saving_failed, Toast.LENGTH_SHORT).show();
    }

    super.onPostExecute(result);
  }

  @Override
  protected Void doInBackground(Void... params) {
    return saveInBackground(params);
  }

  @Override
  protected void onPostExecute(Void result) {
    finishSave(result);
  }

  @Override
  protected void onPreExecute() {
    // The context must be an Activity, since it is cast here to host the dialog.
    progressDialog = new ProcessDialog((Activity) context);
    super.onPreExecute();
  }
}
