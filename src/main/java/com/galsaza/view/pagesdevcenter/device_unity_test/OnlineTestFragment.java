/*
 * Shows a running log of one device going online and offline. setDevice supplies the uuid that
 * every event is matched against, so it must be called before events arrive. While resumed, the
 * fragment is registered on EventBus and keeps the screen on. Each EventDevOnlineMessage is
 * handled on the main thread: its address is reduced to a host, it is filtered by uuid, and it
 * becomes a timestamped entry at the top of the DevOnlineAdapter list. The back button clears the
 * keep-screen-on flag and finishes the activity.
 */
package com.galsaza.view.pagesdevcenter.device_unity_test;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galsaza.model.DeviceItem;
import com.galsaza.qasplayer.R;
import com.galsaza.service.DeviceRegistry;
import com.galsaza.view.pagesdevcenter.equalizersettings.EqObserverFragment;

import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import config.ThemeColors;

public class OnlineTestFragment extends EqObserverFragment {
    TextView titleView;
    Button backButton;

    private View rootView5 = null;
    DevOnlineAdapter adapter = null;
    RecyclerView recyclerView;
    Handler handler5 = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            super.handleMessage(msg);
            final int what = msg.what;
        }
    };

    private DeviceItem device;
    private String uuid = "";
    private String ip = "";

    /**
     * Dereferences device, so a null argument throws; uuid and ip are copied out for later
     * matching.
     */
    public void setDevice(DeviceItem device) {
        this.device = device;
        this.uuid = this.device.uuid;
        this.ip = this.device.IP;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is cached and reused, so views, listeners and the adapter are set up
        // only once even if onCreateView runs again.
        if (rootView5 == null) {
            rootView5 = inflater.inflate(R.layout.frag_dev_on_off_line_test, null);
            initViews();
            initListeners();
            applyTheme();
        }

        return rootView5;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registering in onResume and unregistering in onPause means events that arrive while
        // paused are not logged.
        EventBus.getDefault().register(this);
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    public void initViews() {
        recyclerView = rootView5.findViewById(R.id.recycle_view);
        backButton = rootView5.findViewById(R.id.vback);
        titleView = rootView5.findViewById(R.id.vtitle);
        titleView.setText("设备上线下线统计");
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new DevOnlineAdapter(getActivity());
        recyclerView.setAdapter(adapter);
    }

    public void initListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (getActivity() != null) {
                    getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    getActivity().finish();
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public void applyTheme() {
        rootView5.setBackgroundColor(ThemeColors.backgroundColor);
    }

    /**
     * One formatter and one Date are reused for every entry; both are touched only from the
     * main-thread subscriber path.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    Date date = new Date();

    private void logOnline(String uid, String ip) {
        // Both uuids go through DeviceRegistry.normalizeUuid before matchUuid compares them, so
        // events from other devices return without logging.
        String target = DeviceRegistry.getInstance().normalizeUuid(uuid);
        uid = DeviceRegistry.getInstance().normalizeUuid(uid);
        if (!DeviceRegistry.getInstance().matchUuid(target, uid))  return;
        long current = System.currentTimeMillis();
        date.setTime(current);
        // The '#' splits the entry into the adapter's label (address) and description (time).
        String label = "设备上线-> " + ip + "#当前时间：" + dateFormat.format(date);
        adapter.addMessage(label);
        // Scrolling to 0 keeps the newly inserted entry visible.
        recyclerView.scrollToPosition(0);
    }

    private void logOffline(String uid, String ip) {
        String target = DeviceRegistry.getInstance().normalizeUuid(uuid);
        uid = DeviceRegistry.getInstance().normalizeUuid(uid);
        if (!DeviceRegistry.getInstance().matchUuid(target, uid)) return;
        long current = System.currentTimeMillis();
        date.setTime(current);
        // Same uuid filter and entry layout as logOnline, with the offline prefix.
        String label = "设备掉线-> " + ip + "#当前时间：" + dateFormat.format(date);
        adapter.addMessage(label);
        recyclerView.scrollToPosition(0);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveEventMessage(EventDevOnlineMessage event) {
        if (event == null) return;
        String ip = null;
        try {
            ip = event.getDevIP();
            // a descriptor URL is reduced to its host
            if (ip.contains("Descriptor")) {
                ip = ip.substring(ip.indexOf("Descriptor") + "Descriptor".length() + 1);
                URL url = new URL(ip);
                ip = url.getHost();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // status 4: device came online, 5: device went offline
        if (event.getStatus() == 4) {
            logOnline(event.getUuid(), ip);
        } else if (event.getStatus() == 5) {
            logOffline(event.getUuid(), ip);
        }
    }
}
