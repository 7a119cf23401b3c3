/*
 * Abstract mini player bar that shows the selected device's name, track text, play button state,
 * cover and blurred background, and turns taps into playback commands. State arrives two ways:
 * Android broadcasts caught by statusReceiver, and Observable notifications from the album, Prime
 * and TuneIn notifiers, which call update(). Every handler reads
 * WAApplication.instance.selectedDevice afresh and does nothing when it is null. bindViews must
 * run before setClickListener and before any refresh, since both use the views and resources it
 * fills. Subclasses call registerStatusReceiver and unregisterStatusReceiver as a pair; observers
 * are added in onCreate and removed in onDestroy.
 */
package com.galsaza.view.pagesmsccontent;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.zentalia.amazonmusic_library.utils.PrimeObervableInstaller;
import com.zentalia.tuneIn.utils.TuneInObervableInstaller;
import com.skin.SkinStrings;

import com.galsaza.action.iheart.IHeartRadioManager;
import com.galsaza.action.log.AppLogger;
import com.galsaza.action.prime.PrimePlayHelper;
import com.galsaza.action.tuneIn.TuneInDlgMsgInfo;
import com.galsaza.action.tuneIn.TuneInPlayHelper;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.DeviceInfoExt;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.albuminfo.AlbumInfoNotifier;
import com.galsaza.model.albuminfo.AlbumMessage;
import com.galsaza.model.albuminfo.MessageAlbumType;
import com.galsaza.model.menuslide.MenuSlideNotifier;
import com.galsaza.model.newiheartradio.NIHeartRadioGetUserInfoItem;
import com.galsaza.model.newiheartradio.model.IHeartRadioAlbumInfo;
import com.galsaza.navigation.NavigationManager;
import com.galsaza.qasplayer.R;
import com.galsaza.utils.ConnectionUtils;
import com.galsaza.utils.StringUtils2;
import com.galsaza.view.dlg.MessageDialog.MessageDialogListener;
import com.galsaza.view.pagesmsccenter.BasePlayFragment;
import com.galsaza.view.pagesmsccontent.menu.FavoriteFragment;
import com.galsaza.view.pagesmsccontent.mymusic.MyMusicFragment;
import com.galsaza.view.pagesmsccontent.newiheartradio.IHeartRadioFragment;
import com.galsaza.view.pagesmsccontent.newiheartradio.utils.DialogHelper;
import org.teleal.cling.support.playqueue.callback.util.SourceChecker;

import java.util.Observable;
import java.util.Observer;

import org.json.JSONException;
import org.json.JSONObject;

import config.AppConfig;

/**
 * Subclasses supply the layout and the concrete MiniBarClickListener; the class itself only binds,
 * refreshes and dispatches.
 */
