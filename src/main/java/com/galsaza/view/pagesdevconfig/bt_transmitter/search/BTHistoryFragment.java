/*
 * Shows the list of Bluetooth devices for the current speaker (WAApplication.lastDevice) and lets
 * the user connect, disconnect or forget a device, or pair a new one. A click in
 * SpeakerListAdapter records a row index and an action name, then hands the request to
 * BTPresenter. The list itself changes later, on the main-thread handler, when refreshHistory
 * posts a message. While resumed, the handler also polls the pair status every five seconds.
 * EventBus events update a row's connection flag by address, or close the screen when the speaker
 * goes offline. deviceItems is one list shared by reference with the adapter, so in-place edits
 * appear once the adapter is notified.
 */
package com.galsaza.view.pagesdevconfig.bt_transmitter.search;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.galsaza.action.log.AppLogger;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.event_bus.DeviceStatusEventMessage;
import com.galsaza.qasplayer.R;
import com.galsaza.service.DeviceRegistry;
import com.galsaza.utils.StringUtils2;
import com.galsaza.view.pagesdevconfig.bt_transmitter.presenter.BTPresenter;
import com.galsaza.view.pagesdevconfig.bt_transmitter.presenter.BTPresenterImpl;
import com.galsaza.view.pagesdevconfig.bt_transmitter.view.BTHistoryView;
import com.galsaza.view.pagesdevconfig.bt_transmitter.data.BTDeviceItem;
import com.galsaza.view.pagesdevconfig.bt_transmitter.data.BTEventMessage;
import com.galsaza.view.pagesdevconfig.bt_transmitter.util.BTDeviceUtils;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.skin.SkinStrings;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BTHistoryFragment extends BaseSpeakerFragment implements BTHistoryView {
    /**
     * Action name set by the list listener and read when the handler processes a refresh. Together
     * with selectedPosition, it says which row to change and how.
     */
    private String pendingAction = "";
    private int selectedPosition = 0;
    private SpeakerListAdapter adapter;
    private BTPresenter presenter;
    private String deviceUuid = "";
    private Button backButton;
    private Button moreButton;
    private TextView titleView;
    private TextView connectErrorView;
    private TextView devicesLabel;
    private TextView previousDevicesHint;
    private TextView pairNewDeviceView;
    private ListView deviceListView;
    private List<BTDeviceItem> deviceItems = new ArrayList<>();
    private RelativeLayout tipLayout;
    private ImageView closeImage;
    private BTDeviceItem selectedItem;
    private DeviceItem device;
    /**
     * Starts true so no polling happens before onResume. onResume clears it, and onPause, the back
     * click and the pair-new click set it again to end the five-second poll.
     */
    private boolean paused = true;

    /**
     * Opens the options of the row at position, or closes them if already open, and closes every
     * other row, so at most one row is open. Example: with row 1 open, toggling 1 closes all rows
     * and toggling 2 opens only row 2. An out-of-range position just closes all rows.
     */
    private void toggleMoreOption(int position) {
        int size = deviceItems.size();
        for (int i = 0; i < size; i++) {
            BTDeviceItem entity = deviceItems.get(i);
            if (i == position) {
                entity.bItemMoreOption = !entity.bItemMoreOption;
            } else {
                entity.bItemMoreOption = false;
            }
            deviceItems.set(i, entity);
        }
    }

    /**
     * Replaces the list by reference. onResume passes it to the adapter, so it shows without
     * another refresh only if set before the fragment resumes.
     */
    public void setDeviceItems(List<BTDeviceItem> deviceItems) {
        this.deviceItems = deviceItems;
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires WAApplication.instance.lastDevice to be set, since its uuid is read at once.
        // The device and uuid are kept for presenter calls and for matching offline events.
        device = WAApplication.instance.lastDevice;
        deviceUuid = device.uuid;
        presenter = new BTPresenterImpl(this);
    }

    @Override
    public void refreshTheme() {
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root view is kept when the view is recreated, so inflation, view lookup and listener
        // binding happen once per fragment instance. bindListeners relies on the adapter created
        // in initViews.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_bt_devices_info, null);
            initViews();
            bindListeners();
            refreshTheme();
        }
        return rootView;
    }

    public void onPause() {
        super.onPause();
        // Because the fragment unregisters here, BT and device-status events are handled only
        // while it is resumed.
        EventBus.getDefault().unregister(this);
        paused = true;
    }

    @Override
    public void initViews() {
        backButton = (Button) rootView.findViewById(R.id.vback);
        titleView = (TextView) rootView.findViewById(R.id.vtitle);
        moreButton = (Button) rootView.findViewById(R.id.vmore);
        deviceListView = (ListView) rootView.findViewById(R.id.vlist);
        devicesLabel = (TextView) rootView.findViewById(R.id.tv_1);
        previousDevicesHint = (TextView) rootView.findViewById(R.id.tv_2);
        pairNewDeviceView = (TextView) rootView.findViewById(R.id.tv_pair_dev);
        tipLayout = (RelativeLayout) rootView.findViewById(R.id.relayout2);
        connectErrorView = (TextView) rootView.findViewById(R.id.tv_3);
        closeImage = (ImageView) rootView.findViewById(R.id.iv_close);

        moreButton.setVisibility(View.INVISIBLE);
        titleView.setMaxWidth(resources.getDimensionPixelOffset(R.dimen.width_260));
        titleView.setTextSize(18);
        titleView.setText(SkinStrings.getString("devicelist_Bluetooth_Setting"));
        devicesLabel.setText(SkinStrings.getString("devicelist_Bluetooth_Devices"));
        previousDevicesHint.setText(SkinStrings.getString("devicelist_Select_a_previously_paired_device_"));
        pairNewDeviceView.setText(SkinStrings.getString("devicelist_Pair_a_New_Device"));
        connectErrorView.setText(SkinStrings.getString("devicelist_Unable_to_connect_to_your_Bluetooth_device__Please_try_again_"));

        closeImage.setBackgroundResource(R.drawable.deviceaddflow_bluetooth_003);

        deviceListView.addFooterView(new ViewStub(getActivity()));
        adapter = new SpeakerListAdapter(getActivity().getApplicationContext());
        deviceListView.setAdapter(adapter);
    }

    public void onResume() {
        super.onResume();
        EventBus.getDefault().register(this);
        paused = false;

        // Pushes any list set before resuming to the adapter, then starts the pair-status poll at
        // once with message 100.
        if (deviceItems != null) {
            adapter.setDeviceItems(deviceItems);
        }
        handler.sendEmptyMessage(100);
    }

    /**
     * One poll step: it asks the presenter for status and schedules the next step five seconds
     * later, so the chain runs until paused is set. A message already queued at that point returns
     * here without rescheduling.
     */
    private void requestPairStatus() {
        if (paused) {
            return;
        }
        presenter.queryStatus(device, null);
        handler.sendEmptyMessageDelayed(100, 5000);
    }

    // Message 100 polls the pair status; any other message applies the pending list action.
    public Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 100) {
                if (!paused) {
                    requestPairStatus();
                }
            } else {
                // refreshHistory posts a message with what 0, which lands in this branch. The row
                // and action are read now, not at click time, so a later click before this runs
                // replaces them. Example: Forget on row 2 removes index 2 and shifts the later
                // rows up.
                if (pendingAction.equals("More")) {
                    toggleMoreOption(selectedPosition);
                } else if (pendingAction.equals("forget")) {
                    // Forget removes the row only if that index still exists.
                    if (deviceItems != null && selectedPosition < deviceItems.size()) {
                        deviceItems.remove(selectedPosition);
                    }
                } else if (pendingAction.equals("Disconnect")) {
                    // Disconnect closes the row's options and sets ct 0, which the adapter draws
                    // as not connected.
                    BTDeviceItem connnectItem = deviceItems.get(selectedPosition);
                    connnectItem.bItemMoreOption = false;
                    connnectItem.ct = 0;
                    deviceItems.set(selectedPosition, connnectItem);
                } else if (pendingAction.equals("index item")) {
                    // A row click sets ct 1, the state the adapter draws with the highlight colour
                    // and selected icon.
                    BTDeviceItem connnectItem = deviceItems.get(selectedPosition);
                    connnectItem.ct = 1;
                    deviceItems.set(selectedPosition, connnectItem);
                }

                // Setting the same list again and notifying redraws every row with the changes
                // above.
                adapter.setDeviceItems(deviceItems);
                adapter.notifyDataSetChanged();
            }
        }
    };

    @Override
    public void bindListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Stops the poll before finishing the activity.
                paused = true;
                if (getActivity() != null) {
                    getActivity().finish();
                }
            }
        });

        pairNewDeviceView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Stops the poll and adds AvailableSpeakerFragment into R.id.frmlayout_bt to pair
                // a new device.
                paused = true;
                AvailableSpeakerFragment fragment = new AvailableSpeakerFragment();
                WeakReference<AvailableSpeakerFragment> weak = new WeakReference(fragment);
                FragmentNavigator.addFragment(getActivity(), R.id.frmlayout_bt, (Fragment) weak.get(), false);
                System.gc();
            }
        });

        closeImage.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                hideTipLayout();
            }
        });

        adapter.setListener(new SpeakerListAdapter.OnItemActionListener() {
            // More is handled here alone: it goes straight to refreshHistory with no presenter
            // call.
            public void onMoreClick(int position) {
                selectedPosition = position;
                pendingAction = "More";
                refreshHistory();
            }

            public void onItemClick(int position) {
                selectedPosition = position;
                pendingAction = "index item";
                selectedItem = deviceItems.get(position);
                // A row already at ct 1 is not connected again; only the action and position are
                // recorded.
                if (selectedItem.ct == 1) {
                    return;
                }
                presenter.connect(device, selectedItem);
            }

            public void onForgetClick(int position) {
                selectedPosition = position;
                pendingAction = "forget";
                selectedItem = deviceItems.get(position);
                // The list changes only when a later refreshHistory runs while this action is
                // still pending.
                presenter.forget(device, selectedItem);
            }

            public void onDisconnectClick(int position) {
                selectedPosition = position;
                pendingAction = "Disconnect";
                selectedItem = deviceItems.get(position);
                presenter.disconnect(device, selectedItem);
            }
        });
    }

    @Override
    public void onDiscoveryResult(Object result) {
        // Null and non-list results are ignored. The first result fills an empty list as given,
        // including items without an address; later results are merged by address. Either way, the
        // adapter gets the list again.
        if (result == null) {
            return;
        }

        if (!(result instanceof List)) {
            return;
        }

        List<BTDeviceItem> items = (List<BTDeviceItem>) result;
        if (deviceItems == null) {
            deviceItems = new ArrayList<>();
        }

        if (items != null) {
            if (deviceItems.size() <= 0) {
                deviceItems.addAll(items);
            } else {
                mergeDevices(items);
            }
        }

        adapter.setDeviceItems(deviceItems);
    }

    // Replaces entries with the same address and appends new ones.
    private void mergeDevices(List<BTDeviceItem> items) {
        int listSize = items.size();
        for (int i = 0; i < listSize; i++) {
            BTDeviceItem item = items.get(i);
            // Items without an address are skipped. Example: merging [B2, C] into [A, B], where B2
            // has B's address, gives [A, B2, C].
            if (!StringUtils2.isEmpty(item.ad)) {
                boolean exists = false;
                for (int j = 0; j < deviceItems.size(); j++) {
                    BTDeviceItem entity = deviceItems.get(j);
                    if (!StringUtils2.isEmpty(entity.ad) && item.ad.equals(entity.ad)) {
                        exists = true;
                        // Only the first match is replaced. The break stops further entries with
                        // the same address from being replaced too.
                        deviceItems.set(j, item);
                        break;
                    }
                }

                if (!exists) {
                    deviceItems.add(item);
                }
            }
        }
    }

    @Override
    public void onStatusMessage(String message) {
        // Only "pairing failed" produces a toast; empty and other messages are ignored.
        if (StringUtils2.isEmpty(message)) {
            return;
        }

        if (message.equals("pairing failed")) {
            WAApplication.instance.showToast(getActivity(), true, SkinStrings.getString("devicelist_Pairing_Failed"));
        }
    }

    @Override
    public void refreshHistory() {
        // The message keeps the default what of 0 and an empty bundle, so the handler takes the
        // list-action branch rather than polling.
        Message msg = Message.obtain();
        Bundle data = new Bundle();
        msg.setData(data);
        handler.sendMessage(msg);
    }


    @Override
    public void showPairingOn() {
        // showPairingOn, showStartConnection and showDisconnecting share one loading dialog
        // through toggleLoadingDialog, and hideLoading closes it.
        WAApplication.instance.toggleLoadingDialog(getActivity(), true, SkinStrings.getString("devicelist_Pairing_On"));
    }

    @Override
    public void showStartConnection() {
        WAApplication.instance.toggleLoadingDialog(getActivity(), true, SkinStrings.getString("devicelist_Start_connection"));
    }

    @Override
    public void showDisconnecting() {
        WAApplication.instance.toggleLoadingDialog(getActivity(), true, SkinStrings.getString("devicelist_Disconnecting"));
    }

    @Override
    public void hideLoading() {
        WAApplication.instance.toggleLoadingDialog(getActivity(), false, null);
    }

    @Override
    public void showTipLayout() {
        // tipLayout is null until initViews runs, so a call before the view exists does nothing.
        if (tipLayout == null) {
            return;
        }
        tipLayout.setVisibility(View.VISIBLE);
    }

    public void hideTipLayout() {
        if (tipLayout == null) {
            return;
        }
        tipLayout.setVisibility(View.GONE);
    }

    /**
     * Closes the screen when the offline speaker is the one shown here. An event with an empty
     * uuid is ignored, and a fragment with no device or uuid closes on any offline event.
     */
    private void handleDeviceOffline(DeviceStatusEventMessage message) {

        String uuid = message.getUuid();
        if (StringUtils2.isEmpty(uuid)) {
            return;
        }

        if (device == null || StringUtils2.isEmpty(deviceUuid)) {
            getActivity().finish();
            return;
        }

        if (DeviceRegistry.getInstance().matchUuid(uuid, deviceUuid)) {
            if (getActivity() != null) {
                AppLogger.instance.log("BLUETOOTH", "当前操作的设备掉线");
                getActivity().finish();
            }
        }
    }

    /**
     * Sets ct on the first row whose address matches: 1 for BT_STATUS_OK, which also hides the
     * loading dialog, and 0 for any other status. Nothing happens when the list is empty or the
     * adapter is missing, and an unmatched address leaves every row unchanged.
     */
    private void onPairStatusChanged(String ad, int bt_PairStatus) {
        if (deviceItems != null && deviceItems.size() > 0) {
            if (adapter == null) {
                return;
            }

            int size = deviceItems.size();
            for (int i = 0; i < size; i++) {
                BTDeviceItem entity = deviceItems.get(i);
                if (!StringUtils2.isEmpty(entity.ad) && entity.ad.equals(ad)) {

                    if (bt_PairStatus == BTDeviceUtils.BT_PairStatus.BT_STATUS_OK.toInt()) {
                        entity.ct = 1;
                        hideLoading();
                    } else {
                        entity.ct = 0;
                    }

                    deviceItems.set(i, entity);
                    break;
                }
            }

            // The adapter's setDeviceItems calls notifyDataSetChanged, so the changed row is
            // redrawn.
            adapter.setDeviceItems(deviceItems);
        }
    }

    /**
     * Runs on the main thread, and only between onResume and onPause because of where the fragment
     * registers with EventBus.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBTEventMessage(BTEventMessage message) {
        AppLogger.instance.log("BLUETOOTH", "历史页面连接变化时回调响应: " + message.toString());

        onPairStatusChanged(message.getAd(), message.getBTPairStatus());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeviceStatusEventMessage(DeviceStatusEventMessage message) {
        AppLogger.instance.log("BLUETOOTH", "历史页面设备掉线回调响应: " + message.toString() + ", 当前操作设备数据: " + deviceUuid);

        // Only event_dev_status 1 is treated as the speaker going offline; other statuses are just
        // logged.
        if (message.getEvent_dev_status() == 1) {
            handleDeviceOffline(message);
        }
    }
}
