/*
 * Checks two static helpers of the loader: decoding a JPEG whose EXIF orientation says the image
 * must be turned, and placing three face centres inside a rectangle.
 */
package com.km.movieposters.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.RectF;
import android.media.ExifInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class BitmapLoaderTest {

    @Test
    public void exifSixTurnsTheImageByNinetyDegrees() throws Exception {
        Bitmap photo = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        // The left half is red and the right half is blue, so the turn shows in the pixels.
        for (int x = 0; x < 40; x++) {
            for (int y = 0; y < 20; y++) {
                photo.setPixel(x, y, x < 20 ? Color.RED : Color.BLUE);
            }
        }
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "turned.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        ExifInterface exif = new ExifInterface(file.getPath());
        // Orientation 6 is set after the JPEG is written, so only the EXIF tag asks for the turn.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, "6");
        exif.saveAttributes();

        Bitmap upright = BitmapLoader.decodeSampledBitmap(file.getPath(), 100, 100);
        // The sides swap, so 40x20 becomes 20x40.
        assertEquals(20, upright.getWidth());
        assertEquals(40, upright.getHeight());
        // Turned clockwise, the left (red) half is on top.
        assertTrue(Color.red(upright.getPixel(10, 5)) > 200 && Color.blue(upright.getPixel(10, 5)) < 60);
        assertTrue(Color.blue(upright.getPixel(10, 35)) > 200 && Color.red(upright.getPixel(10, 35)) < 60);
        // The decode must not leave the file open.
        assertEquals(0, BitmapCacheTest.timesOpen(file));
    }

    @Test
    public void faceCentresFollowTheReferenceLayoutInsideTheRect() {
        // The rectangle is 300 wide and 425 high, with its corner at (10,20).
        PointF[] centres = BitmapLoader.computeFaceCenters(new RectF(10, 20, 310, 445));
        // Measured from the corner, the x offsets 75, 225 and 150 are a quarter, three quarters
        // and half of 300. The y offsets are 158 for the upper two centres and 320 for the third.
        assertEquals(new PointF(85, 178), centres[0]);
        assertEquals(new PointF(235, 178), centres[1]);
        assertEquals(new PointF(160, 340), centres[2]);
    }
}
