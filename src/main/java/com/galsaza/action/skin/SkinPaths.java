/*
 * Computes the skin folder path once, on first use of the class, so WAApplication.instance must
 * already exist. The trailing separator lets a file name be appended directly, e.g. skinDirectory
 * + "skin_white.apk".
 */
package com.galsaza.action.skin;

import java.io.File;

import com.galsaza.app.WAApplication;

/**
 * Where the colour skin packages (skin_black.apk, skin_violet.apk, skin_white.apk) are kept: the
 * "skin" folder of the app's files, ending with a separator.
 */
public class SkinPaths {
    public static final String skinDirectory = new File(WAApplication.instance.getFilesDir(), "skin").getAbsolutePath() + File.separator;
}
