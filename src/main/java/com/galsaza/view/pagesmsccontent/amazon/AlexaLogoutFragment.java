/*
 * Screen for a device already signed in to Amazon Alexa: it shows the device name and sample voice
 * requests, an in-app Alexa button that opens the voice setup page, and a Sign Out button that
 * confirms, logs the device out and swaps in the next page. onCreateView inflates the layout once,
 * then each time runs getListView to find the views and fill the name and labels, getGridView to
 * attach the shared click listener, and refreshTheme. refreshTheme builds the learn-more link,
 * applies theme colors and default tips, then overwrites the tips for the device type. The
 * DataInfo passed to setDeviceData is read by all these steps and should be set before the view is
 * created; navigation uses its frameId and logout uses its deviceItem. Sign-out results are posted
 * through handler18 before the page is replaced.
 */
package com.galsaza.view.pagesmsccontent.amazon;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.skin.SkinStrings;
import com.skin.SkinViews;
import com.galsaza.app.WAApplication;
import com.galsaza.amazon.alexa.AlexaCallback;
import com.galsaza.amazon.alexa.AlexaHelper;
import com.galsaza.model.amazon.AlexaProfileInfo;
import com.galsaza.qasplayer.R;
import com.galsaza.utils.ClickableTextHelper;
import com.galsaza.utils.HtmlStrings;
import com.galsaza.utils.StringUtils2;
import com.galsaza.view.dlg.MessageDialog;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.newiheartradio.utils.DialogHelper;
import config.ThemeColors;

public class AlexaLogoutFragment extends AlexaThemeFragment {

    /**
     * Inflated layout, kept across onCreateView calls so the same view tree is returned when the
     * view is created again.
     */
    private View rootView15 = null;
    private ImageView logoImage;
    private Button prevButton;
    private Button nextButton;
    /**
     * Created with the fragment; the sign-out callbacks post their page swaps through it, so the
     * swaps run on the looper of the thread that built the fragment.
     */
    private Handler handler18 = new Handler();
    private TextView deviceNameView = null;
    private ImageView backButton = null;
    private TextView hintTextView = null;
    /**
     * Device given by setDeviceData: its deviceItem names the device and picks the tip set, and
     * its frameId is the container used for navigation. While it is null the page keeps the
     * default tips and shows no device name.
     */
    DataInfo deviceData = null;
    /**
     * Starts false; initDeezerOptions reports it, and showSetupPage passes it to the voice page as
     * its from-EasyLink flag.
     */
    private boolean linked = false;
    private TextView weatherTipView;
    private TextView briefingTipView;
    private TextView restaurantTipView;
    private TextView timerTipView;
    private TextView learnMoreView;
    private ImageView settingButton;

