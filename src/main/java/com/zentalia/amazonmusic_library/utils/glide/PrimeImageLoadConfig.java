/*
 * Gives the Prime screens their own ImageLoadConfig type, which can only be made through its
 * Builder.
 */
package com.zentalia.amazonmusic_library.utils.glide;

import com.utils.glide.ImageLoadConfig;

/**
 * How a Prime image is loaded: an {@link ImageLoadConfig} whose builder gives this type.
 */
public class PrimeImageLoadConfig extends ImageLoadConfig {

    /**
     * Private, so build() is the only way to get an instance.
     */
    private PrimeImageLoadConfig(Builder builder) {
        super(builder);
    }

    /** A builder that starts from the values of config. */
    public static Builder parseBuilder(PrimeImageLoadConfig config) {
        return new Builder().from(config);
    }

    /**
     * Passes itself as the type argument so that chained setters return this Builder and the chain
     * can end in build().
     */
    public static class Builder extends AbstractBuilder<Builder> {
        public PrimeImageLoadConfig build() {
            return new PrimeImageLoadConfig(this);
        }
    }
}
