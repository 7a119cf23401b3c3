/*
 * Static helpers that link the phone's Prime account to the selected speaker and react to Prime
 * event text. sendTokenToDevice encrypts the stored access and refresh tokens with the first 16
 * characters of the device uuid. It takes a username from the user profile, or a random fallback,
 * and hands the packed string to primeLogin, which sends a setPrimeToken command built on the
 * device's HTTP prefix. showPrimeMsg and showErrorMsg parse JSON event text and then show a dialog
 * through PrimeRequestAction.showmessageDialog, whose option button either reposts a play request
 * through rePlay or opens a link. Shared state lives in ToolUtils local storage and in
 * WAApplication.instance.selectedDevice.
 */
package com.galsaza.action.prime;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.Gravity;

import androidx.fragment.app.FragmentActivity;

import com.google.gson.Gson;
import com.zentalia.amazonmusic_library.bean.AMTokenBean;
import com.zentalia.amazonmusic_library.bean.ErrorReportData;
import com.zentalia.amazonmusic_library.bean.UserProFileBean;
import com.zentalia.amazonmusic_library.model.OnGetCheckListener;
import com.zentalia.amazonmusic_library.model.OnGetDataListener;
import com.zentalia.amazonmusic_library.presenter.account.AMAccessTokenPresenter;
import com.zentalia.amazonmusic_library.utils.ToolUtils;
import com.zentalia.amazonmusic_library.view.account.AMVipBuy;
import com.zentalia.amazonmusic_library.view.adapter.NodeItemAdapter;
import com.galsaza.action.log.AppLogger;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.utils.http.EmptyResultCallback;
import com.galsaza.utils.http.HttpClient;
import com.galsaza.utils.http.HttpResult;
import com.galsaza.utils.http.PlainHttpClient;
import com.galsaza.view.iotaccountcontrol.registration.IotResponseParser;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * prime music play 辅助类
 */
public class PrimePlayHelper {

    /**
     * Set to true by deviceLogout; no code here resets it.
     */
    public static boolean isDeviceLogout;

    /**
     * 向设备发送 Prime 登录 token
     */
    public static void primeLogin(DeviceItem device, String token, EmptyResultCallback rCallback) {
        // The client is chosen for this device, and the command URL below is built from the same
        // device's prefix.
        HttpClient httpClient = HttpClient.forDevice(device);

        // When called from sendTokenToDevice the token is already packed and has '+' escaped; it
        // is appended as is, with no further URL encoding.
        String url = setLoginUrl(device, token);
        // The log prints only the prefix and the command name and masks the token itself.
        Log.d("PrimePlayHelper", "url=" + HttpClient.buildUrlPrefix(device) + "setPrimeToken:***");

        httpClient.getAsync(url, rCallback);
    }

    /**
     * Concatenates prefix, "setPrimeToken:" and the token, so prefix P and token
     * "username=u:token=t" give P + "setPrimeToken:username=u:token=t"; colons inside the token
     * are not escaped.
     */
    private static String setLoginUrl(DeviceItem device, String token) {
        String cmd = "setPrimeToken:" + token;
        String base0 = HttpClient.buildUrlPrefix(device);
        String result = base0 + cmd;
        return result;
    }