    /**
     * One listener shared by all four buttons, which it tells apart by identity against the fields
     * filled in getListView.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            // Clicks that arrive after the fragment has detached are ignored, because every branch
            // needs the activity.
            if (getActivity() == null)
                return;

            if (v == prevButton) {

                showSetupPage();

            } else if (v == nextButton) {

                confirmSignOut();

            } else if (v == settingButton) {

                // The settings screen takes the device through a static setter, so it has to be
                // set before the activity starts; without device data nothing is set.
                if (deviceData != null) {
                    AlexaSettingsActivity.setDeviceItem(deviceData.deviceItem);
                }

                Intent intent = new Intent(getActivity(), AlexaSettingsActivity.class);
                startActivity(intent);

            } else if (v == backButton) {

                // What back does depends on the host: the pager activity returns to its left page,
                // the device-add activity closes, and any other host does nothing.
                if (getActivity() instanceof MusicContentPagersActivity) {
                    MusicContentPagersActivity frag = (MusicContentPagersActivity) getActivity();
                    frag.showLeftPage(true);
                }

                if (getActivity() instanceof LinkDeviceAddActivity) {
                    getActivity().finish();
                }
            }
        }
    };

    public void setDeviceData(DataInfo data) {
        deviceData = data;
    }

    /**
     * Returns the linked flag, which showSetupPage hands to the voice page.
     */
    public boolean initDeezerOptions() {
        return this.linked;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {

        // Inflated only once and without a parent, so the root's layout_ attributes are not
        // resolved against container. Later calls reuse the cached view but still look up, rebind
        // and re-theme it below.
        if (this.rootView15 == null)
            this.rootView15 = inflater.inflate(
                    R.layout.frag_amazon_logout,
                    null);

        // Order matters: the views must be found before listeners are attached and before
        // refreshTheme writes into them.
        getListView();
        getGridView();
        refreshTheme();

        return this.rootView15;
    }

    @Override
    public void getListView() {
        prevButton = (Button) rootView15.findViewById(R.id.vbtn_prev);
        nextButton = (Button) rootView15.findViewById(R.id.vbtn_next);

        deviceNameView = (TextView) rootView15.findViewById(R.id.device_name);
        backButton = (ImageView) rootView15.findViewById(R.id.alexa_back);

        settingButton = (ImageView) rootView15.findViewById(R.id.alexa_setting);
        logoImage = (ImageView) rootView15.findViewById(R.id.vimg1);
        hintTextView = (TextView) rootView15.findViewById(R.id.vtxt);
        weatherTipView = (TextView) rootView15.findViewById(R.id.vtxt1);
        briefingTipView = (TextView) rootView15.findViewById(R.id.vtxt2);
        restaurantTipView = (TextView) rootView15.findViewById(R.id.vtxt3);
        timerTipView = (TextView) rootView15.findViewById(R.id.vtxt4);
        learnMoreView = (TextView) rootView15.findViewById(R.id.tv_learnMore);

        initPageView(rootView15);    // 获取当前页面中的视图

        // The name falls back to the SSID name: a device with an empty Name shows its ssidName
        // instead.
        if (deviceData != null && deviceData.deviceItem != null) {
            String deviceName = deviceData.deviceItem.Name;
            if (StringUtils2.isEmpty(deviceName)) {
                deviceName = deviceData.deviceItem.ssidName;
            }
            if (deviceNameView != null)
                SkinViews.applyText(deviceNameView, deviceName, 0);
        }

        settingButton.setVisibility(View.VISIBLE);

        prevButton.setText(SkinStrings.getString("alexa_In_APP_Alexa"));
        nextButton.setText(SkinStrings.getString("alexa_Sign_Out"));

        backButton.setVisibility(View.VISIBLE);

        // Centres the device-name row in its parent; the cast assumes the row sits in a
        // RelativeLayout.
        LinearLayout ll = (LinearLayout) rootView15.findViewById(R.id.ll_devname);
        if (ll != null) {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) ll.getLayoutParams();
            lp.addRule(RelativeLayout.CENTER_IN_PARENT);
            ll.setLayoutParams(lp);
        }
    }

    @Override
    public void getGridView() {
        // Needs getListView to have run first; these three buttons are used without a null check.
        prevButton.setOnClickListener(clickListener);
        nextButton.setOnClickListener(clickListener);
        backButton.setOnClickListener(clickListener);
        if (settingButton != null)
            settingButton.setOnClickListener(clickListener);
    }

    @Override
    public void refreshTheme() {
        // A theme refresh rebuilds the link text, the colors and the device-specific tips
        // together.
        applyDeviceLayout();
    }

