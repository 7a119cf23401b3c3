/*
 * Singleton over an "albumart" folder in the app's cache directory. Each source path maps to one
 * cache file: saveFile copies the source there, getFile and getFilePath look that file up, and
 * clearCache deletes the folder's contents.
 */
package com.galsaza.utils;

import android.content.Context;

import com.galsaza.app.WAApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies of local album-art files in the app's cache folder, which the phone's media server hands
 * to the speakers. The folder is emptied at every launch.
 */
public class DiskCache {
    private static final String DIR = "albumart";
    private static DiskCache instance;
    private final File dir;

    /**
     * Only the folder path is set here; saveFile creates the folder when it is needed.
     */
    private DiskCache(Context context) {
        dir = new File(context.getCacheDir(), DIR);
    }

    public static synchronized DiskCache getInstance(Context context) {
        if (instance == null) {
            // Keeps the application context, so the singleton holds no activity.
            instance = new DiskCache(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Deletes every cached file.
     */
    public static void clearCache() {
        if (WAApplication.instance == null) {
            return;
        }
        // Deletes only entries directly in the folder and ignores each delete result. A missing
        // folder gives null, and then nothing happens.
        File[] files = getInstance(WAApplication.instance).dir.listFiles();
        if (files != null) {
            for (File f : files) {
                f.delete();
            }
        }
    }

    private File cacheFile(String sourcePath) {
        String name = new File(sourcePath).getName();
        int dot = name.lastIndexOf('.');
        String ext = dot >= 0 ? name.substring(dot) : "";
        // The name is the path's hashCode in hex plus the source's extension, so one path always
        // maps to the same file. "/music/a/cover.jpg" gives a hex name ending in ".jpg", and a
        // name with no dot gets no extension.
        return new File(dir, Integer.toHexString(sourcePath.hashCode()) + ext);
    }

    /**
     * The cached copy of sourcePath, or null when there is none yet.
     */
    public File getFile(String sourcePath) {
        File f = cacheFile(sourcePath);
        // Null tells the caller to run saveFile first.
        return f.exists() ? f : null;
    }

    /**
     * The path the cached copy of sourcePath has (or will have).
     */
    public String getFilePath(String sourcePath) {
        // Works whether or not the copy exists yet.
        return cacheFile(sourcePath).getAbsolutePath();
    }

    /**
     * Copies sourcePath into the cache; false when it cannot be read or written.
     */
    public boolean saveFile(String sourcePath) {
        // Creates the folder on the first save, and again if it has been removed.
        if (!dir.exists() && !dir.mkdirs()) {
            return false;
        }
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(sourcePath);
            // An earlier copy of the same source is overwritten.
            out = new FileOutputStream(cacheFile(sourcePath));
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            try {
                if (in != null) in.close();
                if (out != null) out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
