/*
 * Connects a device to TuneIn login from the phone side. It shows a login fragment, and when login
 * succeeds it encrypts the returned access and refresh tokens with a key cut from the device
 * serial, sends them to the device as one URL-encoded command, and then swaps in the index
 * fragment. It also sends the phone's latitude and longitude to the device, decrypts tokens read
 * back from a device and stores them locally, runs logout, and shows one shared message dialog.
 * Every device command is the HttpClient URL prefix followed by a colon-separated command string,
 * and results come back asynchronously through callbacks.
 */
package com.galsaza.action.tuneIn;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.util.Log;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.zentalia.amazonmusic_library.bean.DeviceTokenBean;
import com.zentalia.tuneIn.bean.callback.RefreshTokenCallBack;
import com.zentalia.tuneIn.utils.LocationUtils;
import com.zentalia.tuneIn.utils.TuneInFragTabUtils;
import com.zentalia.tuneIn.utils.TuneInToolUtils;
import com.zentalia.tuneIn.view.account.FragmentTuneInLogin;
import com.zentalia.tuneIn.view.callBack.OnLoginListener;
import com.zentalia.tuneIn.view.page.FragTuneInIndex;
import com.skin.SkinStrings;
import com.galsaza.action.log.AppLogger;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.qasplayer.R;
import com.galsaza.utils.http.EmptyResultCallback;
import com.galsaza.utils.http.HttpClient;
import com.galsaza.view.dlg.MessageDialog;
import com.galsaza.view.pagesmsccontent.BottomPlayPagerFragment;
import com.galsaza.view.pagesmsccontent.FragmentUtils;

