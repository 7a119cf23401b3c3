/*
 * Deletes depth-first: children go before their parent, and the result comes from the final delete
 * of the top path.
 */
package com.galsaza.utils;

import java.io.File;

/**
 * File helpers.
 */
public class FileUtils {

    /**
     * Deletes a file, or a folder with everything in it; false when something stays.
     */
    public static boolean deleteFile(String path) {
        return path != null && delete(new File(path));
    }

    private static boolean delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                // Child results are ignored; any child left behind makes the parent's delete, and
                // so the result, fail.
                delete(child);
            }
        }
        return file.delete();
    }
}
