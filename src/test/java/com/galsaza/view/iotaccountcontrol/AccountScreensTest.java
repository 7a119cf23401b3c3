/*
 * Drives the account screens through the app's own UI and checks the JSON bodies those screens
 * post. Before each test, the stored account is cleared and a loopback HTTP server starts
 * recording each request body under its URI path. The account service is pointed at that server, a
 * speaker is started to answer discovery and its HTTP API, and the app is launched and navigated
 * to the sign-in page. Each test then fills fields, clicks, waits for the next screen and reads
 * the recorded bodies by path. Teardown undoes every step of the setup, in roughly reverse order.
 */
package com.galsaza.view.iotaccountcontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.galsaza.action.iotaccountcontrol.IOTLocalPreference;
import com.galsaza.action.iotaccountcontrol.IotAccountService;
import com.galsaza.app.LoopbackServer;
import com.galsaza.app.UserDriver;
import com.galsaza.service.CallbackRegistry;
import com.galsaza.speaker.Speaker;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.teleal.cling.transport.RouterImpl;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The IoT account's sign-up and reset-password screens, opened from the main menu's "Account login"
 * and submitted to an account server on loopback, which answers every request with code "0" except
 * the sign-up's username lookup ("1": the name is free).
 */
@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {
    /**
     * Read once at construction so teardown can put back the router's discovery port after setup
     * points it at the speaker.
     */
    private final int ssdpPort = RouterImpl.port;
    /**
     * A later request to the same path replaces the earlier body. The map is concurrent because
     * the server thread writes while the test thread reads.
     */
    private final Map<String, JSONObject> received = new ConcurrentHashMap<String, JSONObject>();
    private Speaker speaker;
    private HttpServer server;
    private UserDriver user;

    @Before
    public void start() throws Exception {
        // Runs before the app launches, so the launch already sees the signed-out state and opens
        // the sign-in page.
        signOut();
        server = LoopbackServer.serve("/", 200, ex -> {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = ex.getRequestBody()) {
                // The whole body is read before the reply is built, so the recorded object is
                // complete by the time the app sees the answer.
                in.transferTo(body);
            }
            String path = ex.getRequestURI().getPath();
            try {
                // A body that is not JSON (empty or form-encoded) is stored as an empty object, so
                // the path still counts as received; a later getString on it fails the assertion
                // instead of passing silently.
                received.put(path, new JSONObject(body.toString("UTF-8")));
            } catch (Exception e) {
                received.put(path, new JSONObject());
            }
            // Matching with endsWith means any prefix before the lookup path gets code "1"; every
            // other path, including signup, gets "0".
            return "{\"code\":\"" + (path.endsWith("/lookupMember") ? "1" : "0") + "\",\"message\":\"\"}";
        });
        // The base URL uses the port the server actually bound, read back after serve, so it
        // follows whatever free port it got.
        IotAccountService.getInstance().setIOTConfig(null, "http://127.0.0.1:" + server.getAddress().getPort(), null);
        speaker = new Speaker("Hallway", "127.0.0.1");
        speaker.serveHttpApi(80);
        // Points discovery at the speaker; stop restores the saved port.
        RouterImpl.port = speaker.ssdpPort();
        user = new UserDriver();
        user.launch(8);
        user.click(UserDriver.find(user.row("vlist", "Account login"), "Account login"));
        // Setup fails here, before any test step, if the login activity with its Sign In text is
        // not on top within 5 s.
        assertTrue(user.waitFor(5, () -> user.top() instanceof AccountLoginActivity && user.find("Sign In") != null));
    }

    @After
    public void stop() {
        server.stop(0);
        // Clearing the config keeps later tests from posting to this stopped server.
        IotAccountService.getInstance().setIOTConfig(null, null, null);
        CallbackRegistry.getInstance().unregister(speaker.udn);
        speaker.close();
        RouterImpl.port = ssdpPort;
        // Cleared again so tokens written during the test do not reach the next test class.
        signOut();
    }

    /** The account store outlives each test's application, so every test starts signed out. */
    private static void signOut() {
        IOTLocalPreference.Companion.saveUsername("");
        IOTLocalPreference.Companion.saveRefreshToken("");
        IOTLocalPreference.Companion.saveAccessToken("");
    }

    @Test
    public void signUpSendsTheNewAccount() throws Exception {
        user.click("Don't have an account? Sign up");
        assertTrue(user.waitFor(3, () -> user.byId("edit_username") != null));
        // The e-mail address is the username here (AppConfig.useEmailAsUsername).
        type("edit_email", "bob@example.com");
        user.click("Next");
        assertTrue(user.waitFor(5, () -> user.byId("edit_confirm_password") != null));
        // Next only leads on once the lookup has been answered, so by the time the password fields
        // show, its body is already recorded.
        assertEquals("bob@example.com", received.get("/security/lookupMember").getString("username"));

        type("edit_password", "abcdefg1");
        type("edit_confirm_password", "abcdefg1");
        user.click("Submit");
        // Both conditions are needed: the signup body is recorded first, and the verification-code
        // field appears only after its reply.
        assertTrue(user.waitFor(5, () -> received.containsKey("/security/signup") && user.byId("edit_code") != null));
        JSONObject signUp = received.get("/security/signup");
        assertEquals("bob@example.com", signUp.getString("username"));
        assertEquals("bob@example.com", signUp.getString("email"));
    }

    @Test
    public void resetPasswordSendsTheNewPasswordWithTheCode() throws Exception {
        type("edit_name", "bob");
        user.click("Forgot your password");
        assertTrue(user.waitFor(5, () -> user.byId("edit_code") != null));
        // The code field shows only after the forgetPassword reply, so its body is already
        // recorded here.
        assertEquals("bob", received.get("/security/forgetPassword").getString("username"));
        type("edit_code", "123456");
        user.click("Next");
        assertTrue(user.waitFor(3, () -> user.byId("edit_pwd") != null && user.find("Submit") != null));

        type("edit_pwd", "abcdefg1");
        user.click("Submit");
        // The sign-in page coming back, shown by its "Forgot your password" text, marks the
        // confirmation as answered.
        assertTrue(user.waitFor(5, () -> received.containsKey("/security/confirmForgotPassword") && user.find("Forgot your password") != null));
        JSONObject reset = received.get("/security/confirmForgotPassword");
        assertEquals("bob", reset.getString("username"));
        assertEquals("123456", reset.getString("code"));
    }

    /**
     * Sets the whole text at once instead of key by key; the cast fails if the id names a view
     * that is not a TextView.
     */
    private void type(String id, String text) {
        ((TextView) user.byId(id)).setText(text);
    }
}
