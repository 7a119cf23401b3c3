package com.galsaza.view.iotaccountcontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.galsaza.action.iotaccountcontrol.IOTLocalPreference;
import com.galsaza.action.iotaccountcontrol.IotAccountService;
import com.galsaza.qasplayer.R;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The IoT account sign-in: the sign-in page posts the name and the encrypted password to the
 * account server (a loopback server here, set as the service's host), keeps the tokens it answers
 * with and moves on to adding a device.
 */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    private HttpServer server;
    private final List<String> bodies = new CopyOnWriteArrayList<>();

    @Before
    public void startServer() throws Exception {
        // Frames come with the clock, so the loading dialog's endless spin does not drive it.
        ShadowChoreographer.setPaused(true);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/security/login", exchange -> {
            bodies.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            byte[] reply = ("{\"code\":\"0\",\"message\":\"success\",\"result\":"
                    + "{\"accessToken\":\"access-1\",\"refreshToken\":\"refresh-1\"}}").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        });
        server.start();
        IotAccountService.Companion.getInstance()
                .setIOTConfig(null, "http://127.0.0.1:" + server.getAddress().getPort(), null);
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void signsInKeepsTheTokensAndOpensAddingADevice() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AccountLoginActivity.class);
        intent.putExtra("FRAGMENT_TAG", "SIGN IN");
        AccountLoginActivity activity = Robolectric.buildActivity(AccountLoginActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        ((EditText) activity.findViewById(R.id.edit_name)).setText("me@example.com");
        ((EditText) activity.findViewById(R.id.edit_pwd)).setText("secret123");
        activity.findViewById(R.id.btn_sign_in).performClick();
        Fragment page = null;
        for (int i = 0; i < 100 && !(page instanceof IotBindDeviceFragment); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            page = activity.getSupportFragmentManager().findFragmentById(R.id.activity_content);
        }

        assertTrue(String.valueOf(page), page instanceof IotBindDeviceFragment);
        assertEquals("access-1", IOTLocalPreference.Companion.getAccessToken());
        assertEquals("refresh-1", IOTLocalPreference.Companion.getRefreshToken());
        assertEquals(1, bodies.size());
        JsonObject sent = JsonParser.parseString(bodies.get(0)).getAsJsonObject();
        assertEquals("me@example.com", sent.get("username").getAsString());
        String password = sent.get("password").getAsString();
        assertTrue(password.length() > 0);
        assertNotEquals("secret123", password);
    }
}
