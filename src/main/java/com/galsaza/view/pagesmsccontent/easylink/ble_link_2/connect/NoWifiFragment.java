/*
 * Shows a Wi-Fi-is-off page that keeps the Bluetooth device chosen earlier. When the base class
 * reports Wi-Fi connected, this page replaces itself with the password page for the same device,
 * passing false as replaceFragment's second argument, unlike the other pages here. Back pops the
 * fragment back stack. After the first layout pass, a one-shot layout listener places the SSID
 * hint label over a fixed region of the Wi-Fi icon. That region is computed from fractions of the
 * icon's intrinsic size plus the ImageView's spare space.
 */
package com.galsaza.view.pagesmsccontent.easylink.ble_link_2.connect;

import android.bluetooth.BluetoothDevice;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.skin.SkinStrings;
import com.galsaza.action.log.AppLogger;
import com.galsaza.app.WAApplication;
import com.galsaza.qasplayer.R;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import config.ThemeColors;

public class NoWifiFragment extends BleLinkBaseFragment {
    TextView titleView;
    TextView subtitleView;
    ImageView iconView;
    TextView ssidHintView;
    /**
     * May be null, since the device list page forwards whatever device it has.
     */
    BluetoothDevice device;


    public void setDevice(BluetoothDevice device) {
        this.device = device;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.frag_blelink2_no_wifi, null);

        initViews();
        setupListeners();
        applyTheme();
        initHeader(rootView);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void initViews() {
        super.initViews();
        titleView = (TextView) rootView.findViewById(R.id.tv_info1);
        subtitleView = (TextView) rootView.findViewById(R.id.tv_info2);
        iconView = (ImageView) rootView.findViewById(R.id.iv_icon);
        ssidHintView = (TextView) rootView.findViewById(R.id.tvt_ssid_hint);

        titleView.setText(SkinStrings.getString("newble_018"));
        subtitleView.setText(SkinStrings.getString("newble_019"));
        ssidHintView.setText(SkinStrings.getString("newble_020"));

        setNextVisible(rootView, false);
        setBackVisible(rootView, true);
        setCloseVisible(rootView, true);

        // Has to be set before the first layout, because positionSsidHint reads this drawable's
        // intrinsic size.
        iconView.setImageResource(R.drawable.network_wifilist_n);

        // 设置【ssid】位置
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                positionSsidHint(this);
            }
        });
    }

    // 动态计算
    private void positionSsidHint(ViewTreeObserver.OnGlobalLayoutListener listener) {
        // Margins are fractions of the drawable's intrinsic size, plus half the spare space when
        // the view is larger than the drawable. Example: a 280x224 drawable in a 400x224 view
        // gives left 93.6+60 = 153, right 65.07+60 = 125, top 109.99 = 109 and label height 79.99
        // = 79 after the int casts.
        int height = iconView.getHeight();
        int width = iconView.getWidth();
        Drawable icon = iconView.getDrawable();
        int iconHeight = icon.getIntrinsicHeight();
        int iconWidth = icon.getIntrinsicWidth();

        float leftMargin = 0.3343f * iconWidth;
        if (width > iconWidth) {
            // (width - iconWidth) / 2 is integer division, so an odd surplus loses half a pixel
            // before it is added to the float margin.
            leftMargin += (width - iconWidth) / 2;
        }
        float topMargin = 0.49107f * iconHeight;
        if (height > iconHeight) {
            topMargin += (height - iconHeight) / 2;
        }
        float rightMargin = 0.23239f * iconWidth;
        if (width > iconWidth) {
            rightMargin = rightMargin + (width - iconWidth) / 2;
        }
        float ssidHeight = 0.3571f * iconHeight;

        if (null == ssidHintView) {
            return;
        }
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) ssidHintView.getLayoutParams();
        // Label width is a fixed dimension; only its height and margins follow the icon.
        layoutParams.width = WAApplication.appResources.getDimensionPixelSize(R.dimen.width_100);
        layoutParams.height = (int) ssidHeight;
        layoutParams.topMargin = (int) topMargin;
        layoutParams.rightMargin = (int) rightMargin;
        layoutParams.leftMargin = (int) leftMargin;
        ssidHintView.setLayoutParams(layoutParams);

        // The listener passed in is the anonymous one registered in initViews, which passed itself
        // as this, so removal stops any further repositioning.
        rootView.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
    }

    @Override
    public void onBack() {
        super.onBack();
        if (null != getActivity()) {
            FragmentNavigator.popBackStack(getActivity());
        }
    }

    @Override
    public void setupListeners() {
        super.setupListeners();
    }

    @Override
    public void applyTheme() {
        super.applyTheme();
        applyBackground();
    }

    private void applyBackground() {
        if (null != titleView) {
            titleView.setTextColor(ThemeColors.textColor);
        }
        if (null != subtitleView) {
            subtitleView.setTextColor(ThemeColors.textColor);
        }
        if (null != ssidHintView) {
            // The hint stays black whatever the theme, since it is drawn over the icon region
            // computed above.
            ssidHintView.setTextColor(WAApplication.appResources.getColor(R.color.black));
        }
    }

    @Override
    public void onWifiConnected() {
        super.onWifiConnected();
        AppLogger.log("BLE-SETUP", getLogPrefix() + " from no wi-fi to input password page");

        // 直接跳转进密码输入页面
        PasswordInputFragment fragment = new PasswordInputFragment();
        // Forwards the device that setDevice stored, which may be null.
        fragment.setDevice(device);
        ((LinkDeviceAddActivity) getActivity()).replaceFragment(fragment, false);
    }

    @Override
    public void onWifiDisconnected() {
        super.onWifiDisconnected();
        AppLogger.log("BLE-SETUP", getLogPrefix() + " no wi-fi");
    }

}
