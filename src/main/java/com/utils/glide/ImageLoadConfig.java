/*
 * Describes one image load as a fixed set of values that GlideMgtUtil reads straight from the
 * package-private fields. Values are gathered in a builder, usually seeded with from() from an
 * existing config, and the protected constructor copies them into a new config. A built config has
 * no setters, and later builder changes do not reach it. The generic AbstractBuilder lets subclass
 * builders keep their own type through chained calls.
 */
package com.utils.glide;

/**
 * How {@link GlideMgtUtil} loads one image: caching, placeholders, size, blur and rounded corners.
 * Built with {@link #parseBuilder(ImageLoadConfig)} from a base config, usually {@link GlideMgtUtil#defConfig}.
 */
public class ImageLoadConfig {

    /** Disk cache strategies, named after what is kept. */
    public enum DiskCache {
        /**
         * GlideMgtUtil.options maps SOURCE to Glide's DATA and RESULT to RESOURCE; NONE and ALL
         * keep their names.
         */
        NONE, SOURCE, RESULT, ALL
    }

    /** A fixed size to decode the image at, in pixels. */
    public static class OverrideSize {
        /**
         * Both fields are final, so configs copied with from() can share one OverrideSize without
         * one changing the other.
         */
        private final int width;
        private final int height;

        public OverrideSize(int width, int height) {
            this.width = width;
            this.height = height;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }
    }

    boolean skipMemoryCache;
    boolean asBitmap;
    DiskCache diskCacheStrategy = DiskCache.ALL;
    int placeHolderResId;
    int errorResId;
    OverrideSize size;
    boolean blur;
    int radius;

    /**
     * Takes AbstractBuilder<?> and is protected so a subclass config can be built from its own
     * builder type; every field comes from the builder.
     */
    protected ImageLoadConfig(AbstractBuilder<?> b) {
        skipMemoryCache = b.skipMemoryCache;
        asBitmap = b.asBitmap;
        diskCacheStrategy = b.diskCacheStrategy;
        placeHolderResId = b.placeHolderResId;
        errorResId = b.errorResId;
        size = b.size;
        blur = b.blur;
        radius = b.radius;
    }

    /** A builder that starts from the values of {@code config} (none when it is null). */
    public static Builder parseBuilder(ImageLoadConfig config) {
        // With null, the builder keeps its defaults: memory cache used, ALL disk cache, and no
        // placeholder, error image, size, blur or rounding.
        return new Builder().from(config);
    }

    /**
     * The settings of an {@link ImageLoadConfig} and of its subclasses' configs;
     * {@code B} is the builder's own type, which the setters return.
     */
    public abstract static class AbstractBuilder<B extends AbstractBuilder<B>> {
        private boolean skipMemoryCache;
        private boolean asBitmap;
        private DiskCache diskCacheStrategy = DiskCache.ALL;
        private int placeHolderResId;
        private int errorResId;
        private OverrideSize size;
        private boolean blur;
        private int radius;

        @SuppressWarnings("unchecked")
        private B self() {
            // The unchecked cast holds as long as each subclass names itself as B, as Builder
            // does.
            return (B) this;
        }

        /** Takes the values of {@code config} (none when it is null). */
        public B from(ImageLoadConfig config) {
            // from() overwrites every field, so setters called before it are lost; call it first
            // and set changes after. A null config leaves the current values as they are rather
            // than resetting them.
            if (config != null) {
                skipMemoryCache = config.skipMemoryCache;
                asBitmap = config.asBitmap;
                diskCacheStrategy = config.diskCacheStrategy;
                placeHolderResId = config.placeHolderResId;
                errorResId = config.errorResId;
                size = config.size;
                blur = config.blur;
                radius = config.radius;
            }
            return self();
        }

        public B setSkipMemoryCache(boolean skipMemoryCache) {
            this.skipMemoryCache = skipMemoryCache;
            return self();
        }

        public B setAsBitmap(boolean asBitmap) {
            this.asBitmap = asBitmap;
            return self();
        }

        public B setDiskCacheStrategy(DiskCache diskCacheStrategy) {
            this.diskCacheStrategy = diskCacheStrategy;
            return self();
        }

        public B setPlaceHolderResId(int placeHolderResId) {
            this.placeHolderResId = placeHolderResId;
            return self();
        }

        public B setErrorResId(int errorResId) {
            this.errorResId = errorResId;
            return self();
        }

        public B setSize(OverrideSize size) {
            this.size = size;
            return self();
        }

        /** Blurs the loaded image (for backgrounds). */
        public B setBlur(boolean blur) {
            this.blur = blur;
            return self();
        }

        /** Rounds the image's corners by this many pixels. */
        public B setRadius(int radius) {
            this.radius = radius;
            return self();
        }
    }

    /** Builds an {@link ImageLoadConfig}. */
    public static class Builder extends AbstractBuilder<Builder> {
        public ImageLoadConfig build() {
            // Each build() makes a new config from the builder's current values, so one builder
            // can build several configs that differ in later settings.
            return new ImageLoadConfig(this);
        }
    }
}
