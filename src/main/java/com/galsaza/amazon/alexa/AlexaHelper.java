/*
 * Checks, clears and loads a device's Alexa sign-in state and reports each outcome through
 * AlexaCallback. checkLoginStatus asks the device over its registered service, and alexaLogOut
 * calls the device's logout URL. Both then take the same not-logged-in path, which either reports
 * onNotLoggedIn directly or, when AppConfig.showAlexaSplashWhenLoggedOut is set, asks a signed
 * remote splash endpoint. That endpoint's status ends either in onNotLoggedIn or in
 * fetchProfileByVersion, which picks the AVS info or the Alexa profile by firmware value and ends
 * in onProfileLoaded or onError. All methods are static and return at once; results arrive later
 * through the callback.
 */
package com.galsaza.amazon.alexa;

import android.text.TextUtils;

import com.amazonaws.auth.AWSCredentials;
import com.amazonaws.auth.AWSCredentialsProvider;
import com.amazonaws.auth.BasicAWSCredentials;
import com.galsaza.action.alexa.AlexaCredentials;
import com.galsaza.action.alexa.AlexaLoginAction;
import com.galsaza.action.alexa.AlexaUrlBuilder;
import com.galsaza.action.log.AppLogger;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.alexa.AlexaSplashInfo;
import com.galsaza.model.alexa.AwsSigningInterceptor;
import com.galsaza.model.amazon.AlexaProfileInfo;
import com.galsaza.model.amazon.AlexaStatus;
import com.galsaza.qasplayer.R;
import com.galsaza.service.CallbackRegistry;
import com.galsaza.service.DeviceService;
import com.galsaza.service.callback.ResponseCallback;
import com.galsaza.utils.StringUtils2;
import com.galsaza.utils.http.EmptyResultCallback;
import com.galsaza.utils.http.HttpClient;
import com.galsaza.utils.http.HttpResult;
import com.galsaza.view.pagesmsccontent.easylink.crypto.AesDecryptor;

