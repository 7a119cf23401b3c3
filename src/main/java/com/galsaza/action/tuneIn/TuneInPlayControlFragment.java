/*
 * Shows and drives a full-screen playback panel for the selected device, drawing title, subtitle,
 * time bar, play state, cover art with a blurred backdrop, and a favorite toggle from that
 * device's DeviceInfoExt. Updates arrive two ways: broadcasts registered in onResume and removed
 * in onPause, and AlbumInfoNotifier messages observed from onCreate to onDestroy. Both lead into
 * updateUIAll or one of its narrower update methods, and observer messages are posted onto the
 * uihd handler first. Button clicks go through one shared listener that sends play, pause, stop,
 * seek or next commands to device clients, then writes the expected state back into DeviceInfoExt
 * so the screen changes before the device reports. The follows map keeps favorite state per song
 * id between ProfilePresenter callbacks.
 */
package com.galsaza.action.tuneIn;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ScaleDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zentalia.tuneIn.bean.callback.ProgramProfileCallBack;
import com.zentalia.tuneIn.presenter.ProfilePresenter;
import com.zentalia.tuneIn.view.page.iView.ProgramProfileView;
import com.skin.SkinStrings;
import com.utils.glide.BitmapLoadingListener;
import com.utils.glide.GlideMgtUtil;
import com.utils.glide.ImageLoadConfig;
import com.galsaza.action.AlbumInfoStore;
import com.galsaza.action.log.AppLogger;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.DeviceInfoExt;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.DlnaPlayerStatus;
import com.galsaza.model.albuminfo.AlbumInfoNotifier;
import com.galsaza.model.albuminfo.AlbumMessage;
import com.galsaza.model.albuminfo.MessageAlbumType;
import com.galsaza.qasplayer.R;
import com.galsaza.service.DeviceService;
import com.galsaza.utils.StringUtils2;
import com.galsaza.view.pagesmsccenter.BasePlayFragment;
import com.galsaza.view.pagesmsccontent.BottomPlayPagerFragment;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.banner.ContentImageHelper;
import com.galsaza.view.pagesmsccontent.globalactivity.FragGlobalActivity;

import com.views.view.images.BitmapBlurrer;

import config.AppConfig;
import config.ThemeColors;

import java.util.HashMap;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements ProgramProfileView so the ProfilePresenter built in initView can report favorite add
 * and delete results back here, and Observer so AlbumInfoNotifier can push typed AlbumMessage
 * updates.
 */
public class TuneInPlayControlFragment extends BasePlayFragment implements ProgramProfileView, Observer {

