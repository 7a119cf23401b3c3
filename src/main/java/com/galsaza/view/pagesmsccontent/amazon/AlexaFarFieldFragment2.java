/*
 * Shows the far-field microphone privacy page of the Alexa setup flow, with a device name, an
 * animated or static device picture, a learn-more link and a Next button. onCreateView inflates
 * the layout once and keeps it, then getListView binds views and texts, getGridView attaches the
 * shared click listener, and refreshTheme picks the picture and applies theme colors.
 * setDeviceInfo and setFromEasylink must be called before the view is created, because binding,
 * picture choice and the Next button all read those fields. The learn-more link opens the Alexa
 * app when it is installed, or its store page when it is not.
 */
package com.galsaza.view.pagesmsccontent.amazon;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.skin.SkinStrings;
import com.skin.SkinViews;
import com.galsaza.action.iotaccountcontrol.IOTLocalPreference;
import com.galsaza.app.WAApplication;
import com.galsaza.qasplayer.R;
import com.galsaza.utils.ClickableTextHelper;
import com.galsaza.utils.HtmlStrings;
import com.galsaza.utils.StringUtils2;
import com.galsaza.view.custom_view.GifView;
import com.galsaza.view.iotaccountcontrol.AccountLoginActivity;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.easylink.direct.DirectSwitchNetworkFragment;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.fabriq.FabriqDevSettingActivity;

import config.AppConfig;
import config.ThemeColors;

public class AlexaFarFieldFragment2 extends AlexaThemeFragment {
    private View rootView = null;
    private Resources resources = null;
    private Button nextButton;
    private TextView deviceNameView;

    private ImageView settingsImage;
    private TextView learnMoreView = null;
    private TextView privacyText = null;
    /**
     * Created when the fragment is constructed and used only to post the delayed color swap in
     * successAnimationListener.
     */
    private Handler handler = new Handler();
    /**
     * Chooses how the color swap applies its drawable: setImageDrawable when true, the view
     * background when false.
     */
    private boolean useSetDrawable = false;
    DataInfo deviceInfo = null;
    private boolean fromEasylink = false;
    Animation loopAnimation = null;
    Animation fadeInAnimation = null;
    Animation pulseAnimation = null;
    /**
     * Picks the blue drawable on the next swap when true and the red one when false; it flips only
     * after a drawable was found.
     */
    boolean isBlueState = true;

    ImageView mainImage = null;
    ImageView farFieldImage = null;
    ImageView secondImage = null;

    /**
     * Read by getListView and refreshTheme; when null, the device name and picture keep what the
     * layout defines.
     */
    public void setDeviceInfo(DataInfo deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    public void setFromEasylink(boolean fromEasylink) {

        this.fromEasylink = fromEasylink;
    }

    /**
     * Returns fromEasylink; the Next button uses it to choose between the network-setup exit and
     * the host-activity exit.
     */
    public boolean initDeezerOptions() {
        return fromEasylink;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        resources = WAApplication.instance.getResources();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept across view recreations, but views are re-bound and listeners
        // re-attached on every call.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_amazon_alexa_option_far_field, null);
        }
        // getListView has to run first, since getGridView and refreshTheme read the view fields it
        // assigns; openAlbum would throw on null views otherwise.
        getListView();
        getGridView();
        refreshTheme();
        return rootView;
    }

