/*
 * Shows the screen that follows a failed direct connection to a speaker and lets the user recover.
 * onCreateView inflates the layout once, then loadModels binds the views and builds the message
 * before setListeners and applyStyle run, because both of those use the fields it assigns. The
 * message names the phone's current Wi-Fi network and the speaker's network in the accent colour,
 * and turns the Wi-Fi Settings label into a link. Retry jumps to the device-selection step and
 * Cancel navigates back. After the first onResume, each resume compares the current SSID with the
 * speaker's SSID and advances to the research step when they match.
 */
package com.galsaza.view.pagesmsccontent.easylink.direct;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.skin.SkinStrings;
import com.skin.font.FontConfig;
import com.skin.font.FontManager;
import com.galsaza.action.log.AppLogger;
import com.galsaza.app.WAApplication;
import com.galsaza.model.ApScanItem;
import com.galsaza.qasplayer.R;
import com.galsaza.utils.SsidUtils;
import com.galsaza.utils.WifiUtils;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;

import config.AppConfig;
import config.ThemeColors;

// Shown on Android O when the direct connection to the speaker failed.
public class DirectConnectFailedFragment extends EasyLinkBaseFragment {

    /**
     * Kept across onCreateView calls, so a recreated view hierarchy reuses the layout inflated the
     * first time, while its child views are looked up again.
     */
    private View rootView = null;
    private TextView tv1, tv2, helpTxt, retryTxt, cancelTxt;
    private ImageView failedImg;
    /**
     * Stays false until the first onResume. After that, a resume counts as a return from
     * elsewhere, such as the Wi-Fi settings opened from the message.
     */
    boolean resumedOnce = false;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if(rootView==null)
            rootView = inflater.inflate(R.layout.frag_direct_connect_failed_android_o, null);
        bindButtons(rootView);

        setTitleVisible(rootView, true);
        setPrevVisibleOrInvisible(rootView, false );
        setNextVisibleOrInvisible(rootView, false);
        this.setTitle(rootView, SkinStrings.getString("adddevice_connection_failed").toUpperCase());