    /**
     * Signs out locally: it asks the device service to log out with command "Prime", then clears
     * cached lists, the stored token and the username, and opens the login screen.
     */
    public static void onLogout(FragmentActivity activity, int path) {

        // No listener is passed, so the device's logout result is ignored and the local cleanup
        // below runs whether it succeeds or the service is missing.
        PrimeRequestAction.getUserLogout("Prime", null);

        try {

            // An exception at any step stops the remaining ones; for example, a failure while
            // saving the token skips gotoLogin, and the exception is only printed.
            ToolUtils.ClearListCacheData();
            ToolUtils.SaveTokenInfo2Local(activity, null);
            ToolUtils.saveLoginUserName(activity, "");
            ToolUtils.gotoLogin(activity);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Only sets the static flag; nothing is sent to the device.
     */
    public static void deviceLogout() {
        isDeviceLogout = true;
    }


    /**
     * 获取当前时间
     */
    public static String getNowTime() {
        // Gives a UTC timestamp in the pattern yyyy-MM-ddTHH:mm:ss followed by a literal Z. A new
        // formatter is built on each call, so no SimpleDateFormat, which is not thread-safe, is
        // shared.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date date = new Date(System.currentTimeMillis());
        return format.format(date);
    }


    /**
     * Handles Prime event text from the device: every "PRIMEMUSIC" marker is stripped, then the
     * code branches on substrings. "BuyAccount" opens AMVipBuy with the first option's uri,
     * "otherDevice" shows a two-button dialog whose option restarts playback, and any other text
     * is ignored. Parse and index failures end in a printed stack trace with no feedback to the
     * user.
     */
    static public void showPrimeMsg(FragmentActivity fragmentActivity, String value) {


        Log.d("Prime", fragmentActivity + "   fragmentActivity");

        // value must be non-null; a null throws here, outside both try blocks.
        String s = value.replace("PRIMEMUSIC", "");

        Log.d("Prime", s + "   222");

        // BuyAccount is checked first, so text that contains both markers takes this branch.
        if (s.contains("BuyAccount")) {

            try {

                PrimeEventBean primeEventBean = IotResponseParser.parse(s, PrimeEventBean.class);
                if (primeEventBean == null) return;
                if (primeEventBean.getResult() == null) return;
                PrimeEventBean.ResultBean.ErrorReport0Bean error_report_0 = primeEventBean.getResult().getError_report_0();
                if (error_report_0 == null) return;
                // get(0) and the later get(1) throw when the list has fewer than two entries, and
                // a null options list throws as well; the catch below absorbs either case and
                // nothing is shown.
                PrimeEventBean.ResultBean.ErrorReport0Bean.OptionsBean optionsBean = error_report_0.getOptions().get(0);
                if (optionsBean == null) return;

                PrimeEventBean.ResultBean.ErrorReport0Bean.OptionsBean optionsBean1 = error_report_0.getOptions().get(1);
                if (optionsBean1 == null) return;

                String uri = optionsBean.getUri();

                // The buy screen receives the first option's uri under the key "buyUrl"; a null
                // uri is passed through unchanged.
                Intent intent = new Intent(fragmentActivity, AMVipBuy.class);
                intent.putExtra("buyUrl", uri);
                fragmentActivity.startActivity(intent);
            } catch (Exception e) {

                e.printStackTrace();

            }
        } else if (s.contains("otherDevice")) {
            try {
                PrimeOtherDeviceBean primeOtherDeviceBean = IotResponseParser.parse(s, PrimeOtherDeviceBean.class);
                if (primeOtherDeviceBean == null) return;
                if (primeOtherDeviceBean.getResult() == null) return;
                if (primeOtherDeviceBean.getResult().getGeneralErrorReports() == null) return;
                // The report sits two levels deep: result, then generalErrorReports, then
                // generalErrorReports again.
                PrimeOtherDeviceBean.ResultBean.GeneralErrorReportsBeanX.GeneralErrorReportsBean errorReport0Bean = primeOtherDeviceBean.getResult().getGeneralErrorReports().getGeneralErrorReports();
                if (errorReport0Bean == null) return;
                // The time is taken when the event arrives, not when the user taps, so
                // wallClockTime records when the dialog appeared.
                String nowTime = PrimePlayHelper.getNowTime();
                // Body for the replay POST: a start event at trackPosition 0 with isDirectedPlay
                // true and reason userSelectTrack, stamped with nowTime.
                String params = String.format("{\"event\": \"start\", \"isDirectedPlay\": true, \"reason\": \"userSelectTrack\", \"trackPosition\": 0, \"wallClockTime\": \"%s\"}", nowTime);
                // Both options must exist: option 1 supplies the cancel label, and option 0
                // supplies the action label and the replay path.
                if (errorReport0Bean.getOptions() == null) return;
                if (errorReport0Bean.getOptions().get(0) == null) return;
                if (errorReport0Bean.getOptions().get(1) == null) return;

                // When option 1 has a label, cancel_txt is non-null, so the dialog shows both
                // buttons and onOption can fire.
                PrimeRequestAction.showmessageDialog(fragmentActivity, errorReport0Bean.getBrief(), errorReport0Bean.getExplanation(), errorReport0Bean.getOptions().get(1).getLabel(), errorReport0Bean.getOptions().get(0).getLabel(), new PrimeRequestAction.OnPrimeMessagClickListener() {
                    @Override
                    public void onOption() {
                        try {

                            if (primeOtherDeviceBean.getRequestURL() == null) return;

                            String requestURL = primeOtherDeviceBean.getRequestURL();

                            if (errorReport0Bean.getOptions().get(0).getUri() == null) return;

                            String uri = errorReport0Bean.getOptions().get(0).getUri();

                            // The replay URL is requestURL with option 0's uri appended by plain
                            // concatenation, so "B" and "p" give "Bp" with no separator inserted.
                            requestURL = requestURL + uri;

                            rePlay(fragmentActivity, requestURL, params);

                        } catch (Exception e) {
                            e.printStackTrace();

                        }
                    }

                    // Cancel only closes the dialog; no request is sent.
                    @Override
                    public void onCancle() {

                    }
                });


            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }



    /**
     * POSTs the start-event body to requestURL with the stored bearer token. After the HTTP call
     * reports success, it tells the selected device to stop sending multi-device events, and once
     * the device accepts that command it refreshes the uart client. An HTTP failure is only
     * logged.
     */
    private static void rePlay(FragmentActivity fragmentActivity, String requestURL, String params) {

        try {

            HttpClient httpClient = PlainHttpClient.getInstance();

            List<HttpClient.NameValue> nameValues = new ArrayList<>();

            // If this returns null, getAccess_token below throws, the outer catch absorbs it, and
            // no request is sent.
            AMTokenBean amTokenBean = ToolUtils.ReadTokenInfoFromLocal(fragmentActivity);


            Log.d("Prime", " otherDevice  Authorization=Bearer ***");
            nameValues.add(new HttpClient.NameValue("Authorization", "Bearer " + amTokenBean.getAccess_token()));

            httpClient.postStringBodyAsync(requestURL, new HttpClient.ResultCallback() {
                @Override
                public void onSuccess(Object data) {
                    // A null result ends here, so the device is never told to stop the events.
                    HttpResult httpResult = (HttpResult) data;
                    if (httpResult == null) return;
                    String result = httpResult.message;

                    // The command targets whichever device is selected when the response arrives,
                    // not a device stored with the event.
                    PrimeRequestAction.setSendMoreDeviceUrl(WAApplication.instance.selectedDevice, new EmptyResultCallback() {
                        @Override
                        public void onSuccess(Object data) {
                            super.onSuccess(data);

                            Log.d("Prime", " setSendMoreDeviceUrl  result=" + "发送成功");
                            // The service is refreshed only after the device accepts
                            // noSendMoreDeviceEvent.
                            WAApplication.instance.getUartClient().refresh();
                        }

                        @Override
                        public void onFailure(Exception e) {
                            super.onFailure(e);
                            Log.d("Prime", " setSendMoreDeviceUrl  result=" + "发送失败");
                        }
                    });

                    Log.d("Prime", " otherDevice  result=" + result);

                }

                @Override
                public void onFailure(Exception e) {
                    Log.d("Prime", " otherDevice  e=" + e);


                }
            }, nameValues, params);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends setMusicExplicit with the given value to the selected device. Only on success does it
     * redraw the adapter and store the value with ToolUtils.setLocalExplicit, so this path never
     * stores a value the device rejected. When no device is selected, neither callback runs.
     */
    public static void setExplicitCommand(Context context, int explicit, NodeItemAdapter adapter) {
        PrimeRequestAction.setMusicExplicit(WAApplication.instance.selectedDevice, explicit, new EmptyResultCallback() {
            @Override
            public void onSuccess(Object data) {

                Log.d("Prime", " setExplicit=" + "设置成功  explicit=" + explicit);
                if (adapter != null) {
                    // adapter may be null when the caller has no list to redraw.
                    adapter.notifyDataSetChanged();
                }

                ToolUtils.setLocalExplicit(context, explicit);
            }

            @Override
            public void onFailure(Exception e) {
                Log.d("Prime", " otherDevice=" + "设置失败  e=" + e.getMessage());

            }
        });
    }


    /**
     * Only MusicContentPagersActivity can show its left page; any other activity is left
     * unchanged.
     */
    static public void indexBack(FragmentActivity fragmentActivity) {

        if (fragmentActivity instanceof MusicContentPagersActivity) {
            ((MusicContentPagersActivity) fragmentActivity).showLeftPage(true);
        }
    }

    public void showCloseExplicit() {

    }

    public void showDialog(FragmentActivity activity, String primemusic, String s, String label, String file_explicit_filter, int type, OnGetCheckListener onGetCheckListener) {


    }

    /**
     * 将 token 加密后发送到设备
     */
    public static void sendTokenToDevice(FragmentActivity mActivity, AMTokenBean amTokenBean, EmptyResultCallback iOkHttpRequestCallback) {

        // The presenter is used only for the profile lookup that supplies the username.
        AMAccessTokenPresenter sp = new AMAccessTokenPresenter();
        String access_token = amTokenBean.getAccess_token();
        String refresh_token = amTokenBean.getRefresh_token();
        DeviceItem deviceItem = WAApplication.instance.selectedDevice;
        // Reports through the callback instead of throwing, so the caller gets an answer in this
        // case too.
        if (deviceItem == null) {
            iOkHttpRequestCallback.onFailure(new Exception("无法获取当前设备"));
            return;
        }
        String s = deviceItem.devStatus.uuid;
        // The first 16 characters of the uuid are needed below, so a shorter uuid, say 12
        // characters, is rejected here instead of failing inside substring.
        if (s == null || s.length() < 16) {
            iOkHttpRequestCallback.onFailure(new Exception("获取uuid失败"));
            return;
        }
        // This 16-character prefix is passed as the second argument of ToolUtils.encrypt for both
        // tokens.
        String substring = s.substring(0, 16);

        String secrect_access_token = ToolUtils.encrypt(access_token, substring);
        String secrect_refresh_token = ToolUtils.encrypt(refresh_token, substring);

        // The profile call only chooses the username: both its success and its error go on to send
        // the tokens, so device login does not depend on the profile lookup.
        sp.getUserProfile(access_token, new OnGetDataListener() {
            @Override
            public void onSuccess(final Object data) {

                Gson gson = new Gson();
                // A malformed body or a null bean throws here and is not caught, so neither of the
                // caller's callbacks runs.
                UserProFileBean userProFileBean = gson.fromJson(data.toString(), UserProFileBean.class);
                String user_id = userProFileBean.getUser_id();


                ToolUtils.saveLoginUserName(mActivity, user_id);
                // Packs the fields as username=U:token=T:refreshToken=R:expires_in=E, joined by
                // colons and using the encrypted tokens.
                final String tokenInfo = "username=" + user_id + ":" + "token=" + secrect_access_token + ":" + "refreshToken=" + secrect_refresh_token + ":" + "expires_in=" + amTokenBean.getExpires_in();
                Log.d("PrimePlayHelper", "gotoLogin deviceItem=" + deviceItem);
                // Only '+' is percent-encoded, to %2B, because in a URL '+' can be read as a
                // space; other characters are sent unchanged.
                String replace = tokenInfo.replace("+", "%2B");
                // The device command's outcome is forwarded unchanged to the caller's callback.
                primeLogin(deviceItem, replace, new EmptyResultCallback() {
                    @Override
                    public void onSuccess(Object data) {
                        iOkHttpRequestCallback.onSuccess(data);
                    }

                    @Override
                    public void onFailure(Exception e) {
                        iOkHttpRequestCallback.onFailure(e);
                    }
                });
            }

            @Override
            public void onError(Exception e) {
                // Fallback username suffix: a random hex number from 1 to 65535. Math.random() 0.5
                // gives (int)32768.5 = 32768, which is "8000" in hex; values just under 1 give at
                // most "ffff".
                String s = Integer.toHexString((int) (Math.random() * 65535 + 1));
                String user_id = "amazon_music" + s;


                ToolUtils.saveLoginUserName(mActivity, user_id);
                // Same packing and '+' escaping as the success path; only the username differs.
                final String tokenInfo = "username=" + user_id + ":" + "token=" + secrect_access_token + ":" + "refreshToken=" + secrect_refresh_token + ":" + "expires_in=" + amTokenBean.getExpires_in();
                Log.d("PrimePlayHelper", "gotoLogin deviceItem=" + deviceItem);
                String replace = tokenInfo.replace("+", "%2B");
                primeLogin(deviceItem, replace, new EmptyResultCallback() {
                    @Override
                    public void onSuccess(Object data) {
                        iOkHttpRequestCallback.onSuccess(data);
                    }

                    @Override
                    public void onFailure(Exception e) {
                        iOkHttpRequestCallback.onFailure(e);
                    }
                });
            }
        });


    }


    /**
     * Parses a JSON error report and shows it. With no options it becomes a centred toast of the
     * explanation. With options, a dialog opens whose action button views option 0's uri through
     * ACTION_VIEW, and option 1's label, when present, becomes the cancel button. Null or empty
     * input returns silently.
     */
    public static void showErrorMsg(FragmentActivity fragmentActivity, final String value) {
        AppLogger.log("showErrorReports", "s=" + value);

        try {

            if (value == null || value.equals("")) return;
            ErrorReportData errorReportData = IotResponseParser.parse(value, ErrorReportData.class);
            AppLogger.log("showErrorReports","errorReportData="+errorReportData);
            if (errorReportData == null) return;

            AppLogger.log("showErrorReports","getOptions="+errorReportData.getOptions());

            // With no options there is nothing to act on, so only the explanation is shown.
            if (errorReportData.getOptions() == null) {
                WAApplication.instance.showToastDuration(fragmentActivity, true, errorReportData.getExplanation(), Gravity.CENTER);
                return;
            }

            AppLogger.log("showErrorReports","getOptions0="+errorReportData.getOptions().get(0));

            // An empty list throws on get(0) and lands in the outer catch; a null first option
            // returns and shows nothing.
            if (errorReportData.getOptions().get(0) == null) return;

            // Stays null when there is only one option, so showmessageDialog shows a single button
            // that only dismisses and onOption is never called.
            String option_txt = null;
            if (errorReportData.getOptions().size() > 1){

                if (errorReportData.getOptions().get(1) != null ){

                    option_txt = errorReportData.getOptions().get(1).getLabel();
                }
            }



            PrimeRequestAction.showmessageDialog(fragmentActivity, errorReportData.getBrief(), errorReportData.getExplanation(), option_txt, errorReportData.getOptions().get(0).getLabel(), new PrimeRequestAction.OnPrimeMessagClickListener() {
                @Override
                public void onOption() {
                    try {


                        if (errorReportData.getOptions().get(0).getUri() == null) return;

                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        Uri content_url = Uri.parse("" + errorReportData.getOptions().get(0).getUri());
                        intent.setData(content_url);
                        // If no app can open the link, startActivity throws
                        // ActivityNotFoundException, which is logged and swallowed.
                        fragmentActivity.startActivity(intent);
                    } catch (Exception e) {
                        AppLogger.log("showErrorReports", "e=" + e);
                        e.printStackTrace();

                    }
                }

                @Override
                public void onCancle() {


                }
            });

        } catch (Exception e) {

            AppLogger.log("showErrorReports", "e=" + e);

            e.printStackTrace();
        }

    }
}
