/*
 * Covers how the bitmap cache loads images. A PNG is decoded from disk at a reduced sample size
 * and its file is not left open. The static sample-size rule is also checked on bare dimensions,
 * without any image.
 */
package com.km.movieposters.image;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class BitmapCacheTest {

    /**
     * Only the outer size is filled in, as a bounds-only decode would leave it, so the rule can be
     * checked without decoding anything.
     */
    private static int sampleSize(int width, int height, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.outWidth = width;
        options.outHeight = height;
        return BitmapCache.calculateInSampleSize(options, reqWidth, reqHeight);
    }

    // How many of this process's open files are the given one.
    static int timesOpen(File file) throws Exception {
        int count = 0;
        // Each entry in /proc/self/fd links to an open file, and comparing canonical paths counts
        // the entries that point to this file. This works only on a Linux host.
        for (File open : new File("/proc/self/fd").listFiles()) {
            if (open.getCanonicalPath().equals(file.getCanonicalPath())) {
                count++;
            }
        }
        return count;
    }

    @Test
    public void aFileIsDecodedSampledAndLeftClosed() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "face.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // A 40x20 image requested at 20x10 comes back 20 pixels wide, so it was sampled by 2.
        assertEquals(20, new BitmapCache(RuntimeEnvironment.getApplication(), 20, 10).getBitmap(file.getPath(), true).getWidth());
        assertEquals(0, timesOpen(file));
    }

    @Test
    public void sampleSizeFollowsTheShorterSideThenThePixelCap() {
        // The image is already smaller than the request, so it is not sampled.
        assertEquals(1, sampleSize(400, 300, 500, 500));
        // The shorter side, 3000, divided by 500 gives 6. The 3000x4000 case gives the same
        // result, so orientation makes no difference.
        assertEquals(6, sampleSize(4000, 3000, 500, 500));
        assertEquals(6, sampleSize(3000, 4000, 500, 500));
        // A panorama: the shorter side gives 2, the pixel cap of twice the request takes it to 4.
        assertEquals(4, sampleSize(8000, 1000, 500, 500));
    }
}