    @Override
    public void onResume() {

        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void getListView() {
        nextButton = (Button) rootView.findViewById(R.id.vbtn1);
        deviceNameView = (TextView) rootView.findViewById(R.id.device_name);
        learnMoreView = (TextView) rootView.findViewById(R.id.tv_learnMore);
        privacyText = (TextView) rootView.findViewById(R.id.vtxt1);
        settingsImage = (ImageView) rootView.findViewById(R.id.alexa_setting);

        mainImage = (ImageView) rootView.findViewById(R.id.vimg1);
        farFieldImage = (ImageView) rootView.findViewById(R.id.vimg3);
        secondImage = (ImageView) rootView.findViewById(R.id.vimg2);

        privacyText.setText(SkinStrings.getString("alexa_We_value_your_privacy__so_you_can_disable_your_microphone_as_shown_in_the_image_above_"));
        SkinViews.setText(nextButton, SkinStrings.getString("alexa_Next"), 0);

        // An empty device Name falls back to ssidName, so a device that is not yet named shows its
        // network name.
        if (deviceInfo != null && deviceInfo.deviceItem != null) {
            String name = deviceInfo.deviceItem.Name;
            if (StringUtils2.isEmpty(name)) {
                name = deviceInfo.deviceItem.ssidName;
            }
            if (deviceNameView != null) {
                SkinViews.setText(deviceNameView, name, 0);
            }
        }

        initPageView(rootView);
        initIHeartRadioOptions();

    }

    /**
     * Builds the learn-more sentence: it says "open the" when the app is installed and "download
     * the" when it is not, followed by the app name as a link.
     */
    private void initIHeartRadioOptions() {
        if (learnMoreView == null)
            return;

        int color = ThemeColors.accentColor;
        String hexColor = HtmlStrings.toHexColor(color);
        String linkText = SkinStrings.getString("alexa__Amazon_Alexa_App");
        Spanned htmlString;
        // Passing false only checks that the app is installed, without starting it.
        if (launchAmazonAppIfInstalled(false)) {
            // app already installed
            String format = String.format("%s %s", SkinStrings.getString("alexa_To_learn_more_and_access_additional").trim() + " " + SkinStrings.getString("alexa__features__open_the").trim() + " ",
                    "<font color=" + hexColor + ">" + linkText + "</font>");
            htmlString = Html.fromHtml(format);
        } else {
            // not installed yet
            String format = String.format("%s %s", SkinStrings.getString("alexa_To_learn_more_and_access_additional").trim() + " " + SkinStrings.getString("alexa__features__download_the").trim() + " ",
                    "<font color=" + hexColor + ">" + linkText + "</font>");

            htmlString = Html.fromHtml(format);
        }

        ClickableTextHelper helper = new ClickableTextHelper();
        // Only the plain text of the HTML is kept, so the font tag is dropped; the link color is
        // applied afterwards by matching linkText.
        helper.setText(htmlString.toString());
        helper.setLinkKeywordAndColor(linkText, color);
        helper.setUnderlined(false);
        helper.applyClickableSpan(new ClickableTextHelper.ClickCallback() {
            @Override
            public void onLinkClick() {
                // Install state is checked again at tap time, so an app installed or removed after
                // the text was built still leads to the right target.
                if (launchAmazonAppIfInstalled(false)) {
                    // app already installed
                    launchAmazonAppIfInstalled(true);
                } else {
                    // not installed yet
                    openPlayStore();
                }
            }
        });

        SkinViews.setText(learnMoreView, helper.getSpannable(), -1);
        // The period is appended after the span text, so it is not part of the link.
        learnMoreView.append(".");
        // A transparent highlight stops a colored box from showing on tap; LinkMovementMethod is
        // needed for the clickable span to get touch events.
        learnMoreView.setHighlightColor(Color.TRANSPARENT);
        learnMoreView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public void getGridView() {
        // clickListener is a field initializer, so it already exists when this method attaches it.
        if (nextButton != null) nextButton.setOnClickListener(clickListener);
        if (settingsImage != null) settingsImage.setOnClickListener(clickListener);
    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == nextButton) {
                if (getActivity() == null) return;
                // In the easylink flow, with Wi-Fi available, a device that reports mqtt_support
                // "1" and has no stored IOT access token opens account login first, when IOT login
                // is enabled; the host activity is finished in every Wi-Fi case. Without Wi-Fi the
                // host is cast to LinkDeviceAddActivity, so it must be that activity.
                if (initDeezerOptions()) {
                    if (WAApplication.instance.wifiAvailable) {
                        if (AlexaFarFieldFragment2.this.deviceInfo != null && AlexaFarFieldFragment2.this.deviceInfo.deviceItem != null && AppConfig.iotLoginEnabled) {
                            if (TextUtils.equals(AlexaFarFieldFragment2.this.deviceInfo.deviceItem.devStatus.mqtt_support, "1") &&
                                    StringUtils2.isEmpty(IOTLocalPreference.Companion.getAccessToken())) {
                                Intent intent = new Intent(getActivity(), AccountLoginActivity.class);
                                intent.putExtra("IOT_CURRENT_DEVICE", AlexaFarFieldFragment2.this.deviceInfo.deviceItem);
                                intent.putExtra("FRAGMENT_TAG", "BEFORE LOGIN");
                                intent.putExtra("iot from easylink", AlexaFarFieldFragment2.this.initDeezerOptions());
                                startActivity(intent);
                            }
                        }
                        getActivity().finish();
                    } else {
                        DirectSwitchNetworkFragment fragment = new DirectSwitchNetworkFragment();
                        ((LinkDeviceAddActivity) getActivity()).replaceFragment(fragment, false);
                    }

                } else {
                    // Outside the easylink flow the exit depends on the host: the music pager
                    // shows its device list, the two setup activities finish, and any other host
                    // does nothing.
                    if (getActivity() instanceof MusicContentPagersActivity) {
                        ((MusicContentPagersActivity) getActivity()).showDeviceList(true);
                    } else if (getActivity() instanceof FabriqDevSettingActivity) {
                        getActivity().finish();
                    } else if (getActivity() instanceof LinkDeviceAddActivity) {
                        getActivity().finish();
                    }
                }

            } else if (v == settingsImage) {
                // Does nothing without deviceInfo; the settings icon is only wired through
                // getGridView.
                if (deviceInfo == null) return;
                // The device is passed through a static setter before the activity starts, not as
                // an intent extra.
                AlexaSettingsActivity.setDeviceItem(deviceInfo.deviceItem);
                Intent intent = new Intent(getActivity(), AlexaSettingsActivity.class);
                startActivity(intent);
            }
        }
    };

