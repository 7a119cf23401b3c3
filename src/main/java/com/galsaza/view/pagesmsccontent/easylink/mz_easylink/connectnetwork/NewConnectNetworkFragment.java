/*
 * Runs the network-selection step of a device setup flow. It asks the last-used device for the
 * SSID it is on and the access points it can see, then lists them in a pull-to-refresh view sorted
 * by signal, where the user picks one and types its password. The chosen entry is held in the
 * static LinkDeviceAddActivity.currentDeviceModel, and passwords are kept per SSID in two
 * WifiPasswordStore instances and prefilled on selection. Continue checks the phone's Wi‑Fi and a
 * five-character password minimum, then moves the host activity to its network-config step. Timer
 * polls wait for the device to show up in DeviceRegistry and route to alias setup, a ready-info
 * sign-in fragment, or finish. A main-looper Handler carries posted UI work and stops the refresh
 * spinner, and several paths clear all of its queued work at once.
 */
package com.galsaza.view.pagesmsccontent.easylink.mz_easylink.connectnetwork;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.galsaza.storage.WifiPasswordStore;
import com.galsaza.action.DeviceCommands;
import com.galsaza.action.alexa.AlexaLoginAction;
import com.galsaza.action.log.AppLogger;
import com.galsaza.adapter.WifiListAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.ApScanItem;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.DeviceProperty;
import com.galsaza.model.amazon.AlexaStatus;
import com.galsaza.model.rightfrag_obervable.RightFragObservable;
import com.galsaza.qasplayer.R;
import com.galsaza.service.DeviceRegistry;
import com.galsaza.utils.DeviceScanner;
import com.galsaza.utils.SsidUtils;
import com.galsaza.utils.StringUtils2;
import com.galsaza.utils.VolumeControl;
import com.galsaza.utils.WifiConfigHelper;
import com.galsaza.utils.WifiUtils;
import com.galsaza.view.custom_view.RefreshLayout;
import com.galsaza.view.pagesdevcenter.AliasSettingActivity;
import com.galsaza.view.pagesmsccontent.amazon.AlexaReadyInfoFragment;
import com.galsaza.view.pagesmsccontent.amazon.DataInfo;
import com.galsaza.view.pagesmsccontent.baiduvoice.auth.DuerosAccount;
import com.galsaza.view.pagesmsccontent.baiduvoice.model.DuerosDataInfo;
import com.galsaza.view.pagesmsccontent.baiduvoice.model.DuerosLoginInfo;
import com.galsaza.view.pagesmsccontent.baiduvoice.skills.DuerosReadyInfoFragment;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.BaseLinkFragment;


import com.skin.SkinStrings;

import config.AppConfig;
import config.ThemeColors;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicInteger;

public class NewConnectNetworkFragment extends BaseLinkFragment
{
    /**
     * Inflated once and kept; onCreateView reuses it when the fragment's view is rebuilt, so the
     * lookups in initViews run again against the same view tree.
     */
    private View rootView = null;
    
    private ImageView midBox = null;
    
    private ToggleButton pwdShowerToggle;
    
    private Button setPwdButton;
    
    private EditText passwordInput;
    
    private TextView cancelAllView;
    
    private TextView wifiHintView;
    
    private TextView deviceNameView;
    
    TextView passwordHintView = null;
    
    private Activity hostActivity;
    
    private ListView listView;
    
    private ImageView loadingView;
    
    /**
     * Looping frame animation taken from loadingView's drawable; stays null when that drawable is
     * not an AnimationDrawable.
     */
    private AnimationDrawable loadingAnimation = null;
    
    RelativeLayout bgLayout;
    
    /**
     * Resources are taken from the application instance when the field is set, so they exist
     * before the fragment is attached; refreshTheme uses them for the Continue button background.
     */
    Resources resources = WAApplication.instance.getResources();
    
    private WifiListAdapter networkAdapter;
    
    public RefreshLayout refreshLayout;
    
    /**
     * Bound to the main looper, so runnables posted from network or timer threads touch views on
     * the UI thread. Any message it receives, whatever its what value, ends a pull-to-refresh;
     * loadNetworkList sends an empty message on success and error alike so the spinner always
     * stops.
     */
    Handler uiHandler = new Handler(Looper.getMainLooper())
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            // Cleared before the spinner stops, so a later loadNetworkList(true) may show its
            // loading dialog again.
            refreshing = false;
            
