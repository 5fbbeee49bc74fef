/*
 * Robolectric tests of a photo viewer built on a PhotoViewPager. They cover opening at an
 * "index_position" extra, changing page, toggling captions from a menu item across recreation, and
 * showing the wallpaper item only when WallpaperManager supports wallpapers. Each step idles the
 * main looper so posted work, such as page layout, runs before the assertions read views.
 * currentPage matches the title in the titles array at the pager's current item, because the pager
 * holds several pages as children.
 */
package com.mivorio.dev542273.app534712;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PhotoViewerTest {

    /**
     * setup drives the activity through its start-up lifecycle, and idling then runs work it
     * posted, so the returned controller shows laid-out pages.
     */
    private static ActivityController<Gallery73887_Content> openAt(int index) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Gallery73887_Content.class).putExtra("index_position", index);
        ActivityController<Gallery73887_Content> controller = Robolectric.buildActivity(Gallery73887_Content.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    private static View currentPage(Activity viewer) {
        PhotoViewPager pager = (PhotoViewPager) viewer.findViewById(R.id.pager);
        String title = viewer.getResources().getStringArray(R.array.Gallery73887_photo_titles)[pager.getCurrentItem()];
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            // Matching on title text instead of child position, and requiring a width above zero,
            // picks the child that actually shows the current item.
            if (title.contentEquals(((TextView) page.findViewById(R.id.title)).getText()) && page.getWidth() > 0) {
                return page;
            }
        }
        // Fails the test and names the title, for example "no page shows Azure", when no laid-out
        // child shows it.
        throw new AssertionError("no page shows " + title);
    }

    /** The caption alpha of every page the pager holds. */
    private static String captionAlphas(Activity viewer) {
        PhotoViewPager pager = (PhotoViewPager) viewer.findViewById(R.id.pager);
        StringBuilder alphas = new StringBuilder();
        for (int i = 0; i < pager.getChildCount(); i++) {
            alphas.append(pager.getChildAt(i).findViewById(R.id.caption_panel).getAlpha()).append(' ');
        }
        // Each alpha is followed by a space, and trim drops the last one, so three opaque pages
        // give "1.0 1.0 1.0".
        return alphas.toString().trim();
    }

    @Test
    public void opensAtTheGivenPhotoAndSwipesToTheNext() {
        Activity viewer = openAt(1).get();
        View page = currentPage(viewer);
        assertEquals("Azure", ((TextView) page.findViewById(R.id.title)).getText().toString());
        assertEquals("A plain azure placeholder photo.", ((TextView) page.findViewById(R.id.caption)).getText().toString());

        ((PhotoViewPager) viewer.findViewById(R.id.pager)).setCurrentItem(2, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Cobalt", ((TextView) currentPage(viewer).findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void theCaptionsItemHidesEveryPagesCaptionsAndRecreationKeepsThat() {
        ActivityController<Gallery73887_Content> controller = openAt(1);
        // Opening at index 1 leaves three pages in the pager, and all of them start fully opaque.
        assertEquals("1.0 1.0 1.0", captionAlphas(controller.get()));

        controller.get().onOptionsItemSelected(new RoboMenuItem(R.id.captions));
        // Advancing the looper clock by one second lets any timed change to the alpha finish
        // before it is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("0.0 0.0 0.0", captionAlphas(controller.get()));

        // Recreation rebuilds the activity and its pages. The next assertion only requires that no
        // page is fully opaque again, and its message lists the alphas.
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(captionAlphas(controller.get()), captionAlphas(controller.get()).contains("1.0"));

        controller.get().onOptionsItemSelected(new RoboMenuItem(R.id.captions));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Toggling again must restore the current page's caption to exactly 1.0, because the delta
        // is zero.
        assertEquals(1f, currentPage(controller.get()).findViewById(R.id.caption_panel).getAlpha(), 0f);
    }

    /**
     * Calls onCreateOptionsMenu directly on a RoboMenu so the test can query which items the
     * activity adds.
     */
    private static Menu optionsMenu(Class<? extends Activity> viewer) {
        Activity activity = Robolectric.setupActivity(viewer);
        Menu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        return menu;
    }

    @Test
    public void theWallpaperItemIsOfferedOnlyWhereTheDeviceTakesOne() {
        assertNotNull(optionsMenu(Gallery73882_Content.class).findItem(R.id.set_as_wallpaper));
        assertNotNull(optionsMenu(Gallery73887_Content.class).findItem(R.id.set_as_wallpaper));

        // The shadow flag affects activities set up afterwards, so both viewers are built again
        // and checked for the missing item.
        shadowOf(WallpaperManager.getInstance(RuntimeEnvironment.getApplication())).setIsWallpaperSupported(false);
        assertNull(optionsMenu(Gallery73882_Content.class).findItem(R.id.set_as_wallpaper));
        assertNull(optionsMenu(Gallery73887_Content.class).findItem(R.id.set_as_wallpaper));
    }
}
