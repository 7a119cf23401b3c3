/*
 * Runs a firmware upgrade for the device held in WAApplication.instance.lastDevice and shows its
 * progress as three step rows (download, update, reboot) plus one overall wheel split into thirds.
 * initViews works out what is being upgraded and starts FirmwareUpdater with upgradeListener. If
 * the updater reports an unknown command, the flow switches to VersionChecker with
 * noCommandListener. Both listeners feed the same update*Progress methods, which post UI work to
 * progressHandler. Once the update stage reaches 95 or completes, pollThread and rebootTimer run
 * side by side until the device answers again or 130 seconds pass, and progressHandler then steps
 * the wheel to 100 and shows the success dialog. Leaving through a dialog's confirm button or the
 * back button runs releaseResources.
 */
package com.galsaza.view.pagesdevconfig;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ScaleDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.views.view.progress.ProgressWheel;
import com.galsaza.action.firmware.FirmwareCallback;
import com.galsaza.action.firmware.FirmwareUpdater;
import com.galsaza.action.firmware.UpdateStatus;
import com.galsaza.action.firmware.VersionChecker;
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
import com.galsaza.statistics.StatisticsReporter;
import com.galsaza.utils.FirmwareUpdateWithApp;
import com.galsaza.utils.StringUtils2;
import com.galsaza.view.dlg.ConfirmDialog2;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;

import com.skin.SkinStrings;

import config.AppConfig;
import config.ThemeColors;

import java.util.List;
import java.util.Map;

import org.teleal.cling.model.meta.Device;

public class DeviceUpgradeActivity extends Activity {
    private TextView rebootLabel;
    private TextView downloadLabel;
    private TextView updateLabel;
    private ImageView downloadIcon;
    private ImageView updateIcon;
    private ImageView rebootIcon;
    private Drawable downloadIdleDrawable;
    private Drawable updateIdleDrawable;
    private Drawable rebootIdleDrawable;
    private Drawable downloadActiveDrawable;
    private Drawable updateActiveDrawable;
    private Drawable rebootActiveDrawable;
    private Drawable downloadDoneDrawable;
    private Drawable updateDoneDrawable;
    private Drawable rebootDoneDrawable;
    private ProgressBar downloadBar;
    private ProgressBar updateBar;
    private ProgressBar rebootBar;
    private String releaseVersion ="";
    private LinearLayout progressLayout;
    private RelativeLayout rootLayout;
    private LinearLayout contentLayout;
    /**
     * Set by rebootTimer's onFinish or by a successful poll reply; once true, updateRebootProgress
     * stops changing the reboot row.
     */
    private boolean rebootFinished;
    private ProgressWheel progressWheel;
    /**
     * Created in initViews with a 130 second span and 1 second ticks; each tick moves the reboot
     * row, and its finish decides between failure and the final wheel animation.
     */
    private RebootCountdownTimer rebootTimer;
    /**
     * 30 second watchdog, restarted by every update-stage value below 95; if it runs out before
     * upgradeFinished is set, it shows the failure dialog.
     */
    private FailureCountdownTimer failureTimer;
    /**
     * Started once when the update stage finishes; its running flag is cleared by a poll success,
     * by rebootTimer's finish and by teardown.
     */
    private DevicePollThread pollThread;
    private TextView downloadPercentView ;
    private TextView updatePercentView;
    private TextView rebootPercentView;
    private ConfirmDialog2 messageDialog;
    private String deviceName = "";

    private Button finishButton;
    private Button backButton;

    private TextView titleView;
    private TextView hintView;
    private ImageView backgroundView;

    // 保存升级版本号信息
    private String destVersion = "";
    private String destMcuVersion = "";

    /**
     * Holds the status object from the latest onStatus call.
     */
    UpdateStatus upgradeStatus;

    private Resources resources;

