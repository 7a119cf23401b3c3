package com.galsaza.action.log;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * What the app logs goes into the log folder that a feedback sends zipped.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLoggerTest {

    @Test
    public void loggedLinesReachTheFeedbackZip() throws Exception {
        AppLogger.init();
        AppLogger.log("MUZO-UI", "volume set to 42");
        AppLogger.error("UPNP-SEARCH", "device lost");

        LogUtils.zipFiles(LogUtils.logsDir, LogUtils.zipFilePath);

        String logged = "";
        try (ZipInputStream zip = new ZipInputStream(new FileInputStream(LogUtils.zipFilePath))) {
            for (ZipEntry e = zip.getNextEntry(); e != null; e = zip.getNextEntry()) {
                if (e.getName().startsWith("App/")) {
                    logged += read(zip);
                }
            }
        }
        assertTrue(logged, logged.contains("MUZO-UI: volume set to 42"));
        assertTrue(logged, logged.contains("UPNP-SEARCH: device lost"));
    }

    private static String read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) != -1; ) {
            out.write(buf, 0, n);
        }
        return out.toString("UTF-8");
    }
}
