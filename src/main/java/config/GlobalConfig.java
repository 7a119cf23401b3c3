/*
 * Builds a "firmware" folder inside the application's files folder, creates it, publishes its
 * absolute path to both AppConfig firmware fields, then empties AppConfig.albumTitleCache.
 */
package config;

import java.io.File;

import com.galsaza.app.WAApplication;

/**
 * Sets the configuration values that depend on the running application; the application calls
 * {@link #init()} on start, before any page reads {@link AppConfig}.
 */
public class GlobalConfig {

    /** Points the firmware folder of {@link AppConfig} at the app's own files folder and creates it. */
    public static void init() {
        File dir = new File(WAApplication.instance.getFilesDir(), "firmware");
        dir.mkdirs();
        AppConfig.firmwareDir = dir.getAbsolutePath();
        // Both fields end up holding the same string, so readers of either name see one folder.
        AppConfig.FIRMWARE_DIR = AppConfig.firmwareDir;
        AppConfig.albumTitleCache.clear();
    }
}
