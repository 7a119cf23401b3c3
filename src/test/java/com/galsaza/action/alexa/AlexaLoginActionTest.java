package com.galsaza.action.alexa;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.galsaza.model.DeviceItem;
import com.galsaza.model.amazon.AlexaStatus;
import com.galsaza.service.CallbackRegistry;
import com.galsaza.service.DeviceService;
import com.galsaza.service.callback.ResponseCallback;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * A device's Alexa login state reaches the callers under whichever callback name they use.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AlexaLoginActionTest {

    private DeviceItem device(String uuid, final String reply) {
        DeviceItem item = new DeviceItem();
        item.uuid = uuid;
        CallbackRegistry.getInstance().register(item.uuid, new DeviceService(null, item) {
            @Override
            public synchronized void start() {
            }

            @Override
            public void sendCommand(String command, ResponseCallback callback) {
                callback.onSuccess(Collections.singletonMap("Result", reply));
            }
        });
        return item;
    }

    @After
    public void tearDown() {
        CallbackRegistry.getInstance().unregister("uuid-login");
        CallbackRegistry.getInstance().unregister("uuid-garbled");
    }

    @Test
    public void loginStateReachesEachCallbackName() {
        final List<String> got = new ArrayList<>();
        AlexaLoginAction.requestLoginStatus(device("uuid-login", "{\"msg\":\"login\"}"), "ALEXA", new AlexaLoginAction.AlexaCallback() {
            @Override
            public void onSuccess(AlexaStatus status) {
                got.add(status.loginStatus);
            }
        });
        AlexaLoginAction.login(device("uuid-garbled", "not json"), "ALEXA", new AlexaLoginAction.AlexaCallback() {
            @Override
            public void onStatus(AlexaStatus status) {
                got.add(status.msg);
                got.add(status.loginState);
            }
        });
        assertEquals(Arrays.asList("login", "not login", "not login"), got);
    }

    @Test
    public void deviceWithoutServiceFailsUnderErrorName() {
        DeviceItem item = new DeviceItem();
        item.uuid = "uuid-none";
        final int[] code = {0};
        AlexaLoginAction.queryLoginStatus(item, "ALEXA", new AlexaLoginAction.AlexaCallback() {
            @Override
            public void onError(int errorCode, Exception error) {
                code[0] = errorCode;
            }
        });
        assertEquals(-301, code[0]);
    }
}
