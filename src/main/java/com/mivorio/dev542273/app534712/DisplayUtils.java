package com.mivorio.dev542273.app534712;

import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;

/**
 * Screen measures for ColumnGridLayoutManager.
 */
public final class DisplayUtils {

    private DisplayUtils() {
    }

    /**
     * Width of the screen held upright, in pixels, so columns keep one size in both orientations.
     */
    public static int getScreenWidth(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return Math.min(metrics.widthPixels, metrics.heightPixels);
    }

    /**
     * Columns are added in landscape, where the grid is wider than the upright screen.
     */
    public static boolean shouldAdjustColumns(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }
}
