package com.km.movieposters.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.km.movieposters.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PosterConfigTest {

    @Test
    public void eachPosterGetsItsOwnFacesOutlinesAndAnglesInEqualCount() {
        for (int i = 0; i < PosterConfig.posterImages.length; i++) {
            int posterId = PosterConfig.posterImages[i];
            assertSame(PosterConfig.faceRegions[i], PosterConfig.getFaceRegions(posterId));
            assertSame(PosterConfig.outlines[i], PosterConfig.getOutline(posterId));
            assertSame(PosterConfig.angles[i], PosterConfig.getAngle(posterId));
            assertEquals(PosterConfig.getFaceRegions(posterId).length, PosterConfig.getOutline(posterId).length);
            assertEquals(PosterConfig.getFaceRegions(posterId).length, PosterConfig.getAngle(posterId).length);
        }
    }

    @Test
    public void unknownPosterHasNoFaces() {
        assertNull(PosterConfig.getFaceRegions(R.drawable.glass));
        assertNull(PosterConfig.getOutline(R.drawable.glass));
        assertNull(PosterConfig.getAngle(R.drawable.glass));
    }
}
