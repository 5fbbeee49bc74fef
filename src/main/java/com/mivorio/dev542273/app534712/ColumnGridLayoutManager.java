/*
 * Grid layout manager that works out its span count again from the width of the RecyclerView it is
 * attached to. On attach it keeps a weak reference to the view and calls calculateSpanCount with
 * the current count. If the view has no width yet, a one-shot global layout listener repeats the
 * calculation after layout. The setSpanCount override records every count in the spanCount field,
 * so each recalculation starts from the last count applied, not the constructor's. The reference
 * is cleared on detach, so a calculation made while detached returns its input unchanged.
 */
package com.mivorio.dev542273.app534712;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewTreeObserver;

import java.lang.ref.WeakReference;

public class ColumnGridLayoutManager extends GridLayoutManager {

    /**
     * Weak so the manager does not keep a detached view alive; it stays empty until
     * onAttachedToWindow runs.
     */
    protected WeakReference<RecyclerView> recyclerViewRef = new WeakReference<>(null);

    protected int spanCount;

    public ColumnGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    protected final int calculateSpanCount(int defaultSpanCount) {
        RecyclerView recyclerView = recyclerViewRef.get();

        if (recyclerView == null) {
            return defaultSpanCount;
        }

        if (recyclerView.getWidth() == 0) {
            // Not laid out yet: recalculate once the width is known
            recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new SpanCountListener(recyclerView));
        } else {
            Context context = recyclerView.getContext();

            if (DisplayUtils.shouldAdjustColumns(context))  {
                int available = recyclerView.getWidth();
                int columnSize = DisplayUtils.getScreenWidth(context) / defaultSpanCount;

                // The search tries at most nine counts, from defaultSpanCount up to
                // defaultSpanCount + 8.
                int spanRange = 9;

                int minDiff = Integer.MAX_VALUE;
                int bestSpanCount = defaultSpanCount;

                int previousDiff = Integer.MAX_VALUE;

                // Pick the span count whose item width is closest to the target column size
                for (int i = 0; i < spanRange; i++) {

                    int spanCount = defaultSpanCount + i;

                    int itemWidth = available / spanCount;

                    // Example: a screen width of 1080 and a default of 3 give a columnSize of 360.
                    // With 1000 available, a count of 3 gives 333 (diff 27) and 4 gives 250 (diff
                    // 110). That diff exceeds the previous one, so the loop stops and 3 is
                    // returned.
                    int diff = Math.abs(itemWidth - columnSize);

                    if (diff < minDiff) {
                        bestSpanCount = spanCount;
                        minDiff = diff;
                    } else if (diff > previousDiff) {
                        break;
                    }

                    previousDiff = diff;
                }

                return bestSpanCount;
            } else {
                recyclerView.getWidth();
            }
        }

        return defaultSpanCount;
    }

    @Override
    public void onAttachedToWindow(RecyclerView view) {
        super.onAttachedToWindow(view);

        recyclerViewRef = new WeakReference<>(view);

        setSpanCount(calculateSpanCount(spanCount));
    }

    @Override
    public void onDetachedFromWindow(RecyclerView view, RecyclerView.Recycler recycler) {
        super.onDetachedFromWindow(view, recycler);

        recyclerViewRef = new WeakReference<>(null);
    }

    @Override
    public void setSpanCount(int spanCount) {
        super.setSpanCount(spanCount);

        this.spanCount = spanCount;
    }

    protected final class SpanCountListener implements ViewTreeObserver.OnGlobalLayoutListener {

        private RecyclerView recyclerView;

        public SpanCountListener(RecyclerView recyclerView) {
            this.recyclerView = recyclerView;
        }

        @Override
        public final void onGlobalLayout() {
            RecyclerView recyclerView = this.recyclerView;

            // removeOnGlobalLayoutListener exists only from API 16, so older devices use the
            // older-named method. Removing the listener first makes it fire once.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                recyclerView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            } else {
                recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }

            ((GridLayoutManager) this.recyclerView.getLayoutManager()).setSpanCount(calculateSpanCount(spanCount));
        }
    }

}
