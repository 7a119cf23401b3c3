/*
 * Runs a repeated reboot test on one device and records how long it takes to come back. Start
 * sends a reboot command. When the request completes, whether it succeeds or fails, the device is
 * removed from the UPnP and DeviceRegistry lists and a 100 ms handler tick starts counting elapsed
 * seconds. An EventRebootMessage with status 4 and a matching uuid stops the clock, logs the time,
 * and updates the max, min, average and count labels. It then schedules another reboot of that
 * address five seconds later, so the cycle continues as long as matching online events arrive.
 * elapsed, timing and samples are shared between the callbacks and the handler.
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

import com.galsaza.action.devicecommand.DeviceCommands;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.qasplayer.R;
import com.galsaza.service.DeviceRegistry;
import com.galsaza.utils.StringUtils2;
import com.galsaza.utils.http.EmptyResultCallback;
import com.galsaza.utils.http.HttpClient;
import com.galsaza.view.pagesdevcenter.equalizersettings.EqObserverFragment;

import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.teleal.cling.model.types.UDN;

import config.ThemeColors;

public class RebootTestFragment extends EqObserverFragment {
    TextView titleView;
    Button backButton;
    TextView maxLabel;
    TextView minLabel;
    TextView averageLabel;
    TextView countLabel;
    TextView currentLabel;
    Button startButton;
    private View rootView6 = null;
    RebootAdapter adapter = null;
    RecyclerView recyclerView;
    /**
     * Every measured return time in seconds, appended by updateAverage; its size drives the count
     * label.
     */
    private List<Float> samples = new ArrayList<>();
    /**
     * Message 6 is the timer tick; tickTimer reposts it only while timing is true.
     */
    Handler handler6 = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            super.handleMessage(msg);
            int what = msg.what;
            switch (what) {
                case 6:
                    tickTimer();
                    break;
                default:
                    break;
            }
        }
    };

    private DeviceItem device;
    private String uuid = "";

    /**
     * Only the uuid is kept for matching; a null device throws here.
     */
    public void setDevice(DeviceItem device) {
        this.device = device;
        this.uuid = this.device.uuid;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is cached, so setup runs once per fragment instance.
        if (rootView6 == null) {
            rootView6 = inflater.inflate(R.layout.frag_dev_reboot_test, null);
            initViews();
            initListeners();
            applyTheme();
        }
        return rootView6;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Online events are received only between onResume and onPause.
        EventBus.getDefault().register(this);
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    public void initViews() {
        maxLabel = rootView6.findViewById(R.id.tv_max_lable);
        minLabel = rootView6.findViewById(R.id.tv_min_lable);
        averageLabel = rootView6.findViewById(R.id.tv_average_lable);
        countLabel = rootView6.findViewById(R.id.tv_count_lable);
        startButton = rootView6.findViewById(R.id.btn_start);
        currentLabel = rootView6.findViewById(R.id.tv_current_lable);

        countLabel.setText("" + 0);
        recyclerView = rootView6.findViewById(R.id.recycle_view);
        backButton = rootView6.findViewById(R.id.vback);
        titleView = rootView6.findViewById(R.id.vtitle);
        titleView.setText("重启测试用例");
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new RebootAdapter(getActivity());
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

        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without setDevice nothing happens; the button stays disabled for the rest of the
                // fragment's life, since no code re-enables it.
                if (device == null) return;
                startButton.setEnabled(false);
                incrementCount();
                rebootDevice(device);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing timing and every handler6 message drops the pending tick and any reboot
        // scheduled by scheduleReboot.
        timing = false;
        handler6.removeCallbacksAndMessages(null);
    }

    public void applyTheme() {
        rootView6.setBackgroundColor(ThemeColors.backgroundColor);
    }

    /**
     * Values are elapsed seconds. The current max is parsed from the label, and a value of 0 or
     * less counts as unset and is replaced outright; e.g. label "0" and sample 12.3 give "12.3",
     * after which 9.8 leaves it and 15.0 replaces it. Empty label text returns early.
     */
    private void updateMax(float millis) {
        if (maxLabel == null) return;
        String old = maxLabel.getText().toString();
        if (StringUtils2.isEmpty(old)) return;
        float max = Float.parseFloat(old);
        if (max <= 0) {
            old = "" + String.format("%.1f", millis);
            maxLabel.setText(old);
        } else {
            if (millis > max) {
                old = "" + String.format("%.1f", millis);
                maxLabel.setText(old);
            }
        }
    }

    /**
     * Mirrors updateMax; e.g. label "12.3" and sample 9.8 give "9.8", while 14.0 leaves it.
     */
    private void updateMin(float millis) {
        if (minLabel == null) return;
        String old = minLabel.getText().toString();
        if (StringUtils2.isEmpty(old)) return;
        float min = Float.parseFloat(old);
        if (min <= 0) {
            old = "" + String.format("%.1f", millis);
            minLabel.setText(old);
        } else {
            if (millis < min) {
                old = "" + String.format("%.1f", millis);
                minLabel.setText(old);
            }
        }
    }

    /**
     * Shows samples.size() + 1, the number of the run now starting; samples only grows when a run
     * finishes, so after 3 finished runs the label reads 4.
     */
    private void incrementCount() {
        if (countLabel == null) return;
        int size = 0;
        if (samples != null && samples.size() > 0) {
            size = samples.size();
            countLabel.setText("" + (size + 1));
        } else {
            countLabel.setText("" + 1);
        }
    }

    /**
     * Appends the sample, then recomputes the mean over all samples; e.g. samples 10.0, 12.0 and
     * 14.0 sum to 36.0 over 3, shown as "12.0".
     */
    private void updateAverage(float millis) {
        if (averageLabel == null) return;
        int length = 0;
        float sum = 0f;
        if (samples == null || samples.size() <= 0) {
            averageLabel.setText("" + millis);
        }
        samples.add(millis);
        length = samples.size();
        for (int i = 0; i < length; i++) {
            float f = samples.get(i);
            sum += f;
        }
        float average = sum / length;
        averageLabel.setText("" + String.format("%.1f", average));
    }

    /**
     * elapsed counts seconds of the current run; timing decides whether a tick reposts itself.
     */
    float elapsed = 0f;
    boolean timing = false;

    // advances the elapsed seconds every 100 ms while waiting for the device to return
    private void tickTimer() {
        if (!timing) return;
        // Each tick adds 0.1 s, so elapsed tracks wall time only as closely as the handler
        // delivers every 100 ms.
        elapsed = (float) (elapsed + 0.1);
        currentLabel.setText("" + String.format("%.1f", elapsed));
        handler6.sendEmptyMessageDelayed(6, 100);
    }

    private void updateStats(float millis) {
        updateMax(millis);
        updateMin(millis);
        updateAverage(millis);
    }

    private void rebootDevice(DeviceItem device) {
        // Success and failure take the same steps: reset elapsed, start the tick loop, set
        // rebootDone, and remove the device from the UPnP registry and DeviceRegistry.
        HttpClient.forDevice(device).getAsync(DeviceCommands.reboot(device), new EmptyResultCallback() {
            @Override
            public void onSuccess(Object result) {
                super.onSuccess(result);
                elapsed = 0f;
                timing = true;
                tickTimer();
                rebootDone = true;

                // The UDN gets the uuid without its "uuid:" prefix (e.g. "uuid:ab-1" gives
                // "ab-1"), while DeviceRegistry receives the uuid unchanged.
                UDN udn = new UDN(uuid.startsWith("uuid:") ? uuid.substring(5) : uuid);
                WAApplication.instance.upnpService.getRegistry().removeDevice(udn);
                DeviceRegistry.getInstance().removeRemoteDevice(uuid);
            }

            @Override
            public void onFailure(Exception exception) {
                super.onFailure(exception);
                elapsed = 0f;
                timing = true;
                tickTimer();
                rebootDone = true;

                UDN udn = new UDN(uuid.startsWith("uuid:") ? uuid.substring(5) : uuid);
                WAApplication.instance.upnpService.getRegistry().removeDevice(udn);
                DeviceRegistry.getInstance().removeRemoteDevice(uuid);
            }
        });
    }

    private void scheduleReboot(String ip) {
        // After 5000 ms this counts a new run and reboots a DeviceItem that carries only the
        // address; matching and removal still use the uuid field set by setDevice.
        handler6.postDelayed(new Runnable() {
            @Override
            public void run() {
                incrementCount();
                DeviceItem device = new DeviceItem();
                device.IP = ip;
                rebootDevice(device);
            }
        }, 5000);
    }

    /**
     * Removes every "uuid:" and hyphen so differently formatted ids compare equal; e.g.
     * "uuid:AB-12" becomes "AB12". Empty input gives "".
     */
    private String normalizeUuid(String uid) {
        if (StringUtils2.isEmpty(uid)) return "";
        if (uid.contains("uuid:")) uid = uid.replaceAll("uuid:", "");
        if (uid.contains("-")) uid = uid.replaceAll("-", "");
        return uid;
    }

    /**
     * Static, so it is shared across instances; both request callbacks and a non-matching online
     * event set it to true.
     */
    public static boolean rebootDone = true;

    private void logOnline(String uid, String ip) {
        String target = normalizeUuid(uuid);
        String current = normalizeUuid(uid);
        // Case-insensitive containment in either direction, so an id that is part of the other
        // also matches.
        boolean match = target.toLowerCase().contains(current.toLowerCase()) || current.toLowerCase().contains(target.toLowerCase());
        if (!match) {
            // A non-matching device leaves timing on, so the clock keeps running.
            rebootDone = true;
            return;
        }
        // With timing off, the next tick returns without reposting, which freezes elapsed at the
        // measured value.
        timing = false;
        long c = System.currentTimeMillis();
        date.setTime(c);
        // The three '#'-separated parts fill RebootAdapter's label and its first and second
        // descriptions.
        String label = "设备上线: " + ip + "#当前时间：" + dateFormat.format(date) + "#本次上线共用:" + String.format("%.1f", elapsed) + " s";
        adapter.addMessage(label);
        recyclerView.scrollToPosition(0);
        updateStats(elapsed);
        // The next reboot targets the address from this event, not the DeviceItem given to
        // setDevice.
        scheduleReboot(ip);
    }

    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    Date date = new Date();

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveEventMessage(EventRebootMessage event) {
        if (event == null) return;
        String ip = null;
        try {
            ip = event.getIP();
            // a descriptor URL is reduced to its host
            if (ip.contains("Descriptor")) {
                ip = ip.substring(ip.indexOf("Descriptor") + "Descriptor".length() + 1);
                URL url = new URL(ip);
                ip = url.getHost();
            }
        } catch (Exception e) {
            // On failure ip stays null or as the raw or trimmed string, and matching still
            // proceeds.
            e.printStackTrace();
        }
        // Only status 4 has an effect; status 5 and all other codes do nothing.
        if (event.getStatus() == 4) {
            logOnline(event.getUpnp_uuid(), ip);
        } else if (event.getStatus() == 5) {

        }
    }
}
