/*
 * Fragment screen that lets the user hold one of two round buttons to record speech and stream it
 * to one speaker built from the supplied DataInfo, and that also offers Alexa sign-out, a settings
 * entry and a back button. Touches on either button pass a microphone-permission check and then
 * reach handleTouch, which asks the SocketManager for the device's status, starts the
 * AudioRecorder only when the device reports free, and on release sends either an end or a drop.
 * Volume data given to onVolumeData and a 30-second RecordCountdown post volume, animation and
 * text Messages to a main-looper Handler, which is the only code that writes the wave level and
 * the status text. setDataInfo and the other setters must be called before the view is created,
 * because initViews reads them once. EventBus status events for the same device uuid switch a
 * small animated view, and the fragment listens only between onResume and onPause.
 */
package com.galsaza.view.pagesmsccontent.amazon;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.skin.SkinStrings;
import com.skin.SkinViews;
import com.galsaza.action.log.AppLogger;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.alexa.AlexaDeviceEvent;
import com.galsaza.model.amazon.AlexaProfileInfo;
import com.galsaza.qasplayer.R;
import com.galsaza.amazon.alexa.AlexaCallback;
import com.galsaza.amazon.alexa.AlexaHelper;
import com.galsaza.utils.StringUtils2;
import com.galsaza.view.custom_view.VolumeWaveView;
import com.galsaza.view.dlg.MessageDialog;
import com.galsaza.view.pageintercomview.AudioRecorder;
import com.galsaza.view.pageintercomview.DeviceStatusListener;
import com.galsaza.view.pageintercomview.SocketManager;
import com.galsaza.view.pageintercomview.SpeakerItem;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.RUDY_ViewPagerCompat;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.easylink.direct.DirectSwitchNetworkFragment;
import com.galsaza.view.pagesmsccontent.FragmentUtils;
import com.galsaza.view.pagesmsccontent.newiheartradio.utils.DialogHelper;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import config.AppConfig;
import config.ThemeColors;

