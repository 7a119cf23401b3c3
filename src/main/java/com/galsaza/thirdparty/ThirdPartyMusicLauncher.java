package com.galsaza.thirdparty;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens the Ximalaya app, which plays that service when the app is set to use it rather than its
 * own pages; without the app, its store page.
 */
public class ThirdPartyMusicLauncher {
    static final String PACKAGE = "com.ximalaya.ting.android";
    private static ThirdPartyMusicLauncher instance;

    public static synchronized ThirdPartyMusicLauncher getInstance() {
        if (instance == null) {
            instance = new ThirdPartyMusicLauncher();
        }
        return instance;
    }

    public void launch(Activity activity) {
        if (activity == null) {
            return;
        }
        // getLaunchIntentForPackage returns null when the package is not installed or has no
        // launch screen.
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(PACKAGE);
        if (intent == null) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + PACKAGE));
        }
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }
}
