package com.mivorio.dev542273.app534712;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Stand-in for the ad service, which is not rebuilt here. A banner is a plain bar with the word
 * "Ad", and the interstitial has no ad to show, so its action runs at once.
 */
public final class AdLoader {

    private static InterstitialHelperBase interstitial;

    private AdLoader() {
    }

    /** Banner on a grid. */
    public static void load(Activity activity, LinearLayout layout) {
        load(activity, layout, null);
    }

    /** Banner on a viewer. */
    public static void load(Activity activity, LinearLayout layout, AdPlacements.Placement placement) {
        TextView banner = new TextView(activity);
        banner.setText("Ad");
        banner.setGravity(Gravity.CENTER);
        banner.setTextColor(Color.WHITE);
        banner.setBackgroundColor(Color.rgb(0x45, 0x5a, 0x64));
        int height = Math.round(50 * activity.getResources().getDisplayMetrics().density);
        layout.addView(banner, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height));
    }

    static InterstitialHelperBase getInterstitial() {
        if (interstitial == null) {
            onInterstitialDone();
        }
        return interstitial;
    }

    /** Called each time an interstitial is done with; loads the next one. */
    static void onInterstitialDone() {
        interstitial = new PlaceholderInterstitial();
        interstitial.load();
    }

    private static final class PlaceholderInterstitial extends InterstitialHelperBase {

        @Override
        protected boolean isReady() {
            return false;
        }

        @Override
        protected boolean canShowFrom(Activity activity) {
            return false;
        }

        @Override
        protected boolean tryShow() {
            return false;
        }

        @Override
        protected void load() {
        }

        @Override
        protected int getState() {
            return InterstitialState.AFTER_CLOSE_OR_FAIL;
        }
    }
}
