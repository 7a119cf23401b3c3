/*
 * Drives one device firmware upgrade and turns its callbacks into a single ProgressListener stream
 * of (step, percent) pairs. startUpgrade hands the device to the action-layer updater. Download
 * status maps to 0–33 percent, writing to 33–66 and completion to 66, after which a 120-second
 * countdown fills 66–99 while a background thread polls the device registry for the rebooted
 * device. The waiter thread and the countdown share deviceReady and progressListener: the waiter
 * reports step 2 on success and the countdown reports step -3 on timeout. stopUpgrade cancels both
 * and stops the static HTTP server that the Context constructor creates.
 */
package com.galsaza.view.pagesdevconfig;

import android.app.Application;
import android.content.Context;
import android.os.CountDownTimer;

import com.galsaza.action.firmware.FirmwareCallback;
import com.galsaza.action.firmware.UpdateStatus;
import com.galsaza.action.firmware.VersionChecker;
import com.galsaza.action.log.AppLogger;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.rightfrag_obervable.RightFragObservable;
import com.galsaza.service.DeviceRegistry;
import com.galsaza.utils.DeviceUtils;
import com.galsaza.utils.FirmwareUpdateWithApp.FirmwareHttpServer;
import com.galsaza.utils.FirmwareUpdateWithApp.FirmwareUpdateState;

import config.AppConfig;

import java.io.File;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Timer;

public class FirmwareUpdater {

    private static Application application;

    public static LinkedHashMap<String, DeviceItem> devicesByUuid = new LinkedHashMap<String, DeviceItem>();


    /**
     * Set by the waiter thread once the upgraded device is found, or by the countdown's onFinish;
     * onTick stops reporting and cancels the countdown once it is true.
     */
    boolean deviceReady = false;

    /**
     * With 1 the waiter compares the device's firmware with newVersion; with 4 (a device whose
     * build is "backup") it waits until the build changes. startUpgrade sets 1 whenever it goes
     * past its early return.
     */
    int upgradeType = 0;

    /**
     * Stores the application in the static field shared by all instances; this constructor does
     * not set up the HTTP server.
     */
    public FirmwareUpdater(Application application) {
        this.application = application;
    }

