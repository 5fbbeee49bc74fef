package com.mivorio.dev542273.app534712;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

/**
 * Picks the route by which a photo becomes the wallpaper: the "set as" chooser, the system's
 * wallpaper chooser, or streaming the photo to WallpaperManager.
 */
public final class WallpaperHelper {

    private WallpaperHelper() {
    }

    /**
     * True when an app takes images through ACTION_ATTACH_DATA, so the "set as" chooser is used
     * even where the API level alone would stream the photo.
     */
    public static boolean prefersChooser() {
        Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
        intent.setType("image/*");
        return !getPackageManager().queryIntentActivities(intent, 0).isEmpty();
    }

    /**
     * True when an app takes the system's set-wallpaper intent.
     */
    public static boolean canOpenWallpaperChooser() {
        return new Intent(Intent.ACTION_SET_WALLPAPER).resolveActivity(getPackageManager()) != null;
    }

    public static void openWallpaperChooser(Activity activity) {
        activity.startActivity(new Intent(Intent.ACTION_SET_WALLPAPER));
    }

    private static PackageManager getPackageManager() {
        return MivorioApplication.getInstance().getPackageManager();
    }
}
