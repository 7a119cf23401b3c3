/*
 * Shows the page reporting a successful connection and decides where the flow goes next. initViews
 * fills the texts, picks a speaker image by index from a skin resource array, and leaves only the
 * next button visible. On Next, a device whose name is blank or equal to its ssidName is sent to
 * AliasSettingActivity for a result. Otherwise the activity finishes, or connectAlexa queries the
 * login status and replaces this page with AlexaReadyInfoFragment. onActivityResult continues the
 * same choice after the alias screen returns.
 */
package com.galsaza.view.pagesmsccontent.easylink.mz_easylink;

import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.skin.SkinStrings;
import com.galsaza.action.alexa.AlexaLoginAction;
import com.galsaza.action.log.AppLogger;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.DeviceWFUPItem;
import com.galsaza.model.amazon.AlexaStatus;
import com.galsaza.qasplayer.R;
import com.galsaza.utils.StringUtils2;
import com.galsaza.view.pagesdevcenter.AliasSettingActivity;
import com.galsaza.view.pagesmsccontent.amazon.AlexaReadyInfoFragment;
import com.galsaza.view.pagesmsccontent.amazon.DataInfo;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;

import config.AppConfig;

public class LinkSuccessFragment extends BaseLinkFragment {
    /**
     * Kept across onCreateView calls, so the layout is inflated once per instance.
     */
    View contentView;
    private TextView successText;
    private ImageView speakerIcon;
    private TextView labelView;
    /**
     * The handler is bound to the looper of the thread that constructs the fragment. Login
     * callbacks post through it to update views on that thread.
     */
    private Handler handler = new Handler();


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.frag_link_conn_success, null);
        }

        // initViews runs first so the hooks and bindButtons see found views.
        initViews();
        onExtraSetup();
        setupContent();
        bindButtons(contentView);

        return contentView;
    }

    public void initViews() {
        successText = (TextView) contentView.findViewById(R.id.tv_suc_txt);
        labelView = (TextView) contentView.findViewById(R.id.tv_label1);
        speakerIcon = (ImageView) contentView.findViewById(R.id.iv_speaker_icon);
        if (labelView != null) {
            labelView.setText(SkinStrings.getString("Select the room where this speaker is located in the next screen"));
        }

        int id = SkinStrings.getArrayResId("varo_speaker_img_array");
        // A non-positive id means the skin has no such array. The early return then also skips the
        // success text and the button texts and visibility below.
        if (id <= 0) {
            return;
        }
        TypedArray ta = WAApplication.instance.getResources().obtainTypedArray(id);
        final int len = ta.length();
        final int[] resIds = new int[len];

        for (int i = 0; i < len; i++) {
            // IDs are copied out before recycle(), because a TypedArray must not be read after it
            // is recycled.
            resIds[i] = ta.getResourceId(i, 0);
        }
        ta.recycle();

        DeviceItem currentDevice = null;
        String deviceName = "";
        currentDevice = ((LinkDeviceAddActivity) getActivity()).getSelectedDevice();
        if (currentDevice != null) {
            deviceName = currentDevice.Name;
            // Each of the three project strings sets the image index to 0, 1 or 2. For example,
            // "JunLan07015" gives resIds[1]. Any other project leaves the static retryCount as it
            // was.
            if (currentDevice.project != null) {
                if (currentDevice.project.equals("JunLan02013"))
                    LinkDeviceAddActivity.retryCount = 0;
                else if (currentDevice.project.equals("JunLan07015"))
                    LinkDeviceAddActivity.retryCount = 1;
                else if (currentDevice.project.equals("JunLan03012"))
                    LinkDeviceAddActivity.retryCount = 2;
            }
        }

        // The array must have an entry at retryCount, or this throws
        // ArrayIndexOutOfBoundsException.
        speakerIcon.setBackgroundResource(resIds[LinkDeviceAddActivity.retryCount]);
        // Fills %s in the skin string with deviceName, which stays "" when no device is selected.
        successText.setText(String.format(SkinStrings.getString("%s SPEAKER HAS BEEN SUCCESSFULLY CONNECTED!"), deviceName));

        setPrevText(contentView, SkinStrings.getString("adddevice_BACK").toUpperCase());
        setNextText(contentView, SkinStrings.getString("adddevice_Next").toUpperCase());

        // Only Next is shown. Prev is made invisible rather than gone, so its space is kept.
        setPrevVisibleOrInvisible(contentView, false);
        setTitleVisible(contentView, false);
        setNextVisibleOrInvisible(contentView, true);
    }

    public void setupContent() {
        onLayoutReady();
    }

    @Override
    public void onPrevClicked() {
        if (getActivity() != null) {
            // Back pops the activity's fragment back stack instead of calling the base hook.
            getActivity().getSupportFragmentManager().popBackStack();
        }
    }

    @Override
    public void onNextClicked() {
        super.onNextClicked();
        DeviceItem deviceItem = ((LinkDeviceAddActivity) getActivity()).getSelectedDevice();
        if (deviceItem == null)
            return;

        // A blank name, or one equal to ssidName, opens the alias screen with request code 1. Its
        // device is handed over through the static AliasSettingActivity.currentDevice before the
        // start.
        if (deviceItem.Name.trim().length() == 0 || deviceItem.Name.equals(deviceItem.ssidName)) {
            AliasSettingActivity.currentDevice = new DeviceWFUPItem("upnp",deviceItem);

            Intent intent = new Intent(getActivity(), AliasSettingActivity.class);
            intent.putExtra("fromWPS", "fromWPS");
            startActivityForResult(intent, 1);
        } else {
            // This branch reads the application's lastDevice rather than the selected device. When
            // it is null, the page simply stays.
            if (WAApplication.instance.lastDevice == null)
                return;
            DeviceItem newDev = WAApplication.instance.lastDevice;

            AppLogger.log("AMAZON-ALEXA", "deviceItem.Name: " + newDev.Name + "   " + newDev.devStatus.alexa_ver);
            // An empty alexa_ver or AppConfig.alexaEnabled off ends the flow.
            if (StringUtils2.isEmpty(WAApplication.instance.lastDevice.devStatus.alexa_ver) || !AppConfig.alexaEnabled) {
                getActivity().finish();
            } else {
                connectAlexa(newDev);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 1 with result code 2 can continue, and data is then read without a null
        // check. With the "Alexa" extra it connects the selected device. Every other outcome,
        // cancel included, finishes the activity.
        if (requestCode == 1 && resultCode == 2) {
            if (data.hasExtra("Alexa")) {
                DeviceItem deviceItem = ((LinkDeviceAddActivity) getActivity()).getSelectedDevice();
                if (deviceItem == null)
                    return;

                connectAlexa(deviceItem);
            } else {
                getActivity().finish();
            }
        } else {
            getActivity().finish();
        }
    }

    private void connectAlexa(final DeviceItem deviceItem) {
        // The loading dialog is shown before the query. onSuccess hides it at once, while
        // onFailure hides it inside the posted runnable.
        WAApplication.instance.toggleLoadingDialog(getActivity(), true, SkinStrings.getString("adddevice_Please_wait"));
        AlexaLoginAction.queryLoginStatus(deviceItem, "ALEXA", new AlexaLoginAction.AlexaCallback() {
            @Override
            public void onSuccess(final AlexaStatus status) {
                WAApplication.instance.toggleLoadingDialog(getActivity(), false, null);
                if (handler == null) return;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A loginState other than "login" or "not login" leaves this page in
                        // place, with the dialog already hidden.
                        if (status.loginState.equals("login")) {
                            showAmazonFragment(deviceItem, true);
                        } else if (status.loginState.equals("not login")) {
                            showAmazonFragment(deviceItem, false);
                        }
                    }
                });
            }

            @Override
            public void onFailure(int retFailed, Exception e) {
                // On failure the info page is still shown, as not logged in, together with a
                // failure toast.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        showAmazonFragment(deviceItem, false);
                        WAApplication.instance.showToast(getActivity(), true, SkinStrings.getString("adddevice_Fail"));
                        WAApplication.instance.toggleLoadingDialog(getActivity(), false, null);
                    }
                });
            }
        });
    }

    private void showAmazonFragment(DeviceItem deviceItem, boolean isLogin) {
        // The info fragment is told to draw into vlink_add_frame and to behave as opened from the
        // easylink flow. It then replaces this page in the activity.
        AlexaReadyInfoFragment infoFragment = new AlexaReadyInfoFragment();
        DataInfo data = new DataInfo();
        data.deviceItem = deviceItem;
        data.frameId = R.id.vlink_add_frame;
        infoFragment.setDeviceInfo(data);
        infoFragment.setLoggedIn(isLogin);
        infoFragment.setFromEasylink(true);
        ((LinkDeviceAddActivity) getActivity()).replaceFragment(infoFragment, false);
    }


    /**
     * Empty hook run between initViews and setupContent.
     */
    public void onExtraSetup() {

    }

    /**
     * Empty. setupContent does nothing beyond calling it.
     */
    private void onLayoutReady() {
    }
}
