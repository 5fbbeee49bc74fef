package com.mivorio.dev542273.app534712;

/**
 * Largest bitmap the device can draw. Starts at a size every device draws, and is raised by
 * MaxTextureSizeLinearLayout from the first hardware-accelerated canvas.
 */
public final class TextureLimits {

    static int maxBitmapWidth = 2048;
    static int maxBitmapHeight = 2048;

    private TextureLimits() {
    }
}
