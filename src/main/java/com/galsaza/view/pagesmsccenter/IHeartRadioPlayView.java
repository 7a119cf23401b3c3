/*
 * Shows the full-screen now-playing panel for the iHeartRadio source on the current device. It
 * reads the device's playback state from DeviceInfoExt and fills in the header, song text,
 * progress and volume bars, transport buttons, cover and blurred backdrop. State changes arrive
 * two ways. One is a BroadcastReceiver registered between onResume and onPause. The other is
 * AlbumInfoNotifier, observed from onCreate to onDestroy. Both lead to updateUI or one of its
 * per-part update methods. Taps go through one shared click listener, which sends commands through
 * the app's device client. It also writes the expected status locally, so buttons change before
 * the device reports back. Favorite state comes from a cached station list, which is fetched once
 * the device's stored user profile and session are known.
 */
package com.galsaza.view.pagesmsccenter;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.skin.SkinStrings;
import com.utils.glide.BitmapLoadingListener;
import com.utils.glide.GlideMgtUtil;
import com.utils.glide.ImageLoadConfig;
import com.views.view.images.BitmapBlurrer;
import com.galsaza.action.SlaveDeviceApi;
import com.galsaza.action.iheart.IHeartRadioAccountManager;
import com.galsaza.action.iheart.IHeartRadioManager;
import com.galsaza.action.iheart.IHeartRadioApi;
import com.galsaza.action.log.AppLogger;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.DeviceInfoExt;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.DlnaPlayerStatus;
import com.galsaza.model.albuminfo.AlbumInfoNotifier;
import com.galsaza.model.albuminfo.AlbumMessage;
import com.galsaza.model.albuminfo.MessageAlbumType;
import com.galsaza.model.newiheartradio.NIHeartRadioGetUserInfoItem;
import com.galsaza.model.newiheartradio.NIHeartRadioStreamUrlItem;
import com.galsaza.model.newiheartradio.model.FavoriteItem;
import com.galsaza.model.newiheartradio.model.IHeartRadioAlbumInfo;
import com.galsaza.qasplayer.R;
import com.galsaza.service.DeviceGroupManager;
import com.galsaza.service.DeviceService;
import com.galsaza.service.callback.ResponseCallback;
import com.galsaza.service.delayvolume.DelayVolumeListener;
import com.galsaza.service.delayvolume.DelayVolumeSeekBarListener;
import com.galsaza.utils.ViewUtils;
import com.galsaza.utils.StringUtils2;
import com.galsaza.utils.http.EmptyResultCallback;
import com.galsaza.view.dlg.MessageDialog;
import com.galsaza.view.pagesmsccontent.BottomPlayPagerFragment;
import com.galsaza.view.pagesmsccontent.FragmentUtils;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.banner.ContentImageHelper;
import com.galsaza.view.pagesmsccontent.globalactivity.FragGlobalActivity;
import com.galsaza.view.pagesmsccontent.newiheartradio.IHeartRadioFragment;
import com.galsaza.view.pagesmsccontent.newiheartradio.utils.DialogHelper;

import config.AppConfig;

import config.ThemeColors;
import org.teleal.cling.support.playqueue.callback.util.SourceChecker;

import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

/**
 * Fields and helpers that are used here but not declared here are inherited from BasePlayFragment.
 * These include getDeviceInfoExt, getCurrentDevic, isSupportModeChange, currImageUrl, bshowDefault
 * and the notifyUpdate methods. Observer is implemented so that AlbumInfoNotifier can push album,
 * progress, status, volume and alias changes into this view.
 */
public class IHeartRadioPlayView extends BasePlayFragment implements Observer {

    /**
     * Kept across onCreateView calls. A second call reuses the same inflated tree instead of
     * inflating again, so view state such as the volume box visibility survives.
     */
    private View rootView;

    private RelativeLayout imagesLayout = null;
    private ImageView albumImage = null;
    private Button backButton;
    private Button collapseButton;

    private ImageView sourceImage;
    private TextView sourceTitleView;
    private TextView titleView;

    private ImageView shadowImage;
    private ImageView shadowPercentImage;

    private ImageView modeButton;
    private ImageView prevButton;
    private ImageView playButton;
    private ImageView nextButton;
    private ImageView moreButton;
    private ImageView favoriteButton;
    private ImageView playlistButton;
    private TextView singerNameView;
    private TextView songNameView;
    private ImageView volumeBarButton;
    private LinearLayout volumeBox;

    private LinearLayout contentLayout;

    private RelativeLayout songTimeBox;
    private TextView timeTickView;
    private TextView timeTotalView;
    private SeekBar timeSeekBar;

    private SeekBar volumeSeekBar;

    /**
     * Application resources taken in onCreate. They are used for header dimensions and for the
     * source and back button drawables, so those paths need onCreate to have run.
     */
    Resources resources = null;

    /**
     * Bound to the looper of the thread that creates the fragment. It is only used through post
     * and postDelayed: to move network, blur and observer callbacks onto that thread before views
     * are touched, and to time the volume panel's auto-hide.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    /**
     * 更新UI继承接收
     */
    boolean isReceiverRegistered = false;
    /**
     * Handles the actions registered in onResume. The comparisons are exact string matches,
     * trailing spaces included, so an action added to the filter with different spacing falls
     * through to the full updateUI branch. For example, "album info update " matches none of the
     * named cases and triggers a full refresh.
     */
    BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();

            // Drops every broadcast while the bottom panel is sliding, so no layout work happens
            // during the animation. The next broadcast or onResume brings the view up to date.
            if (BottomPlayPagerFragment.panelTransitioning)
                return;

            if (action.equals("play controller volume bar hide") ) {
                hideVolumeBox();
                return;
            }
            // This action is accepted by the filter but has no effect here.
            if (action.equals("volume button open and update infos")) {
                return;
            }
            if (action.equals("mute update ") ) {
                updateMute( getDeviceInfoExt());
                return;
            }

            // The three actions above do not need device state. Every remaining action needs it
            // and stops here when there is no current device info.
            DeviceInfoExt ext = getDeviceInfoExt();
            if (ext == null) {
                return;
            }