    /**
     * Tip set that puts the wake word in each request, with a hint to say Alexa's name. It is used
     * for device types 3 and 4.
     */
    private void initIHeartRadioOptions() {
        if (weatherTipView != null) {
            SkinViews.applyText(weatherTipView, SkinStrings.getString("alexa_Alexa__what_s_the_weather_"), 0);
        }

        if (briefingTipView != null) {
            SkinViews.applyText(briefingTipView, SkinStrings.getString("alexa_Alexa__play_my_Flash_Briefing_"), 0);
        }

        if (restaurantTipView != null) {
            SkinViews.applyText(restaurantTipView, SkinStrings.getString("alexa_Alexa__what_are_some_top_rated_Indian_restaurants_"), 0);
        }

        if (timerTipView != null) {
            SkinViews.applyText(timerTipView, SkinStrings.getString("alexa_Alexa__set_a_timer_for_20_mins_"), 0);
        }

        if (hintTextView != null) {
            SkinViews.applyText(hintTextView, SkinStrings.getString("alexa_You_have_logged_into_Amazon_Alexa__To_speak_to_Alexa_just_say_her_name_followed_by_your_reques"), 0);
        }
    }

    /**
     * Tip set without the wake word, with a hint to press the Alexa button. It is used for device
     * types 1 and 2.
     */
    private void openArtist() {
        if (weatherTipView != null) {
            SkinViews.applyText(weatherTipView, SkinStrings.getString("alexa_What_s_the_weather_"), 0);
        }

        if (briefingTipView != null) {
            SkinViews.applyText(briefingTipView, SkinStrings.getString("alexa_Play_my_Flash_Briefing_"), 0);
        }

        if (restaurantTipView != null) {
            SkinViews.applyText(restaurantTipView, SkinStrings.getString("alexa_What_are_some_top_rated_Indian_restaurants_"), 0);
        }

        if (timerTipView != null) {
            SkinViews.applyText(timerTipView, SkinStrings.getString("alexa_Set_a_timer_for_20_mins_"), 0);
        }

        if (hintTextView != null) {
            SkinViews.applyText(hintTextView, SkinStrings.getString("alexa_You_have_logged_into_Amazon_Alexa__To_speak_to_Alexa__press_the_Alexa_button_"), 0);
        }
    }

    /**
     * Same tips as openArtist, but the hint points to the in-app Alexa button. It is used for
     * device type 0.
     */
    private void openAlbum() {
        if (weatherTipView != null) {
            SkinViews.applyText(weatherTipView, SkinStrings.getString("alexa_What_s_the_weather_"), 0);
        }

        if (briefingTipView != null) {
            SkinViews.applyText(briefingTipView, SkinStrings.getString("alexa_Play_my_Flash_Briefing_"), 0);
        }

        if (restaurantTipView != null) {
            SkinViews.applyText(restaurantTipView, SkinStrings.getString("alexa_What_are_some_top_rated_Indian_restaurants_"), 0);
        }

        if (timerTipView != null) {
            SkinViews.applyText(timerTipView, SkinStrings.getString("alexa_Set_a_timer_for_20_mins_"), 0);
        }

        if (hintTextView != null) {
            SkinViews.applyText(hintTextView, SkinStrings.getString("alexa_You_have_logged_into_Amazon_Alexa__To_speak_to_Alexa__press_the_In_APP_Alexa_"), 0);
        }
    }

