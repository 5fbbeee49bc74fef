package com.mivorio.dev542273.app534712;

import android.app.Activity;
import android.content.Intent;

/**
 * Starts a screen behind an interstitial: the screen opens when the interstitial is done, or at
 * once when none could be shown.
 */
public final class IntentLauncher {

    private IntentLauncher() {
    }

    public static void launch(final Activity activity, final Intent intent) {
        AdLoader.getInterstitial().show(new Runnable() {
            @Override
            public void run() {
                activity.startActivity(intent);
            }
        });
    }
}
