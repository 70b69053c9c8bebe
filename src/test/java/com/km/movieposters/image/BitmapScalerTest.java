/*
 * Checks the source and destination rectangles the scaler gives when fitting a source into a
 * 100x100 target and when centre-cropping it to fill that target.
 */
package com.km.movieposters.image;

import static org.junit.Assert.assertEquals;

import android.graphics.Rect;

import com.km.movieposters.image.BitmapScaler.ScaleMode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BitmapScalerTest {

    @Test
    public void fitKeepsTheWholeSourceAndShrinksOneSide() {
        // FIT uses the whole 400x200 source and draws it at 100x50, keeping its 2:1 ratio.
        assertEquals(new Rect(0, 0, 400, 200), BitmapScaler.getSourceRect(400, 200, 100, 100, ScaleMode.FIT));
        assertEquals(new Rect(0, 0, 100, 50), BitmapScaler.getDestRect(400, 200, 100, 100, ScaleMode.FIT));
        assertEquals(new Rect(0, 0, 50, 100), BitmapScaler.getDestRect(200, 400, 100, 100, ScaleMode.FIT));
    }

    @Test
    public void cropFillsTheTargetWithTheCentredPart() {
        // CROP takes the centred 200x200 square, cutting (400-200)/2 = 100 from each side (or from
        // the top and bottom for a tall source), and fills the whole target.
        assertEquals(new Rect(100, 0, 300, 200), BitmapScaler.getSourceRect(400, 200, 100, 100, ScaleMode.CROP));
        assertEquals(new Rect(0, 100, 200, 300), BitmapScaler.getSourceRect(200, 400, 100, 100, ScaleMode.CROP));
        assertEquals(new Rect(0, 0, 100, 100), BitmapScaler.getDestRect(400, 200, 100, 100, ScaleMode.CROP));
    }
}
