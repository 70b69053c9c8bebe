package com.km.movieposters.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.lang.ref.WeakReference;
import java.util.HashMap;

/**
 * Loads downsampled bitmaps from file paths; the static weak-reference map is not read or written
 * in this class.
 */
public class BitmapCache {

  public static HashMap<String, WeakReference<Bitmap>> cache = new HashMap<String, WeakReference<Bitmap>>();

  private File cacheDir;
  private int reqWidth;
  private int reqHeight;
  private Context context;

  public BitmapCache(Context context, int reqWidth, int reqHeight) {

    this.reqWidth = reqWidth;

    this.reqHeight = reqHeight;

    this.context = context;

    // Uses a folder on external storage when mounted, otherwise the app's internal cache
    // directory.
    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
      cacheDir = new File(Environment.getExternalStorageDirectory(), "dexati");
    }
    else {
      cacheDir = context.getCacheDir();
    }
    if (!cacheDir.exists())
      cacheDir.mkdirs();
  }

  public Bitmap getBitmap(String imageUrl, boolean fillSize) {

    File f = new File(imageUrl);

    Bitmap bitmap = null;

    if (f.exists()) {
      try {
        bitmap = decodeFile(f, reqWidth, reqHeight);
        // Unless fillSize is set, the result is stretched to exactly reqWidth x reqHeight,
        // ignoring aspect ratio.
        if (!fillSize) {
          bitmap = scaleBitmap(bitmap, reqWidth, reqHeight, true);
        }
        return bitmap;
      } catch (Exception e) {
        e.printStackTrace();
      }
    }

    return bitmap;
  }

  public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {

    // Raw height and width of image
    final int height = options.outHeight;
    final int width = options.outWidth;
    int inSampleSize = 1;

    if (height > reqHeight || width > reqWidth) {
      // Calculate ratios of height and width to requested height and width
      if (width > height) {
        // Uses the shorter side, e.g. 4000x3000 with 500 requested gives 6, then grows until
        // pixels are at most twice the requested area.
        inSampleSize = Math.round((float) height / (float) reqHeight);
      }
      else {
        inSampleSize = Math.round((float) width / (float) reqWidth);
      }

      // This offers some additional logic in case the image has a strange
      // aspect ratio. For example, a panorama may have a much larger
      // width than height. In these cases the total pixels might still
      // end up being too large to fit into the memory of the device.
      // So we compute a total pixels that fits 2x the requested width and height.
      float totalPixels = width * height;

      // Anything more than 2x the requested pixels we'll sample down further
      final float totalReqPixelsCap = reqWidth * reqHeight * 2;

      while (totalPixels / (inSampleSize * inSampleSize) > totalReqPixelsCap) {
        inSampleSize++;
      }
    }

    return inSampleSize;
  }

  public static Bitmap scaleBitmap(Bitmap bitmap, int dstWidth, int dstHeight, boolean reuse) {
    try {
      // On OutOfMemoryError the unscaled bitmap is returned instead.
      bitmap = Bitmap.createScaledBitmap(bitmap, dstWidth, dstHeight, reuse);
    } catch (OutOfMemoryError e) {
      e.printStackTrace();
    }
    return bitmap;
  }

  public static Bitmap decodeFile(File bitmapFile, int reqWidth, int reqHeight) {

    // First decode with inJustDecodeBounds=true to check dimensions
    final BitmapFactory.Options options = new BitmapFactory.Options();

    options.inJustDecodeBounds = true;

    FileInputStream stream = null;
    try {
      // If the file is missing, bounds stay zero, the sample size stays 1, and the second decode
      // returns null.
      stream = new FileInputStream(bitmapFile);
      BitmapFactory.decodeStream(stream, null, options);
    } catch (FileNotFoundException e) {
    }
    IoUtils.closeQuietly(stream);

    // Calculate inSampleSize
    options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
    options.inTempStorage = new byte[16 * 1024];

    // Decode bitmap with inSampleSize set
    options.inJustDecodeBounds = false;

    Bitmap bitmap = null;
    stream = null;
    try {
      stream = new FileInputStream(bitmapFile);
      bitmap = BitmapFactory.decodeStream(stream, null, options);
    } catch (FileNotFoundException e) {
    }
    IoUtils.closeQuietly(stream);
    return bitmap;
  }

}
