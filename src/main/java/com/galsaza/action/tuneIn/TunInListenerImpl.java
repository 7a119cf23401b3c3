/*
 * Implements the TuneIn view library's device-option callbacks, routing them into the app's
 * playback, dialog and token-handling helpers. gotoPlay wraps a stream URL in a queue source item,
 * hands it to PlaybackService, then opens the player UI with a timed loading indicator. Sign-in,
 * sign-out and token refresh all go through TuneInPlayHelper, and sign-in and refresh read
 * WAApplication.instance.selectedDevice, so a device must be selected before they are called.
 */
package com.galsaza.action.tuneIn;

import androidx.fragment.app.FragmentActivity;

import com.zentalia.amazonmusic_library.bean.DeviceTokenBean;
import com.zentalia.tuneIn.view.callBack.OnOPtionDeviceListener;
import com.skin.SkinStrings;
import com.galsaza.action.log.AppLogger;
import com.galsaza.action.prime.PrimeRequestAction;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.service.PlaybackService;
import com.galsaza.utils.http.EmptyResultCallback;
import com.galsaza.utils.http.HttpResult;
import com.galsaza.view.iotaccountcontrol.registration.IotResponseParser;
import com.galsaza.view.pagesmsccontent.BottomPlayPagerFragment;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;

public class TunInListenerImpl implements OnOPtionDeviceListener {
    private final String TAG = "TunInListenerImpl";

    @Override
    public void gotoPlay(FragmentActivity activity, String playUrl, String playName) {
        // A missing name becomes "TuneIn Radio" plus a random hex suffix: the product lies in [1,
        // 65536) and is truncated to 1..65535, e.g. 0.5 gives 32768 and "TuneIn Radio8000".
        if (playName == null) {
            playName = "TuneIn Radio" + Integer.toHexString((int) ((Math.random() * (65535)) + 1));
        }
        AppLogger.info(TAG, "准备播放 playUrl=" + playUrl + "  playname=" + playName);
        // The source tag "newTuneIn" and the URL in SearchUrl describe the item to
        // PlaybackService.
        SourceItemBase currentBase = new SourceItemBase();
        currentBase.Name = playName;
        currentBase.Source = "newTuneIn";
        currentBase.SearchUrl = playUrl;
        PlaybackService.setPlayItem(currentBase);

        // The loading indicator runs for a fixed 5000 ms rather than waiting for playback to
        // start.
        WAApplication.instance.showLoadingForDuration(activity, 5000L, null);
        BottomPlayPagerFragment.setPanelExpanded(activity, true);
        BottomPlayPagerFragment.showTuneInPlayControl(activity);
        TuneInPlayHelper.hideMiniBar(false);
    }


    @Override
    public void signout(FragmentActivity activity, int platformNo) {
        PrimeRequestAction.showmessageDialog(activity, SkinStrings.getString("tunein_logout"), SkinStrings.getString("tunein_are_you_sure_want_to_quit"),
                SkinStrings.getString("tunein_explicit_cancle"), SkinStrings.getString("tunein_logout"), new PrimeRequestAction.OnPrimeMessagClickListener() {
                    @Override
                    public void onOption() {
                        // Logout runs only when the user confirms; cancel closes the dialog and
                        // does nothing else.
                        TuneInPlayHelper.onLogout(activity, platformNo);
                    }

                    @Override
                    public void onCancle() {

                    }
                });
    }

    @Override
    public void gotoSignin(FragmentActivity activity, int platformNo) {
        //跳转登录界面
        TuneInPlayHelper.GotoTuneInindex(activity, true, WAApplication.instance.selectedDevice.devStatus.uuid);
    }

    @Override
    public void setlocation(String key, String language) {
    }

    /**
     * Inside the pager activity the side menu is opened; any other host is simply finished.
     */
    @Override
    public void openLeftMenu(FragmentActivity activity) {
        //侧边栏
        if (activity instanceof MusicContentPagersActivity) {
            ((MusicContentPagersActivity) activity).showLeftPage(true);
        } else {
            activity.finish();
        }
    }

    @Override
    public void refreshTokenFormDevice(FragmentActivity activity) {
        DeviceItem deviceItem = WAApplication.instance.selectedDevice;
        // Captured once so the callback updates the device the request was sent for, even if the
        // selection changes while the request is pending.
        final DeviceItem finalDeviceItem = deviceItem;
        TuneInRequestAction.getTokenFromDevice(finalDeviceItem, new EmptyResultCallback() {
            @Override
            public void onSuccess(Object data) {
                // A null response is treated as failure and only logged.
                if (data != null) {
                    HttpResult httpResult = (HttpResult) data;
                    AppLogger.debug("LOGIN_TAG", "getTokenFromDevice received");
                    AppLogger.debug("LOGIN_TAG", "getTokenFromDevice code=" + httpResult.statusCode);
                    // The response body is parsed into DeviceTokenBean before it is stored for
                    // this device.
                    DeviceTokenBean deviceTokenInfo = IotResponseParser.parse(httpResult.message, DeviceTokenBean.class);
                    // Stores the parsed token for the captured device through the helper, which
                    // also receives the activity.
                    TuneInPlayHelper.UpdateTokenInfo(activity, finalDeviceItem, deviceTokenInfo);
                } else {
                    AppLogger.debug("LOGIN_TAG", "getTokenFromDevice获取token失败");
                }
            }

            @Override
            public void onFailure(Exception e) {
                // Request failures are logged only, with no retry and no message to the user.
                AppLogger.debug("LOGIN_TAG", "getTokenFromDevice获取token失败 e=" + e);
            }
        });
    }
}
