package android.app.wallpaper;

/**
 * Empty stand-in for an Android 16 class that Robolectric 4.18.1's ShadowWallpaperManager names in
 * a method; without it WallpaperManager cannot load on SDK 35. Tests only.
 */
public final class WallpaperDescription {
}
