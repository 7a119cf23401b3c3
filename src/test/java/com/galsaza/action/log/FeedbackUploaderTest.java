package com.galsaza.action.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.galsaza.action.log.request.FeedbackRequest;
import com.galsaza.utils.http.HttpResult;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import config.AppConfig;

/**
 * Sending feedback to the log server (a loopback server here, set as the request's upload
 * address): the app's logs go up zipped under the zip's name, and the server's answer comes back
 * as the confirmation the feedback page shows.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedbackUploaderTest {

    private HttpServer server;
    private final boolean statistics = AppConfig.useStatisticsUpload;
    private final String uploadUrl = FeedbackRequest.UPLOAD_URL;
    private volatile String method;
    private volatile String path;
    private volatile byte[] upload;

    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/apiv1/log", exchange -> {
            method = exchange.getRequestMethod();
            path = exchange.getRequestURI().getQuery();
            upload = exchange.getRequestBody().readAllBytes();
            byte[] reply = "ticket-42".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        });
        server.start();
        AppConfig.useStatisticsUpload = false;
        FeedbackRequest.UPLOAD_URL = "http://127.0.0.1:" + server.getAddress().getPort() + "/apiv1/log?type=Android&path=";
    }

    @After
    public void stopServer() {
        server.stop(0);
        AppConfig.useStatisticsUpload = statistics;
        FeedbackRequest.UPLOAD_URL = uploadUrl;
    }

    @Test
    public void sendsTheZippedLogsAndHandsBackTheConfirmation() throws Exception {
        File log = new File(LogUtils.appLogDir, "app.log");
        log.getParentFile().mkdirs();
        Files.write(log.toPath(), "player started".getBytes(StandardCharsets.UTF_8));

        LogInfoItem item = new LogInfoItem();
        item.feedback_type = "FeedbackDebug";
        item.appName = "QASPlayer";
        item.subject = "No sound";
        item.desc = "The kitchen speaker is silent";
        item.issueType = "custom_feedback";
        item.filePath = LogUtils2.logFilePath;
        final CountDownLatch done = new CountDownLatch(1);
        final HttpResult[] result = new HttpResult[1];
        FeedbackUploader.getInstance().uploadFeedback(item, new FeedbackUploader.FeedbackCallback() {
            @Override
            public void onSuccess(HttpResult entity) {
                result[0] = entity;
                done.countDown();
            }

            @Override
            public void onFailure(Exception e) {
                done.countDown();
            }
        });

        // The client hands its answers to the main thread; the page's own looper runs there.
        for (int i = 0; i < 200 && done.getCount() > 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            done.await(50, TimeUnit.MILLISECONDS);
        }
        assertEquals(0, done.getCount());
        assertNotNull("the upload failed", result[0]);
        assertEquals("ticket-42", result[0].message);
        assertEquals("PUT", method);
        assertTrue(path, path.matches("type=Android&path=QASPlayer-\\d{8}_\\d{6}\\.zip"));
        String logged = null;
        try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(upload))) {
            for (ZipEntry e = zip.getNextEntry(); e != null; e = zip.getNextEntry()) {
                if (e.getName().endsWith("app.log")) {
                    logged = new String(zip.readAllBytes(), StandardCharsets.UTF_8);
                }
            }
        }
        assertEquals("player started", logged);
    }
}