public class AlexaVoiceFragment extends Fragment {
    /**
     * layoutBtn1 and layoutBtn2 are the two press-and-hold areas; a press on layoutBtn2 sets
     * sendType to 1, and a press on any other view sets it to 0.
     */
    RelativeLayout layoutBtn1, layoutBtn2;
    View viewAnim;
    VolumeWaveView volumeWave;
    private ImageView microphoneIcon, speakBg, settingIcon;
    private View rootView = null;
    private Button prevButton, nextButton;
    private TextView deviceNameView = null;
    private TextView hintText = null;
    /**
     * Supplies the device, its name and the container id used for fragment replacement; while it
     * is null, the device name, the device list and sign-out are all skipped.
     */
    private DataInfo dataInfo = null;
    private boolean fromEasyLink = false;
    /**
     * Text of nextButton; it is read once in initViews, so setBackText only takes effect if called
     * before the view is created.
     */
    private String backText = SkinStrings.getString("alexa_Back");
    /**
     * Selects what nextButton does when not coming from EasyLink: 0 pops the back stack, 1 shows
     * the left pager page, and 2 shows the device list or finishes the activity; other values do
     * nothing.
     */
    private int pageType = 1;
    private TextView volumeText = null;
    /**
     * Holds at most one SpeakerItem, rebuilt by buildDeviceList; its status strings are filled in
     * from checkStatus replies and blanked on release.
     */
    private List<SpeakerItem> intercomList = null;
    private Resources resources = null;
    private AudioRecorder intercomRecorder = null;
    private SocketManager intercomSender = null;
    /**
     * recording is true from a press until release, cancel, move-out or the end of the countdown;
     * it is passed to the recorder and checked by the countdown ticks.
     */
    private boolean recording = false;
    /**
     * idle goes false on a press and back to true when the press ends; on release, these flags
     * together decide whether a send result or drop is shown.
     */
    private boolean idle = true;
    /**
     * Goes true once any checkStatus reply (free, busy or no memory) arrives for the current
     * press.
     */
    private boolean sent = false;
    private RecordCountdown countDownTimer = null;
    /**
     * Milliseconds left on the countdown at its last tick; on release this value separates a very
     * short press from a real one.
     */
    private long remainTime = 0;
    /**
     * Set at the start of every touch event from the touched view, so it also picks the audio mode
     * given to sender and recorder.
     */
    private int sendType = 0;
    /**
     * Bound to the main looper, so the message builders below can be called from any thread. Code
     * 2 sets the wave level, 4 starts or stops the wave animation, and 3 writes status text; other
     * codes, such as the empty message 1 sent on press and release, fall to default and do
     * nothing.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 2:// update Volume
                    Bundle vData = msg.getData();
                    int volume = vData.getInt("volume");
                    volumeWave.setVolume(volume);
                    break;
                case 4:
                    Bundle bundle = msg.getData();
                    boolean stop = bundle.getBoolean("stop");
                    volumeWave.updateAnim(stop);

                    break;
                case 3:// show info
                    if (sendType == 1) {
                        Bundle txtbundle = msg.getData();
                        String txt = txtbundle.getString("txt");
                        SkinViews.setText(volumeText, txt, 0);
                    } else {
                        Bundle txtbundle = msg.getData();
                        String txt = txtbundle.getString("txt");
                        SkinViews.setText(volumeText, txt, 0);
                    }
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Cached result of the RECORD_AUDIO check; nothing resets it to false except a denied request
     * result, so once granted, later touches skip the check.
     */
    boolean permissionGranted = false;
    /**
     * One listener serves the sign-out button, the back button and the settings icon, told apart
     * by identity.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == prevButton) {
                showSignOutDialog();
            } else if (v == nextButton) {
                onNextClicked();
            } else if (v == settingIcon) {
                if (dataInfo != null) {
                    AlexaSettingsActivity.setDeviceItem(dataInfo.deviceItem);
                    // The settings screen receives the device both through a static setter and as
                    // the ip extra.
                    startActivity(new Intent(getActivity(), AlexaSettingsActivity.class).putExtra("ip", dataInfo.deviceItem.IP));
                }
            }
        }
    };
    /**
     * The first touch with no cached permission runs the check. If the permission is already held,
     * the same event is handled; otherwise false is returned and the press is ignored until a
     * result sets the flag and the user presses again.
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View arg0, MotionEvent arg1) {

            if (!permissionGranted) {
                checkMicPermission(arg0, arg1);
            }
            if (permissionGranted) {
                return handleTouch(arg0, arg1);
            } else {
                return false;
            }

        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated with a null parent; the order of calls matters because initListeners and
        // refresh use the views looked up in initViews.
        rootView = inflater.inflate(R.layout.frag_amazon_voice, null);

        initViews();

        initListeners();

        refresh();

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Looks up views and builds per-device state from dataInfo. If dataInfo is not set yet, the
     * name stays blank and intercomList stays null, so hasOnlineDevice is false and every press
     * stops at the device check.
     */
    public void initViews() {

        resources = WAApplication.instance.getResources();
        nextButton = (Button) rootView.findViewById(R.id.vbtn_next);
        prevButton = (Button) rootView.findViewById(R.id.vbtn_prev);
        deviceNameView = (TextView) rootView.findViewById(R.id.device_name);
        hintText = (TextView) rootView.findViewById(R.id.vtxt2);
        settingIcon = (ImageView) rootView.findViewById(R.id.alexa_setting);
        viewAnim = rootView.findViewById(R.id.view_anim);
        volumeWave = (VolumeWaveView) rootView.findViewById(R.id.vwave);
        prevButton.setText(SkinStrings.getString("alexa_Sign_Out"));

        layoutBtn1 = (RelativeLayout) rootView.findViewById(R.id.btnlayout1);
        layoutBtn2 = (RelativeLayout) rootView.findViewById(R.id.btnlayout2);
        speakBg = (ImageView) rootView.findViewById(R.id.vimg2_1);
        microphoneIcon = (ImageView) rootView.findViewById(R.id.vimg2_2);

        volumeText = (TextView) rootView.findViewById(R.id.vtxt1);

        volumeWave.setPaintColor(resources.getColor(R.color.color_33fffe));

        // 名称
        if (dataInfo != null) {
            // Falls back to ssidName when the device has no name; for example, an empty Name with
            // ssidName "X" shows "X".
            String devName = dataInfo.deviceItem.Name;
            if (StringUtils2.isEmpty(devName)) {
                devName = dataInfo.deviceItem.ssidName;
            }

            if (deviceNameView != null) {
                SkinViews.setText(deviceNameView, devName, 0);
            }
        }
        SkinViews.setText(nextButton, backText, 0);

        updateMicIcon(false);

        buildDeviceList();

        // Recorder and sender are shared singletons, so their state outlives this fragment.
        initIntercom();

    }

    ;

    /**
     * Touch listeners are used on the two layouts because recording depends on press, move and
     * release rather than a single click.
     */
    public void initListeners() {

        layoutBtn1.setClickable(true);
        layoutBtn2.setClickable(true);

        layoutBtn1.setOnTouchListener(touchListener);
        layoutBtn2.setOnTouchListener(touchListener);

        nextButton.setOnClickListener(clickListener);
        prevButton.setOnClickListener(clickListener);

        if(null!=settingIcon){
            settingIcon.setOnClickListener(clickListener);
        }

    }

    public void setDataInfo(DataInfo info) {
        dataInfo = info;
    }

    public void setFromEasyLink(boolean isEasyLink) {
        fromEasyLink = isEasyLink;
    }

    public boolean isFromEasyLink() {
        return fromEasyLink;
    }

    public void setBackText(String back) {
        backText = back;
    }

    public void setPageType(int type) {
        pageType = type;
    }

