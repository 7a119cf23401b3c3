/*
 * Two routes reach the device. The login state goes as a UPnP action through the device's service,
 * found in CallbackRegistry by uuid; the other calls go as HTTP commands built by AlexaUrlBuilder
 * or AlexaCommands and sent with HttpClient.forDevice. A token sign-in first fetches the profile
 * for its client id, secret and redirect URL. It then trades the sign-in's code for tokens with
 * getTokenByCode and gives those tokens to the device with setAccessToken; setAuthCode instead
 * leaves that trade to the device. Failures reach AlexaCallback with -301 (no service or failed
 * action), -302 (no Result) or -1001 (token exchange).
 */
package com.galsaza.action.alexa;

import com.galsaza.action.log.AppLogger;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.amazon.AlexaProfileInfo;
import com.galsaza.model.amazon.AlexaStatus;
import com.galsaza.service.CallbackRegistry;
import com.galsaza.service.DeviceService;
import com.galsaza.service.callback.ResponseCallback;
import com.galsaza.utils.http.EmptyResultCallback;
import com.galsaza.utils.http.HttpClient;
import com.galsaza.utils.http.HttpClient.NameValue;
import com.galsaza.utils.http.HttpResult;
import com.galsaza.utils.http.PlainHttpClient;
import com.galsaza.view.pagesmsccontent.baiduvoice.auth.AlexaCommands;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Alexa sign-in on a device: its login state, its profile, handing it the tokens (or the
 * authorization code) of an Amazon sign-in, logging it out, and its Alexa language.
 */
public class AlexaLoginAction {

    /**
     * Receives a login state or a token exchange. Callers override the names they use; the
     * action calls onStatus and onFailure, which hand on to the other names by default.
     */
    public interface AlexaCallback {
        /**
         * Each default hands on to the next, from onStatus to onSuccess to onTokenSuccess, so
         * overriding any one of the three receives the status; overriding an earlier one ends the
         * chain there.
         */
        default void onStatus(AlexaStatus status) {
            onSuccess(status);
        }

        default void onSuccess(AlexaStatus status) {
            onTokenSuccess(status);
        }

        default void onTokenSuccess(AlexaStatus status) {
        }

        /**
         * The same chain for failures runs from onFailure to onError to onTokenFailure.
         */
        default void onFailure(int errorCode, Exception error) {
            onError(errorCode, error);
        }

        default void onError(int errorCode, Exception error) {
            onTokenFailure(errorCode, error);
        }

        default void onTokenFailure(int errorCode, Exception error) {
        }
    }

    /** Asks the device (through its UPnP service) for its login state with the given command. */
    public static void requestLoginStatus(DeviceItem device, String command, final AlexaCallback callback) {
        // A missing device, uuid or registered service fails at once with -301, before anything is
        // sent.
        DeviceService service = device == null || device.uuid == null ? null
                : CallbackRegistry.getInstance().get(device.uuid);
        if (service == null) {
            if (callback != null) {
                callback.onFailure(-301, new Exception("dlna service is null"));
            }
            return;
        }
        service.sendCommand(command, new ResponseCallback() {
            @Override
            public void onSuccess(Map map) {
                // With no callback the command is still sent; only the reply is dropped.
                if (callback == null) {
                    return;
                }
                // The reply's "Result" holds the device's JSON. Without it the call fails with
                // -302.
                if (map == null || map.get("Result") == null) {
                    callback.onFailure(-302, new Exception("no result"));
                    return;
                }
                AppLogger.log("AMAZON-ALEXA", "login status: " + map.get("Result"));
                // parseStatus never returns null, so the callback always gets a status.
                callback.onStatus(parseStatus(map.get("Result").toString()));
            }

            @Override
            public void onFailure(Throwable error) {
                if (callback != null) {
                    // The cause is not passed on, and the code is the same -301 as for a missing
                    // service.
                    callback.onFailure(-301, new Exception("Get User Info Failed."));
                }
            }
        });
    }

    /**
     * Does the same as requestLoginStatus; the command given decides what the device does.
     */
    public static void login(DeviceItem device, String command, AlexaCallback callback) {
        requestLoginStatus(device, command, callback);
    }

    public static void queryLoginStatus(DeviceItem device, String command, AlexaCallback callback) {
        requestLoginStatus(device, command, callback);
    }

    /** The login state in a reply's "msg"; a reply without one, or not JSON, is "not login". */
    static AlexaStatus parseStatus(String text) {
        AlexaStatus status = new AlexaStatus();
        // This is the fallback for a reply with no msg or one that is not JSON, so {"code":0}
        // yields "not login".
        String msg = "not login";
        try {
            JSONObject json = new JSONObject(text);
            if (json.has("msg")) {
                msg = json.getString("msg");
            }
        } catch (JSONException e) {
            // A parse error is only printed; the fallback status is still returned.
            e.printStackTrace();
        }
        status.setLoginStatus(msg);
        return status;
    }

    public static void logout(DeviceItem device, EmptyResultCallback callback) {
        // The callback gets the raw HttpResult; nothing is parsed here.
        HttpClient.forDevice(device).getAsync(AlexaUrlBuilder.logoutUrl(device), callback);
    }

    /** Fetches the device's profile; the callback gets an AlexaProfileInfo. */
    public static void fetchAlexaProfile(DeviceItem device, EmptyResultCallback callback) {
        fetchProfile(device, AlexaUrlBuilder.alexaProfileUrl(device), callback);
    }

    /** As fetchAlexaProfile, with the command of the newer firmware. */
    public static void fetchAlexaProfileV2(DeviceItem device, EmptyResultCallback callback) {
        fetchProfile(device, AlexaUrlBuilder.alexaProfileV2Url(device), callback);
    }

