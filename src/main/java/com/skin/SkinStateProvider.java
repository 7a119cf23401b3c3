/*
 * Gives a new one-element state array on each call, so a caller may change it without affecting
 * others.
 */
package com.skin;

/**
 * The view states in which the skin shows its highlighted drawables.
 */
public class SkinStateProvider {

    /** The state set of a highlighted control: pressed. */
    public static int[] currentState() {
        return new int[]{android.R.attr.state_pressed};
    }
}
