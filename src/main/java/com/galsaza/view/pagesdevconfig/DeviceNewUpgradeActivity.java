/*
 * Runs a device firmware upgrade and shows it as three steps: download, write (upgrade) and
 * reboot. onCreate builds a FirmwareHttpServer on port 5000 over the firmware directory, then
 * initViews reads the last selected device and calls FirmwareUpdater.startUpdate with
 * firmwareListener. If that reports an unknown command, the work passes to VersionChecker with
 * noCmdListener. Both listeners drive the progress bars through handler posts. When writing ends,
 * a 130 s RebootTimer and DeviceCheckThread start together, and whichever decides first (version
 * match or timeout) reports through the single confirm dialog, whose confirm button pops back to
 * AboutDeviceActivity.
 */
package com.galsaza.view.pagesdevconfig;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.skin.SkinResources;
import com.galsaza.action.firmware.FirmwareCallback;
import com.galsaza.action.firmware.FirmwareUpdater;
import com.galsaza.action.firmware.UpdateStatus;
import com.galsaza.action.firmware.VersionChecker;
import com.galsaza.action.firmware.VersionChecker.VersionCallback;
import com.galsaza.action.log.AppLogger;
import com.galsaza.app.ActivityStack;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.DeviceListManager;
import com.galsaza.model.DeviceProperty;
import com.galsaza.model.rightfrag_obervable.RightFragObservable;
import com.galsaza.qasplayer.R;
import com.galsaza.service.DeviceRegistry;
import com.galsaza.service.DeviceService;
import com.galsaza.service.callback.ResponseCallback;
import com.galsaza.utils.FirmwareUpdateWithApp;
import com.galsaza.utils.HtmlStrings;
import com.galsaza.view.dlg.ConfirmDialog;
import com.galsaza.view.dlg.LoadingDialog;
import com.galsaza.view.header.HeaderPageInitializer;
import com.galsaza.view.header.PageInitializer;

import config.AppConfig;
import config.ThemeColors;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import org.teleal.cling.model.meta.Device;

public class DeviceNewUpgradeActivity extends Activity implements PageInitializer {

    View parentView;

