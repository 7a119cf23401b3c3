/*
 * Runs the success step of the linking flow: it shows which network the device joined and decides
 * where Next leads. When the selected device still has a blank name, or one equal to its ssidName,
 * Next opens AliasSettingActivity for a result. Otherwise Next checks the Alexa login when Alexa
 * is enabled and the last device reports an Alexa version, or else finishes the activity. Alexa
 * callbacks and the alias result go through a main-looper handler into showAlexaFragment, which
 * replaces this step in LinkDeviceAddActivity.
 */
package com.galsaza.view.pagesmsccontent.easylink.linkconfig;

import android.content.Intent;
import android.content.res.Resources;
import android.net.wifi.WifiInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.skin.SkinStrings;
import com.galsaza.action.alexa.AlexaLoginAction;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.DeviceWFUPItem;
import com.galsaza.model.amazon.AlexaStatus;
import com.galsaza.qasplayer.R;
import com.galsaza.utils.StringUtils2;
import com.galsaza.utils.WifiUtils;
import com.galsaza.view.pagesdevcenter.AliasSettingActivity;
import com.galsaza.view.pagesmsccontent.amazon.AlexaReadyInfoFragment;
import com.galsaza.view.pagesmsccontent.amazon.DataInfo;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;

import config.AppConfig;

