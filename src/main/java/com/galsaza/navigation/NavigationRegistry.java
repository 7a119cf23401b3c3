/*
 * Eager singleton, created when the class loads; init must be given a non-null context and keeps
 * only that context's application context.
 */
package com.galsaza.navigation;

import android.content.Context;

/**
 * Plain stand-in for the voice-assistant navigation module's registry, which this build does not
 * carry (like {@link NavigationManager}): it keeps the context it is started with and registers no
 * pages.
 */
public class NavigationRegistry {
    private static final NavigationRegistry INSTANCE = new NavigationRegistry();
    private Context context;

    private NavigationRegistry() {
    }

    public static NavigationRegistry getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        // Keeping the application context rather than the one passed in avoids holding an Activity
        // for the life of the process.
        this.context = context.getApplicationContext();
    }
}
