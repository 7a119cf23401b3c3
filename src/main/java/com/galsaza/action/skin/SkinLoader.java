/*
 * Runs a skin load as an AsyncTask: the start is reported before work begins, read() opens the
 * package on a background thread, and the result is reported from onPostExecute. read() returns a
 * two-element array, Resources then package name, which onPostExecute unpacks; null means failure.
 * A null callback still performs the load but reports nothing.
 */
package com.galsaza.action.skin;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.os.AsyncTask;

import java.io.File;
import java.lang.reflect.Method;

/**
 * Loads a colour skin package (an .apk of resources) from a file, off the main thread, and hands
 * its resources and package name to a callback on the main thread.
 */
public class SkinLoader {

    /** Told when a load starts, and how it ended. */
    public interface Callback {
        void onLoadStarted();

        void onLoaded(String skinPath, Resources resources, String packageName);

        void onLoadFailed();
    }

    public static void load(final Context context, final String skinPath, final Callback callback) {
        // onPreExecute and onPostExecute run on the main thread, so all callback methods do too.
        // Only doInBackground runs off it.
        new AsyncTask<Void, Void, Object[]>() {
            @Override
            protected void onPreExecute() {
                if (callback != null) {
                    callback.onLoadStarted();
                }
            }

            @Override
            protected Object[] doInBackground(Void... params) {
                return read(context, skinPath);
            }

            @Override
            protected void onPostExecute(Object[] result) {
                if (callback == null) {
                    return;
                }
                if (result == null) {
                    callback.onLoadFailed();
                } else {
                    callback.onLoaded(skinPath, (Resources) result[0], (String) result[1]);
                }
            }
        }.execute();
    }

    /** The package's resources and name, or null where the file is missing or not a package. */
    static Object[] read(Context context, String skinPath) {
        if (skinPath == null || !new File(skinPath).isFile()) {
            return null;
        }
        try {
            // Flag 0 asks for no extra package details. A file the package manager cannot parse
            // gives null.
            PackageInfo info = context.getPackageManager().getPackageArchiveInfo(skinPath, 0);
            if (info == null) {
                return null;
            }
            // The AssetManager instance and its addAssetPath method are reached through
            // reflection. Any reflective failure lands in the catch below and returns null.
            AssetManager assets = AssetManager.class.newInstance();
            Method addAssetPath = AssetManager.class.getMethod("addAssetPath", String.class);
            addAssetPath.invoke(assets, skinPath);
            Resources base = context.getResources();
            // Using the app's display metrics and configuration makes qualified resources in the
            // skin resolve the same way as the app's own.
            Resources res = new Resources(assets, base.getDisplayMetrics(), base.getConfiguration());
            return new Object[]{res, info.packageName};
        } catch (Exception e) {
            return null;
        }
    }
}
