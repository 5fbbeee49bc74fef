package com.mivorio.dev542273.app534712;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The viewers' pager.
 */
public class PhotoViewPager extends ViewPager {

    /** Cleared by the viewers when a page is selected. */
    public Object pendingTarget;

    public PhotoViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
