/*
 * Resizes a bitmap to a target size in one of two modes. CROP draws a centered slice of the
 * source, matching the target aspect ratio, into the full target. FIT draws the whole source into
 * the largest top-left area that keeps the source's aspect ratio. fitBitmap gets both rectangles
 * from the two helpers and draws with bitmap filtering into a new ARGB_8888 bitmap sized to the
 * destination rectangle.
 */
package com.km.movieposters.image;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

public class BitmapScaler {

  public static Bitmap fitBitmap(Bitmap bm, int width, int height, ScaleMode mode) {

    Rect srcBounds = getSourceRect(bm.getWidth(), bm.getHeight(), width, height, mode);
    Rect dstBounds = getDestRect(bm.getWidth(), bm.getHeight(), width, height, mode);

    Bitmap dstBitmap = Bitmap.createBitmap(dstBounds.width(), dstBounds.height(), Bitmap.Config.ARGB_8888);

    Canvas canvas = new Canvas(dstBitmap);

    Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

    canvas.drawBitmap(bm, srcBounds, dstBounds, paint);

    return dstBitmap;

  }

  public static Rect getSourceRect(int sourceWidth, int sourceHeight, int width, int height, ScaleMode mode) {

    Rect src;

    if (mode == ScaleMode.CROP) {
      float targetAspectRatio = (float) width / height;
      float sourceAspectRatio = (float) sourceWidth / sourceHeight;
      // Example: a 1000 by 500 source cropped for 400 by 400 has ratio 2 against 1, so newWidth is
      // 500 and the source rectangle is (250, 0, 750, 500).
      if (sourceAspectRatio > targetAspectRatio) {
        int newWidth = (int) (sourceHeight * targetAspectRatio);
        int left = (sourceWidth - newWidth) / 2;
        int right = left + newWidth;
        int top = 0;
        int bottom = sourceHeight;
        src = new Rect(left, top, right, bottom);
      }
      else {
        int top = 0;
        int newHeight = (int) (sourceWidth / targetAspectRatio);
        // Here bottom first holds the top offset of the centered band, then becomes top plus
        // newHeight.
        int bottom = (sourceHeight - newHeight) / 2;
        int right = sourceWidth;
        int left = 0;
        top = bottom;
        bottom = top + newHeight;
        src = new Rect(left, top, right, bottom);
      }
    }
    else {
      src = new Rect(0, 0, sourceWidth, sourceHeight);
    }

    return src;

  }

  public static Rect getDestRect(int sourceWidth, int sourceHeight, int width, int height, ScaleMode mode) {

    Rect dst;

    if (mode == ScaleMode.FIT) {
      float sourceAspectRatio = (float) sourceWidth / sourceHeight;
      float targetAspectRatio = (float) width / height;
      // Example: 1000 by 500 fit into 400 by 400 gives (0, 0, 400, 200), so fitBitmap returns a
      // 400 by 200 bitmap.
      if (sourceAspectRatio > targetAspectRatio) {
        dst = new Rect(0, 0, width, (int) (width / sourceAspectRatio));
      }
      else {
        dst = new Rect(0, 0, (int) (sourceAspectRatio * height), height);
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