    /**
     * Back action that returns quietly once the fragment is detached. From EasyLink, it finishes
     * LinkDeviceAddActivity when Wi-Fi is available and otherwise swaps in
     * DirectSwitchNetworkFragment; the pageType branches apply only when not coming from EasyLink.
     */
    private void onNextClicked() {

        if (getActivity() == null) {
            return;
        }
        if (isFromEasyLink()) {
            if (getActivity() instanceof LinkDeviceAddActivity) {
                if (WAApplication.instance.wifiAvailable) {
                    getActivity().finish();
                } else {
                    DirectSwitchNetworkFragment frag = new DirectSwitchNetworkFragment();

                    ((LinkDeviceAddActivity) getActivity()).replaceFragment(frag, false);
                }
            }
        } else if (pageType == 1) {
            if (getActivity() instanceof MusicContentPagersActivity) {
                ((MusicContentPagersActivity) getActivity()).showLeftPage(true);
            }
        } else if (pageType == 2) {
            if (getActivity() instanceof MusicContentPagersActivity) {
                ((MusicContentPagersActivity) getActivity()).showDeviceList(true);
            } else {
                getActivity().finish();
            }
        } else if (pageType == 0) {
            FragmentUtils.popBackStack(getActivity());
        }
    }

    /**
     * Confirmation dialog in which only the confirm option calls signOut; both options dismiss
     * through DialogHelper.
     */
    private void showSignOutDialog() {
        String title = SkinStrings.getString("alexa_Sign_Out");
        String text = SkinStrings.getString("alexa_Would_you_like_to_Sign_Out_");
        String textCancel = SkinStrings.getString("alexa_Cancel");
        String textConfirm = SkinStrings.getString("alexa_Sign_Out");

        DialogHelper.showDialogWithOptions(
            getActivity(),
            title,
            text,
            textCancel,
            textConfirm,
            new MessageDialog.MessageDialogListener() {
                @Override
                public void clickCancel() {
                    DialogHelper.dismissDialog();
                }

                @Override
                public void clickOption() {
                    signOut();
                    DialogHelper.dismissDialog();
                }
            });
    }

    ;