public class SuccessFragment extends LinkStepBaseFragment {
    private View rootView;
    private Resources resources = null;
    private FrameLayout contentLayout;
    /**
     * Bound to the main looper so that posted Alexa work touches views on the UI thread; it
     * handles no messages itself.
     */
    Handler handler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    /**
     * Layout mode values compared in showSuccessMode.
     */
    private int MODE_A = 0x41;
    private int MODE_B = 0x42;
    private boolean isAlexaLinked;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_new_link_success, null);
        } else {
            if (rootView.getParent() != null) {
                ((ViewGroup) rootView.getParent()).removeView(rootView);
            }
        }

        initViews();
        initListeners();
        setupViews();
        setupListeners(rootView);
        return rootView;
    }

    public void initViews() {
        resources = WAApplication.instance.getResources();
        contentLayout = (FrameLayout) rootView.findViewById(R.id.vezlink_success_box);

        DeviceItem selectedDevice = ((LinkDeviceAddActivity) getActivity()).getSelectedDevice();
        // The button label matches what onNextClicked will do: Finish when the device already has
        // a non-blank name that differs from its ssidName, and NEXT when naming is still needed.
        if ((selectedDevice.Name.trim().length() != 0) && !selectedDevice.Name.equals(selectedDevice.ssidName)) {
            setNextButtonText(rootView, SkinStrings.getString("adddevice_Finish"));
        } else {
            setNextButtonText(rootView, SkinStrings.getString("adddevice_NEXT"));
        }
        setPrevButtonKeepSpace(rootView, false);
        setTitleText(rootView, SkinStrings.getString("adddevice_Connected").toUpperCase());

        setNextButtonKeepSpace(rootView, true);
        setTitleVisible(rootView, true);
    }

    public void setupViews() {
        showSuccessMode();
        refreshUi();
    }

    public void refreshUi() {

    }

    public void initListeners() {

    }

    @Override
    public void onNextClicked() {
        super.onNextClicked();

        DeviceItem selectedDevice = ((LinkDeviceAddActivity) getActivity()).getSelectedDevice();
        if (selectedDevice == null) {
            return;
        }
        // The inverse of the test in initViews: a blank name, or one equal to ssidName, sends the
        // user to AliasSettingActivity with request code 1, whose result onActivityResult handles.
        if ((selectedDevice.Name.trim().length() == 0) || selectedDevice.Name.equals(selectedDevice.ssidName)) {
            DeviceWFUPItem d = new DeviceWFUPItem("upnp", selectedDevice);
            // The device is handed over through AliasSettingActivity's static currentDevice field;
            // the intent carries only the fromWPS marker.
            AliasSettingActivity.currentDevice = d;
            Intent it = new Intent(getActivity(), AliasSettingActivity.class);
            it.putExtra("fromWPS", "fromWPS");
            startActivityForResult(it, 1);
        } else {
            //alexa add
            if (AppConfig.alexaEnabled && !StringUtils2.isEmpty(WAApplication.instance.lastDevice.devStatus.alexa_ver)) {
                // Reached only when AppConfig enables Alexa and WAApplication's lastDevice reports
                // a non-empty Alexa version; otherwise the activity just finishes.
                checkAlexaLogin(selectedDevice);
            } else {
                getActivity().finish();
            }
        }
    }

    private void checkAlexaLogin(DeviceItem selectedDevice) {
        // Both callbacks post their work to the main-looper handler before showing any fragment.
        AlexaLoginAction.login(selectedDevice, "ALEXA", new AlexaLoginAction.AlexaCallback() {
            @Override
            public void onStatus(AlexaStatus callback) {
                if (handler == null) {
                    return;
                }

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Only the exact states login and not login open the Alexa screen; any
                        // other loginState leaves this step as it is.
                        if (callback.loginState.equals("login")) {
                            showAlexaFragment(selectedDevice, true);
                        } else if (callback.loginState.equals("not login")) {
                            showAlexaFragment(selectedDevice, false);
                        }

                        handler.removeCallbacks(this);
                    }
                });
            }

            @Override
            public void onFailure(int status, Exception error) {
                // A failure still opens the Alexa screen, marked as not logged in, and shows a
                // failure toast.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        showAlexaFragment(selectedDevice, false);
                        WAApplication.instance.showToast(getActivity(), true, SkinStrings.getString("adddevice_Fail"));
                    }
                });
            }
        });
    }

    private void showAlexaFragment(DeviceItem selectedDevice, boolean login) {
        // Posted callbacks can run after the fragment has left its activity, so nothing is shown
        // unless it is still attached and added.
        if (getActivity() == null || !isAdded()) {
            return;
        }

        AlexaReadyInfoFragment fragment = new AlexaReadyInfoFragment();
        DataInfo info = new DataInfo();
        info.deviceItem = selectedDevice;
        // DataInfo carries the selected device and the activity's link frame id to the Alexa
        // fragment.
        info.frameId = R.id.vlink_add_frame;
        fragment.setDeviceInfo(info);
        fragment.setLoggedIn(login);
        fragment.setFromEasylink(true);

        ((LinkDeviceAddActivity) getActivity()).replaceFragment(fragment, false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request 1 with result code 2 continues. If the alias screen returned an Alexa
        // extra, its boolean becomes the login flag, and opening the Alexa screen is posted to the
        // handler. Every other outcome, including a cancel, finishes the activity.
        if (requestCode == 1 && resultCode == 2) {
            DeviceItem selectedDevice = ((LinkDeviceAddActivity) getActivity()).getSelectedDevice();
            if (selectedDevice == null) {
                return;
            }

            if (data.hasExtra("Alexa")) {
                isAlexaLinked = data.getBooleanExtra("Alexa", false);
                handler.post(() -> openAlexaSetup(selectedDevice));
            } else {
                getActivity().finish();
            }
        } else {
            getActivity().finish();
        }
    }

    private void openAlexaSetup(DeviceItem selectedDevice) {
        showAlexaFragment(selectedDevice, isAlexaLinked);
    }


    /**
     * Always returns MODE_A, so showSuccessA is the layout that is used.
     */
    private int getMode() {
        int mode = MODE_A;
        return mode;
    }

    private void showSuccessMode() {
        int mode = getMode();
        if (mode == MODE_A) {
            showSuccessA();
        } else if (mode == MODE_B) {
            showSuccessB();
        }
    }

    private void showSuccessA() {
        // Each mode has its own container inside contentLayout, and only the chosen one is made
        // visible.
        View modeView = contentLayout.findViewById(R.id.vcontent_layout_modeA);
        modeView.setVisibility(View.VISIBLE);

        TextView successHint = (TextView) modeView.findViewById(R.id.vezlink_success_hinta);
        // 设置字色
        successHint.setTextColor(0xff000000);
        // ssid defaults to empty, so without connection info the message names an empty network; a
        // null SSID skips the message entirely.
        WifiInfo info = WifiUtils.getConnectionInfo();
        String ssid = "";
        if (info != null) {
            ssid = info.getSSID();
        }

        if (ssid != null) {
            final String ssidlabel = WAApplication.trimQuotes(ssid);
            if (successHint != null) {
                String hintString = String.format(SkinStrings.getString("adddevice_Device_is_connected_to____successfully"), ssidlabel);
                successHint.setText(hintString);
            }
        }
    }

    private void showSuccessB() {
        View modeView = contentLayout.findViewById(R.id.vcontent_layout_modeB);
        modeView.setVisibility(View.VISIBLE);

        // Unlike mode A, this searches the whole content layout for the hint and leaves its text
        // color unchanged.
        TextView successHint = (TextView) contentLayout.findViewById(R.id.vezlink_success_hintb);
        WifiInfo info = WifiUtils.getConnectionInfo();
        String ssid = "";
        if (info != null) {
            ssid = info.getSSID();
        }

        if (ssid != null) {
            final String ssidlabel = WAApplication.trimQuotes(ssid);
            if (successHint != null) {
                String hintString = String.format(SkinStrings.getString("adddevice_Device_is_connected_to____successfully"), ssidlabel);
                successHint.setText(hintString);
            }
        }
    }

}
