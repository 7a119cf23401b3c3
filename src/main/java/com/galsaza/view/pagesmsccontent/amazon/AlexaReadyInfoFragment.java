/*
 * Shows the Alexa sign-in prompt of device setup, with its text and buttons chosen by the loggedIn
 * flag: sign in or cancel for a new user, switch account or skip plus a settings icon for a
 * signed-in one. The sign-in button picks a profile request by firmware Alexa version and
 * configuration, checks that the returned profile has every field, and then pushes an
 * AmazonLoginFragment into the container given by deviceInfo.frameId. The skip or cancel button
 * leaves setup in a way that depends on the easylink flag and the host activity. setDeviceInfo,
 * setLoggedIn and setFromEasylink must be called before the view is created.
 */
package com.galsaza.view.pagesmsccontent.amazon;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.skin.SkinStrings;
import com.skin.SkinViews;
import com.galsaza.action.alexa.AlexaLoginAction;
import com.galsaza.action.iotaccountcontrol.IOTLocalPreference;
import com.galsaza.action.log.AppLogger;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.amazon.AlexaProfileInfo;
import com.galsaza.qasplayer.R;
import com.galsaza.utils.StringUtils2;
import com.galsaza.utils.http.EmptyResultCallback;
import com.galsaza.view.iotaccountcontrol.AccountLoginActivity;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.easylink.direct.DirectSwitchNetworkFragment;

import config.AppConfig;
import config.ThemeColors;

public class AlexaReadyInfoFragment extends AlexaThemeFragment {
    private View rootView = null;
    private Resources resources = null;
    private TextView titleText;
    private TextView descriptionText;
    private ImageView imageView;
    private ImageView settingsImage;
    private Button primaryButton = null;
    Button secondaryButton = null;
    private TextView deviceNameView = null;
    /**
     * Read only while binding views, so changing it after the view exists has no effect until the
     * view is built again.
     */
    private boolean loggedIn = false;
    DataInfo deviceInfo = null;
    private boolean fromEasylink = false;

    public void setDeviceInfo(DataInfo deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    public void setLoggedIn(boolean loggedIn) {
        this.loggedIn = loggedIn;
    }

    public void setFromEasylink(boolean fromEasylink)
    {

        this.fromEasylink = fromEasylink;
    }

    /**
     * Returns fromEasylink; it selects the skip path and is handed to the login fragment as its
     * link mode.
     */
    public boolean initDeezerOptions()
    {
        return fromEasylink;
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept across view recreations; binding, listeners and colors are
        // applied again on every call.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_amazon_alexa_readyinfo, null);
        }
        getListView();
        getGridView();
        refreshTheme();
        return rootView;
    }

    @Override
    public void getListView() {
        // Assigned here rather than in onCreate; the failure callback of openArtist treats a null
        // value as a reason to stay silent.
        resources = WAApplication.instance.getResources();
        titleText = (TextView) rootView.findViewById(R.id.vtxt1);
        descriptionText = (TextView) rootView.findViewById(R.id.vtxt2);
        imageView = (ImageView) rootView.findViewById(R.id.vimg1);
        primaryButton = (Button) rootView.findViewById(R.id.vbtn_prev);
        secondaryButton = (Button) rootView.findViewById(R.id.vbtn_next);
        deviceNameView = (TextView) rootView.findViewById(R.id.device_name);
        settingsImage = (ImageView) rootView.findViewById(R.id.alexa_setting);

        if (deviceInfo != null && deviceInfo.deviceItem != null) {
            String name = deviceInfo.deviceItem.Name;
            if (StringUtils2.isEmpty(name)) {
                name = deviceInfo.deviceItem.ssidName;
            }
            if (deviceNameView != null) {
                SkinViews.setText(deviceNameView, name, 0);
            }
        }
        // Hidden by default and shown again only in the logged-in branch below.
        if (settingsImage != null) settingsImage.setVisibility(View.GONE);
        LinearLayout layout = (LinearLayout) rootView.findViewById(R.id.ll_devname);
        if (layout != null) {
            // Assumes the name row sits in a RelativeLayout, since its layout params are cast to
            // that type to center it.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) layout.getLayoutParams();
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            layout.setLayoutParams(layoutParams);
        }

        if (loggedIn) {
            SkinViews.setText(titleText, SkinStrings.getString(
                    "alexa_You_are_logged_into_Amazon_Alexa__If_you_don_t_need_to_switch_accounts__please_skip_this_step_"), 0);
            // The logged-in state shows no description, so any earlier text is cleared.
            SkinViews.setText(descriptionText, "", -1);
            SkinViews.setText(primaryButton, SkinStrings.getString("alexa_Switch_account"), 0);
            SkinViews.setText(secondaryButton, SkinStrings.getString("alexa_Skip"), 0);
            if (settingsImage != null) settingsImage.setVisibility(View.VISIBLE);
        } else {
            SkinViews.setText(titleText, SkinStrings.getString(
                    "alexa_Your_device_includes_access_to_Alexa__Connect_your_Amazon_account_to_access_personalized_featu"), 0);
            String labelText = SkinStrings.getString("alexa_Alexa_allows_you_to_use_your_voice_to_play_music_and_get_news__sports_scores__weather_and_more")
                    + "\n" + SkinStrings.getString("alexa__All_you_have_to_do_is_ask_Alexa_");

            SkinViews.setText(descriptionText, labelText, -1);
            SkinViews.setText(primaryButton, SkinStrings.getString("alexa_Sign_in_with_Amazon"), 0);
            SkinViews.setText(secondaryButton, SkinStrings.getString("alexa_Cancel"), 0);
        }

        initPageView(rootView);
    }

