package com.km.movieposters.facecut;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;

import com.km.movieposters.R;
import com.km.movieposters.data.PosterConfig;
import com.km.movieposters.facecut.bean.FaceBean;
import com.km.movieposters.facecut.view.CutFaceView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CutFaceActivityTest {

    // Background work waits here until the test runs it, as a device finds faces after the first
    // layout.
    private final List<Runnable> background = new ArrayList<>();

    @Before
    public void setUp() {
        ShadowPausedAsyncTask.overrideExecutor(background::add);
    }

    private void runBackgroundWork() {
        while (!background.isEmpty()) {
            background.remove(0).run();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static String photo(boolean withFace) throws Exception {
        Bitmap photo = Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.rgb(30, 60, 160));
        if (withFace) {
            Paint skin = new Paint();
            skin.setColor(Color.rgb(224, 172, 105));
            new Canvas(photo).drawOval(new RectF(100, 120, 200, 260), skin);
        }
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    private CutFaceActivity open(String path) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CutFaceActivity.class);
        intent.putExtra("url", path);
        intent.putExtra("isGallery", true);
        return Robolectric.buildActivity(CutFaceActivity.class, intent).setup().get();
    }

    // Draws the view once, as a frame on the screen would.
    private static void frame(CutFaceView view) {
        view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    // Finds the face after the first frame, then cuts it and returns the FaceBean handed back.
    private FaceBean findFaceAndCut(CutFaceActivity cut) {
        CutFaceView view = (CutFaceView) cut.findViewById(R.id.cut_face_view);
        frame(view);
        runBackgroundWork();
        assertEquals(View.VISIBLE, cut.findViewById(R.id.fab_button_cut).getVisibility());
        frame(view);
        cut.findViewById(R.id.fab_button_cut).performClick();
        runBackgroundWork();
        assertTrue(cut.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(cut).getResultCode());
        return shadowOf(cut).getResultIntent().getParcelableExtra("Face_Bean_info");
    }

    // The crop rectangle that the FaceBean carries, in view coordinates.
    private static RectF cropOf(FaceBean bean) {
        Parcel parcel = Parcel.obtain();
        bean.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        for (int i = 0; i < 7; i++) {
            if (i == 1 || i == 2) {
                parcel.readInt();
            } else {
                parcel.readString();
            }
        }
        return new RectF(parcel.readFloat(), parcel.readFloat(), parcel.readFloat(), parcel.readFloat());
    }

    private static Bitmap decode(String path) throws Exception {
        try (FileInputStream in = new FileInputStream(path)) {
            return BitmapFactory.decodeStream(in);
        }
    }

    @Test
    public void cutSavesTheFaceFoundAndHandsItBack() throws Exception {
        CutFaceActivity cut = open(photo(true));
        FaceBean bean = findFaceAndCut(cut);

        // The face as the view shows it: the photo's oval (100, 120)-(200, 260) mapped into imageRect.
        Rect image = ((CutFaceView) cut.findViewById(R.id.cut_face_view)).imageRect;
        float scale = image.width() / 300f;
        RectF face = new RectF(image.left + 100 * scale, image.top + 120 * scale, image.left + 200 * scale, image.top + 260 * scale);
        RectF crop = cropOf(bean);
        assertEquals(face.centerX(), crop.centerX(), 8);
        assertEquals(face.centerY(), crop.centerY(), 8);
        assertEquals(face.width(), crop.width(), face.width() / 10);
        assertEquals(face.height(), crop.height(), face.height() / 10);

        File folder = new File(PosterConfig.storageDir);
        assertEquals(folder, new File(bean.getPngPath()).getParentFile());
        assertEquals(folder, new File(bean.getJpgPath()).getParentFile());
        assertTrue(new File(folder, ".nomedia").exists());
        Bitmap png = decode(bean.getPngPath());
        assertEquals((int) crop.width() + 20, png.getWidth(), 2);
        assertEquals(0, Color.alpha(png.getPixel(0, 0)));
        assertEquals(0, Color.alpha(png.getPixel(png.getWidth() - 1, png.getHeight() - 1)));
        int middle = png.getPixel(png.getWidth() / 2, png.getHeight() / 2);
        assertEquals(255, Color.alpha(middle));
        assertEquals(224, Color.red(middle), 17);
        assertEquals(172, Color.green(middle), 17);
        assertEquals(105, Color.blue(middle), 17);
        Bitmap jpg = decode(bean.getJpgPath());
        assertEquals(png.getWidth(), jpg.getWidth());
        assertEquals(255, Color.alpha(jpg.getPixel(0, 0)));
    }

    @Test
    public void withNoFaceTheDefaultOvalIsCentredOnTheImage() throws Exception {
        CutFaceActivity cut = open(photo(false));
        FaceBean bean = findFaceAndCut(cut);
        Rect image = ((CutFaceView) cut.findViewById(R.id.cut_face_view)).imageRect;
        RectF crop = cropOf(bean);
        assertEquals(image.centerX(), crop.centerX(), 1);
        assertEquals(image.centerY(), crop.centerY(), 1);
        assertEquals(160, crop.width(), 1);
        assertEquals(208, crop.height(), 1);
    }

    @Test
    public void aFaceThatCannotBeWrittenIsNotHandedBack() throws Exception {
        CutFaceActivity cut = open(photo(true));
        frame((CutFaceView) cut.findViewById(R.id.cut_face_view));
        runBackgroundWork();
        // A file stands where the folder should be, so nothing can be written into it.
        File folder = new File(PosterConfig.storageDir);
        File[] faces = folder.listFiles();
        for (int i = 0; faces != null && i < faces.length; i++) {
            faces[i].delete();
        }
        folder.delete();
        folder.getParentFile().mkdirs();
        folder.createNewFile();
        try {
            cut.findViewById(R.id.fab_button_cut).performClick();
            runBackgroundWork();
        } finally {
            folder.delete();
        }
        assertFalse(cut.isFinishing());
        assertEquals(cut.getString(R.string.face_not_saved), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aFileThatIsNoImageEndsTheScreen() throws Exception {
        File text = new File(RuntimeEnvironment.getApplication().getCacheDir(), "notes.txt");
        try (FileOutputStream out = new FileOutputStream(text)) {
            out.write("no picture here".getBytes());
        }
        CutFaceActivity cut = open(text.getPath());
        assertTrue(cut.isFinishing());
        assertEquals(cut.getString(R.string.not_supported_file), ShadowToast.getTextOfLatestToast());
    }
}
