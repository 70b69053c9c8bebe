/*
 * Checks which folder the collage saver picks. It uses Pictures when DCIM has no subfolders;
 * otherwise it picks a DCIM subfolder by its name or by how many entries it holds.
 */
package com.km.movieposters.image;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class SaveCollageTaskTest {

    private final File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);

    private File saveFolder() {
        // Only the folder choice is used here; the 1x1 bitmap and the null third argument just
        // satisfy the constructor.
        return new SaveCollageTask(RuntimeEnvironment.getApplication(), Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888), null).getSaveFolder();
    }

    private File folder(String name, int entries) {
        File folder = new File(dcim, name);
        for (int i = 0; i < entries; i++) {
            // Each entry is a subfolder, and mkdirs creates the named folder along with it, so
            // zero entries create nothing.
            new File(folder, "entry" + i).mkdirs();
        }
        return folder;
    }

    @Test
    public void saveFolderIsPicturesWithoutDcimFolders() {
        assertEquals(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), saveFolder());
    }

    @Test
    public void saveFolderIsTheFullestDcimFolderBesideThumbnailsAndFacebook() {
        // The .thumbnails and Facebook folders hold the most entries but are passed over, so
        // 100ANDRO with three entries is chosen.
        folder(".thumbnails", 9);
        folder("Facebook", 8);
        File fullest = folder("100ANDRO", 3);
        folder("Screenshots", 2);
        assertEquals(fullest, saveFolder());
    }

    @Test
    public void saveFolderIsCameraWhenThere() {
        folder("100ANDRO", 3);
        // Camera is chosen with a single entry over a folder with three.
        File camera = folder("Camera", 1);
        assertEquals(camera, saveFolder());
    }
}
