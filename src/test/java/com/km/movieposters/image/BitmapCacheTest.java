package com.km.movieposters.image;

import static org.junit.Assert.assertEquals;

import android.graphics.BitmapFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BitmapCacheTest {

    private static int sampleSize(int width, int height, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.outWidth = width;
        options.outHeight = height;
        return BitmapCache.calculateInSampleSize(options, reqWidth, reqHeight);
    }

    @Test
    public void sampleSizeFollowsTheShorterSideThenThePixelCap() {
        assertEquals(1, sampleSize(400, 300, 500, 500));
        assertEquals(6, sampleSize(4000, 3000, 500, 500));
        assertEquals(6, sampleSize(3000, 4000, 500, 500));
        // A panorama: the shorter side gives 2, the pixel cap of twice the request takes it to 4.
        assertEquals(4, sampleSize(8000, 1000, 500, 500));
    }
}
