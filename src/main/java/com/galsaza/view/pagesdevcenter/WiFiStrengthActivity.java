/*
 * Shows the Wi-Fi signal strength and network name of the last selected device. On resume it draws
 * from the device's cached status, then starts a background thread that asks the device for fresh
 * properties every 5 seconds while running is true. onStop clears the flag, so the loop ends after
 * its current cycle. Each reply replaces deviceProperty, and updateStrength turns its RSSI into a
 * percentage for the bar and label and shows the formatted SSID.
 */
package com.galsaza.view.pagesdevcenter;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.skin.SkinStrings;
import com.galsaza.action.DeviceCommands;
import com.galsaza.action.log.AppLogger;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.DeviceProperty;
import com.galsaza.qasplayer.R;
import com.galsaza.utils.SsidUtils;

import java.text.MessageFormat;

public class WiFiStrengthActivity extends Activity {
    private Button backButton = null;
    private TextView titleView = null;
    private ProgressBar strengthBar = null;
    private TextView networkView = null;
    private TextView strengthView = null;
    private TextView hintView;
    private Resources resources = null;
    private DeviceProperty deviceProperty;
    /**
     * Loop condition of the polling thread; it is set in onResume and cleared in onStop.
     */
    private boolean running = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_wifi_strength);

        resources = WAApplication.instance.getResources();
        initViews();
        setListeners();
        init();
    }

    public void initViews() {
        backButton = (Button) findViewById(R.id.vback);
        titleView = (TextView) findViewById(R.id.vtitle);
        networkView = (TextView) findViewById(R.id.vtxt);
        strengthView = (TextView) findViewById(R.id.vtxt1);
        hintView = (TextView) findViewById(R.id.vtxt_hint);
        strengthBar = (ProgressBar) findViewById(R.id.pb_strength);

        if (hintView != null)
            hintView.setText(SkinStrings.getString("devicelist_To_improve_wifi_strength__nplace_speaker_closer_to_router__nDifferent_routers_perform_differently__n"));
        if (networkView != null)
            networkView.setText(SkinStrings.getString("devicelist_Wi_Fi_Strength"));
        if (strengthView != null)
            strengthView.setText(SkinStrings.getString("Strength"));

        titleView.setText(SkinStrings.getString("devicelist_Wi_Fi_Strength").toUpperCase());
    }

    public void setListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    public void init() {
        initExtras();
    }

    private void initExtras() {
    }

    @Override
    protected void onResume() {
        super.onResume();
        DeviceItem item = WAApplication.instance.lastDevice;
        // With no device nothing is drawn and no polling thread starts.
        if (item == null)
            return;

        deviceProperty = item.devStatus;
        updateStrength();
        running = true;
        // Each resume starts a new polling thread; the previous one ends once it sees running
        // cleared.
        startPolling();
    }

    @Override
    protected void onStop() {
        super.onStop();

        running = false;
    }

    private void startPolling() {
        new Thread() {
            @Override
            public void run() {
                super.run();
                while (running) {
                    try {
                        // An interrupted sleep is only logged, and the loop still goes on to
                        // refresh.
                        sleep(5000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // The flag is checked only before each sleep, so one more refresh can follow
                    // onStop.
                    refreshStatus();
                }
            }
        }.start();
    }

    private void refreshStatus() {
        final DeviceItem device = WAApplication.instance.lastDevice;
        if (device == null)
            return;

        // The request is issued from the UI thread rather than from the polling thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DeviceCommands.fetchDeviceProperty(device, new DeviceCommands.PropertyCallback() {
                    @Override
                    public void onResult(String response, DeviceProperty property) {
                        deviceProperty = property;
                        updateStrength();
                    }

                    // Failures are ignored; the next poll cycle tries again and the last values
                    // stay on screen.
                    @Override
                    public void onError(Throwable error) {

                    }
                });
            }
        });
    }

    private void updateStrength() {
        // Until a status has arrived, the views keep the labels set in initViews.
        if (deviceProperty == null)
            return;

        // rssi must be a decimal integer string; Integer.parseInt throws NumberFormatException
        // otherwise.
        int strength = rssiToPercent(deviceProperty.rssi);
        strengthBar.setProgress(strength);
        strengthView.setText(MessageFormat.format("{0}:{1}%", SkinStrings.getString("devicelist_Strength"), strength));
        AppLogger.log("MUZO-UI", "STRENGTH strength:" + strength);
        String ssid = SsidUtils.formatSsid(deviceProperty.essid);
        networkView.setText(SkinStrings.getString("devicelist_WiFi_network") + ":" + ssid);
    }

    // Maps an RSSI value in dBm linearly from -80..-40 onto 0..100
    private int rssiToPercent(String rssi) {
        int signal = Integer.parseInt(rssi);
        if (signal >= -40) {
            // Values of 0 or above are returned unchanged (35 gives 35). Values from -40 to -1
            // give 100.
            if (signal >= 0)
                return signal;
            else
                return 100;
        }

        // -80 dBm or weaker counts as no signal.
        if (signal <= -80)
            return 0;

        // The result is truncated toward zero. For example, -60 gives 20/40×100 = 50, and -55
        // gives 62.5, which becomes 62.
        return (int) ((signal + 80) / 40.0 * 100);
    }
}