    /**
     * Builds a sentence that ends in the Alexa app name and makes the name a link. It invites the
     * user to open the app when a launch intent exists and to download it otherwise.
     */
    private void setupLearnMore() {
        TextView tv = learnMoreView;
        if (tv == null)
            return;

        int color = ThemeColors.themeColor;
        String colorStr = HtmlStrings.toHexColor(color);
        String sAppName = SkinStrings.getString("alexa__Amazon_Alexa_App");
        CharSequence spanned;

        // launchAmazonApp(false) only checks that the app can be launched and starts nothing.
        if (launchAmazonApp(false)) {
            String sAlexaTip = SkinStrings.getString("alexa_To_learn_more_and_access_additional").trim();
            sAlexaTip += " " + SkinStrings.getString("alexa__features__open_the").trim();
            sAlexaTip += " ";

            String s2 = String.format("%s %s.", sAlexaTip, "<font color=" + colorStr + ">" + sAppName + "</font>");
            spanned = Html.fromHtml(s2);
        } else {
            String sAlexaTip = SkinStrings.getString("alexa_To_learn_more_and_access_additional").trim();
            sAlexaTip += " " + SkinStrings.getString("alexa__features__download_the").trim();
            sAlexaTip += " ";

            String s2 = String.format("%s %s.", sAlexaTip, "<font color=" + colorStr + ">" + sAppName + "</font>");
            spanned = Html.fromHtml(s2);
        }

        // Only the plain text of the parsed HTML reaches the helper, so the font markup is dropped
        // here. The helper is given the app name and the theme color as its keyword and color.
        ClickableTextHelper helper = new ClickableTextHelper();
        helper.setText(spanned.toString());
        helper.setLinkKeywordAndColor(sAppName, color);
        helper.setUnderlined(false);
        helper.applyClickableSpan(new ClickableTextHelper.ClickCallback() {
            @Override
            public void onLinkClick() {
                // The install check runs again at tap time, so installing or removing the app
                // while this page is open changes what the link does.
                if (launchAmazonApp(false)) {
                    launchAmazonApp(true);
                } else {
                    openPlayStore();
                }
            }
        });

        SkinViews.applyText(tv, helper.getSpannable(), -1);
        // When drawerBottom is above 1920, the link text gets a width_35 bottom margin, but only
        // if it sits in a RelativeLayout.
        if (WAApplication.instance.drawerBottom > 1920) {
            if (tv.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) tv.getLayoutParams();
                params.bottomMargin = (int) WAApplication.appResources.getDimension(R.dimen.width_35);
                tv.setLayoutParams(params);
            }
        }

        // A zero highlight color keeps the tapped link from being tinted; LinkMovementMethod is
        // what lets the clickable span receive taps.
        tv.setHighlightColor(0);
        tv.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * With launch false this is an install check: getLaunchIntentForPackage returns null when the
     * package is absent or has no launcher activity. With launch true it also starts that activity
     * through the fragment. It returns true exactly when the intent exists.
     */
    private boolean launchAmazonApp(boolean launch) {
        Context ctx = WAApplication.instance.getApplicationContext();
        PackageManager pm = ctx.getPackageManager();
        Intent i = pm.getLaunchIntentForPackage("com.amazon.dee.app");
        if (i != null) {
            if (launch)
                startActivity(i);
            return true;
        }

        return false;
    }

    /**
     * Opens the store listing of the Alexa app as a web URL with ACTION_VIEW, so any app that
     * handles that link may open it.
     */
    private void openPlayStore() {
        Intent i = new Intent();
        i.setAction(Intent.ACTION_VIEW);
        i.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.amazon.dee.app"));
        startActivity(i);
    }

    /**
     * Pushes the voice setup page with page type 0 into deviceData.frameId. deviceData must be
     * set, because its frameId is read without a null check.
     */
    private void showSetupPage() {
        AlexaVoiceFragment frag = new AlexaVoiceFragment();
        frag.setDataInfo(deviceData);
        frag.setFromEasyLink(initDeezerOptions());
        frag.setPageType(0);
        FragmentNavigator.addFragment(getActivity(), deviceData.frameId, frag, true);
    }

    /**
     * Asks before logging out with an untitled dialog: a gray Cancel option (opaque 0xFF888888)
     * and a Sign Out option. Only Sign Out calls signOut, and both options dismiss the dialog.
     */
    private void confirmSignOut() {
        DialogHelper.showDialogWithOptionColor(getActivity(),
                "",
                SkinStrings.getString("alexa_Would_you_like_to_Sign_Out_"),
                SkinStrings.getString("alexa_Cancel"),
                0xFF888888,
                SkinStrings.getString("alexa_Sign_Out"),
                new MessageDialog.MessageDialogListener() {
                    @Override
                    public void clickCancel() {
                        DialogHelper.dismissDialog();
                    }

                    @Override
                    public void clickOption() {
                        signOut();
                        DialogHelper.dismissDialog();
                    }
                });
    }

