/*
 * Tests the thumbnail grid and the ImageCache and ImageLoadTask pipeline under Robolectric. Every
 * AsyncTask is routed into the background list instead of running, so each test chooses when
 * decoding happens. runBackgroundWork runs the queued jobs in order, then idles the main looper so
 * onPostExecute can set or skip the image. The texture limits are static fields shared by all
 * tests, so they are reset after each one. The cache is a process-wide singleton, which is why
 * each test uses a photo the other tests leave unloaded.
 */
package com.mivorio.dev542273.app534712;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GalleryGridTest {

    /** No other test loads this one, so the cache starts without it. */
    private static final String PHOTO = "Gallery73883/gallery_534712_542273_73883/thumb_3.jpg";

    /** Background work waits here until the test runs it. */
    private final List<Runnable> background = new ArrayList<>();

    /**
     * Runs before each test, so tasks that ImageCache starts on the thread-pool executor are
     * queued here rather than run.
     */
    @Before
    public void holdBackgroundWork() {
        ShadowPausedAsyncTask.overrideExecutor(background::add);
    }

    @After
    public void restoreLimits() {
        // Puts back the starting limits from TextureLimits that
        // decodingStaysWithinTheTextureLimits lowers.
        TextureLimits.maxBitmapWidth = 2048;
        TextureLimits.maxBitmapHeight = 2048;
    }

    private void runBackgroundWork() {
        // Removing from the front runs jobs in the order their tasks were started.
        while (!background.isEmpty()) {
            background.remove(0).run();
        }
        // Background jobs post their onPostExecute to the main looper. Idling it delivers the
        // results to the views.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The tag is the asset path the view expects. onPostExecute sets the image only when it equals
     * the task's path.
     */
    private static ImageView newImageView(String tag) {
        ImageView view = new ImageView(RuntimeEnvironment.getApplication());
        view.setTag(tag);
        return view;
    }

    @Test
    public void gridShowsThumbnailsAndATapOpensTheViewerAtThatPhoto() {
        // Setting up the grid queues its thumbnail loads. The next line decodes them and hands
        // them to the cells.
        Gallery73888 grid = Robolectric.setupActivity(Gallery73888.class);
        runBackgroundWork();

        RecyclerView recycler = (RecyclerView) grid.findViewById(R.id.recycler);
        // This gallery's grid lays out three thumbnail cells.
        assertEquals(3, recycler.getChildCount());
        for (int i = 0; i < 3; i++) {
            assertNotNull(((ImageView) recycler.getChildAt(i).findViewById(R.id.thumbnail)).getDrawable());
        }
        // thumb_2 is already cached by the grid's load, so the lookup returns it. The task, with
        // its unused path, never starts.
        assertNotNull(ImageCache.getInstance(grid).loadDrawable("Gallery73888/gallery_534712_542273_73888/thumb_2.jpg", new ImageLoadTask(newImageView(null), "unused")));

        // Taps the second cell. The viewer should open at index 1, sent as the index_position
        // extra.
        recycler.getChildAt(1).performClick();
        Intent viewer = shadowOf(grid).getNextStartedActivity();
        assertEquals(Gallery73888_Content.class.getName(), viewer.getComponent().getClassName());
        assertEquals(1, viewer.getIntExtra("index_position", -1));
    }

    @Test
    public void aSecondLoadComesFromTheCache() {
        ImageCache cache = ImageCache.getInstance(RuntimeEnvironment.getApplication());
        ImageView view = newImageView(PHOTO);
        // The first lookup misses. It returns null and queues a decode task.
        assertNull(cache.loadDrawable(PHOTO, new ImageLoadTask(view, PHOTO)));
        runBackgroundWork();
        // The drawable reached the view through onPostExecute, because the view's tag matches
        // PHOTO.
        BitmapDrawable first = (BitmapDrawable) view.getDrawable();
        assertNotNull(first);

        ImageLoadTask second = new ImageLoadTask(newImageView(PHOTO), PHOTO);
        // Same object, so the second lookup was served from the cache.
        assertSame(first, cache.loadDrawable(PHOTO, second));
        // PENDING shows the second task was never executed.
        assertEquals(AsyncTask.Status.PENDING, second.getStatus());
    }

    @Test
    public void aViewRecycledForAnotherPhotoKeepsItsImage() {
        String photo = "Gallery73884/gallery_534712_542273_73884/photo_1.jpg";
        ImageView view = newImageView(photo);
        new ImageLoadTask(view, photo).executeOnExecutor(background::add, ImageCache.getInstance(view.getContext()));
        // Retagging before the decode runs imitates a recycled view now showing another photo.
        // onPostExecute must then leave it blank.
        view.setTag("Gallery73884/gallery_534712_542273_73884/photo_2.jpg");
        runBackgroundWork();

        assertNull(view.getDrawable());
    }

    @Test
    public void decodingStaysWithinTheTextureLimits() {
        // Limits far below the photo's size force downsampling.
        TextureLimits.maxBitmapWidth = 100;
        TextureLimits.maxBitmapHeight = 100;
        String photo = "Gallery73885/gallery_534712_542273_73885/photo_1.jpg";
        ImageView view = newImageView(photo);
        new ImageLoadTask(view, photo).executeOnExecutor(background::add, ImageCache.getInstance(view.getContext()));
        runBackgroundWork();

        // 320 x 240 is halved twice to fit
        BitmapDrawable drawable = (BitmapDrawable) view.getDrawable();
        assertEquals(80, drawable.getBitmap().getWidth());
        // Height 240 divided by the same sample size of 4 gives 60, within the limit.
        assertTrue(drawable.getBitmap().getHeight() <= 100);
    }
}