import config.AppConfig;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class AlexaHelper {

    /**
     * Asks the device for its Alexa login state and routes the parsed msg. "login" gives
     * onLoggedIn, "not login" gives the not-logged-in path, and any other msg gives onError. A
     * null device returns without any callback, so a caller waiting on the callback gets nothing.
     */
    public static void checkLoginStatus(DeviceItem device, AlexaCallback callback) {
        if (null == device) {
            return;
        }

        // The command service is looked up by the device uuid; a device with none registered ends
        // in onError before any request is sent.
        DeviceService service = CallbackRegistry.getInstance().get(device.uuid);

        if (service == null) {
            if (null != callback) {
                callback.onError(new Exception("dlna service is null"));
            }
            return;
        }

        service.sendRequest("ALEXA", new ResponseCallback() {
            @Override
            public void onSuccess(Map result) {
                // A missing reply, or one without Result, is reported as an error rather than as
                // logged out.
                if (result == null || !result.containsKey("Result")) {
                    if (null != callback) {
                        callback.onError(new Exception("dlna service is null"));
                    }
                    return;
                }
                // The Result value is turned into text with toString and parsed as JSON, e.g.
                // {"msg":"login"} leads to onLoggedIn.
                String returnStr = result.get("Result").toString();
                AppLogger.instance.log("AMAZON-ALEXA", " getUserInfo  onSuccess: " + returnStr);

                AlexaStatus status = parseLoginStatus(returnStr);

                // The comparison is exact, so a msg such as "Login" or "logged in" falls to the
                // error branch.
                if ("login".equals(status.loginStatus)) {
                    // Login
                    if (null != callback) {
                        callback.onLoggedIn();
                    }
                } else if ("not login".equals(status.loginStatus)) {
                    // Still not login
                    if (AppConfig.showAlexaSplashWhenLoggedOut) {
                        // With the splash flag set, the final answer comes from the remote splash
                        // check, which may still end in onProfileLoaded rather than onNotLoggedIn.
                        fetchAlexaSplash(device, callback);
                    } else {
                        if (null != callback) {
                            callback.onNotLoggedIn();
                        }
                    }
                } else {
                    // Wrong
                    if (null != callback) {
                        callback.onError(new Exception("getUserInfo msg wrong"));
                    }
                }

            }

            @Override
            public void onFailure(Throwable error) {
                // Transport failures are logged and replaced by a fixed message, so the callback
                // does not receive the original throwable here.
                AppLogger.instance.log("AMAZON-ALEXA", "getUserInfo  onFailure: " + error.getLocalizedMessage());
                if (null != callback) {
                    callback.onError(new Exception("Get User Info Failed."));
                }
            }
        });

    }

    /**
     * Calls the device's logout URL and ignores the response body. Any success continues with the
     * same not-logged-in path as checkLoginStatus, so a splash check may follow. Failures pass the
     * original exception to onError.
     */
    public static void alexaLogOut(final DeviceItem device, final AlexaCallback callback) {
        HttpClient client = HttpClient.forDevice(device);
        client.getAsync(AlexaUrlBuilder.logoutUrl(device), new HttpClient.ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                AppLogger.instance.log("AMAZON-ALEXA", "alexaLogOut  onSuccess");
                if (AppConfig.showAlexaSplashWhenLoggedOut) {
                    fetchAlexaSplash(device, callback);
                } else {
                    if (null != callback) {
                        callback.onNotLoggedIn();
                    }
                }
            }

            @Override
            public void onFailure(Exception error) {
                AppLogger.instance.log("AMAZON-ALEXA", "alexaLogOut  onFailure: " + error.getLocalizedMessage());
                if (null != callback) {
                    callback.onError(error);
                }
            }
        });
    }

    /**
     * Asks a remote splash endpoint, with AWS-signed requests, whether to report not-logged-in or
     * go on to load a profile. With AppConfig.useProfileByVersion set, the remote call is skipped
     * and the profile is loaded straight away.
     */
    private static void fetchAlexaSplash(final DeviceItem device, final AlexaCallback callback) {
        if (AppConfig.useProfileByVersion) {
            fetchProfileByVersion(device, callback);
            return;
        }

        String atom = "api.vendor.example";
        // The query carries the app name from string resources and a fixed "android" OS type.
        String url = String.format("https://%s/apiv1/muzo/alexasplash?appname=%s&ostype=%s",
                atom, WAApplication.appResources.getString(R.string.app_name), "android");

        // The provider builds new credentials from AlexaCredentials on each getCredentials call,
        // so signing uses whatever keys AlexaCredentials returns at that moment; refresh does
        // nothing.
        AWSCredentialsProvider awsCredentialsProvider = new AWSCredentialsProvider() {
            @Override
            public AWSCredentials getCredentials() {
                return new BasicAWSCredentials(AlexaCredentials.getAccessKey(), AlexaCredentials.getSecretKey());
            }

            @Override
            public void refresh() {
            }
        };

        // Requests are signed for the execute-api service in the us-east-1 region; these must
        // match the endpoint's own signing settings or the signature is rejected.
        Interceptor interceptor = new AwsSigningInterceptor(awsCredentialsProvider, "execute-api", "us-east-1");
        // A new client is built for each call with a 15 second connect timeout; read and write
        // timeouts keep OkHttp's defaults.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .addInterceptor(interceptor)
                .build();

        Request request = new Request.Builder()
                .url(url)
                .build();

        okhttp3.Call call = client.newCall(request);
        // OkHttp runs these callbacks on its own background thread, so the AlexaCallback methods
        // reached from here are not called on the main thread.
        call.enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException error) {
                AppLogger.instance.log("AMAZON-ALEXA", "alexaSplash onFailure: " + error.getLocalizedMessage());
                if (callback != null) {
                    callback.onError(error);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read whatever the HTTP status code, so an error page goes through
                // parseAlexaSplash like any other reply.
                String str = new String(response.body().bytes());
                AppLogger.instance.log("AMAZON-ALEXA", " alexasplash  onResponse: " + str);
                AlexaSplashInfo info = parseAlexaSplash(str);
                if (info == null) {
                    if (null != callback) {
                        callback.onError(new Exception("alexasplash parseAlexaSplash error"));
                    }
                    return;
                }

                // Status 0 reports not logged in and 1 fetches the profile; any other status is
                // reported as an error.
                if (info.getStatus() == 0 && null != callback) {
                    notifySuccess(callback);
                } else if (info.getStatus() == 1) {
                    fetchProfileByVersion(device, callback);
                } else if (info.getStatus() != 0 && null != callback) {
                    callback.onError(new Exception("alexasplash status wrong"));
                }
            }
        });
    }

    /**
     * Reports onNotLoggedIn; this is the outcome for splash status 0.
     */
    private static void notifySuccess(AlexaCallback callback) {
        if (null != callback) {
            callback.onNotLoggedIn();
        }
    }

    /**
     * Picks how to load the profile. It uses the device's AVS info when AppConfig.useAvsDevInfo is
     * set and alexa_ver is at least 20180604, and the Alexa profile URL otherwise. A null device
     * or devStatus, or an empty alexa_ver, counts as unsupported.
     */
    private static void fetchProfileByVersion(DeviceItem device, AlexaCallback callback) {
        boolean supports = false;
        // alexa_ver is compared as a number, e.g. "20180605" passes and "20180603" fails; a
        // non-numeric value counts as older firmware.
        try {
            if (device != null &&
                    device.devStatus != null &&
                    !TextUtils.isEmpty(device.devStatus.alexa_ver) &&
                    Integer.parseInt(device.devStatus.alexa_ver) >= 20180604) {
                supports = true;
            }
        } catch (NumberFormatException e) {
            supports = false;
        }

        if (AppConfig.useAvsDevInfo && supports) {
            fetchAvsDevInfo(device, callback);
        } else {
            fetchAlexaProfile(device, callback);
        }
    }

    /**
     * Loads the device's AVS info, which arrives AES-encrypted. The reply is decrypted with the
     * first 16 characters of the device uuid as key, the uuid is stored as dsn, and the text is
     * parsed by AlexaLoginAction.parseAlexaProfile.
     */
    public static void fetchAvsDevInfo(DeviceItem device, final AlexaCallback callback) {
        HttpClient client = HttpClient.forDevice(device);
        client.getAsync(AlexaUrlBuilder.avsDevInfoUrl(device), new EmptyResultCallback() {
            @Override
            public void onSuccess(Object result) {
                if (result == null) {
                    // Null results go through this callback's own onFailure, so logging and
                    // onError happen in one place.
                    this.onFailure(new Exception("err"));
                    return;
                }
                HttpResult r = (HttpResult) result;
                if (r == null) {
                    this.onFailure(new Exception("err"));
                    return;
                }
                AlexaProfileInfo info = new AlexaProfileInfo();
                String txtResult = r.message;

                String key = "";
                if (device != null && !StringUtils2.isEmpty(device.devStatus.uuid)) {
                    // For example, a uuid "0123456789abcdefXYZ" gives the key "0123456789abcdef".
                    key = device.devStatus.uuid.substring(0, 16);
                }

                txtResult = AesDecryptor.getInstance().decrypt(txtResult, key);
                AppLogger.instance.log("AMAZON-ALEXA", "getAvsDevInfo   onSuccess  : " + txtResult);
                // The device uuid is put into dsn before the object is handed to the parser.
                info.dsn = device.devStatus.uuid;
                AlexaProfileInfo result2 = AlexaLoginAction.parseAlexaProfile(info, txtResult);

                // Parsing still runs when no callback was given; only the report is skipped.
                if (null == callback) {
                    return;
                }

                // A null parse result is reported as an error rather than as an empty profile.
                if (result2 != null) {
                    callback.onProfileLoaded(result2);
                } else {
                    callback.onError(new Exception("getAvsDevInfo parseAlexaProfile error"));
                }
            }

            @Override
            public void onFailure(Exception error) {
                AppLogger.instance.log("AMAZON-ALEXA", "getAvsDevInfo   onFailure  : " + error.getMessage());
                if (null != callback) {
                    callback.onError(error);
                }
            }
        });
    }

    /**
     * Same flow as fetchAvsDevInfo, but reads the Alexa profile URL and parses its reply as plain
     * text without decryption.
     */
    public static void fetchAlexaProfile(DeviceItem device, final AlexaCallback callback) {
        HttpClient client = HttpClient.forDevice(device);
        client.getAsync(AlexaUrlBuilder.alexaProfileUrl(device), new EmptyResultCallback() {
            @Override
            public void onSuccess(Object result) {
                if (result == null) {
                    onFailure(new Exception("err"));
                    return;
                }
                HttpResult r = (HttpResult) result;
                if (r == null) {
                    onFailure(new Exception("err"));
                    return;
                }

                AlexaProfileInfo info = new AlexaProfileInfo();
                String txtResult = r.message;
                AppLogger.instance.log("AMAZON-ALEXA", " getAlexaProfile   onSuccess  : " + txtResult);
                info.dsn = device.devStatus.uuid;
                AlexaProfileInfo result2 = AlexaLoginAction.parseAlexaProfile(info, txtResult);

                if (null == callback) {
                    return;
                }

                if (result2 != null) {
                    callback.onProfileLoaded(result2);
                } else {
                    callback.onError(new Exception("getAlexaProfile parseAlexaProfile error"));
                }
            }

            @Override
            public void onFailure(Exception error) {
                AppLogger.instance.log("AMAZON-ALEXA", "getAlexaProfile   onFailure  : " + error.getMessage());
                if (null != callback) {
                    callback.onError(error);
                }
            }
        });
    }

    /**
     * Reads the msg field of the device's JSON reply. A reply without msg, or one that is not
     * valid JSON, yields "not login", so such replies read as logged out rather than as errors.
     */
    private static AlexaStatus parseLoginStatus(String result) {
        AlexaStatus status = new AlexaStatus();

        try {
            JSONObject jsonObject = new JSONObject(result);

            if (jsonObject.has("msg")) {
                String msg = jsonObject.getString("msg");
                status.loginStatus = msg;

            } else {
                status.loginStatus = "not login";
            }
        } catch (JSONException e) {
            e.printStackTrace();
            status.loginStatus = "not login";
        }

        return status;
    }

    /**
     * Copies status, usehost and percent from the JSON when present; fields absent from the reply
     * keep AlexaSplashInfo's defaults. Only invalid JSON, or a field of the wrong type such as
     * "status":"x", returns null.
     */
    private static AlexaSplashInfo parseAlexaSplash(String text) {
        AlexaSplashInfo info = new AlexaSplashInfo();

        try {
            JSONObject json = new JSONObject(text);

            if (json.has("status")) {
                info.setStatus(json.getInt("status"));
            }

            if (json.has("usehost")) {
                info.setUseHost(json.getInt("usehost"));
            }

            if (json.has("percent")) {
                info.setPercent(json.getString("percent"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            info = null;
        }

        return info;
    }
}
