/*
 * Loads images from file paths at reduced size, and works out fixed points within a rectangle.
 * decodeSampledBitmap reads the image bounds first, then the EXIF orientation, picks a
 * power-of-two sample size, decodes, and rotates the result by the EXIF angle. computeFaceCenters
 * is plain arithmetic on the rectangle.
 */
package com.km.movieposters.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class BitmapLoader {

  public static Bitmap decodeSampledBitmap(String path, int reqWidth, int reqHeight) throws FileNotFoundException {

    File bitmapFile = new File(path);

    // First decode with inJustDecodeBounds=true to check dimensions
    final BitmapFactory.Options options = new BitmapFactory.Options();

    options.inJustDecodeBounds = true;

    // A missing file throws FileNotFoundException here, before any decoding; this bounds pass
    // fills only outWidth and outHeight.
    InputStream imageStream = new FileInputStream(bitmapFile);

    BitmapFactory.decodeStream(imageStream, null, options);
    IoUtils.closeQuietly(imageStream);

    int angle = 0;

    try {
      ExifInterface exif = new ExifInterface(path);
      int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
      // Turned orientations map to 90, 180 and 270 degrees; any other value, or a read failure,
      // leaves the image unrotated.
      if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
        angle = 90;
      }
      else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
        angle = 180;
      }
      else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
        angle = 270;
      }
      else {
        angle = 0;
      }
      Log.v("KM","Angle ="+angle);
    } catch (IOException e) {

    }



    // Use the smaller requested side as a square bound for the scale factor
    reqWidth = reqWidth < reqHeight ? reqWidth : reqHeight;

    // Raw height and width of image
    final int height = options.outHeight;
    final int width = options.outWidth;
    int inSampleSize = 1;

    // Example: a 4000 by 3000 image with a request of 1080 by 1920 has a bound of 1080. The halves
    // are 2000 and 1500, so the loop doubles once to 2 because 1500 >= 1080, then stops at 750.
    // The decode is 2000 by 1500, and no side falls below 1080.
    if (height > reqWidth || width > reqWidth) {

      final int halfHeight = height / 2;
      final int halfWidth = width / 2;

      // Calculate the largest inSampleSize value that is a power of 2 and keeps both
      // height and width at least the requested size.
      while ((halfHeight / inSampleSize) >= reqWidth && (halfWidth / inSampleSize) >= reqWidth) {
        inSampleSize *= 2;
      }
    }

    // Decode bitmap with inSampleSize set
    options.inSampleSize = inSampleSize;

    options.inJustDecodeBounds = false;

    imageStream = new FileInputStream(bitmapFile);

    Bitmap bitmap = BitmapFactory.decodeStream(imageStream, null, options);
    IoUtils.closeQuietly(imageStream);

    if (angle != 0) {
      Matrix matrix = new Matrix();
      matrix.postRotate(angle);
      // Rotating by 90 or 270 swaps width and height. The unrotated bitmap is recycled because
      // only the rotated copy is returned.
      Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
      bitmap.recycle();
      return rotatedBitmap;
    } else {
      return bitmap;
    }
  }

  /**
   * Returns three points for rect. The first two are the centers of the left and right halves of a
   * band from 116/425 to 200/425 of its height. The third is the center of a band from 280/425 to
   * 360/425 of the height, inset on each side by 65/300 of the width. For a 300 by 425 rect at the
   * origin, that gives (75, 158), (225, 158) and (150, 320).
   */
  public static PointF[] computeFaceCenters(RectF rect) {

    float faceTop = rect.height() / 425f * 116f;
    float faceBottom = rect.height() / 425f * 200f;
    float mouthTop = rect.height() / 425f * 280f;
    float mouthBottom = rect.height() / 425f * 360f;
    float faceWidth = rect.width() / 300f * 65f;

    RectF leftFaceRect = new RectF(0f, faceTop, rect.width() / 2f, faceBottom);
    RectF rightFaceRect = new RectF(rect.width() / 2f, faceTop, rect.width(), faceBottom);
    RectF mouthRect = new RectF(faceWidth, mouthTop, rect.width() - faceWidth, mouthBottom);

    // The rectangles are built at the origin, so these offsets move them into rect's own
    // coordinates.
    leftFaceRect.offset(rect.left, rect.top);
    rightFaceRect.offset(rect.left, rect.top);
    mouthRect.offset(rect.left, rect.top);

    PointF[] faceCenters = new PointF[3];
    faceCenters[0] = new PointF(leftFaceRect.centerX(), leftFaceRect.centerY());
    faceCenters[1] = new PointF(rightFaceRect.centerX(), rightFaceRect.centerY());
    faceCenters[2] = new PointF(mouthRect.centerX(), mouthRect.centerY());

    return faceCenters;
  }
}
