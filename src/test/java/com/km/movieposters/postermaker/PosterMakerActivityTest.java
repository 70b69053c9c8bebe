/*
 * Opens the poster editor the way a user would, from the fifth poster in the grid. It checks the
 * face slots, filling a slot from the picker, touch gestures on a placed face, how the source
 * image is placed after swaps, and saving. Poster positions are given in a 400x500 space and
 * mapped into the view with the scale and offset worked out in setUp. Touches go through
 * dispatchTouchEvent as built multi-pointer events. The picker is never really run; its result is
 * handed straight back to the editor.
 */
package com.km.movieposters.postermaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.database.Cursor;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.widget.GridView;
import android.widget.TextView;

import com.android.providers.media.MediaProvider;
import com.km.movieposters.PosterGridActivity;
import com.km.movieposters.R;
import com.km.movieposters.gallery.GalleryActivity;
import com.km.movieposters.postermaker.core.PosterEffect;
import com.km.movieposters.postermaker.view.PosterMakerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class PosterMakerActivityTest {

    private PosterMakerActivity editor;
    private PosterMakerView posterView;
    // The poster's place in the view: its scale and its top-left corner.
    private float scale, left, top;

    @Before
    public void openTitanicFromTheGrid() {
        // Saving writes to the media store, so the provider is registered before any activity
        // starts.
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        PosterGridActivity grid = Robolectric.buildActivity(PosterGridActivity.class).setup().get();
        GridView posters = (GridView) grid.findViewById(R.id.gridview_posters);
        // Position 4 in the grid is the poster that the slot coordinates below refer to.
        posters.performItemClick(null, 4, 4);
        // The grid only starts the editor; its intent is taken and used to build the editor
        // directly.
        Intent opened = shadowOf(grid).getNextStartedActivity();
        editor = Robolectric.buildActivity(PosterMakerActivity.class, opened).setup().get();
        posterView = (PosterMakerView) editor.findViewById(R.id.poster_view);
        // The view is drawn once before its size is read for the mapping below.
        render();
        // The poster fits the view at the smaller of the two ratios. In an 800x1200 view, 800/400
        // = 2 and 1200/500 = 2.4, so the scale is 2.
        scale = Math.min(posterView.getWidth() / 400f, posterView.getHeight() / 500f);
        // The room left over is split evenly. With scale 2 in that same view, left is 0 and top is
        // (1200-1000)/2 = 100.
        left = (posterView.getWidth() - 400 * scale) / 2;
        top = (posterView.getHeight() - 500 * scale) / 2;
    }

    private Bitmap render() {
        // The bitmap is drawn at the view's own size, so pixel coordinates match touch
        // coordinates.
        Bitmap picture = Bitmap.createBitmap(posterView.getWidth(), posterView.getHeight(), Bitmap.Config.ARGB_8888);
        posterView.draw(new Canvas(picture));
        return picture;
    }

    private static MotionEvent touch(int action, float... xy) {
        // The coordinates come in x,y pairs, one pair for each pointer.
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            // Pointer ids follow the position in the list, so a finger keeps its id across events
            // built from lists of the same length.
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        // Down and event times are 0 and precision is 1; meta state, buttons, device, edge flags,
        // source and flags are all 0.
        return MotionEvent.obtain(0, 0, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    // Taps slot 1's button and answers the face source picker with a face cut before.
    private void giveFaceToSlot1() throws Exception {
        Bitmap face = Bitmap.createBitmap(60, 80, Bitmap.Config.ARGB_8888);
        face.eraseColor(Color.RED);
        File png = new File(editor.getCacheDir(), "face.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            face.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Poster point (206,190) lies inside slot 1, which spans 180 to 235 across and 144 to 230
        // down.
        posterView.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, left + 206 * scale, top + 190 * scale));
        // Tapping a slot must start the gallery picker for a result.
        Intent picker = shadowOf(editor).getNextStartedActivityForResult().intent;
        assertEquals(GalleryActivity.class.getName(), picker.getComponent().getClassName());
        // The reply is delivered straight to the editor, as if the picker had returned this face
        // file marked as a cut face.
        shadowOf(editor).receiveResult(picker, PosterMakerActivity.RESULT_OK, new Intent().putExtra("path", png.getPath()).putExtra("isFromCut", true));
        // Idling lets the editor finish handling the result before the test goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void faceGivenToASlotSitsInsideItsOutline() throws Exception {
        // The chosen poster has two face slots, and the first slot's bounds are checked to within
        // a pixel of slot 1.
        assertEquals(2, posterView.buttons.size());
        RectF slot1 = new RectF(left + 180 * scale, top + 144 * scale, left + 235 * scale, top + 230 * scale);
        RectF bounds = posterView.buttons.get(0).rect;
        assertEquals(slot1.left, bounds.left, 1);
        assertEquals(slot1.top, bounds.top, 1);
        assertEquals(slot1.right, bounds.right, 1);
        assertEquals(slot1.bottom, bounds.bottom, 1);
        assertTrue(posterView.buttons.get(1).contains(left + 277 * scale, top + 212 * scale));

        giveFaceToSlot1();

        Bitmap picture = render();
        int faceColor = picture.getPixel((int) slot1.centerX(), (int) slot1.centerY());
        // The face is solid red, so the colour at the slot's centre shows where the face is drawn.
        assertEquals(Color.RED, faceColor);
        for (int y = 0; y < picture.getHeight(); y++) {
            for (int x = 0; x < picture.getWidth(); x++) {
                if (picture.getPixel(x, y) == faceColor) {
                    // Every red pixel must lie inside slot 1. The slot's right and bottom pixel
                    // lines are allowed, because RectF.contains leaves them out and the float edge
                    // is truncated.
                    assertTrue(x + "," + y, slot1.contains(x, y) || x == (int) slot1.right || y == (int) slot1.bottom);
                }
            }
        }
        // Only the filled slot is marked done.
        assertTrue(posterView.buttons.get(0).done);
        assertFalse(posterView.buttons.get(1).done);
        // The unfilled second slot still shows this yellow 15 pixels above its checked point.
        assertEquals(Color.rgb(0xFF, 0xEB, 0x3B), picture.getPixel((int) (left + 277 * scale), (int) (top + 212 * scale - 15)));
        TextView instruction = (TextView) editor.findViewById(R.id.textViewInfo);
        // The instruction line changes to the placed-face message.
        assertEquals(editor.getString(R.string.face_placed_message), instruction.getText().toString());
    }

    @Test
    public void fingersMovePinchAndTurnTheFace() throws Exception {
        giveFaceToSlot1();
        // The placed face is the first item on the view.
        PosterEffect face = (PosterEffect) posterView.getItems().get(0);
        float x = face.getCenterX(), y = face.getCenterY(), size = face.getScaleX();

        posterView.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, x, y));
        // A single finger on the face's centre drags it, so a move of (30,20) shifts the centre by
        // the same amount.
        posterView.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, x + 30, y + 20));
        posterView.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, x + 30, y + 20));
        assertEquals(x + 30, face.getCenterX(), 0.01);
        assertEquals(y + 20, face.getCenterY(), 0.01);

        x += 30;
        y += 20;
        posterView.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, x - 10, y));
        // A second pointer, at index 1, goes down 20 pixels from the first on the same horizontal
        // line.
        posterView.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), x - 10, y, x + 10, y));
        // Spreading the fingers from 20 to 40 pixels apart doubles the scale, and because the line
        // stays horizontal the angle stays at 0.
        posterView.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, x - 20, y, x + 20, y));
        assertEquals(2 * size, face.getScaleX(), 0.001);
        assertEquals(0, face.getAngle(), 0.01);
        // Turning the pair vertical and 60 pixels apart triples the scale against the gesture's
        // start (60/20 = 3) and gives 90 degrees. The midpoint stays at (x,y), so the centre does
        // not move.
        posterView.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, x, y - 30, x, y + 30));
        assertEquals(3 * size, face.getScaleX(), 0.001);
        assertEquals(90, face.getAngle(), 0.01);
        assertEquals(x, face.getCenterX(), 0.01);
        assertEquals(y, face.getCenterY(), 0.01);
    }

    @Test
    public void aWideSourceAfterATallOneFillsTheWidth() {
        posterView.setSourceBitmap(Bitmap.createBitmap(10, 1000, Bitmap.Config.ARGB_8888));
        render();
        // A 1000x10 source that follows a 10x1000 one must span the whole view width once it is
        // drawn.
        posterView.setSourceBitmap(Bitmap.createBitmap(1000, 10, Bitmap.Config.ARGB_8888));
        render();
        assertEquals(0, posterView.imageRect.left);
        assertEquals(posterView.getWidth(), posterView.imageRect.right);

        posterView.setSourceBitmap(Bitmap.createBitmap(10, 1000, Bitmap.Config.ARGB_8888));
        render();
        // This is checked without a draw, so the swap alone must size the destination image to the
        // view width.
        posterView.setSourceBitmap(Bitmap.createBitmap(1000, 10, Bitmap.Config.ARGB_8888));
        assertEquals(posterView.getWidth(), posterView.getPoissonDest().getWidth());
    }

    @Test
    public void saveWritesThePosterToTheGallery() throws Exception {
        // Async tasks run inline, so the save finishes during the menu click and the idle that
        // follows.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        shadowOf(editor).clickMenuItem(R.id.action_save);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(editor.getString(R.string.saved_on_gallery), ShadowToast.getTextOfLatestToast());
        // The media store must hold exactly one image, the saved poster.
        Cursor rows = editor.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] {MediaStore.Images.Media.DATA}, null, null, null);
        assertEquals(1, rows.getCount());
        rows.moveToFirst();
        File saved = new File(rows.getString(0));
        // The poster is saved straight into Pictures.
        assertEquals(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), saved.getParentFile());
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the header is read, to learn the image type and size without decoding any pixels.
        options.inJustDecodeBounds = true;
        try (FileInputStream in = new FileInputStream(saved)) {
            BitmapFactory.decodeStream(in, null, options);
        }
        assertEquals("image/jpeg", options.outMimeType);
        // The saved image has the size of the image's rectangle in the view.
        assertEquals(posterView.imageRect.width(), options.outWidth);
        assertEquals(posterView.imageRect.height(), options.outHeight);
        // Saving also closes the editor.
        assertTrue(editor.isFinishing());
    }
}
