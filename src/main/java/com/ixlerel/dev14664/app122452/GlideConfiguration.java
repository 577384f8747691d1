package com.ixlerel.dev14664.app122452;

import com.bumptech.glide.d.a;
import com.bumptech.glide.f_2;
import com.bumptech.glide.load.DecodeFormat;

/**
 * Specifies a GlideModule to be used for configuration of Glide.
 */
public class GlideConfiguration implements a {

    /**
     * Creates an instance of {@link GlideConfiguration}.
     */
    public GlideConfiguration() { }

    /**
     * Only the decode format is set here; every other builder setting keeps the value the builder
     * already holds.
     */
    @Override
    public final void a(final f_2 builder) {
        // Apply custom configuration options
        builder.g = DecodeFormat.PREFER_ARGB_8888; // Uses 32-bit ARGB_8888 as its default configuration
    }
}