    /**
     * Shows a loading dialog, then asks AlexaHelper to log out deviceData.deviceItem, and the
     * callback picks the next page. Of the four callbacks, onLoggedIn is the only one that leaves
     * the loading dialog up.
     */
    private void signOut() {
        String sLoading = SkinStrings.getString("alexa_Logging_out___");
        WAApplication.instance.toggleLoadingDialog(getActivity(), true, sLoading);
        if (handler18 == null)
            return;
        AlexaHelper.alexaLogOut(deviceData.deviceItem, new AlexaCallback() {
            @Override
            public void onLoggedIn() {
            }

            @Override
            public void onNotLoggedIn() {
                // The device is no longer logged in, so the ready-info page takes this page's
                // place in the same frame.
                WAApplication.instance.toggleLoadingDialog(getActivity(), false, null);
                handler18.post(new Runnable() {
                    @Override
                    public void run() {
                        AlexaReadyInfoFragment frag = new AlexaReadyInfoFragment();
                        frag.setDeviceInfo(deviceData);

                        // The page is replaced first and the pager activity clears its fragment
                        // stack afterwards. Both steps run from handler18 rather than inside the
                        // callback.
                        FragmentNavigator.replaceFragment(getActivity(), deviceData.frameId, frag, false);
                        FragmentActivity act = getActivity();
                        if (act instanceof MusicContentPagersActivity) {
                            ((MusicContentPagersActivity) act).popAllFragments();
                        }
                    }
                });
            }

            @Override
            public void onProfileLoaded(final AlexaProfileInfo profile) {
                WAApplication.instance.toggleLoadingDialog(getActivity(), false, null);
                handler18.post(new Runnable() {
                    @Override
                    public void run() {
                        // A profile came back, so the setup page is shown with that profile, using
                        // the same replace-then-clear order.
                        AlexaSetupFragment frag = new AlexaSetupFragment();
                        frag.setDeviceInfo(deviceData);
                        frag.setProfile(profile);

                        FragmentNavigator.replaceFragment(getActivity(), deviceData.frameId, frag, false);
                        FragmentActivity act = getActivity();
                        if (act instanceof MusicContentPagersActivity) {
                            MusicContentPagersActivity act2 = (MusicContentPagersActivity)act;
                            act2.popAllFragments();
                        }
                    }
                });
            }

            @Override
            public void onError(Exception error) {
                // On failure this page stays: a toast with the fixed code -1003 is shown and the
                // loading dialog is hidden.
                String msg = SkinStrings.getString("alexa_Log_out_failed") + " Code = -1003";
                WAApplication.instance.showToast(getActivity(), true, msg);
                WAApplication.instance.toggleLoadingDialog(getActivity(), false, null);
            }
        });
    }

    private void applyDeviceLayout() {

        // The learn-more text is built first and does not depend on the device.
        setupLearnMore();

        // applyPageTheme writes default tip texts; the device branches below run afterwards so their
        // texts replace those defaults.
        refreshTheme3();

        // Without device data the page keeps the default tips and both buttons.
        if (deviceData == null || deviceData.deviceItem == null)
            return;

        // Device types 0 to 4 pick a tip set and a layout: 3 and 4 use the wake-word tips, 1 and 2
        // the Alexa-button tips, 0 the in-app tips. Types 2 and 4 also hide the in-app button and
        // widen Sign Out. Any other value leaves the texts set by applyPageTheme.
        int dev = AlexaDeviceImages.getDeviceType(deviceData.deviceItem);

        if (dev == 3) {
            initIHeartRadioOptions();
            hideExtraViews();
        } else if (dev == 4) {
            initIHeartRadioOptions();
            layoutNextButtonFull();
        } else if (dev == 1) {
            openArtist();
            hideExtraViews();
        } else if (dev == 2) {
            openArtist();
            layoutNextButtonFull();
        } else if (dev == 0) {
            openAlbum();
            hideExtraViews();
        }
    }

