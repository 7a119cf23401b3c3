/*
 * Base fragment for the link set-up pages, giving them helpers that look up standard view IDs
 * (prev and next buttons, title, bottom bar, cancel) and set their text, colour, font, visibility
 * and background. bindButtons routes clicks on the prev and next buttons to the overridable
 * onPrevClicked and onNextClicked hooks. It can also defer a header translation until the first
 * layout pass. Navigation helpers read the static state on LinkDeviceAddActivity, DeviceRegistry
 * and WifiUtils to choose between the device search step and closing the activity.
 * wifiConfigManager is created lazily and kept for reuse.
 */
package com.galsaza.view.pagesmsccontent.easylink.mz_easylink;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.wifi.ScanResult;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.skin.font.FontConfig;
import com.skin.font.FontManager;
import com.galsaza.action.log.AppLogger;
import com.galsaza.app.WAApplication;
import com.galsaza.qasplayer.R;
import com.galsaza.service.DeviceRegistry;
import com.galsaza.utils.LocationUtils2;
import com.galsaza.utils.WifiConfigHelper;
import com.galsaza.utils.WifiUtils;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;

import config.AppConfig;
import config.ThemeColors;

public class BaseLinkFragment extends Fragment {

    /**
     * Created on the first deleteWifiConfig call and reused afterwards.
     */
    WifiConfigHelper wifiConfigManager = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Empty hook. bindButtons wires the prev button here, so a subclass only overrides this to
     * react.
     */
    public void onPrevClicked() {

    }

    public void onNextClicked() {

    }

    /**
     * No null check, so parentView must contain a Button with id veasy_link_prev. The same holds
     * for veasy_link_next in setNextText.
     */
    public void setPrevText(View parentView, String txt) {
        android.widget.Button prevButton = (android.widget.Button) parentView.findViewById(R.id.veasy_link_prev);
        prevButton.setText(txt);
    }

    public void setNextText(View parentView, String txt) {
        android.widget.Button prevButton = (android.widget.Button) parentView.findViewById(R.id.veasy_link_next);
        prevButton.setText(txt);
    }

    public void setTitle(View parentView, String txt) {
        TextView titleView = (TextView) parentView.findViewById(R.id.vtxt_title);

        // Bold is applied on top of the view's current typeface, so its family is kept.
        if (titleView != null) {
            titleView.setText(txt);
            if (AppConfig.linkTitleBold)
                titleView.setTypeface(titleView.getTypeface(), Typeface.BOLD);
        }

        // This font step sits outside the null check, so it also runs when the page has no title
        // view.
        if (AppConfig.customTitleFont) {
            FontManager.getInstance().applyFont(titleView, FontConfig.getInstance().getTitleFont());
        }
    }

    public void setTitleColor(View parentView, int color) {
        TextView titleView = (TextView) parentView.findViewById(R.id.vtxt_title);

        if (titleView != null) {
            titleView.setTextColor(color);
        }
    }

    /**
     * The target-API annotation covers removeOnGlobalLayoutListener, which needs API 16.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void bindButtons(final View rootView) {
        if (shouldTranslateHeader()) {
            // The listener removes itself on its first call, so translateHeaderMenu runs once,
            // after the views have been laid out and measured.
            rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                    LinkDeviceAddActivity.translateHeaderMenu(rootView);
                }
            });
        }

        rootView.findViewById(R.id.easy_link_step_btm);

        // Either button may be absent from a page. A missing button simply gets no listener.
        View button = rootView.findViewById(R.id.veasy_link_prev);
        if (button != null) {
            button.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onPrevClicked();
                }
            });
        }

        button = rootView.findViewById(R.id.veasy_link_next);
        if (button != null) {
            button.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onNextClicked();
                }
            });
        }
    }

    public void setBottomBarBackground(View parentView, Drawable dt) {
        // View.setBackground needs API 16. A page without a bottom bar is left unchanged.
        View bottomBar = parentView.findViewById(R.id.easy_link_step_btm);
        if (bottomBar != null) {
            bottomBar.setBackground(dt);
        }
    }

    public void applyTheme(View rootView) {
        View bottomBar = rootView.findViewById(R.id.easy_link_step_btm);
        TextView titleView = (TextView) rootView.findViewById(R.id.vtxt_title);

        if (bottomBar != null) {
            bottomBar.setBackgroundColor(ThemeColors.stepBarColor);
        }
        if (titleView != null) {
            titleView.setTextColor(ThemeColors.titleTextColor);
        }

        // AppConfig.colorPageBackground picks a flat colour from ThemeColors, otherwise the launch
        // image drawable.
        Drawable dt = null;
        if (AppConfig.colorPageBackground) {
            dt = new ColorDrawable(ThemeColors.pageBackgroundColor);
        } else {
            dt = WAApplication.instance.getResources().getDrawable(R.drawable.launchflow_launchimage_001_an);
        }
        if (dt != null)
            rootView.setBackground(dt);
    }

    /**
     * The three *Visible setters use GONE, which frees the view's space. The *OrInvisible setters
     * below keep the space, so neighbouring views do not shift.
     */
    public void setPrevVisible(View parentView, boolean b) {
        View view = parentView.findViewById(R.id.veasy_link_prev);
        applyGoneVisibility(view, b);
    }

