/*
 * Shows the Wi-Fi networks that the speaker being added (WAApplication's lastDevice) reports from
 * its own scan, preselects the network it is already on, and hands the chosen network to
 * LinkDeviceAddActivity. Creating the view calls requestApList, which shows a waiting dialog and
 * asks DeviceCommands for the AP list; apListCallback then passes the result to showApList. A
 * swipe refresh repeats the request without the dialog. showApList builds, filters and sorts the
 * list on the main thread, installs it in the adapter and marks the device's current network. The
 * chosen network is shared through the static LinkDeviceAddActivity.currentDeviceModel, which
 * Continue reads to pick the next step.
 */
package com.galsaza.view.pagesmsccontent.easylink.directez3;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.galsaza.action.DeviceCommands;
import com.galsaza.action.log.AppLogger;
import com.galsaza.adapter.WifiListAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.ApScanItem;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.DeviceProperty;
import com.galsaza.qasplayer.R;
import com.galsaza.utils.SsidUtils;
import com.galsaza.utils.WifiUtils;
import com.galsaza.view.custom_view.RefreshLayout;
import com.galsaza.view.dlg.WaitingDialog;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.easylink.direct.EasyLinkBaseFragment;

import com.skin.SkinStrings;
import com.skin.SkinViews;
import config.ThemeColors;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Step of the add-device flow that must be hosted by LinkDeviceAddActivity, since Continue casts
 * getActivity() to it.
 */
@SuppressLint("ValidFragment")
public class SelectIntentWifiFragment extends EasyLinkBaseFragment {

    /**
     * Set by loadCurrentDevice to lastDevice; the requests below read
     * WAApplication.instance.lastDevice directly instead of this field.
     */
    DeviceItem device = null;
    View rootView;
    TextView titleLabel;
    TextView subtitleLabel;
    ListView listView;
    Button continueButton;
    RefreshLayout refreshLayout;
    WifiListAdapter wifiAdapter;

    /**
     * Created in onCreate, and again in requestApList if still null; only the handler's message 1
     * dismisses it.
     */
    WaitingDialog loadingDialog = null;
    /**
     * True from a swipe until message 0 arrives; while it is set, requestApList does not show the
     * waiting dialog even when asked to.
     */
    boolean refreshing = false;

    
    /**
     * Normalized ESSID of the network the device is currently on, taken from its status or from
     * propertyCallback; it drives the placeholder first row, the preselected position and
     * selectCurrentAp.
     */
    private String currentEssid = "";
    
    

