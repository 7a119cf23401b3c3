/*
 * Lists sample things to ask Alexa and closes the pages shown here. Depending on the easylink flag
 * and Wi-Fi state, the Next button either leaves the flow, first opens an IoT account login, or
 * moves on to network switching. onCreateView inflates the layout once and runs getListView,
 * getGridView and refreshTheme in order. getListView also builds a learn-more line in which the
 * Alexa app name is a tappable link. The link launches the app when it is installed or opens its
 * store listing otherwise. A single click listener serves both the Next button and the settings
 * icon and tells them apart by view identity.
 */
package com.galsaza.view.pagesmsccontent.amazon;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.skin.SkinStrings;
import com.skin.SkinViews;
import com.galsaza.action.iotaccountcontrol.IOTLocalPreference;
import com.galsaza.app.WAApplication;
import com.galsaza.model.albuminfo.AlbumInfoNotifier;
import com.galsaza.qasplayer.R;
import com.galsaza.utils.ClickableTextHelper;
import com.galsaza.utils.HtmlStrings;
import com.galsaza.utils.StringUtils2;
import com.galsaza.view.iotaccountcontrol.AccountLoginActivity;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.easylink.direct.DirectSwitchNetworkFragment;

import config.AppConfig;
import config.ThemeColors;

public class AlexaOptionFragment extends BaseAlexaFragment {
    private View rootView12 = null;

    private Resources resources6 = null;

    private Button nextButton;
    private TextView deviceNameText;
    private TextView labelText;
    private TextView weatherText;
    private TextView briefingText;
    private TextView restaurantText;
    private TextView timerText;
    /**
     * Set by the previous page. Its deviceItem provides the displayed name, the IoT support flag
     * and the device passed to the settings screen.
     */
    DataInfo deviceInfo = null;
    private ImageView settingsIcon;
    TextView learnMoreText;
    /**
     * True inside the easylink flow. The no-Wi-Fi branch depends on this, because it casts the
     * host to LinkDeviceAddActivity.
     */
    private boolean fromEasylink = false;