    View headerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_device_new_upgrade);

        try {
            // The server is built only while the field is null. If construction throws
            // IOException, the trace is printed and the screen carries on without a server, which
            // is why onDestroy checks for null before stopping it.
            if (firmwareUpdater == null) {
                firmwareUpdater = new FirmwareUpdateWithApp.FirmwareHttpServer(5000, new File(AppConfig.FIRMWARE_DIR));

                // The address is only logged; the ":5000" suffix matches the port passed to the
                // server above.
                String ipWithPort = com.galsaza.utils.DeviceUtils.getIpAddress(this) + ":5000";

                AppLogger.INSTANCE.log("DeviceUpgradeActivity", ipWithPort);

            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        // initViews must run before applyTheme, because updateThemeColors uses parentView without
        // a null check and only initViews assigns it.
        initViews();
        initListeners();

        applyTheme();
        // Registering here lets returnToAboutDevice later remove this screen and pop the stack
        // back to AboutDeviceActivity.
        ActivityStack.getInstance().add(this);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        FirmwareUpdateWithApp.FirmwareUpdateState.updating = false;
        // rebootTimer and deviceCheckThread are created in initViews, so they are non-null here
        // even if the upgrade never reached the reboot step. Clearing running ends the polling
        // loop after its current 5 s sleep.
        rebootTimer.cancel();
        deviceCheckThread.running = false;
        if (firmwareUpdater != null) {
            firmwareUpdater.stop();
            firmwareUpdater = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The dialog is built once, here rather than in onCreate, so messages raised during
        // initViews must be posted to run after this method.
        if (confirmDialog == null) {
            confirmDialog = new ConfirmDialog(this);
            confirmDialog.setTitleText("");
            confirmDialog.setMessage("");
            confirmDialog.showCancelButton(false);
            confirmDialog.showConfirmButton(true);
            confirmDialog.setConfirmText(SkinResources.getString("devicelist_Confirm"));
            confirmDialog.setListener(new ConfirmDialog.ConfirmListener() {

                @Override
                public void onConfirm(Dialog dialog) {
                    dialog.dismiss();
                    // Setting confirmed makes showMessageDialog ignore any later message, such as
                    // a reboot timeout arriving after the user has already left.
                    confirmed = true;
                    returnToAboutDevice();

                }

                @Override
                public void onCancel(Dialog dialog) {
                    // Cancel is hidden by showCancelButton(false), so this path only runs if the
                    // dialog is cancelled some other way.
                    confirmDialog.cancel();
                    if (dialog != null)
                        dialog.dismiss();
                }
            });
        }

    }

    // Header
    private Button backButton = null;

    private TextView titleView = null;

    private ImageView backgroundView = null;

    private Button moreButton;

    private ProgressBar downloadProgress = null;

    private ProgressBar upgradeProgress = null;

    private ProgressBar rebootProgress = null;

    private TextView downloadStep = null;

    private TextView upgradeStep = null;

    private TextView rebootStep = null;

    private TextView downloadPercent = null;

    private TextView upgradePercent = null;

    private TextView rebootTime = null;

    @Override
    public void initPageView(View view) {
        HeaderPageInitializer headerPageInit = new HeaderPageInitializer();
        headerPageInit.initPageView(view);
    }

    private String releaseName = "";

    public void initViews() {

        backgroundView = (ImageView) findViewById(R.id.vbg);
        headerView = findViewById(R.id.vheader);
        backButton = (Button) findViewById(R.id.vback);
        titleView = (TextView) findViewById(R.id.vtitle);
        moreButton = (Button) findViewById(R.id.vmore);
        parentView = findViewById(R.id.vparentview);

        downloadStep = (TextView) findViewById(R.id.vdownload_step);
        upgradeStep = (TextView) findViewById(R.id.vupgrade_step);
        rebootStep = (TextView) findViewById(R.id.vreboat_step);

        downloadProgress = (ProgressBar) findViewById(R.id.vprogressbar_download);
        upgradeProgress = (ProgressBar) findViewById(R.id.vprogressbar_upgrade);
        rebootProgress = (ProgressBar) findViewById(R.id.vprogressbar_reboat);

        downloadPercent = (TextView) findViewById(R.id.vdownload_percent);
        upgradePercent = (TextView) findViewById(R.id.vupgrade_percent);
        rebootTime = (TextView) findViewById(R.id.vreboat_time);

        titleView.setText(SkinResources.getString("devicelist_Device_update").toUpperCase());

        // With Back and More hidden, and the key handlers below, the confirm dialog is the
        // intended way out of this screen.
        backButton.setVisibility(View.INVISIBLE);
        moreButton.setVisibility(View.INVISIBLE);
        initPageView(parentView);

        // Each template has one %s that receives a red, HTML-coloured status such as "(Not
        // started)", "(Downloading)" or the success text.
        downloadStepText = SkinResources.getString("1.Download the firmware %s");
        upgradeStepText = SkinResources.getString("2.Firmware upgrade %s");
        rebootStepText = SkinResources.getString("3.Reboot device %s");
        // 130000 ms with 1000 ms ticks gives about 130 ticks; updateRebootStatus uses the same 130
        // to turn the remaining seconds into a percentage.
        rebootTimer = new RebootTimer(130000L, 1000L);
        // The thread is created here but started only when writing completes, in onCompleted or
        // onProgress(100).
        deviceCheckThread = new DeviceCheckThread();

        String color = HtmlStrings.toHexColor(getResources().getColor(R.color.red));
        String fmt = downloadStepText;
        downloadStep.setText(Html.fromHtml(String.format(fmt, "<font color=" + color + ">" + SkinResources.getString("(Not started)") + "</font>")));

        fmt = upgradeStepText;
        upgradeStep.setText(Html.fromHtml(String.format(fmt, "<font color=" + color + ">" + SkinResources.getString("(Not started)") + "</font>")));

        fmt = rebootStepText;
        rebootStep.setText(Html.fromHtml(String.format(fmt, "<font color=" + color + ">" + SkinResources.getString("(Not started)") + "</font>")));

        loadingDialog = new LoadingDialog(this);
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.setCancelable(false);

        DeviceItem deviceItem = WAApplication.instance.lastDevice;

        // Both the device and its status are needed. Without them, no update starts and only the
        // offline message appears.
        if (deviceItem != null && deviceItem.devStatus != null) {
            // getRelease
            releaseName = deviceItem.devStatus.release;

            // Set to true by default and turned off again below for a backup build.
            FirmwareUpdater.enabled = true;
            if (deviceItem.devStatus.hasNewVersion()) {
                upgradeType = 1;
                // Lower-casing and removing "wiimu." gives the form that DeviceCheckThread
                // compares against. For example, "WiiMu.ABC" becomes "wiimu.abc" and then "abc".
                newVersion = deviceItem.devStatus.NewVer.toLowerCase().replace("wiimu.", "");
            }
            // This check comes after the new-version check, so a backup build always ends as type
            // 4, and success is then judged by build becoming "release".
            if (deviceItem.devStatus.build.equals("backup")) {
                upgradeType = 4;
                FirmwareUpdater.enabled = false;
            }
            AppLogger.INSTANCE.log("FIRMWARE-UPDATE", "upgradeType = " + upgradeType);
            deviceUuid = deviceItem.uuid;
            deviceName = deviceItem.Name;
            // Falls back from Name to ssidName and then to "UNKNOWN" when each is blank.
            if (deviceName.trim().length() == 0) {
                deviceName = deviceItem.ssidName;
                if (deviceName.trim().length() == 0) {
                    deviceName = "UNKNOWN";
                }
            }
            // The app-wide loading dialog stays up until the first progress, failure or timeout
            // callback calls showLoading(false).
            showLoading(true);
            FirmwareUpdater.startUpdate(deviceItem, firmwareListener);
        } else {
            showLoading(false);
            deviceName = "";
            final String msg = SkinResources.getString("Device is offline,please connect");
            // Posted so it runs after onResume has built the dialog.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    showMessageDialog(msg);
                }
            });
        }
    }


    String deviceName = "";

    String deviceUuid = "";

    private int pollDelay = 2000;

    private LoadingDialog loadingDialog = null;

    private ConfirmDialog confirmDialog = null;

    /**
     * True once the user confirms the dialog; after that showMessageDialog shows nothing more.
     */
    boolean confirmed = false;

    /**
     * Set on a version match or on timeout. Once true, updateRebootStatus stops redrawing the
     * reboot row.
     */
    boolean upgradeFinished = false;

    String downloadStepText = "";

    String upgradeStepText = "";

    String rebootStepText = "";

    String rebootStatus = "";

    /**
     * An estimate of the bytes already counted during the download phase, taken from checkedSize *
     * progress / 100. The write phase subtracts it so those bytes are not counted twice.
     */
    long downloadedBytes = 0;

    /**
     * Simulated download percentage for the VersionChecker path, which reports stages but not
     * sizes.
     */
    float fakeDownloadProgress = 0;

    Handler handler = new Handler();

    RebootTimer rebootTimer;

    DeviceCheckThread deviceCheckThread;

    /**
     * Once the device reboots after writing, checks every 5 s whether it reports the expected
     * version, and ends the upgrade with success when it does.
     */
    class DeviceCheckThread extends Thread {
        boolean running = true;

        @Override
        public void run() {
            super.run();
            while (running) {
                // resetDeviceState removed this uuid from the registry before the thread started.
                // While the lookup returns null, the loop only sleeps and tries again.
                final DeviceItem deviceItem = DeviceRegistry.getInstance().findDevice(deviceUuid);
                if (deviceItem != null) {
                    AppLogger.INSTANCE.log("FIRMWARE-UPDATE", "isSearching ... " + "deviceItem != null");
                    Device device = DeviceListManager.getInstance().findDeviceByUuid(deviceItem.uuid);
                    if (device != null) {
                        // The request is asynchronous and the loop does not wait for it, so one
                        // request goes out about every 5 s whether or not the last one answered.
                        // Failures are ignored and simply retried on the next pass.
                        DeviceService.getControlDeviceInfo(device, new ResponseCallback() {

                            @Override
                            public void onSuccess(Map map) {
                                AppLogger.INSTANCE.log("FIRMWARE-UPDATE", "isSearching " + " makeDlnaGetControlDeviceInfo " + " onSuccess");

                                if (map.containsKey("Status")) {
                                    // The "Status" entry is parsed and stored on the registry
                                    // item, so other screens see the fresh properties.
                                    DeviceProperty status = DeviceProperty.withJsonConvert(map.get("Status").toString());
                                    deviceItem.devStatus = status;
                                    AppLogger.INSTANCE
                                            .log("FIRMWARE-UPDATE",
                                                    "TimerThread    " + upgradeType + "     " + deviceItem.ssidName + "     " + deviceItem.devStatus.VersionUpdate + "     " + deviceItem.devStatus.build + "         " + deviceItem.devStatus.mcu_ver
                                                            + "          " + mcuVersion + "          " + deviceItem.devStatus.firmware.toLowerCase().replace("wiimu.", "") + "          " + newVersion);
                                    // The match rule depends on upgradeType: 1 needs the
                                    // normalised firmware to equal newVersion, 2 needs mcu_ver to
                                    // equal mcuVersion, 3 needs both, and 4 needs build to be
                                    // "release". With type 0, no rule can match and the timer's
                                    // timeout ends the wait.
                                    boolean got = false;
                                    if (upgradeType == 1 && deviceItem.devStatus.firmware.toLowerCase().replace("wiimu.", "").equals(newVersion))
                                        got = true;
                                    if (upgradeType == 2 && deviceItem.devStatus.mcu_ver.equals(mcuVersion))
                                        got = true;
                                    if (upgradeType == 3 && deviceItem.devStatus.mcu_ver.equals(mcuVersion) && deviceItem.devStatus.firmware.toLowerCase().replace("wiimu.", "").equals(newVersion))
                                        got = true;
                                    if (upgradeType == 4 && deviceItem.devStatus.build.equals("release"))
                                        got = true;
                                    // On a match, observers are told the status changed, the
                                    // success message is shown, and both the loop and the reboot
                                    // countdown are stopped so onFinish cannot also report a
                                    // timeout.
                                    if (got) {
                                        AppLogger.INSTANCE.log("FIRMWARE-UPDATE", "device got: " + got);
                                        RightFragObservable.getInstance().onDeviceStatusUpdated();
                                        String msg = SkinResources.getString("devicelist_Update_successful");
                                        showMessageDialog(msg);

                                        upgradeFinished = true;
                                        running = false;
                                        rebootTimer.cancel();
                                    }
                                }

                            }

                            @Override
                            public void onFailure(Throwable error) {
                            }
                        });
                    }
                }
                try {
                    // The sleep sets the poll period, and also how long the thread can outlive a
                    // request to stop.
                    Thread.sleep(5000L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

        }
    }

    /**
     * Shows msg in the shared dialog on the UI thread, but only if the dialog exists, is not
     * already showing and has not been confirmed. A message that arrives while another is visible
     * is dropped, not queued.
     */
    private void showMessageDialog(final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (confirmDialog != null && !confirmDialog.isShowing() && !confirmed) {
                    confirmDialog.setMessage(msg);
                    confirmDialog.show();
                }
            }
        });
    }

    /**
     * Counts down the reboot window. onFinish means the device was not seen with the new version
     * in time, unless a match cancelled the timer first.
     */
    class RebootTimer extends CountDownTimer {
        public RebootTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // failure
            upgradeFinished = true;
            deviceCheckThread.running = false;
            String msg = SkinResources.getString("Reboot timeout");
            showMessageDialog(msg);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // The remaining time is passed in whole seconds; for example, 65400 ms gives 65.
            updateRebootStatus((int) (millisUntilFinished / 1000L));
        }
    }

    public void initListeners() {
    }

    public void applyTheme() {
        updateThemeColors();
    }

    private void updateThemeColors() {
        if (headerView != null)
            headerView.setBackgroundColor(ThemeColors.headerBackground);
        if (titleView != null)
            titleView.setTextColor(ThemeColors.headerText);
        // The back arrow is tinted with a colour state list so that it uses headerTextPressed
        // while pressed and headerText otherwise.
        Drawable arrowDraw = SkinResources.wrapDrawable(WAApplication.instance.getResources().getDrawable(R.drawable.select_icon_menu_back));
        Drawable myRightArrowDrawable = SkinResources.tintDrawable(arrowDraw, SkinResources.createColorStateList(ThemeColors.headerText, ThemeColors.headerTextPressed));
        if (myRightArrowDrawable != null && backButton != null)
            backButton.setBackground(myRightArrowDrawable);

        parentView.setBackgroundColor(WAApplication.instance.getResources().getColor(R.color.white));
    }

    private void returnToAboutDevice() {
        // Stops the timer and the polling thread before leaving, so neither can raise a dialog on
        // a screen that is no longer shown.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                WAApplication.lockExempt = false;
                rebootTimer.cancel();
                deviceCheckThread.running = false;
                // This screen is removed from the stack before popTo, so the pop starts from the
                // remaining entries.
                ActivityStack.getInstance().remove(DeviceNewUpgradeActivity.this);
                ActivityStack.getInstance().popTo(AboutDeviceActivity.class);

            }
        });
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The HOME key event is consumed here instead of being passed on.
        if (event.getKeyCode() == KeyEvent.KEYCODE_HOME)
            return true;
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning false without calling super skips Activity's default key handling, including
        // the back key tracking that starts in onKeyDown.
        return false;
    }

    FirmwareUpdateWithApp.FirmwareHttpServer firmwareUpdater = null;

    /**
     * Shows or hides the application-wide loading dialog on the UI thread, so it can be called
     * from update callbacks on any thread.
     */
    private void showLoading(final boolean isShow) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isShow) {
                    WAApplication.instance.toggleLoadingDialog(DeviceNewUpgradeActivity.this, true, SkinResources.getString("devicelist_Please_wait"));
                } else {
                    WAApplication.instance.toggleLoadingDialog(DeviceNewUpgradeActivity.this, false, null);
                }

            }
        });

    }

    /**
     * Releases the last device in the media service, drops it from the registry and notifies
     * observers. Both success and failure paths call it, since the device restarts or must be
     * found again either way.
     */
    private void resetDeviceState() {
        DeviceItem deviceItem = WAApplication.instance.lastDevice;
        if (deviceItem != null) {
            String uuid = deviceItem.uuid;
            WAApplication.mediaService.releaseDevice(uuid);
            DeviceRegistry.getInstance().removeDeviceByUuid(uuid);
            RightFragObservable.getInstance().onDeviceRemoved();
        }
    }

    private void updateDownloadProgress(final int progress, final String text) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                String fmt = downloadStepText;
                // The bar only moves forward and only for values from 1 to 100. For example, at 40
                // a value of 30 is ignored and 55 is applied, while 0 or -100 change only the
                // text.
                if (progress > 0 && downloadProgress.getProgress() <= progress && progress <= 100) {
                    downloadProgress.setProgress(progress);
                    downloadPercent.setText(progress + "%");
                }

                String color = HtmlStrings.toHexColor(getResources().getColor(R.color.red));

                // Once the bar is full, the success text replaces whatever text the caller passed,
                // so onRestart's "(Downloading)" shows as success.
                if (downloadProgress.getProgress() == 100)
                    downloadStep.setText(Html.fromHtml(String.format(fmt, "<font color=" + color + ">(" + SkinResources.getString("content_Success") + ")" + "</font>")));
                else
                    downloadStep.setText(Html.fromHtml(String.format(fmt, "<font color=" + color + ">" + text + "</font>")));
            }
        });
    }

    private void updateUpgradeProgress(final int progress, final String text) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                String color = HtmlStrings.toHexColor(getResources().getColor(R.color.red));
                String fmt = upgradeStepText;
                // The status text is always updated, even when the percentage is rejected below.
                upgradeStep.setText(Html.fromHtml(String.format(fmt, "<font color=" + color + ">" + text + "</font>")));

                if (progress > 0 && upgradeProgress.getProgress() <= progress && progress <= 100) {
                    // An accepted write percentage means the download has finished, so the
                    // download bar is first pushed to 100%.
                    if (downloadProgress.getProgress() < 100) {
                        downloadProgress.setProgress(100);
                        downloadPercent.setText("100%");
                    }
                    upgradeProgress.setProgress(progress);
                    upgradePercent.setText(progress + "%");
                }
            }
        });
    }

    private String newVersion = "";
    private String mcuVersion = "";

    private void updateRebootStatus(final int seconds) {

        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!upgradeFinished) {
                    AppLogger.INSTANCE.log("FIRMWARE-UPDATE", " updateRebootStatus " + seconds);
                    String color = HtmlStrings.toHexColor(getResources().getColor(R.color.red));
                    String fmt = rebootStepText;
                    rebootStep.setText(Html.fromHtml(String.format(fmt, "<font color=" + color + ">" + rebootStatus + "</font>")));
                    // Converts the remaining seconds into elapsed percent. For example, 130 gives
                    // 0, 65 gives 50, and 1 gives round(99.23), which is 99.
                    rebootProgress.setProgress(Math.round((130 - seconds) * 100.0F / 130.0F));
                    rebootTime.setText(seconds + " " + SkinResources.getString("S"));
                }

            }
        });
    }

    /**
     * 0 means no expected change, 1 means a new firmware version and 4 means a backup build.
     * DeviceCheckThread picks its success rule from this value.
     */
    private int upgradeType = 0;

    /**
     * Receives callbacks from FirmwareUpdater.startUpdate for the command-based update.
     */
    final FirmwareCallback firmwareListener = new FirmwareCallback() {
        @Override
        public void onUnknownCommand() {
            // The device did not accept the update command, so the last device is read again and
            // VersionChecker takes over the upgrade with noCmdListener.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    DeviceItem deviceItem = WAApplication.instance.lastDevice;
                    if (deviceItem != null) {
                        deviceUuid = deviceItem.uuid;

                        deviceName = deviceItem.Name;
                        if (deviceName.trim().length() == 0) {
                            deviceName = deviceItem.ssidName;
                            if (deviceName.trim().length() == 0) {
                                deviceName = "UNKNOWN";
                            }
                        }
                        VersionChecker.startCheck(deviceItem, noCmdListener);
                    } else {
                        showLoading(false);
                        deviceName = "";
                        String msg = SkinResources.getString("Device is offline,please connect");
                        showMessageDialog(msg);
                    }
                }
            });
        }

        @Override
        public void onTimeout() {
            AppLogger.INSTANCE.log("MUZO-UI", "update cmd onTimeout");
            showLoading(false);
            String msg = SkinResources.getString("request timeout...");
            showMessageDialog(msg);
        }

        @Override
        public void onStart() {
            AppLogger.INSTANCE.log("MUZO-UI", "update cmd onStart");
            String stepText = SkinResources.getString("upgrade preparing...");
            WAApplication.instance.showToast(DeviceNewUpgradeActivity.this, true, stepText);
        }

        @Override
        public void onFailure() {
            AppLogger.INSTANCE.log("MUZO-UI", "update cmd onStartFailed");
            showLoading(false);
            String msg = SkinResources.getString("start checking failure , please keep network usable...");
            showMessageDialog(msg);
        }

        @Override
        public void onCompleted() {
            AppLogger.INSTANCE.log("MUZO-UI", "update cmd onCompleted");
            showLoading(false);
            String stepText = "(" + SkinResources.getString("content_Success") + ")";
            updateUpgradeProgress(100, stepText);
            resetDeviceState();

            // Writing has finished, so the reboot phase begins: the countdown and device polling
            // start together.
            rebootTimer.start();
            deviceCheckThread.start();
        }

        @Override
        public void onError(UpdateStatus status, String errMsg) {
            AppLogger.INSTANCE.log("MUZO-UI", "update cmd unpdateFailed");
            showLoading(false);
            String msg = SkinResources.getString("upgrade failure...");
            resetDeviceState();
            showMessageDialog(msg);
        }

        @Override
        public void onStatus(UpdateStatus status, String errMsg) {
            // Only status 1 (download) and status 3 (write) move the bars. Statuses 2 and 5 reset
            // the device and report failure, and status 6 reports success directly without
            // starting the reboot timer or polling.
            if (status.status == 0) {
                AppLogger.INSTANCE.log("MUZO-UI", "update cmd unkown");
            } else if (status.status == 1) {
                AppLogger.INSTANCE.log("DeviceUpgradeActivity", "update cmd download start");
                showLoading(false);
                downloadedBytes = (long) (status.checkedSize * status.progress * 1.0 / 100.0);

                String stepText = SkinResources.getString("(Downloading)");
                // The percentage is (downloadedSize + checkedSize * progress / 100) / totalSize *
                // 100, with the byte sum truncated first. For example, 200 + 400 * 50 / 100 = 400
                // bytes out of 1000 gives 40.
                int percent = (int) ((int) (status.downloadedSize + status.checkedSize * status.progress * 1.0 / 100.0) * 1.0 / status.totalSize * 100.0);
                updateDownloadProgress(percent, stepText);
            } else if (status.status == 2) {
                AppLogger.INSTANCE.log("MUZO-UI", "update cmd download failed");
                String msg = SkinResources.getString("devicelist_Download_failed");
                showLoading(false);
                resetDeviceState();
                showMessageDialog(msg);
            } else if (status.status == 3) {
                AppLogger.INSTANCE.log("DeviceUpgradeActivity", "update cmd write start");
                showLoading(false);
                String stepText = SkinResources.getString("(Upgrading)");
                // Bytes beyond the download-phase estimate count as written and are clamped at
                // zero. For example, downloadedSize 500 and downloadedBytes 200 give 300; adding
                // writtenSize 100 out of 1000 gives 40%.
                long writtenBytes = status.downloadedSize - downloadedBytes;
                if (writtenBytes <= 0) {
                    writtenBytes = 0;
                }
                int percent = (int) ((writtenBytes + status.writtenSize) * 100L * 1.0 / status.totalSize);
                updateUpgradeProgress(percent, stepText);
            } else if (status.status == 4) {
                AppLogger.INSTANCE.log("MUZO-UI", "update cmd write finish");
                showLoading(false);

            } else if (status.status == 5) {
                AppLogger.INSTANCE.log("MUZO-UI", "update cmd write failed");
                showLoading(false);
                String msg = SkinResources.getString("upgrade failure...");
                resetDeviceState();
                showMessageDialog(msg);
            } else if (status.status == 6) {
                AppLogger.INSTANCE.log("MUZO-UI", "update cmd complete");
                showLoading(false);
                String stepText = "(" + SkinResources.getString("content_Success") + ")";
                updateUpgradeProgress(100, stepText);
                resetDeviceState();
                showMessageDialog(stepText);
            }
        }
    };

    /**
     * Receives staged callbacks from VersionChecker.startCheck when the device cannot take the
     * update command; each stage is mapped onto the same three rows.
     */
    final VersionCallback noCmdListener = new VersionCallback() {

        final Activity activity = DeviceNewUpgradeActivity.this;


        @Override
        public void onCheckStart() {
            AppLogger.INSTANCE.log("MUZO-UI", "update nocmd onStart");
            // The start of the check is treated as entering the preparing stage, which only logs.
            onPreparing();
        }

        @Override
        public void onCheckFailed() {
            AppLogger.INSTANCE.log("MUZO-UI", "update nocmd onStartFailed");
            showLoading(false);
            // A failed check is reported the same way as a polling error: the device is reset and
            // the download failure message is shown.
            onPollError();
        }

        @Override
        public void onPreparing() {
            AppLogger.INSTANCE.log("MUZO-UI", "update nocmd on10");
        }

        @Override
        public void onDownloading() {
            AppLogger.INSTANCE.log("MUZO-UI", "update nocmd on20");
            showLoading(false);
            String msg = SkinResources.getString("This is the newest version");
            showMessageDialog(msg);
        }

        @Override
        public void onDownloaded() {
            AppLogger.INSTANCE.log("MUZO-UI", "update nocmd on25");
            showLoading(false);
            String msg = SkinResources.getString("(Downloading)");
            // Each call adds 2 points, capped at 80. For example, the 41st call still shows 80
            // until a later stage sets 100.
            fakeDownloadProgress = fakeDownloadProgress + 2;
            if (fakeDownloadProgress > 80)
                fakeDownloadProgress = 80;
            int progress = (int) fakeDownloadProgress;
            updateDownloadProgress(progress, msg);
        }

        @Override
        public void onRestart() {
            AppLogger.INSTANCE.log("MUZO-UI", "update nocmd on32");
            showLoading(false);
            String msg = SkinResources.getString("(Downloading)");
            updateDownloadProgress(100, msg);
        }

        @Override
        public void onPollError() {
            AppLogger.INSTANCE.log("MUZO-UI", "update nocmd on22");
            showLoading(false);
            String msg = SkinResources.getString("devicelist_Download_failed");
            resetDeviceState();
            showMessageDialog(msg);
        }

        @Override
        public void onWriting() {
            AppLogger.INSTANCE.log("MUZO-UI", "update nocmd on40");
            showLoading(false);
            String msg = "(" + SkinResources.getString("content_Success") + ")";
            // Writing has begun, so the download row is filled and marked successful.
            updateDownloadProgress(100, msg);
        }

        @Override
        public void onWriteFailed() {
            AppLogger.INSTANCE.log("MUZO-UI", "update nocmd on31");
            showLoading(false);
            String msg = SkinResources.getString("Download firmware with errors,device will restart");
            resetDeviceState();
            showMessageDialog(msg);
        }

        @Override
        public void onPercentStart() {
            AppLogger.INSTANCE.log("MUZO-UI", "update nocmd onPercentStart");
            showLoading(false);
            String msg = SkinResources.getString("(Upgrading)");
            // A value of 0 is rejected by updateUpgradeProgress, so this only changes the upgrade
            // text to "(Upgrading)".
            updateUpgradeProgress(0, msg);
        }

        @Override
        public void onProgress(int percent) {
            AppLogger.INSTANCE.log("MUZO-UI", "update nocmd onPercent");
            showLoading(false);
            // 100 starts the reboot phase like onCompleted, and -100 signals a failed download.
            // Any other value is passed on, where negatives change only the text.
            if (percent == 100) {
                String msg = "(" + SkinResources.getString("content_Success") + ")";
                updateUpgradeProgress(100, msg);
                resetDeviceState();
                rebootTimer.start();
                deviceCheckThread.start();
            } else if (percent == -100) {
                String msg = SkinResources.getString("devicelist_Download_failed");
                resetDeviceState();
                showMessageDialog(msg);
            } else {
                String msg = SkinResources.getString("(Upgrading)");
                updateUpgradeProgress(percent, msg);
            }

        }

        @Override
        public void onPercentFailed() {
            AppLogger.INSTANCE.log("MUZO-UI", "update nocmd onPercentFailed");
            showLoading(false);
            String msg = SkinResources.getString("upgrade failure...");
            showMessageDialog(msg);
        }

        @Override
        public void onCancelled() {
            AppLogger.INSTANCE.log("MUZO-UI", "update nocmd onAbortUpgrade");
            showLoading(false);
            String msg = SkinResources.getString("upgrade failure...");
            showMessageDialog(msg);
        }

    };
}
