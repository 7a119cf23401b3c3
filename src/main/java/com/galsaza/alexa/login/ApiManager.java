/*
 * Checks a device's Alexa login by handing the device and callback straight to AlexaHelper, which
 * reports the outcome.
 */
package com.galsaza.alexa.login;

import com.galsaza.amazon.alexa.AlexaHelper;
import com.galsaza.model.DeviceItem;

/**
 * Alexa login checks, handed on to AlexaHelper.
 */
public class ApiManager {

    public static void checkLoginStatus(DeviceItem device, ApiCallback callback) {
        AlexaHelper.checkLoginStatus(device, callback);
    }
}
