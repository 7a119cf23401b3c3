package org.lanvalia.mediaserver.audio;

import android.content.Context;

/** Starts an audio scan, as AudioScanLauncher does. */
public class d {
    public static void a(Context context, ScanCondition condition, ScanListener listener) {
        AudioScanLauncher.launch(context, condition, listener);
    }
}