    public void setNextVisible(View parentView, boolean b) {
        View view = parentView.findViewById(R.id.veasy_link_next);
        applyGoneVisibility(view, b);
    }

    public void setTitleVisible(View parentView, boolean b) {
        View view = parentView.findViewById(R.id.vtxt_title);
        applyGoneVisibility(view, b);
    }

    public void setPrevVisibleOrInvisible(View parentView, boolean b) {
        View view = parentView.findViewById(R.id.veasy_link_prev);
        applyInvisibleVisibility(view, b);
    }

    public void setNextVisibleOrInvisible(View parentView, boolean b) {
        View view = parentView.findViewById(R.id.veasy_link_next);
        applyInvisibleVisibility(view, b);
    }

    /**
     * false hides the view but keeps its place in the layout. A missing view is ignored.
     */
    private void applyInvisibleVisibility(View view, boolean b) {
        if (view == null) return;
        if (b) {
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * GONE removes the view from layout; a missing view is ignored.
     */
    private void applyGoneVisibility(View view, boolean b) {
        if (view == null) return;
        if (b) {
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.GONE);
        }
    }

    public void onPageShown() {

    }

    public void onPageHidden() {

    }

    /**
     * Defaults to the activity's choice. A subclass can override it to turn off the header
     * translation in bindButtons.
     */
    protected boolean shouldTranslateHeader() {
        return LinkDeviceAddActivity.shouldUseTranslucentStatus();
    }

    /**
     * Removes the saved network for the SSID picked earlier in the flow. When nothing was picked,
     * only the helper gets created.
     */
    public void deleteWifiConfig() {
        if (wifiConfigManager == null) {
            wifiConfigManager = new WifiConfigHelper(WAApplication.instance);
        }

        ScanResult scanResult = LinkDeviceAddActivity.selectedScanResult;
        if (scanResult != null) {
            AppLogger.log("MUZO-UI", "Delete WifiConfiguration " + scanResult.SSID);
            wifiConfigManager.removeNetwork(scanResult.SSID);
        }
    }

    /**
     * Decision: with no known devices it goes to the search step. With devices and Wi-Fi connected
     * to the device hotspot it finishes, and with a non-hotspot Wi-Fi it goes to the search step.
     * With no Wi-Fi it finishes. A null activity does nothing in every case.
     */
    protected void navigateBack() {
        if (!DeviceRegistry.getInstance().hasDevices() && getActivity() != null) {
            ((LinkDeviceAddActivity) getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_DEVICES_SEARCH);
        } else {
            if (getActivity() != null) {
                if (WifiUtils.isWifiConnected()) {
                    if (WifiUtils.isDeviceHotspotConnected()) {
                        getActivity().finish();
                    } else {
                        ((LinkDeviceAddActivity) getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_DEVICES_SEARCH);
                    }
                } else {
                    getActivity().finish();
                }
            }
        }
    }

    // Before Android 8.0 this check is always considered passed
    protected boolean canInstallPackages(Context context) {
        if (Build.VERSION.SDK_INT < 26) return true;

        // From API 26 on, the result is just whether location is enabled.
        return LocationUtils2.isLocationEnabled(context);
    }

    /** Shows or removes the page's cancel button, where it has one. */
    public void setCancelButtonVisible(View parentView, boolean b) {
        View view = parentView.findViewById(R.id.vcancel);
        if (view != null) {
            applyGoneVisibility(view, b);
        }
    }

    /** Stops an animation running on the page's view. */
    public void stopAnimTip(View parentView) {
        // clearAnimation cancels a view animation set on parentView itself, not on its children.
        if (parentView != null) {
            parentView.clearAnimation();
        }
    }

    /** Applies the theme with the given page background instead of the configured one. */
    public void applyTheme(View rootView, Drawable background) {
        // The theme is applied first so its colours stay. A non-null background then replaces the
        // themed page background, and null keeps it.
        applyTheme(rootView);
        if (background != null) {
            rootView.setBackground(background);
        }
    }

    /** True when location (GPS) is on, which Wi-Fi scans need. */
    public boolean isGpsEnabled(Context context) {
        return LocationUtils2.isLocationEnabled(context);
    }

    /** Leaves the set-up. */
    public void cancelSetup() {
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    /** Hook of pages that offer a QR code entry; set-up pages here have none. */
    public void scanQrCodeAuth(View rootView) {
    }

    /** Hook of pages that offer a QR code entry; set-up pages here have none. */
    public void scanQrCodeSetting(View rootView, boolean enabled) {
    }

    /**
     * The name always ends with one space, so an instance of LinkSuccessFragment yields
     * "LinkSuccessFragment ".
     */
    public String getFragmentName() {
        if (getClass() == null) return " ";
        if (getClass().getSimpleName() == null) return " ";
        return getClass().getSimpleName() + " ";
    }
}
