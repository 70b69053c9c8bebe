package com.km.movieposters.image;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

public class BitmapScaler {

  /**
   * CROP fills width x height with the centered part of the source; FIT keeps the whole source and
   * shrinks one output side to keep its aspect ratio.
   */
  public static Bitmap fitBitmap(Bitmap bm, int width, int height, ScaleMode mode) {

    Rect srcBounds = getSourceRect(bm.getWidth(), bm.getHeight(), width, height, mode);
    Rect dstBounds = getDestRect(bm.getWidth(), bm.getHeight(), width, height, mode);

    Bitmap dstBitmap = Bitmap.createBitmap(dstBounds.width(), dstBounds.height(), Bitmap.Config.ARGB_8888);

    Canvas canvas = new Canvas(dstBitmap);

    Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

    canvas.drawBitmap(bm, srcBounds, dstBounds, paint);

    return dstBitmap;

  }

  public static Rect getSourceRect(int marginalWidth, int marginalHeight, int width, int height, ScaleMode mode) {

    Rect src;

    if (mode == ScaleMode.CROP) {
      float aspectRatio = (float) width / height;
      float marginalAspectRatio = (float) marginalWidth / marginalHeight;
      // A source wider than the target is cropped at the sides, e.g. 400x200 into 100x100 uses x
      // 100 to 300.
      if (marginalAspectRatio > aspectRatio) {
        int newWidth = (int) (marginalHeight * aspectRatio);
        int left = (marginalWidth - newWidth) / 2;
        int right = left + newWidth;
        int top = 0;
        int bottom = marginalHeight;
        src = new Rect(left, top, right, bottom);
      }
      else {
        int top = 0;
        int newHeight = (int) (marginalWidth / aspectRatio);
        // This first holds the top margin, moved into top just after; e.g. 200x400 into 100x100
        // uses y 100 to 300.
        int bottom = (marginalHeight - newHeight) / 2;
        int right = marginalWidth;
        int left = 0;
        top = bottom;
        bottom = top + newHeight;
        src = new Rect(left, top, right, bottom);
      }
    }
    else {
      src = new Rect(0, 0, marginalWidth, marginalHeight);
    }

    return src;

  }

  public static Rect getDestRect(int marginalWidth, int marginalHeight, int width, int height, ScaleMode mode) {

    Rect dst;

    if (mode == ScaleMode.FIT) {
      float aspectRatio = (float) marginalWidth / marginalHeight;
      float marginalAspectRatio = (float) width / height;
      if (aspectRatio > marginalAspectRatio) {
        // E.g. a 400x200 source fitted into 100x100 yields a 100x50 output.
        dst = new Rect(0, 0, width, (int) (width / aspectRatio));
      }
      else {
        dst = new Rect(0, 0, (int) (aspectRatio * height), height);
      }
    }
    else {
      dst = new Rect(0, 0, width, height);
    }

    return dst;

  }

  public enum ScaleMode {
    CROP,
    FIT
  }

}