        // Must run before setListeners and applyStyle, which dereference the view fields assigned
        // here.
        loadModels();
        setListeners();
        applyStyle();
        return rootView;
    }

    @Override
    public void onPrevClicked() {

    }

    @Override
    public void onNextClicked() {

    }

    public void loadModels() {
        failedImg = (ImageView) rootView.findViewById(R.id.img_failed);
        tv1 = (TextView)rootView.findViewById(R.id.vtxt1);
        tv2 = (TextView)rootView.findViewById(R.id.vtxt2);
        helpTxt = (TextView)rootView.findViewById(R.id.vtxt_help);
        retryTxt = (TextView)rootView.findViewById(R.id.tv_retry);
        cancelTxt = (TextView)rootView.findViewById(R.id.tv_cancel);

        helpTxt.setText(SkinStrings.getString("adddevice_Help"));
        helpTxt.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        helpTxt.getPaint().setAntiAlias(true);
        // INVISIBLE rather than GONE keeps the help link's space in the layout, and an invisible
        // view receives no touches, so its listener cannot fire while it is hidden.
        helpTxt.setVisibility(View.INVISIBLE);
        retryTxt.setText(SkinStrings.getString("adddevice_Retry"));
        cancelTxt.setText(SkinStrings.getString("adddevice_Cancel_setup"));

        buildFailureMessage();
    }

    private void buildFailureMessage() {
        String targetSSID;
        // With no device model selected, the speaker's network is an empty string, which changes
        // the index search further down.
        if (LinkDeviceAddActivity.currentDeviceModel == null ) {
            targetSSID = "";
        } else {
            targetSSID = SsidUtils.decodeSsid(LinkDeviceAddActivity.currentDeviceModel.ssid);
        }
        String currNetwork = WAApplication.trimQuotes(WifiUtils.getWifiInfo().getSSID());
        // A reported SSID of "0x" is replaced by the placeholder text as written.
        if ( currNetwork.equals("0x"))
            currNetwork = "unkown";

        String fail2 = SkinStrings.getString("adddevice_1__Your_device_is_connected_to_wireless_network_XXXX_and_your_speaker_is_connected_to_YYYY__Please_g");
        String strSettings = SkinStrings.getString("adddevice_Wi_Fi_Settings");
        // The settings label fills the template's format specifier first, then the XXXX and YYYY
        // markers are replaced. For example, with current network "Home" and target "Spk_1" the
        // message reads "...connected to Home...connected to Spk_1...Wi-Fi Settings".
        String fail2Message = String.format(fail2, strSettings);
        fail2Message = fail2Message.replace("XXXX", currNetwork);
        fail2Message = fail2Message.replace("YYYY", targetSSID);

        // Each index is -1 when its text is absent. These offsets stay valid in the full message
        // because fail2Message is its prefix.
        int idx1 = fail2Message.indexOf(currNetwork);
        // Searching from idx1 finds the speaker's SSID at or after the current network's position.
        // If idx1 is -1, the search starts at 0.
        int idx2 = fail2Message.indexOf(targetSSID, idx1);
        // When the speaker's SSID occurs only once, idx2 and idx2_1 are equal, and the same range
        // gets two identical spans.
        int idx2_1 = fail2Message.lastIndexOf(targetSSID);
        int idx3 = fail2Message.indexOf(strSettings);

        String strfail3 = SkinStrings.getString("adddevice_2__Failed_to_setup_your_speaker__Please_retry_if_you_entered_the_password_incorrectly__Check_help_fo");
        String fullMessage = fail2Message + "\r\n\r\n" + strfail3;

        SpannableString spannableString = new SpannableString(fullMessage);
        // The test is > 0, not >= 0, so a match at the very start of the message gets no span,
        // just as a missing match does.
        if ( idx1 > 0 ) {
            // A clickable span with an empty onClick only recolours the network name in the accent
            // colour and removes the underline a ClickableSpan would otherwise draw.
            spannableString.setSpan(new ClickableSpan() {
                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(ThemeColors.accentColor);
                    ds.setUnderlineText(false);
                }

                @Override
                public void onClick(View widget) {
                }
            }, idx1, idx1 + currNetwork.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        if ( idx2 > 0 ) {
            spannableString.setSpan(new ClickableSpan() {
                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(ThemeColors.accentColor);
                    ds.setUnderlineText(false);
                }

                @Override
                public void onClick(View widget) {
                }
            }, idx2, idx2+targetSSID.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE) ;
        }

        if ( idx2_1 > 0 ) {
            spannableString.setSpan(new ClickableSpan() {
                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(ThemeColors.accentColor);
                    ds.setUnderlineText(false);
                }

                @Override
                public void onClick(View widget) {
                }
            }, idx2_1, idx2_1+targetSSID.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        // This is the only span that acts. It keeps its underline and opens the system Wi-Fi
        // settings, and onResume checks the network when the user comes back.
        if ( idx3 > 0 ) {
            spannableString.setSpan(new ClickableSpan() {
                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(ThemeColors.accentColor);
                    ds.setUnderlineText(true);
                }

                @Override
                public void onClick(View widget) {
                    startActivity(new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS));
                }
            }, idx3, idx3 + strSettings.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        tv1.setText(spannableString);
        // A transparent highlight hides the tap flash on spans. LinkMovementMethod is needed, or
        // the TextView never delivers clicks to the ClickableSpans.
        tv1.setHighlightColor(Color.TRANSPARENT);
        tv1.setMovementMethod(LinkMovementMethod.getInstance());
    }

    public void setListeners() {
        helpTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resetting the flag makes the resume after returning from the help page count as
                // a first resume, so it does not trigger the network check.
                resumedOnce = false;
                AppLogger.instance.log("DIRECT-LINK", " FragDirectConnectFailed_Android_O Click help button & ip: " + WAApplication.instance.lastDevice.IP);
                DirectHelpFragment fr = new DirectHelpFragment();
                ((LinkDeviceAddActivity)getActivity()).replaceFragment(fr, true);
            }
        });
        retryTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppLogger.instance.log("DIRECT-LINK", " FragDirectConnectFailed_Android_O Click retry button.");
                // The mode flag is set before the activity check, so it changes even when
                // navigation is skipped.
                LinkDeviceAddActivity.alexaMode = true;
                if (getActivity()==null)
                    return;
                ((LinkDeviceAddActivity)getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_DIRECT_SELECT_DEVICE);
            }
        });
        cancelTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppLogger.instance.log("DIRECT-LINK", " FragDirectConnectFailed_Android_O Click cancel button.");
                // Click handlers can run after the fragment detaches, when getActivity() is null,
                // so they leave before navigating.
                if (getActivity()==null)
                    return;
                navigateBack();
            }
        });
    }

    public void applyStyle() {
        applyFonts();
        applyColors();
    }

    private void applyFonts() {
        // Custom typefaces apply only when the config flag is set: the body typeface for text
        // views and the button typeface for Retry and Cancel. Otherwise the layout's fonts remain.
        if (AppConfig.customFontEnabled) {
            FontManager.getInstance().applyFont(tv1, FontConfig.getInstance().getBodyTypeface());

            FontManager.getInstance().applyFont(tv2, FontConfig.getInstance().getBodyTypeface());

            FontManager.getInstance().applyFont(helpTxt, FontConfig.getInstance().getBodyTypeface());

            FontManager.getInstance().applyFont(retryTxt, FontConfig.getInstance().getButtonTypeface());
            FontManager.getInstance().applyFont(cancelTxt, FontConfig.getInstance().getButtonTypeface());
        }
    }

    private void applyColors() {
        tv1.setTextColor(ThemeColors.contentTextColor);
        tv2.setTextColor(ThemeColors.contentTextColor);
        helpTxt.setTextColor(ThemeColors.accentColor);

        retryTxt.setTextColor(ThemeColors.buttonTextColor);

        // Each button background is wrapped before tinting, and both buttons get the same
        // two-state list: normal and pressed background colours.
        Drawable c = WAApplication.instance.getResources().getDrawable(R.drawable.btn_background);
        c = SkinStrings.wrapDrawable(c);
        c = SkinStrings.applyTintList(c, SkinStrings.createColorStateList(ThemeColors.buttonBackgroundColor, ThemeColors.buttonBackgroundPressedColor));
        retryTxt.setBackground(c);

        cancelTxt.setTextColor(ThemeColors.secondaryColor);
        c = WAApplication.instance.getResources().getDrawable(R.drawable.btn_background2);
        c = SkinStrings.wrapDrawable(c);

        c = SkinStrings.applyTintList(c, SkinStrings.createColorStateList(ThemeColors.buttonBackgroundColor, ThemeColors.buttonBackgroundPressedColor));
        cancelTxt.setBackground(c);

        // The failure image and the base theme are applied last, after the button styling.
        loadFailImage();
        applyTheme(rootView);
    }

    private void loadFailImage() {
        Drawable fail = SkinStrings.getDrawableByName(WAApplication.instance, 0, "deviceaddflow_addfail_001_an_2");
        fail = SkinStrings.applyTint(WAApplication.instance, fail, ThemeColors.secondaryColor);
        // A missing drawable or image view leaves the layout's default image in place.
        if (fail != null && failedImg != null)
            failedImg.setImageDrawable(fail);
    }


    @Override
    public void onResume() {
        super.onResume();
        // onResume can run while the fragment has no activity, and the step navigation below needs
        // one.
        if (getActivity()==null)
            return;

        // The first resume comes right after the view is created, so it only records that it
        // happened.
        if (!resumedOnce) {
            resumedOnce = true; // first time resume
        } else {
            // back from the Wi-Fi settings: continue once connected to the speaker's network
            if (WAApplication.instance.lastDevice==null)
                return;
            ApScanItem model = LinkDeviceAddActivity.currentDeviceModel;
            if (model==null)
                return;
            String targetSSID = SsidUtils.decodeSsid(model.ssid);
            String currNetwork = WAApplication.trimQuotes(WifiUtils.getWifiInfo().getSSID());
            AppLogger.instance.log("DIRECT-LINK", " FragDirectConnectFailed_Android_O targetSSID:" + targetSSID +
            ",currNetwork:" + currNetwork);
            // The decoded target SSID and the quote-trimmed current SSID must match exactly to
            // advance. Any other network is only logged, and the screen stays as it is.
            if (targetSSID.equals(currNetwork)) {
                ((LinkDeviceAddActivity)getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_DIRECT_RESEARCH);
            } else
                AppLogger.instance.log("DIRECT-LINK", " FragDirectConnectFailed_Android_O onResume connected to " + currNetwork);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        AppLogger.instance.log("DIRECT-LINK", " FragDirectConnectFailed_Android_O onDestroyView");
    }
}
