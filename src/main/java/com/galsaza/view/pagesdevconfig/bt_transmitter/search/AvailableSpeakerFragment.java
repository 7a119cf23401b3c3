/*
 * Lists the Bluetooth speakers found for the device stored as the application's last device, and
 * lets the user pick one to connect to. onCreate stores that device and builds a presenter with
 * this fragment as its SearchCallback, and the first view creation starts discovery. The presenter
 * then drives the UI through the overridden callbacks, and discovery results reach the adapter
 * through refreshHandler. A tapped row is used only once selection is enabled, and is handed to
 * presenter.connect. While resumed, EventBus events move to BTHistoryFragment when the chosen
 * speaker pairs, or finish the activity when the configured device goes offline.
 */
package com.galsaza.view.pagesdevconfig.bt_transmitter.search;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.skin.SkinStrings;
import com.galsaza.action.log.AppLogger;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.event_bus.DeviceStatusEventMessage;
import com.galsaza.qasplayer.R;
import com.galsaza.service.DeviceRegistry;
import com.galsaza.utils.StringUtil;
import com.galsaza.view.pagesdevconfig.bt_transmitter.presenter.BTSearchPresenter;
import com.galsaza.view.pagesdevconfig.bt_transmitter.presenter.BTSearchPresenterImpl;
import com.galsaza.view.pagesdevconfig.bt_transmitter.view.SearchCallback;
import com.galsaza.view.pagesdevconfig.bt_transmitter.data.BTDeviceItem;
import com.galsaza.view.pagesdevconfig.bt_transmitter.data.BTDiscoveryResultItem;
import com.galsaza.view.pagesdevconfig.bt_transmitter.data.BTEventMessage;
import com.galsaza.view.pagesdevconfig.bt_transmitter.util.BTDeviceUtils;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 可用蓝牙设备列表
 */
public class AvailableSpeakerFragment extends BaseSpeakerFragment implements SearchCallback
{

    private Button       backButton;
    private TextView     titleView;
    private ListView     deviceListView;
    private TextView     availableLabel;
    private TextView     pairingHintView;
    private TextView     errorTextView;
    private ImageView    loadingImage;
    private TextView     searchingView;
    private Button       cancelButton;
    private RelativeLayout tipLayout;
    private ImageView    closeImage;
    /**
     * Device being configured, read from WAApplication.instance.lastDevice in onCreate and passed
     * to every presenter call.
     */
    private DeviceItem deviceItem;
    private Animation    loadingAnimation;
    /**
     * Backing list for the adapter; onDiscoveryResult replaces the reference, and item click
     * positions are looked up in whatever list it holds at tap time.
     */
    private List<BTDeviceItem>     deviceItems = new ArrayList<>();
    /**
     * Set on an item tap; its ad is compared with each BTEventMessage address, so only this
     * speaker's pairing result can advance the flow.
     */
    private BTDeviceItem           selectedDevice;
    private SpeakerListAdapter     adapter;
    private BTSearchPresenter      presenter;

    // 被操作设备的数据
    private String deviceUuid = "";

    // 标识是否可以选择设备
    private boolean selectionEnabled = false;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // lastDevice is dereferenced here, so a null lastDevice throws before the view exists; its
        // uuid feeds the offline match in onDeviceOffline.
        deviceItem = WAApplication.instance.lastDevice;
        deviceUuid = deviceItem.uuid;
        // Passing this fragment as the callback means discovery, status and dialog updates all
        // arrive through the SearchCallback methods below.
        presenter = new BTSearchPresenterImpl(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle savedInstanceState)
    {
        // The inflated view is kept in rootView, so initViews, bindListeners and the discovery
        // start in initViews run once per fragment instance, not on every view re-creation.
        if(rootView == null)
        {
            rootView = inflater.inflate(R.layout.frag_new_available_speaker, null);
            initViews();
            bindListeners();
            refreshTheme();
        }
        return rootView;

    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Registration happens on every resume, so BT pairing and device-status events are only
        // delivered while the fragment is in the foreground.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Unregistering here balances the register in onResume, so the next resume can register
        // again.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void refreshTheme()
    {
    }

    @Override
    public void initViews()
    {
        backButton = (Button) rootView.findViewById(R.id.vback);
        titleView = (TextView) rootView.findViewById(R.id.vtitle);
        deviceListView = (ListView) rootView.findViewById(R.id.vlist);
        availableLabel = (TextView) rootView.findViewById(R.id.tv_1);
        pairingHintView = (TextView) rootView.findViewById(R.id.tv_2);
        loadingImage = (ImageView) rootView.findViewById(R.id.iv_loading);
        searchingView = (TextView) rootView.findViewById(R.id.tv_search);
        cancelButton = (Button) rootView.findViewById(R.id.btnCancel);
        tipLayout = (RelativeLayout) rootView.findViewById(R.id.relayout2);
        errorTextView = (TextView) rootView.findViewById(R.id.tv_3);
        closeImage = (ImageView) rootView.findViewById(R.id.iv_close);

        backButton.setVisibility(View.INVISIBLE);
        // Limits the title to the width_260 dimension so a long translated title does not widen
        // the header.
        titleView.setMaxWidth(resources.getDimensionPixelOffset(
            R.dimen.width_260));
        titleView.setTextSize(18);
        titleView.setText(SkinStrings.getString("devicelist_Bluetooth_Setting"));
        availableLabel.setText(SkinStrings.getString("devicelist_Available_Speakers"));
        pairingHintView.setText(SkinStrings.getString("devicelist_Please_make_sure_your_speaker_is_in_pairing_mode_"));
        errorTextView.setText(SkinStrings.getString("devicelist_Unable_to_connect_to_your_Bluetooth_device__Please_try_again_"));
        closeImage.setBackgroundResource(R.drawable.deviceaddflow_bluetooth_003);
        searchingView.setText(SkinStrings.getString("content_Searching")+"...");
        cancelButton.setText(SkinStrings.getString("devicelist_Cancel_Bluetooth_Setup"));
        // The linear interpolator set just after keeps the circle animation rotating at constant
        // speed instead of easing at each cycle.
        loadingAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.anim_circle);
        LinearInterpolator lin = new LinearInterpolator();
        loadingAnimation.setInterpolator(lin);
        deviceListView.addFooterView(new ViewStub(getActivity()));
        // The adapter is built before discovery starts, so refreshHandler and setSelectable always
        // find a non-null adapter after this point.
        adapter = new SpeakerListAdapter(getActivity().getApplicationContext());
        deviceListView.setAdapter(adapter);

        // 提示框默认隐藏
        hideTipLayout();
        // 默认不可选
        setSelectable(false);

        // Discovery and the connection-status query start only on the first inflate, and only
        // after the list and tip views are ready for their callbacks.
        presenter.startDiscovery(deviceItem, null);
        presenter.getConnectStatus(deviceItem, null);
    }

