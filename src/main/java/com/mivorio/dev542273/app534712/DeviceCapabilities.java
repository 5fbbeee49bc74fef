package com.mivorio.dev542273.app534712;

import android.app.WallpaperManager;
import android.os.Build;

/**
 * What this device lets the app do.
 */
public final class DeviceCapabilities {

    private DeviceCapabilities() {
    }

    /**
     * True where the system has no wallpaper, or does not let this user change it.
     */
    public static boolean isWallpaperUnsupported() {
        WallpaperManager manager = WallpaperManager.getInstance(MivorioApplication.getInstance());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return !manager.isWallpaperSupported() || !manager.isSetWallpaperAllowed();
        }
        return false;
    }
}
