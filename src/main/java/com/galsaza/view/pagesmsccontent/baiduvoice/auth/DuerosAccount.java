package com.galsaza.view.pagesmsccontent.baiduvoice.auth;

import com.galsaza.action.log.AppLogger;
import com.galsaza.model.DeviceItem;
import com.galsaza.service.CallbackRegistry;
import com.galsaza.service.DeviceService;
import com.galsaza.service.callback.ResponseCallback;
import com.galsaza.utils.http.EmptyResultCallback;
import com.galsaza.utils.http.HttpClient;
import com.galsaza.utils.http.HttpClient.NameValue;
import com.galsaza.utils.http.HttpResult;
import com.galsaza.utils.http.PlainHttpClient;
import com.galsaza.view.pagesmsccontent.baiduvoice.model.DuerosLoginInfo;
import com.galsaza.view.pagesmsccontent.baiduvoice.model.DuerosLoginResult;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Manages DuerOS log-in, profile requests, and access tokens
 */
public class DuerosAccount {

  /**
   * Interface for responding to a login request.
   */
  public interface LoginCallback {
    /**
     * Callback for successful login.
     *
     */
    void onSuccess(DuerosLoginInfo result);

    /**
     * Callback for login errors.
     *
     */
    void onError(int statusCode, Exception error);
  }

  /**
   * Interface for responding to a profile request.
   */
  public interface ProfileCallback {
    /**
     * Callback for getting a profile response.
     *
     */
    void onSuccess(DuerosLoginResult profile);

    /**
     * Callback for errors requesting a profile.
     */
    void onError(int statusCode, Exception error);
  }

  /**
   * Sends a getUserInfo request to the device, and generates a DuerosLoginInfo
   * object if the request is successful
   *
   * @param deviceItem the deviceItem to request from
   * @param callback   the callback to call when the request is finished
   */
  public static void getUserInfo(final DeviceItem deviceItem, String Input_command,
                                 final LoginCallback callback) {

    // Both a null item and a missing uuid are reported as -301 before any lookup, so the registry
    // is never queried with a null key.
    if (deviceItem == null || deviceItem.uuid == null) {
      if (callback != null) {
        callback.onError(-301, new Exception("dlna service is null"));
      }
      return;
    }

    // The device service is looked up by uuid; a device without a registered service ends the call
    // with -302.
    DeviceService mDlnaService = CallbackRegistry.getInstance().get(deviceItem.uuid);

    if (mDlnaService == null) {
      if (callback != null) {
        callback.onError(-302, new Exception("dlna service is null"));
      }
      return;
    }

    // The reply comes back asynchronously; the callback may run after this method has returned.
    mDlnaService.sendCommand(Input_command, new ResponseCallback() {

      @Override
      public void onSuccess(Map infoMap) {
        if (callback != null) {
          // This assumes the reply map always holds a "Result" entry; if it is missing, toString()
          // throws before the callback runs.
          String result = infoMap.get("Result").toString();
          AppLogger.log("MUZO-UI", "Dueros getUserInfo  onSuccess: " + result);
          // Parsing happens only when a callback exists, because nothing else consumes the result.
          DuerosLoginInfo info = parseLoginInfo(result);
          callback.onSuccess(info);
        }
      }

      @Override
      public void onFailure(Throwable error) {
        AppLogger.log("MUZO-UI", "dueros getUserInfo  onFailure: " + error.getLocalizedMessage());

        if (callback != null) {
          // Device failures reuse -301, so callers cannot tell a failed command from a missing
          // device item by code alone.
          callback.onError(-301, new Exception("Get User Info Failed."));
        }
      }
    });
  }

  /**
   * Parses the device's user info response; msg falls back to "not login".
   */
  private static DuerosLoginInfo parseLoginInfo(String device) {
    // A DuerosLoginInfo is always returned, so callers never get null from here, even on malformed
    // JSON.
    DuerosLoginInfo info = new DuerosLoginInfo();
    try {

      JSONObject profile = new JSONObject(device);

      // A missing "msg" key and unparsable text both give "not login", so callers treat either
      // case as logged out.
      if (profile.has("msg")) {
        info.msg = profile.getString("msg");
      } else {
        info.msg = "not login";
      }

    } catch (JSONException e) {
      e.printStackTrace();
      info.msg = "not login";
    }

    return info;
  }

