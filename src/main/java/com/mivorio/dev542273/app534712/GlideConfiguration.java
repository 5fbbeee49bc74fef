package com.mivorio.dev542273.app534712;

import com.bumptech.glide.d.a;
import com.bumptech.glide.f_2;

/**
 * Glide module hook that sets the default decode format on Glide's builder.
 */
public class GlideConfiguration implements a {
	@Override
	public final void a(f_2 builder) {
// Prefer ARGB_8888 when decoding images.
		builder.g = com.bumptech.glide.load.DecodeFormat.PREFER_ARGB_8888;
	}
}
