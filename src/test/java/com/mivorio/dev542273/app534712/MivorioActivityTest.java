/*
 * Robolectric tests of the action bar's up navigation and of one viewer's theme. The helper checks
 * a screen's title and home-as-up option, selects the home item, and requires the next started
 * activity to be MainActivity with FLAG_ACTIVITY_CLEAR_TOP set. The launcher is checked the other
 * way, and a viewer's theme attributes are read back.
 */
package com.mivorio.dev542273.app534712;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.app.ActionBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class MivorioActivityTest {

    private static void assertUpReturnsToLauncher(MivorioActivity screen, String title) {
        ActionBar bar = screen.getSupportActionBar();
        assertEquals(title, bar.getTitle().toString());
        // Display options are a bitmask, so only the DISPLAY_HOME_AS_UP bit is tested and other
        // options may be set too.
        assertTrue((bar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);

        // A true result means the home item was handled. getNextStartedActivity takes the recorded
        // intent off the shadow's queue.
        assertTrue(screen.onOptionsItemSelected(new RoboMenuItem(android.R.id.home)));
        Intent up = shadowOf(screen).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), up.getComponent().getClassName());
        assertTrue((up.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void upFromAGridReturnsToTheLauncher() {
        assertUpReturnsToLauncher(Robolectric.setupActivity(Gallery73886.class), "Gallery 5");
    }

    @Test
    public void upFromAViewerReturnsToTheLauncher() {
        assertUpReturnsToLauncher(Robolectric.setupActivity(Gallery73889_Content.class), "Gallery 8");
    }

    @Test
    public void launcherHasNoUp() {
        MainActivity launcher = Robolectric.setupActivity(MainActivity.class);
        // The launcher must not handle home, and the null check proves it started nothing.
        assertFalse(launcher.onOptionsItemSelected(new RoboMenuItem(android.R.id.home)));
        assertEquals(null, shadowOf(launcher).getNextStartedActivity());
    }

    @Test
    public void aViewerTakesThePinnedDetailStyle() {
        Gallery73884_Content viewer = Robolectric.setupActivity(Gallery73884_Content.class);

        assertEquals(R.style.DetailOverrides_PinnedWithBackgroundImage, viewer.getDetailOverridesResId());
        // The values come back in the order of the attribute array: index 0 is windowBackground
        // and index 1 is windowActionBarOverlay.
        TypedArray theme = viewer.getTheme().obtainStyledAttributes(new int[] { android.R.attr.windowBackground, R.attr.windowActionBarOverlay });
        assertEquals(0xff000000, ((ColorDrawable) theme.getDrawable(0)).getColor());
        // The default is true, so a false result means the theme sets the overlay to false.
        assertFalse(theme.getBoolean(1, true));
        theme.recycle();
    }
}
