package com.mivorio.dev542273.app534712;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Base for interstitial ads. Depending on getState(), it runs the caller's action before showing,
 * right after showing, after close, or after close or failure. If the ad cannot be shown, the
 * action runs at once.
 */
public abstract class InterstitialHelperBase {
	boolean enabled = true;
	protected abstract boolean isReady();
	protected abstract boolean canShowFrom(Activity activity);
	protected abstract boolean tryShow();
	protected abstract void load();
	protected void onDismissed() { }
	protected abstract int getState();

	protected final void onFinished() {
		if ((getState() == InterstitialState.AFTER_CLOSE) || (getState() == InterstitialState.AFTER_CLOSE_OR_FAIL)) {
			runPendingAction();
		}
		AdLoader.onInterstitialDone();
	}

	private void runPendingAction() {
		if (pendingAction != null) {
			pendingAction.run();
			// Cleared after running, so each action runs at most once across show, onFinished and
			// onFailed.
			pendingAction = null;
		}
	}

	protected final void onFailed() {
		if (getState() == InterstitialState.AFTER_CLOSE_OR_FAIL) {
			runPendingAction();
		}
		AdLoader.onInterstitialDone();
	}

	private Runnable pendingAction;

	public final boolean show(Runnable action) {

		// Stored first so every later path can reach it. After a BEFORE_SHOW run, the check below
		// finds it already null.
		pendingAction = action;

		// Run the action before showing the ad, if configured so.
		if (getState() == InterstitialState.BEFORE_SHOW) {
			runPendingAction();
			AdLoader.onInterstitialDone();
		}

		// Show the ad itself
		boolean result = tryShow();

		// If the ad wasn't shown, or the action runs right after showing, run the pending action
		if (!result || (getState() == InterstitialState.AFTER_SHOW)) {
			runPendingAction();
			AdLoader.onInterstitialDone();
		}

		return result;
	}

	static Context appContext;
	static AudioItem pendingAudio;
	static boolean isWaitingForAudio;
	static AudioServiceReceiver audioReceiver;
	public static class AudioServiceReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Check action just to make sure this is the right kind of intent.
			if ( (intent != null) && "".equals(intent.getAction())) {
				String state = intent.getStringExtra("");
				AudioPlayback.State audioState = AudioPlayback.State.valueOf(state);

				switch (audioState){
					case Paused: {
						// Audio is recorded only on Paused and only while waiting. The flag is
						// then cleared, so later pauses are ignored.
						if (isWaitingForAudio) {
							pendingAudio = intent.getParcelableExtra("");
							isWaitingForAudio = false;
						}
					}
				}
			}
		}
	}
}
