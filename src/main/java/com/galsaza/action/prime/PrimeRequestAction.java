/*
 * Request and dialog helpers for Prime playback, all static. Device calls go either through a
 * DeviceService (user-info query, logout) or through a command URL built from the device's HTTP
 * prefix (explicit filter, stopping multi-device events). Cloud calls (thumb rating, station track
 * lookup) add the locally stored access token as a Bearer header. Results come back through the
 * small callback interfaces declared at the end. showmessageDialog keeps one shared MessageDialog,
 * so a new message replaces the one on screen.
 */
package com.galsaza.action.prime;

import android.annotation.SuppressLint;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.zentalia.amazonmusic_library.bean.AMTokenBean;
import com.zentalia.amazonmusic_library.bean.DeviceTokenBean;
import com.zentalia.amazonmusic_library.bean.StationsTrackDefintion;
import com.zentalia.amazonmusic_library.utils.ToolUtils;
import com.galsaza.action.log.AppLogger;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.qasplayer.R;
import com.galsaza.service.DeviceService;
import com.galsaza.service.CallbackRegistry;
import com.galsaza.service.callback.ResponseCallback;
import com.galsaza.utils.http.EmptyResultCallback;
import com.galsaza.utils.http.HttpClient;
import com.galsaza.utils.http.HttpResult;
import com.galsaza.utils.http.PlainHttpClient;
import com.galsaza.view.dlg.MessageDialog;
import com.galsaza.view.iotaccountcontrol.registration.IotResponseParser;

import config.ThemeColors;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * 请求类
 */
public class PrimeRequestAction {

    /**
     * Tag for this class's AppLogger and Log output.
     */
    private static String TAG = "PRIMEMUSIC";

    /**
     * 获取账号、登录状态
     */
    public static void getUserInfo(DeviceItem device, String cmd, final PrimeRequestAction.IPrimeLoginCallback iGetPrimeLoginStatus) {
        // A null device returns without invoking any callback, unlike the missing-service case
        // below, which reports -300.
        if (device == null) return;
        // The service is looked up by device uuid and is absent when the device has no registered
        // service.
        DeviceService service = CallbackRegistry.getInstance().get(device.uuid);
        if (service == null) {
            if (iGetPrimeLoginStatus != null)
                iGetPrimeLoginStatus.onFailed(-300, new Exception("dlna service is null"));
            return;
        }

        service.queryUserInfo(cmd, new ResponseCallback() {
            @Override
            public void onSuccess(Map data) {

                AppLogger.log(TAG, "getUserInfo  datamap: " + data.toString());

                if (iGetPrimeLoginStatus != null) {

                    // The Result entry is turned into a string. A nested map appears as
                    // "{Result=...}" and is unwrapped by removing that prefix and the last
                    // character, so "{Result={\"token\":1}}" becomes "{\"token\":1}".
                    String dataJson = data.get("Result").toString();

                    if (dataJson.contains("{Result=")){

                        dataJson = dataJson.replace("{Result=","");
                        dataJson = dataJson.substring(0,dataJson.length() - 1);
                    }
                    AppLogger.log(TAG, "getUserInfo  onSuccess: " + dataJson);

                    // The login test is whether the substring "token" appears anywhere. Text
                    // without it counts as logged out, and text that contains it but fails to
                    // parse also falls back to noLogin.
                    if (dataJson.contains("token")) {
                        try {
                            Gson gson = new Gson();
                            DeviceTokenBean deviceTokenBean = gson.fromJson(dataJson, DeviceTokenBean.class);
                            iGetPrimeLoginStatus.logined(deviceTokenBean);
                        } catch (JsonSyntaxException e) {
                            e.printStackTrace();
                            iGetPrimeLoginStatus.noLogin();
                        }
                    } else {
                        iGetPrimeLoginStatus.noLogin();
                    }
                }

            }

            @Override
            public void onFailure(Throwable error) {
                AppLogger.log(TAG, "getUserInfo  onFailure: " + error.getLocalizedMessage());
                if (iGetPrimeLoginStatus != null) {
                    // The original throwable is only logged; the caller gets code -301 with a
                    // generic exception.
                    iGetPrimeLoginStatus.onFailed(-301, new Exception("Get User Info Failed."));
                }
            }
        });
    }