public abstract class MiniBarFragment extends BaseFragment2 implements NavigationManager.DlnaStatusListener, Observer {
    public final String logTag = "FragMenuContentCTBottom ";
    Activity activity;
    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that
     * builds the fragment; handleAlbumMessage uses it to move view updates off the notifier's
     * thread.
     */
    protected Handler handler = new Handler();
    /**
     * Stays null until bindViews runs; applyTextSizes, setPlayButtonDrawable and updateTrackInfo
     * all dereference it.
     */
    Resources resources = null;
    /**
     * Keeps registration and unregistration paired, since Android throws IllegalArgumentException
     * when a receiver that is not registered is unregistered.
     */
    boolean receiverRegistered = false;
    /**
     * The listener whose abstract callbacks run after the built-in click handling; it is also the
     * one attached to the play button and footer.
     */
    MiniBarClickListener clickListener;
    protected ImageView albumImage, miniBarBackground, playButton;
    protected TextView titleText, singerText, deviceNameText;
    protected ProgressBar progressBar;
    protected RelativeLayout footerLayout;
    /**
     * Each broadcast rereads the selected device, so the bar always reflects whichever device is
     * current at delivery time.
     */
    BroadcastReceiver statusReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context ctx, Intent intent) {
            DeviceItem device = WAApplication.instance.selectedDevice;
            if (device == null)
                return;
            DeviceInfoExt devInfoExt = device.devInfoExt;
            String action = intent.getAction();
            // The action strings must match those added in registerStatusReceiver character for
            // character, including the trailing space.
            if (action.equals("album info update ")) {
                refreshDevice(device);
            } else if (action.equals("play status update")) {
                updatePlayButton(devInfoExt.getDlnaPlayStatus());
                // After the button changes, the page shown in R.id.vfrag is told as well, so
                // favorite or my-music lists can redraw their own play indicators.
                FragmentManager fm = getActivity().getSupportFragmentManager();
                Fragment fragment = fm.findFragmentById(R.id.vfrag);
                if (fragment == null)
                    return;
                if (fragment instanceof FavoriteFragment) {
                    ((FavoriteFragment) fragment).syncPlayStatus();
                } else if (fragment instanceof MyMusicFragment) {
                    ((MyMusicFragment) fragment).refreshPlayStatus();
                }
            } else if (action.equals("update load place holder")) {

                // Replaces the whole content stack with the play queue and hides the footer; any
                // Throwable is printed and swallowed so this receiver never propagates it.
                try {
                    FragmentActivity act = MiniBarFragment.this.getActivity();
                    if (act != null && act instanceof MusicContentPagersActivity) {
                        MusicContentPagersActivity mcpa = ((MusicContentPagersActivity) act);
                        View vMain = mcpa.findViewById(R.id.vfrag);

                        // Acts only when the host layout actually contains the content container.
                        if (vMain != null) {
                            mcpa.popAllFragments();
                            PlayQueueFragment qh = new PlayQueueFragment();
                            FragmentUtils.replaceFragment(mcpa, R.id.vfrag, qh, false);
                            BottomPlayPagerFragment.setFooterVisible(false);
                        }
                    }
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
            } else if (action.equals("bottom alias")) {
                // Handled the same way as an album info update: text refresh plus a menu-hide
                // notice.
                refreshDevice(device);
            }
        }
    };
    private final int PLAY_STATE_IDLE = 0;
    private final int PLAY_STATE_PLAYING = 1;
    private final int PLAY_STATE_PAUSED = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        // Each addObserver here has a matching deleteObserver in onDestroy; the Prime and TuneIn
        // ones depend on the same AppConfig flags on both sides.
        AlbumInfoNotifier.getInstance().addObserver(this);

        if (AppConfig.enablePrime) {
            PrimeObervableInstaller.me().addObserver(this);
        }

        if (AppConfig.enableTuneIn) {
            TuneInObervableInstaller.me().addObserver(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The navigation manager is attached only for devices whose status reports a non-empty
        // dueros_ver; in any other case, including a device with no status, nothing is set up.
        if (AppConfig.enableDuerOS) {
            DeviceItem deviceItem = WAApplication.instance.selectedDevice;
            if (deviceItem == null || deviceItem.devStatus == null)
                return;
            if (WAApplication.instance.selectedDevice.devStatus != null) {
                if (!StringUtils2.isEmpty(deviceItem.devStatus.dueros_ver)) {
                    NavigationManager.getInstance().attachActivity(getActivity());
                    NavigationManager.getInstance().setListener(this);
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AlbumInfoNotifier.getInstance().deleteObserver(this);
        if (AppConfig.enablePrime)
            PrimeObervableInstaller.me().deleteObserver(this);

        if (AppConfig.enableTuneIn) {
            TuneInObervableInstaller.me().deleteObserver(this);
        }
    }

    /**
     * Must run before setClickListener and before any broadcast or notification reaches the
     * refresh methods, since those assume these fields and resources are non-null.
     */
    protected void bindViews(View curr_view) {
        resources = WAApplication.instance.getResources();
        albumImage = (ImageView) curr_view.findViewById(R.id.vsong_album);
        playButton = (ImageView) curr_view.findViewById(R.id.vsong_play);
        titleText = (TextView) curr_view.findViewById(R.id.vsong_title);
        singerText = (TextView) curr_view.findViewById(R.id.vsong_singer);
        deviceNameText = (TextView) curr_view.findViewById(R.id.vdev_name);
        progressBar = (ProgressBar) curr_view.findViewById(R.id.pb_progress);
        footerLayout = (RelativeLayout) curr_view.findViewById(R.id.vfooter);
        miniBarBackground = (ImageView) curr_view.findViewById(R.id.minibar_bg);
        applyTextSizes();
    }

    private void applyTextSizes() {
        DisplayMetrics dm = resources.getDisplayMetrics();
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, 18 * dm.density);
        singerText.setTextSize(TypedValue.COMPLEX_UNIT_PX, 16 * dm.density);
    }

    /**
     * The same listener serves both views and tells them apart by identity in onClick; calling
     * this before bindViews fails on the null play button.
     */
    public void setClickListener(MiniBarClickListener listener) {
        this.clickListener = listener;
        playButton.setOnClickListener(listener);
        footerLayout.setOnClickListener(listener);
    }

    /**
     * Subclasses supply the two callbacks; onClick does the playback work first and then calls
     * them on the listener stored in the fragment.
     */
    abstract class MiniBarClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // With no selected device every tap is ignored.
            DeviceItem device = WAApplication.instance.selectedDevice;
            if (device == null)
                return;
            DeviceInfoExt devInfoExt = device.devInfoExt;
            // The tap goes ahead only when the device's pause/play timer validates, and each
            // accepted tap resets the timer's start time.
            if (v == playButton) {
                DeviceItem curDevice = WAApplication.instance.selectedDevice;
                if (curDevice != null) {
                    if (!curDevice.devInfoExt.mPausePlayDelayedTimer.isValidate())
                        return;
                    curDevice.devInfoExt.mPausePlayDelayedTimer.updateStartTime();
                }
                String playStatus = devInfoExt.getDlnaPlayStatus();
                boolean isStreamPlay = SourceChecker.isStreamingService(devInfoExt.getDlnaTrackSource());
                // On DuerOS devices playing a non-streaming source, the tap only resets the
                // navigation manager and leaves playback unchanged.
                if (AppConfig.enableDuerOS && WAApplication.instance.selectedDevice.devStatus != null) {
                    if (!StringUtils2.isEmpty(curDevice.devStatus.dueros_ver)) {
                        if (!isStreamPlay) {
                            NavigationManager.getInstance().reset();
                            return;
                        }
                    }
                }
                // Live iHeartRadio stations are never paused: PLAYING sends stop, and any other
                // status restarts the current queue at index 0, shown as TRANSITIONING.
                if (devInfoExt.getDlnaTrackSource().equals("iHeartRadio")
                        && devInfoExt.albumInfo instanceof IHeartRadioAlbumInfo
                        && ((IHeartRadioAlbumInfo) devInfoExt.albumInfo).stationType.toUpperCase().equals("LIVE")) {
                    if (playStatus.equals("PLAYING")) {
                        WAApplication.instance.getUartClient().stop();
                        playStatus = "STOPPED";
                    } else {
                        WAApplication.instance.getUartClient().playQueue("CurrentQueue", 0);
                        playStatus = "TRANSITIONING";
                    }
                } else if (playStatus.equals("STOPPED")) {
                    if (devInfoExt.getDlnaTrackSource().equals("iHeartRadio")
                            && devInfoExt.albumInfo instanceof IHeartRadioAlbumInfo
                            && !((IHeartRadioAlbumInfo) devInfoExt.albumInfo).stationType.toUpperCase().equals("LIVE")) {
                        NIHeartRadioGetUserInfoItem info = IHeartRadioManager.getInstance().getUserInfo();
                        if (info != null && info.customRadio.equals("0")) {
                            AppLogger.log("MUZO-UI", "IHEART_NEW 底部播放时判断Explicit Content");
                            showIHeartDialog(SkinStrings.getString("iheartradio_Explicit_Content_Restricted"),
                                    SkinStrings.getString("iheartradio_Custom_radio_may_contain_explicit_lyrics__You_can_turn_on_explicit_content_in_Options_"),
                                    SkinStrings.getString("content_Cancel"), SkinStrings.getString("iheartradio_Options"));
                            return;
                        } else if (info != null && info.customRadio.equals("1")) {
                            WAApplication.instance.getUartClient().playQueue("CurrentQueue", 0);
                            playStatus = "TRANSITIONING";
                        }
                    } else {
                        // Every other stopped source gets a plain play command.
                        WAApplication.instance.getUartClient().play();
                        playStatus = "PLAYING";
                    }
                } else if (playStatus.equals("PLAYING")) {
                    WAApplication.instance.getUartClient().pause();
                    playStatus = "PAUSED_PLAYBACK";
                } else if (playStatus.equals("PAUSED_PLAYBACK")) {
                    if (devInfoExt.getDlnaTrackSource().equals("iHeartRadio")
                            && devInfoExt.albumInfo instanceof IHeartRadioAlbumInfo
                            && !((IHeartRadioAlbumInfo) devInfoExt.albumInfo).stationType.toUpperCase().equals("LIVE")) {
                        NIHeartRadioGetUserInfoItem info = IHeartRadioManager.getInstance().getUserInfo();
                        if (info != null && info.customRadio.equals("0")) {
                            AppLogger.log("MUZO-UI", "IHEART_NEW 底部播放时判断Explicit Content");
                            showIHeartDialog(SkinStrings.getString("iheartradio_Explicit_Content_Restricted"),
                                    SkinStrings.getString("iheartradio_Custom_radio_may_contain_explicit_lyrics__You_can_turn_on_explicit_content_in_Options_"),
                                    SkinStrings.getString("content_Cancel"), SkinStrings.getString("iheartradio_Options"));
                            return;
                        }
                    }
                    WAApplication.instance.getUartClient().play();
                    playStatus = "PLAYING";
                }
                // The expected status is stored locally and drawn at once, before the device
                // reports back; for example, a PLAYING non-iHeart track sends pause, stores
                // PAUSED_PLAYBACK and shows the pause drawable.
                devInfoExt.setDlnaPlayStatusByLocal(playStatus);
                updatePlayButton(playStatus);
                if (clickListener != null) {
                    clickListener.onPlayButtonClick(v);
                }
            } else if (v == albumImage) {
                if (clickListener != null) {
                    clickListener.onPlayButtonClick(v);
                    footerLayout.performClick();
                }
            } else if (v == footerLayout) {
                // A tap on the footer is ignored while a non-live iHeartRadio station is stopped,
                // so onFooterClick is not called in that state.
                if (devInfoExt.getDlnaTrackSource().equals("iHeartRadio")
                        && devInfoExt.albumInfo instanceof IHeartRadioAlbumInfo
                        && !((IHeartRadioAlbumInfo) devInfoExt.albumInfo).stationType.toUpperCase().equals("LIVE")
                        && devInfoExt.getDlnaPlayStatus().equals("STOPPED")) {
                    return;
                }
                if (clickListener != null) {
                    clickListener.onFooterClick(v);
                }
            }

        }

        public abstract void onPlayButtonClick(View v);

        public abstract void onFooterClick(View v);
    }

    /**
     * Both buttons dismiss the dialog; only the options button also puts the iHeartRadio page into
     * R.id.vfrag, where the explicit content setting can be changed.
     */
    private void showIHeartDialog(String title, String text, String option1, String option2) {
        DialogHelper.showDialogWithOptions(getActivity(), title, text, option1, option2, new MessageDialogListener() {

            @Override
            public void clickOption() {
                IHeartRadioFragment pndf = new IHeartRadioFragment();
                FragmentUtils.addFragment(MiniBarFragment.this.getActivity(), R.id.vfrag, pndf, true);
                DialogHelper.dismissDialog();
            }

            @Override
            public void clickCancel() {
                DialogHelper.dismissDialog();
            }
        });
    }

    /**
     * Registers on the host activity, so getActivity() must be non-null here; the flag makes
     * repeat calls harmless.
     */
    protected void registerStatusReceiver() {
        if (!receiverRegistered) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("play status update");
            filter.addAction("album info update ");
            filter.addAction("album cover update ");
            filter.addAction("update load place holder");
            filter.addAction("bottom alias");
            filter.addAction("tick time update ");
            getActivity().registerReceiver(statusReceiver, filter);
            receiverRegistered = true;
        }
    }

    /**
     * Unregisters from the current activity, which must be the same one used for registration.
     */
    protected void unregisterStatusReceiver() {
        if (receiverRegistered) {
            getActivity().unregisterReceiver(statusReceiver);
            receiverRegistered = false;
        }
    }

    /**
     * Returns null when no device is selected; callers check for that.
     */
    private DeviceInfoExt getCurrentDeviceInfo() {
        DeviceItem device = WAApplication.instance.selectedDevice;
        if (device != null)
            return device.devInfoExt;
        return null;
    }

    /**
     * 设置播放按钮显示状态，根据播放状态更改按钮为播放或暂停
     */
    private void updatePlayButton(String playStatus) {
        // Calls that arrive before bindViews are ignored.
        if (playButton == null)
            return;
        // Only PLAYING picks a different drawable: live iHeartRadio gets its own icon and every
        // other source the play drawable; null, empty, unknown or other statuses all show the
        // pause drawable.
        if (playStatus != null && playStatus.length() > 0) {

            DeviceInfoExt devInfo = getCurrentDeviceInfo();
            // With no device the pause drawable is shown, the same as for an empty status.
            if (devInfo == null) {
                setPlayButtonDrawable(R.drawable.select_minibar_pause);
                return;
            }
            boolean niheart = devInfo.getDlnaTrackSource().equals("iHeartRadio");
            if (playStatus.equals("STOPPED")) {
                setPlayButtonDrawable(R.drawable.select_minibar_pause);
            } else if (playStatus.equals("PLAYING")) {
                if (niheart && devInfo.albumInfo instanceof IHeartRadioAlbumInfo
                        && ((IHeartRadioAlbumInfo) devInfo.albumInfo).stationType.toUpperCase().equals("LIVE")) {
                    setPlayButtonDrawable(R.drawable.select_icon_mymusic_niheartradio_play);
                } else {
                    setPlayButtonDrawable(R.drawable.select_minibar_play);
                }

            } else if (playStatus.equals("PAUSED_PLAYBACK")) {
                setPlayButtonDrawable(R.drawable.select_minibar_pause);
            } else {
                setPlayButtonDrawable(R.drawable.select_minibar_pause);
            }
        } else {
            setPlayButtonDrawable(R.drawable.select_minibar_pause);
        }
    }

    /**
     * Non-positive resource ids are skipped; the drawable is set as the button's background, not
     * its image.
     */
    private void setPlayButtonDrawable(int drawableRes) {
        if (drawableRes <= 0)
            return;
        Drawable drawable = resources.getDrawable(drawableRes);
        if (drawable == null || playButton == null)
            return;
        this.playButton.setBackgroundDrawable(drawable);
    }

    /**
     * 更新DeviceName/TitleName
     */
    private void refreshDevice(DeviceItem device) {

        // Track text is refreshed first, then the menu slide notifier is told to hide its
        // fragment.
        if (device == null)
            return;
        updateTrackInfo(device);
        MenuSlideNotifier.getInstance().notifyFragmentHide();
    }

    private void updateTrackInfo(DeviceItem device) {
        if (device == null)
            return;

        // A Spotify device gets a marker drawable at the right of the title; setBounds is needed
        // because setCompoundDrawables draws with the drawable's own bounds, here a width_20
        // square.
        boolean isSpotifyPlay = device.devInfoExt != null && device.devInfoExt.isSpotifyPlay();
        if (isSpotifyPlay) {
            Drawable drawable = resources.getDrawable(R.drawable.sourcemanage_sourcehome_010_selected);
            drawable.setBounds(0, 0, resources.getDimensionPixelSize(R.dimen.width_20), resources.getDimensionPixelSize(R.dimen.width_20));

            titleText.setCompoundDrawables(null, null, drawable, null);
        } else {
            titleText.setCompoundDrawables(null, null, null, null);
        }
        // The first line shows the speaker name, not the track title.
        String title = device.getSpeakerName();
        titleText.setText(title);

        // Built as "title - artist": title "Song" with artist "Band" gives "Song - Band", a null
        // title gives just the artist, and a connected TuneIn source replaces the artist with the
        // skin's TuneIn label.
        String subTitle = "";
        if (device.devInfoExt != null && device.devInfoExt.albumInfo != null) {
            String pre = device.devInfoExt.albumInfo.title == null ? "" : device.devInfoExt.albumInfo.title + " - ";
            String trackSource = device.devInfoExt.getDlnaTrackSource();
            String end = device.devInfoExt.albumInfo.artist;
            if (SourceChecker.isTuneIn(trackSource) && ConnectionUtils.isConnected()) {
                end = SkinStrings.getString("content_TuneIn");
            }
            subTitle = pre + end;
        }
        // A title and artist that are both empty would give " - ", which trims to "-" and is
        // cleared to an empty line.
        if (subTitle.trim().equals("-"))
            subTitle = "";
        // setText runs only when the text actually differs from what is shown.
        String siText = singerText.getText().toString();
        if (siText == null || !siText.equals(subTitle)) {
            singerText.setText(subTitle);
        }
    }

    /**
     * 更新专辑封面
     */
    private void updateAlbumCover() {
        // The cover changes only once the image view has been laid out with a non-zero width and a
        // device is selected; it reads the bitmap BasePlayFragment keeps in its static field and
        // falls back to a placeholder when that is null.
        if (getActivity() == null)
            return;
        if (albumImage != null && albumImage.getWidth() != 0) {
            if (WAApplication.instance.selectedDevice == null) {
                return;
            }
            Bitmap bitmap = BasePlayFragment.SongCover;
            if (bitmap == null) {
                albumImage.setImageResource(R.drawable.global_images);
            } else {
                albumImage.setImageBitmap(bitmap);
            }
        } else return;
    }

    /**
     * Spotify playback always gets a black background; otherwise the first element of the
     * message's Object[] payload is used as the bitmap, with a stock image when that element is
     * null.
     */
    private void updateBlurBackground(final AlbumMessage message) {
        if (albumImage == null || footerLayout == null)
            return;
        DeviceInfoExt dev = getCurrentDeviceInfo();
        boolean isSpotifyPlay = dev != null && dev.isSpotifyPlay();
        if (isSpotifyPlay) {
            miniBarBackground.setImageDrawable(new ColorDrawable(Color.BLACK));
            return;
        }
        Bitmap bitmap = (Bitmap) ((Object[]) message.getPayload())[0];
        if (bitmap == null) {
            miniBarBackground.setImageResource(R.drawable.icon_btm_common_bg);
        } else {
            miniBarBackground.setImageBitmap(bitmap);
        }
    }

    /**
     * Every branch posts its work to the handler, so views are touched on the handler's thread
     * even when update() is called from another one; message types other than these three are
     * ignored.
     */
    private void handleAlbumMessage(Object message) {
        final AlbumMessage albumMsg = (AlbumMessage) message;
        if (handler == null)
            return;
        if (albumMsg.getType() == MessageAlbumType.TYPE_UPDATE_ALBUMINFO) {
            handler.post(new Runnable() {

                @Override
                public void run() {
                    refreshDevice(WAApplication.instance.selectedDevice);
                }
            });
        } else if (albumMsg.getType() == MessageAlbumType.TYPE_UPDATE_COVER_COMMON_BLURBG) {
            handler.post(new Runnable() {

                @Override
                public void run() {
                    updateBlurBackground(albumMsg);
                }
            });
        } else if (albumMsg.getType() == MessageAlbumType.TYPE_UPDATE_COVER) {
            handler.post(new Runnable() {

                @Override
                public void run() {
                    updateAlbumCover();
                }
            });
        }
    }

    @Override
    public synchronized void update(Observable observable, Object data) {
        String msg = data.toString();
        // Any Prime message that is not a logout and lacks "eventType" is passed to showPrimeMsg
        // as is; Prime and TuneIn dialogs are shown on the calling thread, not posted.
        if (msg.contains("PRIMEMUSIC")) {
            if (msg.contains("PRIMEMUSIC_LOGOUT")) {
                PrimePlayHelper.deviceLogout();
            } else {
                if (msg.contains("eventType")) {
                    // Every "PRIMEMUSIC" marker is removed so the rest parses as JSON; a parse
                    // failure is printed and the message dropped.
                    msg = msg.replace("PRIMEMUSIC", "");
                    try {
                        JSONObject json = new JSONObject(msg);
                        String eventType = json.getString("eventType");
                        if (eventType.equals("playError") && msg.contains("result")) {
                            JSONObject result = json.getJSONObject("result");
                            // The result field, with '#' removed, names a key whose object holds
                            // the same key again: with result "#X", the error shown is result.X.X.
                            String strresult = result.getString("result");
                            strresult = strresult.replace("#", "");
                            JSONObject error = result.getJSONObject(strresult).getJSONObject(strresult);
                            PrimePlayHelper.showErrorMsg(getActivity(), error.toString());
                        } else {
                            PrimePlayHelper.showPrimeMsg(getActivity(), msg);
                        }
                    } catch (JSONException pJSONException) {
                        pJSONException.printStackTrace();
                    }
                } else {
                    PrimePlayHelper.showPrimeMsg(getActivity(), msg);
                }
            }

        }
        // A message carrying both "newTuneIn" and "207" shows a fixed cannot-play dialog with a
        // single OK option.
        if (msg.contains("newTuneIn") && msg.contains("207")) {
            final TuneInDlgMsgInfo info = new TuneInDlgMsgInfo();
            info.setOption(SkinStrings.getString("tunein_ok"));
            info.setTitle(SkinStrings.getString("tunein_name"));
            info.setMsg(SkinStrings.getString("tunein_can_not_play"));
            TuneInPlayHelper.ShowMsgDlg(getActivity(), info, null);
        }
        // Album messages need no string checks; they go to handleAlbumMessage, which dispatches on
        // their type.
        if (data instanceof AlbumMessage) {
            handleAlbumMessage(data);
        }
    }

}
