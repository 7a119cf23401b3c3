/*
 * Second tips page after a DuerOS login. It shows the device name, an animation or device
 * pictures, a Next button and an optional settings icon. The action of Next depends on
 * dataInfo.fromAddr: it can switch to the direct-link network page, finish the activity or show
 * the device list. The settings icon opens the extension page through the base class. dataInfo
 * must be set before onCreateView, because initViews reads dataInfo.deviceItem right away.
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

import androidx.fragment.app.FragmentActivity;

import com.skin.SkinStrings;
import com.skin.SkinViews;
import com.galsaza.app.WAApplication;
import com.galsaza.qasplayer.R;
import com.galsaza.utils.StringUtils2;
import com.galsaza.utils.WifiUtils;
import com.galsaza.view.custom_view.GifView;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.amazon.AlexaDeviceImages;
import com.galsaza.view.pagesmsccontent.baiduvoice.model.DuerosDataInfo;
import com.galsaza.view.pagesmsccontent.baiduvoice.model.DuerosLoginInfo;
import com.galsaza.view.pagesmsccontent.baiduvoice.model.DuerosLoginResult;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.easylink.direct.DirectSwitchNetworkFragment;

import config.theme.colors.ButtonThemeColors;

public class DuerosFarTipsFragment extends DuerosBaseFragment
{
    Button nextButton;
    private ImageView deviceImage1 = null;
    private ImageView deviceImage2 = null;
    private ImageView deviceImage3 = null;
    private TextView deviceNameView;
    private ImageView settingsIcon;
    private TextView closeMicLabel;

    /**
     * These setter overrides only delegate, so they fill the same base fields that the listeners
     * read.
     */
    @Override
    public void setProfile(DuerosLoginResult profile)
    {
        super.setProfile(profile);
    }

    @Override
    public void setDataInfo(DuerosDataInfo dataInfo)
    {
        super.setDataInfo(dataInfo);
    }

    @Override
    public void setLoginInfo(DuerosLoginInfo info)
    {
        super.setLoginInfo(info);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // initViews, bindListeners and applyTheme must run in this order because the later two use
        // the views that initViews finds.
        rootView = inflater.inflate(R.layout.frag_dueros_login_success_tips2, container, false);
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
        closeMicLabel = rootView.findViewById(R.id.vtxt_close_microphone);

        deviceImage1 = rootView.findViewById(R.id.vimg1);
        deviceImage2 = rootView.findViewById(R.id.vimg2);
        deviceImage3 = rootView.findViewById(R.id.vimg3);

        // The cast assumes vbtn1 is a Button in this layout.
        nextButton = (Button) rootView.findViewById(R.id.vbtn1);

        // Runs after the lookups so the base background and header styling are in place before the
        // labels get their text.
        initPageView(rootView);

        closeMicLabel.setText(SkinStrings.getString("dueros_far_tips2_tips1"));
        nextButton.setText(SkinStrings.getString("dueros_Next"));

        // Falls back to the ssid name when Name is empty according to StringUtils2.isEmpty. For
        // example, Name "" with ssidName "Kitchen" shows "Kitchen".
        if(dataInfo.deviceItem != null && dataInfo.deviceItem != null){
            String deviceName = dataInfo.deviceItem.Name;
            if(StringUtils2.isEmpty(deviceName)){
                deviceName = dataInfo.deviceItem.ssidName;
            }
            if (deviceNameView != null){
                SkinViews.setSkinText(deviceNameView, deviceName, 0);
            }

        }

        // The visuals are chosen here inside initViews, before listeners are bound and before
        // applyTheme.
        initIHeartRadioOptions();
    }

    /**
     * Tries three image sources in order and the first non-zero resource id wins: a drawable named
     * alexa_anim_far in the app package, then amazon_alexa_001, then the id from AlexaDeviceImages
     * for this device. getIdentifier returns 0 when no drawable has that name. If all three give
     * 0, openArtist loads the static pictures instead.
     */
    private void initIHeartRadioOptions()
    {
        int gifRes = WAApplication.instance.getResources().getIdentifier("alexa_anim_far", "drawable", WAApplication.instance.getPackageName());

        if (gifRes != 0) {
            showGif(gifRes);
            return;
        }

        gifRes = WAApplication.instance.getResources().getIdentifier("amazon_alexa_001", "drawable", WAApplication.instance.getPackageName());
        if (gifRes != 0) {
            showGif(gifRes);
            return;
        }

        gifRes = AlexaDeviceImages.getImageResId(dataInfo.deviceItem);
        if (gifRes != 0) {
            showGif(gifRes);
            return;
        }

        openArtist();
    }

    /**
     * Hands the device and all three image views to AlexaDeviceImages.loadImages, which decides
     * what each view shows.
     */
    private void openArtist()
    {
        AlexaDeviceImages.loadImages(dataInfo.deviceItem, deviceImage1, deviceImage2, deviceImage3);
    }

    /**
     * Hides the three static image views so only the GIF view is shown. The gif view is looked up
     * on each call and must exist in this layout.
     */
    private void showGif(int res)
    {
        deviceImage1.setVisibility(View.GONE);
        deviceImage2.setVisibility(View.GONE);
        deviceImage3.setVisibility(View.GONE);

        GifView  pView = rootView.findViewById(R.id.gif);
        pView.setVisibility(View.VISIBLE);
        pView.setMovieResource(res);
    }

    @Override
    public void bindListeners()
    {
        nextButton.setOnClickListener(clickListener);
        settingsIcon.setOnClickListener(clickListener);
    }


    /**
     * Applies colors / background to the views.
     */
    @Override
    public void applyTheme()
    {
        openAlbum();
    }


    /**
     * Tints the alexa_button1 drawable with the normal and pressed background colors and applies
     * it together with the button text color, but only if both the button and the drawable
     * resolve. The settings icon uses INVISIBLE rather than GONE, so it keeps its space in the
     * layout even when hidden.
     */
    private void openAlbum()
    {
        Drawable backDrawable = WAApplication.instance.getResources().getDrawable(R.drawable.alexa_button1);
        backDrawable = SkinStrings.getSkinDrawable(backDrawable);

        ColorStateList csl = SkinStrings.getColorStateList(ButtonThemeColors.backgroundNormal, ButtonThemeColors.backgroundPressed);
        backDrawable = SkinStrings.tintDrawable(backDrawable, csl);
        if (nextButton != null && backDrawable != null) {
            nextButton.setBackground(backDrawable);
            nextButton.setTextColor(ButtonThemeColors.textColor);
        }

		settingsIcon.setVisibility(config.AppConfig.showSettingsIcon ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * One listener serves both views and tells them apart by identity, not by id.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            FragmentActivity activity = getActivity();

            if (v == nextButton) {
                if (activity == null) {
                    return;
                }

                // Case 1 opens DirectSwitchNetworkFragment without a back-stack flag only when the
                // config flag is on, WifiUtils reports support and the host is a
                // LinkDeviceAddActivity; otherwise it finishes the activity. Case 0 shows the
                // device list only in a MusicContentPagersActivity. Case 2 finishes. Any other
                // value, for example 3, does nothing.
                if (dataInfo.fromAddr == 1) {

                    if (config.AppConfig.directLinkEnabled
                            && WifiUtils.isDirectLinkSupported()
                            && activity instanceof LinkDeviceAddActivity) {
                        DirectSwitchNetworkFragment fragment = new DirectSwitchNetworkFragment();
                        ((LinkDeviceAddActivity) activity).replaceFragment(fragment, false);
                    } else {
                        activity.finish();
                    }
                } else if (dataInfo.fromAddr == 0 ) {

                    if (activity instanceof MusicContentPagersActivity) {
                        ((MusicContentPagersActivity) activity).showDeviceList(true);
                    }

                } else if (dataInfo.fromAddr == 2) {
                    activity.finish();
                }
            }else if (v == settingsIcon){
                // Opens the extension page. That call itself does nothing while detached or
                // without dataInfo.
                initDeezerOptions();
            }
        }
    };
}