    /**
     * Receives callbacks from FirmwareUpdater.startUpdate, called in initViews. Each callback
     * changes the UI only through showLoading, showMessageDialog or the update*Progress methods,
     * which hop to the UI thread. Every failure path sets LinkDeviceAddActivity.currentStepIndex
     * to 1 before showing its message.
     */
    final FirmwareCallback upgradeListener = new FirmwareCallback() {

        @Override
        public void onUnknownCommand() {
            // Fallback path: the updater did not understand the command, so the same device is
            // handed to VersionChecker, which reports through noCommandListener instead.
            final DeviceItem item = WAApplication.instance.lastDevice;

            if (item != null) {
                deviceUuid = item.uuid;
                deviceName = item.Name;
                // A blank Name falls back to ssidName; if that is blank too, the name becomes the
                // empty string.
                if (deviceName.trim().length() == 0) {
                    deviceName = item.ssidName;
                    if (deviceName.trim().length() == 0) {
                        deviceName = "";
                    }
                }

                VersionChecker.startCheck(item, noCommandListener);
            } else {
                showLoading(false);
                deviceName = "";
                LinkDeviceAddActivity.currentStepIndex = 1;
                // No device is selected, so no check can start and the flow ends at the offline
                // message.
                String string = SkinStrings.getString("devicelist_Device_aren_t_online");
                showMessageDialog(string);
            }
        }

        @Override
        public void onStatus(UpdateStatus status, String error) {
            upgradeStatus = status;
            // status.status picks the phase: 1 is download, 3 is writing, 4 is write finished, 6
            // is complete, 2 and 5 are failures; 0 and 8 are only logged.
            if (status.status == 0) {
                AppLogger.info(FIRMWARE_UPDATE, "upcmd unknown");
            } else if (status.status == 8) {
                AppLogger.info(FIRMWARE_UPDATE, "MV_UP_STATUS_NOT_IN_OTA");
            } else if (status.status == 1) {
                // Only the first report of a phase, with progress at 0 or below, writes the start
                // line to the log.
                if (status.progress <= 0) {
                    AppLogger.info(FIRMWARE_UPDATE, "upcmd download start");
                }

                showLoading(false);

                // Bytes of the checked part that are done so far, kept for the write phase; for
                // example checkedSize 2,000,000 at progress 50 gives 1,000,000.
                downloadedBytes = (long) (status.checkedSize * status.progress * 1.0 / 100);
                String stage = "(" + SkinStrings.getString("devicelist_Downloading____") + ")";
                // Overall download percent counts bytes already downloaded plus the finished part
                // of the checked bytes, over totalSize. Example: downloadedSize 1,000,000,
                // checkedSize 2,000,000, progress 50, totalSize 4,000,000 gives (1,000,000 +
                // 1,000,000) / 4,000,000 × 100 = 50.
                int percent = (int) ((int) (status.downloadedSize + status.checkedSize
                        * status.progress * 1.0 / 100) * 1.0 / status.totalSize * 100);
                AppLogger.info(FIRMWARE_UPDATE, "download percent:" + percent
                        + " status.percent:" + status.progress);
                // AppConfig.useDevicePercent chooses the device's own percent over the byte-based
                // one.
                updateDownloadProgress(AppConfig.useDevicePercent ? status.progress : percent, stage);
            } else if (status.status == 2) {
                AppLogger.info(FIRMWARE_UPDATE, "upcmd download failed");
                String string = SkinStrings.getString("devicelist_Download_failed");

                showLoading(false);
                LinkDeviceAddActivity.currentStepIndex = 1;
                // On failure the device is dropped from the app's device lists before the message
                // shows.
                clearDeviceState();
                showMessageDialog(string);
            } else if (status.status == 3) {

                if (status.writtenSize <= 0) {
                    AppLogger.info(FIRMWARE_UPDATE, "upcmd write start");
                }

                showLoading(false);

                String stage = "("
                        + SkinStrings.getString("devicelist_Upgrade") + ")";

                // Bytes downloaded beyond what the download phase already counted. A negative
                // result is clamped to 0, and it is forced to 0 when no download report was seen.
                long upDownloadedSize = status.downloadedSize - downloadedBytes;
                if (upDownloadedSize <= 0) {
                    upDownloadedSize = 0;
                }

                if (downloadedBytes == 0) {
                    upDownloadedSize = 0;
                }

                // Example: downloadedSize 3,000,000 and downloadedBytes 1,000,000 leave 2,000,000;
                // adding writtenSize 1,000,000 over totalSize 4,000,000 gives 3,000,000 × 100 /
                // 4,000,000 = 75.
                int percent = (int) (((upDownloadedSize + status.writtenSize) * 100L * 1.0) / status.totalSize);
                AppLogger.info(FIRMWARE_UPDATE, "upgrade percent:" + percent
                        + " status.percent:" + status.progress);
                updateUpgradeProgress(AppConfig.useDevicePercent ? status.progress : percent, stage);
            } else if (status.status == 4) {
                AppLogger.info(FIRMWARE_UPDATE, "upcmd write finish");
                // Write finished only hides the spinner; the move to the reboot phase comes from
                // status 6, onCompleted or an update value of at least 95.
                showLoading(false);
            } else if (status.status == 5) {
                AppLogger.info(FIRMWARE_UPDATE, "upcmd write failed");

                showLoading(false);
                String string = SkinStrings.getString("devicelist_Upgrade_failed");

                LinkDeviceAddActivity.currentStepIndex = 1;
                clearDeviceState();
                showMessageDialog(string);
            } else if (status.status == 6) {
                AppLogger.info(FIRMWARE_UPDATE, "upcmd complete");

                showLoading(false);
                String stage = "(" + SkinStrings.getString("content_Success") + ")";
                // Passing 100 also starts pollThread and rebootTimer inside updateUpgradeProgress
                // when upgradeFinished is still false.
                updateUpgradeProgress(100, stage);
                clearDeviceState();
                showMessageDialog(stage);
            }
        }

        @Override
        public void onTimeout() {
            // Unlike the other failure paths, a timeout leaves the device in the app's lists.
            AppLogger.info(FIRMWARE_UPDATE, "update onTimeout");
            showLoading(false);

            String string = SkinStrings.getString("devicelist_Upgrade_failed");
            LinkDeviceAddActivity.currentStepIndex = 1;

            showMessageDialog(string);
        }

        @Override
        public void onFailure() {
            // The upgrade could not be started, so the user is asked to check the connection.
            AppLogger.info(FIRMWARE_UPDATE, "upcmd start failed");
            showLoading(false);
            LinkDeviceAddActivity.currentStepIndex = 1;
            String string = SkinStrings.getString("devicelist_Please_make_sure_you_are_connected_to_the_internet");
            showMessageDialog(string);
        }

        @Override
        public void onStart() {
            AppLogger.info(FIRMWARE_UPDATE, "upcmd onstart");
        }

        @Override
        public void onCompleted() {
            AppLogger.info(FIRMWARE_UPDATE, "upcmd onCompleted");
            showLoading(false);
            String stage = "(" + SkinStrings.getString("content_Success") + ")";
            // updateUpgradeProgress(100) sets upgradeFinished and starts the poll thread and
            // reboot timer before returning, so the guarded block below acts only when that start
            // has not already happened.
            updateUpgradeProgress(100, stage);
            clearDeviceState();
            if (!upgradeFinished) {
                pollThread.start();
                if (rebootTimer != null) {
                    rebootTimer.start();
                }
                upgradeFinished = true;
            }
        }

        @Override
        public void onError(UpdateStatus status, String error) {
            AppLogger.info(FIRMWARE_UPDATE, "upcmd onupdatefailed");
            showLoading(false);
            String string = SkinStrings.getString("devicelist_Upgrade_failed");
            LinkDeviceAddActivity.currentStepIndex = 1;
            clearDeviceState();
            showMessageDialog(string);
        }

    };

    /**
     * Picks the wheel style: when true the wheel shows stage labels at fixed thirds through
     * updateStageProgress; when false it shows percentages through updateProgress.
     */
    private boolean useStages = false;
    /**
     * Set at teardown so that dialog and loading runnables still queued do nothing.
     */
    private boolean destroyed;

