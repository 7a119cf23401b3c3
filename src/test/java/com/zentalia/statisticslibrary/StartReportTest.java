/*
 * Checks the device report that the statistics library sends when the app starts, using a loopback
 * HTTP server as the statistics service. The server keeps each report it receives under the
 * report's uuid field. It answers with a level list and credentials that expire an hour ahead. The
 * test launches the app and reads the install id the app stored. It waits until ToolUtils.isExpire
 * turns false, which shows the answer was kept, then checks the stored report and the kept levels.
 */
package com.zentalia.statisticslibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.galsaza.app.LoopbackServer;
import com.galsaza.app.UserDriver;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;
import com.zentalia.statisticslibrary.model.StatisticModel;
import com.zentalia.statisticslibrary.utils.ToolUtils;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The statistics the app sends at its start, to a loopback statistics server: the device report
 * goes up with the app's name and install id, and the levels and credentials its answer gives are
 * kept for the events that follow.
 */
@RunWith(RobolectricTestRunner.class)
public class StartReportTest {

    private static final String BASE_URL = StatisticModel.baseUrl;
    private static HttpServer server;
    /**
     * The server's handler thread writes to this map and the test thread reads it, hence a
     * concurrent map.
     */
    private static final Map<String, JsonObject> deviceReports = new ConcurrentHashMap<>();

    // The application, and with it the statistics, starts before each test's @Before.
    @BeforeClass
    public static void startServer() throws Exception {
        server = LoopbackServer.serve("/datav2/app/device/info", 200, exchange -> {
            JsonObject report = JsonParser.parseString(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
            deviceReports.put(report.get("uuid").getAsString(), report);
            // appLevel is a JSON string that holds an array, which is why its quotes are escaped
            // twice; the test expects it back as the list [INFO]. The expiration is the current
            // time plus 3600000 ms, which is one hour.
            return "{\"message\":\"success\",\"api\":{\"data\":{\"XZentaliaCollect\":1,\"appLevel\":\"[\\\"INFO\\\"]\","
                    + "\"endpoint\":\"http://127.0.0.1:9/stream\",\"content_type\":\"application/x-amz-json-1.1\","
                    + "\"streamname\":\"app-events\",\"id\":\"key-id\",\"cert\":\"key\","
                    + "\"expiration\":" + (System.currentTimeMillis() + 3600000L) + "}}}";
        });
        // The base ends in /datav2/, so a request the library makes to app/device/info under it
        // reaches the one path the server answers.
        StatisticModel.baseUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/datav2/";
    }

    @AfterClass
    public static void stopServer() {
        server.stop(0);
        StatisticModel.baseUrl = BASE_URL;
    }

    @Test
    public void theDeviceReportGoesUpAndItsAnswerIsKept() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        UserDriver user = new UserDriver();
        user.launch(1);
        String uuid = ToolUtils.ReadConfigStringData(app, "UUID_KEY", "");
        assertTrue("no device report", user.waitFor(10, () -> !ToolUtils.isExpire(app)));

        // If no report arrived under this uuid, report is null and the next line fails with a
        // NullPointerException.
        JsonObject report = deviceReports.get(uuid);
        assertEquals("QAS Player", report.get("appName").getAsString());
        assertEquals("android", report.get("osType").getAsString());
        assertEquals(Collections.singletonList("INFO"), ToolUtils.getNeedLoadLevel(app));
        assertFalse(ToolUtils.isExpire(app));
    }
}
