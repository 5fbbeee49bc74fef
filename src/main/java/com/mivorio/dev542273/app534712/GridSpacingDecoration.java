/*
 * Gives each RecyclerView cell the same inset on all four sides, one dp converted to pixels, so
 * two neighbouring cells end up two dp apart and the outer cells sit one dp from the edge.
 */
package com.mivorio.dev542273.app534712;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Even gap around every grid cell, one dp on each side.
 */
public class GridSpacingDecoration extends RecyclerView.ItemDecoration {

    private final int spacing;

    public GridSpacingDecoration(Context context) {
        // Density is pixels per dp, so rounding it gives one dp in whole pixels: 3 on a density-3
        // screen, and 1 on a density-0.75 screen, where 0.75 rounds up.
        spacing = Math.round(context.getResources().getDisplayMetrics().density);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(spacing, spacing, spacing, spacing);
    }
}
