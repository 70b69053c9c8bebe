/*
 * Exercises the image picker against a Robolectric media store that is filled with real files. It
 * covers the album list and its order, opening an album and backing out, the picked photo returned
 * as the result, the cut faces kept on disk, and the album a two-pane layout opens on. Photos are
 * written to external storage and registered with the provider, and then the picker is built. The
 * main looper is idled after startup and after clicks, so posted work has run before the lists are
 * read. Async tasks run at once on the calling thread, so their results are already posted when
 * the looper is idled.
 */
package com.km.movieposters.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.android.providers.media.MediaProvider;
import com.km.movieposters.R;
import com.km.movieposters.data.PosterConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GalleryActivityTest {

    // The media store, keeping each cursor that it hands out.
    public static class RecordingMediaProvider extends MediaProvider {
        /**
         * Static, so it collects the cursors from every provider instance during a test; setUp
         * empties it before each test.
         */
        static final List<Cursor> cursors = new ArrayList<>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // Each cursor is recorded before it is handed back, so a test can later check that
            // whoever received it has closed it.
            Cursor cursor = super.query(uri, projection, selection, selectionArgs, sortOrder);
            cursors.add(cursor);
            return cursor;
        }
    }

    @Before
    public void setUp() {
        // Cleared first, because the list is static and would otherwise still hold the previous
        // test's cursors.
        RecordingMediaProvider.cursors.clear();
        // Registers the recording provider under the media authority, so the picker's queries
        // through the content resolver reach it.
        Robolectric.setupContentProvider(RecordingMediaProvider.class, "media");
        // Each async task runs inline on its caller, so its result is ready once the main looper
        // is idled.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    // Writes a file into a folder of the external storage and adds it to the media store, as a
    // device's scanner would.
    private static String addPhoto(String folder, String name, long dateTaken, int bytes) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), folder + "/" + name);
        // Folders are created as needed. With an empty folder name, the file goes straight into
        // the storage root.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The file holds the given number of zero bytes, so a count of zero makes an empty
            // file.
            out.write(new byte[bytes]);
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, file.getPath());
        values.put(MediaStore.Images.Media.DATE_TAKEN, dateTaken);
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        // Returns the stored path so that a test can compare it with the path the picker returns.
        return file.getPath();
    }

    private static GalleryActivity openPicker() {
        GalleryActivity picker = Robolectric.buildActivity(GalleryActivity.class).setup().get();
        // Idling runs what the activity posted while it started, so the first list is filled
        // before a test reads it.
        shadowOf(Looper.getMainLooper()).idle();
        return picker;
    }

    private static GridView listIn(Activity activity, int containerId) {
        View view = ((ViewGroup) activity.findViewById(containerId)).getChildAt(0);
        // The container's first child is either the grid itself or a view that holds a grid with
        // the id list, and both layouts are handled.
        return (GridView) (view instanceof GridView ? view : view.findViewById(R.id.list));
    }

    private static View row(GridView list, int position) {
        // Asks the adapter for a fresh row with no view to reuse, so each call reflects the
        // adapter's current data.
        return list.getAdapter().getView(position, null, list);
    }

    @Test
    public void galleryListsAlbumsThenTheirPhotosAndReturnsThePickedOne() throws Exception {
        addPhoto("DCIM/Camera", "old.jpg", 1000, 10);
        String newer = addPhoto("DCIM/Camera", "new.jpg", 3000, 10);
        // An empty file, added to the same album as the other two.
        addPhoto("DCIM/Camera", "empty.jpg", 2000, 0);
        addPhoto("Pictures/beach", "sea.jpg", 500, 10);
        GalleryActivity picker = openPicker();

        GridView albums = listIn(picker, R.id.layout_child_fragment);
        // Two albums are listed, with beach before Camera.
        assertEquals(2, albums.getAdapter().getCount());
        assertEquals("beach", ((TextView) row(albums, 0).findViewById(R.id.album_name)).getText().toString());
        assertEquals("Camera", ((TextView) row(albums, 1).findViewById(R.id.album_name)).getText().toString());

        row(albums, 1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Three files went into Camera, but only two rows are shown.
        assertEquals(2, listIn(picker, R.id.layout_child_fragment).getAdapter().getCount());

        // Pressing back from a photo list returns to the album list instead of finishing the
        // picker.
        picker.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(picker.isFinishing());
        albums = listIn(picker, R.id.layout_child_fragment);
        assertEquals(2, albums.getAdapter().getCount());
        assertEquals("Camera", ((TextView) row(albums, 1).findViewById(R.id.album_name)).getText().toString());

        row(albums, 1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Row 0 is the photo with the latest date taken (3000), ahead of the one taken at 1000 in
        // the same album.
        row(listIn(picker, R.id.layout_child_fragment), 0).performClick();
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // The chosen file's path comes back in the path extra.
        assertEquals(newer, shadowOf(picker).getResultIntent().getStringExtra("path"));
    }

    @Test
    public void aPhotoInTheStorageRootMakesAnAlbumWithNoName() throws Exception {
        addPhoto("Pictures/beach", "sea.jpg", 500, 10);
        // An empty folder name writes this photo straight into the storage root.
        addPhoto("", "top.jpg", 600, 10);
        GridView albums = listIn(openPicker(), R.id.layout_child_fragment);
        assertEquals(2, albums.getAdapter().getCount());
        // The root album's name is empty, and it is listed before beach.
        assertEquals("", ((TextView) row(albums, 0).findViewById(R.id.album_name)).getText().toString());
        assertEquals("beach", ((TextView) row(albums, 1).findViewById(R.id.album_name)).getText().toString());
    }

    @Test
    public void cutFacesAreListedNewestFirstAndReturnedAsCut() throws Exception {
        // These files are never added to the media store; the picker finds them in this folder.
        File folder = new File(PosterConfig.storageDir);
        folder.mkdirs();
        File older = new File(folder, "1croppedOval.png");
        File newer = new File(folder, "2croppedOval.png");
        // Both files are empty, and the listing still shows them.
        older.createNewFile();
        newer.createNewFile();
        // Only the modification times, 1000000 against 2000000 milliseconds, tell the two files
        // apart for ordering.
        older.setLastModified(1000000);
        newer.setLastModified(2000000);
        GalleryActivity picker = openPicker();

        picker.findViewById(R.id.button_cut_faces).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        GridView grid = (GridView) picker.findViewById(R.id.gridview_cut_images);
        assertEquals(View.VISIBLE, grid.getVisibility());
        assertEquals(View.GONE, picker.findViewById(R.id.textview_msg).getVisibility());
        assertEquals(2, grid.getAdapter().getCount());
        Fragment cutFaces = picker.getFragmentManager().findFragmentById(R.id.layout_source);
        // Detaching and reattaching rebuilds the fragment's view. The grid is then looked up again
        // and must still list both faces.
        picker.getFragmentManager().beginTransaction().detach(cutFaces).commitNow();
        picker.getFragmentManager().beginTransaction().attach(cutFaces).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        grid = (GridView) picker.findViewById(R.id.gridview_cut_images);
        assertEquals(2, grid.getAdapter().getCount());
        // Position 0 returns the newer file, so the list runs newest first.
        grid.performItemClick(null, 0, 0);

        assertTrue(picker.isFinishing());
        Intent result = shadowOf(picker).getResultIntent();
        assertEquals(newer.getAbsolutePath(), result.getStringExtra("path"));
        // The isFromCut extra marks a result that was taken from the cut faces rather than from an
        // album.
        assertTrue(result.getBooleanExtra("isFromCut", false));
    }

    @Test
    public void withNoCutFacesTheMessageShows() {
        // The folder's path is fixed once per run, so other tests' faces may lie in it.
        File[] faces = new File(PosterConfig.storageDir).listFiles();
        // listFiles returns null when the folder does not exist, and the loop guard covers that
        // case.
        for (int i = 0; faces != null && i < faces.length; i++) {
            faces[i].delete();
        }
        GalleryActivity picker = openPicker();
        picker.findViewById(R.id.button_cut_faces).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, picker.findViewById(R.id.textview_msg).getVisibility());
        assertEquals(View.GONE, picker.findViewById(R.id.gridview_cut_images).getVisibility());
    }

    private static String firstAlbumTitle() {
        GalleryActivity picker = openPicker();
        // Every cursor that the provider handed out while the picker started must already be
        // closed.
        for (Cursor cursor : RecordingMediaProvider.cursors) {
            assertTrue(cursor.isClosed());
        }
        // Reads the heading shown for the album the picker opens on.
        return ((TextView) picker.findViewById(R.id.folder_title)).getText().toString();
    }

    /**
     * The sw600dp qualifier selects the resources for screens at least 600dp wide, which these
     * tests treat as the two-pane layout.
     */
    @Test
    @Config(qualifiers = "sw600dp")
    public void twoPanesOpenOnTheCameraAlbumInAnyCase() throws Exception {
        addPhoto("Pictures/beach", "a.jpg", 1, 10);
        addPhoto("Pictures/beach", "b.jpg", 2, 10);
        addPhoto("DCIM/CAMERA", "c.jpg", 3, 10);
        // Camera is chosen over beach even though it has fewer photos, one against two, and its
        // folder is spelt CAMERA here.
        assertEquals("CAMERA", firstAlbumTitle());
    }

    @Test
    @Config(qualifiers = "sw600dp")
    public void twoPanesOpenOnTheAlbumWithMostImagesWithoutCamera() throws Exception {
        addPhoto("Pictures/beach", "a.jpg", 1, 10);
        addPhoto("Pictures/zoo", "b.jpg", 2, 10);
        addPhoto("Pictures/zoo", "c.jpg", 3, 10);
        addPhoto("", "d.jpg", 4, 10);
        // Without a Camera album, zoo with two photos is picked over beach and the root album,
        // which have one photo each.
        assertEquals("zoo", firstAlbumTitle());
    }
}
