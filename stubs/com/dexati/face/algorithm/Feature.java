/*
 * Stand-in for the maker's face-landmark finder, which is not to be had and would outgrow its
 * caller: it takes the bounds of the bitmap's skin-toned pixels as the one face, and returns 20
 * points round the ellipse inside those bounds.
 */
package com.dexati.face.algorithm;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;

public class Feature {

    private static final int OUTLINE_POINTS = 20;

    /**
     * Returns one outline of 20 points for the face found, or no outline when fewer than one pixel
     * in a hundred is skin-toned.
     */
    public static PointF[][] detectFaces(Context context, Bitmap bitmap, String imageUrl) {
        // The context and imageUrl arguments are not used.
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        int left = width, top = height, right = -1, bottom = -1, count = 0;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                if (isSkin(pixels[y * width + x])) {
                    left = Math.min(left, x);
                    right = Math.max(right, x);
                    top = Math.min(top, y);
                    bottom = Math.max(bottom, y);
                    count++;
                }
            }
        }
        if (count * 100 < pixels.length) {
            return new PointF[0][];
        }
        float centerX = (left + right) / 2f, centerY = (top + bottom) / 2f;
        float radiusX = (right - left) / 2f, radiusY = (bottom - top) / 2f;
        PointF[] outline = new PointF[OUTLINE_POINTS];
        for (int i = 0; i < OUTLINE_POINTS; i++) {
            double angle = 2 * Math.PI * i / OUTLINE_POINTS;
            outline[i] = new PointF(centerX + radiusX * (float) Math.cos(angle), centerY + radiusY * (float) Math.sin(angle));
        }
        return new PointF[][] {outline};
    }

    // The common RGB rule for skin in daylight.
    private static boolean isSkin(int pixel) {
        int r = Color.red(pixel), g = Color.green(pixel), b = Color.blue(pixel);
        int spread = Math.max(r, Math.max(g, b)) - Math.min(r, Math.min(g, b));
        return Color.alpha(pixel) > 0 && r > 95 && g > 40 && b > 20 && spread > 15 && r - g > 15 && r > b;
    }
}