    @Override
    public void bindListeners()
    {
        adapter.setItemClickListener(new SpeakerListAdapter.ItemClickListener()
        {
            @Override
            public void onItemClick(int position)
            {
                // 如果不可以选择,不处理点击事件
                if(!selectionEnabled)
                {
                    return;
                }

                // The position is taken as an index into deviceItems, the same list last pushed to
                // the adapter.
                selectedDevice = deviceItems.get(position);
                presenter.connect(deviceItem, selectedDevice);
            }
        });

        // 取消蓝牙配置
        cancelButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if(getActivity() == null)
                {
                    return;
                }
                // Cancelling stops discovery and still moves on to the history page, skipping
                // speaker selection.
                presenter.stopDiscovery(true);
                showNextStep();
            }
        });

        // 关闭提示信息
        closeImage.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Closing the tip sets the field directly without calling setSelectable, so the
                // adapter's own selectable flag and list are not refreshed here.
                selectionEnabled = true;
                hideTipLayout();
            }
        });
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
    }

    /**
     * 显示loading动画
     */
    @Override
    public void showLoadingAnimation()
    {
        // Both views are assigned in initViews, so calls that arrive before it do nothing.
        if(loadingImage == null)
        {
            return;
        }

        if(loadingAnimation == null)
        {
            return;
        }

        loadingImage.setVisibility(View.VISIBLE);
        loadingImage.startAnimation(loadingAnimation);
    }

    @Override
    public void showWaitDialog(boolean flag)
    {
        if(getActivity() == null)
        {
            return;
        }

        // 开启等待框
        if(flag)
        {
            // showToast with true and a text opens the wait prompt; the false, null form below
            // closes it.
            WAApplication.instance.showToast(getActivity(), true, SkinStrings.getString("devicelist_Please_wait"));
        }
        else
        {
            WAApplication.instance.showToast(getActivity(), false, null);
        }
    }

    @Override
    public void hideLoadingAnimation()
    {
        if(loadingImage == null)
        {
            return;
        }

        loadingImage.setVisibility(View.GONE);
        loadingImage.clearAnimation();
    }

    @Override
    public void showSearching()
    {
        if(searchingView == null)
        {
            return;
        }

        searchingView.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideSearching()
    {
        if(searchingView == null)
        {
            return;
        }

        searchingView.setVisibility(View.GONE);
    }

    /**
     * 扫描回调
     * @param result result
     */
    @Override
    public void onDiscoveryResult(Object result)
    {
        // Null or any type other than BTDiscoveryResultItem is ignored, so the list keeps its
        // previous contents.
        if(result == null)
        {
            return;
        }

        if(!(result instanceof BTDiscoveryResultItem))
        {
            return;
        }

        BTDiscoveryResultItem item = (BTDiscoveryResultItem) result;

        if(deviceItems == null)
        {
            deviceItems = new ArrayList<>();
        }

        // 更新数据
        deviceItems = item.btDeviceItemList;
        // What code 1 is the only one refreshHandler handles; posting defers the adapter update to
        // the handler's looper thread.
        refreshHandler.sendEmptyMessage(1);
    }

    /**
     * 状态回调
     * @param msg msg
     */
    @Override
    public void onStatusMessage(String msg)
    {
        if(StringUtil.isEmpty(msg))
        {
            return;
        }

        // Only the exact text "pairing failed" shows a toast; every other status text is ignored.
        if(msg.equals("pairing failed"))
        {
            WAApplication.instance.showToast(getActivity(), true, SkinStrings.getString("devicelist_Pairing_Failed"));
        }
    }

    @Override
    public void showConnectingDialog()
    {
        // Connecting and pairing share one loading dialog, toggled on with different texts and off
        // by hideWaitDialog.
        WAApplication.instance.toggleLoadingDialog(getActivity(), true, SkinStrings.getString("devicelist_Start_connection"));
    }

    @Override
    public void showPairingDialog()
    {
        WAApplication.instance.toggleLoadingDialog(getActivity(), true, SkinStrings.getString("devicelist_Pairing_On"));
    }

    @Override
    public void hideWaitDialog()
    {
        WAApplication.instance.toggleLoadingDialog(getActivity(), false, null);
    }

    @Override
    public void showTipLayout()
    {
        if(tipLayout == null)
        {
            return;
        }
        tipLayout.setVisibility(View.VISIBLE);
    }

    public void hideTipLayout()
    {
        if(tipLayout == null)
        {
            return;
        }

        tipLayout.setVisibility(View.GONE);
    }

    /**
     * 设置是否可以选中列表项
     * @param flag true:可选中; false:不可选中
     */
    @Override
    public void setSelectable(boolean flag)
    {
        // The flag is stored even before the adapter exists; once it does, the current list is
        // pushed with it so row state matches.
        selectionEnabled = flag;
        if(adapter != null)
        {
            adapter.setSelectable(flag);
            adapter.setDeviceItems(deviceItems);
        }
    }

    @Override
    public void showNextStep()
    {
        // Adds a new BTHistoryFragment into the frmlayout_bt container; the same step follows a
        // successful pairing and a cancel.
        WeakReference<Fragment> fragmentWeakReference = new WeakReference<Fragment>(new BTHistoryFragment());
        FragmentNavigator.addFragment(getActivity(), R.id.frmlayout_bt, fragmentWeakReference.get(), false);
        System.gc();
    }

    /**
     * 设备掉线事件处理
     */
    private void onDeviceOffline(DeviceStatusEventMessage event)
    {
        String tempUuid = event.getUuid();
        // An offline event without a uuid cannot be matched, so it is ignored.
        if(StringUtil.isEmpty(tempUuid))
        {
            return;
        }

        // 掉线设备与记录的设备匹配时退出设置
        if(deviceItem != null && !StringUtil.isEmpty(deviceUuid))
        {
            // With a known device and uuid, only a uuid match via DeviceRegistry ends the
            // activity; otherwise any offline event does, as in the else branch.
            if(DeviceRegistry.getInstance().matchUuid(tempUuid, deviceUuid))
            {
                if(getActivity() == null)
                {
                    return;
                }
                AppLogger.setLog("BLUETOOTH", "当前操作的设备掉线");
                getActivity().finish();
            }
        }
        else
        {
            getActivity().finish();
        }
    }

    /**
     * 连接状态变化
     * @param tempAd 正在连接的对象mac
     * @param status 当前的状态
     */
    private void onPairStatusChanged(String tempAd, int status)
    {
        // Events arriving before a speaker is chosen, or for another address, are dropped; for
        // example, a pairing result for a speaker other than the tapped one changes nothing.
        if(selectedDevice == null || StringUtil.isEmpty(selectedDevice.ad))
        {
            return;
        }

        if(!selectedDevice.ad.equals(tempAd))
        {
            return;
        }

        // Only BT_STATUS_OK is acted on here; other pair statuses leave the dialog and page as
        // they are.
        if(status == BTDeviceUtils.BT_PairStatus.BT_STATUS_OK.toInt())
        {
            hideWaitDialog();
            // 设备配对成功,跳转到下一页面
            showNextStep();
        }
    }

    /**
     * 蓝牙状态回调
     * @param event event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBTEventMessage(BTEventMessage event)
    {
        AppLogger.setLog("BLUETOOTH", "搜索蓝牙页面连接变化时回调响应: " + event.toString());

        // The event's address and pair status are checked against selectedDevice in
        // onPairStatusChanged.
        onPairStatusChanged(event.getAd(), event.getBTPairStatus());
    }

    /**
     * 监听下线消息
     * @param event event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeviceStatusEventMessage(DeviceStatusEventMessage event)
    {
        AppLogger.setLog("BLUETOOTH", "搜索蓝牙页面设备掉线回调响应: " + event.toString()
                + ", 当前操作设备的数据: " + deviceUuid);

        // 如果掉线标识是1，如果是当前操作设备掉线，退出页面
        if(event.getEvent_dev_status() == 1)
        {
            onDeviceOffline(event);
        }
    }

    /**
     * Created when the fragment is constructed, so it posts to that thread's looper.
     */
    private Handler refreshHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            if(msg.what == 1)
            {
                // The list is re-set before notifying, so the adapter shows the reference most
                // recently assigned by onDiscoveryResult.
                adapter.setDeviceItems(deviceItems);
                adapter.notifyDataSetChanged();
            }
        }
    };
}