            if (refreshLayout != null)
            {
                refreshLayout.setRefreshing(false);
            }
        }
    };
    
    /**
     * Last text read from passwordInput by connectToDevice; it is set only when the selected
     * network is secured.
     */
    private String passwordText;
    
    /**
     * Uuid of lastDevice, captured each time connectToDevice passes the phone Wi‑Fi check.
     */
    String connectUuid = "";
    
    /**
     * Snapshot of lastDevice taken in loadDevice; ConfigCheckTimer matches registry devices
     * against its ssidName, so it must be set before onNextClicked runs.
     */
    DeviceItem targetDevice = null;
    
    /**
     * Created in loadDevice and keyed by the decoded SSID (fillSavedPassword, connectToDevice,
     * switchListener); a separate instance from passwordStore, which is created in onCreate and
     * keyed by the raw ssid string.
     */
    private WifiPasswordStore profileStore;
    
    /**
     * Created in loadDevice; used to find scan results when building a Wi‑Fi configuration and to
     * run the device scan started by startWifiSwitch.
     */
    private DeviceScanner wifiHelper;
    
    /**
     * Decoded SSID the device reported in its properties, written by loadNetworkList;
     * selectCurrentNetwork only checks it for null.
     */
    private String currentSsid;
    
    /**
     * True from a pull-to-refresh until uiHandler receives a message; while true, loadNetworkList
     * skips its own loading dialog.
     */
    private boolean refreshing = false;
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        // With panning, the window shifts to keep the focused password field above the soft
        // keyboard instead of resizing the layout.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        // Exists from onCreate, so it is ready before any click handler that saves into it can
        // run.
        passwordStore = new WifiPasswordStore(getActivity());
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflated with a null parent, so the container passed in is not used for layout params.
        if (rootView == null)
        {
            rootView = inflater.inflate(R.layout.frag_link_connect_network_new, null);
        }
        
        hostActivity = getActivity();
        // Order matters: initViews finds the views that bindListeners attaches to and that
        // loadDevice and refreshTheme write to.
        initViews();
        bindListeners();
        loadDevice();
        bindButtons(rootView);
        return rootView;
    }
    
    /**
     * Finds every view in rootView, applies localized strings from SkinStrings to each view that
     * was found, starts the loading animation and sets the title.
     */
    public void initViews()
    {
        bgLayout = (RelativeLayout) rootView.findViewById(R.id.relayout_bg);
        refreshLayout = (RefreshLayout) rootView.findViewById(R.id.swipe_layout);
        listView = (ListView) rootView.findViewById(R.id.vlist);
        midBox = (ImageView) rootView.findViewById(R.id.wifi_midbox);
        deviceNameView = (TextView) rootView.findViewById(R.id.tv_dev_name);
        loadingView = (ImageView) rootView.findViewById(R.id.iv_loading);
        passwordHintView = (TextView) rootView.findViewById(R.id.password_hint);
        wifiHintView = (TextView) rootView.findViewById(R.id.wifi_network_hint);
        cancelAllView = (TextView) rootView.findViewById(R.id.cancel_all);
        passwordInput = (EditText) rootView.findViewById(R.id.input_password);
        setPwdButton = (Button) rootView.findViewById(R.id.setting_pwd);
        pwdShowerToggle = (ToggleButton) rootView.findViewById(R.id.pwd_shower);
        
        if (passwordInput != null)
        {
            passwordInput.setHint(SkinStrings.getString("adddevice_Please_enter_router_password"));
        }
        if (cancelAllView != null)
        {
            cancelAllView.setText(SkinStrings.applyCase(SkinStrings.getString("adddevice_Cancel_setup")));
        }
        if (wifiHintView != null)
        {
            wifiHintView.setText(SkinStrings.getString("adddevice_Select_your_Wi_Fi_Network_"));
        }
        if (setPwdButton != null)
        {
            setPwdButton.setText(SkinStrings.getString("adddevice_Continue"));
        }
        if (passwordHintView != null)
        {
            passwordHintView.setText(SkinStrings.getString("adddevice_Password"));
        }
        
        // The animation runs only when the ImageView's drawable is an AnimationDrawable;
        // setOneShot(false) makes it repeat instead of stopping on its last frame.
        if (loadingView != null && loadingView.getDrawable() != null
            && loadingView.getDrawable() instanceof AnimationDrawable)
        {
            loadingAnimation = (AnimationDrawable) loadingView.getDrawable();
            if (loadingAnimation != null)
            {
                loadingAnimation.setOneShot(false);
                loadingAnimation.start();
            }
        }
        
        // Both base-class navigation controls are hidden; this step moves on through setPwdButton
        // instead.
        setPrevVisibleOrInvisible(rootView, false);
        setNextVisibleOrInvisible(rootView, false);
        
        setTitle(rootView, SkinStrings.getString("adddevice_SELECT_NETWORK"));
        
    }
    
    /**
     * Wires pull-to-refresh, list taps, cancel, Continue and the password-visibility toggle.
     * initViews must run first, since listView is used here without a null check.
     */
    public void bindListeners()
    {
        if (refreshLayout != null)
        {
            refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
            {
                @Override
                public void onRefresh()
                {
                    // Set before the delayed reload so that loadNetworkList skips its loading
                    // dialog; uiHandler clears the flag when the reload reports back.
                    refreshing = true;
                    // The reload is posted on uiHandler with a 500 ms delay; a
                    // removeCallbacksAndMessages(null) from onResume or startWifiSwitch within
                    // that window drops it.
                    uiHandler.postDelayed(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            loadNetworkList(false);
                        }
                    }, 500);
                }
            });
        }
        
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id)
            {
                WifiListAdapter adapter = (WifiListAdapter) listView.getAdapter();
                // The tapped access point becomes the shared selection in the static
                // currentDeviceModel, which Continue and fillSavedPassword read.
                LinkDeviceAddActivity.currentDeviceModel = adapter.getWifiItems().get(position);
                
                // Posting delays the password fill until after this click handler returns; by then
                // the selection stored above is in place.
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        fillSavedPassword();
                    }
                });
                
                if (adapter != null) {
                    // The adapter tracks the selected position itself; notifyDataSetChanged
                    // redraws the rows so the highlight moves.
                    adapter.setSelectedPosition(position);
                    adapter.notifyDataSetChanged();
                }
            }
        });
        
        if (cancelAllView != null)
        {
            cancelAllView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    navigateBack();
                }
            });
        }
        
        if (setPwdButton != null)
        {
            setPwdButton.setOnClickListener(new View.OnClickListener()
            {
                
                @Override
                public void onClick(View v)
                {
                    // Nothing happens until an access point has been chosen, either by a tap or by
                    // selectCurrentNetwork.
                    if (LinkDeviceAddActivity.currentDeviceModel == null)
                    {
                        return;
                    }
                    
                    Editable password = passwordInput.getText();
                    String passwordStr = "";
                    
                    if (password != null) {
                        passwordStr = password.toString();
                    }
                    
                    if (LinkDeviceAddActivity.currentDeviceModel != null) {
                        // Stored in passwordStore under the raw ssid, the key selectCurrentNetwork
                        // reads. After its length check, connectToDevice also stores the password
                        // in profileStore under the decoded SSID.
                        passwordStore.savePassword(LinkDeviceAddActivity.currentDeviceModel.ssid,
                                passwordStr);
                    }
                    
                    // connectToDevice reads the password from passwordInput again rather than
                    // using passwordStr.
                    connectToDevice(LinkDeviceAddActivity.currentDeviceModel, hostActivity);
                }
            });
        }
        
        if (pwdShowerToggle != null)
        {
            pwdShowerToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
            {
                @Override
                public void onCheckedChanged(CompoundButton button, boolean state)
                {
                    // The keyboard is closed first; focus and cursor are restored below so typing
                    // can go on.
                    hideKeyboard();
                    
                    if (state) {
                        passwordInput.setInputType(0x00000091); // show password
                    } else {
                        passwordInput.setInputType(0x00000081); // hide password
                    }
                    
                    // Changing the input type moves the cursor, so it is put back at the end of
                    // the existing text.
                    passwordInput.requestFocus();
                    passwordInput.setSelection(passwordInput.getText().toString().length());
                }
            });
            // Set after the listener is attached, so a state change here runs the listener and
            // applies the visible-text input type.
            pwdShowerToggle.setChecked(true);
        }
    }
    
    /**
     * Prefills the password for the selected access point. Networks whose encry is "NONE" get an
     * empty field; others get the profileStore entry for the decoded SSID, or an empty field when
     * nothing is stored. currentDeviceModel must be non-null.
     */
    private void fillSavedPassword() {
        if (!LinkDeviceAddActivity.currentDeviceModel.encry.equals("NONE")) {
            String decodedSsid = SsidUtils.decodeSsid(LinkDeviceAddActivity.currentDeviceModel.ssid);
            String savedPassword = profileStore.getPassword(decodedSsid);
            
            if (savedPassword == null) {
                savedPassword = "";
            }
            
            if (passwordInput != null) {
                passwordInput.setText(savedPassword);
                // The cursor goes to the end of the text; for example, a saved eight-character
                // password leaves it at index 8.
                passwordInput.setSelection(savedPassword.length());
            }
        } else if (passwordInput != null) {
            passwordInput.setText("");
        }
    }
    
    /**
     * Shows the last-used device's name, keeps it as targetDevice, themes the views and creates
     * the helpers; runs from onCreateView after initViews.
     */
    public void loadDevice()
    {
        DeviceItem lastDevice = WAApplication.instance.lastDevice;
        if (lastDevice != null && deviceNameView != null)
        {
            deviceNameView.setText(lastDevice.Name);
        }
        targetDevice = lastDevice;
        
        refreshTheme();
        
        // Created here, not in onCreate, so a new instance is made on every onCreateView.
        profileStore = new WifiPasswordStore(getActivity());
        wifiHelper = new DeviceScanner(getActivity());
        VolumeControl.setVolumeStreamMusic(getActivity());
    }
    
    /**
     * Recolors the views from ThemeColors; returns early when no view has been inflated yet.
     */
    public void refreshTheme()
    {
        if (rootView == null)
            return;
        
        applyTheme(rootView);
        TextView promptText = (TextView) rootView.findViewById(R.id.wifi_network_hint);
        
        if (promptText != null) {
            promptText.setTextColor(ThemeColors.textColor);
        }
        
        if (passwordHintView != null)
        {
            passwordHintView.setTextColor(ThemeColors.textColor);
        }
        
        Drawable skinDrawable = WAApplication.instance.getResources().getDrawable(R.drawable.select_icon_pwd_shower_2);
        skinDrawable = SkinStrings.skinDrawable(skinDrawable);
        // The password-visibility icon is tinted with the accent color, which is passed as both
        // arguments of the color filter.
        skinDrawable =
            SkinStrings.tintWithFilter(skinDrawable,
                SkinStrings.colorFilter(ThemeColors.accentColor, ThemeColors.accentColor));
        
        if (pwdShowerToggle != null && skinDrawable != null)
        {
            pwdShowerToggle.setBackground(skinDrawable);
        }
        
        Drawable buttonDrawable = resources.getDrawable(R.drawable.btn_background);
        buttonDrawable = SkinStrings.skinDrawable(buttonDrawable);
        // The button background is tinted through a ColorStateList built from the two button
        // colors; if no list comes back, the skinned drawable is used untinted.
        ColorStateList buttonColor =
            SkinStrings.colorStateList(ThemeColors.buttonStartColor, ThemeColors.buttonEndColor);
        if (buttonColor != null)
        {
            buttonDrawable = SkinStrings.tintDrawable(buttonDrawable, buttonColor);
        }
        
        if (buttonDrawable != null && setPwdButton != null)
        {
            setPwdButton.setBackground(buttonDrawable);
            setPwdButton.setTextColor(ThemeColors.buttonTextColor);
        }
        
        if (passwordInput != null) {
            passwordInput.setTextColor(ThemeColors.textColor);
        }
        
        if (cancelAllView != null) {
            // The cancel link keeps its text and listener but is not shown; INVISIBLE still
            // reserves its space in the layout.
            cancelAllView.setVisibility(View.INVISIBLE); // Make it not seeable
            cancelAllView.setTextColor(ThemeColors.cancelTextColor);
        }
    }
    
    /**
     * Hides the soft keyboard through passwordInput's window token, so passwordInput must already
     * have been found.
     */
    protected void hideKeyboard()
    {
        InputMethodManager inputManager =
            (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        
        if (inputManager != null & inputManager.isActive())
        {
            inputManager.hideSoftInputFromWindow(passwordInput.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
    
    /**
     * Commits the chosen access point. If the phone has no Wi‑Fi, it tells the user to reconnect
     * and stops. Secured networks need a typed password of at least five characters, which is then
     * saved. Secured and open networks both then move the host activity to LINK_NETWORK_CONFIG.
     */
    private void connectToDevice(ApScanItem apItem, Activity activity) {
        boolean isWifiConnected = WifiUtils.isWifiConnected();
        
        if (!isWifiConnected) {
            String s1 = SkinStrings.getString("adddevice_Please_reconnect");
            String s2 = SkinStrings.getString("adddevice_to_continue_configure_process");
            // The toast joins the first string, lastDevice's ssidName and the second string with
            // single spaces.
            String msg = s1 + " " + WAApplication.instance.lastDevice.ssidName + " " + s2;
            WAApplication.instance.showToast(getActivity(), true, msg);
            
            return;
        }
        
        // Any encry value other than exactly "NONE" counts as secured, including the empty value
        // given to the synthetic list entry in loadNetworkList.
        boolean haveEncry = !apItem.encry.equals("NONE"); // all non-open network require a
                                                          // password.
        connectUuid = WAApplication.instance.lastDevice.uuid;
        
        if (haveEncry) {
            String decodedSsid = SsidUtils.decodeSsid(apItem.ssid);
            String savedPassword = profileStore.getPassword(decodedSsid);
            Editable maybePassword = passwordInput.getText();
            
            if (maybePassword != null) {
                passwordText = maybePassword.toString();
                // Example: "abcd" has length 4, so it gets the toast and the step does not change;
                // "abcde" passes. The null and zero-length tests are also covered by the
                // length-below-5 test.
                if (passwordText == null || passwordText.length() == 0 || passwordText.length() < 5)
                {
                    WAApplication.instance.showToast(activity, true,
                        SkinStrings.getString("adddevice_Password_length_needs_to_be_at_least_5_characters"));
                }
                else {
                    // Saved under the decoded SSID only after the length check, so a rejected
                    // password is not stored here.
                    profileStore.savePassword(decodedSsid, passwordText);
                    
                    // The activity's password field is given a device Name: selectedDevice's when
                    // one is set, otherwise lastDevice's.
                    if (WAApplication.instance.selectedDevice != null) {
                        ((LinkDeviceAddActivity) getActivity()).password = WAApplication.instance.selectedDevice.Name;
                    } else {
                        ((LinkDeviceAddActivity) getActivity()).password = WAApplication.instance.lastDevice.Name;
                    }
                    
                    ((LinkDeviceAddActivity) getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_NETWORK_CONFIG);
                    ((LinkDeviceAddActivity) getActivity()).ssid = passwordText;
                }
            }
        } else {
            // Open networks skip password handling and go straight to the same step.
            if (WAApplication.instance.selectedDevice != null) {
                ((LinkDeviceAddActivity) getActivity()).password = WAApplication.instance.selectedDevice.Name;
            } else {
                ((LinkDeviceAddActivity) getActivity()).password = WAApplication.instance.lastDevice.Name;
            }
            
            ((LinkDeviceAddActivity) getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_NETWORK_CONFIG);
        }
    }
    
    /**
     * Polls on a Timer thread every 3 s, starting after 3 s, until the phone is on the chosen
     * network and the device with this uuid is in DeviceRegistry, or 45 s have passed. On each
     * miss it re-applies the network: a saved WifiConfiguration is reassociated, or a new one is
     * built from the scan result's security type and the given password.
     */
    private void pollDeviceConnection(final String uuid,
        final ApScanItem apItem,
        final String password) {
        // Both the saved-configuration lookup and isConnectedTo get the decoded form of the SSID.
        final String decodedSsid = SsidUtils.decodeSsid(apItem.ssid);
        final WifiConfigHelper configHelper = new WifiConfigHelper(WAApplication.instance);
        final long startTime = System.currentTimeMillis();
        final Timer timer = new Timer();
        
        timer.schedule(new TimerTask()
        {
            @Override
            public void run()
            {
                long currentTime = System.currentTimeMillis();
                
                //check if easylink lasts for more than 45 seconds
                if (currentTime - startTime > 45000)
                {
                    // Past 45000 ms elapsed, with ticks at about 3, 6, … s, the tick near 48 s
                    // ends polling; cancel stops further ticks before the fallback is queued.
                    timer.cancel();
                    WAApplication.instance.toggleLoadingDialog(getActivity(), false, null);
                    WAApplication.instance.showToast(getActivity(), true,
                    SkinStrings.getString("wifi_switch_forbidden"));
                    // The fallback runs on the main thread. With directConfigEnabled, it applies
                    // the network once more, shows a wait dialog for 10 s, then starts a device
                    // scan; otherwise it sends the activity to LINK_DEVICES_SETTING.
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (AppConfig.directConfigEnabled) {
                                WifiConfiguration wconfig = com.wiimusoftapsdklibrary.WifiUtils.getSavedConfiguration(WAApplication.instance, decodedSsid);
                                
                                if (wconfig != null) {
                                    configHelper.reassociateNetwork(wconfig); // now try to
                                                                        // connect directly
                                } else {
                                    ScanResult scanResult = wifiHelper.findScanResult(decodedSsid);
                                    
                                    if (scanResult != null) {
                                        int security = com.wiimusoftapsdklibrary.WifiUtils.getSecurityType(scanResult);
                                        
                                        wconfig = configHelper.createConfiguration(decodedSsid, password, security);
                                        configHelper.addAndEnableNetwork(wconfig); // add the
                                                                         // configuration
                                                                         // directly
                                    }
                                }
                                
                                WAApplication.instance.toggleLoadingDialog(getActivity(), true, SkinStrings.getString("adddevice_Please_wait"));
                                
                                // The 10 s delay gives the phone time to join the network before
                                // startWifiSwitch scans for the device; a
                                // removeCallbacksAndMessages(null) on uiHandler during the wait
                                // cancels it.
                                uiHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        WAApplication.instance.toggleLoadingDialog(getActivity(), false, null);
                                        startWifiSwitch();
                                    }
                                }, 10000);
                            }
                            else {
                                ((LinkDeviceAddActivity) getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_DEVICES_SETTING);
                            }
                        }
                    });
                }
                else
                {
                    // A connected phone is not enough on its own: the device must also be in
                    // DeviceRegistry under the uuid. If it is not, this tick does nothing more and
                    // the next tick checks again.
                    if (DeviceScanner.isConnectedTo(WAApplication.instance, decodedSsid)) {
                        // look the device up in the cache
                        final DeviceItem item =
                            DeviceRegistry.getInstance().findDevice(uuid);
                        if (item != null) {
                            // lastDevice is replaced with the registry entry on the timer thread,
                            // before the delayed UI work below reads it.
                            WAApplication.instance.lastDevice = item;
                            
                            // The handling is delayed by 1 s on the main thread and the timer is
                            // cancelled only inside it, so any tick in that second that also finds
                            // the device posts another runnable.
                            uiHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    AppLogger.INSTANCE.logInfo("EZLINK",
                                        "FragEasyLinkNewConnectNetwork direct FragEasySpeakerWirelesses device = "
                                    + item.ssidName);
                                    WAApplication.instance.toggleLoadingDialog(getActivity(), false, null);
                                    
                                    // Everything below needs the host to be a
                                    // LinkDeviceAddActivity; when it is not, or the fragment is
                                    // detached, the timer is not cancelled here.
                                    if ((getActivity() != null) && (getActivity() instanceof LinkDeviceAddActivity)) {
                                        ((LinkDeviceAddActivity) getActivity()).setCurrentTag(password);
                                        ((LinkDeviceAddActivity) getActivity()).setSelectedDevice(item);
                                        timer.cancel();
                                        
                                        DeviceItem device = WAApplication.instance.lastDevice;
                                        // This branch applies only when the feature flag is on and
                                        // the device reports a non-empty alexa_ver in devStatus.
                                        boolean AlexaConfig =
                                            AppConfig.alexaFeatureEnabled
                                                && (!TextUtils.isEmpty(device.devStatus.alexa_ver));
                                        
                                        if (AlexaConfig) {
                                            // A device counts as named when its Name is not blank
                                            // and differs from its ssidName; for example, Name
                                            // "Kitchen" with ssidName "Speaker_1" goes on to
                                            // checkAmazonLogin. Otherwise AliasSettingActivity
                                            // opens for a result with request code 1, which
                                            // onActivityResult handles.
                                            if (!device.ssidName.equals(device.Name) && device.Name.trim().length() != 0) {
                                                checkAmazonLogin(device);
                                            }
                                            else {
                                                Intent intent = new Intent(NewConnectNetworkFragment.this.getActivity(), AliasSettingActivity.class);
                                                intent.putExtra("fromWPS", "fromWPS");
                                                startActivityForResult(intent, 1);
                                            }
                                        }
                                        else if (AppConfig.duerosFeatureEnabled
                                            && !TextUtils.isEmpty(device.devStatus.dueros_ver)) {
                                            // Devices with a non-empty dueros_ver go through
                                            // checkAlexaLogin, which queries DuerosAccount and
                                            // opens the Dueros ready screen.
                                            checkAlexaLogin(device);
                                        }
                                        else {
                                            // With neither feature, a named device ends the flow
                                            // after notifying RightFragObservable, and an unnamed
                                            // one opens AliasSettingActivity first; the activity
                                            // finishes in both cases.
                                            if (!device.ssidName.equals(device.Name) && device.Name.trim().length() != 0) {
                                                RightFragObservable.getInstance().onDeviceAdded();
                                                getActivity().finish();
                                            }
                                            else {
                                                Intent intent = new Intent(getActivity(), AliasSettingActivity.class);
                                                startActivity(intent);
                                                getActivity().finish();
                                            }
                                        }
                                    }
                                }
                            }, 1000);
                        }
                    } else {
                        // The phone is not on the chosen network yet: a saved system configuration
                        // is reused if one exists, otherwise one is built only when the SSID is in
                        // the current scan results. If neither is found, this tick does nothing.
                        WifiConfiguration wconfig = com.wiimusoftapsdklibrary.WifiUtils.getSavedConfiguration(WAApplication.instance, decodedSsid);
                        
                        if (wconfig == null) {
                            ScanResult scanResult = wifiHelper.findScanResult(decodedSsid);
                            
                            if (scanResult != null) {
                                int security = com.wiimusoftapsdklibrary.WifiUtils.getSecurityType(scanResult);
                                
                                AppLogger.INSTANCE.logInfo("EZLINK",
                                    "FragEasyLinkNewConnectNetwork direct wconfig == null security: "
                                + security);
                                wconfig = configHelper.createConfiguration(decodedSsid, password, security);
                                configHelper.addAndEnableNetwork(wconfig); // add the configuration
                            }
                        } else {
                            configHelper.reassociateNetwork(wconfig);
                        }
                    }
                }
            }
        }, 3000, 3000);
    }
    
    /**
     * Hands the flow to a DuerosReadyInfoFragment in vlink_add_frame, with bLogin telling it
     * whether the account is already signed in; does nothing once the fragment is detached.
     */
    private void showDuerosFragment(DeviceItem device, boolean bLogin) {
        if (getActivity() == null)
            return;
        
        DuerosReadyInfoFragment fragment = new DuerosReadyInfoFragment();
        DuerosDataInfo duerosInfo = new DuerosDataInfo(1);
        duerosInfo.frameId = R.id.vlink_add_frame;
        duerosInfo.deviceItem = device;
        fragment.setDataInfo(duerosInfo);
        fragment.setLoggedIn(bLogin);
        ((LinkDeviceAddActivity) getActivity()).replaceFragment(fragment, false);
    }
    
    /**
     * Shows a wait dialog, asks DuerosAccount for the device's account state, then opens the
     * Dueros ready screen. A dismissal posted for 20 s later closes the dialog if no callback
     * arrives.
     */
    private void checkAlexaLogin(final DeviceItem device) {
        String loading = SkinStrings.getString("adddevice_Please_wait");
        WAApplication.instance.toggleLoadingDialog(getActivity(), true, loading);
        
        if (uiHandler == null)
            return;
        
        // Like any queued work on uiHandler, this dismissal is dropped by a later
        // removeCallbacksAndMessages(null).
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                WAApplication.instance.toggleLoadingDialog(getActivity(), false, null);
            }
        }, 20 * 1000);
        
        DuerosAccount.getUserInfo(device, "ALEXA", new DuerosAccount.LoginCallback() {
            @Override
            public void onSuccess(final DuerosLoginInfo info) {
                WAApplication.instance.toggleLoadingDialog(getActivity(), false, null);
                if (uiHandler == null)
                    return;
                
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Only the message "login" counts as signed in; "not login" and any other
                        // text both leave bLogin false.
                        boolean bLogin = false;
                        if (info.msg.equals("login")) {
                            bLogin = true;
                        } else if (info.msg.equals("not login")) {
                            ;
                        }
                        
                        showDuerosFragment(device, bLogin);
                    }
                });
            }
            
            @Override
            public void onError(int errorCode, Exception e) {
                // On error the dialog closes and a failure toast is shown; the flow stays on this
                // screen.
                WAApplication.instance.toggleLoadingDialog(getActivity(), false, null);
                WAApplication.instance.showToast(getActivity(), true,
                SkinStrings.getString("adddevice_Fail"));
            }
        });
    }
    
    /**
     * Asks AlexaLoginAction for the device's sign-in state and shows AlexaReadyInfoFragment to
     * match. On error it still shows that screen, marked signed out, along with a failure toast.
     */
    private void checkAmazonLogin(final DeviceItem device) {
        AlexaLoginAction.login(device, "ALEXA", new AlexaLoginAction.AlexaCallback() {
            @Override
            public void onStatus(final AlexaStatus status) {
                if (uiHandler == null)
                    return;
                
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Status messages other than "login" and "not login" leave the screen
                        // unchanged.
                        if (status.msg.equals("login")) {
                            showAmazonFragment(device, true);
                        } else if (status.msg.equals("not login")) {
                            showAmazonFragment(device, false);
                        }
                    }
                });
            }
            
            @Override
            public void onError(int errorCode, Exception e) {
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        showAmazonFragment(device, false);
                        WAApplication.instance.showToast(getActivity(), true,
                            SkinStrings.getString("adddevice_Fail"));
                    }
                });
            }
        });
    }
    
    /**
     * Replaces the current fragment in vlink_add_frame with AlexaReadyInfoFragment, marked as
     * coming from this flow; the host must be a LinkDeviceAddActivity.
     */
    private void showAmazonFragment(DeviceItem device, boolean bLogin) {
        AlexaReadyInfoFragment fragment = new AlexaReadyInfoFragment();
        DataInfo tmpInfo = new DataInfo();
        tmpInfo.frameId = R.id.vlink_add_frame;
        tmpInfo.deviceItem = device;
        fragment.setDeviceInfo(tmpInfo);
        fragment.setLoggedIn(bLogin);
        fragment.setFromEasylink(true);
        ((LinkDeviceAddActivity) getActivity()).replaceFragment(fragment, false);
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1 with result code 2 goes on to a sign-in screen: an "Alexa" extra
        // starts checkAmazonLogin, a "DUEROS" extra carries the signed-in flag for the Dueros
        // screen, and neither extra finishes the activity. Any other pair, for example result code
        // 0, also finishes the activity.
        if (requestCode == 1 && resultCode == 2) {
            if (getActivity() == null)
                return;
            
            // This is the device stored on the activity by setSelectedDevice during polling; when
            // it is missing, nothing happens.
            DeviceItem item = ((LinkDeviceAddActivity) getActivity()).getSelectedDevice();
            if (item == null)
                return;
            
            if (data.hasExtra("Alexa")) {
                checkAmazonLogin(item);
            } else if (data.hasExtra("DUEROS")) {
                boolean isLogin = data.getBooleanExtra("DUEROS", false);
                showDuerosFragment(item, isLogin);
            } else {
                getActivity().finish();
            }
        }
        
        else {
            getActivity().finish();
        }
    }
    
    /**
     * Runs on the UI thread through hostActivity. It shows a wait dialog naming lastDevice and
     * starts wifiHelper scanning for that device, with connectListener receiving the outcome.
     */
    private void startWifiSwitch() {
        hostActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (getActivity() == null)
                    return;
                
                DeviceItem device = WAApplication.instance.lastDevice;
                String msg1 = SkinStrings.getString("wifi_switch_to_start");
                String msg2 = SkinStrings.getString("adddevice_Please_wait");
                String msg = msg1 + "\n" + device.Name + ", " + msg2 + "...";
                WAApplication.instance.toggleLoadingDialog(getActivity(), true, msg);
                
                wifiHelper.setScanEnabled(true);
                wifiHelper.setScanListener(connectListener);
                wifiHelper.startScan(device);
                // Clears every runnable and message queued on uiHandler, including delayed reloads
                // and dialog dismissals queued elsewhere, so none of them fire during the scan.
                uiHandler.removeCallbacksAndMessages(null);
                uiHandler.removeCallbacks(dismissLoadingTask);
            }
        });
    }
    
    /**
     * Makes two chained device queries: the device's properties give the SSID it is on, then its
     * access-point list is fetched, merged with that SSID, filtered, sorted and shown. showLoading
     * asks for a loading dialog capped at 20 s, which is skipped during a pull-to-refresh. Each
     * callback outcome closes the dialog and signals uiHandler.
     */
    private void loadNetworkList(final boolean showLoading) {
        if (refreshing == false && showLoading) {
            String message = SkinStrings.getString("adddevice_Please_wait");
            WAApplication.instance.showLoadingForDuration(getActivity(), 20 * 1000, message);
        }
        
        DeviceItem device = WAApplication.instance.lastDevice;
        // With no last device there is nothing to query, so only the dialog is closed.
        if (device == null) {
            WAApplication.instance.toggleLoadingDialog(getActivity(), false, null);
            
            return;
        }
        
        DeviceCommands.fetchDeviceProperty(device, new DeviceCommands.PropertyCallback() {
            @Override
            public void onResult(String name, DeviceProperty property) {
                // The device's current network name; it decides which row is preselected.
                final String decodedSsid = SsidUtils.decodeSsid(property.essid);
                currentSsid = decodedSsid;
                DeviceCommands.getApList(WAApplication.instance.lastDevice,
                    new DeviceCommands.ApListCallback() {
                        @Override
                        public void onResult(String name, List<ApScanItem> apListItems) {
                            if (uiHandler != null && getActivity() != null) {
                                // The message tells uiHandler to end the refresh spinner; it is
                                // sent only while the fragment is attached.
                                uiHandler.sendEmptyMessage(0);
                            }
                            
                            networkAdapter = new WifiListAdapter(getActivity());
                            
                            // Checks whether the device's current SSID is among the scanned access
                            // points, comparing decoded names.
                            boolean match = false;
                            for (int i = 0; i < apListItems.size(); i++) {
                                String a = SsidUtils.decodeSsid(apListItems.get(i).ssid);
                                
                                if (decodedSsid.equals(a)) {
                                    match = true;
                                    break;
                                }
                            }
                            
                            // If the device's own network is missing from the scan, a synthetic
                            // entry for it goes first, with rssi 100, channel 1 and auth "OPEN",
                            // so it can still be chosen; nothing is added when that SSID is empty.
                            if (!match) {
                                if (decodedSsid != null && decodedSsid.length() > 0) {
                                    ApScanItem item = new ApScanItem();
                                    item.ssid = decodedSsid;
                                    item.bssid = "00:00:00:00:00:01";
                                    item.rssi = 100;
                                    item.channel = 1;
                                    item.auth = "OPEN";
                                    item.encry = "";
                                    apListItems.add(0, item);
                                }
                            }
                            
                            List<ApScanItem> mutableList = new ArrayList<>();
                            
                            for (int i = 0; i < apListItems.size(); i++) {
                                ApScanItem item = apListItems.get(i);
                                String ssid = SsidUtils.decodeSsid(apListItems.get(i).ssid);
                                // Entries whose bssid WifiUtils.isInvalidBssid rejects are dropped
                                // before sorting.
                                if (!WifiUtils.isInvalidBssid(apListItems.get(i).bssid)) {
                                    mutableList.add(item);
                                }
                            }
                            
                            ApScanItem[] itemArray = mutableList.toArray(new ApScanItem[0]);
                            
                            // Exchange sort with the strongest signal first; on equal rssi, the
                            // entry with the greater ssid by String.compareTo moves ahead.
                            // Example: rssi 40, 70, 55 becomes 70, 55, 40, and ssids "a" and "b"
                            // with equal rssi end up as "b", "a".
                            for (int i = 0; i < itemArray.length; i++) // Sorting.
                            {
                                for (int j = i; j <= itemArray.length - 1; j++) {
                                    if (itemArray[i].rssi < itemArray[j].rssi) {
                                        ApScanItem tempObj = itemArray[i];
                                        itemArray[i] = itemArray[j];
                                        itemArray[j] = tempObj;
                                    } else if (itemArray[i].rssi == itemArray[j].rssi) {
                                        if (itemArray[i].ssid.compareTo(itemArray[j].ssid) < 0) {
                                            ApScanItem tempObj = itemArray[j];
                                            itemArray[j] = itemArray[i];
                                            itemArray[i] = tempObj;
                                        }
                                    }
                                }
                            }
                            
                            // Arrays.asList wraps the array in a fixed-size list, so items cannot
                            // be added to or removed from the adapter through it.
                            networkAdapter.setWifiItems(Arrays.asList(itemArray));
                            
                            List<ApScanItem> printList = Arrays.asList(itemArray);
                            
                            if (printList != null) {
                                for (ApScanItem item : printList) {
                                    AppLogger.INSTANCE.logInfo("EZLINK",
                                        "FragEasyLinkNewConnectNetwork WIFI SSID after translating: "
                                    + SsidUtils.decodeSsid(item.ssid));
                                }
                            }
                            
                            // The adapter gets the decoded current SSID to mark it; the row itself
                            // is selected later in selectCurrentNetwork.
                            networkAdapter.setSelectedSsid(decodedSsid);
                            for (int i = 0; i < networkAdapter.getWifiItems().size(); i++) {
                                ApScanItem item2 = networkAdapter.getWifiItems().get(i);
                                final String curSsid = SsidUtils.decodeSsid(decodedSsid);
                                final String itemSsid = SsidUtils.decodeSsid(item2.ssid);
                                if (WAApplication.trimQuotes(curSsid).equals(WAApplication.trimQuotes(itemSsid))) {
                                    break;
                                }
                            }
                            
                            ((Activity) listView.getContext()).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // runOnUiThread runs this at once when already on the UI
                                    // thread and posts it otherwise; the adapter must be attached
                                    // before selectCurrentNetwork reads it back from listView.
                                    listView.setAdapter(networkAdapter);
                                    selectCurrentNetwork();
                                }
                            });
                            
                            // The dialog closes as soon as the UI work is queued, possibly before
                            // the list is attached.
                            WAApplication.instance.toggleLoadingDialog(getActivity(), false, null);
                        }
                        
                        @Override
                        public void onError(Throwable error) {
                            if (uiHandler != null && getActivity() != null) {
                                uiHandler.sendEmptyMessage(0);
                            }
                            
                            WAApplication.instance.toggleLoadingDialog(getActivity(), false, null);
                        }
                    });
            }
            
            @Override
            public void onError(Throwable error) {
                if (uiHandler != null && getActivity() != null) {
                    uiHandler.sendEmptyMessage(0);
                }
                
                WAApplication.instance.toggleLoadingDialog(getActivity(), false, null);
            }
        });
    }
    
    /**
     * Selects the row whose decoded SSID equals sessionId, with quotes trimmed on both sides. It
     * stores that row as currentDeviceModel, scrolls to it at the current row offset and prefills
     * its saved password from passwordStore.
     */
    private void selectCurrentNetwork() {
        WifiListAdapter adapter = (WifiListAdapter) listView.getAdapter();
        List<ApScanItem> apListItems = adapter.getWifiItems();
        // This local shadows the field: matching uses sessionId, or the empty string when
        // sessionId is empty, while the this.currentSsid field is only checked for null.
        String currentSsid = "";
        
        if (!StringUtils2.isEmpty(WAApplication.instance.sessionId)) {
            currentSsid = WAApplication.instance.sessionId;
        }
        
        for (ApScanItem item : apListItems) {
            String itemSsid = SsidUtils.decodeSsid(item.ssid);
            
            // While the field is null, each pass clears the shared selection instead of matching.
            if (this.currentSsid != null) {
                if (WAApplication.trimQuotes(currentSsid).equals(WAApplication.trimQuotes(itemSsid))) {
                    LinkDeviceAddActivity.currentDeviceModel = item;
                    int position = apListItems.indexOf(item);
                    int offset = 0;
                    // The top of the first visible row keeps the list's current vertical offset
                    // when jumping to the matched position.
                    View complexView = listView.getChildAt(0);
                    if (complexView != null) {
                        offset = complexView.getTop();
                    }
                    listView.setItemChecked(position, true);
                    listView.setSelectionFromTop(position, offset);
                    networkAdapter.setSelectedPosition(position);
                    
                    if (LinkDeviceAddActivity.currentDeviceModel == null) {
                        continue;
                    }
                    
                    // Read with the raw ssid, the same key the Continue button saves under; a
                    // missing entry leaves the field as it is.
                    String savedPassword = passwordStore.getPassword(LinkDeviceAddActivity.currentDeviceModel.ssid);
                    
                    if ((savedPassword == null) || (passwordInput == null)) {
                        continue;
                    }
                    
                    passwordInput.setText(savedPassword);
                }
            } else {
                LinkDeviceAddActivity.currentDeviceModel = null;
            }
        }
    }
    
    /**
     * Device-scan outcomes for the retry path: rejection or failure starts another scan through
     * startWifiSwitch, and a connection starts pollDeviceConnection for lastDevice's uuid and the
     * selected network, with the password taken from profileStore.
     */
    private DeviceScanner.DeviceScanListener switchListener = new DeviceScanner.DeviceScanListener() {
        
        @Override
        public void onRejected(DeviceItem deviceItem) {
            startWifiSwitch();
        }
        
        @Override
        public void onConnected(DeviceItem deviceItem) {
            pollDeviceConnection(WAApplication.instance.lastDevice.uuid,
                LinkDeviceAddActivity.currentDeviceModel, profileStore.getPassword(SsidUtils.decodeSsid(LinkDeviceAddActivity.currentDeviceModel.ssid)));
        }
        
        @Override
        public void onFailed(DeviceItem deviceItem) {
            startWifiSwitch();
        }
    };
    
    /**
     * Gets the result of the scan started in startWifiSwitch; all three outcomes send the host
     * activity to LINK_DIRECT_FAILED, with the connected and rejected cases logged first.
     */
    private DeviceScanner.DeviceScanListener connectListener = new DeviceScanner.DeviceScanListener() {
        
        @Override
        public void onFailed(DeviceItem deviceItem) {
            ((LinkDeviceAddActivity) getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_DIRECT_FAILED);
        }
        
        @Override
        public void onConnected(DeviceItem deviceItem) {
            AppLogger.INSTANCE.logInfo("EZLINK", "FragEasyLinkNewConnectNetwork connectSelfHandler  connected: "
                + deviceItem.ssidName);
            ((LinkDeviceAddActivity) getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_DIRECT_FAILED);
        }
        
        @Override
        public void onRejected(DeviceItem deviceItem) {
            AppLogger.INSTANCE.logInfo("EZLINK", "FragEasyLinkNewConnectNetwork connectSelfHandler  connectRejected");
            ((LinkDeviceAddActivity) getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_DIRECT_FAILED);
        }
    };
    
    /**
     * Created in onCreate; the Continue button and selectCurrentNetwork use the raw ssid string as
     * its key.
     */
    private WifiPasswordStore passwordStore;
    
    /**
     * Closes the loading dialog; onResume and startWifiSwitch remove it from uiHandler.
     */
    Runnable dismissLoadingTask = new Runnable()
    {
        @Override
        public void run()
        {
            WAApplication.instance.toggleLoadingDialog(getActivity(), false, null);
        }
    };
    
    @Override
    public void onResume()
    {
        super.onResume();
        
        // Each resume first discards all work still queued on uiHandler, then reloads the network
        // list with a loading dialog.
        if (uiHandler != null && getActivity() != null)
        {
            uiHandler.removeCallbacksAndMessages(null);
            uiHandler.removeCallbacks(dismissLoadingTask);
        }
        
        loadNetworkList(true);
    }
    
    @Override
    public void onPrevClicked()
    {
        super.onPrevClicked();
        
        if (getActivity() != null)
        {
            // Going back pops the top back-stack entry from the activity's support fragment
            // manager.
            getActivity().getSupportFragmentManager().popBackStack();
        }
    }
    
    @Override
    public void onNextClicked()
    {
        super.onNextClicked();
        // Starts a poll of up to five attempts, 3 s apart, that looks for the set-up device in the
        // registry.
        ConfigCheckTimer timer = new ConfigCheckTimer(5);
        timer.setRunning(true);
        timer.schedulePolling();
    }
    
    /**
     * Timer that looks among DeviceRegistry's master devices for one whose ssidName matches
     * targetDevice's, with quotes trimmed. Attempts 1 to maxAttempts − 1 search, and attempt
     * maxAttempts gives up. With 5 attempts and a fixed 3000 ms rate starting at once, searches
     * run at 0, 3, 6 and 9 s, and the failure toast shows at 12 s.
     */
    private final class ConfigCheckTimer extends Timer
    {
        private int maxAttempts = 5;
        
        /**
         * Counts runs of the polling task; it is incremented on the Timer's own thread.
         */
        AtomicInteger attemptCounter = new AtomicInteger(0);
        
        private boolean running = false;
        
        public ConfigCheckTimer(int maxAttempts)
        {
            this.maxAttempts = maxAttempts;
        }
        
        public void setRunning(boolean isRunning)
        {
            this.running = isRunning;
        }
        
        public void schedulePolling()
        {
            scheduleAtFixedRate(new TimerTask()
            {
                @Override
                public void run()
                {
                    int attemptCount = attemptCounter.addAndGet(1);
                    
                    if (attemptCount < maxAttempts)
                    {
                        String str = SkinStrings.getString("ezlink_config_check_alias");
                        // The dialog is shown again on every searching attempt.
                        WAApplication.instance.toggleLoadingDialog(getActivity(), true, str);
                        
                        DeviceItem item = WAApplication.instance.lastDevice;
                        boolean match = false;
                        List<DeviceItem> deviceList = DeviceRegistry.getInstance().getMasterDevices();

                        for (DeviceItem device: deviceList) {
                            // targetDevice must be non-null here; loadDevice sets it from
                            // lastDevice.
                            if (device != null && WAApplication.trimQuotes(device.ssidName).equals(WAApplication.trimQuotes(targetDevice.ssidName))) {
                                // The matching registry entry becomes lastDevice, which the naming
                                // check below reads.
                                WAApplication.instance.lastDevice = device;
                                match = true;
                                break;
                            }
                        }
                        
                        if (match) {
                            // cancel() on this Timer stops further attempts; the current run still
                            // completes.
                            cancel();
                            WAApplication.instance.toggleLoadingDialog(getActivity(), false, null);
                            
                            DeviceItem lastDevice = WAApplication.instance.lastDevice;
                            
                            // Unnamed devices, whose Name equals ssidName or is blank, open
                            // AliasSettingActivity before the activity finishes; named devices
                            // just finish.
                            if (lastDevice != null && (lastDevice.ssidName.equals(lastDevice.Name) || lastDevice.Name.trim().length() == 0)) {
                                Intent intent = new Intent(getActivity(), AliasSettingActivity.class);
                                startActivity(intent);
                                getActivity().finish();
                                
                                return;
                            }
                            
                            getActivity().finish();
                        }
                    } else {
                        // Out of attempts: the timer stops and a failure toast is shown, and the
                        // screen stays open.
                        cancel();
                        WAApplication.instance.toggleLoadingDialog(getActivity(), false, null);
                        String str = SkinStrings.getString("ezlink_config_wifi_rollback_failure");
                        WAApplication.instance.showToast(getActivity(), true, str);
                    }
                }
            }, 0, 3000);
        }
    }
    
    @Override
    public void onDestroy()
    {
        // Any loading dialog still showing is hidden as the fragment is destroyed.
        WAApplication.instance.toggleLoadingDialog(getActivity(), false, null);
        super.onDestroy();
    }
}
