/*
 * Linear layout that, on its first hardware-accelerated draw on API 14 and later, records the
 * canvas's maximum bitmap width and height in TextureLimits, then turns its own drawing off.
 */
package com.mivorio.dev542273.app534712;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class MaxTextureSizeLinearLayout extends LinearLayout {
	public MaxTextureSizeLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Layouts skip onDraw by default; turning drawing on is what lets the limits be read.
		setWillNotDraw(false);
	}

	public MaxTextureSizeLinearLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setWillNotDraw(false);
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Software canvases are skipped, so drawing stays on until a hardware-accelerated frame
		// arrives.
		if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) && canvas.isHardwareAccelerated()) {
			TextureLimits.maxBitmapWidth = canvas.getMaximumBitmapWidth();
			TextureLimits.maxBitmapHeight = canvas.getMaximumBitmapHeight();
			// Once the limits are recorded, drawing is turned back off, so later frames skip onDraw.
			setWillNotDraw(true);
		}
	}
}