    /**
     * Shows a loading dialog, then asks AlexaHelper to log the device out, and the callback picks
     * the next screen. A not-logged-in result leads to AlexaReadyInfoFragment and a loaded profile
     * leads to AlexaSetupFragment, both replacing this fragment in dataInfo.frameId; an error
     * shows a toast and hides the loading dialog.
     */
    private void signOut() {
        final String loadingText = SkinStrings.getString("alexa_Logging_out___");
        WAApplication.instance.toggleLoadingDialog(getActivity(), true, loadingText);

        if (handler == null) {
            return;
        }
        if (dataInfo == null || dataInfo.deviceItem == null) {
            return;
        }
        AlexaHelper.alexaLogOut(dataInfo.deviceItem, new AlexaCallback() {

            @Override
            public void onNotLoggedIn() {
                WAApplication.instance.toggleLoadingDialog(getActivity(), false, null);

                // The callback thread is not assumed to be the main one, so the fragment swap is
                // posted to the main-looper handler and skipped if the fragment has been detached
                // by then.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (getActivity() == null) {
                            return;
                        }

                        AlexaReadyInfoFragment frag = new AlexaReadyInfoFragment();
                        frag.setDeviceInfo(dataInfo);
                        frag.setFromEasylink(isFromEasyLink());

                        FragmentUtils.replaceFragment(getActivity(), dataInfo.frameId, frag, false);
                    }
                });
            }

            @Override
            public void onLoggedIn() {
            }

            @Override
            public void onProfileLoaded(final AlexaProfileInfo profileInfo) {
                WAApplication.instance.toggleLoadingDialog(getActivity(), false, null);

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (getActivity() == null) {
                            return;
                        }

                        AlexaSetupFragment frag = new AlexaSetupFragment();
                        frag.setDeviceInfo(dataInfo);
                        frag.setProfileInfo(profileInfo);
                        frag.setFromEasylink(isFromEasyLink());

                        FragmentUtils.replaceFragment(getActivity(), dataInfo.frameId, frag, false);
                    }
                });
            }

            @Override
            public void onError(Exception e) {
                WAApplication.instance.showToast(getActivity(), true, "Code = -1004");
                WAApplication.instance.toggleLoadingDialog(getActivity(), false, null);
            }
        });

    }

    /**
     * Drives one press-and-hold session. DOWN checks for an online device, asks the sender for
     * device status and, for sendType 0, starts a 30-second countdown; the recorder starts only
     * once the device reports free. UP stops recording and either drops a too-short clip or shows
     * the success text, then sends an end on a background thread. MOVE and CANCEL act only for
     * sendType 0 and discard the recording. Every event is consumed.
     */
    private boolean handleTouch(View view, MotionEvent event) {
        int action = event.getAction();
        int id = view.getId();
        switch (id) {
            case R.id.btnlayout2:
                sendType = 1;
                break;
            default:
                sendType = 0;
                break;

        }

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                RUDY_ViewPagerCompat.bScrollLeftRight = false;
                AppLogger.log("AMAZON-ALEXA", "ACTION_DOWN: " + System.currentTimeMillis());

                // The stop flag goes to the wave on every press, before the device check.
                sendAnimStop(true);

                // With no enabled device, the press is consumed without recording or any status
                // change.
                if (hasOnlineDevice() == false) {
                    return true;
                }

                // For sendType 0, layoutBtn2 is disabled and the mic keeps its normal tint; for
                // sendType 1, layoutBtn2 stays enabled and the mic is tinted as pressed.
                switch (sendType) {
                    case 0:
                        setRecordState(true, false);
                        break;
                    case 1:
                        setRecordState(false, true);
                        break;
                }

                recording = true;
                idle = false;
                if (intercomSender == null) {
                    return true;
                }

                // The sender gets the current list on each press, and its status replies are
                // copied back into intercomList through updateDeviceStatus.
                intercomSender.setDevices(intercomList);


                AppLogger.log("AMAZON-ALEXA", "sendType: " + sendType);
                intercomSender.setAudioMode(sendType);

                // Every reply marks sent, so the release handler reports a result. Only onFree
                // starts the recorder and sends a start to the device; busy and no-memory replies
                // close all sender connections instead.
                intercomSender.checkStatus(new DeviceStatusListener() {

                    @Override
                    public void onFree(SpeakerItem device) {
                        AppLogger.log("AMAZON-ALEXA", "onFree record");
                        sent = true;
                        updateDeviceStatus(device);
                        intercomRecorder.setAudioMode(sendType);
                        // The recorder is given this fragment and the current recording flag right
                        // before it starts.
                        intercomRecorder.setFragment(AlexaVoiceFragment.this);
                        intercomRecorder.setRecording(recording);
                        intercomRecorder.startRecording();
                        if (sendType == 1) {
                            intercomSender.sendStart(device);
                        } else {
                            intercomSender.sendStart(device);
                        }
                    }

                    @Override
                    public void onBusy(SpeakerItem device) {

                        AppLogger.log("AMAZON-ALEXA", " onBusy...");
                        sent = true;
                        updateDeviceStatus(device);
                        handler.sendEmptyMessage(1);
                        intercomSender.closeAll();
                    }

                    @Override
                    public void onNoMemory(SpeakerItem device) {
                        AppLogger.log("AMAZON-ALEXA", " onNoMemory...");
                        sent = true;
                        updateDeviceStatus(device);
                        handler.sendEmptyMessage(1);
                        intercomSender.closeAll();
                    }
                });

                // only the btnlayout1 press runs the countdown
                boolean needCounter = sendType != 1;
                if (needCounter) {
                    handler.sendEmptyMessage(1);
                    // The countdown is created on the UI thread, so its ticks run there. Any
                    // earlier timer is cancelled first so only one counts at a time; it ticks each
                    // second for 30 seconds, and onFinish ends the recording.
                    getActivity().runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            if (countDownTimer != null) {
                                countDownTimer.cancel();
                                countDownTimer = null;
                            }
                            countDownTimer = new RecordCountdown(30 * 1000, 1 * 1000);

                            countDownTimer.start();
                        }
                    });
                }
                break;
            case MotionEvent.ACTION_UP:
                RUDY_ViewPagerCompat.bScrollLeftRight = true;
                AppLogger.log("AMAZON-ALEXA", "updateTimeUI ACTION_UP...");
                // On release, the recorder is stopped, the mic reset, the statuses cleared and the
                // timer cancelled, whatever the outcome.
                recording = false;
                resetRecordButton();
                clearDeviceStatus();
                handler.sendEmptyMessage(1);
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                    countDownTimer = null;
                }
                intercomRecorder.setRecording(recording);
                intercomRecorder.stopRecording();

                // Only a press that got a device reply and was not already ended by moving out has
                // a result to show; other releases go straight to the shared tail.
                if (!idle && sent) {
                    if (sendType == 0) {

                        // released within the first second of the countdown: drop the recording
                        if ((30 * 1000 - remainTime) <= 1000) {
                            // The first tick sets remainTime to about 30000, so 30000 - 30000 = 0
                            // ≤ 1000 and the clip is dropped. A release after the tick at 28000
                            // gives 2000 > 1000 and counts as sent.
                            AppLogger.log("AMAZON-ALEXA", "updateTimeUI AudioInfoItem.count_down_time - mRecordTimeCount <= AudioInfoItem.count_pre_time...");
                            intercomRecorder.setRecording(recording);
                            intercomRecorder.cancelRecording();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    sendVolume(0);
                                }
                            }, 10);
                            try {

                                // A short pause precedes sendDrop, and the status text clears
                                // after a second. This path returns before the shared tail below,
                                // so sendEnd is not called for a dropped clip.
                                Thread.sleep(10);
                                if (intercomSender != null) {
                                    intercomSender.sendDrop();
                                }
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        sendText("");
                                    }
                                }, 1000);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            return true;
                        } else {
                            AppLogger.log("AMAZON-ALEXA", "updateTimeUI Message Sent...");
                            sendVolume(0);
                            sendAnimStop(false);
                            sendText(SkinStrings.getString("alexa_Send_success"));
                        }
                    } else {
                        // sendType 1 has no countdown, so a press of any length counts as sent.
                        AppLogger.log("AMAZON-ALEXA", "updateTimeUI Message Sent...");
                        sendVolume(0);
                        sendAnimStop(false);
                        sendText(SkinStrings.getString("alexa_Send_success"));
                    }
                }
                // Shared tail for every release that did not drop a short clip.
                idle = true;
                sent = false;


                try {
                    // sendEnd is called on a new thread rather than on the touch thread, after a
                    // 10 ms sleep on the touch thread.
                    Thread.sleep(10);
                    if (intercomSender != null) {
                        new Thread() {
                            @Override
                            public void run() {
                                intercomSender.sendEnd();
                            }
                        }.start();


                    }
                    if (handler == null) {
                        return true;
                    }
                    // Clears the status text one second later; onPause removes this pending clear
                    // if the fragment pauses first.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            sendText("");
                        }
                    }, 1000);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (sendType == 1) {
                    return true;
                }
                // Coordinates are relative to the touched view, and the circle is centred in
                // layoutBtn2's bounds with a radius of half its height.
                int x2 = (int) event.getX();
                int y2 = (int) event.getY();

                int width1 = layoutBtn2.getWidth();
                int height1 = layoutBtn2.getHeight();

                // Example: a 100x100 layoutBtn2 gives centre (50,50) and radius 50; a finger at
                // (90,90) is about 56.6 away, so the press is cancelled. Each further MOVE outside
                // the circle repeats the cancel.
                if (!isInsideCircle(x2, y2, (width1 / 2), (height1 / 2), (height1 / 2))) {// 不在按钮内
                    recording = false;
                    idle = true;
                    sendVolume(0);
                    if (countDownTimer != null) {
                        countDownTimer.cancel();
                        countDownTimer = null;
                    }
                    sendText(SkinStrings.getString("alexa_Cancel"));
                    intercomRecorder.setRecording(recording);
                    intercomRecorder.cancelRecording();
                    try {

                        Thread.sleep(10);
                        if (intercomSender != null) {
                            intercomSender.sendDrop();
                        }
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                sendText("");
                            }
                        }, 1000);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                if (sendType == 1) {
                    return true;
                }
                // For sendType 0, a system cancel resets the button and stops the timer. It shows
                // the Cancel text only when a press was active, then discards the recording and
                // sends a drop.
                resetRecordButton();
                recording = false;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                    countDownTimer = null;
                }
                if (!idle) {
                    sendText(SkinStrings.getString("alexa_Cancel"));
                }

                idle = true;

                intercomRecorder.setRecording(recording);
                intercomRecorder.cancelRecording();
                try {
                    if (intercomSender != null) {
                        intercomSender.sendDrop();
                    }
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            sendText("");
                        }
                    }, 1000);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;

            // ACTION_OUTSIDE only resets the button's look.
            case MotionEvent.ACTION_OUTSIDE:
                resetRecordButton();
                break;
            default:
                break;
        }

        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        if (requestCode == 1) {
            if (grantResults.length > 0) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    permissionGranted = true;               //Permission Granted
                    AppLogger.log("AMAZON-ALEXA", "Permission Granted ");

                } else {
                    permissionGranted = false;              //Permission Denied
                    AppLogger.log("AMAZON-ALEXA", "Permission Denied ");

                }
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

    }

    /**
     * On API 23 and later, RECORD_AUDIO is requested at runtime when not yet granted, and the flag
     * stays false until a result arrives. On earlier versions, permissions are granted at install,
     * so the flag is set directly.
     */
    private void checkMicPermission(View arg0, MotionEvent arg1) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            AppLogger.log("AMAZON-ALEXA", "Build.VERSION.SDK_INT >= Build.VERSION_CODES.M");
            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                AppLogger.log("AMAZON-ALEXA", "!= PackageManager.PERMISSION_GRANTED");
                ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.RECORD_AUDIO}, 1);

            } else {
                permissionGranted = true;
                AppLogger.log("AMAZON-ALEXA", "== PackageManager.PERMISSION_GRANTED");

            }
        } else {
            permissionGranted = true;
            AppLogger.log("AMAZON-ALEXA", "Build.VERSION.SDK_INT < Build.VERSION_CODES.M");

        }
    }

    /**
     * Tints the round background with the button colour and the mic glyph with the content text
     * colour, switching both to their pressed variants when isPressed. A null tint result keeps
     * the existing image.
     */
    private void updateMicIcon(boolean isPressed) {

        int colorTint = ThemeColors.buttonNormalColor;
        int colorTintPressed = ThemeColors.buttonPressedColor;
        int innerColorTint = ThemeColors.contentTextColor;
        int innerColorTintPressed = ThemeColors.contentPressedColor;

        if (isPressed) {
            colorTint = colorTintPressed;
            innerColorTint = innerColorTintPressed;
        }

        Drawable d_bg = resources.getDrawable(R.drawable.sourcemanage_alexa_speak_bg);
        Drawable d_bg_new = SkinStrings.tintDrawable(WAApplication.instance, d_bg, colorTint);
        if (d_bg_new != null) {
            speakBg.setImageDrawable(d_bg_new);
        }

        Drawable dMic = resources.getDrawable(R.drawable.sourcemanage_alexa_speak_microphone);
        Drawable dMic_new = SkinStrings.tintDrawable(WAApplication.instance, dMic, innerColorTint);
        if (dMic_new != null) {
            microphoneIcon.setImageDrawable(dMic_new);
        }
    }

    /**
     * Only isTalk is applied: it sets layoutBtn2's enabled state and the mic tint.
     */
    private void setRecordState(boolean isAudio, boolean isTalk) {


        layoutBtn2.setEnabled(isTalk);
        updateMicIcon(isTalk);


    }

    /**
     * Restores layoutBtn2 and the unpressed mic when a press ends.
     */
    private void resetRecordButton() {


        layoutBtn2.setEnabled(true);
        updateMicIcon(false);

    }

    /**
     * Returns true when any device status contains FREE. As a side effect, it cancels the
     * countdown when none does; for example, a single device whose status lacks FREE stops the
     * timer.
     */
    private boolean hasFreeDevice() {
        boolean bS = false;
        if (intercomList == null || intercomList.size() <= 0) {
            return false;
        }
        for (int i = 0; i < intercomList.size(); i++) {
            SpeakerItem device = intercomList.get(i);
            if (device.status.contains("FREE")) {
                bS = true;
                break;
            }
        }

        if (!bS && countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        return bS;
    }

    /**
     * Copies the reply's status onto the first enabled entry with the same host, then rechecks for
     * free devices, so a non-free reply stops the countdown. It expects intercomList to be
     * non-null, which holds whenever hasOnlineDevice has passed.
     */
    private void updateDeviceStatus(SpeakerItem device) {
        if (device == null) {
            return;
        }
        for (int i = 0; i < intercomList.size(); i++) {
            SpeakerItem vDev = intercomList.get(i);
            if (vDev != null) {
                if (vDev.enabled && vDev.host.equals(device.host)) {
                    vDev.status = device.status;
                    intercomList.set(i, vDev);
                    break;
                }
            }
        }
        hasFreeDevice();
    }

    /**
     * Blanks every status so the next press starts without stale replies; the entries themselves
     * stay in the list.
     */
    private void clearDeviceStatus() {
        if (intercomList == null || intercomList.size() <= 0) {
            return;
        }
        for (int i = 0; i < intercomList.size(); i++) {
            SpeakerItem device = intercomList.get(i);
            if (device != null) {
                device.status = "";
                intercomList.set(i, device);
            }
        }
    }

    /**
     * Tests whether the Euclidean distance from (x,y) to (ox,oy) is strictly less than r; the
     * differences are taken as absolute values, so their sign does not matter. Example: centre
     * (50,50), r 50 and point (80,60) give sqrt(900+100) ≈ 31.6, which is inside.
     */
    public boolean isInsideCircle(double x, double y, int ox, int oy, int r) {
        double ix = x > ox ? x - ox : ox - x;
        double iy = y > oy ? y - oy : oy - y;
        return (Math.sqrt(ix * ix + iy * iy) < r);
    }

    /**
     * Reapplies theme colours and texts; onCreateView calls it after the views exist.
     */
    public void refresh() {
        applySkin();
    }

    /**
     * Every view is null-checked except rootView, so this must run after onCreateView has set it.
     */
    private void applySkin() {
        int textColor = ThemeColors.contentTextColor;
        if (volumeText != null) {
            volumeText.setTextColor(textColor);
        }
        // hintText
        if (hintText != null) {
            hintText.setTextColor(textColor);
            String hintStr = SkinStrings.getString("alexa_Press_and_hold_the_Alexa_icon_to_say_a_command__Release_the_button_once_you_have_finished_spea");
            hintText.setText(hintStr);
        }

        // Prev
        Drawable d_p_base = WAApplication.instance.getResources().getDrawable(R.drawable.alexa_button1);  // alexa_button1

        // Both buttons get the same normal and pressed colour state list over their own background
        // drawables.
        ColorStateList d_p_color_base = SkinStrings.createColorStateList(ThemeColors.buttonNormalColor, ThemeColors.buttonPressedColor);
        Drawable d_p = SkinStrings.setDrawableTintList(SkinStrings.wrapDrawable(d_p_base), d_p_color_base);
        if (prevButton != null) {
            prevButton.setBackground(d_p);
        }

        // Next
        Drawable d_n_base = WAApplication.instance.getResources().getDrawable(R.drawable.alexa_button2);

        ColorStateList d_n_color_base = SkinStrings.createColorStateList(ThemeColors.buttonNormalColor, ThemeColors.buttonPressedColor);
        Drawable d_n = SkinStrings.setDrawableTintList(SkinStrings.wrapDrawable(d_n_base), d_n_color_base);


        if (nextButton != null && d_n != null) {
            nextButton.setBackground(d_n);
            nextButton.setTextColor(ThemeColors.buttonNormalColor);
        }

        // AppConfig chooses between a flat theme colour and the launch image as the page
        // background.
        if (AppConfig.useBackgroundColor) {
            rootView.setBackgroundColor(ThemeColors.backgroundColor);

        } else {
            rootView.setBackgroundResource(R.drawable.launchflow_launchimage_001_an);

        }

        // Device Name
        if (deviceNameView != null) {
            deviceNameView.setTextColor(ThemeColors.nameTextColor);
        }
    }


    /**
     * Takes the singleton instances; no per-fragment setup happens here.
     */
    private void initIntercom() {
        intercomRecorder = AudioRecorder.getInstance();
        intercomSender = SocketManager.getInstance();
    }

    /**
     * Forwards recorded buffers to the sender. It is synchronized on the fragment, like
     * onVolumeData, so the two never run at the same time.
     */
    public synchronized void sendAudio(byte[] buffer, int readSize, int recordTime) {
        if (intercomSender != null) {
            intercomSender.sendAudio(buffer, readSize, recordTime);
        }
    }

    /**
     * Can be called off the main thread, because the dialog is built on the main looper.
     */
    public void showPermissionError() {
        handler.post(new Runnable() {

            @Override
            public void run() {
                showPermissionDialog();
            }
        });
    }

    /**
     * Skipped once detached; outside taps do not dismiss the dialog, and the confirm click
     * dismisses it.
     */
    private void showPermissionDialog() {
        if (getActivity() == null) {
            return;
        }
        final MessageDialog dialog = new MessageDialog(getActivity(), R.style.CustomDialog);
        dialog.show();
        String title = SkinStrings.getSkinString(WAApplication.instance, 0, "audiopro_upload_failure_data");
        String message = SkinStrings.getSkinString(WAApplication.instance, 0, "audiopro_please_check_that_microphone_permissions_is_allowed_on_your_phone");
        dialog.setTitleText(title);
        dialog.setMessage(message);
        String confirm_string = SkinStrings.getSkinString(WAApplication.instance, 0, "audiopro_i_got_it");
        int confrimColor = ThemeColors.dialogButtonColor;
        dialog.setConfirmTextAndColor(confirm_string, confrimColor);
        dialog.setButtonsVisible(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setConfirmClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Volume is the mean absolute byte value of the buffer; for example, readSize 4 with bytes 10,
     * -20, 30 and -40 sums to 100 and yields 25. Byte magnitudes reach 128, so averages above 100
     * are dropped by sendVolume.
     */
    public synchronized void onVolumeData(byte[] buffer, int readSize, int recordTime) {
        int sum = 0;
        for (int i = 0; i < readSize; i++) {
            sum += Math.abs(buffer[i]);
        }
        int volume = sum / readSize;
        sendVolume(volume);
    }

    /**
     * Values outside 0..100 are ignored, not clamped.
     */
    private void sendVolume(int volume) {
        if (volume >= 0 && volume <= 100) {
            Message msg = new Message();
            msg.what = 2;
            Bundle data = new Bundle();
            data.putInt("volume", volume);
            msg.setData(data);
            handler.sendMessage(msg);
        }
    }

    /**
     * Stop true is sent at the start of each press, and false after a successful send.
     */
    private void sendAnimStop(boolean stop) {
        Message msg = new Message();
        msg.what = 4;
        Bundle data = new Bundle();
        data.putBoolean("stop", stop);
        msg.setData(data);
        handler.sendMessage(msg);
    }

    /**
     * Every status text, including the clears, goes through the handler, so callers on any thread
     * can use it.
     */
    private void sendText(String txt) {
        Message msg = new Message();
        msg.what = 3;
        Bundle data = new Bundle();
        data.putString("txt", txt);
        msg.setData(data);
        handler.sendMessage(msg);
    }

    /**
     * Handles the end of the countdown with the same cleanup as a release. It always sends an end,
     * without checking idle, sent or the short-press rule, and it also zeroes the wave.
     */
    private void stopRecording() {
        recording = false;
        resetRecordButton();
        clearDeviceStatus();
        handler.sendEmptyMessage(1);
        sendVolume(0);
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        intercomRecorder.setRecording(recording);
        intercomRecorder.stopRecording();

        idle = true;
        sent = false;
        try {
            if (intercomSender != null) {
                new Thread() {
                    @Override
                    public void run() {
                        intercomSender.sendEnd();
                    }
                }.start();

            }
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    sendText("");
                }
            }, 1000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Inner class, so its ticks can read recording and write remainTime. It is built with 30000 ms
     * and a 1000 ms interval, giving a tick about each second.
     */
    class RecordCountdown extends CountDownTimer {
        public RecordCountdown(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // The success text appears only if the user is still holding; stopRecording is then
            // posted to the handler either way.
            if (recording) {
                sendText(SkinStrings.getString("alexa_Send_success"));
            }

            handler.post(new Runnable() {

                @Override
                public void run() {
                    stopRecording();
                }
            });
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Cancelling inside onTick stops later ticks, but this tick still records remainTime
            // and shows its text.
            if (!recording) {
                cancel();
            }
            remainTime = millisUntilFinished;

            // Integer division truncates, so 28999 ms shows 28 seconds.
            String timeReminding = String.format(SkinStrings.getString("alexa_Listening_____seconds_remaining"), millisUntilFinished / 1000);
            sendText(timeReminding);
        }
    }

    /**
     * Builds a one-entry list from dataInfo.deviceItem, using IP as the host, Name as the tag and
     * uuid as the label, and marks it enabled so it counts as online. The existing list object is
     * cleared and refilled rather than replaced.
     */
    private void buildDeviceList() {
        if (dataInfo == null) {
            return;
        }
        if (intercomList == null) {
            intercomList = new ArrayList<SpeakerItem>();
        }
        List<SpeakerItem> list = new ArrayList<SpeakerItem>();
        DeviceItem device = dataInfo.deviceItem;
        if (device != null) {
            SpeakerItem item = new SpeakerItem(device.IP);
            item.tag = device.Name;
            item.label = device.uuid;
            item.enabled = true;
            list.add(item);
        }
        if (intercomList != null) {
            intercomList.clear();
            intercomList.addAll(list);
        }
    }

    /**
     * Returns true when at least one entry is enabled; since buildDeviceList always enables its
     * one entry, this is false only when dataInfo or its deviceItem was missing.
     */
    private boolean hasOnlineDevice() {
        if (intercomList == null || intercomList.size() <= 0) {
            return false;
        }
        boolean hasOnline = false;
        int len = intercomList.size();
        for (int i = 0; i < len; i++) {
            if (intercomList.get(i).enabled) {
                hasOnline = true;
                break;
            }
        }
        return hasOnline;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Mirrors the register in onResume. The handler is also emptied, so no delayed text or
        // volume update reaches the views after pausing.
        EventBus.getDefault().unregister(this);
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        EventBus.getDefault().register(this);
    }

    /**
     * Delivered on the main thread; events are ignored once detached or when their uuid differs
     * from this device's uuid.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAlexaStatusMessage(AlexaDeviceEvent event) {
        AppLogger.log("AMAZON-ALEXA", event.getMessage());
        if (getActivity() == null) {
            return;
        }
        if ((dataInfo == null || dataInfo.deviceItem == null) || !dataInfo.deviceItem.uuid.equals(event.uuid)) {
            return;
        }

        // The mapping goes by these exact strings: TTS starts the pulsing view, IDL and LSN clear
        // it, and THK calls showSpeakAnim, which changes nothing. Unknown messages do nothing.
        if (event.getMessage().equals("AXX+VIS+TTS")) {
            showThinkAnim();
        }
        else if (event.getMessage().equals("AXX+VIS+IDL")) {
            showIdleAnim();
        }
        else if (event.getMessage().equals("AXX+VIS+THK")) {
            showSpeakAnim();
        }
        else if (event.getMessage().equals("AXX+VIS+LSN")) {
            showListenAnim();
        }


    }

    /**
     * Pulses viewAnim in opaque cyan, fading from 0 to 1 over 500 ms and back, repeating until the
     * animation is cleared.
     */
    private void showThinkAnim() {
        viewAnim.setBackgroundColor(0xff00ffff);
        AlphaAnimation alphaAnimation = new AlphaAnimation(0f, 1f);
        alphaAnimation.setDuration(500);
        alphaAnimation.setRepeatMode(Animation.REVERSE);
        alphaAnimation.setRepeatCount(Animation.INFINITE);
        viewAnim.startAnimation(alphaAnimation);
    }

    /**
     * A transparent background and a cleared animation end any pulse.
     */
    private void showIdleAnim() {
        viewAnim.setBackgroundColor(0x00000000);
        viewAnim.clearAnimation();
    }

    private void showListenAnim() {
        viewAnim.setBackgroundColor(0x00000000);
        viewAnim.clearAnimation();
    }

    private void showSpeakAnim() {

    }
}
