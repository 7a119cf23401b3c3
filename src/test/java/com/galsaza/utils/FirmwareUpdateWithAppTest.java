/*
 * Writes a five-byte image into a temporary folder and serves that folder with
 * FirmwareUpdateWithApp.FirmwareHttpServer on a free port. It then fetches the file over loopback
 * HTTP, expecting status 200 and the same bytes, and stops the server in finally whether or not
 * the checks pass.
 */
package com.galsaza.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;

/**
 * A speaker fetches the firmware the phone holds from the app's server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FirmwareUpdateWithAppTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void servesFilesOfTheFirmwareFolder() throws Exception {
        File dir = tmp.newFolder("firmware");
        byte[] image = {1, 2, 3, 4, 5};
        Files.write(new File(dir, "fw.bin").toPath(), image);
        int port;
        // Binding port 0 lets the system pick a free port; the probe is closed at once so the
        // server can bind that port itself.
        try (ServerSocket probe = new ServerSocket(0)) {
            port = probe.getLocalPort();
        }

        FirmwareUpdateWithApp.FirmwareHttpServer server = new FirmwareUpdateWithApp.FirmwareHttpServer(port, dir);
        try {
            // The path is the file's name within the served folder.
            HttpURLConnection ok = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/fw.bin").openConnection();
            assertEquals(200, ok.getResponseCode());
            try (InputStream in = ok.getInputStream()) {
                assertArrayEquals(image, in.readAllBytes());
            }
        } finally {
            server.stop();
        }
    }
}
