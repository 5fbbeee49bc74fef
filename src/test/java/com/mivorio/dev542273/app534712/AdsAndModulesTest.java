/*
 * Tests when the interstitial runs the caller's action, that the banner slot fills on a grid and
 * on a viewer, that Glide finds the app's module in the manifest, and how the audio receiver
 * handles the wait flag. The interstitial checks drive a scripted InterstitialHelperBase subclass
 * through show and then onFinished or onFailed. Each step is logged into one list. The position of
 * "action" relative to "shown" and to the "|" written after show returns tells exactly when the
 * action ran.
 */
package com.mivorio.dev542273.app534712;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.module.GlideModule;
import com.bumptech.glide.module.ManifestParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdsAndModulesTest {

    /** An interstitial whose state and show result the test sets; it logs what happens. */
    private static final class ScriptedInterstitial extends InterstitialHelperBase {
        /**
         * The InterstitialState value returned from getState, which picks when the action runs.
         */
        final int state;
        /**
         * What tryShow reports. False acts as a failed show.
         */
        final boolean shows;
        final List<String> log;

        ScriptedInterstitial(int state, boolean shows, List<String> log) {
            this.state = state;
            this.shows = shows;
            this.log = log;
        }

        @Override protected boolean isReady() { return true; }
        @Override protected boolean canShowFrom(Activity activity) { return true; }
        /**
         * Logs the show attempt before returning the scripted result, so the log records whether
         * the action ran before or after it.
         */
        @Override protected boolean tryShow() { log.add("shown"); return shows; }
        @Override protected void load() { }
        @Override protected int getState() { return state; }
    }

    /** What happened, in order, when an interstitial in this state is shown and then ends. */
    private static String run(int state, boolean shows, boolean closes) {
        final List<String> log = new ArrayList<>();
        ScriptedInterstitial interstitial = new ScriptedInterstitial(state, shows, log);
        interstitial.show(new Runnable() {
            @Override
            public void run() {
                log.add("action");
            }
        });
        // Marks the point where show has returned. Entries after it happened in onFinished or
        // onFailed.
        log.add("|");
        // Ended twice, so an action that ran again would show
        for (int i = 0; i < 2; i++) {
            if (closes) {
                interstitial.onFinished();
            } else {
                interstitial.onFailed();
            }
        }
        // Joins the entries with spaces so a whole sequence compares as one string.
        return String.join(" ", log);
    }

    @Test
    public void theActionRunsOnceAtTheMomentTheStateNames() {
        // With BEFORE_SHOW the action is logged before the show attempt.
        assertEquals("action shown |", run(InterstitialState.BEFORE_SHOW, true, true));
        assertEquals("shown action |", run(InterstitialState.AFTER_SHOW, true, true));
        assertEquals("shown | action", run(InterstitialState.AFTER_CLOSE, true, true));
        // AFTER_CLOSE with a failed ad never runs the action, even after two onFailed calls.
        assertEquals("shown |", run(InterstitialState.AFTER_CLOSE, true, false));
        // AFTER_CLOSE_OR_FAIL runs the action once on failure, though onFailed is called twice.
        assertEquals("shown | action", run(InterstitialState.AFTER_CLOSE_OR_FAIL, true, false));
        // An ad that cannot be shown runs the action at once
        assertEquals("shown action |", run(InterstitialState.AFTER_CLOSE, false, true));
    }

    @Test
    public void gridsAndViewersShowTheBanner() {
        // A grid screen and a viewer screen. AdLoader.load should add exactly one "Ad" bar to the
        // contentAdLayout slot of each.
        for (Activity screen : new Activity[] { Robolectric.setupActivity(Gallery73889.class), Robolectric.setupActivity(Gallery73885_Content.class) }) {
            LinearLayout slot = (LinearLayout) screen.findViewById(R.id.contentAdLayout);
            assertEquals(1, slot.getChildCount());
            assertEquals("Ad", ((TextView) slot.getChildAt(0)).getText().toString());
        }
    }

    @Test
    public void glideFindsTheModuleInTheManifest() {
        boolean found = false;
        for (GlideModule module : new ManifestParser(RuntimeEnvironment.getApplication()).parse()) {
            // The |= keeps found true once any parsed module is the app's GlideConfiguration.
            found |= module instanceof GlideConfiguration;
        }
        assertTrue(found);
    }

    @Test
    public void theAudioReceiverTakesAPauseOnlyWhileWaiting() {
        InterstitialHelperBase.AudioServiceReceiver receiver = new InterstitialHelperBase.AudioServiceReceiver();
        // The state travels as the enum's name in an extra, as the receiver reads it.
        Intent playing = new Intent("").putExtra("", AudioPlayback.State.Playing.name());
        Intent paused = new Intent("").putExtra("", AudioPlayback.State.Paused.name());

        // The flag is static and shared, so it is set first. The receiver changes it only while
        // waiting.
        InterstitialHelperBase.isWaitingForAudio = true;
        receiver.onReceive(RuntimeEnvironment.getApplication(), playing);
        // A Playing broadcast leaves the wait in place.
        assertTrue(InterstitialHelperBase.isWaitingForAudio);

        receiver.onReceive(RuntimeEnvironment.getApplication(), paused);
        // Paused ends the wait by clearing the flag.
        assertFalse(InterstitialHelperBase.isWaitingForAudio);
    }
}
