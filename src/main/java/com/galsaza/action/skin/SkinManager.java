/*
 * A plain holder for a loaded skin's Resources and package name, with no logic of its own. Both
 * fields are null until set, and each is set independently.
 */
package com.galsaza.action.skin;

import android.content.res.Resources;

/**
 * Holds the installed colour skin: its package's resources and name.
 */
public class SkinManager {
    private Resources resources;
    private String packageName;

    public Resources getResources() {
        return resources;
    }

    public void setResources(Resources resources) {
        this.resources = resources;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }
}