    /**
     * 退出登录
     */
    public static void getUserLogout(String cmd, final PrimeRequestAction.IPrimeLogoutCallback listener) {
        // Logout always goes to the app-wide uart client, not to a device the caller chooses.
        DeviceService service = WAApplication.instance.getUartClient();
        if (service == null) {
            if (listener != null) listener.onFailure(new Exception("dlna service is null"));
            return;
        }
        service.logoutUser(cmd, new ResponseCallback() {
            @Override
            public void onSuccess(Map data) {
                Log.d(TAG, data.get("Result").toString());
                if (listener != null) listener.onSuccess();
            }

            @Override
            public void onFailure(Throwable error) {
                // The original error is replaced by a generic exception.
                if (listener != null) listener.onFailure(new Exception("User Login Failed."));
            }
        });
    }

    /**
     * Held statically so a later call can dismiss an earlier dialog; the lint warning about a
     * static field holding a context-bound object is suppressed.
     */
    @SuppressLint("StaticFieldLeak")
    static private MessageDialog messageDialog;

    /**
     * Builds the dialog on the UI thread, so it can be called from network callbacks. A null
     * cancel_txt gives one confirm button labelled option_txt that only dismisses. Otherwise the
     * cancel and option buttons dismiss and then call onCancle or onOption. Touches outside the
     * dialog do not close it.
     */
    static public void showmessageDialog(final FragmentActivity activity, final String title, final String msg, final String cancel_txt, final String option_txt, final OnPrimeMessagClickListener onPrimeMessagClickListener) {


        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Replaces any visible dialog, so prompts opened through this method do not stack.
                if (messageDialog != null && messageDialog.isShowing()) {
                    messageDialog.dismiss();
                    messageDialog = null;
                }

                Log.d("Prime", activity + "   fragmentActivity");

                messageDialog = new MessageDialog(activity, R.style.CustomDialog);
                messageDialog.show();

                messageDialog.setTitleText(title);
                messageDialog.setTitleMultiline();
                messageDialog.setMessage(msg);
                if (cancel_txt == null) {
                    messageDialog.setButtonsVisible(false);
                    messageDialog.setConfirmTextAndColor(option_txt, ThemeColors.themeColor);
                    // In single-button mode onPrimeMessagClickListener is not called at all.
                    messageDialog.setConfirmClickListener(view -> messageDialog.dismiss());
                } else {

                    messageDialog.setButtonsVisible(true);
                    messageDialog.setCancelTextAndSize(cancel_txt, R.dimen.font_16);
                    messageDialog.setListener(new MessageDialog.MessageDialogListener() {
                        @Override
                        public void clickCancel() {
                            messageDialog.dismiss();

                            // The dialog is dismissed before the callback, so a callback that
                            // opens a new dialog does not stack it on this one.
                            onPrimeMessagClickListener.onCancle();
                        }

                        @Override
                        public void clickOption() {

                            messageDialog.dismiss();
                            onPrimeMessagClickListener.onOption();
                        }
                    });


                    messageDialog.setOptionTextSizeAndColor(option_txt, ThemeColors.themeColor, R.dimen.font_16);
                }
                messageDialog.setCanceledOnTouchOutside(false);
            }


        });
    }

    /**
     * 获取当前时间
     */
    public static String getNowTime() {
        // Same UTC format as PrimePlayHelper.getNowTime.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date date = new Date(System.currentTimeMillis());
        return format.format(date);
    }


    /**
     * Posts a thumb rating with the stored bearer token. With no stored token it returns without
     * calling iPrimeCallback, and a null HTTP result also returns without a callback.
     */
    static public void GotoThumbStatus(final FragmentActivity activity, String rating, String baseurl, String playPosition, final IPrimeCallback iPrimeCallback) {

        HttpClient httpClient = PlainHttpClient.getInstance();

        List<HttpClient.NameValue> nameValues = new ArrayList<>();
        AMTokenBean amTokenBean = ToolUtils.ReadTokenInfoFromLocal(activity);

        if (amTokenBean == null) return;

        Log.d("Prime", " getThumbStatus  Authorization=Bearer ***");

        String nowTime = PrimeRequestAction.getNowTime();


        // playPosition goes in unquoted as a JSON number, so it must be numeric text. Rating "UP"
        // and position "42" give {"thumbRating":"UP","trackPosition": 42,"wallClockTime":
        // "<now>"}.
        String postBody = String.format("{\"thumbRating\":\"%s\",\"trackPosition\": %s,\"wallClockTime\": \"%s\"}", rating, playPosition + "", nowTime);
        nameValues.add(new HttpClient.NameValue("Authorization", "Bearer " + amTokenBean.getAccess_token()));
        httpClient.postStringBodyAsync(baseurl, new HttpClient.ResultCallback() {
            @Override
            public void onSuccess(Object data) {
                HttpResult httpResult = (HttpResult) data;
                if (httpResult == null) return;
                String result = httpResult.message;
                Log.d("Prime", " getThumbStatus  result=" + result);
                iPrimeCallback.onSuccess();

            }

            @Override
            public void onFailure(Exception e) {

                Log.d("Prime", " getThumbStatus  e=" + e);
                iPrimeCallback.onFailure(e);

            }
        }, nameValues, postBody);
    }

    /**
     * 获取电台曲目信息
     */
    static public void GetStationsTrackDefintion(final FragmentActivity activity, String baseurl, final PrimeRequestAction.OnGetStationTrack onGetStationTrack) {


        HttpClient httpClient = PlainHttpClient.getInstance();

        List<HttpClient.NameValue> nameValues = new ArrayList<>();
        AMTokenBean amTokenBean = ToolUtils.ReadTokenInfoFromLocal(activity);

        // With no stored token there is no request and no callback.
        if (amTokenBean == null) return;

        Log.d("Prime", " getThumbStatus  Authorization=Bearer ***");

        nameValues.add(new HttpClient.NameValue("Authorization", "Bearer " + amTokenBean.getAccess_token()));
        httpClient.getWithHeadersAsync(nameValues, baseurl, new HttpClient.ResultCallback() {
            @Override
            public void onSuccess(Object data) {
                HttpResult httpResult = (HttpResult) data;
                if (httpResult == null) return;
                String result = httpResult.message;

                // Whatever the parser returns, including null, is passed to onGetStationTrack
                // without a check.
                StationsTrackDefintion stationsTrackDefintion = IotResponseParser.parse(result, StationsTrackDefintion.class);

                onGetStationTrack.onSuccess(stationsTrackDefintion);
            }

            @Override
            public void onFailure(Exception e) {
                onGetStationTrack.onFailure(e);

            }
        });
    }

    /**
     * 设置 explicit 内容过滤
     */
    public static void setMusicExplicit(DeviceItem device, int expliciton, EmptyResultCallback rCallback) {
        // A null device returns without calling rCallback, so neither its success nor its failure
        // handler runs.
        if (device == null) return;
        HttpClient httpClient = HttpClient.forDevice(device);
        String url = setAudioPromptUrl(device, expliciton);
        httpClient.getAsync(url, rCallback);
    }

    private static String setAudioPromptUrl(DeviceItem device, int expliciton) {
        String result = "";
        if (device != null) {
            // The command is the prefix plus "setMusicExplicit:" and the integer, so 1 gives
            // "setMusicExplicit:1".
            String cmd = "setMusicExplicit:" + expliciton;
            String base0 = HttpClient.buildUrlPrefix(device);
            result = base0 + cmd;
        }

        return result;
    }

    /**
     * 通知设备不再发送多设备事件
     */
    public static void setSendMoreDeviceUrl(DeviceItem device, EmptyResultCallback rCallback) {

        // There is no null check here; the caller in PrimePlayHelper passes
        // WAApplication.instance.selectedDevice.
        HttpClient httpClient = HttpClient.forDevice(device);
        String url = setSendMoreDeviceUrl(device);
        httpClient.getAsync(url, rCallback);
    }

    private static String setSendMoreDeviceUrl(DeviceItem device) {
        // Fixed command with the value 1; no other value is ever sent.
        String cmd = "noSendMoreDeviceEvent:1";
        String base0 = HttpClient.buildUrlPrefix(device);
        String result = base0 + cmd;
        return result;
    }


    /**
     * logined receives a parsed DeviceTokenBean, noLogin means no usable token was found, and
     * onFailed carries -300 when there is no service or -301 when the query failed.
     */
    public interface IPrimeLoginCallback {

        void logined(Object data);

        void noLogin();

        void onFailed(int errorId, Exception e);
    }

    public interface IPrimeLogoutCallback {
        void onSuccess();

        void onFailure(Exception e);
    }

    public interface IPrimeCallback {
        void onSuccess();

        void onFailure(Exception e);
    }


    public interface OnGetStationTrack {
        void onSuccess(StationsTrackDefintion stationsTrackDefintion);

        void onFailure(Exception e);
    }

    /**
     * Click callbacks for the two-button dialog; neither is called in single-button mode.
     */
    public interface OnPrimeMessagClickListener {

        void onOption();

        void onCancle();

    }


}
