/*
 * Wraps up to three bit masks in a fixed order and answers single-bit questions on them.
 */
package com.galsaza.model.capability;

/**
 * A device's capability masks as the status reports them: the first mask (capability, or the
 * language mask), then play-mode support (plm_support) and the streams mask, where given.
 */
public class CapabilityBits {
    final long[] masks;

    public CapabilityBits(long... masks) {
        this.masks = masks;
    }

    /** Whether bit index is set in mask number which; a missing mask has no bits. */
    boolean isSet(int which, int index) {
        // Indexes outside 0..63 return false, since Java would wrap a long shift by 64 to a shift
        // by 0. Example with masks {5}: bit 2 gives (5 >>> 2) & 1 = 1, so true; mask 1 is missing,
        // so false.
        return which < masks.length && index >= 0 && index < 64 && ((masks[which] >>> index) & 1L) == 1L;
    }
}
