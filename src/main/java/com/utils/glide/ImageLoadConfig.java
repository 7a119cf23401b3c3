package com.utils.glide;

/**
 * How {@link GlideMgtUtil} loads one image: caching, placeholders, size, blur and rounded corners.
 * Built with {@link #parseBuilder(ImageLoadConfig)} from a base config, usually {@link GlideMgtUtil#defConfig}.
 */
public class ImageLoadConfig {

    /** Disk cache strategies, named after what is kept. */
    public enum DiskCache {
        NONE, SOURCE, RESULT, ALL
    }

    /** A fixed size to decode the image at, in pixels. */
    public static class OverrideSize {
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

    private ImageLoadConfig(Builder b) {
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
        Builder b = new Builder();
        if (config != null) {
            b.skipMemoryCache = config.skipMemoryCache;
            b.asBitmap = config.asBitmap;
            b.diskCacheStrategy = config.diskCacheStrategy;
            b.placeHolderResId = config.placeHolderResId;
            b.errorResId = config.errorResId;
            b.size = config.size;
            b.blur = config.blur;
            b.radius = config.radius;
        }
        return b;
    }

    /** Builds an {@link ImageLoadConfig}. */
    public static class Builder {
        private boolean skipMemoryCache;
        private boolean asBitmap;
        private DiskCache diskCacheStrategy = DiskCache.ALL;
        private int placeHolderResId;
        private int errorResId;
        private OverrideSize size;
        private boolean blur;
        private int radius;

        public Builder setSkipMemoryCache(boolean skipMemoryCache) {
            this.skipMemoryCache = skipMemoryCache;
            return this;
        }

        public Builder setAsBitmap(boolean asBitmap) {
            this.asBitmap = asBitmap;
            return this;
        }

        public Builder setDiskCacheStrategy(DiskCache diskCacheStrategy) {
            this.diskCacheStrategy = diskCacheStrategy;
            return this;
        }

        public Builder setPlaceHolderResId(int placeHolderResId) {
            this.placeHolderResId = placeHolderResId;
            return this;
        }

        public Builder setErrorResId(int errorResId) {
            this.errorResId = errorResId;
            return this;
        }

        public Builder setSize(OverrideSize size) {
            this.size = size;
            return this;
        }

        /** Blurs the loaded image (for backgrounds). */
        public Builder setBlur(boolean blur) {
            this.blur = blur;
            return this;
        }

        /** Rounds the image's corners by this many pixels. */
        public Builder setRadius(int radius) {
            this.radius = radius;
            return this;
        }

        public ImageLoadConfig build() {
            return new ImageLoadConfig(this);
        }
    }
}