    /**
     * Display-style codes held in displayStyle; showCoverDefine is the only place that assigns
     * one, and it assigns SHOW_CUSTOM1.
     */
    private static final int SHOW_DEFAULT = 0;
    private static final int SHOW_CUSTOM1 = 1;
    private static final int SHOW_CUSTOM2 = 2;
    private static final int SHOW_CUSTOM3 = 3;
    private static String TAG = "TuneInPlayControlFragment";
    private static String SHADOW_TAG = "shadow_tag";
    /**
     * Root view kept across onCreateView calls, so the hierarchy is inflated once and reused when
     * the fragment's view is recreated.
     */
    private View cview;
    private ImageView vcollapse;
    private ImageView vshadow;
    private ImageView vshadowPercent;
    private ImageView vsong_stop;
    private RelativeLayout vtime_layout;
    private ImageView vimg_album_rect1 = null;
    private TextView vsongname;
    private TextView vsongsingername;
    private TextView vtimetick;
    private TextView vtimetotal;
    private SeekBar vtimeseeker;
    private ImageView vsongprev;
    private ImageView vsongplay;
    private ImageView vsongnext;
    private ImageView vfavorite;
    Resources mResources = null;
    private TextView vtitle;
    /**
     * When true, each cover that loads for the current URL is also blurred on a BlurBgThread and
     * shown in vshadow as a backdrop.
     */
    private boolean bBlurBg = true;
    /**
     * Click locks for next and prev: a press sets its flag false, and runForwardTimer or
     * runBackWardTimer sets it true again after 5000 ms.
     */
    private boolean isCanForward = true;
    private boolean isCanBack = true;
    private final int CLICK_DELAY = 5000;
    private ProfilePresenter profilePresenter;
    /**
     * Song id to favorite state. An entry is seeded from albumInfo.isFollowing the first time an
     * id is seen, and afterwards only the presenter success callbacks overwrite it, so the device
     * flag is not read again for a known id.
     */
    private Map<String, Boolean> follows = new HashMap<>();
    private ImageView tunein_playcontrol_menu, tunein_devicelist_btn;
    private AlbumInfoStore albumAction;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and removed in onDestroy, a wider span than the view's life, so update()
        // checks getActivity and uihd before drawing.
        AlbumInfoNotifier.getInstance().addObserver(this);
        albumAction = new AlbumInfoStore();
        // Application resources are used, so later color and drawable lookups in the theme methods
        // do not go through the attached activity.
        mResources = WAApplication.instance.getResources();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Must pair with the addObserver in onCreate; without it the notifier keeps a reference to
        // this fragment and keeps calling update after it is destroyed.
        AlbumInfoNotifier.getInstance().deleteObserver(this);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates only on the first call. On later calls the cached view is detached from its
        // previous parent first, because adding a view that still has a parent throws
        // IllegalStateException.
        if (cview == null) {
            cview = inflater.inflate(R.layout.frag_tunein_play_view, null);
        } else {
            ViewGroup parent = (ViewGroup) cview.getParent();
            if (parent != null) {
                parent.removeView(cview);
            }
        }
        // initView must run before bindSlots, since bindSlots dereferences the view fields it
        // fills; both run on every call, so a new presenter is created and listeners are set again
        // on the reused view.
        initView();
        bindSlots();
        initUtils();
        return cview;
    }

    public void initUtils() {
    }

    @Override
    public void onResume() {
        super.onResume();
        // The isRegsited flag keeps the receiver from being registered twice. Action strings must
        // match the senders exactly, including their trailing and doubled spaces.
        if (!isRegsited) {
            IntentFilter filter = new IntentFilter();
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
            filter.addAction("alexa pandora skip limit");
            getActivity().registerReceiver(songcast, filter);
            isRegsited = true;
        }
        AppLogger.info("MUZO-UI", "IHeartRadioPlayView OnReume updateUIAll");
        // Full refresh on resume, because any broadcast sent while the fragment was paused was
        // never received.
        updateUIAll();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregistering a receiver that is not registered throws IllegalArgumentException, so the
        // flag is checked and then cleared to match.
        if (isRegsited) {
            getActivity().unregisterReceiver(songcast);
            isRegsited = false;
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // When the page becomes visible, a full refresh runs 200 ms later through uihd, on
            // that handler's thread.
            uihd.postDelayed(new Runnable() {
                public void run() {
                    AppLogger.info("MUZO-UI", "IHeartRadioPlayView setUserVisibleHint updateUIAll");
                    updateUIAll();
                }
            }, 200);
        }
    }

    /**
     * Full redraw from the current DeviceInfoExt; it returns early when there is no activity or no
     * device info, so the later update methods can rely on a non-null deviceInfoExt.
     */
    private void updateUIAll() {
        if (getActivity() == null) {
            return;
        }
        DeviceInfoExt deviceInfoExt = this.getDeviceInfoExt();
        if (deviceInfoExt == null) {
            AppLogger.info(TAG, "" + Second_Tag + " updateUIAll --- deviceInfoExt == null");
            return;
        }
        AppLogger.info("FAVORITES_TAG", " tuneIn_songid=" + deviceInfoExt.albumInfo.tuneIn_songid);
        // A non-empty track source that is not this mode, or this mode switched off in AppConfig,
        // hands the screen to the generic play control fragment and draws nothing here. An empty
        // track source always falls through and this panel is drawn.
        if (!StringUtils2.isEmpty(deviceInfoExt.getDlnaTrackSource()) && (!deviceInfoExt.isTuneInPlay() || !AppConfig.tuneInEnabled)) {
            AppLogger.info(TAG, "" + Second_Tag + " updateUIAll --- is't tuneInPlay");
            BottomPlayPagerFragment.showPlayControlFragment(getActivity(), deviceInfoExt);
            return;
        }

        if (getActivity() != null) {
            // Asks the header and bottom bar to refresh their device alias as well, by broadcast.
            getActivity().sendBroadcast(new Intent("ct header alias"));
            getActivity().sendBroadcast(new Intent("bottom alias"));
        }
        updateAliasTitle();
        updateAlbumInfo(deviceInfoExt, "onResume");

        updateSeektime(deviceInfoExt);
        toggleEnableViews(deviceInfoExt);
        updateViewPlayStatus(deviceInfoExt);
        // updateShowStyle sets the backdrop visibility before updateSongCover starts any image
        // load.
        updateShowStyle(deviceInfoExt);
        updateSongCover(deviceInfoExt);
        updateViewFavoriteStatus(deviceInfoExt);
    }


    /**
     * Title shows device.Name, or ssidName when Name is only whitespace (for example "  "), or an
     * empty string when both are empty or there is no current device.
     */
    private void updateAliasTitle() {
        if (vtitle == null) {
            return;
        }
        DeviceItem device = getCurrentDevic();
        if (device == null) {
            vtitle.setText("");
            return;
        }
        String aliasName = device.Name;
        if (aliasName.trim().length() == 0) {
            aliasName = device.ssidName;
            if (StringUtils2.isEmpty(aliasName)) {
                aliasName = "";
            }
        }
        vtitle.setText(aliasName);
    }

    private void updateAlbumInfo(final DeviceInfoExt deviceInfoExt, String when) {
        if (vsongname != null) {
            String u = deviceInfoExt.albumInfo.title;
            // A null or empty title is shown as empty text; the subtitle is passed to setText as
            // it is.
            final String trackName = TextUtils.isEmpty(u) ? "" : u;
            vsongname.setVisibility(View.VISIBLE);
            vsongname.setText(trackName);
        }
        if (vsongsingername != null) {
            final String singer = deviceInfoExt.albumInfo.subtitle;
            vsongsingername.setVisibility(View.VISIBLE);
            vsongsingername.setText(singer);
        }
    }

    /**
     * Syncs the total label, the seek bar range and, unless the user is dragging, the tick label
     * and thumb with the device's tick and total times.
     */
    private void updateSeektime(final DeviceInfoExt deviceInfoExt) {
        if (deviceInfoExt == null) {
            return;
        }
        if (vtimetotal == null || vtimetick == null || vtimeseeker == null) {
            return;
        }
        long tick = deviceInfoExt.getDlnaTickTime();
        long total = deviceInfoExt.getDlnaTotalTime();
        String tickText = vtimetick.getText().toString();
        String totalText = vtimetotal.getText().toString();
        // Equal tick and total means no usable position. If the screen shows a different tick, the
        // shown value is parsed back; with total 300 and a parsed 120, 121 < 300 holds, so 120 is
        // kept and written back to deviceInfoExt. Otherwise both are zeroed, which renders as
        // "00:00" and "Live".
        if (tick == total) {
            if (!tickText.trim().equals(totalText.trim())) {
                // fall back to the tick time currently shown on screen
                tick = DlnaPlayerStatus.fromTimeString(tickText);
                if (tick + 1 < total) {
                    deviceInfoExt.setDlnaTickTime(tick);
                } else {
                    tick = 0;
                    total = 0;
                }
            } else {
                tick = 0;
                total = 0;
            }
        }

        // With the seek bar disabled, every device except the isAlexaOrPandora case gets zeroed
        // labels and the method stops here, leaving the bar's range unchanged.
        if (!vtimeseeker.isEnabled()) {
            if (!deviceInfoExt.isAlexaOrPandora()) {
                updateTimeTick(0);
                updateTimeTotal(0);
                return;
            }
            // results are not used
            DlnaPlayerStatus.fromTimeString(tickText);
            DlnaPlayerStatus.fromTimeString(totalText);
        }

        // A total of 0 shows "Live" and sets the bar's max to 0.
        updateTimeTotal(total);
        vtimeseeker.setMax((int) total);
        // shouldUpdateTickTime is false while a drag is in progress, so incoming ticks don't move
        // the thumb from under the finger.
        if (shouldUpdateTickTime) {
            // delta is the bar's progress minus the device tick; the bar is moved only when it is
            // not 1 or 2 ahead. Progress 52 with tick 50 gives delta 2 and nothing changes;
            // progress 50 with tick 51 gives -1 and the bar jumps to 51.
            int delta = (int) (vtimeseeker.getProgress() - tick);
            if (delta <= 0 || delta > 2) {
                vtimeseeker.setProgress((int) tick);
                updateTimeTick(tick);
            }
        }
    }


    /**
     * Total 0 is the marker for a stream without a length and shows the literal "Live"; other
     * values are formatted by DlnaPlayerStatus.
     */
    private void updateTimeTotal(final long total) {
        if (vtimetotal == null) {
            return;
        }
        if (total == 0) {
            vtimetotal.setText("Live");
        } else {
            vtimetotal.setText(DlnaPlayerStatus.getTimeTotal(total));
        }

    }

    private void updateTimeTick(final long tick) {
        if (vtimetick == null) {
            return;
        }
        // Tick 0 shows the literal "00:00" instead of going through the formatter.
        if (tick == 0) {
            vtimetick.setText("00:00");
        } else {
            vtimetick.setText(DlnaPlayerStatus.getTimeTick(tick));
        }
    }

    /**
     * Prev and next are disabled only when albumInfo.isLive is the string "1"; null or any other
     * value enables them.
     */
    private void toggleEnableViews(final DeviceInfoExt deviceInfoExt) {
        if (deviceInfoExt == null) {
            return;
        }
        boolean isLive = false;

        if (deviceInfoExt.albumInfo.isLive != null && deviceInfoExt.albumInfo.isLive.equals("1")) {
            isLive = true;
        }
        AppLogger.debug(TAG, "deviceInfoExt.albumInfo.isLive=" + deviceInfoExt.albumInfo.isLive);
        if (isLive) {
            updateBtnEnabledStatus(new boolean[]{false, false});

        } else {
            updateBtnEnabledStatus(new boolean[]{true, true});

        }
    }


    /**
     * Index 0 sets prev and index 1 sets next; further entries are ignored, and a null or empty
     * array changes nothing. initView must have run, as both buttons are dereferenced.
     */
    private void updateBtnEnabledStatus(final boolean[] isEnaled) {
        if (isEnaled != null && isEnaled.length != 0) {
            int length = isEnaled.length;
            for (int i = 0; i < length; i++) {
                if (i == 0) {
                    vsongprev.setEnabled(isEnaled[0]);
                } else if (i == 1) {
                    vsongnext.setEnabled(isEnaled[1]);
                }
            }
        }
    }

    /**
     * Only "PLAYING" shows the _d play drawable. STOPPED, PAUSED_PLAYBACK, unknown, null or empty
     * status show the _n drawable, and "TRANSITIONING" leaves the current icon unchanged so the
     * button keeps its last state during a change.
     */
    private void updateViewPlayStatus(final DeviceInfoExt deviceInfoExt) {
        if (deviceInfoExt == null || vsongplay == null) {
            updatePlayBtnTheme(R.drawable.tunein_music_play_n);
            return;
        }
        String playStatus = deviceInfoExt.getDlnaPlayStatus();
        if (playStatus != null && playStatus.length() > 0) {
            AppLogger.info(TAG, "playStatus=" + playStatus);
            if (playStatus.equals("STOPPED")) {
                updatePlayBtnTheme(R.drawable.tunein_music_play_n);
            } else if (playStatus.equals("PLAYING")) {
                updatePlayBtnTheme(R.drawable.tunein_music_play_d);
            } else if (playStatus.equals("PAUSED_PLAYBACK")) {
                updatePlayBtnTheme(R.drawable.tunein_music_play_n);
            } else if (playStatus.equals("TRANSITIONING")) {
            } else {
                updatePlayBtnTheme(R.drawable.tunein_music_play_n);
            }
            updatePrevBtnTheme(R.drawable.select_icon_playtrl_backward);
            updateNextBtnTheme(R.drawable.select_icon_playtrl_forward);
        } else {
            updatePlayBtnTheme(R.drawable.tunein_music_play_n);
        }
    }

    /**
     * Starts at -1 and is set to SHOW_CUSTOM1 by each showCoverDefine call.
     */
    private int displayStyle = -1;

    private void updateShowStyle(final DeviceInfoExt deviceInfoExt) {
        showCoverDefine(deviceInfoExt);
    }

    /**
     * Callers pass a non-null deviceInfoExt: updateUIAll returns earlier otherwise.
     */
    private void updateSongCover(final DeviceInfoExt deviceInfoExt) {
        String u = deviceInfoExt.albumInfo.title;
        String a = deviceInfoExt.albumInfo.artist;
        String b = deviceInfoExt.albumInfo.album;
        // Only when title, artist and album are all empty does the default cover replace the
        // image. Some text with an empty art URL requests nothing and keeps whatever image is
        // shown.
        if (TextUtils.isEmpty(u) && TextUtils.isEmpty(a) && TextUtils.isEmpty(b)) {
            showDefCover();
            notifyUpdateSongCover(null);
            return;
        }

        String cover_url = deviceInfoExt.albumInfo.albumArtURI;

        if (!TextUtils.isEmpty(cover_url)) {
            requestCover(cover_url);
        }
    }


    /**
     * The icon depends on vfavorite's enabled state as well as the cached follow state; see
     * updateCollectedIcon.
     */
    private void updateViewFavoriteStatus(final DeviceInfoExt deviceInfoExt) {
        if (deviceInfoExt == null) {
            return;
        }
        updateCollectedIcon(deviceInfoExt);
    }

    /**
     * Builds a three-layer progress drawable: gray background, a gray layer tagged
     * secondaryProgress, and the theme progress color wrapped in a left-gravity ScaleDrawable
     * tagged progress. The ScaleDrawable's width scale of 1 makes the colored part grow with the
     * level the SeekBar sets, and its height scale of -1 leaves height unscaled.
     */
    private void updateSeekerTheme() {
        if (vtimeseeker == null) {
            return;
        }
        Drawable mProBg = new ColorDrawable(mResources.getColor(R.color.gray));
        Drawable mProPro = new ColorDrawable(mResources.getColor(R.color.gray));
        Drawable mProSecPro = new ScaleDrawable(new ColorDrawable(ThemeColors.progressColor), Gravity.LEFT, 1, -1);
        LayerDrawable mLayerDrawable = new LayerDrawable(new Drawable[]{mProBg, mProPro, mProSecPro});
        mLayerDrawable.setId(0, android.R.id.background);
        mLayerDrawable.setId(1, android.R.id.secondaryProgress);
        mLayerDrawable.setId(2, android.R.id.progress);
        // The old drawable's bounds are copied onto the new one, since a freshly set drawable has
        // empty bounds until the next layout and would draw nothing before then.
        Rect mBounds = vtimeseeker.getProgressDrawable().getBounds();
        vtimeseeker.setProgressDrawable(mLayerDrawable);
        vtimeseeker.getProgressDrawable().setBounds(mBounds);
    }

    /**
     * Looks up every widget in cview and creates the presenter bound to this view;
     * updateSeekerTheme runs last because it needs vtimeseeker.
     */
    public void initView() {
        profilePresenter = new ProfilePresenter(getActivity(), this);
        vcollapse = (ImageView) cview.findViewById(R.id.tunein_palycontrol_back);
        vimg_album_rect1 = (ImageView) cview.findViewById(R.id.vihr_img);
        vtime_layout = (RelativeLayout) cview.findViewById(R.id.vsong_timebox);
        vshadow = (ImageView) cview.findViewById(R.id.vshadow);
        vshadowPercent = (ImageView) cview.findViewById(R.id.vshadow_percent);
        vtitle = (TextView) cview.findViewById(R.id.vtitle);
        tunein_playcontrol_menu = (ImageView) cview.findViewById(R.id.tunein_playcontrol_menu);
        tunein_devicelist_btn = (ImageView) cview.findViewById(R.id.tunein_devicelist_btn);
        vsong_stop = (ImageView) cview.findViewById(R.id.vsong_stop);

        vtimetick = (TextView) cview.findViewById(R.id.vsong_timetick);
        vtimetotal = (TextView) cview.findViewById(R.id.vsong_timetotal);
        vtimeseeker = (SeekBar) cview.findViewById(R.id.vseek_time);
        vsongprev = (ImageView) cview.findViewById(R.id.vsong_backward);
        vsongplay = (ImageView) cview.findViewById(R.id.vsong_play);
        vsongnext = (ImageView) cview.findViewById(R.id.vsong_forward);
        vsongsingername = (TextView) cview.findViewById(R.id.vsinger_name);
        vsongname = (TextView) cview.findViewById(R.id.vsong_name);
        vfavorite = (ImageView) cview.findViewById(R.id.vfavorite);
        updateSeekerTheme();

    }

    /**
     * Most buttons share vsongCtrlListener, which tells them apart by view identity.
     */
    public void bindSlots() {
        vcollapse.setOnClickListener(vsongCtrlListener);
        vsongnext.setOnClickListener(vsongCtrlListener);
        vsongplay.setOnClickListener(vsongCtrlListener);
        vsongprev.setOnClickListener(vsongCtrlListener);
        vfavorite.setOnClickListener(vsongCtrlListener);
        vtitle.setOnClickListener(vsongCtrlListener);

        vtimeseeker.setOnSeekBarChangeListener(timeSeekListener);
        vsong_stop.setOnClickListener(vsongCtrlListener);
        // Returning true consumes every touch on the root, so touches on empty parts of the panel
        // never reach views beneath it.
        cview.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                return true;
            }
        });
        // Removes itself on the first layout pass and does nothing else.
        cview.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                cview.getViewTreeObserver().removeOnGlobalLayoutListener(this);


            }
        });

        // Menu and device-list buttons act only while the host activity is a
        // MusicContentPagersActivity; in any other host the click is ignored.
        tunein_playcontrol_menu.setOnClickListener(v -> {
            if (getActivity() instanceof MusicContentPagersActivity) {
                ((MusicContentPagersActivity) getActivity()).showLeftPage(true);
            }
        });
        tunein_devicelist_btn.setOnClickListener(v -> {
            if (getActivity() instanceof MusicContentPagersActivity) {
                ((MusicContentPagersActivity) getActivity()).showDeviceList(true);
            }
        });

    }

    /**
     * Turns the automatic tick-time updates of the seek bar on or off.
     */
    private void enableUpdateTimeTime(boolean isenable) {
        // Reset to true after a drag ends and after each prev/next seek.
        shouldUpdateTickTime = isenable;
    }

    /**
     * False from the start of a drag until its release, which pauses the thumb and tick updates in
     * updateSeektime.
     */
    private boolean shouldUpdateTickTime = true;


    SeekBar.OnSeekBarChangeListener timeSeekListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Releasing at the bar's maximum skips to the next track instead of seeking to the
            // end; with max 300, a release at 300 calls next() and one at 299 calls seek(299). A
            // max of 0 always seeks.
            long position = vtimeseeker.getProgress();
            try {
                DeviceService service = WAApplication.instance.getCurrentDeviceClient();
                if (service != null) {
                    if (position == vtimeseeker.getMax() && position != 0)
                        service.next();
                    else
                        service.seek((int) position);
                    // Asks the device for position and status right after the command, so device
                    // updates follow soon.
                    service.syncPosition();
                    service.syncStatus();
                }
            } catch (Exception e) {
                // a failed seek still updates the local tick time below
            } finally {
                // Runs whether or not the command threw, so the label, the local tick and both
                // delayed timers always reflect the released position and tick updates restart.
                updateTimeTick(position);
                enableUpdateTimeTime(true);
                DeviceInfoExt deviceInfoExt = getDeviceInfoExt();
                if (deviceInfoExt != null) {
                    deviceInfoExt.setDlnaTickTimeByLocal(position);
                    deviceInfoExt.mProgressAutoDelayedTimer.updateStartTime();
                    deviceInfoExt.mProgressAutoDelayedTimer.setRefreshTime(false);

                    deviceInfoExt.mProgressDelayedTimer.setRefreshTime(false);
                }

            }

        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // Stops automatic thumb updates first; without a device client only that happens, and
            // the timers' refresh flags are left alone.
            enableUpdateTimeTime(false);
            DeviceService service = WAApplication.instance.getCurrentDeviceClient();
            if (service != null) {
                service.syncPosition();
                service.syncStatus();
                DeviceInfoExt deviceInfoExt = getDeviceInfoExt();
                if (deviceInfoExt == null)
                    return;
                deviceInfoExt.mProgressDelayedTimer.setRefreshTime(true);
                deviceInfoExt.mProgressAutoDelayedTimer.setRefreshTime(true);
            }
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        }
    };

    long lastClickTime = 0;

    View.OnClickListener vsongCtrlListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Without a current device every click is ignored, including collapse and title.
            DeviceItem device = getCurrentDevic();
            if (device == null || v == null) {
                return;
            }
            DeviceInfoExt devInfoExt = device.devInfoExt;
            if (v == vsongprev) {
                // Prev and next act only while the status is "PLAYING" and the button is not
                // locked. Each press locks its own button for 5 s through a Timer, which rules out
                // repeated skips. A null play status or missing device info counts as not playing.
                if (devInfoExt != null && "PLAYING".equals(devInfoExt.getDlnaPlayStatus()) && isCanBack) {
                    isCanBack = false;
                    runBackWardTimer();
                    ClickPrevBtn();
                }
            } else if (v == vsongnext) {
                AppLogger.debug(TAG, "devInfoExt.getDlnaPlayStatus()=" + (devInfoExt == null ? null : devInfoExt.getDlnaPlayStatus()));
                if (devInfoExt != null && "PLAYING".equals(devInfoExt.getDlnaPlayStatus()) && isCanForward) {
                    isCanForward = false;
                    runForwardTimer();
                    ClickNextBtn();
                }
            } else if (v == vsongplay) {
                ClickPlayBtn();
            } else if (v == vfavorite) {
                ClickFavoriteBtn();
            } else if (v == vcollapse) {
                // Collapses the bottom panel that hosts this fragment.
                BottomPlayPagerFragment.setPanelExpanded(getActivity(), false);
            } else if (v == vtitle) {
                // The title opens FragGlobalActivity with FRAG_TYPE 1 only when mode change is
                // enabled in AppConfig and supported by the device; otherwise it opens the device
                // list.
                if (AppConfig.modeChangeEnabled && isSupportModeChange()) {
                    Intent intent = new Intent(getActivity(), FragGlobalActivity.class);
                    intent.putExtra(FragGlobalActivity.FRAG_TYPE, 1);
                    startActivityForResult(intent, 0);
                    getActivity().overridePendingTransition(R.anim.push_left_in, 0);

                } else {
                    ((MusicContentPagersActivity) getActivity()).showDeviceList(true);
                }
            } else if (v == vsong_stop) {
                clickPlayStop();
            }

        }


    };

    /**
     * Toggles the favorite through the presenter; follows is not updated here, only in
     * addFavoriteSuc and deleteFavoriteSuc.
     */
    private void ClickFavoriteBtn() {
        DeviceItem device = getCurrentDevic();
        if (device == null) {
            AppLogger.info("FAVORITES_TAG", "没有获取到当前设备");
            return;
        }
        DeviceInfoExt devInfoExt = device.devInfoExt;
        if (devInfoExt == null) {
            AppLogger.info("FAVORITES_TAG", "没有获取到当前播放信息");
            return;
        }
        // A null song id does nothing. An empty id skips the cache lookup, counts as not collected
        // and goes to addFavorite.
        if (devInfoExt.albumInfo.tuneIn_songid == null) {
            return;
        }
        boolean isCollected = false;
        if (!devInfoExt.albumInfo.tuneIn_songid.equals("")) {
            if (follows.containsKey(devInfoExt.albumInfo.tuneIn_songid)) {
                isCollected = follows.get(devInfoExt.albumInfo.tuneIn_songid);
            }
        }
        if (isCollected) {
            profilePresenter.deleteFavorite(devInfoExt.albumInfo.tuneIn_songid);
        } else {
            profilePresenter.addFavorite(devInfoExt.albumInfo.tuneIn_songid);
        }
    }

    /**
     * Steps back 30 seek-bar units, and only when progress is above 30: progress 25 does nothing,
     * progress 100 seeks to 70. The finally block does the same local bookkeeping as a drag
     * release.
     */
    private void ClickPrevBtn() {
        int progress = vtimeseeker.getProgress();
        if (progress > 30) {
            progress -= 30;

            long position = progress;
            try {
                DeviceService service = WAApplication.instance.getCurrentDeviceClient();
                if (service != null) {
                    if (progress == vtimeseeker.getMax() && progress != 0)
                        service.next();
                    else
                        service.seek(progress);
                    service.syncPosition();
                    service.syncStatus();
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                updateTimeTick(position);
                enableUpdateTimeTime(true);
                DeviceInfoExt deviceInfoExt = getDeviceInfoExt();
                if (deviceInfoExt != null) {
                    deviceInfoExt.setDlnaTickTimeByLocal(position);
                    deviceInfoExt.mProgressAutoDelayedTimer.updateStartTime();
                    deviceInfoExt.mProgressAutoDelayedTimer.setRefreshTime(false);

                    deviceInfoExt.mProgressDelayedTimer.setRefreshTime(false);
                }
            }
        }

    }

    /**
     * Steps forward 30 units with no lower bound. If the new value equals max the track is
     * skipped: progress 270 with max 300 calls next(). Progress 280 seeks to 310, since no clamp
     * to max is applied.
     */
    private void ClickNextBtn() {
        int progress = vtimeseeker.getProgress();
        progress += 30;

        long position = progress;
        try {
            DeviceService service = WAApplication.instance.getCurrentDeviceClient();
            if (service != null) {
                if (progress == vtimeseeker.getMax() && progress != 0)
                    service.next();
                else
                    service.seek(progress);
                service.syncPosition();
                service.syncStatus();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            updateTimeTick(position);
            enableUpdateTimeTime(true);
            DeviceInfoExt deviceInfoExt = getDeviceInfoExt();
            if (deviceInfoExt != null) {
                deviceInfoExt.setDlnaTickTimeByLocal(position);
                deviceInfoExt.mProgressAutoDelayedTimer.updateStartTime();
                deviceInfoExt.mProgressAutoDelayedTimer.setRefreshTime(false);

                deviceInfoExt.mProgressDelayedTimer.setRefreshTime(false);
            }

        }

    }

    /**
     * Play/pause goes through the UART client. STOPPED plays, PLAYING pauses, PAUSED_PLAYBACK
     * plays. Any other status sends no command and writes the same status back.
     */
    private void ClickPlayBtn() {
        DeviceItem device = getCurrentDevic();
        if (device == null)
            return;
        DeviceInfoExt devInfoExt = device.devInfoExt;
        if (devInfoExt == null) {
            return;
        }
        // Restarts the pause/play delay timer before the command is sent.
        device.devInfoExt.mPausePlayDelayedTimer.updateStartTime();
        String status = devInfoExt.getDlnaPlayStatus();
        String source = devInfoExt.getDlnaTrackSource();
        String newStatus = status;
        if (status.equals("STOPPED")) {
            WAApplication.instance.getUartClient().play();
            newStatus = "PLAYING";
        } else if (status.equals("PLAYING")) {
            WAApplication.instance.getUartClient().pause();
            newStatus = "PAUSED_PLAYBACK";
        } else if (status.equals("PAUSED_PLAYBACK")) {
            WAApplication.instance.getUartClient().play();
            // For the one track source checked here the local status stays paused after play is
            // sent, so the icon waits for the device report instead of switching at once.
            if (source.equals("Prime")) {
                newStatus = status;
            } else {
                newStatus = "PLAYING";
            }
        }
        // The expected status is stored locally first, so the redraw below shows the new icon
        // without waiting for the device.
        devInfoExt.setDlnaPlayStatusByLocal(newStatus);
        updateViewPlayStatus(devInfoExt);
    }

    /**
     * Sends stop unless the status is already "STOPPED"; either way the status is written back and
     * the icon redrawn.
     */
    private void clickPlayStop() {
        DeviceItem device = getCurrentDevic();
        if (device == null)
            return;
        DeviceInfoExt devInfoExt = device.devInfoExt;
        if (devInfoExt == null) {
            return;
        }
        device.devInfoExt.mPausePlayDelayedTimer.updateStartTime();
        String status = devInfoExt.getDlnaPlayStatus();
        String newStatus = status;
        if (!status.equals("STOPPED")) {
            WAApplication.instance.getUartClient().stop();
            newStatus = "STOPPED";
        }
        devInfoExt.setDlnaPlayStatusByLocal(newStatus);
        updateViewPlayStatus(devInfoExt);
    }

    private void updatePrevBtnTheme(final int theme) {
    }

    private void updateNextBtnTheme(final int theme) {
    }

    /**
     * Loads album art for a URL. currImageUrl holds the last requested URL, so repeated full
     * refreshes with the same URL do nothing, and showDefCover clears it so that URL loads again
     * later.
     */
    private void requestCover(final String cover_url) {
        if (cover_url != null && cover_url.equals(currImageUrl)) {
            return;
        }
        // Clearing bshowDefault lets showDefCover run again the next time the song has no
        // metadata.
        bshowDefault = false;
        currImageUrl = cover_url;
        // The target view is fixed at request time, and the callbacks draw into that view.
        final ImageView finalTarget = vimg_album_rect1;

        // Placeholder and error images are both the default album drawable, so a slow or failed
        // load still shows that drawable.
        ImageLoadConfig config1 = ImageLoadConfig.parseBuilder(GlideMgtUtil.defConfig)
                .setSkipMemoryCache(false)
                .setAsBitmap(true)
                .setDiskCacheStrategy(ImageLoadConfig.DiskCache.SOURCE)
                .setPlaceHolderResId(getDefaultAlbumImage())
                .setErrorResId(getDefaultAlbumImage()).build();
        GlideMgtUtil.loadBitmap(getActivity().getApplicationContext(), cover_url, config1, new BitmapLoadingListener() {
            @Override
            public void onSuccess(Bitmap bitmap) {
                // A result is drawn only if its URL is still the current one, so a late load for a
                // previous song is dropped.
                if (cover_url.equals(currImageUrl)) {
                    refreshAlbumImage(bitmap, finalTarget);
                    if (bBlurBg) {
                        BlurBgThread uithread = new BlurBgThread(bitmap);
                        uithread.start();
                    }
                }
            }

            @Override
            public void onError() {
                // On error the backdrop reverts to the default for any URL, while the album image
                // reverts only for the current one.
                refreshVShadow(null);
                if (cover_url.equals(currImageUrl))
                    refreshAlbumImage(null, finalTarget);
            }
        });
    }

    /**
     * Listeners are told of the new cover at once; the view change is posted to uihd so it runs on
     * that handler's thread, whatever thread the load callback used.
     */
    private void refreshAlbumImage(final Bitmap bitmap, final ImageView target) {
        if (target == null || getActivity() == null) {
            return;
        }
        notifyUpdateSongCover(bitmap);
        uihd.post(new Runnable() {
            @Override
            public void run() {
                int defId = getDefaultAlbumImage();
                if (bitmap == null) {
                    ContentImageHelper.showDefaultImage(target, getActivity(), defId);
                } else {
                    target.setImageBitmap(bitmap);
                }
            }
        });

    }

    /**
     * Called from BlurBgThread and the load error path. The image is posted to uihd, but
     * notifyUpdateBlurBackground runs on the calling thread.
     */
    private void refreshVShadow(final Bitmap bmblur) {
        if (getActivity() == null) {
            return;
        }

        if (uihd != null && vshadow != null) {
            uihd.post(new Runnable() {
                @Override
                public void run() {
                    int defId = getDefaultBlur();
                    AppLogger.debug(SHADOW_TAG, "bmblur=" + bmblur);
                    if (bmblur == null) {
                        ContentImageHelper.showDefaultImage(vshadow, getActivity(), defId);
                    } else {
                        vshadow.setImageBitmap(bmblur);
                    }
                }
            });
            notifyUpdateBlurBackground(bmblur);
        }
    }

    public void hideControlViews() {
    }

    /**
     * Ids of 0 or less, a null button, or a missing drawable change nothing; otherwise the
     * drawable is tinted by SkinStrings before it is set.
     */
    private void updateIconTheme(int id, ImageView iconButton) {
        if (id <= 0) {
            return;
        }
        if (iconButton == null) {
            return;
        }
        Drawable d = mResources.getDrawable(id);
        if (d == null) {
            return;
        }
        Drawable drawable = SkinStrings.tintDrawable(d);
        if (drawable == null) {
            return;
        }
        if (drawable != null) {
            iconButton.setImageDrawable(drawable);
        }
    }

    /**
     * Same tinting path as updateIconTheme, applied to vfavorite.
     */
    private void updateFavoritesBtnTheme(int theme, int state) {
        if (theme <= 0) {
            return;
        }
        Drawable d = mResources.getDrawable(theme);
        if (d == null) {
            return;
        }
        Drawable drawable = SkinStrings.tintDrawable(d);
        if (drawable == null) {
            return;
        }
        if (drawable != null) {
            vfavorite.setImageDrawable(drawable);
        }
    }

    private void updatePlayBtnTheme(int theme) {
        updateIconTheme(theme, vsongplay);
    }

    /**
     * Picks the favorite icon from the follows cache, seeded from albumInfo.isFollowing. When "s1"
     * is first seen with isFollowing "1", follows gets s1=true; a later report of "0" leaves the
     * cache, and the icon, at true until deleteFavoriteSuc runs.
     */
    private void updateCollectedIcon(DeviceInfoExt deviceInfoExt) {
        if (deviceInfoExt.albumInfo == null) {
            return;
        }
        if (deviceInfoExt.albumInfo.tuneIn_songid == null) {
            return;
        }
        boolean isCollected = false;
        AppLogger.info("FAVORITES_TAG", "deviceInfoExt.albumInfo.isFollowing=" + deviceInfoExt.albumInfo.isFollowing);
        if (deviceInfoExt.albumInfo.isFollowing != null && deviceInfoExt.albumInfo.isFollowing.equals("1")) {
            isCollected = true;
        }
        // An empty song id is never cached, so its state comes only from isFollowing.
        if (!deviceInfoExt.albumInfo.tuneIn_songid.equals("") && !follows.containsKey("" + deviceInfoExt.albumInfo.tuneIn_songid)) {
            follows.put(deviceInfoExt.albumInfo.tuneIn_songid + "", isCollected);
        }
        if (!deviceInfoExt.albumInfo.tuneIn_songid.equals("")) {
            if (follows.containsKey(deviceInfoExt.albumInfo.tuneIn_songid)) {
                isCollected = follows.get(deviceInfoExt.albumInfo.tuneIn_songid);
            }
        }
        AppLogger.info("FAVORITES_TAG", "isCollected=" + isCollected);
        AppLogger.info("FAVORITES_TAG", "vfavorite.isEnabled()=" + vfavorite.isEnabled());
        // A disabled favorite button is drawn with state -1, whatever the cached value.
        if (vfavorite.isEnabled()) {
            if (isCollected) {
                setFavoriteState(1);
            } else {
                setFavoriteState(0);
            }
        } else {
            setFavoriteState(-1);
        }

    }

    /**
     * States -1 and 0 both use the _n drawable and state 1 the _d drawable; any other value
     * changes nothing.
     */
    public void setFavoriteState(int state) {

        switch (state) {
            case -1:
                updateFavoriteIcon(R.drawable.tunein_music_more_n, -1);
                break;
            case 0:
                updateFavoriteIcon(R.drawable.tunein_music_more_n, 0);
                break;
            case 1:
                updateFavoriteIcon(R.drawable.tunein_music_more_d, 1);
                break;
        }
    }


    private void updateFavoriteIcon(int theme, int state) {
        if (theme <= 0) {
            return;
        }
        updateFavoritesBtnTheme(theme, state);
    }


    /**
     * The backdrop and its overlay are visible only when the album art URI is non-empty; the album
     * image is made visible in every case.
     */
    private void showCoverDefine(DeviceInfoExt deviceInfoExt) {
        displayStyle = SHOW_CUSTOM1;
        AppLogger.info(TAG, "deviceInfoExt=" + deviceInfoExt);
        if (deviceInfoExt != null) {
            AppLogger.info(TAG, "deviceInfoExt.albumInfo.albumArtURI=" + deviceInfoExt.albumInfo.albumArtURI);
        }

        if (deviceInfoExt != null && !StringUtils2.isEmpty(deviceInfoExt.albumInfo.albumArtURI)) {
            vshadow.setVisibility(View.VISIBLE);
            vshadowPercent.setVisibility(View.VISIBLE);
        } else {
            vshadow.setVisibility(View.GONE);
            vshadowPercent.setVisibility(View.GONE);
        }
        vimg_album_rect1.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the default album image once per run of empty metadata: bshowDefault blocks repeats
     * until requestCover clears it. Emptying currImageUrl lets the same cover URL load again
     * afterwards.
     */
    private void showDefCover() {
        if (bshowDefault) {
            return;
        }
        bshowDefault = true;
        currImageUrl = "";
        vshadow.setVisibility(View.GONE);
        AppLogger.info(TAG, "showDefCover");

        uihd.post(new Runnable() {
            @Override
            public void run() {
                if (vimg_album_rect1 != null) {
                    vimg_album_rect1.setImageResource(getDefaultAlbumImage());
                }
            }
        });
        notifyUpdateBlurBackground(null);
    }

    /**
     * Returns the same drawable whether or not device info exists.
     */
    public int getDefaultBlur() {
        DeviceInfoExt deviceInfoExt = getDeviceInfoExt();
        if (deviceInfoExt == null)
            return R.drawable.launchflow_launchimage_001_an;
        return R.drawable.launchflow_launchimage_001_an;
    }


    /**
     * Returns the same drawable whether or not device info exists; it also serves as placeholder
     * and error image in requestCover.
     */
    public int getDefaultAlbumImage() {
        DeviceInfoExt deviceInfoExt = getDeviceInfoExt();
        if (deviceInfoExt == null) {
            return R.drawable.tunein_music_playnew;
        }
        return R.drawable.tunein_music_playnew;
    }

    /**
     * Runs on whatever thread the notifier uses, so every redraw is posted to uihd. Data that is
     * not an AlbumMessage is ignored.
     */
    @Override
    public void update(Observable observable, Object data) {
        if (getActivity() == null) {
            return;
        }
        if (uihd == null) {
            return;
        }
        // The device info is taken when the message arrives, and the posted runnable draws from
        // that instance.
        final DeviceInfoExt deviceInfoExt = getDeviceInfoExt();
        if (deviceInfoExt == null) {
            return;
        }
        if (data instanceof AlbumMessage) {
            AlbumMessage message = (AlbumMessage) data;
            MessageAlbumType type = message.getType();
            if (type.equals(MessageAlbumType.TYPE_UPDATE_ALBUMINFO)) {
                uihd.post(new Runnable() {
                    @Override
                    public void run() {
                        updateAlbumInfo(deviceInfoExt, "from onUpdate");
                    }
                });


            } else if (type.equals(MessageAlbumType.TYPE_UPDATE_SEEKTIME)) {
                uihd.post(new Runnable() {
                    @Override
                    public void run() {
                        updateSeektime(deviceInfoExt);
                    }
                });


            } else if (type.equals(MessageAlbumType.TYPE_UPDATE_PLAYSTATUS)) {
                uihd.post(new Runnable() {
                    @Override
                    public void run() {
                        updateViewPlayStatus(deviceInfoExt);
                    }
                });


            } else if (type.equals(MessageAlbumType.TYPE_UPDATE_ALIAS)) {
                uihd.post(new Runnable() {
                    @Override
                    public void run() {
                        updateAliasTitle();
                        if (getActivity() != null) {
                            getActivity().sendBroadcast(new Intent("ct header alias"));
                            getActivity().sendBroadcast(new Intent("bottom alias"));
                        }

                    }
                });


            } else if (type.equals(MessageAlbumType.TYPE_UPDATE_COVER_COMMON_BLURBG)) {
            } else if (type.equals(MessageAlbumType.TYPE_UPDATE_COVER)) {
            } else {
                // Any other message type causes a full refresh.
                uihd.post(new Runnable() {
                    @Override
                    public void run() {
                        AppLogger.info("MUZO-UI", "IHeartRadioPlayView update updateUIAll");
                        updateUIAll();
                    }
                });
            }
        }
    }

    /**
     * One new thread per successful cover load: it blurs the bitmap off the main thread and passes
     * the result to refreshVShadow.
     */
    class BlurBgThread extends Thread {
        private Bitmap bitmap;

        BlurBgThread(Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        @Override
        public void run() {
            super.run();
            if (bitmap == null) {
                return;
            }
            // The fragment may be detached by the time the thread runs, and the blur needs the
            // activity as context, so the thread stops early.
            if (getActivity() == null ){
                return;
            }
            Bitmap blur = BitmapBlurrer.blur(bitmap, getActivity());
            refreshVShadow(blur);
        }
    }

    @Override
    public void onGetProfileDataFail() {
        AppLogger.info("FAVORITES_TAG", " programDetailCallBack  获取失败");
    }

    /**
     * Marks the icon as collected, shows a toast, then caches true for the song id current at
     * callback time.
     */
    @Override
    public void addFavoriteSuc() {
        AppLogger.info("FAVORITES_TAG", " addFavoriteSuc");
        setFavoriteState(1);
        WAApplication.instance.showToast(getActivity(), true, SkinStrings.getString("tunein_favorite_suc"));
        DeviceInfoExt deviceInfoExt = getDeviceInfoExt();
        if (deviceInfoExt != null) {
            if (deviceInfoExt.albumInfo.tuneIn_songid != null && !deviceInfoExt.albumInfo.tuneIn_songid.equals("")) {
                follows.put(deviceInfoExt.albumInfo.tuneIn_songid, true);
            }
        }
    }

    /**
     * Toast only; the icon and follows are left as they were.
     */
    @Override
    public void addFavoriteEro() {
        AppLogger.info("FAVORITES_TAG", " addFavoriteEro");
        WAApplication.instance.showToast(getActivity(), true, SkinStrings.getString("tunein_favorite_fal"));
    }

    /**
     * Marks the icon as not collected and caches false for the song id current at callback time.
     */
    @Override
    public void deleteFavoriteSuc() {
        AppLogger.info("FAVORITES_TAG", " deleteFavoriteSuc");
        setFavoriteState(0);
        WAApplication.instance.showToast(getActivity(), true, SkinStrings.getString("tunein_unfavorite_suc"));
        DeviceInfoExt deviceInfoExt = getDeviceInfoExt();
        if (deviceInfoExt != null) {
            if (deviceInfoExt.albumInfo.tuneIn_songid != null && !deviceInfoExt.albumInfo.tuneIn_songid.equals("")) {
                follows.put(deviceInfoExt.albumInfo.tuneIn_songid, false);
            }
        }
    }

    /**
     * Toast only; the icon and follows are left as they were.
     */
    @Override
    public void deleteFavoriteEro() {
        AppLogger.info("FAVORITES_TAG", " deleteFavoriteEro");
        WAApplication.instance.showToast(getActivity(), true, SkinStrings.getString("tunein_unfavorite_fal"));
    }

    @Override
    public void getProgfileData(ProgramProfileCallBack profileCallBack) {

    }

    /**
     * Handles no messages of its own; it is used only through post and postDelayed. The
     * no-argument constructor ties it to the looper of the thread that builds the fragment.
     */
    Handler uihd = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    boolean isRegsited = false;
    /**
     * Routes player broadcasts into redraws: time ticks refresh the time bar alone, and other
     * actions refresh everything.
     */
    BroadcastReceiver songcast = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            final String action = intent.getAction();
            // All broadcasts are ignored while the bottom panel is moving.
            if (BottomPlayPagerFragment.panelTransitioning)
                return;

            // The skip-limit hint is shown only when the broadcast's uuid matches the selected
            // device; the action then still falls through to a full refresh.
            if (action.equals("alexa pandora skip limit")) {
                DeviceItem currentDevice = WAApplication.instance.selectedDevice;
                String info = intent.getStringExtra("skip_limit_hint");
                String uuid = intent.getStringExtra("uuid");
                if (uuid != null && currentDevice != null && uuid.equals(currentDevice.uuid)) {
                    if (info != null) {
                        WAApplication.instance.showToast(getActivity(), true, info);
                    }
                }
            } else if (action.equals("volume button open and update infos")) {
                // This action returns before any redraw.
                return;
            }
            final DeviceInfoExt deviceInfoExt = getDeviceInfoExt();
            if (deviceInfoExt == null) {
                return;
            }
            // Only the trailing-space tick action takes the lighter path.
            if (action.equals("tick time update ")) {
                updateSeektime(deviceInfoExt);
            } else {
                updateUIAll();
            }
        }
    };

    /**
     * Asks the parent not to intercept the touch stream, then returns false so the view still
     * handles the event itself.
     */
    View.OnTouchListener viewTouchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            v.getParent().requestDisallowInterceptTouchEvent(true);
            return false;
        }
    };

    /**
     * Each press creates its own Timer, whose task runs on the timer thread and releases the next
     * lock after 5000 ms.
     */
    private void runForwardTimer() {
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                isCanForward = true;
            }
        }, 5000);
    }


    /**
     * Same as runForwardTimer, for the prev lock.
     */
    private void runBackWardTimer() {
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                isCanBack = true;
            }
        }, 5000);
    }

}
