/*
 * First tips page after a DuerOS login. It fills a title, a subtitle and four example phrases from
 * SkinStrings keys, and it shows the device name. Next builds a DuerosFarTipsFragment, gives it
 * all three state fields and puts it in the same container. The settings icon opens the extension
 * page through the base class. dataInfo must be set before onCreateView, because initViews reads
 * it directly.
 */
package com.galsaza.view.pagesmsccontent.baiduvoice.skills;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.skin.SkinStrings;
import com.skin.SkinViews;
import com.galsaza.app.WAApplication;
import com.galsaza.qasplayer.R;
import com.galsaza.utils.StringUtils2;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;

import config.theme.colors.ButtonThemeColors;

public class DuerosLoginTipsFragment extends DuerosBaseFragment
{
    private TextView deviceNameView;
    private ImageView settingsIcon;
    private TextView titleLabel;
    private TextView subtitleLabel;
    private TextView tipText1;
    private TextView tipText2;
    private TextView tipText3;
    private TextView tipText4;
    Button nextButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Views are looked up, then listeners bound, then theming applied. Both later steps depend
        // on the fields that initViews fills.
        rootView = inflater.inflate(R.layout.frag_dueros_login_success_tips1, container, false);
        initViews();
        bindListeners();
        applyTheme();
        return rootView;
    }

    @Override
    public void initViews()
    {
        deviceNameView = rootView.findViewById(R.id.device_name);
        settingsIcon = rootView.findViewById(R.id.dueros_setting);
        nextButton = (Button) rootView.findViewById(R.id.vbtn1);

        // Called after the first lookups so the base background and header styling are in place
        // before any text is set.
        initPageView(rootView);

        titleLabel = rootView.findViewById(R.id.vtxt_label);
        subtitleLabel = rootView.findViewById(R.id.vtxt_label2);
        tipText1 = rootView.findViewById(R.id.vtxt1);
        tipText2 = rootView.findViewById(R.id.vtxt2);
        tipText3 = rootView.findViewById(R.id.vtxt3);
        tipText4 = rootView.findViewById(R.id.vtxt4);
        // None of these labels is checked for null, so the layout must contain every one of them.
        // Their text follows the active skin's strings.
        titleLabel.setText(SkinStrings.getString("dueros_OK_title"));
        subtitleLabel.setText(SkinStrings.getString("dueros_you_can_ask_dueros"));
        tipText1.setText(SkinStrings.getString("dueros_far_tips1_tips1"));
        tipText2.setText(SkinStrings.getString("dueros_far_tips1_tips2"));
        tipText3.setText(SkinStrings.getString("dueros_far_tips1_tips3"));
        tipText4.setText(SkinStrings.getString("dueros_far_tips1_tips4"));
        nextButton.setText(SkinStrings.getString("dueros_Next"));
        // Falls back to the ssid name when Name is empty according to StringUtils2.isEmpty. For
        // example, Name null with ssidName "Office" shows "Office".
        if(dataInfo.deviceItem != null && dataInfo.deviceItem != null){
            String deviceName = dataInfo.deviceItem.Name;
            if(StringUtils2.isEmpty(deviceName)){
                deviceName = dataInfo.deviceItem.ssidName;
            }
            if (deviceNameView != null){
                SkinViews.setSkinText(deviceNameView, deviceName, 0);
            }

        }
    }

    @Override
    public void bindListeners()
    {
        nextButton.setOnClickListener(clickListener);
        settingsIcon.setOnClickListener(clickListener);
    }

    @Override
    public void applyTheme()
    {
        initIHeartRadioOptions();
    }

    /**
     * Styles the Next button the same way as the far-tips page: a skinned drawable tinted with the
     * normal and pressed background colors, applied only when both the button and the drawable
     * resolve.
     */
    private void initIHeartRadioOptions()
    {
        Drawable backDrawable = WAApplication.instance.getResources().getDrawable(R.drawable.alexa_button1);
        backDrawable = SkinStrings.getSkinDrawable(backDrawable);

        ColorStateList csl = SkinStrings.getColorStateList(ButtonThemeColors.backgroundNormal, ButtonThemeColors.backgroundPressed);
        backDrawable = SkinStrings.tintDrawable(backDrawable, csl);
        if (nextButton != null && backDrawable != null) {
            nextButton.setBackground(backDrawable);
            nextButton.setTextColor(ButtonThemeColors.textColor);
        }

        // INVISIBLE keeps the icon's space in the layout when the config flag turns it off.
        settingsIcon.setVisibility(config.AppConfig.showSettingsIcon ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * One listener serves both views and picks the action by comparing the clicked view to the
     * stored fields.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            if (v == nextButton) {
                // All three fields are passed on before the fragment is shown, because its
                // initViews reads dataInfo as soon as its view is created. This page is replaced
                // with the flag false, while the settings path uses true.
                DuerosFarTipsFragment fragment = new DuerosFarTipsFragment();
                fragment.setDataInfo(dataInfo);
                fragment.setLoginInfo(loginInfo);
                fragment.setProfile(profile);
                FragmentNavigator.replaceFragment(getActivity(), dataInfo.frameId, fragment, false);
            }else if (v == settingsIcon){
                // Opens the extension page. That call itself does nothing while detached or
                // without dataInfo.
                initDeezerOptions();
            }
        }
    };
}