    @Override
    public void getGridView() {
        // No null checks here: the layout must contain both buttons.
        primaryButton.setOnClickListener(clickListener);
        secondaryButton.setOnClickListener(clickListener);
        if (settingsImage != null) settingsImage.setOnClickListener(clickListener);
    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onButtonClicked(v);
        }
    };

    void onButtonClicked(View v) {
        // Every path below starts activities or uses the host, so nothing is done once the
        // fragment is detached.
        if (getActivity() == null) return;
        if (v == primaryButton) {
            initIHeartRadioOptions();
        } else if (v == secondaryButton) {
            // In the easylink flow only a LinkDeviceAddActivity host is handled. With Wi-Fi, a
            // device with mqtt_support "1" and no stored IOT access token opens account login
            // first when IOT login is enabled, then the host finishes; without Wi-Fi the direct
            // network switch page replaces this one.
            if (initDeezerOptions()) {
                if (getActivity() instanceof LinkDeviceAddActivity) {
                    if (WAApplication.instance.wifiAvailable) {
                        if (AlexaReadyInfoFragment.this.deviceInfo != null && AlexaReadyInfoFragment.this.deviceInfo.deviceItem != null && AppConfig.iotLoginEnabled) {
                            if (TextUtils.equals(AlexaReadyInfoFragment.this.deviceInfo.deviceItem.devStatus.mqtt_support, "1") &&
                                    StringUtils2.isEmpty(IOTLocalPreference.Companion.getAccessToken())) {

                                Intent intent = new Intent(getActivity(), AccountLoginActivity.class);
                                intent.putExtra("IOT_CURRENT_DEVICE", AlexaReadyInfoFragment.this.deviceInfo.deviceItem);
                                intent.putExtra("FRAGMENT_TAG", "BEFORE LOGIN");
                                intent.putExtra("iot from easylink", AlexaReadyInfoFragment.this.initDeezerOptions());
                                startActivity(intent);
                            }
                        }
                        getActivity().finish();
                    } else {
                        DirectSwitchNetworkFragment fragment = new DirectSwitchNetworkFragment();
                        ((LinkDeviceAddActivity) getActivity()).replaceFragment(fragment, false);
                    }

                }
            } else {
                // Outside the easylink flow the music pager goes back to its left page and any
                // other host is finished.
                if (getActivity() instanceof MusicContentPagersActivity) {
                    ((MusicContentPagersActivity) getActivity()).showLeftPage(true);
                } else {
                    getActivity().finish();
                }

            }

        }

        // This is checked separately from the branch above. It does nothing without deviceInfo.
        if (v == settingsImage && deviceInfo != null) {
            // The device is passed through a static setter before the activity starts, not as an
            // intent extra.
            AlexaSettingsActivity.setDeviceItem(deviceInfo.deviceItem);
            Intent intent = new Intent(getActivity(), AlexaSettingsActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Needs deviceInfo and its device status, which the log line reads before any check. Support
     * needs a non-empty alexa_ver that parses to at least 20180604: "20180604" passes, "20180603"
     * fails, and a non-numeric value fails through the catch.
     */
    void initIHeartRadioOptions() {
        AppLogger.instance.log("AMAZON-ALEXA", "设备联网状态:" + deviceInfo.deviceItem.devStatus.isInternetAccessed() +
                " netstat: " + deviceInfo.deviceItem.devStatus.netstat);
        // 设备固件须支持，否则认为不支持
        boolean supportAlexa = false;
        DeviceItem deviceItem = deviceInfo.deviceItem;
        if (deviceItem != null && deviceItem.devStatus != null && !StringUtils2.isEmpty(deviceItem.devStatus.alexa_ver)) {

            // An alexa_ver that is not all digits counts as older firmware.
            try {
                int alexaVer = Integer.parseInt(deviceItem.devStatus.alexa_ver);
                AppLogger.instance.log("AMAZON-ALEXA", "alexaVer:  "+alexaVer);
                if (alexaVer >= 20180604) {
                    supportAlexa = true;
                }
            } catch (NumberFormatException e) {
                supportAlexa = false;
            }
        }

        // The V2 profile request is used only when the configuration turns on the new flow and the
        // firmware passes the version check; otherwise the older request is used.
        if (AppConfig.useNewAlexaFlow && supportAlexa) {
            openArtist();
        } else {
            openAlbum();
        }

    }

    /**
     * Requests the profile through the V2 call. A result that is not an AlexaProfileInfo is
     * ignored; a profile with all four fields is handed, with the device data and link mode, to a
     * new login fragment added to the deviceInfo.frameId container.
     */
    private void openArtist() {
        AlexaLoginAction.fetchAlexaProfileV2(deviceInfo.deviceItem, new EmptyResultCallback() {
            @Override
            public void onSuccess(Object result) {
                if (result == null) return;
                if (!(result instanceof AlexaProfileInfo)) return;
                AlexaProfileInfo argu = (AlexaProfileInfo) result;

                if (argu == null) {
                    return;
                }
                // The profile is usable only when name, client_id, client_secert and url are all
                // non-empty; if any is missing, the user sees the same timeout message as on
                // failure.
                boolean notNull = !TextUtils.isEmpty(argu.name) && !TextUtils.isEmpty(argu.client_id) && !TextUtils.isEmpty(argu.client_secert) && !TextUtils.isEmpty(argu.url);
                if (!notNull) {
                    if (getActivity() != null)
                        WAApplication.instance.showToast(getActivity(), true, SkinStrings.getString("alexa_Time_out__please_retry"));
                    return;
                }

                AmazonLoginFragment fragment = new AmazonLoginFragment();
                fragment.setProfile(argu);
                fragment.setFrameInfo(deviceInfo);
                fragment.setLinkMode(initDeezerOptions());
                FragmentNavigator.addFragment(getActivity(), deviceInfo.frameId, fragment, true);
            }

            @Override
            public void onFailure(Exception error) {
                // No message is shown when the fragment is detached or its views were never bound.
                if (getActivity() == null) return;
                if (resources == null) return;
                if (getActivity() != null) {
                    WAApplication.instance.showToast(getActivity(), true, SkinStrings.getString("alexa_Time_out__please_retry"));
                }
            }
        });
    }

    /**
     * Requests the profile through the older call; success is handled the same way as in
     * openArtist, and a failure is also logged with the error message before the timeout message
     * is shown.
     */
    private void openAlbum() {
        AlexaLoginAction.fetchAlexaProfile(deviceInfo.deviceItem, new EmptyResultCallback() {

            @Override
            public void onSuccess(Object result) {
                if (result == null) return;
                if (!(result instanceof AlexaProfileInfo)) return;
                AlexaProfileInfo argu = (AlexaProfileInfo) result;

                if (argu == null) {
                    return;
                }
                boolean notNull = !TextUtils.isEmpty(argu.name) && !TextUtils.isEmpty(argu.client_id) && !TextUtils.isEmpty(argu.client_secert) && !TextUtils.isEmpty(argu.url);
                if (!notNull) {
                    if (getActivity() != null) WAApplication.instance.showToast(getActivity(), true, SkinStrings.getString("alexa_Time_out__please_retry"));
                    return;
                }

                AmazonLoginFragment fragment = new AmazonLoginFragment();
                fragment.setProfile(argu);
                fragment.setFrameInfo(deviceInfo);
                fragment.setLinkMode(initDeezerOptions());
                FragmentNavigator.addFragment(getActivity(), deviceInfo.frameId, fragment, true);

            }

            @Override
            public void onFailure(Exception error) {
                if (error != null) {
                    AppLogger.instance.log("AMAZON-ALEXA", "get Alexa Profile faile: " + error.getMessage());
                }
                if (getActivity() == null) return;
                WAApplication.instance.showToast(getActivity(), true, SkinStrings.getString("alexa_Time_out__please_retry"));
            }
        });
    }

    @Override
    public void refreshTheme() {
        applyThemeColors();
    }

    /**
     * The primary button uses the filled button drawable with the theme text color; the secondary
     * uses the second button drawable, tinted the same way, with its text in the theme's start
     * button color. Styling stops before the secondary button if it or its drawable is null.
     */
    private void applyThemeColors() {
        titleText.setTextColor(ThemeColors.textColor);
        Drawable drawable = SkinStrings.wrapDrawable(WAApplication.instance.getResources().getDrawable(R.drawable.alexa_button1));
        drawable = SkinStrings.tintDrawable(drawable, SkinStrings.createColorStateList(ThemeColors.buttonStartColor, ThemeColors.buttonEndColor));
        primaryButton.setBackground(drawable);
        primaryButton.setTextColor(ThemeColors.buttonTextColor);

        drawable = SkinStrings.wrapDrawable(WAApplication.instance.getResources().getDrawable(R.drawable.alexa_button2));
        drawable = SkinStrings.tintDrawable(drawable, SkinStrings.createColorStateList(ThemeColors.buttonStartColor, ThemeColors.buttonEndColor));
        if (secondaryButton == null || drawable == null) return;
        secondaryButton.setBackground(drawable);
        secondaryButton.setTextColor(ThemeColors.buttonStartColor);
    }

}