    /**
     * Creates the shared FirmwareHttpServer with 5000 and AppConfig.firmwareDir only when none
     * exists, so later instances reuse it until stopUpgrade clears it. An IOException is only
     * printed and leaves updater null.
     */
    public FirmwareUpdater(Context context) {
        timeoutMs = 5000;
        try {
            if (updater == null) {
                updater = new FirmwareHttpServer(5000, new File(AppConfig.firmwareDir));
                AppLogger.INSTANCE.log("m123", DeviceUtils.getIpAddress(context) + ":" + timeoutMs);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static Timer timer = null;

    /**
     * Cancels each running piece of an upgrade: the countdown, the waiter thread (an interrupt
     * during its sleep makes it return) and the shared server. Each is nulled, so a second call
     * only clears FirmwareUpdateState.updating, and the next Context constructor builds a fresh
     * server.
     */
    public void stopUpgrade() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
        }
        if (waiter != null) {
            waiter.interrupt();
            waiter = null;
        }
        FirmwareUpdateState.updating = false;
        if (updater != null) {
            updater.stop();
            updater = null;
        }
    }

    /**
     * Static, so one server is shared by all FirmwareUpdater instances; created by the Context
     * constructor and stopped by stopUpgrade.
     */
    static FirmwareHttpServer updater = null;
    DeviceItem device;

    String newVersion = "";
    String currentVersion = "";
    String currentBuild = "";
    int timeoutMs = 5000;
    ProgressListener progressListener;
    boolean updating = false;
    boolean cancelled = false;
    boolean aborted = false;

    UpgradeTimeoutTimer countdownTimer;
    DeviceReadyWaiter waiter;

    /**
     * Needs a device whose status reports a new version; otherwise it reports step -2 and returns
     * before any callback is registered. The countdown is built here but only started in
     * onCompleted, so a failure before completion never reaches the 66–99 range.
     */
    public void startUpgrade(final DeviceItem dev, final ProgressListener listener) {
        countdownTimer = new UpgradeTimeoutTimer(120 * 1000, 1 * 1000);
        progressListener = listener;
        FirmwareUpdater.this.deviceReady = false;
        if (dev == null || !dev.devStatus.hasNewVersion()) {
            if (listener != null) {
                listener.onProgress(-2, 0);
            }

            return;
        }

        this.device = dev;
        if (device.devStatus.hasNewVersion()) {
            upgradeType = 1;
            newVersion = device.devStatus.NewVer;
        }
        // A "backup" build overrides type 1, so the waiter then waits for the build to change
        // rather than for newVersion.
        if (device.devStatus.build.equals("backup")) {
            upgradeType = 4;
        }
        AppLogger.INSTANCE.log("FIRMWARE-UPDATE", "upgradeType = " + upgradeType);

        // timeoutMs goes to the action-layer updater. The callbacks below report to the listener
        // argument, while the waiter and countdown report through the progressListener field set
        // above.
        com.galsaza.action.firmware.FirmwareUpdater.startUpdate(dev, timeoutMs, new FirmwareCallback() {
            @Override
            public void onStart() {
                AppLogger.INSTANCE.log("FIRMWARE-UPDATE", "onStart   ");
            }

            @Override
            public void onCompleted() {
                AppLogger.INSTANCE.log("FIRMWARE-UPDATE", "onCompleted   ");
                // The waiter and countdown start together, so the device poll and the 120-second
                // timeout run side by side; refreshDeviceState then removes the device by uuid
                // from the registry that the waiter polls.
                waiter = new DeviceReadyWaiter();
                waiter.start();
                countdownTimer.start();
                refreshDeviceState();
                if (listener != null) {
                    // Step 0 at 66 percent ends the writing range, then step 1 at the same
                    // percentage marks completion; status 6 in onStatus sends the same pair.
                    listener.onProgress(0, 66);
                    listener.onProgress(1, 66);
                }
            }

            @Override
            public void onUnknownCommand() {
                AppLogger.INSTANCE.log("FIRMWARE-UPDATE", "WiimuUpdate onUpdateNocmd");
                // Fallback path in which VersionChecker follows the upgrade itself. Its callbacks
                // map to step 0 for progress, -1 for failures and -2 when downloading starts;
                // onPreparing and onDownloaded only log.
                VersionChecker.startCheck(dev, new VersionChecker.VersionCallback() {
                    @Override
                    public void onCheckStart() {
                        AppLogger.INSTANCE.log("FIRMWARE-UPDATE", "onStart");
                        onPreparing();
                    }

                    @Override
                    public void onPreparing() {
                        AppLogger.INSTANCE.log("FIRMWARE-UPDATE", "on10");

                    }

                    @Override
                    public void onDownloading() {
                        AppLogger.INSTANCE.log("FIRMWARE-UPDATE", "on20");
                        if (listener != null) {
                            listener.onProgress(-2, 0);
                        }

                    }

                    @Override
                    public void onDownloaded() {
                        AppLogger.INSTANCE.log("FIRMWARE-UPDATE", "on25");
                        ProgressListener progress = listener;

                    }

                    @Override
                    public void onRestart() {
                        AppLogger.INSTANCE.log("FIRMWARE-UPDATE", "on32");
                        if (listener != null) {
                            listener.onProgress(0, 100);
                        }

                    }

                    @Override
                    public void onWriting() {
                        AppLogger.INSTANCE.log("FIRMWARE-UPDATE", "on40");
                        if (listener != null) {
                            listener.onProgress(0, 100);
                        }

                    }

                    @Override
                    public void onPercentStart() {
                        AppLogger.INSTANCE.log("FIRMWARE-UPDATE", "onPercentStart");
                        if (listener != null) {
                            listener.onProgress(0, 0);
                        }

                    }

                    @Override
                    public void onCheckFailed() {
                        AppLogger.INSTANCE.log("FIRMWARE-UPDATE", "onStartFailed");
                        // A failed check is reported the same way as a poll error, as step -1.
                        onPollError();

                    }

                    @Override
                    public void onPollError() {
                        AppLogger.INSTANCE.log("FIRMWARE-UPDATE", "on22");
                        if (listener != null) {
                            listener.onProgress(-1, 0);
                        }

                    }

                    @Override
                    public void onWriteFailed() {
                        AppLogger.INSTANCE.log("FIRMWARE-UPDATE", "on31");
                        if (listener != null) {
                            listener.onProgress(-1, 0);
                        }

                    }

                    @Override
                    public void onProgress(int progress) {
                        AppLogger.INSTANCE.log("FIRMWARE-UPDATE", "onPercent");
                        if (listener != null) {
                            // Percent from the version checker is passed through unscaled, unlike
                            // onStatus, which maps it into the 0–33 and 33–66 ranges.
                            listener.onProgress(0, progress);
                        }

                    }

                    @Override
                    public void onPercentFailed() {
                        AppLogger.INSTANCE.log("FIRMWARE-UPDATE", "onPercentFailed");
                        if (listener != null) {
                            listener.onProgress(-1, 0);
                        }

                    }

                    @Override
                    public void onCancelled() {
                        AppLogger.INSTANCE.log("FIRMWARE-UPDATE", "onAbortUpgrade");
                        if (listener != null) {
                            listener.onProgress(-1, 0);
                        }
                    }
                });
            }

            @Override
            public void onFailure() {
                AppLogger.INSTANCE.log("FIRMWARE-UPDATE", "onStartFailed   ");
                if (listener != null) {
                    listener.onProgress(-1, 0);
                }


            }

            @Override
            public void onTimeout() {
                AppLogger.INSTANCE.log("FIRMWARE-UPDATE", "onTimout   ");
                if (listener != null) {
                    listener.onProgress(-1, 0);
                }

            }

            @Override
            public void onStatus(UpdateStatus status, String message) {
                AppLogger.INSTANCE.log("FIRMWARE-UPDATE", "onUpdate   " + status.status);
                // Statuses 1 and 3 scale progress into the first and second thirds of the bar, 4
                // and 6 report 66, and 2 and 5 drop the device and report failure; any other
                // value, such as 0, reports nothing.
                if (status.status == 0) {
                    // nothing to report in state 0

                } else if (status.status == 1) {
                    // Download percent scaled into 0–33: a status.progress of 50 gives 50/100*33 =
                    // 16.5, which the cast truncates to 16.
                    int progress = (int) (status.progress * 1.0 / 100.0 * 33.0);
                    AppLogger.INSTANCE.log("FIRMWARE-UPDATE", "percent=" + progress);
                    if (listener != null) {
                        listener.onProgress(0, progress);
                    }

                } else if (status.status == 2) {
                    refreshDeviceState();
                    if (listener != null) {
                        listener.onProgress(-1, 0);
                    }

                } else if (status.status == 3) {
                    // Written bytes scaled into 33–66: 512 of 1024 gives 0.5*33 = 16.5, cast to
                    // 16, plus 33 sends 49. A totalSize of 0 makes the double quotient infinite or
                    // NaN, which the int cast turns into Integer.MAX_VALUE or 0, and adding 33 to
                    // Integer.MAX_VALUE wraps to a negative value.
                    int progress = (int) (status.writtenSize * 1.0 / status.totalSize * 33.0);
                    if (listener != null) {
                        listener.onProgress(0, progress + 33);
                    }

                } else if (status.status == 4) {
                    if (listener != null) {
                        listener.onProgress(0, 66);
                    }

                } else if (status.status == 5) {
                    refreshDeviceState();
                    if (listener != null) {
                        listener.onProgress(-1, 0);
                    }

                } else if (status.status == 6) {
                    // Status 6 finishes like onCompleted but starts neither the waiter nor the
                    // countdown, so no step 2 or -3 follows it.
                    refreshDeviceState();
                    if (listener != null) {
                        listener.onProgress(0, 66);
                        listener.onProgress(1, 66);
                    }
                }

            }

            @Override
            public void onError(UpdateStatus status, String error) {
                AppLogger.INSTANCE.log("FIRMWARE-UPDATE", "onUpdateFailed   ");
                if (listener != null) {
                    listener.onProgress(-1, 0);
                }

            }
        });
    }

    /**
     * Removes the device by uuid from the media service and the device registry, then tells
     * RightFragObservable that a device was removed; does nothing until startUpgrade has set
     * device.
     */
    private void refreshDeviceState() {
        if (device != null) {
            String uuid = device.uuid;
            WAApplication.mediaService.removeDevice(uuid);

            DeviceRegistry.getInstance().removeDeviceByUuid(uuid);
            RightFragObservable.getInstance().onDeviceRemoved();
        }
    }

    /**
     * Runs on its own thread after onCompleted and reads device, upgradeType and newVersion from
     * the enclosing updater. It ends on success or on an interrupt from stopUpgrade or the
     * countdown's onFinish; otherwise it keeps polling.
     */
    class DeviceReadyWaiter extends Thread {
        boolean running = true;

        @Override
        public void run() {
            super.run();

            // Polls every second until the device reappears, then every 0.5 s until its version or
            // build shows the upgrade took effect; an interrupt (stop or timeout) ends it.
            while (running) {
                DeviceItem fresh = DeviceRegistry.getInstance().findDevice(device.uuid);
                if (fresh != null) {
                    if (upgradeType == 1) {
                        // A device back with a different firmware string is not yet upgraded, so
                        // it sleeps half a second and looks again instead of taking the one-second
                        // sleep below.
                        if (!fresh.devStatus.firmware.equals(newVersion)) {
                            try {
                                Thread.sleep(500);
                            } catch (InterruptedException e) {
                                return;
                            }
                            continue;
                        }
                    } else if (upgradeType == 4) {
                        // A build still named "backup" means the switch has not taken effect yet.
                        if (fresh.devStatus.build.equals("backup")) {
                            try {
                                Thread.sleep(500);
                            } catch (InterruptedException e) {
                                return;
                            }
                            continue;
                        }
                    }


                    AppLogger.INSTANCE.log("FIRMWARE-UPDATE", "device got");
                    // Publishes the refreshed device as the app's lastDevice and sets deviceReady,
                    // so the countdown's next tick cancels it.
                    WAApplication.instance.lastDevice = fresh;
                    deviceReady = true;
                    running = false;

                    if (progressListener != null) {
                        // Step 2 means the upgraded device is back; it goes to progressListener,
                        // the listener passed to startUpgrade.
                        progressListener.onProgress(2, 0);
                    }
                    try {
                        // An interrupt during this short sleep is only printed; the thread returns
                        // either way.
                        Thread.sleep(20);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    return;

                }

                // No registry entry yet, so it polls once a second; an interrupt here ends the
                // thread without a report.
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
    }

    /**
     * Counts down 120 seconds in one-second ticks once onCompleted starts it, and fills the bar
     * from 66 to 99 percent while the waiter has not found the device.
     */
    class UpgradeTimeoutTimer extends CountDownTimer {
        public UpgradeTimeoutTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long l) {
            // Remaining time in whole seconds, truncated: l = 60500 gives 60.
            int seconds = (int) (l / 1000);

            if (!deviceReady) {
                if (progressListener != null) {
                    // Elapsed share of 120 seconds scaled into 66–99: with 60 seconds left,
                    // 60/120*33 + 66 = 82.5, rounded to 83; the first tick, near 119 seconds left,
                    // gives about 66.
                    int progress = Math.round((120 - seconds) / 120.0f * 33.0f + 66.0f);

                    progressListener.onProgress(0, progress);
                }
            }

            if (deviceReady) {
                // Stops the countdown from its own tick once the waiter has succeeded.
                countdownTimer.cancel();
            }
        }

        @Override
        public void onFinish() {
            // Setting deviceReady on timeout stops onTick reports; the waiter stops polling.
            deviceReady = true;
            if (waiter != null) {
                waiter.interrupt();
            }

            // Step -3 tells the listener that the device did not come back within 120 seconds.
            if (progressListener != null) {

                progressListener.onProgress(-3, 0);
            }
        }
    }
}
