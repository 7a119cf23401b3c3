/*
 * Runs the device-search step of the device-adding flow. A background thread polls the shared
 * device registry every 750 ms and posts each count to a handler that updates the result text, the
 * radar, the hints and the add button, and may finish the activity. The thread lives from onResume
 * to onPause, and its two counters decide when found devices close the page and when an empty
 * result brings back the searching controls. A broadcast receiver, registered in onCreate and
 * onCreateView and unregistered in onDestroyView, switches the controls on wifi changes and moves
 * the host activity to the no-wifi step when wifi is disabled.
 */
package com.galsaza.view.pagesmsccontent.easylink.mz_easylink.connectnetwork;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.skin.SkinStrings;
import com.skin.font.FontConfig;
import com.skin.font.FontManager;
import com.galsaza.action.log.AppLogger;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.qasplayer.R;
import com.galsaza.service.DeviceRegistry;
import com.galsaza.utils.ConnectionUtils;
import com.galsaza.utils.WifiUtils;
import com.galsaza.view.custom_view.Radar;
import com.galsaza.view.pagesmsccontent.FeedbackActivity;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity.STEPLINK;
import com.galsaza.view.pagesmsccontent.easylink.direct.EasyLinkBaseFragment;

import config.AppConfig;
import config.ThemeColors;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * The search for local devices page. A periodic updater sums up the current
 * devices and refreshes the view, including switching to the "not found" state
 * when applicable.
 */