  /**
   * Sends a getProfile request to the device, and generates a DuerosLoginResult
   * object if the request is successful
   *
   * @param deviceItem the deviceItem to request from
   * @param callback   the callback to call when the request is finished
   */
  public static void getProfile(final DeviceItem deviceItem, final ProfileCallback callback) {
    // The profile is fetched over HTTP straight from the device, not through the device service
    // used by getUserInfo.
    HttpClient httpClient = HttpClient.forDevice(deviceItem);

    httpClient.getAsync(
        AlexaCommands.getProfileCommand(deviceItem),
        new EmptyResultCallback() {

          @Override
          public void onSuccess(Object result) {
            // The failure path reuses onFailure, so callers see error code -300 with an "err"
            // exception.
            if (result == null) {
              onFailure(new Exception("err"));
              return;
            }

            // The cast assumes the HTTP client always delivers an HttpResult here; any other type
            // throws ClassCastException.
            HttpResult res = (HttpResult) result;
            if (res == null) {
              onFailure(new Exception("err"));
              return;
            }

            String device = res.message;
            DuerosLoginResult profile = buildProfile(device);

            if (callback != null) {
              callback.onSuccess(profile);
            }
          }

          // Always returns a result object; its fields stay unset unless the body parses and
          // carries all three keys.
          private DuerosLoginResult buildProfile(String device) {

            DuerosLoginResult result = new DuerosLoginResult();
            // the response carries the client secret, so its body is not logged
            AppLogger.log("MUZO-UI", "Dueros getProfile   onSuccess");

            // This dereferences deviceItem.devStatus without a check, so a device item lacking
            // status throws here.
            result.uuid = deviceItem.devStatus.uuid;

            // The device replies "unknown command" or "Failed" as plain text, and those are
            // skipped. A null body is skipped as well, which leaves the fields unset.
            if (device != null && !device.equals("unknown command") && !device.equals("Failed")) {
              try {

                JSONObject profile = new JSONObject(device);

                // The name and credentials are copied only together, so a partial profile never
                // leaves a client id without its secret.
                if (profile.has("name")
                    && profile.has("client_id")
                    && profile.has("client_secret")) {
                  result.name = profile.getString("name");
                  result.clientId = profile.getString("client_id");
                  result.clientSecret = profile.getString("client_secret");
                }
              } catch (JSONException e) {
                e.printStackTrace();
              }
            }

            return result;
          }

          @Override
          public void onFailure(Exception e) {

            AppLogger.log("MUZO-UI", "Dueros getProfile   onFailure  : " + e.getMessage());

            if (callback != null) {
              callback.onError(-300, e);
            }
          }
        });
  }

  /**
   * Fetches an access token.
   */
  public static synchronized void fetchAccessToken(DuerosLoginResult result,
                                                   String authCode,
                                                   final LoginCallback callback) {
    // With no profile there is nothing to authenticate with, so the call returns silently and the
    // callback is never invoked.
    if (result == null) {
      return;
    }

    // These headers go with the form-body POST; the body pairs follow the OAuth 2.0
    // authorization-code grant.
    final List<NameValue> headers = new ArrayList<>();
    headers.add(new NameValue("Content-Type", "application/json"));

    List<NameValue> body = new ArrayList<>();
    body.add(new NameValue("grant_type", "authorization_code"));
    body.add(new NameValue("code", authCode));
    body.add(new NameValue("client_id", result.clientId));
    body.add(new NameValue("client_secret", result.clientSecret));

    try {
      // The stored redirect URI is decoded first; it has to match the one used when the code was
      // issued.
      String url = URLDecoder.decode(result.redirectUri, "UTF-8");
      body.add(new NameValue("redirect_uri", url));
    } catch (UnsupportedEncodingException e) {
      // If decoding fails, redirect_uri is left out of the body entirely rather than sent encoded.
      e.printStackTrace();
    }

    PlainHttpClient httpClient = PlainHttpClient.getInstance();
    httpClient.postFormBodyAsync(
        "https://openapi.baidu.com/oauth/2.0/token", new EmptyResultCallback() {
          @Override
          public void onSuccess(Object result) {
            if (result == null) {
              onFailure(new Exception("err"));
              return;
            }

            HttpResult res = (HttpResult) result;
            if (res == null) {
              onFailure(new Exception("err"));
              return;
            }

            String device = res.message;
            try {

              JSONObject tokens = new JSONObject(device);

              DuerosLoginInfo info = new DuerosLoginInfo();

              info.requestType = "access_token";

              if (tokens.has("access_token")) {
                info.access_token = tokens.getString("access_token");
              }

              if (tokens.has("refresh_token")) {
                info.refresh_token = tokens.getString("refresh_token");
              }

              if (tokens.has("token_type")) {
                info.token_type = tokens.getString("token_type");
              }

              if (tokens.has("expires_in")) {
                info.expires_in = tokens.getString("expires_in");
              }

              // Unlike onFailure, this call has no null check on callback. Missing token fields
              // stay unset rather than causing an error.
              callback.onSuccess(info);

            } catch (JSONException e) {

              // A non-JSON token reply only prints a stack trace; the callback gets neither
              // success nor error.
              e.printStackTrace();
            }
          }

          @Override
          public void onFailure(Exception e) {
            if (callback != null) {
              callback.onError(-301, e);
            }
          }
        },
        headers,
        body);
  }

  /**
   * Saves an access token and a refresh token to the device.
   *
   * @param deviceItem   the DeviceItem to save to
   * @param accessToken  the access token
   * @param refreshToken the refresh token.
   * @param callback     the callback for the request
   */
  public static void saveAccessToken(DeviceItem deviceItem,
                                     String accessToken,
                                     String refreshToken,
                                     EmptyResultCallback callback) {

    // The tokens go to the device as path segments of a GET command URL, in the form
    // "setAmazonAccessToken:<access>:<refresh>".
    HttpClient httpClient = HttpClient.forDevice(deviceItem);

    httpClient.getAsync(
        AlexaCommands.getTokenCommand(deviceItem, accessToken, refreshToken), callback);
  }
}