            if (action.equals("tick time update ")) {

                updateProgress( ext);
            } else if (action.equals("volume update ") ) {
                    updateVolume(ext);

            } else {
                AppLogger.log("MUZO-UI", "IHeartRadioPlayView BroadcastReceiver updateUIAll");
                updateUI("BroadcastReceiver");
            }

        }
    };
    /**
     * Created lazily on the first add request and then reused. The same applies to the delete
     * callback below.
     */
    AddFavoriteCallback favoriteAddCallback = null;
    DeleteFavoriteCallback favoriteDeleteCallback;

    /**
     * Attached to the volume box. It stops the parent from intercepting the gesture, so a
     * horizontal drag on the volume bar is not taken over by an enclosing scroll or pager. It
     * returns false so the child still receives and handles the event.
     */
    View.OnTouchListener parentTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            v.getParent().requestDisallowInterceptTouchEvent(true);
            return false;
        }

    };

    /**
     * Closes the volume panel and restores the normal more icon. It is posted 5000 ms after the
     * panel opens or after a volume drag ends. Toggling, hiding or starting a new drag cancels it.
     */
    Runnable hideVolumeRunnable = new Runnable() {
        @Override
        public void run() {
            volumeBox.setVisibility(View.GONE);
            setMoreIcon(R.drawable.select_icon_playtrl_cvtmore_vol);
        }
    };

    /**
     * Wrapped by DelayVolumeSeekBarListener in bindListeners. Volume changes go to setVolume. The
     * tracking callbacks mark the device's volume delay timer as refreshing while the thumb moves
     * and clear that flag on release, restarting the timer's start time each time.
     */
    DelayVolumeListener volumeDelayListener = new DelayVolumeListener(){

        @Override
        public void onVolumeChanged(final int progress) {
            setVolume(progress);
        }

        @Override
        public void onTrackingStopped() {
            DeviceItem deviceItem = getCurrentDevic();
            if (deviceItem != null) {
                deviceItem.devInfoExt.mVolumeDelayedTimer.setRefreshTime(false);
                deviceItem.devInfoExt.mVolumeDelayedTimer.updateStartTime();
            }

            // After release, every drag-driven UI is told to refresh, and the panel is scheduled
            // to close 5 s later.
            WAApplication.instance.sendBroadcast(new Intent("Action_Update_DragUI_All"));
            handler.postDelayed(hideVolumeRunnable, 5000);

        }

        @Override
        public void onTrackingStarted() {
            // Cancels any pending auto-hide so the panel cannot close under the user's finger
            // during a drag.
            handler.removeCallbacks(hideVolumeRunnable);

        }

        @Override
        public void onTrackingChanged() {
            DeviceItem deviceItem = getCurrentDevic();
            if (deviceItem != null) {
                deviceItem.devInfoExt.mVolumeDelayedTimer.setRefreshTime(true);
                deviceItem.devInfoExt.mVolumeDelayedTimer.updateStartTime();
            }


        }};

    /**
     * False while the user drags the time bar. updateProgress still rewrites the time texts but
     * leaves the thumb where the finger put it.
     */
    private boolean allowProgressUpdate = true;

    SeekBar.OnSeekBarChangeListener progressChangeListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onStartTrackingTouch(SeekBar arg0) {

            // Blocks automatic thumb moves before anything else, so a tick update arriving during
            // the drag cannot make the thumb jump.
            setProgressAllowed(false);

            DeviceService client = WAApplication.instance.getCurrentDeviceClient();
            if (client == null)
                return;

            client.refreshPositionInfo();
            client.refreshTransportInfo();

            DeviceInfoExt cxt = getDeviceInfoExt();
            if (cxt != null) {
                // Both progress timers are flagged as refreshing for the whole drag. They are
                // cleared again in onStopTrackingTouch.
                cxt.mProgressDelayedTimer.setRefreshTime(true);
                cxt.mProgressAutoDelayedTimer.setRefreshTime(true);
            }

        }

        @Override
        public void onStopTrackingTouch(SeekBar arg0) {
            // Sends the drop position to the device. Dropping the thumb at the very end skips to
            // the next track instead of seeking.
            long progress = 0;
            progress = timeSeekBar.getProgress();
            DeviceInfoExt cxt = null;
            try {
                DeviceService client = WAApplication.instance.getCurrentDeviceClient();
                if (client == null)
                    return;

                // Example: with max 240, releasing at 240 calls next() and releasing at 239 calls
                // seek(239). When max is 0 the progress is also 0, and the non-zero check sends
                // seek(0) instead of next().
                if (progress == timeSeekBar.getMax() && progress != 0) {
                    client.next();
                } else {
                    client.seek((int) progress);
                }

                client.refreshPositionInfo();
                client.refreshTransportInfo();
            } catch (Exception e) {
            } finally {
                // Runs even when the try block returns early for a missing client, or when a
                // client call throws. So the tick text always shows the drop position and
                // automatic thumb updates are always turned back on.
                timeTickView.setText(DlnaPlayerStatus.getTimeTick(progress));
                cxt = getDeviceInfoExt();
                setProgressAllowed(true);
                if (cxt == null)
                    return;

                // Stores the chosen position locally, so the next tick refresh starts from it
                // rather than from the position the device reported before the seek.
                cxt.setDlnaTickTimeByLocal(progress);


                // Restarts the auto timer and clears both refresh flags, closing the drag window
                // that onStartTrackingTouch opened.
                cxt.mProgressAutoDelayedTimer.updateStartTime();
                cxt.mProgressAutoDelayedTimer.setRefreshTime(false);
                cxt.mProgressDelayedTimer.setRefreshTime(false);
            }
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        }

    };

    /**
     * Time of the last accepted playlist tap. It debounces repeated taps that would open the
     * playlist screen twice.
     */
    long lastClickTime = 0;

    /**
     * One listener for every control. It picks the action by comparing the tapped view with the
     * bound fields. Taps are ignored when the fragment has no activity or there is no current
     * device.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if( getActivity() == null )
                return;
            
            DeviceItem deviceItem = getCurrentDevic();
            if (deviceItem == null || v == null)
                return;

            DeviceInfoExt cxt = deviceItem.devInfoExt;
            WAApplication app = WAApplication.instance;

            if (v == prevButton) { //上一首
                // While the previous-track delay timer is not valid, taps are dropped. Each
                // accepted tap restarts the timer, which spaces out repeated presses. No previous
                // command is sent when the track source is exactly "iHeartRadio".
                if (!deviceItem.devInfoExt.mPreviousDelayedTimer.isValidate())
                    return;
                deviceItem.devInfoExt.mPreviousDelayedTimer.updateStartTime();

                if (!cxt.getDlnaTrackSource().equals("iHeartRadio"))
                    app.getUartClient().previous();
            } else if (v == nextButton) { //下一首

                String trackSource = cxt.getDlnaTrackSource();
                // Sources other than the new iHeartRadio get a plain next command with no skip
                // checks.
                if (!cxt.isNewIHeartRadio()) {
                    app.getUartClient().next();

                    return;
                }

                // On the new iHeartRadio path the album info is read as IHeartRadioAlbumInfo. Its
                // featuredStationId is used for the skip check and for favorites.
                IHeartRadioAlbumInfo iHInfo = (IHeartRadioAlbumInfo) cxt.albumInfo;

                //iHeart Custom
                if (cxt.isIHeartRadioCustom()) {
                    // For custom radio, the skip counters are fetched before skipping. The request
                    // passes the station id, the current song id as text, and a fixed code. When
                    // the daily count is 0 or below, a toast is shown and no skip happens. The
                    // hourly count is checked only after that, so when both are exhausted the
                    // daily message wins. On request failure the skip is sent anyway. A success
                    // whose result is not a NIHeartRadioStreamUrlItem sends nothing.
                    IHeartRadioApi.getRadioStationId(iHInfo.featuredStationId, cxt.albumInfo.song_id + "", "182", new IHeartRadioApi.ResponseCallback() {
                        @Override
                        public void onSuccess2(Object t) {

                            if (t instanceof NIHeartRadioStreamUrlItem) {
                                NIHeartRadioStreamUrlItem item = (NIHeartRadioStreamUrlItem) t;
                                if (item.daySkipsRemaining <= 0) {
                                    String value = SkinStrings.getString("iheartradio_Sorry__you_ve_reached_your_daily_skip_limit__Want_to_know_more__Visit_help_iheartradio_com_");
                                    app.showToastDuration(getActivity(), true, value, Gravity.CENTER);
                                    return;
                                }
                                if (item.hourSkipsRemaining <= 0) {
                                    String value = SkinStrings.getString("iheartradio_Sorry__you_ve_reached_your_skip_limit_for_this_station__Want_to_know_more__Visit_help_iheartradio_co");
                                    app.showToastDuration(getActivity(), true, value, Gravity.CENTER);
                                    return;
                                }
                                app.getUartClient().next();

                            }
                        }

                        @Override
                        public void onFailure2(Throwable error) {
                            app.getUartClient().next();
                        }
                    });


                    return;
                }

                // For live stations, CurrentQueue is browsed first and next is sent from either
                // outcome, so the skip happens whether or not the browse succeeds.
                if (cxt.isIHeartRadioLive()) {
                    WAApplication.instance.getCurrentDeviceClient().browseQueue("CurrentQueue", new ResponseCallback() {
                        @Override
                        public void onSuccess(Map result) {
                            app.getUartClient().next();
                        }

                        @Override
                        public void onFailure(Throwable error) {
                            app.getUartClient().next();
                        }
                    });

                    return;
                }

                app.getUartClient().next();
            } else if (v == moreButton) {
                toggleVolumeBox();
            } else if (v == volumeBarButton) {
                onVolumeBarClick();
            } else if (v == contentLayout) {
                // Tapping the content area closes the volume panel, including its pending
                // auto-hide.
                hideVolumeBox();
            } else if (v == playButton) {
                if (deviceItem == null)
                    return;
                // Restarts the pause/play delay timer on every tap, before the command is chosen.
                deviceItem.devInfoExt.mPausePlayDelayedTimer.updateStartTime();

                // The local copy of the status becomes the predicted new status. It is written
                // back afterwards so the button changes before the device reports.
                String dlnaStatus = cxt.getDlnaPlayStatus();

                //如果是LiveStream
                if (cxt.isIHeartRadioLive()) {
                    // Live streams are never paused. PLAYING stops, and any other status,
                    // including PAUSED_PLAYBACK, replays CurrentQueue from index 0. The prediction
                    // is TRANSITIONING, which updatePlayStatusButton leaves as the current icon
                    // until the device reports again.
                    if (dlnaStatus.equals("PLAYING")) {
                        app.getUartClient().stop();
                        dlnaStatus = "STOPPED";
                    } else {
                        app.getUartClient().playQueue("CurrentQueue", 0);
                        dlnaStatus = "TRANSITIONING";
                    }

                } else { //如果是CustomRadio
                    // From STOPPED, non-new iHeartRadio just plays. For new custom radio the
                    // stored user's customRadio flag decides. With "0" the explicit-content dialog
                    // opens and no command or status change happens. With "1" CurrentQueue starts
                    // from index 0. With no stored user or any other value, nothing is sent and
                    // the status stays STOPPED.
                    if (dlnaStatus.equals("STOPPED")) {
                        if (!cxt.isNewIHeartRadio() || cxt.isIHeartRadioLive()) {
                            app.getUartClient().play();
                            dlnaStatus = "PLAYING";

                        } else if (deviceItem.iheartradioUser != null) {
                            NIHeartRadioGetUserInfoItem item = deviceItem.iheartradioUser;
                            if (item.customRadio.equals("0")) {
                                AppLogger.log("MUZO-UI", "IHEART_NEW 播放时判断Explicit Content的设置");
                                showExplicitContentDialog(SkinStrings.getString("iheartradio_Explicit_Content_Restricted"),
                                        SkinStrings.getString("iheartradio_Custom_radio_may_contain_explicit_lyrics__You_can_turn_on_explicit_content_in_Options_"),
                                        SkinStrings.getString("playview_Cancel"), SkinStrings.getString("iheartradio_Options"));
                                return;
                            } else if (item.customRadio.equals("1")) {
                                app.getUartClient().playQueue("CurrentQueue", 0);
                                dlnaStatus = "PLAYING";
                            }
                        }
                    } else if (dlnaStatus.equals("PLAYING")) {
                        // Pause is only reached from PLAYING. Other statuses, such as
                        // TRANSITIONING, leave the local status unchanged.
                        app.getUartClient().pause();
                        dlnaStatus = "PAUSED_PLAYBACK";
                    } else if (dlnaStatus.equals("PAUSED_PLAYBACK")) {
                        // Resuming new custom radio re-checks the explicit-content flag. A "0"
                        // opens the dialog and keeps playback paused. In every other case play is
                        // sent.
                        if (cxt.isNewIHeartRadio() && !cxt.isIHeartRadioLive() && deviceItem.iheartradioUser != null) {
                            NIHeartRadioGetUserInfoItem item = deviceItem.iheartradioUser;
                            if (item.customRadio.equals("0")) {
                                AppLogger.log("MUZO-UI", "IHEART_NEW 播放时判断Explicit Content的设置");
                                showExplicitContentDialog(SkinStrings.getString("iheartradio_Explicit_Content_Restricted"),
                                        SkinStrings.getString("iheartradio_Custom_radio_may_contain_explicit_lyrics__You_can_turn_on_explicit_content_in_Options_"),
                                        SkinStrings.getString("playview_Cancel"), SkinStrings.getString("iheartradio_Options"));
                                return;
                            }
                        }
                        app.getUartClient().play();
                        dlnaStatus = "PLAYING";
                    }
                }


                // The prediction is stored and drawn at once. A later report from the device
                // overwrites it through the usual update paths.
                cxt.setDlnaPlayStatusByLocal(dlnaStatus);
                updatePlayStatusButton(cxt);
            } else if (v == backButton) {
                //返回
                if (getActivity() instanceof MusicContentPagersActivity) {
                    MusicContentPagersActivity activity = (MusicContentPagersActivity) getActivity();
                    activity.showLeftPage(true);
                }
            } else if (v == playlistButton) {
                //播放列表
                long now = System.currentTimeMillis();
                // Taps within 1000 ms of the last accepted one are ignored. Example: a tap at t
                // opens the list, t+800 is dropped, and t+1200 opens it again.
                if ((now - lastClickTime) > 1000) {
                    lastClickTime = now;

                    Intent intent = new Intent(getActivity(), CurrPlayListActivity.class);
                    startActivity(intent);
                }
            } else if (v == favoriteButton) {
                //收藏
                AlbumInfo info = cxt.albumInfo;
                // Nothing happens when both the title and the track URI are empty. For iHeartRadio
                // sources the button is disabled until the favorite work finishes.
                // updateFavoriteButton, or cancelling the delete dialog, enables it again.
                String url = cxt.getDlnaTrackURI();

                if (android.text.TextUtils.isEmpty(info.title) && android.text.TextUtils.isEmpty(url)) {
                    return;
                }

                boolean isIHeartRadio = SourceChecker.isIHeartRadio(cxt.getDlnaTrackSource());
                if (isIHeartRadio) {
                    AppLogger.log("MUZO-UI", "IHEART_NEW iheartradio收藏....");
                    favoriteButton.setEnabled(false);
                    loadFavoriteStations(true);

                }

            } else if (v == collapseButton) {
                //UI折叠
                BottomPlayPagerFragment.setPanelExpanded(getActivity(), false);

            } else if (v == titleView) {
                // With mode switching enabled and supported, the title opens the global mode
                // screen with mode 1 and a slide-in animation. Otherwise the hosting
                // MusicContentPagersActivity shows its device list.
                if (AppConfig.enableModeSwitch && isSupportModeChange()) {

                    if (getActivity() == null)
                        return;
                    Intent intent2 = new Intent(getActivity(), FragGlobalActivity.class);
                    intent2.putExtra(FragGlobalActivity.EXTRA_MODE, 1);
                    startActivityForResult(intent2, 0);
                    getActivity().overridePendingTransition(R.anim.push_left_in, 0);
                } else {

                    MusicContentPagersActivity activity = (MusicContentPagersActivity) getActivity();
                    activity.showDeviceList(true);
                }
            }
        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Observation spans onCreate to onDestroy, so notifications arrive even while paused.
        // update() returns early when no activity is attached.
        AlbumInfoNotifier.getInstance().addObserver(this);

        resources = WAApplication.instance.getResources();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AlbumInfoNotifier.getInstance().deleteObserver(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // A View can have only one parent. A reused root is therefore removed from its old
        // container before being returned, or adding it to the new one would throw
        // IllegalStateException.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_iheartradio_play_view, null);
        } else {
            if (rootView.getParent() != null) {
                ((ViewGroup) rootView.getParent()).removeView(rootView);
            }
        }

        // Runs on every onCreateView, so views are looked up again and listeners re-attached
        // whether the root is new or reused.
        bindViews();
        bindListeners();


        refreshBackButton();

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The flag pairs this registration with the unregister in onPause, so each receiver
        // registration is matched by exactly one unregister.
        if (!isReceiverRegistered) {
            IntentFilter filter = new IntentFilter();
            // These names must match the receiver's string comparisons character for character,
            // including the trailing spaces some of them carry.
            filter.addAction("play medium update ");
            filter.addAction("volume update ");
            filter.addAction("album info update ");
            filter.addAction("album cover update ");
            filter.addAction("tracksource update ");
            filter.addAction("total time update ");
            filter.addAction("tick time update ");
            filter.addAction("play status update");
            filter.addAction("play mode update ");
            filter.addAction("alias   update");
            filter.addAction("all status   update");
            filter.addAction("mute update ");
            filter.addAction("play controller volume bar hide");
            filter.addAction("volume button open and update infos");
            getActivity().registerReceiver(updateReceiver, filter);
            isReceiverRegistered = true;
        }
        AppLogger.log("MUZO-UI", "IHeartRadioPlayView OnReume updateUIAll");
        // Broadcasts are not received while paused, so the whole view is refreshed on resume to
        // catch up.
        updateUI("OnReume");
    }

    @Override
    public void onPause() {
        super.onPause();
        if (isReceiverRegistered) {
            getActivity().unregisterReceiver(updateReceiver);
            isReceiverRegistered = false;
        }
    }


    /**
     * 开关音量面板
     */
    private void toggleVolumeBox() {
        // Any pending hide is cancelled first, so a timer from an earlier opening cannot close a
        // freshly reopened panel. Only VISIBLE and GONE are toggled; an INVISIBLE box is left as
        // it is.
        handler.removeCallbacks(hideVolumeRunnable);

        if (volumeBox.getVisibility() == View.VISIBLE) {
            volumeBox.setVisibility(View.GONE);

            setMoreIcon(R.drawable.select_icon_playtrl_cvtmore_vol);
        } else if (volumeBox.getVisibility() == View.GONE){
            volumeBox.setVisibility(View.VISIBLE);
            setMoreIcon(R.drawable.audioplay_playhome_016_highlighted_an);

            handler.postDelayed(hideVolumeRunnable, 5000);
        }
    }


    /**
     * Unlike toggleVolumeBox, this always ends with the box gone and no hide pending.
     */
    private void hideVolumeBox() {
        handler.removeCallbacks(hideVolumeRunnable);
        volumeBox.setVisibility(View.GONE);
        setMoreIcon(R.drawable.select_icon_playtrl_cvtmore_vol);
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // When a pager makes this page visible, a full refresh follows 200 ms later. The volume
        // panel is closed on every visibility change once the views exist.
        if (isVisibleToUser) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    AppLogger.log("MUZO-UI", "IHeartRadioPlayView setUserVisibleHint updateUIAll");
                    updateUI("setUserVisibleHint");
                }
            }, 200);
        }

        if (volumeBox != null) {
            hideVolumeBox();
        }
    }

    /**
     * 更新UI
     */
    private void updateUI(String from) {
        // Refreshes every part of the panel from the current device state. For a device that is
        // not on the new iHeartRadio while only the new one is allowed, control passes to the
        // generic play control fragment and nothing here is drawn. The from argument only labels
        // the log line.
        if (getActivity() == null)
            return;

        DeviceInfoExt deviceInfoExt = getDeviceInfoExt();
        if (deviceInfoExt == null)
            return;

        if (!deviceInfoExt.isNewIHeartRadio() && AppConfig.onlyNewIHeartRadio) {
            AppLogger.log("BasePlayView", Second_Tag + " updateUIAll is not NewIHeartRadio  " + from);
            BottomPlayPagerFragment.showPlayControlFragment(getActivity(), deviceInfoExt);
            return;
        }

        updateHeader();
        updateSongInfo(deviceInfoExt, "onResume");
        updateProgress( deviceInfoExt);
        updateVolume(deviceInfoExt);
        updateControlsEnabled(deviceInfoExt);
        updateSourceTitle(deviceInfoExt);
        updatePlayStatusButton(deviceInfoExt);
        updateCover(deviceInfoExt);
        updatePlayMode(deviceInfoExt);
        updateFavoriteState(deviceInfoExt);
        updateTimeBox(deviceInfoExt);

    }

    /**
     * 更新面板Header
     */
    private void updateHeader() {
        if( titleView == null )
            return;

        // Two header layouts exist. With mode switching, the title has no text, a skinned button
        // background and wrap-content sizes. Otherwise it has a fixed width_150 width and a
        // width_40 header height, and shows the group name, or nothing when no device is selected.
        // The casts expect the title inside a RelativeLayout and the header inside a LinearLayout.
        View headerView = rootView.findViewById(R.id.play_view_header);

        if (AppConfig.enableModeSwitch && isSupportModeChange()) {
            titleView.setText("");
            Drawable background = SkinStrings.loadDrawable(WAApplication.instance, 0, "select_audioplay_playhome_005");
            if (background != null) {
                titleView.setBackground(background);
            }

            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) titleView.getLayoutParams();
            params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            titleView.setLayoutParams(params);

            LinearLayout.LayoutParams headerParams = (LinearLayout.LayoutParams) headerView.getLayoutParams();
            headerParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            headerView.setLayoutParams(headerParams);
        } else {
            titleView.setBackground(null);

            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) titleView.getLayoutParams();
            params.width = resources.getDimensionPixelSize(R.dimen.width_150);
            titleView.setLayoutParams(params);

            LinearLayout.LayoutParams headerParams = (LinearLayout.LayoutParams) headerView.getLayoutParams();
            headerParams.height = resources.getDimensionPixelSize(R.dimen.width_40);
            headerView.setLayoutParams(headerParams);

            DeviceItem device = getCurrentDevic();
            if (device == null) {
                titleView.setText("");
                return;
            }

            String groupName = device.getGroupName();
            titleView.setText(groupName);
        }
    }

    /**
     * 更新歌曲信息（歌名，歌手）
     */
    private void updateSongInfo(DeviceInfoExt cxt, String from) {
        if (getActivity() == null)
            return;

        // Source icon, playlist and favorite are hidden when there is no track source and the play
        // medium is empty, "UNKNOWN" or "NONE". INVISIBLE keeps their layout space, so the row
        // does not shift.
        if (StringUtils2.isEmpty(cxt.getDlnaTrackSource())
                && (StringUtils2.isEmpty(cxt.getDlnaPlayMedium())
                || cxt.getDlnaPlayMedium().equals("UNKNOWN")
                || cxt.getDlnaPlayMedium().equals("NONE"))) {
            sourceImage.setVisibility(View.INVISIBLE);
            playlistButton.setVisibility(View.INVISIBLE);
            favoriteButton.setVisibility(View.INVISIBLE);
        } else {
            sourceImage.setVisibility(View.VISIBLE);
            playlistButton.setVisibility(View.VISIBLE);
            favoriteButton.setVisibility(View.VISIBLE);
        }

        if (songNameView != null) {
            // A null or empty title is shown as an empty string. The artist is passed to the text
            // view as it is.
            String songName = cxt.albumInfo.title;
            songName = TextUtils.isEmpty(songName) ? "" : songName;

            songNameView.setText(songName);
        }

        if (singerNameView != null) {
                String singerName = cxt.albumInfo.artist;

                singerNameView.setText(singerName);
        }
    }


    /**
     * Draws tick and total from the device state. A tick equal to or past the total resets both to
     * 0. Example: tick 240 with total 240, or tick 250 with total 240, both show 0 with a max of
     * 0. A zero total stays at zero.
     */
    private void updateProgress(DeviceInfoExt cxt) {
        if (cxt == null || timeTotalView == null || timeTickView == null || timeSeekBar == null)
            return;

        long tick = cxt.getDlnaTickTime();
        long total = cxt.getDlnaTotalTime();
        String strTick = timeTickView.getText().toString();
        String strTotal = timeTotalView.getText().toString();

        if (tick == total) {
            total = 0;
            tick = 0;
        }

        if (tick > total) {
            total = 0;
            tick = 0;
        }

        // The texts and the max are always refreshed, even during a drag. Only the thumb position
        // waits for allowProgressUpdate.
        timeTotalView.setText(DlnaPlayerStatus.getTimeTotal(total));
        timeSeekBar.setMax((int) total);

        timeTickView.setText(DlnaPlayerStatus.getTimeTick(tick));
        if (!allowProgressUpdate) {
            return;
        }

        // If the thumb is already 1 or 2 units ahead of the reported tick, it is left alone so it
        // does not step backwards. Example: thumb 101 with tick 100 is kept. Tick 98 (3 behind) or
        // tick 105 (ahead) moves it.
        int diff = (int)(timeSeekBar.getProgress() - tick);
        if (diff > 0 && diff <= 2) {
            return;
        }
        timeSeekBar.setProgress((int) tick);
    }

    private void updateVolume(DeviceInfoExt cxt) {
        if (volumeSeekBar != null) {
            volumeSeekBar.setProgress(cxt.getDlnaCurrentVolume());
        }
    }

    /**
     * Enables controls by play medium and source. In updateUI it runs before updateTimeBox, which
     * may disable the time bar again for custom radio, and before updateFavoriteState, whose
     * posted update re-enables the favorite button after the lookup.
     */
    private void updateControlsEnabled(DeviceInfoExt cxt) {
        if (cxt == null)
            return;

        String medium = cxt.getDlnaPlayMedium();

        timeSeekBar.setEnabled(true);
        // On network radio from iHeartRadio, next is only enabled for live stations whose
        // skiplimit is not "3". Non-live stations disable next. A source without "iHeartRadio"
        // leaves every button in its earlier state.
        if (medium.equals("RADIO-NETWORK")) {
            String source = cxt.getDlnaTrackSource();

            if (source == null)
                return;

            if (source.contains("iHeartRadio")) {
                modeButton.setEnabled(false);
                prevButton.setEnabled(false);
                playButton.setEnabled(true);
                favoriteButton.setEnabled(false);

                if (cxt != null && cxt.albumInfo != null
                        && cxt.albumInfo instanceof IHeartRadioAlbumInfo) {
                    IHeartRadioAlbumInfo radioAlbumInfo = (IHeartRadioAlbumInfo) cxt.albumInfo;
                    if (radioAlbumInfo != null) {
                        if (radioAlbumInfo.stationType.toUpperCase().equals("LIVE")) {
                            if (radioAlbumInfo.skiplimit.equals("3")) {
                                nextButton.setEnabled(false);
                            } else {
                                nextButton.setEnabled(true);
                            }
                        } else {
                            nextButton.setEnabled(false);
                        }
                    }
                }


                playlistButton.setEnabled(true);
                playlistButton.setEnabled(false);
            }

        } else if (medium.equals("STATION-NETWORK")) {
            String source = cxt.getDlnaTrackSource();

            if (source == null)
                return;

            // Station-network iHeartRadio allows play and next but not previous, mode or favorite.
            if (source.contains("iHeartRadio")) {
                modeButton.setEnabled(false);
                prevButton.setEnabled(false);
                playlistButton.setEnabled(true);
                nextButton.setEnabled(true);
                playButton.setEnabled(true);
                favoriteButton.setEnabled(false);

                playlistButton.setEnabled(false);
            }

        } else {
            // Any other medium disables every transport button, while the time bar stays enabled
            // from the line above.
            modeButton.setEnabled(false);
            prevButton.setEnabled(false);
            nextButton.setEnabled(false);
            playButton.setEnabled(false);
            favoriteButton.setEnabled(false);
            playlistButton.setEnabled(false);
        }

    }

    /**
     * For the new iHeartRadio the source title is the album name, with " Radio" appended for
     * custom stations. For example, album "Rock" becomes "Rock Radio". Other sources keep the
     * previous title. The icon is recomputed every time.
     */
    private void updateSourceTitle(DeviceInfoExt cxt) {
        if (sourceImage == null || cxt == null)
            return;

        //新iHeartRadio
        if (cxt.isNewIHeartRadio()) {
            String aText = cxt.albumInfo.album;

            if (cxt.isIHeartRadioCustom()) {
                aText += " Radio";
            }

            sourceTitleView.setText(aText);
        }

        int rsource = getSourceIconRes(cxt);
        setSourceImage(rsource);
    }

    /**
     * Non-positive ids, a missing view and a null drawable are all skipped. A drawable is passed
     * through the skin before being shown.
     */
    private void setSourceImage(int resId) {
        if (resId <= 0 ) {
            return;
        }

        if (sourceImage == null) {
            return;
        }

        Drawable d = resources.getDrawable(resId);
        if (d == null) {
            return;
        }

        d = SkinStrings.applySkin(d);
        if (d == null) {
            return;
        }

        if (d != null) {
            sourceImage.setImageDrawable(d);
        }
    }

    /**
     * Maps the status string to an icon. STOPPED, PAUSED_PLAYBACK, empty, null and unknown values
     * show the paused icon. PLAYING shows the live or regular play icon. TRANSITIONING leaves the
     * current icon, which keeps the icon predicted by a tap until the device settles.
     */
    private void updatePlayStatusButton(DeviceInfoExt cxt) {
        if (cxt == null || playButton == null) {
            setPlayIcon(R.drawable.select_icon_playtrl_cvtpaused);
            return;
        }

        String playStatus = cxt.getDlnaPlayStatus();

        if (playStatus == null || playStatus.length() <= 0) {
            setPlayIcon(R.drawable.select_icon_playtrl_cvtpaused);
            return;
        }

        if (playStatus.equals("STOPPED")) {
            setPlayIcon(R.drawable.select_icon_playtrl_cvtpaused);
        } else if (playStatus.equals("PLAYING")) {
            //如果是iHeartRadio的LiveStream
            if (cxt.isIHeartRadioLive()) {
                setPlayIcon(R.drawable.select_icon_playctrl_niheartradio_cvtplay);
            } else {
                setPlayIcon(R.drawable.select_icon_playtrl_cvtplay);
            }
        } else if (playStatus.equals("PAUSED_PLAYBACK")) {
            setPlayIcon(R.drawable.select_icon_playtrl_cvtpaused);
        } else if (!playStatus.equals("TRANSITIONING")) {
            setPlayIcon(R.drawable.select_icon_playtrl_cvtpaused);
        }

        // Previous and next icons are reset on every status change. Next gets a dedicated icon for
        // live streams.
        setPrevIcon(R.drawable.select_icon_playtrl_cvtprev);

        updateNextButton(cxt);
    }

    private void updateNextButton(DeviceInfoExt cxt) {
        if (cxt.isIHeartRadioLive()) {
            setNextIcon(R.drawable.select_icon_playctrl_niheartradio_next);
        } else {
            setNextIcon(R.drawable.select_icon_playtrl_cvtnext);
        }
    }

    private void updateCover(DeviceInfoExt cxt) {

        // With no title, artist and album, the default cover is shown and cover listeners receive
        // null. Otherwise the cover is loaded from albumArtURI, and a repeat of the current URL is
        // skipped inside loadAlbumCover.
        if (TextUtils.isEmpty(cxt.albumInfo.title) &&
                TextUtils.isEmpty(cxt.albumInfo.artist) &&
                TextUtils.isEmpty(cxt.albumInfo.album)) {
            showDefaultCover();

            notifyUpdateSongCover(null);
            return;
        }

        String imgUrl = cxt.albumInfo.albumArtURI;
        loadAlbumCover(imgUrl);
    }

    private void updateFavoriteState(DeviceInfoExt cxt) {

        if (cxt == null)
            return;

        // Only the new iHeartRadio has favorites here. This is a refresh, not a toggle, so nothing
        // is added or removed.
        if (cxt.isNewIHeartRadio()) {
            loadFavoriteStations(false);
        }
    }

    private void updateTimeBox(DeviceInfoExt cxt) {

        // Live streams hide the time row but keep its space. Custom radio shows it locked, with
        // the thumb fully transparent. Everything else is seekable with a fully opaque thumb. The
        // skin is re-applied afterwards because the thumb alpha was changed.
        if (cxt.isIHeartRadioLive()) {
            songTimeBox.setVisibility(View.INVISIBLE);
        } else if (cxt.isIHeartRadioCustom()) {
            songTimeBox.setVisibility(View.VISIBLE);
            timeSeekBar.setEnabled(false);
            timeSeekBar.getThumb().setAlpha(0);
        } else {
            songTimeBox.setVisibility(View.VISIBLE);
            timeSeekBar.setEnabled(true);
            timeSeekBar.getThumb().setAlpha(255);
        }

        ViewUtils.applySkin(timeSeekBar);
        ViewUtils.applySkin(collapseButton);
    }

    /**
     * 加载电台列表
     */
    private void loadFavoriteStations(final boolean isToggle) {
        // Needs a current device whose album info is an IHeartRadioAlbumInfo. Without a stored
        // user, profileId or sessionId, the user is fetched from the device first. isToggle then
        // picks between adding or removing the current station and just refreshing the favorite
        // icon.
        final DeviceItem cur = getCurrentDevic();
        if (cur == null) {
            return;
        }
        if (cur.devInfoExt == null ||
                !(cur.devInfoExt.albumInfo instanceof IHeartRadioAlbumInfo))
            return;

        //联网查询
        if (cur.iheartradioUser == null
                || StringUtils2.isEmpty(cur.iheartradioUser.profileId)
                || StringUtils2.isEmpty(cur.iheartradioUser.sessionId)) {
            AppLogger.log("MUZO-UI", "IHEART_NEW 1. 没有保存盒子用户信息");
            IHeartRadioAccountManager.getInstance().getUserInfo(cur, "iHeartRadio", new IHeartRadioAccountManager.IHeartRadioCallback() {
                @Override
                public void onSuccess(final NIHeartRadioGetUserInfoItem iHeartRadioUserItem) {
                    if (handler == null)
                        return;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // "Auto_Define" means usable user info: it is stored on the device
                            // item, saved, and this method is called again with the same flag.
                            // "not login" and "action timeout" only close the loading dialog. Any
                            // other message does nothing.
                            if (iHeartRadioUserItem.msg.equals("Auto_Define")) {
                                cur.iheartradioUser = iHeartRadioUserItem;
                                saveUserInfo(cur, iHeartRadioUserItem);
                                loadFavoriteStations(isToggle);
                            } else if (iHeartRadioUserItem.msg.equals("not login")) {
                                WAApplication.instance.toggleLoadingDialog(getActivity(), false, null);
                            } else if (iHeartRadioUserItem.msg.equals("action timeout")) {
                                WAApplication.instance.toggleLoadingDialog(getActivity(), false, null);
                            }
                        }
                    });
                }

                @Override
                public void onFailure(Throwable e) {
                    if (handler == null)
                        return;

                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // On failure the button shows the not-favorite icon and the loading
                            // dialog is closed; a later UI refresh asks again.
                            updateFavoriteButton(false, false);
                            WAApplication.instance.toggleLoadingDialog(getActivity(), false, null);
                        }
                    });
                }
            });
            return;
        } else {
            AppLogger.log("MUZO-UI", "IHEART_NEW 1. 保存了盒子用户信息");

            //是否是切换显示
            if (isToggle) {
                toggleFavorite();
            } else { //刷新
                refreshFavorites(true, true);
            }

        }
    }

    /**
     * The user info is saved under the device uuid, so each speaker keeps its own login.
     */
    private void saveUserInfo(DeviceItem cur, NIHeartRadioGetUserInfoItem iheartRadioUserItem) {
        String username = cur.uuid;
        IHeartRadioManager.getInstance().saveUserInfo(iheartRadioUserItem, username);
    }

    /**
     * 获取收藏电台列表
     */
    private void refreshFavorites(boolean requireFav, boolean fetchAll) {
        // requireFav draws the button from the cached list at once. fetchAll then requests up to
        // 999 stations from offset 0. When the request returns, the cache is read again rather
        // than the returned list, so the button follows whatever the cache holds after the call.
        // An error leaves the button as it is.
        final DeviceInfoExt cxt = getDeviceInfoExt();
        if (cxt == null ||
                !(cxt.albumInfo instanceof IHeartRadioAlbumInfo))
            return;

        final IHeartRadioAlbumInfo aInfo = (IHeartRadioAlbumInfo) cxt.albumInfo;
        List<FavoriteItem> items = null;

        //获取收藏电台列表
        if (requireFav) {
            items = IHeartRadioApi.getCachedFavoriteStations(cxt.getDeviceUUID());
            boolean matched = isStationInFavorites(aInfo.featuredStationId, items);
            updateFavoriteButton(matched, true);
        }

        if (!fetchAll)
            return;

        IHeartRadioApi.getFavoriteStations(cxt.getDeviceUUID(), 999, 0, false, new IHeartRadioApi.ListCallback<FavoriteItem>() {
            @Override
            public void onResult(List<FavoriteItem> result, boolean cached) {

                List<FavoriteItem> items = IHeartRadioApi.getCachedFavoriteStations(cxt.getDeviceUUID());
                boolean matched = isStationInFavorites(aInfo.featuredStationId, items);
                updateFavoriteButton(matched, true);
            }

            @Override
            public void onError(Throwable error) {
            }
        });
    }


    /**
     * 切换收藏显示
     */
    private void toggleFavorite() {
        // Decides from the cached list alone: a station already in it gets the delete
        // confirmation, any other station is added straight away.
        DeviceInfoExt cxt = getDeviceInfoExt();
        if (cxt == null ||
                !(cxt.albumInfo instanceof IHeartRadioAlbumInfo))
            return;

        IHeartRadioAlbumInfo aInfo = (IHeartRadioAlbumInfo) cxt.albumInfo;

        List<FavoriteItem> items = IHeartRadioApi.getCachedFavoriteStations(cxt.getDeviceUUID());

        boolean matched = isStationInFavorites(aInfo.featuredStationId, items);
        if (matched) {
            //如果是从我的收藏中已经存在的，就删除
            showDeleteFavoriteDialog(aInfo);
        } else {

            addFavoriteStation(aInfo);
        }
    }

    /**
     * Linear scan for a station id among the favorites, skipping null entries. A null or empty
     * list means not matched. Example: ids "12" and "34" with sId "34" returns true on the second
     * entry.
     */
    private boolean isStationInFavorites(String sId, List<FavoriteItem> items) {
        boolean matched = false;
        if (items == null || items.size() == 0)
            return false;

        for (int i = 0; i < items.size(); ++i) {
            FavoriteItem item = items.get(i);
            if (item != null) {
                if (sId.equals(item.stationId)) {
                    matched = true;
                    break;
                }
            }
        }

        return matched;
    }

    /**
     * 设置收藏按钮Icon
     */
    private void updateFavoriteButton(final boolean matchedFav, final boolean enabled) {
        // Posted through the handler so network callbacks can call it from any thread. Both the
        // enabled state and the icon are set together on the handler's thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                favoriteButton.setEnabled(enabled);
                if (matchedFav) {
                    setFavoriteIcon(R.drawable.select_niheartradio_favorite, 1);
                } else {
                    setFavoriteIcon(R.drawable.select_niheartradio_unfavorite, 0);
                }
            }
        });
    }

    private void showDeleteFavoriteDialog(final IHeartRadioAlbumInfo albumInfo) {
        // No title, Yes/No buttons, and touching outside does not dismiss. The user has to choose,
        // and each button sets the favorite button's later state.
        final MessageDialog dialog = new MessageDialog(getActivity(), R.style.CustomDialog);
        dialog.show();

        dialog.setTitleText("");
        dialog.setMessage(SkinStrings.getString("playview_Are_you_sure_you_want_to_delete_this_preset_"));
        dialog.setCancelTextAndColor(SkinStrings.getString("playview_No"), ThemeColors.dlgButtonColor);
        dialog.setOptionTextAndColor(SkinStrings.getString("playview_Yes"), ThemeColors.dlgButtonColor);
        dialog.setButtonsVisible(true);
        dialog.setCanceledOnTouchOutside(false);

        dialog.setListener(new MessageDialog.MessageDialogListener() {

            @Override
            public void clickOption() {
                // Checks the cache again on Yes, because the list may have changed while the
                // dialog was open. The delete request is only sent if the station is still
                // present.
                List<FavoriteItem> items = IHeartRadioApi.getCachedFavoriteStations(getDeviceInfoExt().getDeviceUUID());
                boolean matchedFav = isStationInFavorites(albumInfo.featuredStationId, items);
                if (matchedFav) {
                    deleteFavoriteStation(albumInfo);
                }

                dialog.dismiss();
            }

            @Override
            public void clickCancel() {
                dialog.dismiss();
                // Cancel re-enables the button that was disabled when the favorite tap started.
                favoriteButton.setEnabled(true);
            }
        });
    }

    /**
     * The request depends on the station type, compared case-insensitively by substring. LIVE uses
     * addToFavorites. CUSTOM and PODCAST use updateStation with "CR" and "CT". LIVE is tested
     * first, so a type containing both words takes the live path. Other types send nothing.
     */
    private void addFavoriteStation(IHeartRadioAlbumInfo iHInfo) {
        if (favoriteAddCallback == null) {
            favoriteAddCallback = new AddFavoriteCallback();
        }

        //直播
        if (iHInfo.stationType.toUpperCase().contains("LIVE")) {
            IHeartRadioApi.addToFavorites(iHInfo.featuredStationId, favoriteAddCallback);
        } else if (iHInfo.stationType.toUpperCase().contains("CUSTOM")) { //custom radio
            IHeartRadioApi.updateStation("CR", iHInfo.featuredStationId, favoriteAddCallback);
        } else if (iHInfo.stationType.toUpperCase().contains("PODCAST")) { //podcast
            IHeartRadioApi.updateStation("CT", iHInfo.featuredStationId, favoriteAddCallback);
        }
    }

    /**
     * Uses the same type tests to pick "LR", "CR" or "CT". An unmatched type leaves the code empty
     * and sends nothing.
     */
    private void deleteFavoriteStation(IHeartRadioAlbumInfo iHInfo) {
        String code = "";
        if (iHInfo.stationType.toUpperCase().contains("LIVE")) {
            code = "LR";
        } else if (iHInfo.stationType.toUpperCase().contains("CUSTOM")) { //custom radio
            code = "CR";
        } else if (iHInfo.stationType.toUpperCase().contains("PODCAST")) { //podcast
            code = "CT";
        }

        if (StringUtils2.isEmpty(code))
            return;

        if (favoriteDeleteCallback == null) {
            favoriteDeleteCallback = new DeleteFavoriteCallback();
        }

        IHeartRadioApi.getUserStations(code, iHInfo.featuredStationId, favoriteDeleteCallback);
    }

    /*
    Bind ui components
    */
    public void bindViews() {
        collapseButton = (Button) rootView.findViewById(R.id.vcollapse);
        albumImage = (ImageView) rootView.findViewById(R.id.vihr_img);
        sourceImage = (ImageView) rootView.findViewById(R.id.vsource);
        sourceTitleView = (TextView) rootView.findViewById(R.id.vsource_title);

        songTimeBox = (RelativeLayout) rootView.findViewById(R.id.vsong_timebox);
        shadowImage = (ImageView) rootView.findViewById(R.id.vshadow);
        shadowPercentImage = (ImageView) rootView.findViewById(R.id.vshadow_percent);

        backButton = (Button) rootView.findViewById(R.id.vbtn_back);
        titleView = (TextView) rootView.findViewById(R.id.vtitle);

        imagesLayout = (RelativeLayout) rootView.findViewById(R.id.rl_images);

        if (backButton != null) {
            backButton.setText(SkinStrings.getString("app_title"));
        }

        timeTickView = (TextView) rootView.findViewById(R.id.vsong_timetick);
        timeTotalView = (TextView) rootView.findViewById(R.id.vsong_timetotal);
        timeSeekBar = (SeekBar) rootView.findViewById(R.id.vseek_time);
        modeButton = (ImageView) rootView.findViewById(R.id.vsong_mode);
        prevButton = (ImageView) rootView.findViewById(R.id.vsong_prev);
        playButton = (ImageView) rootView.findViewById(R.id.vsong_play);
        nextButton = (ImageView) rootView.findViewById(R.id.vsong_next);
        moreButton = (ImageView) rootView.findViewById(R.id.vsong_more);

        contentLayout = (LinearLayout) rootView.findViewById(R.id.vcontent);
        singerNameView = (TextView) rootView.findViewById(R.id.vsinger_name);
        songNameView = (TextView) rootView.findViewById(R.id.vsong_name);

        volumeBox = (LinearLayout) rootView.findViewById(R.id.vvolbox);
        volumeBarButton = (ImageView) rootView.findViewById(R.id.vvolume_bar);
        volumeSeekBar = (SeekBar) rootView.findViewById(R.id.vseek_vol);
        favoriteButton = (ImageView) rootView.findViewById(R.id.vfavorite);
        playlistButton = (ImageView) rootView.findViewById(R.id.vsong_list);
    }

    //bind listeners
    public void bindListeners() {
        // Relies on bindViews having run. Every control here shares clickListener, which tells
        // them apart by reference.
        collapseButton.setOnClickListener(clickListener);
        moreButton.setOnClickListener(clickListener);
        nextButton.setOnClickListener(clickListener);
        playButton.setOnClickListener(clickListener);
        prevButton.setOnClickListener(clickListener);
        backButton.setOnClickListener(clickListener);
        contentLayout.setOnClickListener(clickListener);
        playlistButton.setOnClickListener(clickListener);
        favoriteButton.setOnClickListener(clickListener);
        titleView.setOnClickListener(clickListener);
        volumeBarButton.setOnClickListener(clickListener);

        timeSeekBar.setOnSeekBarChangeListener(progressChangeListener);
        volumeSeekBar.setOnSeekBarChangeListener(new DelayVolumeSeekBarListener(volumeDelayListener));


        // The root consumes every touch, so taps on empty areas do not reach views underneath this
        // panel.
        rootView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        volumeBox.setOnTouchListener(parentTouchListener);

        // Dynamically resize the album image's width and height
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                updateLayoutSize();
                rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }

    /**
     * Makes the cover square. It uses 80% of the screen width when the image area is taller than
     * that, and 90% of the area's height otherwise. Example: width 1080 gives a cap of 864. A
     * height of 1000 yields 864, and a height of 700 yields 630.
     */
    private void updateLayoutSize() {
        if (getActivity() == null)
            return;

        RelativeLayout rlImageLayout = (RelativeLayout) rootView.findViewById(R.id.rl_images);
        int rlHeight = rlImageLayout.getHeight();
        Log.i("BasePlayView", "rlHeight:" + rlHeight);

        int width = getResources().getDisplayMetrics().widthPixels;
        Log.i("BasePlayView", "width:" + width);

        int maxWidth = (int) (width * 0.8f);
        int imageWidth = 0;
        if (rlHeight > maxWidth) {
            imageWidth = maxWidth;
        } else {
            imageWidth = (int) (rlHeight * 0.90f);
        }

        //resize the album image
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) albumImage.getLayoutParams();
        params.width = imageWidth;
        params.height = imageWidth;
        albumImage.setLayoutParams(params);
    }

    /**
     * Set volume
     *
     * @param volume
     */
    private void setVolume(final int volume) {

        // For a group master, every slave listed by DeviceGroupManager gets the new value in its
        // local state and a posted slave volume request. The master's local value and client
        // volume are set after the loop.
        final DeviceItem device = getCurrentDevic();
        if (device == null)
            return;

        DeviceService client = WAApplication.instance.getUartClient();
        int oldVolume = device.devInfoExt.getDlnaCurrentVolume();
        if (device.pendSlave.equals("master")) {

            List<DeviceItem> slaves = DeviceGroupManager.getInstance().getSlaveDevices(device.uuid);
            for (final DeviceItem slave : slaves) {
                int slaveVolume = slave.devInfoExt.getDlnaCurrentVolume();
                //更新本地Volume记录
                slave.devInfoExt.setDlnaCurrentVolumeByLocal(volume);
                //同步Slave设备
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        SlaveDeviceApi.setSlaveVolume(device,
                                slave,
                                volume);
                    }
                });

            }

            device.devInfoExt.setDlnaCurrentVolumeByLocal(volume);
            if (client != null) {
                client.setVolume(volume);
            }

        } else {

            if (!WAApplication.instance.wifiAvailable) {
                //更新本地Volume记录
                device.devInfoExt.setDlnaCurrentVolumeByLocal(volume);
                if (client != null) {
                    client.setVolume(volume);
                }
            }
        }
    }

    private void setProgressAllowed(boolean b) {
        allowProgressUpdate = b;
    }

    private void onVolumeBarClick() {
        DeviceItem deviceItem = getCurrentDevic();
        if (deviceItem == null)
            return;

        DeviceInfoExt cxt = deviceItem.devInfoExt;
    }

    private void showExplicitContentDialog(String title, String content, String cancel, String ok) {
        // Options replaces the vfrag container with a new IHeartRadioFragment, where explicit
        // content can be changed, and asks the host to showFragment(false). The host must be a
        // MusicContentPagersActivity.
        DialogHelper.showDialogWithOptions(getActivity(), title, content, cancel, ok, new MessageDialog.MessageDialogListener() {
            @Override
            public void clickCancel() {
                DialogHelper.dismissDialog();
            }

            @Override
            public void clickOption() {
                IHeartRadioFragment fragment = new IHeartRadioFragment();
                FragmentUtils.replaceFragment(getActivity(), R.id.vfrag, fragment, true);
                ((MusicContentPagersActivity)getActivity()).showFragment(false);
                DialogHelper.dismissDialog();
            }
        });
    }

    private void updateFavoriteIcon(int resId, int state) {
        if (resId <= 0) {
            return;
        }

        setFavoriteIcon(resId, state);
    }

    /**
     * Update the skin of back button
     */
    public void refreshBackButton() {
        refreshBackButtonState();
    }

    private void refreshBackButtonState() {
        applyBackButtonDrawable();
    }

    /**
     * Clears the button text and uses the skinned back drawable as its background. When a header
     * color list can be built, the drawable is tinted with it, normal and pressed.
     */
    private void applyBackButtonDrawable() {
        if (backButton != null) {
            backButton.setText("");
            Drawable drawable = resources.getDrawable(R.drawable.play_home_back_select);
            drawable = SkinStrings.applySkin(drawable);

            ColorStateList color = SkinStrings.createColorStateList(ThemeColors.playHeaderNormalColor, ThemeColors.playHeaderPressedColor);
            if (color != null) {
                drawable = com.skin.SkinStrings.tintDrawable(drawable, color);
            }

            setBackButtonBackground(drawable);
        }
    }

    private void setBackButtonBackground(Drawable drawable) {
        if (drawable == null) {
            return;
        }

        if (backButton == null) {
            return;
        }

        backButton.setBackground(drawable);
    }

    /**
     * Loads a cover through Glide unless the URL is the one already current. currImageUrl is
     * updated before the request, so each callback checks its own URL against it. Example: A is
     * requested, then B, and A finishes last: A's result is dropped. A null URL is never treated
     * as a repeat here.
     */
    private void loadAlbumCover(String url) {

        //防止重复加载
        if (url != null && url.equals(currImageUrl)) {
            return;
        }

        bshowDefault = false;
        currImageUrl = url;

        final String _url = url;
        final ImageView imageView = albumImage;

        // Keeps the memory cache, decodes to a bitmap, caches the source on disk, and uses the
        // default album image as both placeholder and error image.
        ImageLoadConfig imageLoadConfig = ImageLoadConfig.parseBuilder(GlideMgtUtil.defConfig)
                .setSkipMemoryCache(false)
                .setAsBitmap(true)
                .setDiskCacheStrategy(ImageLoadConfig.DiskCache.SOURCE)
                .setPlaceHolderResId(R.drawable.global_album_default)
                .setErrorResId(R.drawable.global_album_default)
                .build();

        GlideMgtUtil.loadBitmap(getActivity().getApplicationContext(), url, imageLoadConfig, new BitmapLoadingListener() {
            @Override
            public void onSuccess(Bitmap resource) {
                if (TextUtils.equals(_url, currImageUrl)) {
                    showCoverImage(resource, imageView);
                    // Each successful bitmap is blurred on its own thread, which then posts the
                    // backdrop.
                    new BlurThread(resource).start();
                }
            }

            @Override
            public void onError() {
                if (TextUtils.equals(_url, currImageUrl)) {
                    showCoverImage(null, imageView);
                    // On failure both the cover and the backdrop fall back to their default
                    // images.
                    showBlurBackground((Bitmap)null);
                }
            }
        });
    }

    /**
     * Listeners are told about the new cover on the calling thread. The ImageView change is posted
     * through the handler, and a null bitmap shows the default album image.
     */
    private void showCoverImage(Bitmap bitmap, ImageView imageView) {
        if (imageView == null || getActivity() == null)
            return;

        notifyUpdateSongCover(bitmap);
        final Bitmap mBitmap = bitmap;
        final ImageView mImageView = imageView;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (mBitmap == null) {
                    ContentImageHelper.showDefaultImage(mImageView, getActivity(), R.drawable.global_album_default);
                } else {
                    mImageView.setImageBitmap(mBitmap);
                }
            }
        });
    }


    /**
     * Called from BlurThread as well as from load callbacks, so the view change is posted through
     * the handler. A null bitmap shows the default backdrop. The blur listeners are notified on
     * the calling thread.
     */
    private void showBlurBackground(Bitmap bitmap) {
        if (getActivity() == null)
            return;

        if (handler == null || shadowImage == null)
            return;

        final Bitmap img = bitmap;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (img == null) {
                    ContentImageHelper.showDefaultImage(shadowImage, getActivity(), R.drawable.icon_playtrl_i_bg);
                } else {
                    shadowImage.setImageBitmap(img);
                }
            }
        });

        notifyUpdateBlurBackground(bitmap);
    }

    /**
     * Maps the device play mode to an icon. 0 is loop list, 1 is loop single, 2 is shuffle. Mode 3
     * is stored locally as 2 and any other value as 0. Example: mode 5 becomes 0 and shows the
     * loop list icon.
     */
    private void updatePlayMode(DeviceInfoExt cxt) {
        if (modeButton == null) {
            return;
        }

        int playMode = cxt.getDlnaPlayMode();
        switch (playMode) {
            case 0:
                setModeIcon(R.drawable.select_icon_playtrl_cvtlooplist);
                break;
            case 1:
                setModeIcon(R.drawable.select_icon_playtrl_cvtloopsingle);
                break;
            case 2:
                setModeIcon(R.drawable.select_icon_playtrl_cvtshuffle);
                break;
            case 3:
                cxt.setDlnaPlayModeByLocal(2);
                setModeIcon(R.drawable.select_icon_playtrl_cvtshuffle);
                break;
            default:
                cxt.setDlnaPlayModeByLocal(0);
                setModeIcon(R.drawable.select_icon_playtrl_cvtlooplist);
                break;
        }
    }



    /**
     * Shared by all icon setters. Non-positive resource ids and a null view are ignored.
     */
    private void setImageResourceSafe(int resId, ImageView imageView) {
        if (resId <= 0) {
            return;
        }

        if (imageView == null) {
            return;
        }

        imageView.setImageResource(resId);
    }

    private void setFavoriteIcon(int resId, int state) {
        setImageResourceSafe( resId, favoriteButton );
    }

    private void setMoreIcon(int resId) {
        setImageResourceSafe( resId, moreButton );
    }

    private void setPlayIcon(int i) {
        setImageResourceSafe(i, playButton);
    }

    private void setPrevIcon(int i) {
        setImageResourceSafe(i, prevButton);
    }

    private void setNextIcon(int i) {
        setImageResourceSafe(i, nextButton);
    }

    private void setModeIcon(int i) {
        setImageResourceSafe(i, modeButton);
    }

    /**
     * Blurs one loaded cover off the handler thread and passes the result to showBlurBackground.
     * It stops quietly when the bitmap is null or the fragment has lost its activity.
     */
    class BlurThread extends Thread {
        private Bitmap bitmap;

        BlurThread(Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        @Override
        @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
        public void run() {
            super.run();
            Bitmap retBitmap = null;

            if (bitmap == null)
                return;

            if (getActivity() == null)
                return;

            retBitmap = BitmapBlurrer.blur(bitmap, getActivity());

            showBlurBackground(retBitmap);
        }
    }

    @Override
    public void update(java.util.Observable observable, Object data) {
        if (getActivity() == null)
            return;

        if (handler == null)
            return;

        final DeviceInfoExt ext = getDeviceInfoExt();
        if (ext == null)
            return;

        if (data instanceof AlbumMessage) {
            AlbumMessage albumMessage = (AlbumMessage) data;
            MessageAlbumType type = albumMessage.getType();
            if (type.equals(MessageAlbumType.TYPE_UPDATE_ALBUMINFO)) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        updateSongInfo(ext, "from onUpdate");
                    }
                });
            } else if (type.equals(MessageAlbumType.TYPE_UPDATE_SEEKTIME)) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        updateProgress( ext);
                    }
                });

            } else if (type.equals(MessageAlbumType.TYPE_UPDATE_PLAYSTATUS)) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        updatePlayStatusButton(ext);
                    }
                });
            } else if (type.equals(MessageAlbumType.TYPE_UPDATE_VOLUME)) {
                handler.post(new Runnable() {
                    public void run() {
                        updateVolume(ext);
                    }
                });
            } else if (type.equals(MessageAlbumType.TYPE_UPDATE_ALIAS)) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Besides redrawing the header, the alias change is broadcast so the
                        // content header and the bottom bar can update their names too.
                        updateHeader();
                        if( getActivity() != null ) {
                            getActivity().sendBroadcast(new Intent("ct header alias"));
                            getActivity().sendBroadcast(new Intent("bottom alias"));
                        }
                    }
                });

            } else if (!type.equals(MessageAlbumType.TYPE_UPDATE_COVER_COMMON_BLURBG)
                    && !type.equals(MessageAlbumType.TYPE_UPDATE_COVER)) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        AppLogger.log("MUZO-UI", "IHeartRadioPlayView update updateUIAll");
                        updateUI("update");
                    }
                });
            }
        }
    }

    /**
     * Any source containing "iHeartRadio" gets its own icon. Every other source, and a null
     * source, gets the DLNA icon.
     */
    private int getSourceIconRes(DeviceInfoExt cxt) {
        String source = cxt.getDlnaTrackSource();

        if (source == null)
            return R.drawable.icon_source_type_dlna;

        return source.contains("iHeartRadio") ? R.drawable.sourcemanage_sourcehome_008_selected : R.drawable.icon_source_type_dlna;
    }

    /**
     * bshowDefault stops repeated default draws until a real cover loads. currImageUrl is cleared
     * so the next cover URL is not skipped as a repeat.
     */
    private void showDefaultCover() {
        if (bshowDefault)
            return;

        bshowDefault = true;
        currImageUrl = "";

        final ImageView imageView = albumImage;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (imageView != null) {
                    imageView.setImageResource(R.drawable.global_album_default);
                }

                ContentImageHelper.showDefaultImage(shadowImage, getActivity(), R.drawable.icon_playtrl_i_bg);
            }
        });

        notifyUpdateBlurBackground( null );
    }


    /**
     * Both outcomes show a toast and refresh favorites from the server without reading the cache
     * first, which also re-enables the button. On success, other screens are told through the
     * favorite-changed broadcast.
     */
    class DeleteFavoriteCallback extends EmptyResultCallback {

        @Override
        public void onSuccess(Object result) {
            String s = SkinStrings.getString("playview_Station_deleted_from_your_Favorite_Stations");
            WAApplication.instance.showToast(getActivity(), true, s);
            refreshFavorites(false, true);
            getActivity().sendBroadcast(new Intent("iHeartRadio Favorite changed"));
        }

        @Override
        public void onFailure(Exception error) {
            WAApplication.instance.showToast(getActivity(), true, SkinStrings.getString("playview_Delete_fail"));
            refreshFavorites(false, true);
        }
    }

    /**
     * Mirrors the delete callback. A toast shows the outcome, favorites are refreshed from the
     * server either way, and success also sends the favorite-changed broadcast.
     */
    class AddFavoriteCallback extends EmptyResultCallback {
        @Override
        public void onSuccess(Object result) {
            WAApplication.instance.showToast(getActivity(), true, SkinStrings.getString("playview_Station_added_to_your_Favorite_Stations"));
            refreshFavorites(false, true);
            getActivity().sendBroadcast(new Intent("iHeartRadio Favorite changed"));
        }

        @Override
        public void onFailure(Exception error) {
            WAApplication.instance.showToast(getActivity(), true, SkinStrings.getString("playview_Add_fail"));
            refreshFavorites(false, true);
        }
    }

    private void setVolumeBarIcon(int resId){
        setImageResourceSafe( resId, volumeBarButton );
    }

    private void updateMute( DeviceInfoExt cxt ) {
    }
}
