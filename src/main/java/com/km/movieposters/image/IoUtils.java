package com.km.movieposters.image;

import android.content.Context;
import android.util.TypedValue;

import java.io.Closeable;
import java.io.IOException;

public class IoUtils {

  /**
   * Closes the stream, if any, and ignores a failure to close it.
   */
  public static void closeQuietly(Closeable closeable) {
    if (closeable != null) {
      try {
        closeable.close();
      } catch (IOException e) {
      }
    }
  }

  public static int dpToPx(Context context, float dp) {
    return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
  }
}
