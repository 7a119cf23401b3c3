/*
 * Fixes ImageLoadConfig's self-typed builder to this subtype, so build() returns a
 * TuneInImageLoadConfig. The private constructor leaves Builder as the only way to create one.
 */
package com.zentalia.tuneIn.utils.glide;

import com.utils.glide.ImageLoadConfig;

/**
 * How a TuneIn image is loaded: an {@link ImageLoadConfig} whose builder gives this type.
 */
public class TuneInImageLoadConfig extends ImageLoadConfig {

    private TuneInImageLoadConfig(Builder builder) {
        super(builder);
    }

    /** A builder that starts from the values of config. */
    public static Builder parseBuilder(TuneInImageLoadConfig config) {
        return new Builder().from(config);
    }

    /**
     * Passing Builder as AbstractBuilder's type argument makes the inherited setters return
     * Builder, so a chain of calls ends at this build().
     */
    public static class Builder extends AbstractBuilder<Builder> {
        public TuneInImageLoadConfig build() {
            return new TuneInImageLoadConfig(this);
        }
    }
}
