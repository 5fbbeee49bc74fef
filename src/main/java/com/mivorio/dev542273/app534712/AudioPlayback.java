package com.mivorio.dev542273.app534712;

/**
 * Playback states that the audio service broadcasts, read by
 * InterstitialHelperBase.AudioServiceReceiver.
 */
public final class AudioPlayback {

    public enum State {
        Playing,
        Paused
    }

    private AudioPlayback() {
    }
}
