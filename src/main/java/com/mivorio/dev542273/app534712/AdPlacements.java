package com.mivorio.dev542273.app534712;

/**
 * Where a banner is shown.
 */
public final class AdPlacements {

    public enum Placement {
        CONTENT
    }

    private AdPlacements() {
    }
}
