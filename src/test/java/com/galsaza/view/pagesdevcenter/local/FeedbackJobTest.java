/*
 * Runs the Submit a request flow from a launch and checks the log upload it triggers. A loopback
 * log server records the query string and raw body of each upload and answers with a confirmation
 * id. The app's upload address is redirected to that server for the test and restored afterwards.
 * The test writes a log file, opens the feedback page and calls the page's JavaScript bridge
 * directly. It then checks the uploaded zip, its name and the JavaScript call that hands the
 * answer back to the page.
 */
package com.galsaza.view.pagesdevcenter.local;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.galsaza.action.log.LogUtils;
import com.galsaza.action.log.request.FeedbackRequest;
import com.galsaza.app.LoopbackServer;
import com.galsaza.app.UserDriver;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Settings → Submit a request from the program's start: the feedback page's form hands its message
 * to the page's bridge, the app's logs go up zipped to a loopback log server, and the server's
 * confirmation goes back to the page.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedbackJobTest {

    /**
     * The static address is saved so teardown can restore it after startServer rewrites it.
     */
    private final String uploadUrl = FeedbackRequest.UPLOAD_URL;
    private HttpServer server;
    /**
     * Written on the server thread and read by the test thread after the wait, hence volatile.
     */
    private volatile String zipName;
    private volatile byte[] upload;

    @Before
    public void startServer() throws Exception {
        server = LoopbackServer.serve("/apiv1/log", 200, exchange -> {
            // The query holds both the fixed parameters and the zip file name the app appends.
            zipName = exchange.getRequestURI().getQuery();
            upload = exchange.getRequestBody().readAllBytes();
            return "{\"confirmationID\":\"ticket-42\"}";
        });
        // The app's own feedback address points at the loopback log server.
        FeedbackRequest.UPLOAD_URL = "http://127.0.0.1:" + server.getAddress().getPort() + "/apiv1/log?type=Android&path=";
    }

    @After
    public void stopServer() {
        server.stop(0);
        FeedbackRequest.UPLOAD_URL = uploadUrl;
    }

    @Test
    public void aMessageGoesUpWithTheZippedLogs() throws Exception {
        // Written before launch so the log exists when the upload zips the log directory.
        File log = new File(LogUtils.appLogDir, "app.log");
        log.getParentFile().mkdirs();
        Files.write(log.toPath(), "player started".getBytes(StandardCharsets.UTF_8));
        UserDriver user = new UserDriver();
        user.launch(1);
        assertTrue(user.waitFor(10, () -> user.find("Settings") != null));
        user.click("Settings");
        assertTrue(user.waitFor(5, () -> user.find("Submit a request") != null));
        user.click("Submit a request");
        user.pump(1);
        WebView page = (WebView) user.byId("id_webView");
        // The bridge is fetched under the name the page registered it with, then called directly.
        SendDebugLogFragment.JsBridge form = (SendDebugLogFragment.JsBridge) shadowOf(page).getJavascriptInterface("Android");

        assertEquals("file:///android_asset/feedback/index.html", shadowOf(page).getLastLoadedUrl());

        // What the page's Send does with a message (JavaScript does not run here).
        form.send("{\"description\":\"The kitchen speaker is silent\"}");
        // The page gets the server's answer through a javascript:ForeignData( call, so that URL
        // being loaded marks the end of the round trip.
        assertTrue(user.waitFor(10, () -> shadowOf(page).getLastLoadedUrl().startsWith("javascript:ForeignData(")));

        // The zip name must be "qasplayer-", then eight digits, an underscore, six digits and
        // ".zip".
        assertTrue(zipName, zipName.matches("type=Android&path=qasplayer-\\d{8}_\\d{6}\\.zip"));
        String logged = null;
        try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(upload))) {
            // Every entry is scanned; if more than one ends in app.log, the last one read wins.
            for (ZipEntry e = zip.getNextEntry(); e != null; e = zip.getNextEntry()) {
                if (e.getName().endsWith("app.log")) {
                    logged = new String(zip.readAllBytes(), StandardCharsets.UTF_8);
                }
            }
        }
        assertEquals("player started", logged);
        String call = shadowOf(page).getLastLoadedUrl();
        // The JSON is cut between the first and last single quote, so ForeignData('{"a":1}')
        // yields {"a":1}.
        JSONObject answer = new JSONObject(call.substring(call.indexOf('\'') + 1, call.lastIndexOf('\'')));
        assertTrue(answer.getBoolean("upLogResult"));
        assertEquals("ticket-42", answer.getString("confirmCode"));
        // getString throws when the key is missing, so presence is checked before the null check.
        assertNotNull(answer.getString("appName"));
    }
}
