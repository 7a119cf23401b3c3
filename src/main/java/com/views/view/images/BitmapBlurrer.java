/*
 * Blurs a bitmap with a running-sum box blur, run three times over rows and then columns. The
 * context overload shrinks the picture to a quarter each way and uses radius 15. The other
 * overload picks the target bitmap, reads its pixels and ping-pongs between two arrays through
 * boxBlur before writing them back.
 */
package com.views.view.images;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Blurs bitmaps in plain Java: three box-blur passes each way, which come close to a Gaussian blur.
 */
public class BitmapBlurrer {

    /** Blurs a cover for a page background: scaled down first, then blurred. */
    public static Bitmap blur(Bitmap bitmap, Context context) {
        if (bitmap == null) {
            return null;
        }
        // A quarter size cuts the work about sixteen-fold; Math.max keeps each side at least one
        // pixel.
        Bitmap small = Bitmap.createScaledBitmap(bitmap, Math.max(1, bitmap.getWidth() / 4),
                Math.max(1, bitmap.getHeight() / 4), true);
        // Only a bitmap made by the scaling may be overwritten; if scaling handed back the
        // caller's bitmap, it is copied instead.
        return blur(small, 15, small != bitmap);
    }

    /**
     * Blurs {@code source} by {@code radius} pixels. With {@code canReuseInBitmap} the source's
     * pixels are replaced, else a copy is blurred.
     */
    public static Bitmap blur(Bitmap source, int radius, boolean canReuseInBitmap) {
        if (source == null) {
            return null;
        }
        // An immutable source is always copied, since setPixels needs a mutable bitmap.
        Bitmap bitmap = canReuseInBitmap && source.isMutable() ? source
                : source.copy(Bitmap.Config.ARGB_8888, true);
        if (bitmap == null || radius < 1) {
            return bitmap;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pix = new int[w * h];
        int[] tmp = new int[w * h];
        bitmap.getPixels(pix, 0, w, 0, 0, w, h);
        // Three passes of a third of the radius approach the requested spread: radius 15 gives r =
        // 5, an 11-pixel window.
        int r = Math.max(1, radius / 3);
        for (int pass = 0; pass < 3; pass++) {
            boxBlur(pix, tmp, w, h, r, true);
            // Rows go from pix to tmp and columns from tmp back to pix, so each pair of passes
            // ends in pix.
            boxBlur(tmp, pix, w, h, r, false);
        }
        bitmap.setPixels(pix, 0, w, 0, 0, w, h);
        return bitmap;
    }

    /** One box blur along rows (horizontal) or columns, from {@code in} into {@code out}. */
    private static void boxBlur(int[] in, int[] out, int w, int h, int r, boolean horizontal) {
        int lines = horizontal ? h : w;
        int len = horizontal ? w : h;
        int div = 2 * r + 1;
        for (int line = 0; line < lines; line++) {
            int sa = 0, sr = 0, sg = 0, sb = 0;
            // Seeds the window for pixel 0; indices below zero clamp to the edge, so the first
            // pixel counts r extra times.
            for (int i = -r; i <= r; i++) {
                int p = in[index(line, clamp(i, len), w, horizontal)];
                // The unsigned shift keeps alpha positive; a signed shift would make alpha over
                // 127 negative.
                sa += p >>> 24; sr += (p >> 16) & 0xff; sg += (p >> 8) & 0xff; sb += p & 0xff;
            }
            for (int i = 0; i < len; i++) {
                out[index(line, i, w, horizontal)] = ((sa / div) << 24) | ((sr / div) << 16) | ((sg / div) << 8) | (sb / div);
                // Slides the window by adding the pixel entering at i+r+1 and dropping the one
                // leaving at i-r, so each output costs the same whatever r is.
                int pIn = in[index(line, clamp(i + r + 1, len), w, horizontal)];
                int pOut = in[index(line, clamp(i - r, len), w, horizontal)];
                sa += (pIn >>> 24) - (pOut >>> 24);
                sr += ((pIn >> 16) & 0xff) - ((pOut >> 16) & 0xff);
                sg += ((pIn >> 8) & 0xff) - ((pOut >> 8) & 0xff);
                sb += (pIn & 0xff) - (pOut & 0xff);
            }
        }
    }

    private static int clamp(int i, int len) {
        return i < 0 ? 0 : (i >= len ? len - 1 : i);
    }

    private static int index(int line, int i, int w, boolean horizontal) {
        return horizontal ? line * w + i : i * w + line;
    }
}
