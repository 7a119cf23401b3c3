/*
 * Hosts the music screen as three tabs (a left menu, a middle player page and a right page) and
 * ties them to app-wide state held in WAApplication and singleton notifiers. Tab 2 is the page
 * that showDeviceList, the back key, lost devices and slide messages all return to. The activity
 * observes AlbumInfoNotifier and RightFragObservable: a slide message switches to tab 2 on the UI
 * thread, and a firmware message opens DeviceForceUpgradeActivity. onResume restarts device sync
 * when WAApplication.needsRefresh is set, and that flag is cleared 500 ms later. Back presses
 * first unwind fragments, then move to tab 2, and exit only on a second press within two seconds.
 */
package com.galsaza.view.pagesmsccontent;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;

import com.skin.SkinStrings;
import com.galsaza.action.log.AppLogger;
import com.galsaza.app.ActivityStack;
import com.galsaza.app.WAApplication;
import com.galsaza.data.MusicCacheLoader;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.albuminfo.AlbumInfoNotifier;
import com.galsaza.model.albuminfo.AlbumMessage;
import com.galsaza.model.albuminfo.MessageAlbumType;
import com.galsaza.model.rightfrag_obervable.MessageDataItem;
import com.galsaza.model.rightfrag_obervable.MessageMenuRightFragObject;
import com.galsaza.model.rightfrag_obervable.RightFragEvent;
import com.galsaza.model.rightfrag_obervable.RightFragObservable;
import com.galsaza.service.DeviceRegistry;
import com.galsaza.utils.FirmwareUpdateWithApp.FirmwareUpdateState;
import com.galsaza.utils.PermissionDialogHelper;
import com.galsaza.view.pagesdevconfig.DeviceForceUpgradeActivity;
import com.galsaza.view.pagesmsccenter.MusicCenterState;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.mymusic.search.MyMusicPlayState;

import config.ThemeColors;

import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

public class MusicContentPagersActivity extends DeviceLoserFragmentActivity implements Observer {

    /**
     * Set false in onResume and true in onPause, so it tells whether the activity is between those
     * two calls. Being static, it is shared by every instance.
     */
    public static boolean paused = false;