    /**
     * Hides the in-app button and makes Sign Out width_300 pixels wide, centred in its parent.
     */
    private void layoutNextButtonFull() {
        prevButton.setVisibility(View.GONE);

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) nextButton.getLayoutParams();
        params.width = WAApplication.appResources.getDimensionPixelSize(R.dimen.width_300);

        // removeRule exists only from API 17; older versions clear the right alignment by adding
        // that rule with anchor 0.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            params.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        } else {
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
        }
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        nextButton.setLayoutParams(params);
    }

    private void hideExtraViews() {
    }

    /**
     * Colors the page. Sign Out gets alexa_button1 tinted by the normal and pressed button colors
     * and the button text color. The in-app button gets alexa_button2 with the same tint and
     * theme-colored text. hintTextView is used unchecked, so getListView must have run.
     */
    private void applyPageTheme() {
        hintTextView.setTextColor(ThemeColors.hintTextColor);

        Drawable drawable = WAApplication.appResources.getDrawable(R.drawable.alexa_button1);
        drawable = SkinStrings.toSkinDrawable(drawable);

        ColorStateList csl = SkinStrings.createColorStateList(ThemeColors.buttonColorNormal, ThemeColors.buttonColorPressed);
        drawable = SkinStrings.tintDrawable(drawable, csl);

        if (drawable != null && nextButton != null) {
            nextButton.setBackground(drawable);
            nextButton.setTextColor(ThemeColors.buttonTextColor);
        }

        drawable = WAApplication.appResources.getDrawable(R.drawable.alexa_button2);
        drawable = SkinStrings.toSkinDrawable(drawable);

        csl = SkinStrings.createColorStateList(ThemeColors.buttonColorNormal, ThemeColors.buttonColorPressed);
        drawable = SkinStrings.tintDrawable(drawable, csl);

        if (drawable != null && prevButton != null) {
            prevButton.setBackground(drawable);
            prevButton.setTextColor(ThemeColors.themeColor);
        }

        int color = ThemeColors.themeColor;

        // Only the weather and restaurant tips get theme-tinted backgrounds; the briefing and
        // timer tips only get text.
        if (weatherTipView != null) {
            SkinViews.applyText(weatherTipView, SkinStrings.getString("alexa_What_s_the_weather_"), 0);

            Resources resources = WAApplication.instance.getResources();
            Drawable drawable0 = resources.getDrawable(R.drawable.sourcemanage_alexa_a_004);
            drawable0 = SkinStrings.tintDrawableWithContext(WAApplication.instance, drawable0, color);
            if (drawable0 != null) {
                weatherTipView.setBackground(drawable0);
            }
        }

        if (briefingTipView != null) {
            SkinViews.applyText(briefingTipView, SkinStrings.getString("alexa_Play_my_Flash_Briefing_"), 0);
        }

        if (restaurantTipView != null) {
            SkinViews.applyText(restaurantTipView, SkinStrings.getString("alexa_What_are_some_top_rated_Indian_restaurants_"), 0);

            Resources resources = WAApplication.instance.getResources();
            Drawable drawable0 = resources.getDrawable(R.drawable.sourcemanage_amazon_alexa_002);
            drawable0 = SkinStrings.tintDrawableWithContext(WAApplication.instance, drawable0, color);
            if (drawable0 != null) {
                restaurantTipView.setBackground(drawable0);
            }
        }

        if (timerTipView != null) {
            SkinViews.applyText(timerTipView, SkinStrings.getString("alexa_Set_a_timer_for_20_mins_"), 0);
        }
    }

    /**
     * Passes straight through to applyPageTheme and is called from applyDeviceLayout.
     */
    private void refreshTheme3() {
        applyPageTheme();
    }
}