    /**
     * Bound to the main looper so UI work from the DeviceCommands callbacks runs on the UI thread.
     * Message 1 dismisses the waiting dialog if it is showing; message 0 ends the swipe refresh
     * state and stops the spinner. Failure paths send both.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    break;
                case 0:
                    refreshing = false;

                    if (refreshLayout != null) {
                        refreshLayout.setRefreshing(false);
                    }
                    
                    
                    break;
                default:
                    break;
            }
        }
    };
    
    

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Built here so the first requestApList, started from onCreateView, can show it.
        loadingDialog = new WaitingDialog(getActivity(), R.style.CustomDialog);
        loadingDialog.setLabel(SkinStrings.getString("adddevice_Loading____"), ThemeColors.dialogTextColor);
    }
    
    
    

    public SelectIntentWifiFragment() {

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        
        // The inflated view is kept across view recreation, but loadModels, the listeners and the
        // AP request still run again each time.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_directez3_select_intent_wifi, null);
        } // if

        // loadModels must run first: setListeners dereferences listView and continueButton, which
        // only loadModels looks up.
        loadModels();

        setListeners();
        
        loadCurrentDevice();
        
        bindButtons(rootView);
        return rootView;
    }

    public void loadModels() {
        titleLabel = (TextView)rootView.findViewById(R.id.tv_label1);
        subtitleLabel = (TextView)rootView.findViewById(R.id.tv_label2);
        listView = (ListView) rootView.findViewById(R.id.vlist);
        continueButton = (Button)rootView.findViewById(R.id.btn_continue);
        refreshLayout = (RefreshLayout) rootView.findViewById(R.id.swipe_layout);
        
        setPrevVisibleOrInvisible(rootView, false);
        setNextVisibleOrInvisible(rootView, false);
        setTitle(rootView, SkinStrings.getString("adddevice_Speaker_network").toUpperCase());
        
        continueButton.setText(SkinStrings.getString("adddevice_Continue"));
        
        // The adapter is reused across view recreation like rootView; it is attached to listView
        // only once a list arrives in showApList.
        if (wifiAdapter == null) {
            wifiAdapter = new WifiListAdapter(getActivity());
        }

        if (titleLabel != null)
        {
            String strTitle = SkinStrings.getString("adddevice_Please_choose_from_the_list_of_available_networks");
            SkinViews.setText(titleLabel, strTitle, 0);
        }
        
        if (subtitleLabel != null)
        {
            String strTitle;
            
            {
                String strTitle2 = SkinStrings.getString("title_dev_add");
                // The format string takes the title_dev_add string as its single argument.
                strTitle = String.format(SkinStrings.getString("adddevice_____requires_a_2_4GHz_network_"), strTitle2);
            }
            SkinViews.setText(subtitleLabel, strTitle, 0);
        }

        // Forced load: shows the blocking dialog unless a swipe refresh is already running.
        requestApList(true);
    }


    
    
    public void setListeners()
    {
        if (refreshLayout != null) {
            refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    
                    // The flag keeps the dialog hidden because the pull-to-refresh spinner already
                    // shows progress. The request is deferred by 500 ms on the main handler.
                    refreshing = true;
                    
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            requestApList(false);
                        } // run()
                    }, 500);
                } // onRefresh()
            });
        } // if

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Reads the adapter back from listView; it is the wifiAdapter field once
                // showApList has attached it.
                WifiListAdapter wifiAdapter = (WifiListAdapter) listView.getAdapter();

                
                // The tapped row becomes the network for the rest of the flow, and its position is
                // what Continue checks.
                LinkDeviceAddActivity.currentDeviceModel = wifiAdapter.getWifiItems().get(i);
                wifiAdapter.setSelectedPosition(i);
                wifiAdapter.notifyDataSetChanged();
                
                
                
                
            }
        });


        continueButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                
                // Position stays -1 when indexOfSsid found no match and the user has not tapped a
                // row.
                if (wifiAdapter.getSelectedPosition() == -1) { return; }
                if (getActivity() == null) { return; }
                
                
                
                // A. Check if is wifi connected to target ssid, if not, remind to connect.
                //////////////////////////////////////////////////////////////////////////
                String strCurrentSsid = WAApplication.trimQuotes(WifiUtils.getInstance().getSSID());
                
                // Plain string equality, so case and any other characters must match exactly; on a
                // mismatch a toast names pendingSsid and the step does not advance.
                if (LinkDeviceAddActivity.pendingSsid.equals(strCurrentSsid))
                {
                    
                }
                else
                {
                    String strIdLabel = LinkDeviceAddActivity.pendingSsid;
                    String strSsidInfo = String.format("%s %s ", SkinStrings.getString("adddevice_Please_reconnect"), strIdLabel);
                    strSsidInfo += SkinStrings.getString("adddevice_to_continue_configure_process");
                    WAApplication.instance.showToast(getActivity(), true, strSsidInfo);
                    return;
                }
                
                
                
                
                // B. Check if target wifi use l password security method, 
                //      if use none password security, then skip wifi password page
                //      else go to wifi password page
                /////////////////////////////////////////////////////////////////////
                if (LinkDeviceAddActivity.currentDeviceModel.encry.equals("NONE"))
                {
                    // Open network (encry exactly NONE): the password page is skipped. The
                    // activity's password field gets the Name of selectedDevice, or of lastDevice
                    // when none is selected, and the flow jumps to connecting. Any other encry,
                    // including the empty one on the placeholder row from showApList, leads to the
                    // password step.
                    if(WAApplication.instance.selectedDevice!=null){
                        ((LinkDeviceAddActivity)getActivity()).password = WAApplication.instance.selectedDevice.Name;
                    }else {
                        ((LinkDeviceAddActivity) getActivity()).password = WAApplication.instance.lastDevice.Name;
                    }
                    ((LinkDeviceAddActivity) getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_DIRECTEZ3_CONNECTING);
                }
                else
                {
                    ((LinkDeviceAddActivity) getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_DIRECTEZ3_INPUT_WIFI_PASSWORD);
                }
            }
        });
    }
    
    
    public void loadCurrentDevice()
    {
        // Snapshot only; each request reads lastDevice afresh.
        this.device = WAApplication.instance.lastDevice;
    }
    
    
    
    
    private void requestApList(boolean forceToShowLoadingUI) {

        // Example: the first load (refreshing false, force true) shows the dialog; a swipe (force
        // false) never does.
        if (!refreshing && forceToShowLoadingUI) {
            if (loadingDialog == null) {
                loadingDialog = new WaitingDialog(getActivity(), R.style.CustomDialog);
                loadingDialog.setLabel(SkinStrings.getString("adddevice_Loading____"), ThemeColors.dialogTextColor);
            }
            loadingDialog.show();
        }
        // No device to query: dismiss the dialog at once and leave the list as it is.
        if (WAApplication.instance.lastDevice == null) {
            handler.sendEmptyMessage(1);
            return;
        }

        // Read before the request so the callback can compare the scan results against it.
        currentEssid = SsidUtils.normalize(WAApplication.instance.lastDevice.devStatus.essid);
        AppLogger.instance.log("DIRECT-LINK", getFragmentName() + "requestDeviceAplist:" + currentEssid);

        fetchApList();

    }

    private void fetchApList()
    {
        // The result or failure arrives in apListCallback; all UI work there is routed through
        // handler.
        DeviceCommands.getApList(WAApplication.instance.lastDevice, apListCallback);
    }

    DeviceCommands.ApListCallback apListCallback = new DeviceCommands.ApListCallback() {
        // Reset to 0 on each success; the give-up path in onError leaves it at its last value.
        private int attempts = 0;

        @Override
        public void onResult(String deviceUdn, List<ApScanItem> aplist) {
            attempts = 0;
            if (handler == null && getActivity() == null) {
                return;
            }

            AppLogger.instance.log("DIRECT-LINK", getFragmentName() + " requestDeviceAplist onSuccess aplist.size:" + (aplist == null ? 0 : aplist.size()));
            // Empty or null scan: stop the spinner, dismiss the dialog and hide the list area.
            if (aplist == null || aplist.size() <= 0) {
                handler.sendEmptyMessage(0);
                handler.sendEmptyMessage(1);
                handler.post(new Runnable()
                {
                    @Override
                    public void run() {
                        setRefreshVisible(false);
                    }
                });
                return;
            }

            // Any non-null ESSID shows the list; an empty one just adds no placeholder row.
            if (currentEssid != null) {
                showApList(currentEssid, aplist);
            }
        }

        @Override
        public void onError(Throwable error) {
            if (handler == null && getActivity() == null) {
                return;
            }
            // Values 0 through 3 each trigger another request, so up to four retries follow the
            // first failure before it gives up.
            if (attempts <= 3) {
                attempts++;
                DeviceCommands.getApList(WAApplication.instance.lastDevice, this);
                return;
            }

            AppLogger.instance.log("DIRECT-LINK", getFragmentName() + " requestDeviceAplist onFailed > 3 " + error.getLocalizedMessage());
            // After the last retry the spinner, dialog and list area are torn down on the main
            // thread.
            handler.post(new Runnable()
            {
                @Override
                public void run() {
                    setRefreshVisible(false);
                    handler.sendEmptyMessage(0);
                    handler.sendEmptyMessage(1);
                }
            });
        }
    };

    /**
     * Another source of currentEssid: it reads the ESSID from the device's property set and then
     * continues with fetchApList, using the same four-retry rule as apListCallback.
     */
    DeviceCommands.PropertyCallback propertyCallback = new DeviceCommands.PropertyCallback() {
        private int attempts = 0;

        @Override
        public void onResult(String deviceUdn, DeviceProperty deviceProperty) {
            attempts = 0;
            String oemEssid = SsidUtils.normalize(deviceProperty.essid);
            currentEssid = oemEssid;
            AppLogger.instance.log("DIRECT-LINK", getFragmentName() + " requestDeviceProperty onSuccess: " + currentEssid);
            fetchApList();
        }

        @Override
        public void onError(Throwable error) {
            if (handler == null && getActivity() == null) {
                return;
            }
            if (attempts <= 3) {
                attempts++;
                DeviceCommands.fetchDeviceProperty(WAApplication.instance.lastDevice, this);
                return;
            }

            AppLogger.instance.log("DIRECT-LINK", getFragmentName() + " requestDeviceProperty onFailed > 3 " + error.getLocalizedMessage());
            handler.post(new Runnable()
            {
                @Override
                public void run() {

                    handler.sendEmptyMessage(0);
                    handler.sendEmptyMessage(1);
                    setRefreshVisible(false);
                }
            });
        }
    };