import config.ThemeColors;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class TuneInPlayHelper {
    /**
     * Log tag used with AppLogger in the location path.
     */
    private static String TAG = "TuneInPlayHelper";
    /**
     * Holds the one dialog that ShowMsgDlg currently shows; each call replaces it, so dialogs
     * never stack.
     */
    @SuppressLint("StaticFieldLeak")
    private static MessageDialog messageDialog;

    /**
     * Passes the flag unchanged to the bottom play pager, which decides what true and false mean
     * for the footer.
     */
    static void hideMiniBar(boolean value) {

        BottomPlayPagerFragment.setFooterVisible(value);
    }

    /**
     * Sends the already-built token parameter to the device and reports the result through the
     * callback; SendToken2Device is the caller that prepares the string.
     */
    public static void tuneInLogin(DeviceItem deviceItem, String accessToken, EmptyResultCallback callback) {
        // 设置登录状态以及refreshToken和accessToken
        HttpClient.forDevice(deviceItem).getAsync(setLoginUrl(deviceItem, accessToken), callback);
    }

    private static String setLoginUrl(DeviceItem device, String secrectToken) {
        // The token goes straight after the command name with no encoding here, so callers must
        // encode it first; SendToken2Device does this with URLEncoder.
        String message = HttpClient.buildUrlPrefix(device) + "setTuneinToken:" + secrectToken;


        return message;
    }

    /**
     * Reads the phone's current location and sends it to the device asynchronously.
     */
    public static void tuneInLoaction(DeviceItem selectedDevice, FragmentActivity activity, EmptyResultCallback callback) {
        Location localtion = LocationUtils.getInstance(activity).showLocation();
        // With no location fix the method returns before any request, so the callback is never
        // invoked and callers get no result.
        if (localtion == null) {
            AppLogger.info(TAG, "获取经纬度失败");
            return;
        }
        // The doubles become strings by concatenation, so a latitude of 31.2 is sent as "31.2".
        HttpClient.forDevice(selectedDevice).getAsync(setTuneinLocation(selectedDevice, localtion.getLatitude() + "", localtion.getLongitude() + ""), callback);
    }

    private static String setTuneinLocation(DeviceItem device, String latitude, String longitude) {

        // The serial comes from the globally selected device, not the device argument; the two
        // match when called from SendLoactionToDevice.
        String serial = WAApplication.instance.selectedDevice.devStatus.uuid;
        // Produces a prefix followed by a command such as
        // "setTuneinLocation:latitude=31.2:longitude=121.5:serial=" and the uuid.
        return HttpClient.buildUrlPrefix(device) + "setTuneinLocation:latitude=" + latitude + ":longitude=" + longitude + ":serial=" + serial;
    }

    /**
     * Shows a loading dialog and asks the device to log out. On success it clears the web view
     * cache and the locally saved token, then reopens the login fragment for the selected device
     * without forcing a login.
     */
    public static void onLogout(final FragmentActivity activity, int nVendor) {
        WAApplication.instance.toggleLoadingDialog(activity, true, null);
        // This tag string is what getUserLogout passes to the device as its parameter.
        String tag = "newTuneIn";
        TuneInRequestAction.getUserLogout(tag, new TuneInRequestAction.ITuneInLogoutCallback() {
            @Override
            public void onSuccess() {
                // The loading dialog is hidden first in both outcomes, so it never stays on screen
                // after the reply.
                WAApplication.instance.toggleLoadingDialog(activity, false, null);
                try {
                    TuneInToolUtils.clearWebViewCache(activity);
                    TuneInToolUtils.saveTokenInfo(activity, null);
                    DeviceItem selectedDevice = WAApplication.instance.selectedDevice;
                    if (selectedDevice != null) {
                        // Passing false lets the login fragment decide whether a login is needed,
                        // instead of forcing one.
                        GotoTuneInindex(activity, false, selectedDevice.devStatus.uuid);
                    } else
                        WAApplication.instance.showToast(activity, true, "logoutfail");
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(Exception e) {
                WAApplication.instance.toggleLoadingDialog(activity, false, null);
                WAApplication.instance.showToast(activity, true, SkinStrings.get("prime_Fail"));

            }
        });

    }

    /**
     * Sends the location as a fire-and-forget call; success and failure are only logged.
     */
    public static void SendLoactionToDevice (FragmentActivity activity) {
        tuneInLoaction(WAApplication.instance.selectedDevice, activity, new EmptyResultCallback() {
            @Override
            public void onSuccess(Object data) {
                super.onSuccess(data);
                AppLogger.debug("LOGIN_TAG", "经纬度发送成功");
            }

            @Override
            public void onFailure(Exception e) {
                super.onFailure(e);
                AppLogger.debug("LOGIN_TAG", "经纬度发送失败 e=" + e);
            }
        });
    }

    /**
     * Builds the login fragment for the R.id.vfrag container. A successful login sends the tokens
     * to the device and, only when that request succeeds, opens the index page. A failed login
     * reopens this same screen with needLogin set to true, so the user is asked again.
     */
    public static void GotoTuneInindex(FragmentActivity activity, boolean needLogin, String serial) {
        FragmentTuneInLogin fragmentTuneInLogin = (FragmentTuneInLogin) new FragmentTuneInLogin().setFragId(R.id.vfrag);
        fragmentTuneInLogin.setIsNeedLogin(needLogin);
        fragmentTuneInLogin.setSerial(serial);
        fragmentTuneInLogin.setOnLoginListener(new OnLoginListener() {
            @Override
            public void loginSuccess(RefreshTokenCallBack refreshTokenCallBack) {
                try {
                    AppLogger.debug("LOGIN_TAG", "登录成功往固件发信息");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                SendToken2Device(activity, refreshTokenCallBack, serial, new OnSendTokenListener() {
                    @Override
                    public void onSuccess() {
                        TuneInFragTabUtils.addFrag(activity, R.id.vfrag, new FragTuneInIndex().setFragId(R.id.vfrag), false);
                    }

                    @Override
                    public void onError() {
                        AppLogger.debug("LOGIN_TAG", "发送token到固件信息失败");
                    }
                });
            }

            @Override
            public void loginFail() {
                GotoTuneInindex(activity, true, serial);
                AppLogger.debug("LOGIN_TAG", "登录失败");
            }
        });
        // The fragment is only placed when the activity exists and currently contains the vfrag
        // container; otherwise the built fragment is dropped.
        if (activity != null)
            if (activity.findViewById(R.id.vfrag) != null)
                FragmentUtils.replaceFragment(activity, R.id.vfrag, fragmentTuneInLogin, false);
    }

    /**
     * The key is the first 16 characters of the serial. A null serial or one shorter than 16
     * characters only shows a toast, and neither listener method is called.
     */
    public static void SendToken2Device( FragmentActivity activity, RefreshTokenCallBack refreshTokenCallBack, String serial, OnSendTokenListener onSendTokenListener){
        String accessToken = refreshTokenCallBack.getAuth().getAccess_token();
        String refreshToken = refreshTokenCallBack.getAuth().getRefresh_token();
        String secretKey = "";
        if (serial != null && serial.length() >= 16) {
            // For example, the serial "ABCDEF0123456789xyz" gives the key "ABCDEF0123456789".
            secretKey = serial.substring(0, 16);

            String secrect_token = TuneInToolUtils.encrypt(accessToken, secretKey);
            String secrect_refresh_token = TuneInToolUtils.encrypt(refreshToken, secretKey);
            // Math.random() * 65535 lies in 0 to 65534.99. The int cast plus 1 gives 1 to 65535,
            // so a draw of 254 becomes 255 and the name "tuneinff".
            String userName = "tunein" + Integer.toHexString((int) (Math.random() * 65535) + 1);
            // The generated name is stored locally before the request, even if sending to the
            // device later fails.
            TuneInToolUtils.saveLoginUername(activity, userName);
            // Example before encoding:
            // "username=tuneinff:token=<enc>:refreshToken=<enc>:expires_in=3600".
            String muparam = "username=" + userName + ":token=" + secrect_token + ":refreshToken=" + secrect_refresh_token + ":expires_in=" + refreshTokenCallBack.getAuth().getExpires();

            AppLogger.debug("LOGIN_TAG", "setAccessToken;secrect_token= " + secrect_token);
            AppLogger.debug("LOGIN_TAG", "setAccessToken;secrect_refresh_token= " + secrect_refresh_token);
            DeviceItem selectedDevice = WAApplication.instance.selectedDevice;
            // Returns without calling either listener method when no device is selected.
            if (selectedDevice == null) {
                AppLogger.debug("LOGIN_TAG", "无法获取当前设备");
                return;
            }
            try {
                // The whole string is encoded, so each ':' becomes %3A and each '=' becomes %3D.
                // UTF-8 is always supported in Java, so the catch is not reached in practice.
                muparam = URLEncoder.encode(muparam, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            AppLogger.debug("LOGIN_TAG", "muparam=" + muparam);
            tuneInLogin(selectedDevice, muparam, new EmptyResultCallback() {
                @Override
                public void onSuccess(Object data) {
                    super.onSuccess(data);
                    // The listener runs after the base callback's own handling of the result.
                    onSendTokenListener.onSuccess();
                }

                @Override
                public void onFailure(Exception e) {
                    super.onFailure(e);
                    onSendTokenListener.onError();
                }
            });
        } else {
            Toast.makeText(activity, activity.getResources().getString(R.string.tunein_fail), Toast.LENGTH_SHORT).show();
            return;
        }
    }

    /**
     * Reverses SendToken2Device: it decrypts the tokens the device reports, using the same
     * 16-character serial key, and saves them with the user name. The uuid must be at least 16
     * characters long, or substring throws.
     */
    public static void UpdateTokenInfo(FragmentActivity activity, DeviceItem selectedDevice, DeviceTokenBean tokenInfo) {
        if (activity == null || selectedDevice == null || tokenInfo == null)
            return;
        String serial = selectedDevice.devStatus.uuid;
        TuneInToolUtils.saveLoginUername(activity, tokenInfo.getUsername());
        String key = serial.substring(0, 16);
        String refreshToken = TuneInToolUtils.decrypt(tokenInfo.getRefresh_token(), key);
        String accessToken = TuneInToolUtils.decrypt(tokenInfo.getToken(), key);

        RefreshTokenCallBack callBack = new RefreshTokenCallBack();
        RefreshTokenCallBack.AuthBean auth = new RefreshTokenCallBack.AuthBean();
        auth.setExpires(tokenInfo.getExpires_in());
        auth.setRefresh_token(refreshToken);
        auth.setAccess_token(accessToken);
        callBack.setAuth(auth);
        TuneInToolUtils.saveTokenInfo(activity, callBack);
    }

    /**
     * Can be called from any thread because the work is posted to the UI thread. Any dialog still
     * showing is dismissed before the new one is created.
     */
    public static void ShowMsgDlg(final FragmentActivity activity, final TuneInDlgMsgInfo tuneInDlgMsgInfo, final TuneInRequestAction.OnDlgBtnClickListener onDlgBtnClickListener) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (messageDialog != null && messageDialog.isShowing()) {
                    messageDialog.dismiss();
                    messageDialog = null;
                }
                Log.d("Prime", activity + "   fragmentActivity");
                messageDialog = new MessageDialog(activity, R.style.CustomDialog);
                messageDialog.show();
                messageDialog.setTitleText(tuneInDlgMsgInfo.getTitle());
                messageDialog.setMessage(tuneInDlgMsgInfo.getMsg());

                // With no cancel text, a single confirm button only dismisses the dialog and the
                // click listener is never called.
                if (tuneInDlgMsgInfo.getCancel() == null) {
                    messageDialog.setButtonsVisible(false);
                    messageDialog.setConfirmTextAndColor(tuneInDlgMsgInfo.getOption(), ThemeColors.optionColor);
                    messageDialog.setConfirmClickListener(v -> messageDialog.dismiss());
                } else {
                    messageDialog.setButtonsVisible(true);
                    messageDialog.setCancelTextAndSize(tuneInDlgMsgInfo.getCancel(), R.dimen.font_16);
                    // Both buttons dismiss the dialog first and then forward the click to the
                    // optional listener.
                    messageDialog.setListener(new MessageDialog.MessageDialogListener() {
                        @Override
                        public void clickCancel() {
                            messageDialog.dismiss();
                            if (onDlgBtnClickListener != null)
                                onDlgBtnClickListener.onCancel();
                        }

                        @Override
                        public void clickOption() {
                            messageDialog.dismiss();
                            if (onDlgBtnClickListener != null)
                                onDlgBtnClickListener.onOption();
                        }
                    });
                    messageDialog.setOptionTextSizeAndColor(tuneInDlgMsgInfo.getOption(), ThemeColors.optionColor, R.dimen.font_16);
                }
                // Taps outside the dialog do not close it, so the user must press a button.
                messageDialog.setCanceledOnTouchOutside(false);
            }
        });
    }

    /**
     * Does the same decrypt and save as UpdateTokenInfo, but from raw values and without saving a
     * user name; it takes any Context.
     */
    public static void SaveTokenInfo(Context context, String serial, String accessToken, String refreshToke, int expires_in) {
        String key = serial.substring(0, 16);
        String refreshToken = TuneInToolUtils.decrypt(refreshToke, key);
        String dcTtToken = TuneInToolUtils.decrypt(accessToken, key);

        RefreshTokenCallBack callBack = new RefreshTokenCallBack();
        RefreshTokenCallBack.AuthBean auth = new RefreshTokenCallBack.AuthBean();
        auth.setExpires(expires_in);
        auth.setRefresh_token(refreshToken);
        auth.setAccess_token(dcTtToken);
        callBack.setAuth(auth);
        TuneInToolUtils.saveTokenInfo(context, callBack);
    }
}
