/*
 * Refers to the very array R.styleable.MyVoiceAnimView, so indices read through it match the
 * generated ones.
 */
package com.galsaza;

import com.galsaza.qasplayer.R;

/**
 * Attribute sets of the app's custom views, for obtainStyledAttributes.
 */
public class AttrIds {
    public static class Styleables {
        /** voiceAnimColor, voiceAnimCount, voiceAnimInterval, voiceAnimWidth: indices 0 to 3. */
        public static final int[] MyVoiceAnimView = R.styleable.MyVoiceAnimView;
    }
}
