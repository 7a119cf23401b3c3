/*
 * Drives the step of the add-device flow where the user picks a Wi-Fi network for the speaker held
 * in WAApplication.instance.lastDevice. loadDevices reads the device's current ESSID and its
 * scanned access-point list, sorts that list and shows it. A tap leads through
 * askPasswordAndConnect to connectToNetwork, which sends the network choice to the device. After a
 * delay it checks the phone's own connection and, if that check fails, starts DeviceScanner runs
 * that lead back into loadDevices. The main-thread handler carries these delayed steps and the
 * refresh-spinner reset, and onResume clears everything queued on it. Finish polls the device
 * registry on a Timer until the device appears or five attempts run out.
 */
package com.galsaza.view.pagesmsccontent.easylink.linkconfig;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.skin.SkinStrings;
import com.galsaza.storage.WifiPasswordStore;
import com.galsaza.action.DeviceCommands;
import com.galsaza.action.WifiConnector;
import com.galsaza.adapter.WifiListAdapter;
import com.galsaza.app.ActivityStack;
import com.galsaza.app.WAApplication;
import com.galsaza.model.ApScanItem;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.DeviceProperty;
import com.galsaza.qasplayer.R;
import com.galsaza.service.DeviceRegistry;
import com.galsaza.utils.DeviceScanner;
import com.galsaza.utils.SsidUtils;
import com.galsaza.utils.VolumeControl;
import com.galsaza.utils.WifiUtils;
import com.galsaza.view.custom_view.RefreshLayout;
import com.galsaza.view.dlg.RepeatPasswordDialog;
import com.galsaza.view.pagesdevcenter.AliasSettingActivity;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicInteger;

public class LinkConnectFragment extends LinkStepBaseFragment {


    private View contentView = null;
    private WifiPasswordStore passwordStore;
    private DeviceScanner deviceScanner;
    private ListView listView;
    /**
     * True while a pull-to-refresh is running; loadDevices reads it to skip the loading dialog,
     * and message 0 on the handler clears it.
     */
    private boolean refreshing = false;

