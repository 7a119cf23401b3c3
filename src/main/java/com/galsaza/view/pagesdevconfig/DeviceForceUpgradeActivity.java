/*
 * Runs a speaker's forced firmware upgrade as soon as the page opens and reports it on one
 * progress bar and one message line. onCreate builds the views, then hands the device and this
 * page to a new FirmwareUpdater, which calls onProgress back. Each callback is moved to the UI
 * thread before it touches a view. The confirm button is enabled only on a final step, and
 * onDestroy stops the updater whatever state it is in.
 */
package com.galsaza.view.pagesdevconfig;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galsaza.app.WAApplication;
import com.galsaza.qasplayer.R;
import com.skin.SkinStrings;

/**
 * The upgrade page opened when a speaker reports that its firmware must be updated. The upgrade
 * of lastDevice starts at once through FirmwareUpdater, whose steps drive one progress bar: 0 with
 * the percentage, 1 while the speaker reboots, 2 when it is back on the new firmware; -2 means
 * nothing to upgrade, -1 a failure and -3 that the speaker did not come back in time.
 */
public class DeviceForceUpgradeActivity extends Activity implements ProgressListener {
    private FirmwareUpdater updater;
    private ProgressBar progressBar;
    private TextView messageView;
    private Button doneButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_device_force_upgrade);
        ((TextView) findViewById(R.id.vtitle)).setText(SkinStrings.getString("devicelist_Device_update"));
        progressBar = (ProgressBar) findViewById(R.id.upgrade_progress);
        messageView = (TextView) findViewById(R.id.upgrade_message);
        doneButton = (Button) findViewById(R.id.upgrade_done);
        doneButton.setText(SkinStrings.getString("devicelist_Confirm"));
        // The user cannot leave through this button until a final step arrives.
        doneButton.setEnabled(false);
        doneButton.setOnClickListener(v -> finish());

        messageView.setText(SkinStrings.getString("devicelist_Upgrade"));
        updater = new FirmwareUpdater(this);
        // Started last, so every view that onProgress touches already exists when the first
        // callback arrives.
        updater.startUpgrade(WAApplication.instance.lastDevice, this);
    }

    @Override
    public void onProgress(final int step, final int progress) {
        // Callbacks can come from the updater's own thread, so every view change goes through
        // runOnUiThread.
        runOnUiThread(() -> {
            // Callbacks that arrive after the page has begun to close are dropped.
            if (isFinishing()) {
                return;
            }
            if (step == 0) {
                progressBar.setProgress(progress);
            } else if (step == 1) {
                messageView.setText(SkinStrings.getString("devicelist_Rebooting____"));
            } else {
                String message;
                if (step == 2) {
                    progressBar.setProgress(100);
                    message = "devicelist_Update_successful";
                } else if (step == -2) {
                    message = "devicelist_Current_version_is_up_to_date";
                } else {
                    message = "devicelist_Upgrade_failed";
                }
                messageView.setText(SkinStrings.getString(message));
                doneButton.setEnabled(true);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the updater however the page closes, including while an upgrade is still running.
        updater.stopUpgrade();
    }
}
