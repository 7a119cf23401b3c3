/*
 * Shows the WPS step of the device-add flow and hands the user on to the password step (Back) or
 * the device-config step (Next). onCreateView builds or reuses one cached view tree. initViews
 * sets the texts and finds the content frame and the two images, then shows one mode layout.
 * initBackground skins those images afterwards. currentMode returns modeA, so showModeA is the
 * branch that runs. showModeA, showModeF and showModeG may start a looping frameAnimation, which
 * onNextClicked stops before leaving the page.
 */
package com.galsaza.view.pagesmsccontent.easylink.linkconfig;

import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.skin.SkinStrings;
import com.galsaza.app.WAApplication;
import com.galsaza.qasplayer.R;
import com.galsaza.utils.wps.WpsAnimation;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;

public class WpsConnectFragment extends LinkStepBaseFragment {
    /**
     * Kept across onCreateView calls, so the layout is inflated once per fragment instance and
     * reused when the fragment's view is recreated.
     */
    private View rootView = null;
    private TextView titleView = null;
    private TextView descriptionView = null;
    private ImageView topIcon = null;
    private ImageView wpsTopImage = null;
    private ImageView wpsBottomImage = null;
    private Resources resources = null;
    /**
     * These seven fields hold the character codes 'A' to 'G' (65 to 71). They are only compared
     * with currentMode() to pick a showMode method.
     */
    private int modeA = 'A';
    private int modeB = 'B';
    private int modeC = 'C';
    private int modeD = 'D';
    private int modeE = 'E';
    private int modeF = 'F';
    private int modeG = 'G';
    private FrameLayout contentFrame;
    /**
     * This field is shared by the show methods and onNextClicked. It holds the animation started
     * by mode A, F or G, or null when none was loaded.
     */
    AnimationDrawable frameAnimation;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // First call inflates with no parent. Later calls reuse the cached view, which may still
        // be attached to the previous container. Android throws IllegalStateException when a child
        // that already has a parent is added again, so it is detached first.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_new_link_wps, null);
        } else {
            if (rootView.getParent() != null)
                ((ViewGroup) rootView.getParent()).removeView(rootView);
        }

        // Order matters here. initViews assigns contentFrame, wpsTopImage and wpsBottomImage,
        // which showCurrentMode and initBackground then read. With initBackground run first, both
        // images would still be null and would keep their default backgrounds.
        initViews();
        onViewsReady();
        initBackground();
        setupListeners(rootView);
        setTitleVisible(rootView, true);

        return rootView;
    }

    public void initViews() {

        resources = WAApplication.instance.getResources();
        // The button and title labels come from skin string keys, so a skin can replace them
        // without touching the layout.
        setPrevButtonText(rootView, SkinStrings.formatText(SkinStrings.getString("adddevice_BACK")));
        setNextButtonText(rootView, SkinStrings.getString("adddevice_NEXT"));
        setTitleText(rootView, SkinStrings.getString("content_Searching"));

        // contentFrame holds one sub-layout per mode. Each showMode method makes its own
        // sub-layout visible inside it.
        contentFrame = (FrameLayout) rootView.findViewById(R.id.vcontent_box);
        wpsTopImage = (ImageView) rootView.findViewById(R.id.vezlink_wps_topb);
        wpsBottomImage = (ImageView) rootView.findViewById(R.id.vezlink_wps_btmb);
        // This runs on every onCreateView, including reuse, so a fresh animation is loaded and
        // assigned to frameAnimation each time the view is recreated.
        showCurrentMode();
    }

    public void initBackground() {
        applyBackgroundImages();
    }

    public void applyBackgroundImages() {
        // Images whose view or skin drawable is missing keep the background from the layout.
        if (rootView == null) return;
        Drawable tdrawable = SkinStrings.getDrawable(WAApplication.instance, 0, "icon_vezlink_wps_topb");
        if (tdrawable != null && wpsTopImage != null) {
            wpsTopImage.setBackgroundDrawable(tdrawable);
        }

        Drawable bdrawable = SkinStrings.getDrawable(WAApplication.instance, 0, "icon_vezlink_wps_btmb");
        if (bdrawable != null && wpsBottomImage != null) {
            wpsBottomImage.setBackgroundDrawable(bdrawable);
        }
    }

    @Override
    public void onPrevClicked() {
        // Back jumps to the password step explicitly, after the base handling.
        super.onPrevClicked();
        ((LinkDeviceAddActivity) getActivity()).goToStepAndStack(LinkDeviceAddActivity.STEPLINK.LINK_NEW_STEP_PWD, false);
    }

    @Override
    public void onNextClicked() {
        super.onNextClicked();
        // The looping animation must be stopped before leaving, because it keeps running on its
        // own. Clearing the field drops this page's reference to it, and System.gc() is only a
        // request to the runtime.
        if (frameAnimation != null) {
            frameAnimation.stop();
            frameAnimation = null;
            System.gc();
        }
        ((LinkDeviceAddActivity) getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_NEW_STEP_DEVICE_CONFIG);
    }

    /**
     * This empty hook runs between initViews and initBackground, so an override sees the views
     * already found.
     */
    public void onViewsReady() {

    }

    /**
     * The result is modeA (65), so showCurrentMode takes its first branch.
     */
    private int currentMode() {
        int ret = modeA;
        return ret;
    }

    /**
     * If the value matched none of the seven codes, no mode layout would be made visible by this
     * method.
     */
    private void showCurrentMode() {
        int mode = currentMode();
        if (mode == modeA) {
            showModeA();
        } else if (mode == modeB) {
            showModeB();
        } else if (mode == modeC) {
            showModeC();
        } else if (mode == modeD) {
            showModeD();
        } else if (mode == modeE) {
            showModeE();
        } else if (mode == modeF) {
            showModeF();
        } else if (mode == modeG) {
            showModeG();
        }
    }

    private void showModeA() {
        // Skin background if one exists, else plain white.
        Drawable dt = SkinStrings.getDrawable(WAApplication.instance, 0, "icon_easylink_bg");
        if (dt == null) {
            rootView.setBackgroundColor(Color.WHITE);
        } else {
            rootView.setBackgroundDrawable(dt);
        }

        // There is no null check here, so the layout must contain vcontent_layout_modeA or a
        // NullPointerException follows.
        View v = contentFrame.findViewById(R.id.vcontent_layout_modeA);
        v.setVisibility(View.VISIBLE);
        TextView txt = (TextView) rootView.findViewById(R.id.vezlink_wps_hinta);
        if (txt != null)
            txt.setText(SkinStrings.getString("adddevice_Press_the_WPS_key_on_device_to_put_the_device_into_network_setup_mode__nThen_click_the__Ne"));

        ImageView imgView = (ImageView) v.findViewById(R.id.vezlink_wps_boxa);
        // The field is assigned even when imgView is missing. The animation is then held but never
        // started. A null result leaves the field null, and onNextClicked skips the stop.
        frameAnimation = WpsAnimation.loadWpsAnimation();
        if (frameAnimation != null && imgView != null) {
            imgView.setBackground(frameAnimation);
            frameAnimation.setOneShot(false);
            frameAnimation.start();
        }
    }

    /**
     * Same hint text and background fallback as mode A, but no animation.
     */
    private void showModeB() {
        View v = contentFrame.findViewById(R.id.vcontent_layout_modeB);
        v.setVisibility(View.VISIBLE);

        TextView hintTextView = (TextView) contentFrame.findViewById(R.id.txt_press_wps);
        if (hintTextView != null) {
            hintTextView.setText(SkinStrings.getString("adddevice_Press_the_WPS_key_on_device_to_put_the_device_into_network_setup_mode__nThen_click_the__Ne"));
        }

        Drawable dt = SkinStrings.getDrawable(WAApplication.instance, 0, "icon_easylink_bg");
        if (dt == null) {
            rootView.setBackgroundColor(Color.WHITE);
        } else {
            rootView.setBackgroundDrawable(dt);
        }
    }


    private void showModeC() {
        View v = contentFrame.findViewById(R.id.vcontent_layout_modeC);
        v.setVisibility(View.VISIBLE);

        TextView txt = (TextView) contentFrame.findViewById(R.id.vezlink_wps_hintc);
        if (txt != null) {
            txt.setText(SkinStrings.getString("adddevice_Press_the_WPS_key_on_device_to_put_the_device_into_network_setup_mode__nThen_click_the__Ne"));
        }

        // Unlike modes A, B, D and G there is no white fallback here. A null drawable passed to
        // setBackgroundDrawable clears the root background.
        Drawable dt = SkinStrings.getDrawable(WAApplication.instance, 0, "icon_easylink_wps_contentbg");
        rootView.setBackgroundDrawable(dt);
    }

    // img set
    private void showModeD() {
        View v = contentFrame.findViewById(R.id.vcontent_layout_modeD);
        v.setVisibility(View.VISIBLE);
        // The front image is looked up in the whole root tree, not just the mode D layout. The
        // back and front images are each set only when both the view and its skin drawable exist.
        ImageView imgView = (ImageView) rootView.findViewById(R.id.vezlink_wps_boxd);
        Drawable dt = SkinStrings.getDrawable(WAApplication.instance, 0, "deviceaddflow_wpstips_002");
        if (imgView != null && dt != null)
            imgView.setBackground(dt);
        imgView = (ImageView) rootView.findViewById(R.id.vezlink_wps_boxd_front);
        dt = SkinStrings.getDrawable(WAApplication.instance, 0, "deviceaddflow_wpstips_001");
        if (imgView != null && dt != null)
            imgView.setBackground(dt);

        dt = SkinStrings.getDrawable(WAApplication.instance, 0, "icon_easylink_bg");
        if (dt == null) {
            rootView.setBackgroundColor(Color.WHITE);
        } else {
            rootView.setBackgroundDrawable(dt);
        }

    }

    private void showModeE() {
        View v = contentFrame.findViewById(R.id.vcontent_layout_modeE);
        v.setVisibility(View.VISIBLE);
        TextView txt = (TextView) contentFrame.findViewById(R.id.vezlink_wps_hinte);
        if (txt != null)
            txt.setText(SkinStrings.getString("adddevice_Press_the_WPS_key_on_device_to_put_the_device_into_network_setup_mode__nThen_click_the__Ne"));

        // Only the label of this in-content button is set here. No click listener is attached in
        // this class.
        Button btn = (Button) contentFrame.findViewById(R.id.vezlink_wps_nexte);
        if (btn != null) {
            btn.setText(SkinStrings.getString("adddevice_Next"));
        }

        Drawable dt = SkinStrings.getDrawable(WAApplication.instance, 0, "icon_easylink_wps_contentbg");
        rootView.setBackgroundDrawable(dt);
    }

    private void showModeF() {
        View v = contentFrame.findViewById(R.id.vcontent_layout_modeF);
        v.setVisibility(View.VISIBLE);
        Drawable dt = SkinStrings.getDrawable(WAApplication.instance, 0, "global_logo");
        // Mode F does no null checks. The layout must supply logof, boxf, linef and hintf, and
        // boxf's background must be an AnimationDrawable or the cast throws ClassCastException.
        ImageView imgView = (ImageView) v.findViewById(R.id.vezlink_wps_logof);
        imgView.setImageDrawable(dt);

        imgView = (ImageView) v.findViewById(R.id.vezlink_wps_boxf);
        // Here the animation comes from the layout's own background, not from the skin or
        // WpsAnimation.
        frameAnimation = (AnimationDrawable) imgView.getBackground();
        frameAnimation.setOneShot(false);
        frameAnimation.start();


        dt = SkinStrings.getDrawable(WAApplication.instance, 0, "global_line");
        imgView = (ImageView) v.findViewById(R.id.vezlink_wps_linef);
        imgView.setImageDrawable(dt);

        // Typeface.createFromAsset reads the font file on each call and throws a RuntimeException
        // if the asset is absent.
        Typeface type = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Gotham-Book.ttf");
        TextView txt = (TextView) v.findViewById(R.id.vezlink_wps_hintf);
        // The English sentence itself serves as the skin lookup key.
        txt.setText(SkinStrings.getString("Press the CONNECT button\n on the back of speaker to\n connect your network"));
        txt.setTypeface(type);
    }

    private void showModeG() {
        Drawable dt = SkinStrings.getDrawable(WAApplication.instance, 0, "icon_easylink_bg");
        if (dt == null) {
            rootView.setBackgroundColor(Color.WHITE);
        } else {
            rootView.setBackgroundDrawable(dt);
        }

        View v = contentFrame.findViewById(R.id.vcontent_layout_modeG);
        v.setVisibility(View.VISIBLE);


        // This is unchecked, so the root tree must contain vezlink_wps_hintg.
        TextView txt = (TextView) rootView.findViewById(R.id.vezlink_wps_hintg);
        txt.setText(SkinStrings.getString("adddevice_Press_the_WPS_key_on_device_to_put_the_device_into_network_setup_mode__nThen_click_the__Ne"));

        ImageView imgView = (ImageView) v.findViewById(R.id.vezlink_wps_boxg);
        // An animation is only shown while LinkDeviceAddActivity.wifiConnected is false. Otherwise
        // imgView keeps its layout background.
        if (!LinkDeviceAddActivity.wifiConnected) {
            // instanceof is false for null and for plain drawables, so the cast below only runs on
            // an animation. The drawable is fetched a second time, and that second object is the
            // one started.
            if (SkinStrings.getDrawable(WAApplication.instance, 0, "anim_device_switch") instanceof AnimationDrawable) {
                frameAnimation = (AnimationDrawable) SkinStrings.getDrawable(WAApplication.instance, 0, "anim_device_switch");
                if (frameAnimation != null) {
                    imgView.setBackgroundDrawable(frameAnimation);
                    frameAnimation.start();
                }

            }
        }
    }
}
