/*
 * Shows the "connected" screen after a direct connection and, one second later, routes the new
 * device to its next setup step. onCreateView inflates the layout once, sets the texts, posts the
 * delayed routing task and applies the skin. The task reads WAApplication.instance.lastDevice and
 * takes the first branch that applies: Alexa (rename page or Alexa login check), then TVS login,
 * then DuerOS login check, and otherwise either the rename page or finishing the activity.
 * Asynchronous login results are posted to the main-thread handler before the matching fragment
 * replaces this one in LinkDeviceAddActivity. onActivityResult handles the rename page's return
 * and picks the next page from its extras.
 */
package com.galsaza.view.pagesmsccontent.easylink.mz_easylink.connectnetwork;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.skin.SkinStrings;
import com.galsaza.action.log.AppLogger;
import com.galsaza.amazon.alexa.AlexaCallback;
import com.galsaza.amazon.alexa.AlexaHelper;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.amazon.AlexaProfileInfo;
import com.galsaza.model.rightfrag_obervable.RightFragObservable;
import com.galsaza.navigation.TvsLoginManager;
import com.galsaza.qasplayer.R;
import com.galsaza.utils.StringUtils2;
import com.galsaza.view.pagesdevcenter.AliasSettingActivity;
import com.galsaza.view.pagesmsccontent.amazon.AlexaReadyInfoFragment;
import com.galsaza.view.pagesmsccontent.amazon.AlexaSetupFragment;
import com.galsaza.view.pagesmsccontent.amazon.DataInfo;
import com.galsaza.view.pagesmsccontent.baiduvoice.auth.DuerosAccount;
import com.galsaza.view.pagesmsccontent.baiduvoice.model.DuerosDataInfo;
import com.galsaza.view.pagesmsccontent.baiduvoice.model.DuerosLoginInfo;
import com.galsaza.view.pagesmsccontent.baiduvoice.skills.DuerosReadyInfoFragment;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.BaseLinkFragment;

import config.AppConfig;
import config.ThemeColors;

public class DirectSuccessFragment extends BaseLinkFragment {

    private Resources resources = null;
    private View rootView = null;

    private ImageView successImage = null;
    private TextView successText = null;
    private RelativeLayout contentLayout;
    /**
     * Holds the DUEROS extra from the last rename result, and is passed on as the linked state.
     */
    private boolean duerosFlag;
    /**
     * Holds the posted routing Runnable so onDestroyView can remove it from the handler.
     */
    private Runnable routeTask;

