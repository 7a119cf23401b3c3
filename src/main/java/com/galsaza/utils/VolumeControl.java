/*
 * Points the activity's volume keys at the music stream for as long as that activity is in front;
 * a null activity is ignored.
 */
package com.galsaza.utils;

import android.app.Activity;
import android.media.AudioManager;

/**
 * Makes the phone's volume keys change the music volume while a screen is shown.
 */
public class VolumeControl {

    public static void setVolumeStreamMusic(Activity activity) {
        if (activity != null) {
            activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        }
    }
}
