package com.ixlerel.dev14664.app122452;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.module.GlideModule;
import com.bumptech.glide.load.DecodeFormat;

/**
 * Specifies a GlideModule to be used for configuration of Glide.
 */
public class GlideConfiguration implements GlideModule {

    /**
     * Creates an instance of {@link GlideConfiguration}.
     */
    public GlideConfiguration() { }

    /**
     * Only the decode format is set here; every other builder setting keeps the value the builder
     * already holds.
     */
    @Override
    public final void applyOptions(final Context context, final GlideBuilder builder) {
        // Apply custom configuration options
        builder.setDecodeFormat(DecodeFormat.PREFER_ARGB_8888); // Uses 32-bit ARGB_8888 as its default configuration
    }

    /**
     * No components are replaced.
     */
    @Override
    public void registerComponents(Context context, Glide glide) {
    }
}
