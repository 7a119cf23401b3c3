/*
 * Follows a full bind from the app's start to the end of the account pages. A loopback account
 * server records each JSON body by path and answers login, token refresh and device registration
 * with fixed results. The test then checks that those values reach both the registration request
 * and the speaker's client config. Setup clears the stored account, points the account service and
 * discovery at the local servers, launches the app and opens the sign-in page. Teardown signs out
 * and restores the shared discovery port and registries.
 */
package com.galsaza.view.iotaccountcontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.galsaza.action.iotaccountcontrol.IOTLocalPreference;
import com.galsaza.action.iotaccountcontrol.IotAccountService;
import com.galsaza.app.LoopbackServer;
import com.galsaza.app.UserDriver;
import com.galsaza.app.WAApplication;
import com.galsaza.service.CallbackRegistry;
import com.galsaza.speaker.Speaker;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.teleal.cling.transport.RouterImpl;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Binding the speaker to the IoT account from the program's start, with a stand-in speaker that
 * supports the IoT account and a loopback account server: the main menu's "Account login" opens
 * the sign-in, and its binding page registers the speaker, hands it the account and shows the
 * bound page, whose Done closes the account pages.
 */
@RunWith(RobolectricTestRunner.class)
public class IotAccountJobsTest {

    /**
     * Kept so teardown can restore the static discovery port that setup changes.
     */
    private final int ssdpPort = RouterImpl.port;
    /**
     * Concurrent because the server thread writes while the test thread reads; a repeated path
     * keeps only its latest body.
     */
    private final Map<String, JsonObject> received = new ConcurrentHashMap<>();
    private HttpServer server;
    private Speaker speaker;
    private UserDriver user;

    @Before
    public void start() throws Exception {
        server = LoopbackServer.serve("/", 200, exchange -> {
            String path = exchange.getRequestURI().getPath();
            // Every request body must be a JSON object; getAsJsonObject throws on anything else.
            JsonObject in = JsonParser.parseString(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
            received.put(path, in);
            String reply = "{\"code\":\"0\",\"message\":\"success\"}";
            // Both token calls give the same pair, so whichever one the app uses, the tokens the
            // speaker receives are "access-1" and "refresh-1".
            if (path.equals("/security/login") || path.equals("/security/refreshToken")) {
                reply = "{\"code\":\"0\",\"result\":{\"accessToken\":\"access-1\",\"refreshToken\":\"refresh-1\"}}";
            } else if (path.equals("/device/register")) {
                // These fields come back in the speaker's config: deviceUid as DeviceName and
                // clientRestEndpoint as LinkshareMac.
                reply = "{\"code\":\"0\",\"result\":{\"deviceUid\":\"dev-7\",\"clientRestEndpoint\":\"iot.test\","
                        + "\"certificatePem\":\"cert\",\"privateKey\":\"key\"}}";
            }
            return reply;
        });
        // Cleared before the app launches so it opens signed out.
        signOut();
        IotAccountService.Companion.getInstance().setIOTConfig(null, "http://127.0.0.1:" + server.getAddress().getPort(), null);
        speaker = new Speaker("Kitchen", "127.0.0.1");
        speaker.serveHttpApi(80);
        RouterImpl.port = speaker.ssdpPort();
        user = new UserDriver();
        user.launch(8);
        user.clickIn(user.row("vlist", "Account login"), "Account login");
        // Lets the sign-in page open before the test types into it.
        user.pump(1);
    }

    @After
    public void stop() {
        signOut();
        // Releases the lock the launched app took so the next test's application can take it
        // again.
        WAApplication.instance.releaseMulticastLock();
        CallbackRegistry.getInstance().unregister(speaker.udn);
        speaker.close();
        server.stop(0);
        RouterImpl.port = ssdpPort;
    }

    @Test
    public void bindsTheSpeakerToTheSignedInAccount() throws Exception {
        type("edit_name", "anna@example.com");
        type("edit_pwd", "Secret123!");
        user.click("Sign In");
        // The screen dump is the failure message, so a stuck flow shows where it stopped.
        assertTrue(user.screen(), user.waitFor(5, () -> user.find("Binding device") != null));

        // The page's title and Back read on its dark header.
        assertTrue(user.readsOnParent("BIND DEVICE") && user.readsOnParent("Back"));
        user.click("Binding device");
        // Registration plus handing the account to the speaker can take several round trips, hence
        // the longer wait.
        assertTrue(user.screen(), user.waitFor(10, () -> user.find("Enable") != null && user.find("Done") != null));
        JsonObject registered = received.get("/device/register");
        // The registered deviceUid is the speaker's UDN without its first five characters.
        assertEquals(speaker.udn.substring(5), registered.get("deviceUid").getAsString());
        // The speaker's name is read from the first endpoint in the registration body.
        assertEquals("Kitchen", registered.getAsJsonObject("deviceEndpoint").getAsJsonArray("endpoints")
                .get(0).getAsJsonObject().get("friendlyName").getAsString());
        Map<String, String> cfg = speaker.pdaClientCfg();
        assertEquals("dev-7", cfg.get("DeviceName"));
        assertEquals("iot.test", cfg.get("LinkshareMac"));
        // The account JSON reaches the config with escaped quotes; turning each backslash-quote
        // pair back into a quote makes it parseable.
        String userInfo = cfg.get("BrandVersion").replace("\\\"", "\"");
        JsonObject account = JsonParser.parseString(userInfo).getAsJsonObject();
        assertEquals("anna@example.com", account.get("account").getAsString());
        assertEquals("access-1", account.get("accessToken").getAsString());
        assertEquals("refresh-1", account.get("refreshToken").getAsString());

        assertTrue(user.readsOnParent("Back"));
        user.click("Done");
        user.pump(1);
        // Done must close every account page, leaving the main content activity on top.
        assertTrue(user.screen(), user.top() instanceof MusicContentPagersActivity);
    }

    /** The account store outlives each test's application, so every test starts signed out. */
    private static void signOut() {
        IOTLocalPreference.Companion.saveUsername("");
        IOTLocalPreference.Companion.saveRefreshToken("");
        IOTLocalPreference.Companion.saveAccessToken("");
    }

    /**
     * The cast fails if the id is not an EditText.
     */
    private void type(String id, String text) {
        ((EditText) user.byId(id)).setText(text);
    }
}
