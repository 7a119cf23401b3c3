/*
 * Each device command is HttpClient's per-device prefix plus a command name, with any arguments
 * appended after colons.
 */
package com.galsaza.action.alexa;

import com.galsaza.model.DeviceItem;
import com.galsaza.utils.http.HttpClient;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * The device's Alexa commands, and Amazon's token endpoint.
 */
public class AlexaUrlBuilder {
    public static final String TOKEN_URL = "https://api.amazon.com/auth/o2/token";

    public static String logoutUrl(DeviceItem device) {
        return HttpClient.buildUrlPrefix(device) + "alexaLogOut";
    }

    public static String alexaProfileUrl(DeviceItem device) {
        return HttpClient.buildUrlPrefix(device) + "getAlexaProfile";
    }

    public static String alexaProfileV2Url(DeviceItem device) {
        return HttpClient.buildUrlPrefix(device) + "getAlexaProfileV2";
    }

    public static String avsDevInfoUrl(DeviceItem device) {
        return HttpClient.buildUrlPrefix(device) + "getAvsDevInfo";
    }

    public static String authCodeUrl(DeviceItem device, String code, String redirectUrl) {
        // The redirect URL is encoded so its own colons do not read as separators: code abc with
        // redirect "a b:c" gives setAlexaAuthCode:abc:a+b%3Ac.
        return HttpClient.buildUrlPrefix(device) + "setAlexaAuthCode:" + code + ":" + encode(redirectUrl);
    }

    public static String setLocaleUrl(DeviceItem device, String locale) {
        return HttpClient.buildUrlPrefix(device) + "setAlexaLanguage:" + locale;
    }

    public static String localeUrl(DeviceItem device) {
        return HttpClient.buildUrlPrefix(device) + "getAlexaLanguage";
    }

    private static String encode(String value) {
        try {
            // A null value becomes "", which leaves the command ending in a colon.
            return value == null ? "" : URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // If encoding fails, the raw value is used.
            return value;
        }
    }
}
