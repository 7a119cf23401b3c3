package com.zentalia.statisticslibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galsaza.app.UserDriver;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;
import com.zentalia.statisticslibrary.model.StatisticModel;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The statistics the app sends at its start, to a loopback statistics server: the device report
 * goes up with the app's name and install id, and the levels and stream its answer gives are kept,
 * so the start's foreground event follows to that stream.
 */
@RunWith(RobolectricTestRunner.class)
public class StartReportTest {

    private static final String BASE_URL = StatisticModel.baseUrl;
    private static HttpServer server;
    private static final Map<String, String> received = new ConcurrentHashMap<>();

    // The application, and with it the statistics, starts before each test's @Before.
    @BeforeClass
    public static void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            received.put(path, new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            String reply = path.equals("/stream") ? "{\"FailedPutCount\":0}"
                    : "{\"message\":\"success\",\"api\":{\"data\":{\"XZentaliaCollect\":1,\"appLevel\":\"[\\\"INFO\\\"]\","
                    + "\"endpoint\":\"" + base + "/stream\",\"content_type\":\"application/x-amz-json-1.1\","
                    + "\"amz_target\":\"Kinesis_20131202.PutRecords\",\"streamname\":\"app-events\",\"service\":\"kinesis\","
                    + "\"region\":\"us-east-1\",\"id\":\"key-id\",\"cert\":\"key\",\"token\":\"token\","
                    + "\"expiration\":" + (System.currentTimeMillis() + 3600000L) + "}}}";
            byte[] data = reply.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, data.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(data);
            }
        });
        server.start();
        StatisticModel.baseUrl = base + "/datav2/";
    }

    @AfterClass
    public static void stopServer() {
        server.stop(0);
        StatisticModel.baseUrl = BASE_URL;
    }

    @Test
    public void theDeviceReportGoesUpAndTheStartsEventFollows() throws Exception {
        UserDriver user = new UserDriver();
        user.launch(1);
        assertTrue("no foreground event", user.waitFor(10, () -> received.containsKey("/stream")));

        JsonObject device = JsonParser.parseString(received.get("/datav2/app/device/info")).getAsJsonObject();
        assertEquals("QAS Player", device.get("appName").getAsString());
        assertEquals("android", device.get("osType").getAsString());
        JsonObject stream = JsonParser.parseString(received.get("/stream")).getAsJsonObject();
        assertEquals("app-events", stream.get("StreamName").getAsString());
        String data = stream.getAsJsonArray("Records").get(0).getAsJsonObject().get("Data").getAsString();
        JsonObject event = JsonParser.parseString(new String(Base64.getDecoder().decode(data), StandardCharsets.UTF_8)).getAsJsonObject();
        assertEquals("foregroundApp", event.get("action").getAsString());
        assertEquals(device.get("uuid").getAsString(), event.get("uuid").getAsString());
    }
}