    /**
     * Wraps the caller's callback: it checks the result type and parses the profile before handing
     * it on, and every failure ends in the caller's onFailure.
     */
    private static void fetchProfile(final DeviceItem device, String url, final EmptyResultCallback callback) {
        HttpClient.forDevice(device).getAsync(url, new EmptyResultCallback() {
            @Override
            public void onSuccess(Object result) {
                if (!(result instanceof HttpResult)) {
                    // Calls this wrapper's own onFailure, which forwards to the caller.
                    onFailure(new Exception("err"));
                    return;
                }
                AlexaProfileInfo info = new AlexaProfileInfo();
                // Seeds dsn from the device's status uuid. A "dsn" key in the reply overrides it.
                if (device.devStatus != null) {
                    info.dsn = device.devStatus.uuid;
                }
                info = parseAlexaProfile(info, ((HttpResult) result).message);
                if (info == null) {
                    onFailure(new Exception("parseAlexaProfile error"));
                } else if (callback != null) {
                    callback.onSuccess(info);
                }
            }

            @Override
            public void onFailure(Exception error) {
                if (callback != null) {
                    callback.onFailure(error);
                }
            }
        });
    }

    /**
     * Fills info from a profile reply (name, client_id, client_secret, url and, when given, dsn);
     * null when the reply is not JSON.
     */
    public static AlexaProfileInfo parseAlexaProfile(AlexaProfileInfo info, String text) {
        // Null text gives null, just as text that is not JSON does.
        if (text == null) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(text);
            // Each field keeps its current value when its key is absent, so {"name":"Kitchen"}
            // changes only name and leaves the seeded dsn.
            info.name = json.optString("name", info.name);
            info.client_id = json.optString("client_id", info.client_id);
            // The JSON key client_secret fills the field client_secert.
            info.client_secert = json.optString("client_secret", info.client_secert);
            info.url = json.optString("url", info.url);
            info.dsn = json.optString("dsn", info.dsn);
            return info;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /** Trades the authorization code of an Amazon sign-in for tokens (OAuth 2.0). */
    public static void getTokenByCode(AlexaProfileInfo profile, String code, final AlexaCallback callback) {
        // A null profile returns without calling the callback.
        if (profile == null) {
            return;
        }
        List<NameValue> headers = new ArrayList<>();
        // The token endpoint takes a form-encoded body, as OAuth 2.0 token requests do.
        headers.add(new NameValue("Content-Type", "application/x-www-form-urlencoded"));
        List<NameValue> body = new ArrayList<>();
        body.add(new NameValue("grant_type", "authorization_code"));
        body.add(new NameValue("code", code));
        body.add(new NameValue("client_id", profile.client_id));
        body.add(new NameValue("client_secret", profile.client_secert));
        try {
            // URLDecoder undoes percent escapes and turns '+' into a space, so %3A becomes ':'. If
            // decoding throws, redirect_uri is left out of the body.
            body.add(new NameValue("redirect_uri", URLDecoder.decode(profile.url, "UTF-8")));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // This request goes to the token endpoint rather than to the device, so it uses the plain
        // client, not HttpClient.forDevice.
        PlainHttpClient.getInstance().postFormBodyAsync(AlexaUrlBuilder.TOKEN_URL, new EmptyResultCallback() {
            @Override
            public void onSuccess(Object result) {
                if (!(result instanceof HttpResult)) {
                    onFailure(new Exception("err"));
                    return;
                }
                try {
                    JSONObject json = new JSONObject(((HttpResult) result).message);
                    // A reply without access_token fails with the server's "error" text, or with
                    // "no access_token" when there is none.
                    if (!json.has("access_token")) {
                        onFailure(new Exception(json.optString("error", "no access_token")));
                        return;
                    }
                    AlexaStatus status = new AlexaStatus();
                    status.tokenType = "access_token";
                    status.accessToken = json.getString("access_token");
                    // optString gives "" when refresh_token is missing.
                    status.refreshToken = json.optString("refresh_token");
                    if (callback != null) {
                        callback.onStatus(status);
                    }
                } catch (Exception e) {
                    // A reply that is not JSON also fails, through the same -1001 path.
                    onFailure(e);
                }
            }

            @Override
            public void onFailure(Exception error) {
                if (callback != null) {
                    // Every exchange failure carries -1001 and keeps its cause, unlike the -301
                    // paths.
                    callback.onFailure(-1001, error);
                }
            }
        }, headers, body);
    }

    /** Hands the tokens of a sign-in to the device. */
    public static void setAccessToken(DeviceItem device, String accessToken, String refreshToken,
                                      EmptyResultCallback callback) {
        // The URL comes from AlexaCommands, and the callback gets the raw reply.
        HttpClient.forDevice(device).getAsync(AlexaCommands.getTokenCommand(device, accessToken, refreshToken), callback);
    }

    /** Hands the authorization code itself to a device that trades it for tokens; it answers "OK". */
    public static void setAuthCode(DeviceItem device, String code, String redirectUrl, EmptyResultCallback callback) {
        // AlexaUrlBuilder percent-encodes the redirect URL into the command but not the code.
        HttpClient.forDevice(device).getAsync(AlexaUrlBuilder.authCodeUrl(device, code, redirectUrl), callback);
    }

    public static void setLocale(DeviceItem device, String locale, EmptyResultCallback callback) {
        // The locale goes into the command as given, without encoding.
        HttpClient.forDevice(device).getAsync(AlexaUrlBuilder.setLocaleUrl(device, locale), callback);
    }

    /** The callback's HttpResult holds the locale code, as "en-US". */
    public static void getCurrentLocale(DeviceItem device, EmptyResultCallback callback) {
        HttpClient.forDevice(device).getAsync(AlexaUrlBuilder.localeUrl(device), callback);
    }
}