public class SearchFragment extends EasyLinkBaseFragment {
    /**
     * Inflated once and kept across view recreation, so the view fields below are looked up again
     * from the same tree each time onCreateView runs.
     */
    private View rootView = null;
    private TextView noInternetHintView = null;
    private TextView searchHintView = null;
    private TextView deviceStatusView = null;
    private Button addDeviceButton = null;
    private TextView searchResultsView;
    /**
     * Non-null only between onResume and onPause; the posted result runnables check it to tell
     * whether the search is still active.
     */
    private SearchPollThread searchThread;
    private Button wifiSettingButton;
    private Typeface fontRegular;
    private Typeface fontBold;
    /**
     * Skin string read in loadModels; the dots handler shows it with a fixed suffix on each tick.
     */
    private String searchingText = null;
    private RelativeLayout contentLayout = null;
    private TextView fallbackHintView = null;
    private TextView wifiHintView;
    private TextView ssidHintView = null;
    private TextView noticeView = null;
    private ImageView iconImage = null;
    private TextView buttonHintView;
    private Radar radar;
    private Button confirmButton;
    /**
     * Refreshes the searching hint and re-posts itself every 500 ms.
     */
    private Handler dotsHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // msg.what carries the tick index, which only decides the next index sent.
            int i = msg.what;
            String dots = searchingText;
            searchHintView.setText(dots + "  ...");
            if (AppConfig.ez3LinkFlow) {
                searchHintView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            }
            int next = i + 1;
            // The index wraps at dotCycleLength. For example, what 5 gives next 6, which is at
            // least 6, so 0 is sent. The loop runs until onDestroyView removes all messages, and
            // loadModels starts it again.
            sendEmptyMessageDelayed(next >= dotCycleLength ? 0 : next, 500);
        }
    };
    /**
     * Number of tick indexes in one cycle of the dots handler, 0 through 5.
     */
    private static int dotCycleLength = 6;

    /**
     * Polls the device count on a worker thread and hands each result to showDeviceCount. One
     * instance is used per resume, so the counters below start from zero each time the page comes
     * back.
     */
    class SearchPollThread extends Thread {
        /**
         * Cleared by stopSearching or by the timeout branch; the loop reads it only at the end of
         * a pass, so one more report can still be posted after a stop.
         */
        private boolean running = true;
        /**
         * Start of the timeout window, reset on every pass while wifi is disconnected.
         */
        private long t1 = 0;
        /**
         * Timeout in ms compared with t2 - t1. At Long.MAX_VALUE the elapsed time cannot reach it,
         * so each pass reports with finishAfter false.
         */
        private long to = Long.MAX_VALUE;
        private long t2 = 0;
        private AtomicInteger retryCount = new AtomicInteger(0);
        private AtomicInteger giveUpCount = new AtomicInteger(0);

        public void stopSearching() {
            running = false;
        }

        public boolean isWifiRetryDue() {
            // getAndAdd returns the old value, so the first call gives false and every later call
            // gives true.
            return retryCount.getAndAdd(1) >= 1;
        }

        public boolean isGiveUpDue() {
            // Old value compared with 5, so the first five calls give false and the sixth and
            // later give true. At 750 ms per pass that is at least about 4.5 s of empty results.
            return giveUpCount.getAndAdd(1) >= 5;
        }

        @Override
        public void run() {
            super.run();
            pollSearch();
        }

        /**
         * Each pass sleeps 750 ms, then reports the current count unless wifi is disconnected. An
         * interrupt only prints the stack trace and the pass goes on.
         */
        private void pollSearch() {
            t1 = System.currentTimeMillis();
            while (true) {
                try {
                    sleep(750);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                if (WifiUtils.isWifiDisconnected()) {
                    // While disconnected nothing is reported and the window start keeps moving, so
                    // the timeout counts only connected time.
                    t1 = System.currentTimeMillis();
                } else {
                    t2 = System.currentTimeMillis();
                    if (t2 - t1 >= to) {
                        int devices = countDevices();
                        // Final report with finishAfter true, after which the thread ends.
                        showDeviceCount(devices, true);
                        running = false;
                        return;
                    } else {
                        int devices = countDevices();
                        showDeviceCount(devices, false);
                    }
                }
                if (!running) {
                    break;
                }
            }

        }
    };

    private boolean receiverRegistered = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These typefaces are loaded here from the assets but are not read anywhere else in this
        // class.
        fontRegular = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Gotham-Book.ttf");
        fontBold = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Gotham-Bold.ttf");
        // Registered in onCreate and again in onCreateView after onDestroyView unregistered it;
        // the flag keeps it from being registered twice.
        registerWifiReceiver();
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reuses the earlier tree when the view is recreated after onDestroyView. It is inflated
        // with no parent, so the container's layout params are not applied.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_link_add_new, null);
        }
        // loadModels must run before bindListeners and applyStyle, because both use the view
        // fields it assigns.
        loadModels();
        bindListeners();
        applyStyle();
        registerWifiReceiver();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // onPause nulls the thread, so each resume starts a new one with fresh retry and give-up
        // counters.
        if (searchThread == null) {
            searchThread = new SearchPollThread();
            searchThread.start();
        }

        // Both branches hide the searching controls. The disconnected branch also shows the
        // settings button and the wifi hint, and it does so after setSearchingVisible, which
        // always hides the button.
        if (WifiUtils.isWifiDisconnected()) {
            setSearchingVisible(false);
            wifiSettingButton.setVisibility(View.VISIBLE);
            setWifiHintVisibility(View.VISIBLE);
        } else {
            setSearchingVisible(false);
        }
        
    }

    @Override
    public void onPause() {
        super.onPause();
        if (searchThread != null) {
            // Only asks the loop to stop; a result already posted can still run, but it sees the
            // null thread and skips the thread-dependent block.
            searchThread.stopSearching();
            searchThread = null;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (dotsHandler != null) {
            // Stops the tick loop and any pending result runnables so they do not touch views of a
            // destroyed layout.
            dotsHandler.removeCallbacksAndMessages(null);
        }
        unregisterWifiReceiver();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public void loadModels() {

        noInternetHintView = (TextView) rootView.findViewById(R.id.txt_hint_dev_no_internet);
        searchHintView = (TextView) rootView.findViewById(R.id.txt_search_hint);
        deviceStatusView = (TextView) rootView.findViewById(R.id.txt_hint_dev_status);
        deviceStatusView.setVisibility(View.VISIBLE);
        addDeviceButton = (Button) rootView.findViewById(R.id.btn_dev_add);
        searchResultsView = (TextView) rootView.findViewById(R.id.txt_search_results);

        wifiSettingButton = (Button) rootView.findViewById(R.id.btn_dev_wifi_setting);
        wifiHintView = (TextView) rootView.findViewById(R.id.tv_varo_wifi_hint);
        buttonHintView = (TextView) rootView.findViewById(R.id.txt_button_hint);
        searchingText = SkinStrings.getString("adddevice_Searching_for_M_ZO_Wireless_Hi_Fi_System");
        wifiSettingButton.setText(SkinStrings.getString("adddevice_Settings"));
        addDeviceButton.setText(SkinStrings.getString("adddevice_Add_Device"));

        // Stays empty when there is no connection info; only a non-null SSID enables the feedback
        // link below.
        String ssid = "";
        WifiInfo connection = WifiUtils.getConnectionInfo();
        if (connection != null) {
            ssid = connection.getSSID();
        }

        if (ssid != null) {
            // The result of trimQuotes is not assigned, so ssid keeps its value from getSSID.
            WAApplication.trimQuotes(ssid);
        }
        String searchStatus = SkinStrings.getString("adddevice_Please_make_sure_your_device_is_powered_up_and_connected_to_the_same_network");
        deviceStatusView.setText(searchStatus);
        if (AppConfig.ez3LinkFlow) {
            deviceStatusView.setGravity(Gravity.CENTER_HORIZONTAL);
        }
        radar = (Radar) rootView.findViewById(R.id.radar);
        confirmButton = (Button) rootView.findViewById(R.id.btn_confirm);
        if (confirmButton != null) {
            confirmButton.setText(SkinStrings.getString("adddevice_Confirm"));
        }
        if (ssid != null) {
            if (AppConfig.feedbackLinkEnabled) {
                if (wifiHintView != null) {

                    String startHintText = SkinStrings.getString("adddevice_Any_Problems_");
                    String appendHintText = SkinStrings.getString("adddevice_Give_Us_Feedback");
                    String prepHintText = "";

                    // The space between the two parts is left out when
                    // ConnectionUtils.omitsWordSpace says so.
                    if (!ConnectionUtils.omitsWordSpace()) {
                        prepHintText = " ";
                    }

                    String hintText = startHintText + prepHintText + "" + appendHintText;
                    // indexOf finds the first place the feedback text occurs, and the clickable
                    // span runs from there to the end of the string.
                    int spanStart = hintText.indexOf(appendHintText);

                    SpannableString str = new SpannableString(hintText);
                    ClickableSpan clickableSpan = new ClickableSpan() {
                        @Override
                        public void updateDrawState(TextPaint ds)// 重写此方法可改变超链接的样式，
                        {
                            super.updateDrawState(ds);
                            ds.setColor(ThemeColors.highlightColor);
                            ds.setUnderlineText(false);
                        }

                        @Override
                        public void onClick(View widget) {
                            openFeedback();
                        }
                    };
                    str.setSpan(clickableSpan, spanStart, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    wifiHintView.setText(str);
                    // Transparent highlight hides the tap highlight on the link, and
                    // LinkMovementMethod is what sends taps to the ClickableSpan.
                    wifiHintView.setHighlightColor(Color.TRANSPARENT);
                    wifiHintView.setMovementMethod(LinkMovementMethod.getInstance());
                }
            }
        }

        // Starts the tick loop at index 0; it re-posts itself from then on.
        dotsHandler.sendEmptyMessage(0);
        onLayoutReady();
    }

    /**
     * open feed back page
     */
    private void openFeedback() {
        // Guards against a tap after the fragment has left its activity.
        if (getActivity() == null)
            return;
        Activity activity = getActivity();
        Intent intent = new Intent(activity, FeedbackActivity.class);
        activity.startActivity(intent);
    }

    /**
     * Make the needed bindings and toggles for the UI objects to react.
     */
    public void bindListeners() {

        // Runs before the listeners below are set.
        bindButtons(rootView);

        this.addDeviceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The add button takes the first match in this order: Baidu login, WPS, then a
                // direct-link network with a last device whose netstat is not 2, then BLE or
                // BLE-WPS, then the direct-link flow, then the speaker-compatible, 2.4G and
                // password steps. Each branch casts the host to LinkDeviceAddActivity, so the
                // fragment must be hosted there.
                DeviceItem device = WAApplication.instance.lastDevice;
                if (AppConfig.baiduLoginFlow) {
                    ((LinkDeviceAddActivity) getActivity()).goToStep(STEPLINK.LINK_BAIDU_LOGIN_READY);
                } else if (AppConfig.wpsLinkFlow) {
                    ((LinkDeviceAddActivity) getActivity()).goToStep(STEPLINK.LINK_STEP_WPS);
                } else if (WifiUtils.isDirectLinkNetwork() && device != null && device.devStatus.netstat != 2) {
                    if (AppConfig.ez3LinkFlow) {
                        ((LinkDeviceAddActivity) getActivity()).goToStep(STEPLINK.LINK_DIRECTEZ3_CHOOSE_APLIST);
                    } else {
                        ((LinkDeviceAddActivity) getActivity()).goToStep(STEPLINK.LINK_DIRECT_CHOOSE_NETWORK);
                    }

                } else {
                    if (AppConfig.bleLinkFlow || AppConfig.bleWpsLinkFlow) {
                        ((LinkDeviceAddActivity) getActivity()).goToStep(STEPLINK.LINK_BLE_WPS);
                    } else if (AppConfig.directLinkFlow) {
                        // Same direct-network check as above. If it fails here,
                        // directDeviceListFlow picks the device list step over device selection.
                        if (WifiUtils.isDirectLinkNetwork() && device != null && device.devStatus.netstat != 2) {
                            if (AppConfig.ez3LinkFlow) {
                                ((LinkDeviceAddActivity) getActivity()).goToStep(STEPLINK.LINK_DIRECTEZ3_CHOOSE_APLIST);
                            } else {
                                ((LinkDeviceAddActivity) getActivity()).goToStep(STEPLINK.LINK_DIRECT_CHOOSE_NETWORK);
                            }
                        } else if (AppConfig.directDeviceListFlow) {
                            ((LinkDeviceAddActivity) getActivity()).goToStep(STEPLINK.LINK_DIRECT_DEVICE_LIST);
                        } else {
                            ((LinkDeviceAddActivity) getActivity()).goToStep(STEPLINK.LINK_DIRECT_SELECT_DEVICE);
                        }
                    } else {
                        // Fallback when no direct or BLE flow is set: speaker compatibility first,
                        // then 2.4G, else the password step.
                        if (AppConfig.speakerCompatibleStep) {
                            ((LinkDeviceAddActivity) getActivity()).goToStep(STEPLINK.LINK_SPEAKER_COMPATIBLE);
                        } else if (AppConfig.wifi2p4gStep) {
                            ((LinkDeviceAddActivity) getActivity()).goToStep(STEPLINK.LINK_2P4G);
                        } else {
                            ((LinkDeviceAddActivity) getActivity()).goToStep(STEPLINK.LINK_INPUT_PWD);
                        }
                    }
                }
            }
        });
        this.wifiSettingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the system wifi settings screen so the user can join a network; the
                // receiver then reacts to the change.
                Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                startActivity(intent);
            }
        });
        if (confirmButton != null) {
            confirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Confirm closes the whole host activity, not just this step.
                    if (getActivity() != null)
                        getActivity().finish();
                }
            });
        }
    }

    /**
     * Applies the skin fonts to the texts and buttons when enabled.
     */
    private void applyFonts() {
        // All six views get skin fonts only when custom fonts are on; texts use the text font and
        // the two buttons use the button font.
        if (AppConfig.customFontsEnabled) {
            FontManager.getInstance().applyFont(this.searchHintView, FontConfig.getInstance().getTextFont());
            FontManager.getInstance().applyFont(this.searchResultsView, FontConfig.getInstance().getTextFont());
            FontManager.getInstance().applyFont(this.deviceStatusView, FontConfig.getInstance().getTextFont());
            FontManager.getInstance().applyFont(this.wifiHintView, FontConfig.getInstance().getTextFont());
            FontManager.getInstance().applyFont(this.addDeviceButton, FontConfig.getInstance().getButtonFont());
            FontManager.getInstance().applyFont(this.wifiSettingButton, FontConfig.getInstance().getButtonFont());
        }
    }

    public void applyStyle() {
        // Fonts first, then colors and layout tweaks.
        applyFonts();
        applyColors();
    }

    private int countDevices() {
        // Called on the worker thread on every pass; the count is the size of the registry's full
        // device list.
        int sourcesCount = DeviceRegistry.getInstance().getAllDevices().size();
        return sourcesCount;
    }

    /**
     * Shows the number of found devices, or the searching state when none was
     * found.
     * 
     * @param count
     * @param finishAfter
     *            the search has ended
     */
    private void showDeviceCount(final int count, final boolean finishAfter) {
        // Posted rather than run directly because the caller is the worker thread and views must
        // be changed on the handler's thread.
        this.dotsHandler.post(new Runnable() {
            @Override
            public void run() {

                if (count > 0) {
                    // The singular key is used only for exactly one device. For example, count 3
                    // formats the plural key with 3.
                    String deviceFormat = SkinStrings.getString("adddevice_Found____devices");
                    if (count == 1) {
                        deviceFormat = SkinStrings.getString("adddevice_Found____device");
                    }
                    String msg = String.format(deviceFormat, count);
                    searchResultsView.setText(msg);
                    searchResultsView.setVisibility(View.VISIBLE);
                    // searchThread is read when the runnable runs, so a result that arrives after
                    // onPause shows the text but skips this block.
                    if (searchThread != null) {
                        if (radar != null) {
                            radar.setCountOfDevices(DeviceRegistry.getInstance().getAllDevices());
                        }
                        addDeviceButton.setVisibility(View.INVISIBLE);
                        deviceStatusView.setVisibility(View.INVISIBLE);
                        setWifiHintVisibility(View.INVISIBLE);
                        // The base class's checkDeviceStatus decides between showing the add
                        // button with a network hint and clearing that hint.
                        final boolean connected = checkDeviceStatus();
                        if (!connected) {
                            if (addDeviceButton != null) {
                                addDeviceButton.setVisibility(View.VISIBLE);
                            }
                            if (noInternetHintView != null) {
                                if (AppConfig.ez3LinkFlow) {
                                    noInternetHintView.setText(SkinStrings.getString("adddevice_The_device_is_not_connected_to_the_Wi_Fi_network_yet__Click____Connect____to_connect_it_to_network_"));
                                    noInternetHintView.setTextColor(ThemeColors.noticeTextColor);
                                    addDeviceButton.setText(SkinStrings.getString("adddevice_Connect"));
                                } else {
                                    noInternetHintView.setText(SkinStrings.getString("adddevice_The_device_is_not_connected_to_the_Wi_Fi_network_yet__Click__Add_Device__to_connect_it_to_network_"));
                                    addDeviceButton.setText(SkinStrings.getString("adddevice_Add_Device"));
                                }
                                noInternetHintView.setVisibility(View.VISIBLE);
                            }
                        } else {
                            if (noInternetHintView != null) {
                                noInternetHintView.setText("");
                                noInternetHintView.setVisibility(View.INVISIBLE);
                            }
                        }

                        // Skips the first report that has devices. On the second and later reports
                        // with devices, the activity finishes if they are connected. For example,
                        // a connected report at 750 ms is skipped, and the one at 1500 ms
                        // finishes.
                        if (searchThread.isWifiRetryDue()) {
                            if (getActivity() == null) {
                                return;
                            }
                            if (connected) {
                                getActivity().finish();
                            }
                        }
                    }

                    if (finishAfter) {
                        if (getActivity() != null) {
                            getActivity().finish();
                        }
                    }
                } else {
                    if (searchThread != null) {
                        // Counts empty reports per thread and is never reset by a found result.
                        // From the sixth empty report on, results are cleared and the searching
                        // controls come back.
                        if (searchThread.isGiveUpDue()) {
                            searchResultsView.setText("");
                            searchResultsView.setVisibility(View.INVISIBLE);
                            setSearchingVisible(true);
                            if (noInternetHintView != null) {
                                noInternetHintView.setText("");
                                noInternetHintView.setVisibility(View.INVISIBLE);
                            }
                        }
                    } else {
                        searchResultsView.setText("");
                        searchResultsView.setVisibility(View.INVISIBLE);
                    }

                    // At the end of a search with no devices, the searching controls are shown.
                    if (finishAfter) {
                        setSearchingVisible(true);
                    }
                }
            }
        });
    }

    /**
     * Shows the add button, the status text and the wifi hint (visible
     * parameter <code>true</code>), otherwise hides them. The wifi settings
     * button is always hidden.
     * 
     * @param visible
     */
    private void setSearchingVisible(final boolean visible) {
        // Does nothing until loadModels has assigned these views.
        if (this.addDeviceButton == null || this.deviceStatusView == null || this.wifiSettingButton == null) {
            return;
        }

        if (visible) {
            setWifiHintVisibility(View.VISIBLE);
            addDeviceButton.setVisibility(View.VISIBLE);
            deviceStatusView.setVisibility(View.VISIBLE);
        } else {
            setWifiHintVisibility(View.GONE);
            addDeviceButton.setVisibility(View.INVISIBLE);
            deviceStatusView.setVisibility(View.INVISIBLE);
        }
        // The settings button is hidden in both states, so callers that want it shown must set it
        // visible after this call.
        wifiSettingButton.setVisibility(View.INVISIBLE);

    }

    private void setWifiHintVisibility(int visibility) {
        if (wifiHintView != null) {
            // With the wifi hint turned off in config, the hint stays invisible whatever value is
            // passed.
            if (!AppConfig.wifiHintEnabled) {
                wifiHintView.setVisibility(View.INVISIBLE);

            } else {
                wifiHintView.setVisibility(visibility);
            }
        }
    }

    /**
     * Register on wifi states
     */
    private void registerWifiReceiver() {
        // Without an activity there is nothing to register on; the flag stays false so a later
        // call can try again.
        if (getActivity() == null) {
            return;
        }

        if (!receiverRegistered) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("wifi  connected");
            filter.addAction("wifi disconnected");
            // Listens for two app-defined actions along with the platform wifi network, wifi state
            // and connectivity broadcasts.
            filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
            filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            getActivity().registerReceiver(wifiStateReceiver, filter);
            receiverRegistered = true;
        }
    }

    /**
     * Unregister wifi reeceiver
     */
    private void unregisterWifiReceiver() {
        if (receiverRegistered) {
            // Returns with the flag still set if the activity is gone, so the registered state is
            // kept.
            if (getActivity() == null) {
                return;
            }
            if (wifiStateReceiver != null) {
                getActivity().unregisterReceiver(wifiStateReceiver);
            }
            receiverRegistered = false;
        }
    }

    /**
     * Reacts to wifi connection and wifi state changes
     */
    BroadcastReceiver wifiStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("wifi  connected")) {
                AppLogger.log("EZLINK", "searching page wifi Connected");

                // Wifi came back: show the add button, the status text and the hint.
                setSearchingVisible(true);
            } else if (action.equals("wifi disconnected")) {
                AppLogger.log("EZLINK", "searching page wifi Disconnected");

                // Hide the searching controls first, then show the settings button and the hint,
                // because setSearchingVisible hides that button.
                setSearchingVisible(false);
                if (wifiSettingButton != null) {
                    wifiSettingButton.setVisibility(View.VISIBLE);
                    setWifiHintVisibility(View.VISIBLE);
                }
            }
            if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(intent.getAction())) {
                // A missing extra yields 0, which is not WIFI_STATE_DISABLED, so nothing happens.
                int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0);
                if (wifiState == WifiManager.WIFI_STATE_DISABLED) {
                    // Does not leave the page for the no-wifi step when the network-connect
                    // fragment is the one in the add frame.
                    if (getActivity().getSupportFragmentManager()
                            .findFragmentById(R.id.vlink_add_frame) instanceof NewConnectNetworkFragment) {
                        return;
                    }
                    AppLogger.log("EZLINK", "searching page no wifi");

                    ((LinkDeviceAddActivity) getActivity()).goToStep(STEPLINK.LINK_NOWIFI);
                }
            }
        }
    };

    @SuppressWarnings("deprecation")
    public void applyColors() {
        // Returns early until onCreateView has inflated the layout.
        if (rootView == null) {
            return;
        }
        applyTheme(rootView);
        if (this.searchHintView != null) {
            this.searchHintView.setTextColor(ThemeColors.hintTextColor);
        }
        // The centered layout centers the search hint in its parent and makes it bold, and centers
        // the status and network hint texts.
        if (AppConfig.centeredSearchLayout) {
            if (searchHintView != null) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) searchHintView.getLayoutParams();
                params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                searchHintView.setLayoutParams(params);
                searchHintView.setGravity(Gravity.CENTER);
                searchHintView.setTypeface(searchHintView.getTypeface(), Typeface.BOLD);
            }
            if (deviceStatusView != null) {
                deviceStatusView.setGravity(Gravity.CENTER);
            }
            if (noInternetHintView != null) {
                noInternetHintView.setGravity(Gravity.CENTER);
            }
        }
        if (this.searchResultsView != null) {
            this.searchResultsView.setTextColor(ThemeColors.highlightColor);
        }
        // The background is wrapped, then tinted with normal and pressed button colors when a tint
        // list is built.
        Drawable bg = WAApplication.instance.getResources().getDrawable(R.drawable.btn_background);
        bg = SkinStrings.wrapDrawable(bg);
        ColorStateList tintList = SkinStrings.createColorStateList(ThemeColors.buttonColor, ThemeColors.buttonPressedColor);
        if (tintList != null) {
            bg = SkinStrings.tintDrawable(bg, tintList);
        }

        if (bg != null && addDeviceButton != null) {
            addDeviceButton.setBackground(bg);

            this.addDeviceButton.setTextColor(ThemeColors.buttonTextColor);
        }

        // The settings button gets its own background, loaded and tinted separately from the add
        // button's.
        Drawable bg1 = WAApplication.instance.getResources().getDrawable(R.drawable.btn_background);
        bg1 = SkinStrings.wrapDrawable(bg1);
        tintList = SkinStrings.createColorStateList(ThemeColors.buttonColor, ThemeColors.buttonPressedColor);
        bg1 = SkinStrings.tintDrawable(bg1, tintList);
        if (bg1 != null && wifiSettingButton != null) {
            wifiSettingButton.setBackground(bg1);

            this.wifiSettingButton.setTextColor(ThemeColors.buttonTextColor);
        }
    }

    private void onLayoutReady() {
    }

}