    /**
     * Receives VersionChecker callbacks for devices that did not understand the update command.
     * Its progress and failure handling mirrors upgradeListener and leads to the same reboot
     * phase.
     */
    final VersionChecker.VersionCallback noCommandListener = new VersionChecker.VersionCallback() {

        @Override
        public void onWriting() {
            // Marks the download row as done.
            AppLogger.info(FIRMWARE_UPDATE, "upnocmd on40");
            showLoading(false);
            String stage = "(" + SkinStrings.getString("content_Success") + ")";
            // 100 makes updateDownloadProgress show the done icon and set the wheel to 33.
            updateDownloadProgress(100, stage);
        }

        @Override
        public void onRestart() {
            AppLogger.info(FIRMWARE_UPDATE, "upnocmd on32");
            showLoading(false);
            String stage = "(" + SkinStrings.getString("devicelist_Downloading____") + ")";
            // Also completes the download row, with the downloading label as stage text.
            updateDownloadProgress(100, stage);
        }

        @Override
        public void onWriteFailed() {
            AppLogger.info(FIRMWARE_UPDATE, "upnocmd on31");
            showLoading(false);
            String string = SkinStrings.getString("devicelist_Upgrade_failed__device_will_restart");
            LinkDeviceAddActivity.currentStepIndex = 1;
            clearDeviceState();
            // A write failure is shown with the message that the device will restart, and the
            // device is removed from the lists.
            showMessageDialog(string);
        }

        @Override
        public void onDownloaded() {
            AppLogger.info(FIRMWARE_UPDATE, "upnocmd on25");
            showLoading(false);
            // The stage text is built but not shown; only the percent reaches the row.
            String stage = "(" + SkinStrings.getString("devicelist_Downloading____") + ")";
            // The checker gives no byte counts, so each callback adds 2 points to a simulated
            // value that is capped at 80. Only onWriting or onRestart moves it to
            // 100.
            simulatedProgress = simulatedProgress + 2;
            if (simulatedProgress > 80) {
                simulatedProgress = 80;
            }
            int percent = (int) simulatedProgress;
            updateDownloadProgress(percent, stage);
        }

        @Override
        public void onPollError() {
            AppLogger.info(FIRMWARE_UPDATE, "upnocmd on22");
            showLoading(false);
            // Poll errors are reported as a download failure and clear the device state.
            String string = SkinStrings.getString("devicelist_Download_failed");
            LinkDeviceAddActivity.currentStepIndex = 1;
            clearDeviceState();
            showMessageDialog(string);
        }

        @Override
        public void onDownloading() {
            AppLogger.info(FIRMWARE_UPDATE, "upnocmd on20");
            showLoading(false);
            // This callback ends the flow with the up-to-date message and does not clear the
            // device state.
            String string = SkinStrings.getString("devicelist_Current_version_is_up_to_date");
            showMessageDialog(string);
        }

        @Override
        public void onPreparing() {
            AppLogger.info(FIRMWARE_UPDATE, "upnocmd on10");
        }

        @Override
        public void onCheckStart() {
            AppLogger.info(FIRMWARE_UPDATE, "upnocmd onStart");
            // A check start is handled like the preparing callback, which only writes to the log.
            onPreparing();
        }

        @Override
        public void onCheckFailed() {
            AppLogger.info(FIRMWARE_UPDATE, "upnocmd onStartFailed");
            showLoading(false);
            // Check-start failure reuses the poll-error path: download-failed message and device
            // removal.
            onPollError();
        }

        @Override
        public void onPercentStart() {
            AppLogger.info(FIRMWARE_UPDATE, "upnocmd onPercentStart");
            showLoading(false);
            String stage = "(" + SkinStrings.getString("devicelist_Upgrade") + ")";
            // 0 moves the wheel to the start of the update third and sets the download icon back
            // to active when the update row shows less than 33.
            updateUpgradeProgress(0, stage);
        }

        @Override
        public void onProgress(int percent) {
            AppLogger.info(FIRMWARE_UPDATE, "upnocmd onPercent " + percent);
            showLoading(false);

            // 100 means done and -100 means failure; any other value is an update-stage percent.
            if (percent == 100) {
                String stage = "(" + SkinStrings.getString("content_Success") + ")";
                updateUpgradeProgress(100, stage);
                clearDeviceState();

                // Second guard on the reboot-phase start; updateUpgradeProgress(100) above has
                // already set upgradeFinished when it started the phase.
                if (!upgradeFinished) {
                    pollThread.start();
                    if (rebootTimer != null) {
                        rebootTimer.start();
                    }
                    upgradeFinished = true;
                }
            } else if (percent == -100) {
                String string = SkinStrings.getString("devicelist_Download_failed");
                LinkDeviceAddActivity.currentStepIndex = 1;
                clearDeviceState();
                showMessageDialog(string);
            } else {
                String stage = "("
                        + SkinStrings.getString("devicelist_Upgrade") + ")";
                updateUpgradeProgress(percent, stage);
            }
        }

        @Override
        public void onPercentFailed() {
            AppLogger.info(FIRMWARE_UPDATE, "upnocmd onPercentFailed");
            showLoading(false);
            String string = SkinStrings.getString("devicelist_Upgrade_failed");
            LinkDeviceAddActivity.currentStepIndex = 1;
            // Percent failure and cancel show the failure message but keep the device in the
            // lists.
            showMessageDialog(string);
        }

        @Override
        public void onCancelled() {
            AppLogger.info(FIRMWARE_UPDATE, "upnocmd onAbortUprade");
            showLoading(false);
            LinkDeviceAddActivity.currentStepIndex = 1;
            String string = SkinStrings.getString("devicelist_Upgrade_failed");
            showMessageDialog(string);
        }

    };

    /**
     * Set in initViews: 1 when only the main firmware has a new version, 2 when only the MCU does,
     * 3 when both do, and 4 for a backup build, which overrides the others.
     */
    private int upgradeStage = 0;

    /**
     * Pseudo download percent for the fallback path; see onDownloaded.
     */
    private float simulatedProgress = 0;

    /**
     * Becomes true the first time the reboot phase starts. It keeps pollThread and rebootTimer
     * from being started again, makes failureTimer's finish do nothing, and makes the update row
     * show done.
     */
    private boolean upgradeFinished = false;

    /**
     * Bytes counted in the download phase, subtracted from downloadedSize during the write phase
     * so they are not counted twice.
     */
    private long downloadedBytes = 0;

    private static final String FIRMWARE_UPDATE = "FIRMWARE-UPDATE";

    private static final String TAG = "FIRMWARE-UPDATE";

    /**
     * Uuid of the upgraded device. findCurrentDevice replaces it with the uuid found by MAC, and
     * rebootTimer's finish and the final statistics report use the latest value.
     */
    private String deviceUuid = "";
    
    /**
     * Lookup key for findCurrentDevice; while it is empty the poll thread finds nothing.
     */
    private String deviceMac = "";

   
    /**
     * Built with no arguments on the thread that creates the activity, so its runnables and
     * messages run on the main thread. A message's what field is the wheel position to show. Each
     * message moves the wheel and the reboot bar, then schedules the next position 350 ms later
     * until 100. From 80, for example, twenty more steps take about 7 seconds. Teardown sets this
     * field to null, and every caller checks for null first.
     */
    private Handler progressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (DeviceUpgradeActivity.this == null) {
                return;
            }