    @Override
    public void refreshTheme() {
        openArtist();
        openAlbum();
    }

    /**
     * Tries the candidate animations in order and shows the first one found: the alexa_anim_far
     * drawable, then amazon_alexa_001, then the device-specific animation; getIdentifier returns 0
     * for a missing name. Only when none exists are static device images bound.
     */
    private void openArtist() {
        if (deviceInfo == null) return;

        int resId = WAApplication.instance.getResources().getIdentifier("alexa_anim_far", "drawable", WAApplication.instance.getPackageName());
        if (resId != 0) {
            showGif(resId);
            return;
        }
        resId = WAApplication.instance.getResources().getIdentifier("amazon_alexa_001", "drawable", WAApplication.instance.getPackageName());
        if (resId != 0) {
            showGif(resId);
            return;
        }
        if (deviceInfo != null) {
            resId = AlexaDeviceImages.getGifResId(deviceInfo.deviceItem);
            if (resId != 0) {
                showGif(resId);
                return;
            }
        }
        if (deviceInfo != null) showDeviceImage();
    }

    /**
     * Colors the privacy text and gives the Next button a tinted background whose color state list
     * comes from the theme's start and end button colors.
     */
    private void openAlbum() {
        privacyText.setTextColor(ThemeColors.textColor);
        Drawable drawable = SkinStrings.wrapDrawable(WAApplication.instance.getResources().getDrawable(R.drawable.alexa_button1));
        drawable = SkinStrings.tintDrawable(drawable, SkinStrings.createColorStateList(ThemeColors.buttonStartColor, ThemeColors.buttonEndColor));
        nextButton.setBackground(drawable);
        nextButton.setTextColor(ThemeColors.buttonTextColor);
    }

    /**
     * The three static images are hidden so that only the animation takes the picture area.
     */
    private void showGif(int resId) {
        mainImage.setVisibility(View.GONE);
        secondImage.setVisibility(View.GONE);
        farFieldImage.setVisibility(View.GONE);

        GifView gifView = (GifView) rootView.findViewById(R.id.gif);
        gifView.setVisibility(View.VISIBLE);
        gifView.setMovieResource(resId);
    }

    private void showDeviceImage() {
        if (deviceInfo == null) return;
        AlexaDeviceImages.bindDeviceImages(deviceInfo.deviceItem, mainImage, secondImage, farFieldImage);
    }

    private void openPlayStore() {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.amazon.dee.app"));
        startActivity(intent);
    }

    /**
     * An app counts as installed when the package manager returns a launch intent for its package.
     * The result is true whenever it is installed, whether or not launchApp also starts it.
     */
    private boolean launchAmazonAppIfInstalled(boolean launchApp) {
        Context context = WAApplication.instance.getApplicationContext();
        PackageManager pm = context.getPackageManager();
        String sAmazonPackageName = "com.amazon.dee.app";
        Intent launchIntent = pm.getLaunchIntentForPackage(sAmazonPackageName);
        if (launchIntent != null) {
            if (launchApp)
                startActivity(launchIntent);
            return true;
        } else {
            return false;
        }
    }

    /**
     * When an animation ends it starts the pulse on the far-field image and, 500 ms later, swaps
     * the main image between the blue and red success drawables. A missing drawable leaves
     * isBlueState unchanged, so the same color is tried on the next swap.
     */
    private Animation.AnimationListener successAnimationListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            farFieldImage.startAnimation(pulseAnimation);

            // switch color
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    Drawable drawable = null;
                    if (isBlueState)
                        drawable = SkinStrings.getSkinDrawable(WAApplication.instance, 0,
                                "sourcemanage_alexa_success_01_blue");
                    else
                        drawable = SkinStrings.getSkinDrawable(WAApplication.instance, 0,
                                "sourcemanage_alexa_success_01_red");
                    if (drawable != null) {
                        if (useSetDrawable) {
                            mainImage.setImageDrawable(drawable);
                        } else {
                            mainImage.setBackgroundDrawable(drawable);
                        }
                        isBlueState = !isBlueState;
                    }
                }
            }, 500);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    };

    /**
     * Restarts loopAnimation on the second image whenever it ends, so the animation repeats
     * without limit.
     */
    private Animation.AnimationListener loopAnimationListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            secondImage.startAnimation(loopAnimation);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    };

    /**
     * Does the same as loopAnimationListener: restarts loopAnimation on the second image each time
     * it ends.
     */
    private Animation.AnimationListener repeatAnimationListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            secondImage.startAnimation(loopAnimation);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    };
}
