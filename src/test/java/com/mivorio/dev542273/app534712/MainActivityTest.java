/*
 * Starts the app as a launcher would and checks the gallery list in portrait and in landscape.
 * launch asks the package manager for the package's launch intent and builds the activity named
 * there through setup. It then idles the main looper so posted layout work is done before the list
 * is read. Native graphics mode lets the first test draw the window into a real bitmap.
 */
package com.mivorio.dev542273.app534712;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's start. The first test also saves the launcher's screen as target/launcher.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {

    static Activity launch() throws Exception {
        // The screen is found from the manifest's launch entry, not named in the test, so what is
        // tested follows the launcher declaration.
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // setup takes the activity through create, start and resume, and makes it visible, so its
        // views get laid out.
        Activity activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void launcherListsTheNineGalleriesAndOpensTheTappedOne() throws Exception {
        Activity activity = launch();

        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycler);
        // Nine laid-out rows means every gallery row fits on screen at once.
        assertEquals(9, list.getChildCount());
        // Default portrait keeps the single starting column.
        assertEquals(1, ((GridLayoutManager) list.getLayoutManager()).getSpanCount());
        for (int i = 0; i < 9; i++) {
            // Titles come from the string resources in GALLERIES order, numbered from 1.
            assertEquals("Gallery " + (i + 1), ((TextView) list.getChildAt(i)).getText().toString());
        }

        View root = activity.getWindow().getDecorView();
        // The bitmap matches the decor view's laid-out size. Drawing the root captures the whole
        // window.
        Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(screen));
        // The target directory must already exist, or FileOutputStream throws. try-with-resources
        // closes the file either way.
        try (FileOutputStream out = new FileOutputStream(new File("target", "launcher.png"))) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        // Row index 3 is the fourth entry of GALLERIES, which is Gallery73885.
        list.getChildAt(3).performClick();
        assertEquals(Gallery73885.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Same launch in a 640 by 360 dp landscape configuration, to check the column count.
     */
    @Test
    @Config(qualifiers = "w640dp-h360dp-land")
    public void landscapeAddsColumnsNearTheUprightColumnWidth() throws Exception {
        RecyclerView list = (RecyclerView) launch().findViewById(R.id.recycler);

        // Upright width 360 gives a 360 px column; 640 px wide fits two of about that size.
        assertEquals(2, ((GridLayoutManager) list.getLayoutManager()).getSpanCount());
    }
}
