/*
 * Stand-in for the maker's face algorithm library, which is not to be had: the Catmull-Rom spline
 * point that CutFaceActivity draws face outlines through.
 */
package com.dexati.face.algorithm;

import android.graphics.PointF;

public class Effect {

    /**
     * Sets out to the Catmull-Rom point at t (0 to 1) between p2 and p3, with p1 and p4 the points
     * before and after them.
     */
    public static void interpolate(PointF out, float t, PointF p1, PointF p2, PointF p3, PointF p4) {
        float t2 = t * t;
        float t3 = t2 * t;
        out.x = 0.5f * (2 * p2.x + (p3.x - p1.x) * t + (2 * p1.x - 5 * p2.x + 4 * p3.x - p4.x) * t2 + (3 * p2.x - p1.x - 3 * p3.x + p4.x) * t3);
        out.y = 0.5f * (2 * p2.y + (p3.y - p1.y) * t + (2 * p1.y - 5 * p2.y + 4 * p3.y - p4.y) * t2 + (3 * p2.y - p1.y - 3 * p3.y + p4.y) * t3);
    }
}