            int pos = msg.what;

            progressWheel.setProgressStardard(pos);
            progressWheel.setText(pos + "%");
            rebootPercentView.setText(pos+"%");
            if (rebootBar != null) {
                rebootBar.setProgress(pos);
            }

            // The next message carries currentProgress() + 1, so the wheel climbs one point at a
            // time from wherever the reboot countdown left it.
            if (progressWheel.currentProgress() < 100) {
                AppLogger.info(FIRMWARE_UPDATE, "reboot progress: " + pos);
                sendEmptyMessageDelayed(
                        progressWheel.currentProgress() + 1, 350);
            } else {
                progressWheel.setProgressStardard(100);
                rebootIcon.setImageDrawable(rebootDoneDrawable);
                rebootPercentView.setText("");

                // Success sets 0, while every failure path sets 1.
                LinkDeviceAddActivity.currentStepIndex = 0;
                String string = SkinStrings.getString("devicelist_Update_successful");
                // showSuccessDialog also sets successShown, which turns the final statistics
                // report into a success.
                showSuccessDialog(string);
            }
        }

        ;
    };

    /**
     * Read by releaseResources to report 1 for success and 0 otherwise.
     */
    private boolean successShown = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initViews already starts the update, but update UI work is posted to progressHandler and
        // runs after onCreate returns, by which point initUi has built the tinted icons.
        setContentView(R.layout.act_device_upgrade);
        initViews();
        bindListeners();
        initUi();
        ActivityStack.getInstance().add(this);
        // Starts the timer whose result releaseResources reports through reportDeviceUpgrade.
        StatisticsReporter.getInstance().startTimer();
    }

    /**
     * Teardown when the user leaves through a dialog or the back button. It mirrors onDestroy and
     * also reports the result, with success counted only if the success dialog was shown. It then
     * finishes the activity through ActivityStack.remove.
     */
    private void releaseResources() {
        destroyed = true;
        // Clears the application-wide flag and stops both timers before the activity goes away.
        WAApplication.lockExempt = false;
        if (rebootTimer != null) {
            rebootTimer.cancel();
        }

        if (failureTimer != null) {
            failureTimer.cancel();
        }

        // The poll loop sees this flag at the top of its next pass, at most about one second
        // later.
        pollThread.running = false;
        FirmwareUpdater.enabled = false;

        FirmwareUpdateWithApp.FirmwareUpdateState.updating = false;

        // Removes queued messages whose what is 0 or 100, then drops the handler so that later
        // update calls and timer finishes skip posting.
        if (progressHandler != null) {
            progressHandler.removeMessages(0);
            progressHandler.removeMessages(100);
            progressHandler = null;
        }

        // ActivityStack.remove is what closes the screen, and the report after it uses the final
        // deviceUuid and destVersion.
        ActivityStack.getInstance().remove(this);
        StatisticsReporter.getInstance().reportDeviceUpgrade(deviceUuid, destVersion, successShown ? 1 : 0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Keeps the screen on only while the activity is in the foreground; onPause clears the
        // flag.
        if (getWindow() != null) {
            getWindow().addFlags(
                    android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (getWindow() != null) {
            getWindow().clearFlags(
                    android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    @Override
    protected void onDestroy() {
        // Repeats the teardown of releaseResources without the statistics report, so an activity
        // closed by the system also stops its timers, poll loop and handler.
        destroyed = true;
        WAApplication.lockExempt = false;
        if (rebootTimer != null) {
            rebootTimer.cancel();
        }

        if (failureTimer != null) {
            failureTimer.cancel();
        }

        pollThread.running = false;
        FirmwareUpdater.enabled = false;
        FirmwareUpdateWithApp.FirmwareUpdateState.updating = false;

        if (progressHandler != null) {
            progressHandler.removeMessages(0);
            progressHandler.removeMessages(100);
            progressHandler = null;
        }

        super.onDestroy();
    }

    public void initViews() {
        resources = WAApplication.instance.getResources();
        // 130 seconds matches the constant that updateRebootProgress uses to turn seconds left
        // into a percent.
        rebootTimer = new RebootCountdownTimer(1000 * 130, 1000);
        failureTimer = new FailureCountdownTimer(1000 * 30, 1000);
        pollThread = new DevicePollThread();

        titleView = (TextView) findViewById(R.id.vtxt1);
        backButton = (Button) findViewById(R.id.btn_back);

        rootLayout = (RelativeLayout) findViewById(R.id.vlayout1);
        contentLayout = (LinearLayout) findViewById(R.id.context);
        backgroundView = (ImageView) findViewById(R.id.vbg);
        hintView = (TextView) findViewById(R.id.hint);
        progressWheel = (ProgressWheel) findViewById(R.id.id_progresswheel);

        progressLayout = (LinearLayout) findViewById(R.id.vlayout4_1);
        downloadLabel = (TextView) findViewById(R.id.id_txt_download);
        updateLabel = (TextView) findViewById(R.id.id_txt_update);
        rebootLabel = (TextView) findViewById(R.id.id_txt_reboot);
        downloadIcon = (ImageView) findViewById(R.id.id_img_download);
        updateIcon = (ImageView) findViewById(R.id.id_img_update);
        rebootIcon = (ImageView) findViewById(R.id.id_img_reboot);
        downloadPercentView = (TextView) findViewById(R.id.id_txt_download_precent);
        updatePercentView = (TextView) findViewById(R.id.id_txt_update_precent);
        rebootPercentView = (TextView) findViewById(R.id.id_txt_reboot_precent);
        downloadBar = (ProgressBar) findViewById(R.id.pg_download);
        updateBar = (ProgressBar) findViewById(R.id.pg_update);
        rebootBar = (ProgressBar) findViewById(R.id.pg_reboot);

        setupProgressBars();

        finishButton = (Button) findViewById(R.id.id_btn_finish);

        // One dialog instance is shared by every message and by the success dialog; it cannot be
        // dismissed by tapping outside it.
        messageDialog = new ConfirmDialog2(this);
        messageDialog.setCancelable(false);
        messageDialog.hideTitle();
        messageDialog.setMessage("");

        downloadLabel.setText(SkinStrings.getString("devicelist_Download"));
        updateLabel.setText(SkinStrings.getString("devicelist_Update"));
        rebootLabel.setText(SkinStrings.getString("devicelist_Device_Reboot"));
        finishButton.setText(SkinStrings.getString("devicelist_Finished"));

        // Device status is required to start. Without it the else branch below shows the offline
        // message.
        DeviceItem item = WAApplication.instance.lastDevice;
        if (item != null && item.devStatus != null) {

            releaseVersion = item.devStatus.release;
        }
      
        if (item != null && item.devStatus != null) {
            // Enables the updater before the version checks; a backup build disables it again
            // below.
            FirmwareUpdater.enabled = true;

            if (item.devStatus.hasNewVersion()) {
                upgradeStage = 1;
                destVersion = item.devStatus.NewVer;
            }


            // An MCU version that starts with "0" is treated as having no MCU update.
            if (!item.devStatus.mcu_ver_new.startsWith("0")) {
                upgradeStage = 2;
                destMcuVersion = item.devStatus.mcu_ver_new;
                
            }
            
            // When both firmware and MCU have new versions, stage 3 records both target versions.
            if (item.devStatus.hasNewVersion()&& !item.devStatus.mcu_ver_new.startsWith("0")) {
            	 upgradeStage = 3;
            	
            	 destVersion = item.devStatus.NewVer;
            	 destMcuVersion = item.devStatus.mcu_ver_new;
            }
            
            // A backup build sets stage 4 and disables FirmwareUpdater.enabled; startUpdate below
            // is still called.
            if(item.devStatus.build.equals("backup")){
                upgradeStage = 4;
                FirmwareUpdater.enabled = false;            	
                
            }
            
            deviceUuid = item.uuid;
            // The MAC is saved so the device can be found again after reboot.
            deviceMac =item.devStatus.mac;
            deviceName = item.Name;

            if (deviceName.trim().length() == 0) {
                deviceName = item.ssidName;
                if (deviceName.trim().length() == 0) {
                    deviceName = "";
                }
            }

            AppLogger.info(TAG, "destVersion , destMcu: " + destVersion + ", " + destMcuVersion);

           
            if (useStages) {
                updateStageProgress(0, 0);
            }

            // The spinner stays up until the first callback calls showLoading(false).
            showLoading(true);
            FirmwareUpdater.startUpdate(item, upgradeListener);
        } else {
            showLoading(false);
            deviceName = "";
            LinkDeviceAddActivity.currentStepIndex = 1;
            showMessageDialog(SkinStrings.getString("devicelist_Device_aren_t_online"));
        }

        hintView.setText(SkinStrings.getString("devicelist_Please_do_not_disconnect_device_from_power_source"));
    }

    /**
     * Runs on the UI thread. If the dialog is already showing, the new message is dropped, so the
     * first message wins. Confirm tears the screen down through releaseResources; Cancel only
     * closes the dialog and leaves the screen open.
     */
    private void showMessageDialog(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (message != null && messageDialog != null
                        && !messageDialog.isShowing() && !destroyed) {
                    messageDialog.setMessage(message);
                    messageDialog.setButtonTexts(SkinStrings.getString("devicelist_Cancel"),SkinStrings.getString("devicelist_Confirm"));
                    messageDialog.resetButtons();
                    messageDialog
                            .setOnActionListener(new ConfirmDialog2.DialogActionListener() {
                                @Override
                                public void onConfirm(Dialog dialog) {
                                    dialog.dismiss();

                                    releaseResources();
                                }

                                @Override
                                public void onCancel(Dialog dialog) {
                                    dialog.dismiss();
                                }
                            });

                    messageDialog.show();
                }
            }
        });
    }

    /**
     * successShown is set before the UI hop, so the final report counts success even when another
     * dialog is already showing and this one is skipped. The dialog has a single Confirm button
     * that tears the screen down.
     */
    private void showSuccessDialog(final String message) {
        successShown = true;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (message != null && messageDialog != null
                        && !messageDialog.isShowing() && !destroyed) {
                    messageDialog.setMessage(message);
                    messageDialog.resetButtons();
                    messageDialog.setSingleButtonText(SkinStrings.getString("devicelist_Confirm"));
                    messageDialog
                            .setOnActionListener(new ConfirmDialog2.DialogActionListener() {
                                @Override
                                public void onConfirm(Dialog dialog) {
                                    dialog.dismiss();
                                    releaseResources();
                                }

                                @Override
                                public void onCancel(Dialog dialog) {
                                    dialog.dismiss();
                                }
                            });

                    messageDialog.show();
                }
            }
        });
    }

    private void showLoading(final boolean show) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // After teardown the loading dialog is no longer toggled.
                if (!destroyed) {
                    if (show) {
                        WAApplication.instance.toggleLoadingDialog(DeviceUpgradeActivity.this, true,
                                SkinStrings.getString("devicelist_Please_wait"));
                    } else {
                        WAApplication.instance.toggleLoadingDialog(DeviceUpgradeActivity.this, false, null);
                    }
                }
            }
        });
    }

    /**
     * Removes the last selected device by uuid from the media service and the device registry,
     * then tells the right-panel observers. Does nothing when no device is selected.
     */
    private void clearDeviceState() {
        DeviceItem device = WAApplication.instance.lastDevice;
        if (device == null) {
            return;
        }

        String uuid = device.uuid;

        WAApplication app = WAApplication.instance;
        WAApplication.mediaService.removeDevice(uuid);

        DeviceRegistry.getInstance().removeDeviceByUuid(uuid);
        RightFragObservable.getInstance().onDeviceRemoved();
    }

    /**
     * Moves the wheel forward only. Values of 0 or less, values above 100, and values below the
     * current position are ignored; from 40, for example, a call with 33 changes nothing. The
     * wheel text shows the percent.
     */
    private void updateProgress(final int progress) {

        if (progressHandler != null) {
            progressHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (progress > 0 && progressWheel.currentProgress() <= progress && progress <= 100) {
                        progressWheel.setProgressStardard(progress);
                        progressWheel.setText(progress + "%");
                    }
                }
            });
        }
    }

    /**
     * Stage mode: the wheel text is a stage label, and stages 1 and 2 pin the position to 33 and
     * 66, whatever progress was passed. Stages 3 and 0 keep the given progress. Like
     * updateProgress, the wheel only moves forward.
     */
    private void updateStageProgress(final int progress, final int stage) {

        if (progressHandler != null) {

            if (progressWheel == null) {
                return;
            }

            progressHandler.post(new Runnable() {
                @Override
                public void run() {

                    int pos = progress;
                    String text = "";
                    if (stage == 1) {
                        text = SkinStrings.getString("devicelist_Download");
                        pos = 33;
                    } else if (stage == 2) {
                        text = SkinStrings.getString("devicelist_Update");
                        pos = 66;
                    } else if (stage == 3) {
                        text = SkinStrings.getString("devicelist_Device_Reboot");
                    } else if (stage == 0) {
                        text = "";
                    }
                    progressWheel.setText(text);

                    if (pos > 0 && progressWheel.currentProgress() <= pos
                            && pos <= 100) {
                        progressWheel.setProgressStardard(pos);
                    }
                }
            });
        }
    }

    /**
     * Download row: the current percent is read back from the row's own text, with empty text
     * counting as 0. The text only moves up, and the row maps to the first third of the wheel; for
     * example 60 gives 60 / 3 = 20.
     */
    private void updateDownloadProgress(final int progress, final String stage) {

        if (progressHandler != null) {
            progressHandler.post(new Runnable() {
                @Override
                public void run() {


                    String stringDownload = downloadPercentView.getText().toString();
                    int currentDownloadValue = 0;
                    if (!StringUtils2.isEmpty(stringDownload)) {
                        stringDownload = stringDownload.replace("%", "");
                        currentDownloadValue = Integer.parseInt(stringDownload);
                    }

                    if (progress > 0 && currentDownloadValue <= progress && progress <= 100) {
                        downloadPercentView.setText(progress + "%");

                    }
                    int pos = progress;
                    // Once the shown value or the new value reaches 100, the row is marked done,
                    // its text is cleared and the wheel goes to 33.
                    if (currentDownloadValue < 100 && progress < 100) {
                        pos = progress / 3;
                        downloadIcon.setImageDrawable(downloadActiveDrawable);
                    }else{
                        pos =  33;
                        downloadIcon.setImageDrawable(downloadDoneDrawable);
                        downloadPercentView.setText("");
                        AppLogger.debug(FIRMWARE_UPDATE,"固件下载成功, 开始升级");
                    }
                    if (useStages) {
                        updateStageProgress(pos, 1);
                    } else {
                        updateProgress(pos);
                    }
                }
            });
        }
    }

    /**
     * Timer handling runs before the UI post. Each value below 95 restarts the 30 second watchdog.
     * The first value of at least 95 starts the reboot phase and sets upgradeFinished. Any later
     * value only cancels the watchdog.
     */
    private void updateUpgradeProgress(final int progress, final String stage) {

        if (progress < 95 && failureTimer != null) {
            failureTimer.cancel();
            failureTimer.start();
        } else if (progress >= 95 && !upgradeFinished) {
            if (pollThread != null) {
                pollThread.start();
            }

            if (rebootTimer != null) {
                rebootTimer.start();
            }

            if (failureTimer != null) {
                failureTimer.cancel();
            }
            upgradeFinished = true;
        } else {
            if (failureTimer != null) {
                failureTimer.cancel();
            }
        }

        if (progressHandler == null) {
            return;
        }

        progressHandler.post(new Runnable() {
            @Override
            public void run() {
                // Reaching the update stage always marks the download row done.
                downloadIcon.setImageDrawable(downloadDoneDrawable);
                downloadPercentView.setText("");
                String stringUpdate = updatePercentView.getText().toString();
                int currentUpdateeValue = 0;
                if (!StringUtils2.isEmpty(stringUpdate)) {
                    stringUpdate = stringUpdate.replace("%", "");
                    currentUpdateeValue = Integer.parseInt(stringUpdate);
                }

                // The update row maps to the middle third of the wheel; 45 gives 45 / 3 + 33 = 48.
                // Because upgradeFinished is set before this runnable runs, a value of 95 or more
                // already shows done and 66.
                if (progress > 0 && currentUpdateeValue <= progress && progress <= 100) {
                    updatePercentView.setText(progress + "%");
                    int pos = progress;

                    if (progress < 100 && !upgradeFinished) {
                        pos = progress / 3 + 33;
                        updateIcon.setImageDrawable(updateActiveDrawable);
                    } else {
                        pos = 66;
                        updateIcon.setImageDrawable(updateDoneDrawable);
                        updatePercentView.setText("");
                    }
                    if (useStages) {
                        updateStageProgress(pos, 2);
                    } else {
                        updateProgress(pos);
                    }
                } else if (progress == 0) {
                  if (currentUpdateeValue < 33) {
                  downloadIcon  .setImageDrawable(downloadActiveDrawable);
                  downloadPercentView.setText("");
                  if (useStages) {
                      updateStageProgress(33, 2);
                  } else {
                      updateProgress(33);
                  }
                  }
                }
            }
        });
    }

    /**
     * rebootTime is the number of seconds left out of 130. The reboot percent is round((130 − t) ×
     * 100 / 130), and the wheel gets 66 plus a third of it. For example, t = 65 gives 50%, and the
     * wheel moves to 66 + 16 = 82.
     */
    private void updateRebootProgress(final int rebootTime) {
        if (progressHandler != null) {
            progressHandler.post(new Runnable() {
                @Override
                public void run() {
                    downloadIcon.setImageDrawable(downloadDoneDrawable);
                    downloadPercentView.setText("");
                    updateIcon.setImageDrawable(updateDoneDrawable);
                    updatePercentView.setText("");
                    if (!rebootFinished) {
                        rebootIcon.setImageDrawable(rebootActiveDrawable);
                        int percent = Math.round((130 - rebootTime) * 100.f / 130);
                        rebootPercentView.setText(percent+"%");
                        // The text was just set to a percent with a sign, so it is not empty and
                        // the parse branch below runs; both of its branches call updateProgress.
                        String stringUpdate = rebootPercentView.getText().toString();

                        if (StringUtils2.isEmpty(stringUpdate)) {
                            if (useStages) {
                                updateStageProgress(66, 3);
                            } else {
                                updateProgress(66);
                            }
                        } else {
                            stringUpdate = stringUpdate.replace("%", "");
                            int currentUpdateeValue = Integer.parseInt(stringUpdate);
                            if (useStages) {
                                updateProgress(66+ (currentUpdateeValue/3));

                            } else {
                                updateProgress(66 + (currentUpdateeValue/3));

                            }

                        }
                    }
                }
            });
        }
    }

    // Looks the upgraded device up by its MAC address, since its uuid may change after reboot
    private DeviceItem findCurrentDevice() {
        // Besides returning the match, it writes the matched uuid into deviceUuid as a side
        // effect. It returns null when the list is empty, the MAC is unknown or no device matches.
        List<DeviceItem> devices = DeviceRegistry.getInstance()
                .getMasterDevices();

        if (devices != null && devices.size() > 0) {

            if(TextUtils.isEmpty(deviceMac)){
                return null;
            }

            for (final DeviceItem device : devices) {
                if (device == null|| device.devStatus == null) {
                	continue;
                }              
                
                if(TextUtils.isEmpty(device.devStatus.mac))
                {
                	continue;
                }
                
                if(device.devStatus.mac.equals(deviceMac))
                {
                	deviceUuid = device.uuid;
                	return device;
                }
               
            }

            return null;
        }

        return null;
    }

    /**
     * Drives the reboot row once a second for up to 130 seconds. Its finish ends the wait: failure
     * if the device is not registered under deviceUuid, otherwise the final wheel animation.
     */
    class RebootCountdownTimer extends CountDownTimer {

        public RebootCountdownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);

        }

        @Override
        public void onFinish() {
            rebootFinished = true;
            // Stops the poll loop so that it and this timer do not both finish the flow.
            pollThread.running = false;

            if (DeviceRegistry.getInstance().findDevice(deviceUuid) == null) {
                LinkDeviceAddActivity.currentStepIndex = 1;
                String string = SkinStrings.getString("devicelist_Upgrade_failed");
                showMessageDialog(string);
            } else {
                try {
                    if (progressHandler != null && progressWheel != null) {
                        // Starts the handler's one-point-per-350 ms climb from the current wheel
                        // position to 100; any exception is swallowed.
                        progressHandler.sendEmptyMessageDelayed(
                                progressWheel.currentProgress() + 1, 350);
                    }
                } catch (Exception e) {

                }
            }
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division drops the remainder, so 129,400 ms left becomes 129 seconds.
            updateRebootProgress((int) (millisUntilFinished / 1000));
        }
    }

    class FailureCountdownTimer extends CountDownTimer {

        public FailureCountdownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // currentStepIndex is set to 1 even when the upgrade has finished and no dialog
            // follows.
            LinkDeviceAddActivity.currentStepIndex = 1;
            if (upgradeFinished) {
                return;
            }
            String string = SkinStrings.getString("devicelist_Upgrade_failed__device_will_restart");
            showMessageDialog(string);
        }

        @Override
        public void onTick(long millisUntilFinished) {
        }
    }

    // Polls every second until the rebooted device answers its info request
    class DevicePollThread extends Thread {
        /**
         * Written from other threads to stop the loop; it is checked once per pass.
         */
        public boolean running = true;

        @Override
        public void run() {
            super.run();

            while (running) {
                final DeviceItem deviceItem = findCurrentDevice();

                if (deviceItem != null) {
                    // The device may show up by MAC in the registry before its DLNA device exists,
                    // so the loop waits and retries until both are found.
                    Device device = DeviceListManager.getInstance()
                            .findDeviceByUuid(deviceItem.uuid);

                    if (device == null) {
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        continue;
                    }

                    // An info request is sent on each pass, once a second, until one succeeds;
                    // failures are ignored and the loop keeps trying.
                    DeviceService.makeDlnaGetControlDeviceInfo(device, new ResponseCallback() {

                        @Override
                        public void onSuccess(Map status) {
                            AppLogger.info(FIRMWARE_UPDATE, "isSearching  makeDlnaGetControlDeviceInfo  onSuccess");
                            // The reply's Status JSON replaces the cached device status. The
                            // firmware and MCU versions are then set to the target versions.
                            if (status.containsKey("Status")) {
                                DeviceProperty properties = DeviceProperty.withJsonConvert(status.get("Status").toString());
                                deviceItem.devStatus = properties;
                            }

                            deviceItem.devStatus.firmware = destVersion;
                            deviceItem.devStatus.mcu_ver = destMcuVersion;

                            boolean useStages = DeviceUpgradeActivity.this.useStages;

                            AppLogger.info(FIRMWARE_UPDATE, "device reboot success.");
                            rebootFinished = true;
                            // Stops this loop and cancels rebootTimer so that only this path
                            // finishes the flow, then starts the wheel's climb to 100.
                            running = false;
                            if (rebootTimer != null) {
                                rebootTimer.cancel();
                            }
                            if (progressHandler != null) {
                                progressHandler.sendEmptyMessageDelayed(
                                        progressWheel.currentProgress() + 1, 350);
                            }
                        }

                        @Override
                        public void onFailure(Throwable error) {

                        }
                    });
                }

                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    ;

    @Override
    public boolean dispatchKeyEvent(android.view.KeyEvent event) {
        // HOME key events are consumed here and never reach the default handling.
        if (event.getKeyCode() == KeyEvent.KEYCODE_HOME) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Every key, back included, returns false here without calling super.onKeyDown; leaving
        // the screen is handled by backButton and the dialogs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return false;
        }

        return false;
    }

    public void bindListeners() {
        // The back button leaves straight away through releaseResources, with no confirmation
        // dialog.
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                releaseResources();
            }
        });
    }

    public void initUi() {
        progressLayout.setVisibility(View.VISIBLE);
        // A maximum of 100 matches the 33, 66 and 100 positions used by the progress methods.
        progressWheel.setMaxProgressStandard(100);
        titleView.setText(SkinStrings.getString("devicelist_Device_update").toUpperCase());
        applyTheme();
    }

    private void applyTheme() {
        // Each step icon is tinted three ways: idle, active and done. The update methods switch
        // between these drawables, so they must exist before the first posted update runs.
        Drawable download = getResources().getDrawable(
                R.drawable.fwupdateflow_updateprocess_002);
        Drawable update = getResources().getDrawable(
                R.drawable.fwupdateflow_updateprocess_005);
        Drawable reboot = getResources().getDrawable(
                R.drawable.fwupdateflow_updateprocess_008);
        Drawable progressBg = getResources().getDrawable(
                R.drawable.fwupdateflow_updateprocess_001_an);

        int textSecondaryColor = ThemeColors.idleColor;
        int colorAccent = ThemeColors.activeColor;
        int accentColor =  ThemeColors.primaryColor;
        // The wheel's background image is tinted with the primary color and shown only if both the
        // drawable and the view exist.
        Drawable progressBgMask = SkinStrings.tintDrawable(
                WAApplication.instance, progressBg, ThemeColors.primaryColor);

        if (download != null) {
            downloadIdleDrawable = SkinStrings.tintDrawable(
                    WAApplication.instance, download, textSecondaryColor);

            downloadActiveDrawable = SkinStrings.tintDrawable(
                    WAApplication.instance, download, colorAccent);
            downloadDoneDrawable = SkinStrings.tintDrawable(
                    WAApplication.instance, download, accentColor);
        }

        if (update != null) {
            updateIdleDrawable = SkinStrings.tintDrawable(
                    WAApplication.instance, update, textSecondaryColor);

            updateActiveDrawable = SkinStrings.tintDrawable(
                    WAApplication.instance, update, colorAccent);
            updateDoneDrawable = SkinStrings.tintDrawable(
                    WAApplication.instance, update, accentColor);
        }

        if (reboot != null) {
            rebootIdleDrawable = SkinStrings.tintDrawable(
                    WAApplication.instance, reboot, textSecondaryColor);

            rebootActiveDrawable = SkinStrings.tintDrawable(
                    WAApplication.instance, reboot, colorAccent);
            rebootDoneDrawable = SkinStrings.tintDrawable(
                    WAApplication.instance, reboot, accentColor);
        }

        Drawable background = null;
        // AppConfig.useColorBackground chooses a plain theme color over the launch image.
        if (AppConfig.useColorBackground) {
            background = new ColorDrawable(ThemeColors.contentBackgroundColor);
        } else {
            background = WAApplication.instance.getResources()
                    .getDrawable(R.drawable.launchflow_launchimage_001_an);
        }

        contentLayout.setBackground(background);
        rootLayout.setBackgroundColor(ThemeColors.titleBarColor);
        titleView.setTextColor(ThemeColors.titleTextColor);
        hintView.setTextColor(ThemeColors.primaryColor);

        if (progressBgMask != null && backgroundView != null) {
            backgroundView.setVisibility(View.VISIBLE);
            backgroundView.setImageDrawable(progressBgMask);
        }

        progressWheel.setNotShowCircle(true);
        progressWheel.setBarColor(ThemeColors.primaryColor);
        progressWheel.setRimColor(ThemeColors.idleColor);
        progressWheel.setTextColor(ThemeColors.activeColor);

        downloadPercentView.setTextColor(ThemeColors.primaryColor);
        updatePercentView.setTextColor(ThemeColors.primaryColor);
        rebootPercentView.setTextColor(ThemeColors.primaryColor);
        downloadLabel.setTextColor(ThemeColors.primaryColor);
        updateLabel.setTextColor(ThemeColors.primaryColor);
        rebootLabel.setTextColor(ThemeColors.primaryColor);

        // All three rows start with their idle icons.
        if (downloadIdleDrawable != null && downloadIcon != null) {
            downloadIcon.setImageDrawable(downloadIdleDrawable);
        }

        if (updateIdleDrawable != null && updateIcon != null) {
            updateIcon.setImageDrawable(updateIdleDrawable);
        }

        if (rebootIdleDrawable != null && rebootIcon != null) {
            rebootIcon.setImageDrawable(rebootIdleDrawable);
        }
    }

    @SuppressWarnings("ResourceType")
    private void setupProgressBars() {
        int progressTextSecondary = resources
                .getColor(R.color.dark_gray);
        int progressTextPrimary = resources
                .getColor(R.color.dark_gray);
        int progressTintStart = resources.getColor(R.color.white);

        if (downloadBar != null) {
            downloadBar.setMax(100);
            downloadBar.setProgress(0);


            ColorDrawable colorDrawable = new ColorDrawable(
                    progressTextSecondary);
            ColorDrawable secondaryColorDrawable = new ColorDrawable(
                    progressTextPrimary);
            ColorDrawable primaryColorDrawable = new ColorDrawable(
                    progressTintStart);

            ScaleDrawable scaleDrawable = new ScaleDrawable(primaryColorDrawable,
                   Gravity.LEFT, 1, -1);

            LayerDrawable layerDrawable = new LayerDrawable(new Drawable[]{colorDrawable, secondaryColorDrawable, scaleDrawable});

            layerDrawable.setId(0, android.R.id.background);
            layerDrawable.setId(1, android.R.id.secondaryProgress);
            layerDrawable.setId(2, android.R.id.progress);
            // The old drawable's bounds are copied so the new one draws at the same size before
            // the next layout pass.
            Rect bounds = downloadBar.getProgressDrawable().getBounds();

            downloadBar.setProgressDrawable(layerDrawable);

            downloadBar.getProgressDrawable().setBounds(bounds);
        }

        if (updateBar != null) {
            updateBar.setMax(100);
            updateBar.setProgress(0);

            ColorDrawable colorDrawable = new ColorDrawable(progressTextSecondary);
            ColorDrawable secondaryColorDrawable = new ColorDrawable(progressTextPrimary);
            ColorDrawable primaryColorDrawable = new ColorDrawable(progressTintStart);

            ScaleDrawable scaleDrawable = new ScaleDrawable(primaryColorDrawable, Gravity.LEFT, 1, -1);
            LayerDrawable layerDrawable = new LayerDrawable(new Drawable[]{colorDrawable, secondaryColorDrawable, scaleDrawable});

            layerDrawable.setId(0, android.R.id.background);
            layerDrawable.setId(1, android.R.id.secondaryProgress);
            layerDrawable.setId(2, android.R.id.progress);
            Rect bounds = updateBar.getProgressDrawable().getBounds();

            updateBar.setProgressDrawable(layerDrawable);
            updateBar.getProgressDrawable().setBounds(bounds);
        }

        if (rebootBar != null) {
            rebootBar.setMax(100);
            rebootBar.setProgress(0);

            ColorDrawable colorDrawable = new ColorDrawable(
                    progressTextSecondary);
            ColorDrawable secondaryColorDrawable = new ColorDrawable(
                    progressTextPrimary);
            ColorDrawable primaryColorDrawable = new ColorDrawable(
                    progressTintStart);

            ScaleDrawable scaleDrawable = new ScaleDrawable(primaryColorDrawable,
                    Gravity.LEFT, 1, -1);

            LayerDrawable layerDrawable = new LayerDrawable(new Drawable[]{colorDrawable, secondaryColorDrawable, scaleDrawable});

            layerDrawable.setId(0, android.R.id.background);
            layerDrawable.setId(1, android.R.id.secondaryProgress);
            layerDrawable.setId(2, android.R.id.progress);
            Rect bounds = rebootBar.getProgressDrawable().getBounds();

            rebootBar.setProgressDrawable(layerDrawable);

            rebootBar.getProgressDrawable().setBounds(bounds);
        }
    }

}