    public void setDeviceInfo(DataInfo deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    public void setFromEasylink(boolean isFromEasylink) {
        this.fromEasylink = isFromEasylink;
    }

    public boolean initDeezerOptions() {
        return fromEasylink;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        resources6 = WAApplication.instance.getResources();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (rootView12 == null) {
            rootView12 = inflater.inflate(R.layout.frag_amazon_alexa_option, null);
        }

        getListView();
        getGridView();
        refreshTheme();
        return rootView12;
    }


    @Override
    public void getListView() {
        labelText = (TextView) rootView12.findViewById(R.id.vtxt_label);
        weatherText = (TextView) rootView12.findViewById(R.id.vtxt1);
        briefingText = (TextView) rootView12.findViewById(R.id.vtxt2);
        restaurantText = (TextView) rootView12.findViewById(R.id.vtxt3);
        timerText = (TextView) rootView12.findViewById(R.id.vtxt4);

        nextButton = (Button) rootView12.findViewById(R.id.vbtn2);
        deviceNameText = (TextView) rootView12.findViewById(R.id.device_name);
        learnMoreText = (TextView) rootView12.findViewById(R.id.tv_learnMore);
        SkinViews.setText(nextButton, SkinStrings.getString("alexa_Next"), 0);
        // labelText is used without a null check, so the layout must contain vtxt_label.
        labelText.setText(SkinStrings.getString("alexa_Here_are_some_of_the_many_things_you_can_ask_Alexa_"));
        if (deviceInfo != null && deviceInfo.deviceItem != null) {
            String name = deviceInfo.deviceItem.Name;
            if (StringUtils2.isEmpty(name)) {
                name = deviceInfo.deviceItem.ssidName;
            }
            if (deviceNameText != null) {
                SkinViews.setText(deviceNameText, name, 0);
            }
        }
        settingsIcon = (ImageView) rootView12.findViewById(R.id.alexa_setting);
        // initIHeartRadioOptions needs learnMoreText to be looked up already, so it runs last.
        initPageView(rootView12);
        initIHeartRadioOptions();
    }

    @Override
    public void getGridView() {
        // Both views share clickListener, which compares v against these fields, so the fields
        // must be assigned before any click arrives.
        if (nextButton != null) {
            nextButton.setOnClickListener(clickListener);

        }
        if (settingsIcon != null) {
            settingsIcon.setOnClickListener(clickListener);
        }
    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == nextButton) {
                // A click after the fragment has lost its activity does nothing, since every
                // branch below needs the host.
                if (getActivity() == null) {
                    return;
                }
                if (initDeezerOptions()) {
                    if (WAApplication.instance.wifiAvailable) {
                        // Offer the IoT account login when the device supports it and no account is stored yet
                        if (deviceInfo != null && deviceInfo.deviceItem != null) {
                            // Only the exact string "1" counts as support. A null mqtt_support
                            // compares unequal under TextUtils.equals.
                            if (AppConfig.iotLoginEnabled && TextUtils.equals(deviceInfo.deviceItem.devStatus.mqtt_support, "1")) {
                                if (StringUtils2.isEmpty(IOTLocalPreference.Companion.getAccessToken())) {
                                    // The login screen receives the device, a fixed tag and the
                                    // easylink flag as extras, and it is started before this host
                                    // finishes.
                                    Intent iot = new Intent(getActivity(), AccountLoginActivity.class);
                                    iot.putExtra("IOT_CURRENT_DEVICE", deviceInfo.deviceItem);
                                    iot.putExtra("FRAGMENT_TAG", "BEFORE LOGIN");
                                    iot.putExtra("iot from easylink", initDeezerOptions());
                                    startActivity(iot);
                                }
                            }
                        }

                        // This runs whether or not the login screen was started: the setup host
                        // closes and the device list is asked to slide into view.
                        getActivity().finish();
                        AlbumInfoNotifier.getInstance().notifySlideToDeviceList();
                    } else {
                        // Without Wi-Fi, the easylink page is replaced with
                        // DirectSwitchNetworkFragment.
                        DirectSwitchNetworkFragment fragSwitch = new DirectSwitchNetworkFragment();
                        ((LinkDeviceAddActivity) getActivity()).replaceFragment(fragSwitch, false);
                    }
                } else {
                    // Outside the easylink flow, a MusicContentPagersActivity host shows its
                    // device list and any other host simply finishes.
                    if (getActivity() instanceof MusicContentPagersActivity) {
                        ((MusicContentPagersActivity) getActivity()).showDeviceList(true);
                    } else {
                        getActivity().finish();
                    }
                }


            } else if (v == settingsIcon) {
                // Settings opens only when deviceInfo has been set.
                if (deviceInfo == null) {
                    return;
                }
                AlexaSettingsActivity.setDeviceItem(deviceInfo.deviceItem);
                startActivity(new Intent(getActivity(), AlexaSettingsActivity.class));
            }
        }
    };

    /**
     * Chooses the wording by whether the Alexa app can be launched: the "open the" phrase when it
     * can, the "download the" phrase when not. For example, learnText "A", learnMore "B" and app
     * name "App" format to "A B  " followed by the font-tagged "App" and then ".", with two spaces
     * because the joined part already ends in one.
     */
    private void initIHeartRadioOptions() {
        String hexColor = HtmlStrings.toHexColor(ThemeColors.themeColor);
        String amazonAlexa = SkinStrings.getString("alexa__Amazon_Alexa_App");

        if (learnMoreText != null) {
            CharSequence html;
            if (launchAmazonAppIfInstalled(false)) {
                String learnText = SkinStrings.getString("alexa_To_learn_more_and_access_additional").trim();
                String learnMore = SkinStrings.getString("alexa__features__open_the").trim();
                html = Html.fromHtml(String.format("%s %s.",
                        learnText + " " + learnMore + " ",
                        "<font color=" + hexColor + ">" + amazonAlexa + "</font>"));
            } else {
                String learnText = SkinStrings.getString("alexa_To_learn_more_and_access_additional").trim();
                String learnMore = SkinStrings.getString("alexa__features__download_the").trim();
                html = Html.fromHtml(String.format("%s %s.",
                        learnText + " " + learnMore + " ",
                        "<font color=" + hexColor + ">" + amazonAlexa + "</font>"));
            }

            // toString drops the spans, so only the plain text of the parsed HTML reaches the
            // helper and the markup's font color is lost. The app name is passed again as the link
            // keyword, together with the theme color.
            ClickableTextHelper clickableTextHelper = new ClickableTextHelper();
            clickableTextHelper.setText(html.toString());
            clickableTextHelper.setLinkKeywordAndColor(amazonAlexa, ThemeColors.themeColor);
            clickableTextHelper.setUnderlined(false);
            clickableTextHelper.applyClickableSpan(new ClickableTextHelper.ClickCallback() {
                @Override
                public void onLinkClick() {
                    // Probes first with launch set to false. If the app can be launched it is
                    // started; otherwise the store listing opens.
                    if (launchAmazonAppIfInstalled(false)) {
                        launchAmazonAppIfInstalled(true);
                    } else {
                        openArtist();
                    }
                }
            });
            SkinViews.setText(learnMoreText, clickableTextHelper.getSpannable(), -1);
            // LinkMovementMethod is what delivers taps to the clickable span, and the transparent
            // highlight hides the selection color a tap would leave.
            learnMoreText.setHighlightColor(Color.TRANSPARENT);
            learnMoreText.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    /**
     * Opens the Alexa app's store listing through an ACTION_VIEW intent.
     */
    private void openArtist() {
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        Uri content_url = Uri.parse("https://play.google.com/store/apps/details?id=com.amazon.dee.app");
        intent.setData(content_url);
        startActivity(intent);
    }

    /**
     * getLaunchIntentForPackage returns null when the package is not installed or has no launcher
     * activity, so the result also serves as an install check. With launch set to true, the app is
     * started as well.
     */
    private boolean launchAmazonAppIfInstalled(boolean launch) {
        Intent intent = WAApplication.instance.getApplicationContext().getPackageManager().getLaunchIntentForPackage("com.amazon.dee.app");
        if (intent != null) {
            if (launch) {
                startActivity(intent);
            }
            return true;
        }

        return false;
    }

    @Override
    public void refreshTheme() {
        // The theme refresh passes through openAlbum and refreshTheme2 before reaching
        // applyThemeColors.
        openAlbum();
    }

    private void openAlbum() {
        refreshTheme2();
    }

    private void refreshTheme2() {
        applyThemeColors();
    }

    /**
     * Besides the colors, fills the four sample-phrase rows. Only the weather and restaurant rows
     * get a theme-tinted background, and a null tint result keeps the layout's own background.
     */
    private void applyThemeColors() {
        if (labelText != null) {
            labelText.setTextColor(ThemeColors.contentTextColor);
        }

        Drawable drawable = WAApplication.instance.getResources().getDrawable(R.drawable.alexa_button1);
        drawable = SkinStrings.wrapDrawable(drawable);
        drawable = SkinStrings.tintDrawable(drawable, SkinStrings.createColorList(ThemeColors.buttonNormalColor, ThemeColors.buttonPressedColor));
        // nextButton is dereferenced directly, so refreshTheme must run after getListView.
        nextButton.setBackground(drawable);
        nextButton.setTextColor(ThemeColors.buttonTextColor);

        if (weatherText != null) {
            SkinViews.setText(weatherText, SkinStrings.getString("alexa_What_s_the_weather_"), 0);
            Drawable drawable3 = WAApplication.instance.getResources().getDrawable(R.drawable.sourcemanage_alexa_a_004);
            drawable3 = SkinStrings.tintDrawableWithColor(WAApplication.instance, drawable3, ThemeColors.themeColor);
            if (drawable3 != null) {
                weatherText.setBackground(drawable3);
            }
        }

        if (briefingText != null) {
            SkinViews.setText(briefingText, SkinStrings.getString("alexa_Play_my_Flash_Briefing_"), 0);
        }

        if (restaurantText != null) {
            SkinViews.setText(restaurantText, SkinStrings.getString("alexa_What_are_some_top_rated_Indian_restaurants_"), 0);
            Drawable drawable3 = WAApplication.instance.getResources().getDrawable(R.drawable.sourcemanage_amazon_alexa_002);
            drawable3 = SkinStrings.tintDrawableWithColor(WAApplication.instance, drawable3, ThemeColors.themeColor);
            if (drawable3 != null) {
                restaurantText.setBackground(drawable3);
            }
        }

        if (timerText != null) {
            SkinViews.setText(timerText, SkinStrings.getString("alexa_Set_a_timer_for_20_mins_"), 0);
        }
    }
}
