package com.mivorio.dev542273.app534712;

import android.app.Activity;

/**
 * A gallery's id is the number in its screens' class names, 73882 for Gallery73882 and
 * Gallery73882_Content.
 */
public final class GalleryIdResolver {

    private GalleryIdResolver() {
    }

    public static int resolve(Activity activity) {
        return Integer.parseInt(activity.getClass().getSimpleName().replaceAll("\\D", ""));
    }
}
