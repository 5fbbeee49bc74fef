/*
 * Glide module that asks Glide to decode images in ARGB_8888 rather than its default format, and
 * registers no extra components.
 */
package com.mivorio.dev542273.app534712;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.module.GlideModule;

public class GlideConfiguration implements GlideModule {
	@Override
	public final void applyOptions(Context context, GlideBuilder builder) {
// Prefer ARGB_8888 when decoding images.
		builder.setDecodeFormat(com.bumptech.glide.load.DecodeFormat.PREFER_ARGB_8888);
	}

	@Override
	public void registerComponents(Context context, Glide glide) {
	}
}
