/*
 * Drives the crop view under Robolectric on a fixed 400x400 layout. It checks the codes that
 * hit-testing gives, how resizing and moving change the crop rectangle and where they stop, how
 * the image rectangle is placed after a bitmap swap, and whether a finger-traced path is accepted.
 * The crop is read from the private cropRect field, and the confirmed rectangle is caught by the
 * action listener set in setUp.
 */
package com.km.movieposters.facecut.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class CutFaceViewTest {

    private CutFaceView view;
    /**
     * Stays null until the listener fires; JUnit builds a new test instance for each test, so
     * every test starts with it null.
     */
    private RectF confirmed;

    // A 400x400 view showing a square image over all of it; the default crop is then
    // (120, 96)-(280, 304).
    @Before
    public void setUp() {
        view = new CutFaceView(RuntimeEnvironment.getApplication());
        view.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 400, 400);
        view.setSourceBitmap(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888));
        // The listener copies the rectangle, so later changes to the view's own rect cannot alter
        // what a test checks.
        view.setOnActionListener((rect, path, points) -> confirmed = new RectF(rect));
    }

    private RectF crop() {
        // Reflection ties this helper to the field's name, so renaming cropRect makes every crop
        // check fail.
        return ReflectionHelpers.getField(view, "cropRect");
    }

    private void drawFrame() {
        view.draw(new Canvas(Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888)));
    }

    @Test
    public void handleAtTellsEachEdgeInsideAndAway() {
        view.setCropMode(true, false);
        assertEquals(new RectF(120, 96, 280, 304), crop());
        // Points just inside each edge, on the top-left corner, in the middle and far outside each
        // give their own code, and the corner's code differs from both edge codes.
        assertEquals(3, view.getHandleAt(125, 200));
        assertEquals(5, view.getHandleAt(275, 200));
        assertEquals(9, view.getHandleAt(200, 100));
        assertEquals(17, view.getHandleAt(200, 300));
        assertEquals(11, view.getHandleAt(120, 96));
        assertEquals(32, view.getHandleAt(200, 200));
        assertEquals(1, view.getHandleAt(20, 20));
    }

    @Test
    public void resizeGrowsAboutTheCentreAndMoveShifts() {
        view.setCropMode(true, false);
        // Pulling the left edge out by 10 also moves the right edge out by 10: 120-10=110 and
        // 280+10=290, so the crop grows about its centre.
        view.resizeCrop(3, -10, 0);
        assertEquals(new RectF(110, 96, 290, 304), crop());
        view.resizeCrop(9, 0, -5);
        assertEquals(new RectF(110, 91, 290, 309), crop());
        // Code 32 moves the crop instead of resizing it: (110,91) plus (5,7) gives (115,98), and
        // the right and bottom edges shift by the same amounts, so the size is kept.
        view.resizeCrop(32, 5, 7);
        assertEquals(new RectF(115, 98, 295, 316), crop());
        // The code for a point far outside changes nothing.
        view.resizeCrop(1, 50, 50);
        assertEquals(new RectF(115, 98, 295, 316), crop());
        // Shrinking far past zero stops at a height of 25, while the width stays at 180.
        view.resizeCrop(17, 0, -1000);
        assertEquals(180, crop().width(), 0.01);
        assertEquals(25, crop().height(), 0.01);
    }

    @Test
    public void ovalKeepsItsAspectRatioAndItsFloors() {
        view.setCropMode(true, false);
        drawFrame();
        // Moving the right edge by 10 widens each side by 10, taking the width from 160 to 180.
        // For the oval it also moves the top and the bottom by 14.2 each, which is 10 times 1.42.
        view.resizeCrop(5, 10, 0);
        assertEquals(180, crop().width(), 0.01);
        assertEquals(208 + 2 * 14.2f, crop().height(), 0.01);
        // Both floors apply together: the width stops at 25 and the height at 25 divided by 1.42.
        view.resizeCrop(5, -1000, 0);
        assertEquals(25, crop().width(), 0.01);
        assertEquals(25 / 1.42f, crop().height(), 0.01);
    }

    @Test
    public void aWideBitmapAfterATallOneFillsTheWidth() {
        view.setSourceBitmap(Bitmap.createBitmap(100, 400, Bitmap.Config.ARGB_8888));
        drawFrame();
        // A 400x100 image in the 400x400 view fills the width at scale 1 and is centred
        // vertically, with (400-100)/2 = 150 above and below it.
        view.setSourceBitmap(Bitmap.createBitmap(400, 100, Bitmap.Config.ARGB_8888));
        drawFrame();
        assertEquals(new Rect(0, 150, 400, 250), view.imageRect);

        // The second swap is checked without a draw, so setSourceBitmap alone must size the scaled
        // image.
        view.setSourceBitmap(Bitmap.createBitmap(100, 400, Bitmap.Config.ARGB_8888));
        drawFrame();
        view.setSourceBitmap(Bitmap.createBitmap(400, 100, Bitmap.Config.ARGB_8888));
        assertEquals(400, view.getViewSizeImage().getWidth());
    }

    @Test
    public void noBitmapCountsAsNotLandscape() {
        // With a null bitmap the method still returns, and it gives 1.
        assertEquals(1, view.setSourceBitmap(null));
    }

    /**
     * The coordinates come in x,y pairs: a down goes to the first pair, a move to each later pair,
     * and an up to the last pair.
     */
    private void trace(float... xy) {
        view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, xy[0], xy[1], 0));
        for (int i = 2; i < xy.length; i += 2) {
            view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, xy[i], xy[i + 1], 0));
        }
        view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, xy[xy.length - 2], xy[xy.length - 1], 0));
    }

    @Test
    public void tracedPathClosesOnlyNearItsStart() {
        view.setMode(true);
        // This square path ends at (150,200), 50 pixels from its start, so no rectangle is
        // confirmed.
        trace(150, 150, 250, 150, 250, 250, 150, 250, 150, 200);
        assertNull(confirmed);
        // The view is cleared and put back into tracing mode before the second path.
        view.clearCrop();
        view.setMode(true);
        // Ending at (150,153), 3 pixels from the start, closes the path, and the confirmed
        // rectangle is the path's bounding box.
        trace(150, 150, 250, 150, 250, 250, 150, 250, 150, 153);
        assertNotNull(confirmed);
        assertEquals(new RectF(150, 150, 250, 250), confirmed);
    }
}