    public RefreshLayout refreshLayout;
    /**
     * Main-looper handler that runs the delayed connect check, the refresh reload and the retry
     * scan. Message 0 clears the refreshing flag and stops the spinner; loadDevices sends it on
     * both success and error.
     */
    Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                refreshing = false;
                if (refreshLayout != null) refreshLayout.setRefreshing(false);
            }
        }
    };

    private WifiListAdapter deviceAdapter;
    private Resources resources = null;
    private ImageView wifiMidBox = null;

    /**
     * The inflated view is cached across calls, so on a repeat call it is first detached from its
     * old parent, because Android will not add a view that already has a parent.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.frag_new_link_connect_network, null);
        } else {
            ViewGroup parent = (ViewGroup) contentView.getParent();
            if (parent != null)
                parent.removeView(contentView);
        }
        // The order matters: initViews fills listView, refreshLayout and wifiMidBox, which
        // bindListeners and refreshHeader (inside initData) use next.
        initViews();
        bindListeners();
        initData();
        setupListeners(contentView);
        return contentView;
    }

    public void initViews() {
        resources = WAApplication.instance.getResources();
        listView = contentView.findViewById(R.id.vlist);
        wifiMidBox = contentView.findViewById(R.id.wifi_midbox);
        refreshLayout = contentView.findViewById(R.id.swipe_layout);

        setPrevButtonText(contentView, SkinStrings.formatLabel(SkinStrings.getString("adddevice_BACK")));
        setNextButtonText(contentView, SkinStrings.getString("adddevice_Finish"));


    }

    public void bindListeners() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter is read back from the list view, so the position indexes the sorted
                // list that loadDevices last installed.
                WifiListAdapter adapter = (WifiListAdapter) listView.getAdapter();
                ApScanItem cur = adapter.getWifiItems().get(position);
                askPasswordAndConnect(cur, getActivity());
            }
        });
        if (refreshLayout != null) {
            refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // Setting the flag first makes the delayed loadDevices(false) skip the loading
                    // dialog, because the swipe spinner already shows progress; the 500 ms post
                    // runs on the main handler.
                    refreshing = true;
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            loadDevices(false);
                        }
                    }, 500);
                }
            });
        }

    }

    public void initData() {
        refreshHeader();
        // The password store and scanner are created here and not in the constructor because both
        // take the host activity.
        passwordStore = new WifiPasswordStore(getActivity());

        deviceScanner = new DeviceScanner(getActivity());
        VolumeControl.setVolumeStreamMusic(getActivity());
    }

    public void refreshHeader() {
        // The header can be refreshed before any view exists, so it returns quietly in that case.
        if (contentView == null)
            return;
        TextView tv = contentView.findViewById(R.id.txt_network_label_head);
        if (tv != null) tv.setText(SkinStrings.getString("dev_select_network"));
        Drawable d = SkinStrings.getDrawable(WAApplication.instance, 0, "icon_wifi_link_bg");
        wifiMidBox.setImageDrawable(d);
    }

    private void askPasswordAndConnect(final ApScanItem item, final Activity context) {

        // Any encry value other than exactly "NONE" counts as encrypted and leads to the password
        // dialog; only "NONE" connects at once with an empty password.
        boolean bEncry = !item.encry.equals("NONE");
        DeviceItem lastDevice = WAApplication.instance.lastDevice;
        if (bEncry) {
            final String ssid = SsidUtils.decodeSsid(item.ssid);
            // The SSID is decoded before the lookup, so passwords are stored and found under the
            // readable name, and a stored one pre-fills the dialog.
            String savedPwd = passwordStore.getPassword(ssid);
            if (savedPwd == null)
                savedPwd = "";
            final RepeatPasswordDialog dialog = new RepeatPasswordDialog(getActivity(), savedPwd, lastDevice.Name);
            dialog.setPromptText(SkinStrings.getString("connectap") + "" +
                    SkinStrings.getString("wifi_link_appwd_inputer") + ssid + SkinStrings.getString("wifi_link_appwd_inputer_end"));
            dialog.setListener(new RepeatPasswordDialog.PasswordDialogListener() {
                @Override
                public void onCancel() {
                    dialog.dismiss();
                }

                @Override
                public void onConfirm(boolean confirmed, String password) {
                    // Null, empty and anything under five characters are rejected alike: "abcd"
                    // (4) shows the toast, and "abcde" (5) is saved and used. The dialog is
                    // dismissed either way, so after a rejection the user must tap the network
                    // again.
                    if (password == null || password.length() == 0 || password.length() < 5) {
                        WAApplication.instance.showToast(context, true, SkinStrings.getString("adddevice_Password_length_needs_to_be_at_least_5_characters"));
                    } else {
                        // The password is stored before connecting, so the next prompt for this
                        // SSID is pre-filled even if the connection later fails.
                        passwordStore.savePassword(ssid, password);
                        connectToNetwork(item, password);
                    }
                    dialog.dismiss();
                }
            });
            dialog.show();
        } else {
            connectToNetwork(item, "");
        }
    }

    /**
     * Shows the loading dialog, sends the chosen network and password to lastDevice with
     * WifiConnector.connectAp, then checks the result two seconds later on the main handler.
     */
    private void connectToNetwork(final ApScanItem apItem, String password) {
        // 背景变暗
        WAApplication.instance.toggleLoadingDialog(getActivity(), true, SkinStrings.getString("ap_config_going"));

        // 发出指令到需要配置的设备
        WifiConnector.connectAp(
                WAApplication.instance.lastDevice, apItem, password, null);

        // 保存连接的SSID
        connectingSsid = apItem.ssid;

        // 定时扫描看是否连接上了
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // After two seconds it checks whether the phone itself is on the chosen SSID. If
                // it is, success is shown and the dialog is closed; if not, it scans for a device
                // named after that SSID.
                String connectedSsid = SsidUtils.decodeSsid(apItem.ssid);
                if (DeviceScanner.isConnectedToSsid(WAApplication.instance, connectedSsid)) {
                    WAApplication.instance.showToast(getActivity(), true, SkinStrings.getString("adddevice_Success"));
                    handler.post(cancelConnectTask);
                } else {
                    String txt = SkinStrings.getString("wifi_switch_to_start") + "\n" + connectedSsid + ", " + SkinStrings.getString("adddevice_Please_wait");
                    WAApplication.instance.toggleLoadingDialog(getActivity(), true, txt);

                    // A single, non-continuous scan; retryScanListener then hands every outcome,
                    // whether found, failed or timed out, to retryConnect.
                    deviceScanner.setContinuous(false);
                    deviceScanner.setScanListener(retryScanListener);
                    DeviceItem deviceItem = new DeviceItem();
                    deviceItem.ssidName = connectedSsid;
                    deviceItem.Name = connectedSsid;
                    deviceScanner.startScan(deviceItem);
                    // Clears every pending post on the handler, including any queued refresh
                    // reload and the cancel task, so no stale step runs after the scan starts.
                    handler.removeCallbacksAndMessages(null);
                    handler.removeCallbacks(cancelConnectTask);
                }

            }
        }, 2000);
    }

    /**
     * Only hides the loading dialog; it is posted when the phone is already on the target network.
     */
    Runnable cancelConnectTask = new Runnable() {
        @Override
        public void run() {
            WAApplication.instance.toggleLoadingDialog(getActivity(), false, null);
        }
    };

    /**
     * All three outcomes of the first scan are treated the same way: each moves on to
     * retryConnect.
     */
    private DeviceScanner.DeviceScanListener retryScanListener = new DeviceScanner.DeviceScanListener() {
        @Override
        public void onSearchFailed(DeviceItem deviceItem) {
            retryConnect();
        }

        @Override
        public void onDeviceFound(DeviceItem deviceItem) {
            retryConnect();
        }

        @Override
        public void onSearchTimeout(DeviceItem deviceItem) {
            retryConnect();
        }
    };

    /**
     * Used by the continuous scan in retryConnect. Only a found device matters: it posts
     * loadDevices(false), whose result hides the dialog that retryConnect showed. Failure and
     * timeout are ignored.
     */
    private DeviceScanner.DeviceScanListener scanListener = new DeviceScanner.DeviceScanListener() {
        @Override
        public void onSearchFailed(DeviceItem deviceItem) {

        }

        @Override
        public void onDeviceFound(DeviceItem deviceItem) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    loadDevices(false);
                }
            });
        }

        @Override
        public void onSearchTimeout(DeviceItem deviceItem) {

        }
    };
    private String connectingSsid = null;

    /**
     * Runs on the main handler. It shows a waiting message with lastDevice's name, then restarts
     * the scanner in continuous mode for lastDevice with scanListener, so the list reloads once
     * the device is seen again.
     */
    private void retryConnect() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                DeviceItem deviceItem = WAApplication.instance.lastDevice;
                String txt = SkinStrings.getString("wifi_switch_to_start") + "\n" + deviceItem.Name + ", " + SkinStrings.getString("adddevice_Please_wait");
                WAApplication.instance.toggleLoadingDialog(getActivity(), true, txt);

                deviceScanner.setContinuous(true);
                deviceScanner.setScanListener(scanListener);
                deviceScanner.startScan(deviceItem);
                handler.removeCallbacksAndMessages(null);
                handler.removeCallbacks(cancelConnectTask);
            }
        });
    }

    private void loadDevices(boolean showLoading) {
        // The loading dialog shows only for a non-refresh load that asks for it: onResume passes
        // true, while the swipe and scan paths pass false.
        if (!refreshing && showLoading)
            WAApplication.instance.toggleLoadingDialog(getActivity(), true, SkinStrings.getString("adddevice_Please_wait"));

        // Two requests in a chain: the device's properties give the SSID it is connected to, and
        // only then is its access-point list fetched, so the list can mark and place that SSID.
        DeviceCommands.fetchDeviceProperty(
                WAApplication.instance.lastDevice,
                new DeviceCommands.PropertyCallback() {
                    @Override
                    public void onResult(String prefix, DeviceProperty property) {
                        // Both callbacks send message 0 at once, so the swipe spinner stops as
                        // soon as the property reply arrives, before the list loads.
                        handler.sendEmptyMessage(0);
                        final String connectedSsid = SsidUtils.decodeSsid(property.essid);
                        DeviceCommands.getApList(WAApplication.instance.lastDevice, new DeviceCommands.ApListCallback() {
                            @Override
                            public void onResult(String navigation, List<ApScanItem> items) {
                                // A linear search for the device's connected SSID among the
                                // scanned entries, comparing decoded SSIDs and stopping at the
                                // first match.
                                boolean bfind = false;
                                deviceAdapter = new WifiListAdapter(getActivity());
                                for (int j = 0; j < items.size(); j++) {
                                    ApScanItem curItem = items.get(j);
                                    String ssid = SsidUtils.decodeSsid(curItem.ssid);
                                    if (connectedSsid.equals(ssid)) {
                                        bfind = true;
                                        break;
                                    } else {
                                        continue;
                                    }
                                }
                                if (!bfind) {
                                    // When the connected network is missing from the scan and the
                                    // SSID is not empty, a placeholder entry is put at index 0 so
                                    // the current network still appears.
                                    if (null == connectedSsid || connectedSsid.length() <= 0) {

                                    } else {
                                        ApScanItem tempitem = new ApScanItem();
                                        tempitem.ssid = connectedSsid;
                                        tempitem.bssid = "";
                                        // An RSSI of 100 puts this entry ahead of any weaker entry
                                        // in the sort below, if it passes the BSSID filter.
                                        tempitem.rssi = 100;
                                        tempitem.channel = 1;
                                        tempitem.auth = "OPEN";
                                        tempitem.encry = "";
                                        items.add(0, tempitem);
                                    }
                                }
                                // Drop entries whose BSSID is invalid
                                List<ApScanItem> apList = new ArrayList<>();
                                // Only entries whose BSSID WifiUtils accepts as valid are copied
                                // into apList; the rest are left out of the shown list.
                                for (int i = 0; i < items.size(); i++) {
                                    ApScanItem item = items.get(i);
                                    SsidUtils.decodeSsid(items.get(i).ssid);
                                    if (!WifiUtils.isInvalidBssid(items.get(i).bssid)) {
                                        apList.add(item);
                                    }
                                }
                                // Sort by signal strength, strongest first
                                ApScanItem[] aslist = apList.toArray(new ApScanItem[0]);
                                // An in-place exchange sort. Each slot i is compared with every
                                // later slot j, and they swap when j has the stronger RSSI, or the
                                // same RSSI and i's SSID sorts lower. So RSSI falls down the list
                                // and ties go in reverse string order. Example: (60,"A"),
                                // (80,"B"), (80,"C") becomes (80,"C"), (80,"B"), (60,"A").
                                for (int i = 0; i < aslist.length; i++) {
                                    for (int j = i; j <= aslist.length - 1; j++) {
                                        if (aslist[i].rssi < aslist[j].rssi) {
                                            ApScanItem temp = aslist[i];
                                            aslist[i] = aslist[j];
                                            aslist[j] = temp;
                                        } else if (aslist[i].rssi == aslist[j].rssi) {
                                            if (aslist[i].ssid.compareTo(aslist[j].ssid) < 0) {
                                                ApScanItem temp = aslist[j];
                                                aslist[j] = aslist[i];
                                                aslist[i] = temp;
                                            }
                                        }
                                    }
                                }
                                // A new adapter is built and filled on every load and then set on
                                // the list on the UI thread, so the list view never sees a
                                // half-filled adapter. The selected SSID lets the adapter mark the
                                // device's current network.
                                deviceAdapter.setWifiItems(Arrays.asList(aslist));
                                deviceAdapter.setSelectedSsid(connectedSsid);
                                ((Activity) listView.getContext()).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        listView.setAdapter(deviceAdapter);
                                    }
                                });
                                // The dialog is closed on success and on both error paths, so no
                                // outcome leaves it open.
                                WAApplication.instance.toggleLoadingDialog(getActivity(), false, null);
                            }

                            @Override
                            public void onError(Throwable error) {
                                WAApplication.instance.toggleLoadingDialog(getActivity(), false, null);
                            }
                        });
                    }

                    @Override
                    public void onError(Throwable error) {
                        // A failed property read still stops the spinner and closes the dialog;
                        // the list keeps whatever it showed before.
                        handler.sendEmptyMessage(0);
                        WAApplication.instance.toggleLoadingDialog(getActivity(), false, null);
                    }
                });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every pending handler task is dropped before reloading, so delayed connect checks or
        // scans from before the pause do not run on the returned page.
        handler.removeCallbacksAndMessages(null);
        handler.removeCallbacks(cancelConnectTask);
        loadDevices(true);
    }


    @Override
    public void onPrevClicked() {
        // Back goes to the device-settings step, not the step before in the flow.
        super.onPrevClicked();
        ((LinkDeviceAddActivity) getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_NEW_DEVICES_SETTING);
    }

    @Override
    public void onNextClicked() {
        super.onNextClicked();
        // Five attempts; the running flag is set but never read by the polling task.
        CountdownTimer cou = new CountdownTimer(5);
        cou.setRunning(true);
        cou.startPolling();
    }

    /**
     * A Timer whose task counts attempts in an AtomicInteger; the task runs on the Timer's own
     * thread.
     */
    private final class CountdownTimer extends Timer {
        private int maxAttempts = 5;
        AtomicInteger attemptCount = new AtomicInteger(0);
        private boolean running = false;

        public CountdownTimer(int _maxAttempts) {
            this.maxAttempts = _maxAttempts;
        }

        public void setRunning(boolean running) {
            this.running = running;
        }

        //轮询是否绑定成功
        public void startPolling() {
            // It starts at once and repeats every 3000 ms, so the five attempts fall at about 0,
            // 3, 6, 9 and 12 seconds.
            this.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    // Once the page is left there is no activity to finish, so the polling stops.
                    if (getActivity() == null) {
                        cancel();
                        return;
                    }
                    // Attempts 1 to 4 search the registry; attempt 5 fails at once because 5 < 5
                    // is false, so there are four searches before failing at about 12 seconds.
                    int attemptSoFar = attemptCount.addAndGet(1);
                    if (attemptSoFar < maxAttempts) {
                        String txt = SkinStrings.getString("adddevice_Connecting___");
                        WAApplication.instance.toggleLoadingDialog(getActivity(), true, txt);

                        DeviceItem old = WAApplication.instance.lastDevice;
                        boolean bfound = false;
                        // Looks for a master device whose SSID name matches lastDevice's after
                        // quotes are trimmed. The first match replaces lastDevice, so later
                        // screens use the registry's entry.
                        Iterator<DeviceItem> iterator = DeviceRegistry.getInstance().getMasterDevices().iterator();
                        while (iterator.hasNext()) {
                            DeviceItem item = iterator.next();
                            if (item != null && WAApplication.trimQuotes(item.ssidName)
                                    .equals(WAApplication.trimQuotes(old.ssidName))) {
                                WAApplication.instance.lastDevice = item;
                                bfound = true;
                                break;
                            }
                        }
                        if (bfound) {
                            // Inside the task body, cancel() is the TimerTask's own method, so it
                            // stops further runs of this task and leaves the Timer object in
                            // place.
                            cancel();
                            WAApplication.instance.toggleLoadingDialog(getActivity(), false, null);
                            if (null != WAApplication.instance.lastDevice) {
                                DeviceItem deviceItem = WAApplication.instance.lastDevice;
                                // A device whose name still equals its SSID, or is blank, has not
                                // been renamed, so the alias screen opens next and the add
                                // activity closes.
                                if (deviceItem.ssidName.equals(deviceItem.Name) || deviceItem.Name.trim().length() == 0) {
                                    startActivity(new Intent((LinkDeviceAddActivity) getActivity(), AliasSettingActivity.class));
                                    ((LinkDeviceAddActivity) getActivity()).overridePendingTransition(R.anim.slide_up_in, R.anim.slide_down_out);
                                    ((LinkDeviceAddActivity) getActivity()).finish();
                                    return;
                                }
                            }
                            // Otherwise both the current activity and the add-device activity on
                            // the stack are finished, ending the flow.
                            getActivity().finish();
                            ActivityStack.getInstance().finishActivity(LinkDeviceAddActivity.class);
                        }
                    } else {
                        // After the attempts run out, polling stops, a failure toast is shown and
                        // the flow closes the same way as on success.
                        cancel();
                        WAApplication.instance.toggleLoadingDialog(getActivity(), false, null);
                        String txt = SkinStrings.getString("adddevice_Fail");
                        WAApplication.instance.showToast(getActivity(), true, txt);
                        getActivity().finish();
                        ActivityStack.getInstance().finishActivity(LinkDeviceAddActivity.class);
                    }
                }
            }, 0, 3000);
        }
    }
}
