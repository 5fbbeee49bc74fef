package com.mivorio.dev542273.app534712;

/**
 * When InterstitialHelperBase runs the caller's action, as returned by getState().
 */
public final class InterstitialState {

    public static final int BEFORE_SHOW = 0;
    public static final int AFTER_SHOW = 1;
    public static final int AFTER_CLOSE = 2;
    public static final int AFTER_CLOSE_OR_FAIL = 3;

    private InterstitialState() {
    }
}