    private void setRefreshVisible(boolean visible){
        // INVISIBLE keeps the view's space in the layout, while GONE would not.
        refreshLayout.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    private void showApList(final String ssid, final List<ApScanItem> apList) {
        // Stops the spinner first; the list itself is rebuilt in a runnable posted to the main
        // looper.
        handler.sendEmptyMessage(0);
        handler.post(new Runnable() {
            @Override
            public void run() {
                setRefreshVisible(true);
                // Set when the device's ESSID already appears in the scan after normalization.
                boolean containsDuplicated = false;
                for (int i = 0; i < apList.size(); ++i) {
                    String wifiSsid = SsidUtils.normalize(apList.get(i).ssid);
                    if (ssid.equals(wifiSsid)) {
                        containsDuplicated = true;
                        break;
                    }
                }

                // The placeholder has rssi 100, empty encry, auth OPEN and a fixed BSSID. It is
                // inserted into the callback's own list.
                if (!containsDuplicated && ssid != null && ssid.length() > 0) {
                    // the device's current network is missing from the scan, put it first
                    ApScanItem item = new ApScanItem();
                    item.ssid = ssid;
                    item.bssid = "00:00:00:00:00:01";
                    item.rssi = 100;
                    item.channel = 1;
                    item.auth = "OPEN";
                    item.encry = "";
                    apList.add(0, item);
                }

                List<ApScanItem> contentSourceFromAPList = new ArrayList();


                for (int i = 0; i < apList.size(); i++) {
                    ApScanItem item = apList.get(i);
                    String strNewWifiSsid = SsidUtils.normalize(apList.get(i).ssid);
                    // Drops entries whose BSSID WifiUtils reports as excluded; the placeholder row
                    // goes through the same check.
                    if (!WifiUtils.isExcludedBssid(apList.get(i).bssid)) {
                        contentSourceFromAPList.add(item);
                    }
                }

                ApScanItem[] wifiItems = contentSourceFromAPList.toArray(new ApScanItem[0]);
                int i, j;
                ApScanItem temp;

                // sort by signal strength, equal strength by ssid
                for (i = 0; i < wifiItems.length; i++) {

                    // For each i, the inner pass swaps any stronger entry into slot i, so slot i
                    // ends with the strongest remaining entry; on equal rssi the lexically greater
                    // ssid wins. Example: (50,"A"),(70,"B"),(70,"C") becomes
                    // (70,"C"),(70,"B"),(50,"A").
                    for (j = i; j <= wifiItems.length - 1; j++) {
                        if (wifiItems[i].rssi < wifiItems[j].rssi) {
                            temp = wifiItems[i];
                            wifiItems[i] = wifiItems[j];
                            wifiItems[j] = temp;
                        } else if (wifiItems[i].rssi == wifiItems[j].rssi) {
                            if (wifiItems[i].ssid.compareTo(wifiItems[j].ssid) < 0) {
                                temp = wifiItems[j];
                                wifiItems[j] = wifiItems[i];
                                wifiItems[i] = temp;
                            }
                        }

                    }// inner-j-for

                }// outer-i-for

                // Arrays.asList gives a fixed-size list backed by the sorted array.
                wifiAdapter.setWifiItems(Arrays.asList(wifiItems));

                wifiAdapter.setSelectedSsid(ssid);
                // The first row whose normalized ssid equals the device's ESSID, or -1 when there
                // is none.
                wifiAdapter.setSelectedPosition(indexOfSsid(wifiAdapter.getWifiItems(), ssid));

                ((Activity) (listView.getContext())).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Attaching the adapter after its items are set lets selectCurrentAp read
                        // them back from listView.
                        listView.setAdapter(wifiAdapter);
                        selectCurrentAp();
                    }
                });

                // Dismisses the dialog once the list is in place.
                handler.sendEmptyMessage(1);
            }
        });
    }

    /**
     * Linear scan that normalizes both sides before comparing; returns -1 on a null or empty list
     * or when nothing matches.
     */
    private int indexOfSsid(List<ApScanItem> wifiApList, String ssid) {
        if (wifiApList == null || wifiApList.size() == 0) {
            return -1;
        }

        for (int i = 0; i < wifiApList.size(); i++) {
            ApScanItem item = wifiApList.get(i);
            String itemSsid = SsidUtils.normalize(item.ssid);

            if (SsidUtils.normalize(ssid).equals(itemSsid)) {
                return i;
            }
        }

        return -1;
    }
    
    
    /**
     * Also trims quotes on both sides before comparing. It sets currentDeviceModel, so Continue
     * can proceed without a tap. Each matching row is checked and scrolled to in turn, and the
     * last match ends up as currentDeviceModel.
     */
    private void selectCurrentAp() {
        WifiListAdapter wlistAdapter = (WifiListAdapter) listView.getAdapter();
        List<ApScanItem> list = wlistAdapter.getWifiItems();
        for (ApScanItem tmp : list) {
            String wifiSsid = SsidUtils.normalize(tmp.ssid);
            if (currentEssid != null && WAApplication.trimQuotes(SsidUtils.normalize(currentEssid)).equals(WAApplication.trimQuotes(wifiSsid))) {
                LinkDeviceAddActivity.currentDeviceModel = tmp;
                int pos = list.indexOf(tmp);

                // Keeps the first visible row's pixel offset from the top, so jumping to pos keeps
                // that same offset.
                View v = listView.getChildAt(0);
                int top = (v == null) ? 0 : v.getTop();
                // set check mark for this item.
                listView.setItemChecked(pos, true);
                // this call would make focus view.
                listView.setSelectionFromTop(pos, top);
            }
        }

    }
    
    

    
    
    
    
    
    
    
    
    

} // class end