    public static Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        }
    };

    /**
     * Set true the first time a firmware message is handled in update(). Nothing here resets it,
     * so later firmware messages are ignored while it stays true.
     */
    public static boolean firmwareUpgradeShown = false;

    /**
     * Passed to handleKeyEvent as its limit argument before onKeyDown does its own back-key
     * handling.
     */
    public static int keyCodeLimit = 10;
    /**
     * Time of the last back press that only showed the exit toast. It is reset to 0 after an exit,
     * so the next press starts a new two-second window.
     */
    long lastBackPressTime = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        WAApplication.loggingEnabled = true;

        initBackground();
        ActivityStack.getInstance().addActivity(this);

        // Both registrations make update() receive messages from these notifiers until they are
        // removed.
        AlbumInfoNotifier.getInstance().addObserver(this);
        RightFragObservable.getInstance().addObserver(this);

        Intent intent = getIntent();
        // When launched with the FROM_GBMAIN_MUSIC extra, its text is shown as a toast, and a
        // loading dialog is shown and then hidden after 1000 ms.
        if (intent != null && intent.hasExtra("FROM_GBMAIN_MUSIC")) {
            WAApplication.instance.showToast(this, true, intent.getStringExtra("FROM_GBMAIN_MUSIC"));
            WAApplication.instance.toggleLoadingDialog(this, true, SkinStrings.getString("content_Please_wait"));
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    WAApplication.instance.toggleLoadingDialog(MusicContentPagersActivity.this, false, "");
                }
            }, 1000);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        paused = false;
        LinkDeviceAddActivity.inSettingFlow = false;
        ((WAApplication) getApplication()).acquireMulticastLock();
        // When needsRefresh is set, the screen jumps to tab 2 and device sync restarts;
        // resetPlaybackState clears the flag after its delay.
        if (WAApplication.needsRefresh) {

            showDeviceList(true);
            resetPlaybackState();
        }
        // Runs on every resume, so the location dialog comes back each time until the permission
        // is granted.
        checkLocationPermission();
    }

    private void checkLocationPermission() {
        // Checks ACCESS_COARSE_LOCATION: a missing grant shows the helper dialog, and a granted
        // one dismisses it.
        int stateFineLocation = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION);
        if (stateFineLocation != PackageManager.PERMISSION_GRANTED) {
            AppLogger.log("MUZO-UI", "locationPermission ++++");
            PermissionDialogHelper.showLocationDialog(this);

        } else {
            AppLogger.log("MUZO-UI", "locationPermission ----");
            PermissionDialogHelper.dismissDialog();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onPause() {
        paused = true;

        // The dialog is dismissed on pause only while the permission is still missing; the next
        // onResume shows it again.
        int stateFineLocation = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION);
        if (stateFineLocation != PackageManager.PERMISSION_GRANTED) {
            AppLogger.log("MUZO-UI", "locationPermission ----");
            PermissionDialogHelper.dismissDialog();
        }
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    public void refreshContent() {
        BottomPlayPagerFragment.refreshPlayControl(this);
    }

    @Override
    protected void onDestroy() {
        // Destroying this activity also releases app resources and exits the whole application,
        // not just this screen.
        super.onDestroy();
        AlbumInfoNotifier.getInstance().deleteObserver(this);
        WAApplication.instance.releaseResources();
        WAApplication.instance.exitApplication();

    }

    @Override
    protected int addTabs(List<TabInfo> tabList) {

        // Tab indices 0, 1 and 2 are the values showLeftPage, showMiddlePage and showDeviceList
        // pass to selectTab.
        tabList.add(new TabInfo(0, "left_page", MenuContentFragment.class));
        tabList.add(new TabInfo(1, "middle_page", BottomPlayPagerFragment.class));
        tabList.add(new TabInfo(2, "right_page", MenuContentRightFragment.class));
        // Returns 2, the index of the right_page tab.
        return 2;
    }

    /**
     * Called from onCreate before the observers are registered; it colours the background and
     * starts the cache load thread.
     */
    public void initBackground() {
        backgroundView.setBackgroundColor(ThemeColors.backgroundColor);
        loadMusicCache();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // handleKeyEvent gets the first chance at every key; when it consumes the key, true is
        // returned at once.
        boolean ret = handleKeyEvent(keyCode, keyCodeLimit, event);
        if (ret) {
            return ret;
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Both branches follow the same steps. While the panel is not collapsed and
            // MusicCenterState.active is set, the first step goes through
            // BottomPlayPagerFragment.setPanelExpanded instead of popping the back stack.
            if (!BottomPlayPagerFragment.panelCollapsed && MusicCenterState.active) {
                if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                    showFragment(false);

                    return false;
                } else {
                    // Outside tab 2, back first moves to tab 2 rather than counting toward exit.
                    if (currentTab != 2) {
                        selectTab(2);
                        return false;
                    } else {
                        long current = System.currentTimeMillis();

                        // Example: a first press at 10000 ms stores 10000 and shows the toast. A
                        // press at 11500 ms gives 1500, which is at most 2000, so the app exits. A
                        // press at 12500 ms gives 2500, so it stores 12500 and toasts again.
                        if (current - lastBackPressTime <= 2000) {

                            lastBackPressTime = 0;
                            WAApplication.instance.releaseResources();
                            WAApplication.instance.exitApplication();
                            return true;
                        } else {

                            lastBackPressTime = current;
                            WAApplication.instance.showToast(this, true, SkinStrings.getString("content_Exit_application__please_press_Back_Key_again"));
                            return true;
                        }
                    }
                }
            } else {
                if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                    getSupportFragmentManager().popBackStack();

                    return false;
                } else {
                    if (currentTab != 2) {
                        selectTab(2);
                        return false;
                    } else {
                        long current = System.currentTimeMillis();

                        if (current - lastBackPressTime <= 2000) {

                            lastBackPressTime = 0;
                            WAApplication.instance.releaseResources();
                            WAApplication.instance.exitApplication();
                            return true;
                        } else {

                            lastBackPressTime = current;
                            WAApplication.instance.showToast(this, true, SkinStrings.getString("content_Exit_application__please_press_Back_Key_again"));
                            return true;
                        }
                    }
                }
            }
        }
        // Reached only for non-back keys that handleKeyEvent did not consume, so it returns false.
        return ret;
    }

    public void showLeftPage(boolean animation) {
        selectTab(0);
    }

    public void showMiddlePage(boolean animation) {
        selectTab(1);
    }

    public void showDeviceList(boolean animation) {
        selectTab(2);
    }

    public void showFragment(boolean needAnimation) {
        BottomPlayPagerFragment.setPanelExpanded(this, needAnimation);
    }

    /**
     * The screen returns to the device list when no device is selected, or when the selected
     * device is no longer registered and the registry is empty. It stays put if the selected
     * device is still registered or any other device remains.
     */
    @Override
    protected void onDeviceLost() {
        super.onDeviceLost();
        DeviceItem selectedDevice = WAApplication.instance.selectedDevice;
        if (selectedDevice == null) {
            showDeviceList(true);
            return;
        }
        if (com.galsaza.service.DeviceRegistry.getInstance().containsDevice(selectedDevice)) {
            return;
        }
        if (com.galsaza.service.DeviceRegistry.getInstance().getDeviceCount() > 0) {
            return;
        }
        showDeviceList(true);
    }

    /**
     * Marks a sync as pending and refreshes the service manager if one exists. After 500 ms it
     * clears the loading flags, the string cache and needsRefresh, then signals a device-added
     * event to the right tab.
     */
    private void resetPlaybackState() {
        WAApplication.hasPendingSync = true;
        WAApplication app = (WAApplication) getApplication();
        if (app.serviceManager != null) {
            app.serviceManager.refresh();
        }
        final long delay = 500;
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Must run before stringCache.clear(), because clearLoadingState walks the cache
                // keys to find devices.
                clearLoadingState();
                WAApplication.hasPendingSync = false;
                WAApplication.stringCache.clear();
                WAApplication.needsRefresh = false;
                RightFragObservable.getInstance().onDeviceAdded();
            }
        }, delay);
    }

    private void clearLoadingState() {
        // Keys of stringCache are used as device uuids. Keys with no matching registered device
        // are skipped.
        Set<String> uuids = WAApplication.stringCache.keySet();
        for (String uuid : uuids) {
            DeviceItem device = com.galsaza.service.DeviceRegistry.getInstance().findDevice(uuid);
            if (device != null) {
                device.needLoading = false;
            }
        }

    }

    public void returnToMenu() {
        showFragment(true);
    }

    /**
     * Each call creates its own Timer, and the task runs on that Timer's background thread 8000 ms
     * later. It shows the load-fail toast unless there is no selected device, no devInfoExt, or no
     * albumInfo, or the source type contains TuneIn.
     */
    public void scheduleLoadFailCheck() {
        final long waitTime = 8000;

        Timer t = new Timer();
        t.schedule(new TimerTask() {
            public void run() {

                DeviceItem selItem = WAApplication.instance.selectedDevice;

                if (selItem == null)
                    return;
                if (selItem.devInfoExt == null)
                    return;

                if (selItem.devInfoExt.albumInfo == null)
                    return;

                if (selItem.devInfoExt.albumInfo.getSourceType().contains("TuneIn")) {
                    return;
                }

                WAApplication.instance.showToastDuration(MusicContentPagersActivity.this, true, SkinStrings.getString("playview_Load_fail"), Gravity.CENTER);
            }
        }, waitTime);

    }

    /**
     * The first loop pops entries immediately until the stack is empty or a pop throws. The second
     * loop queues asynchronous pops for any entries still left, for example after an exception
     * stopped the first loop.
     */
    public synchronized void popAllFragments() {
        FragmentManager fm = getSupportFragmentManager();
        if (fm == null)
            return;

        while (fm != null && fm.getBackStackEntryCount() > 0) {
            try {

                fm.popBackStackImmediate();
            } catch (Exception e) {
                e.printStackTrace();
                break;
            }
        }

        for (int remaining = fm.getBackStackEntryCount(); remaining > 0; remaining--) {
            try {
                fm.popBackStack();
            } catch (Exception e) {
                e.printStackTrace();
                break;
            }
        }
    }


    /**
     * On a new thread, it asks MusicCacheLoader for the range starting at the current cache size.
     * For example, with 120 entries it requests 120 to 420, then merges the result into the static
     * musicCache.
     */
    private void loadMusicCache() {
        new Thread() {
            @Override
            public void run() {
                int iCount = MyMusicPlayState.musicCache.size();
                Map<String, String> map = MusicCacheLoader.load(iCount, iCount + 300);
                MyMusicPlayState.musicCache.putAll(map);
            }
        }.start();

    }

    /**
     * May be called on the notifier's thread, so the tab change is posted to uiHandler rather than
     * made directly.
     */
    @Override
    public void update(Observable arg0, Object arg1) {
        // AlbumMessage
        if (arg1 instanceof AlbumMessage) {
            if (((AlbumMessage) arg1).getType() == MessageAlbumType.TYPE_SLIDE_TO_DEVICELIST) {

                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        selectTab(2);

                    }
                });
            }
        } else if (arg1 instanceof MessageMenuRightFragObject) {
            MessageMenuRightFragObject message = (MessageMenuRightFragObject) arg1;
            if (message.getType().action.equals(RightFragEvent.Action_Update_Firmware_Fabriq)) {
                // The upgrade screen is skipped while an update is in progress or after one was
                // already shown. The shown flag is set before the handler check, so a null
                // uiHandler also blocks later messages.
                if (FirmwareUpdateState.updating) {
                    return;
                }
                if (firmwareUpgradeShown)
                    return;
                firmwareUpgradeShown = true;
                if (uiHandler == null) {
                    return;
                }

                // The speaker named by the message's uuid is stored as lastDevice before
                // DeviceForceUpgradeActivity starts with "from" set to "music".
                DeviceItem newDevice = DeviceRegistry.getInstance().findDevice(((MessageDataItem) message.getMessage()).strDevUUID);
                WAApplication.instance.lastDevice = newDevice;
                Intent intent = new Intent(MusicContentPagersActivity.this, DeviceForceUpgradeActivity.class);
                intent.putExtra("from", "music");
                startActivity(intent);
            }
        }

    }

}
