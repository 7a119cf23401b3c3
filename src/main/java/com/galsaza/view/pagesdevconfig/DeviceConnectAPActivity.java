/*
 * Reads the current speaker and builds a screen with a hint naming its Wi-Fi network. One button
 * opens the system Wi-Fi settings so the phone can join that network. The other starts the upgrade
 * page and closes this screen. No check is made that the phone has actually joined.
 */
package com.galsaza.view.pagesdevconfig;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.widget.Button;
import android.widget.TextView;

import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.qasplayer.R;
import com.skin.SkinStrings;

/**
 * Shown when a speaker's firmware is broken and no newer firmware is offered online: the phone
 * joins the speaker's own Wi-Fi (its SSID is shown, and a button opens the Wi-Fi settings), then
 * Next opens DeviceNewUpgradeActivity, which serves the firmware from the phone to the speaker.
 */
public class DeviceConnectAPActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_device_connect_ap);
        // This can be null. The hint then shows an empty network name rather than failing.
        DeviceItem device = WAApplication.instance.lastDevice;

        ((TextView) findViewById(R.id.vtitle)).setText(SkinStrings.getString("devicelist_Upgrade"));
        findViewById(R.id.vback).setOnClickListener(v -> finish());
        TextView hint = (TextView) findViewById(R.id.ap_hint);
        hint.setText(SkinStrings.getString("devicelist_Firmware_occurs_error__please_upgrade")
                + "\n" + SkinStrings.getString("devicelist_WiFi_network") + ": " + (device == null ? "" : device.ssidName));

        Button settings = (Button) findViewById(R.id.ap_wifi_settings);
        settings.setText(SkinStrings.getString("devicelist_Wi_Fi_Status"));
        // Opens the system Wi-Fi settings. The user comes back to this screen with Back.
        settings.setOnClickListener(v -> startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS)));

        Button next = (Button) findViewById(R.id.ap_next);
        next.setText(SkinStrings.getString("devicelist_Upgrade"));
        // The button is labelled as the upgrade itself. finish removes this screen, so Back from
        // the upgrade page does not return here.
        next.setOnClickListener(v -> {
            startActivity(new Intent(this, DeviceNewUpgradeActivity.class));
            finish();
        });
    }
}