    /**
     * Bound to the main looper, so runnables posted from login callbacks run on the UI thread.
     * handleMessage adds nothing; only post and postDelayed are used.
     */
    Handler handler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Application resources are captured before super.onCreate runs.
        resources = WAApplication.instance.getResources();
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_link_direct_success, null);
        }
        AppLogger.log("EASYLINK-UI", "FragEasyLinkNewDirectSuccess 直连成功");
        initViews();
        setupListeners();
        // Each onCreateView posts a fresh one-second routing task; onDestroyView removes it.
        navigateAfterDelay();
        bindButtons(rootView);
        return rootView;
    }

    private void updateStatusText() {
        setTitle(rootView, SkinStrings.getString("adddevice_Connected").toUpperCase());
        successText.setText(SkinStrings.getString("adddevice_The_speaker_has_connected_successfully_"));
    }

    public void initViews() {
        // Both shared navigation buttons are hidden; this screen moves on by itself through the
        // delayed task.
        setNextVisibleOrInvisible(rootView, false);
        setPrevVisibleOrInvisible(rootView, false);
        successImage = rootView.findViewById(R.id.img_success);
        successText = rootView.findViewById(R.id.tv_Success);
        contentLayout = rootView.findViewById(R.id.content);
        updateStatusText();
    }

    public void setupListeners() {
    }

    public void navigateAfterDelay() {
        // The Runnable is stored in routeTask as it is posted and runs once, 1000 ms later, on the
        // main thread.
        handler.postDelayed(routeTask = new Runnable() {
            @Override
            public void run() {
                // lastDevice and its devStatus are used below without null checks, so they must be
                // set before this task fires.
                final DeviceItem deviceItem = WAApplication.instance.lastDevice;

                // For Alexa, redirect back to alias activity for connected ssid and then show Alexa details
                boolean needUpdateAlias = false;
                boolean needShowAlexaAndroid = false;
                // Alexa is chosen when the feature is on and the device reports a non-empty
                // alexa_ver. Because that branch returns, TVS and DuerOS are never checked for
                // such devices.
                if (AppConfig.alexaEnabled && !TextUtils.isEmpty(deviceItem.devStatus.alexa_ver)) {
                    needShowAlexaAndroid = true;
                }
                if (needShowAlexaAndroid) {
                    // A rename is needed when the name equals the SSID name or is blank. For
                    // example, Name "Speaker-1A" with ssidName "Speaker-1A" needs a rename, Name "
                    // " trims to length 0 and needs one, and Name "Kitchen" goes straight to the
                    // Alexa check.
                    if (!deviceItem.ssidName.equals(deviceItem.Name) && deviceItem.Name.trim().length() != 0) {
                        needUpdateAlias = false;
                    } else {
                        needUpdateAlias = true;
                    }

                    if (!needUpdateAlias) {
                        fetchAlexaProfile(deviceItem);
                    } else {
                        // The content is hidden before the rename page opens. Request code 1 is
                        // the one onActivityResult acts on, and the "fromWPS" extra is passed to
                        // the rename page.
                        contentLayout.setVisibility(View.INVISIBLE);
                        // Enter alias/rename page
                        Intent intent = new Intent(getActivity(),
                                AliasSettingActivity.class);
                        intent.putExtra("fromWPS", "fromWPS");
                        startActivityForResult(intent, 1);
                    }
                    return;
                }

                // TVS login starts only for devices that skipped the Alexa branch and report a
                // non-empty tvs_ver.
                if (AppConfig.tvsEnabled && !StringUtils2.isEmpty(deviceItem.devStatus.tvs_ver)) {

                    TvsLoginManager.getInstance().startLogin(getActivity(), deviceItem);
                    return;
                }

                boolean needShowDueros = false;
                if (AppConfig.duerosEnabled && !TextUtils.isEmpty(deviceItem.devStatus.dueros_ver)) {
                    needShowDueros = true;
                }
                if (needShowDueros) {
                    // The DuerOS branch goes through verifyAlexaLogin, which queries DuerosAccount
                    // with the "ALEXA" type.
                    verifyAlexaLogin(deviceItem);
                    return;
                }

                // Same rename rule as in the Alexa branch, applied to devices without a voice
                // assistant.
                if (!deviceItem.ssidName.equals(deviceItem.Name) && deviceItem.Name.trim().length() != 0) {
                    needUpdateAlias = false;
                } else {
                    needUpdateAlias = true;
                }

                if (!needUpdateAlias) {
                    // Observers are told a device was added, then the add-device activity closes.
                    RightFragObservable.getInstance().onDeviceAdded();
                    getActivity().finish();
                } else {
                    // Enter alias/rename page
                    Intent intent = new Intent(getActivity(),
                            AliasSettingActivity.class);
                    // Started without a result, so onActivityResult is not reached on this path;
                    // the activity finishes right after.
                    startActivity(intent);
                    getActivity().finish();
                }
                // Removes this task from the handler after its run.
                handler.removeCallbacks(this);
            }
        }, 1000);
        // The skin is applied at once, not after the one-second delay.
        applySkin();
    }

    private void applySkin() {
        applyTheme(rootView);
        if (successText != null) {
            successText.setTextColor(ThemeColors.primaryTextColor);
        }
        // The success image is loaded by resource name, tinted with the accent color, and set only
        // if both the drawable and the view exist.
        Drawable bg_d = SkinStrings.loadDrawable(WAApplication.instance, 0, "deviceaddflow_alternateaddsucess_001_2");
        Drawable drawable = SkinStrings.tintDrawable(WAApplication.instance, bg_d, ThemeColors.accentColor);
        if (drawable != null && successImage != null) {
            successImage.setImageDrawable(drawable);
        }
    }

    /**
     * Shows a loading dialog and posts a 20-second task that hides it whatever the outcome. It
     * then asks DuerosAccount for the device's user info. On success the result is handled on the
     * main thread.
     */
    private void verifyAlexaLogin(final DeviceItem deivce) {
        String strSearching = SkinStrings.getString("adddevice_Please_wait");
        WAApplication.instance.toggleLoadingDialog(getActivity(), true, strSearching);

        if (handler == null) {
            return;
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                WAApplication.instance.toggleLoadingDialog(getActivity(), false, null);
            }
        }, 20000);
        DuerosAccount.getUserInfo(deivce, "ALEXA", new DuerosAccount.LoginCallback() {
            @Override
            public void onSuccess(final DuerosLoginInfo info) {
                WAApplication.instance.toggleLoadingDialog(getActivity(), false, null);
                if (handler == null) {
                    return;
                }
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        boolean login = false;
                        // "login" maps to true; "not login" or any other message leaves login
                        // false.
                        if (info.msg.equals("login")) {
                            login = true;
                        } else if (info.msg.equals("not login")) {
                            login = false;
                        }
                        showDuerosFragment(deivce, login);
                    }
                });
            }

            @Override
            public void onError(int result, Exception e) {
                WAApplication.instance.toggleLoadingDialog(getActivity(), false, null);
                WAApplication.instance.showToast(getActivity(), true, SkinStrings.getString("adddevice_Fail"));
            }
        });
    }

    /**
     * Maps each Alexa status callback to a page, always hiding the loading dialog first. Not
     * logged in shows the unlinked ready page, logged in shows the linked one, and a profile shows
     * the setup page. A null profile does nothing, and an error shows a toast and then the
     * unlinked ready page.
     */
    private void fetchAlexaProfile(final DeviceItem deviceItem) {
        AlexaHelper.checkLoginStatus(deviceItem, new AlexaCallback() {
            @Override
            public void onNotLoggedIn() {
                WAApplication.instance.toggleLoadingDialog(getActivity(), false, null);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        showAlexaFragment(deviceItem, false);
                    }
                });
            }

            @Override
            public void onProfileLoaded(AlexaProfileInfo profile) {
                WAApplication.instance.toggleLoadingDialog(getActivity(), false, null);
                if (profile == null) {
                    return;
                }

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        showAlexaProfileFragment(deviceItem, profile);
                    }
                });
            }

            @Override
            public void onLoggedIn() {
                WAApplication.instance.toggleLoadingDialog(getActivity(), false, null);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        showAlexaFragment(deviceItem, true);
                    }
                });
            }

            @Override
            public void onError(Exception e) {
                WAApplication.instance.toggleLoadingDialog(getActivity(), false, null);
                WAApplication.instance.showToast(getActivity(), true, SkinStrings.getString("adddevice_Fail"));
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        showAlexaFragment(deviceItem, false);
                    }
                });
            }
        });
    }

    /**
     * Passes the device, the vlink_add_frame container id, the profile and the easylink flag to a
     * new AlexaSetupFragment, which then replaces this fragment.
     */
    private void showAlexaProfileFragment(final DeviceItem deviceItem, AlexaProfileInfo profile) {
        AlexaSetupFragment fragAlexaProfile = new AlexaSetupFragment();
        DataInfo data = new DataInfo();
        data.deviceItem = deviceItem;
        data.frameId = R.id.vlink_add_frame;
        fragAlexaProfile.setDeviceInfo(data);
        fragAlexaProfile.setProfileInfo(profile);
        fragAlexaProfile.setFromEasylink(true);
        ((LinkDeviceAddActivity) getActivity()).replaceFragment(fragAlexaProfile, false);
    }

    /**
     * Returns quietly if the fragment is no longer attached, since callbacks posted to the handler
     * can run after it has left the activity.
     */
    private void showAlexaFragment(final DeviceItem deviceItem, boolean linked) {
        if (getActivity() == null) return;
        if (!isAdded()) return;
        AlexaReadyInfoFragment fragReadyInfo = new AlexaReadyInfoFragment();
        DataInfo data = new DataInfo();
        data.deviceItem = deviceItem;
        data.frameId = R.id.vlink_add_frame;
        fragReadyInfo.setDeviceInfo(data);
        fragReadyInfo.setLoggedIn(linked);
        fragReadyInfo.setFromEasylink(true);
        ((LinkDeviceAddActivity) getActivity()).replaceFragment(fragReadyInfo, false);
    }

    /**
     * Builds a DuerosReadyInfoFragment with the device, the target container and the linked state,
     * then replaces this fragment with it.
     */
    private void showDuerosFragment(final DeviceItem deviceItem, boolean linked) {
        if (getActivity() == null) {
            return;
        }
        DuerosReadyInfoFragment fragDueros = new DuerosReadyInfoFragment();
        DuerosDataInfo data = new DuerosDataInfo(1);
        data.deviceItem = deviceItem;
        data.frameId = R.id.vlink_add_frame;
        fragDueros.setDataInfo(data);
        fragDueros.setLoggedIn(linked);
        ((LinkDeviceAddActivity) getActivity()).replaceFragment(fragDueros, false);
    }

    @Override
    public void onDestroyView() {
        // Only routeTask is removed here; the 20-second dialog task and any posted callback
        // runnables stay queued.
        super.onDestroyView();
        if (routeTask != null) {
            handler.removeCallbacks(routeTask);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1 together with result code 2 continues; any other result finishes the
        // activity.
        if (requestCode == 1 && resultCode == 2) {
            // The device comes from the activity's selected device, not lastDevice. If it is null,
            // the method returns without finishing.
            DeviceItem deviceItem = ((LinkDeviceAddActivity) getActivity()).getSelectedDevice();
            if (deviceItem == null) {
                return;
            }
            // The extras are checked in the order Alexa, tvs, DUEROS, and the first one present
            // wins.
            if (data.hasExtra("Alexa")) {
                boolean alexaReady = data.getBooleanExtra("Alexa", false);
                // With the splash enabled, a not-ready result shows the profile page when an
                // AlexaSplash profile is present, and otherwise the unlinked ready page. With the
                // splash disabled, the ready flag is passed through directly.
                if (AppConfig.alexaSplashEnabled) {
                    if (alexaReady) {
                        showAlexaFragment(deviceItem, true);
                    } else {
                        if (data.hasExtra("AlexaSplash")) {
                            AlexaProfileInfo profile = (AlexaProfileInfo) data.getSerializableExtra("AlexaSplash");
                            showAlexaProfileFragment(deviceItem, profile);
                        } else {
                            showAlexaFragment(deviceItem, false);
                        }
                    }
                } else {
                    showAlexaFragment(deviceItem, alexaReady);
                }
            } else if (data.hasExtra("tvs")) {
                TvsLoginManager.getInstance().startLogin(getActivity(), deviceItem);
            } else if (data.hasExtra("DUEROS")) {
                duerosFlag = data.getBooleanExtra("DUEROS", false);
                showDuerosFragment(deviceItem, duerosFlag);
            } else {
                // If no known extra is present, the activity closes.
                getActivity().finish();
            }

        } else {
            getActivity().finish();
        }
    }
}
