/*
 * A player fragment that shows the current device's track, progress, cover and play-mode state
 * when the device reports the SPOTIFY play medium, and sends playback commands through the UART
 * client. State arrives two ways: broadcasts registered in onResume, and AlbumInfoNotifier
 * messages received through update. Both lead into refreshAllUI or into one of its narrower update
 * methods, which read the shared DeviceInfoExt from getDeviceInfoExt. User actions write their
 * expected result back into that DeviceInfoExt with the ByLocal setters, so the screen reflects
 * them before the device confirms. initViews must run before bindListeners and before the update
 * methods, since most of them dereference the view fields it fills.
 */
package com.galsaza.view.pagesmsccenter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ScaleDrawable;
import android.net.Uri;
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
import com.galsaza.action.log.AppLogger;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.DeviceInfoExt;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.DlnaPlayerStatus;
import com.galsaza.model.PresetModeItem;
import com.galsaza.model.albuminfo.AlbumInfoNotifier;
import com.galsaza.model.albuminfo.AlbumMessage;
import com.galsaza.model.albuminfo.MessageAlbumType;
import com.galsaza.model.spotify.SpotifyAlbumInfo;
import com.galsaza.qasplayer.R;
import com.galsaza.service.DeviceService;
import com.galsaza.utils.ConnectionUtils;
import com.galsaza.utils.StringUtils2;
import com.galsaza.utils.ViewUtils;
import com.galsaza.view.pagesmsccontent.BottomPlayPagerFragment;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.banner.ContentImageHelper;
import com.galsaza.view.pagesmsccontent.preset.PresetManager;
import com.galsaza.view.pagesmsccontent.globalactivity.FragGlobalActivity;

import org.teleal.cling.support.playqueue.callback.util.SourceChecker;

import config.AppConfig;
import config.ThemeColors;

import java.util.Observable;
import java.util.Observer;

/**
 * Implements Observer so AlbumInfoNotifier can push album messages into update between onCreate
 * and onDestroy.
 */
public class SpotifyPlayView extends BasePlayFragment implements Observer {

    private Button btnBack, btnCollapse;
    private TextView titleText;
    private ImageView sourceIcon, coverImage = null;
    private RelativeLayout songTimeBox;
    private TextView timeTickText, timeTotalText;
    private SeekBar progressSeekBar;
    private ImageView modeButton, prevButton, nextButton, playButton, moreButton, listButton;
    private TextView songNameText, singerNameText;
    private LinearLayout contentLayout;

    private View rootView = null;
    /**
     * Application resources captured in onCreate; methods that read drawables and dimensions
     * through this field must run after onCreate.
     */
    Resources resources = null;

    /**
     * Adds no behaviour of its own; it posts view updates from update, showCoverImage and
     * showDefaultCover, and delays the visible-hint refresh. Built with the no-argument
     * constructor, it binds to the looper of the thread that constructs the fragment.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The observer stays registered until onDestroy, so notifications can arrive while no
        // activity is attached; update returns early when getActivity is null.
        AlbumInfoNotifier.getInstance().addObserver(this);
        resources = WAApplication.instance.getResources();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AlbumInfoNotifier.getInstance().deleteObserver(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept across onCreateView calls. When it is reused, it is first
        // detached from its previous parent, because a view that already has a parent cannot be
        // added to a new container.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_spotify_play_view, null);
        } else {
            if (rootView.getParent() != null) {
                ((ViewGroup) rootView.getParent()).removeView(rootView);
            }
        }
        // Runs for both fresh and reused roots, so listeners are rebound and a new global-layout
        // listener is added every time.
        initViews();
        bindListeners();
        initHeader();
        return rootView;
    }

    /**
     * Records whether playStatusReceiver is registered, so onResume and onPause never register or
     * unregister it twice.
     */
    boolean receiverRegistered = false;

    @Override
    public void onResume() {
        super.onResume();
        if (!receiverRegistered) {
            IntentFilter myFilter = new IntentFilter();
            // Actions are matched exactly, including trailing and doubled spaces, so each string
            // must equal the sender's character for character; onReceive compares against the same
            // literals.
            myFilter.addAction("play medium update ");
            myFilter.addAction("volume update ");
            myFilter.addAction("album info update ");
            myFilter.addAction("album cover update ");
            myFilter.addAction("tracksource update ");
            myFilter.addAction("total time update ");
            myFilter.addAction("tick time update ");
            myFilter.addAction("play status update");
            myFilter.addAction("play mode update ");
            myFilter.addAction("alias   update");
            myFilter.addAction("all status   update");
            myFilter.addAction("mute update ");
            myFilter.addAction("play controller volume bar hide");
            myFilter.addAction("volume button open and update infos");
            getActivity().registerReceiver(playStatusReceiver, myFilter);
            receiverRegistered = true;
        }
        AppLogger.log("PLAYER-UI", "IHeartRadioPlayView OnReume updateUIAll");
        // Refreshes at once on resume, because broadcasts sent while paused were not received.
        refreshAllUI();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (receiverRegistered) {
            getActivity().unregisterReceiver(playStatusReceiver);
            receiverRegistered = false;
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // When the page becomes visible, the full refresh is posted 200 ms later instead of
            // running at once; refreshAllUI still applies its own guards.
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    AppLogger.log("PLAYER-UI", "IHeartRadioPlayView setUserVisibleHint updateUIAll");
                    refreshAllUI();
                }
            }, 200);

        }
    }

    BroadcastReceiver playStatusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            // Every broadcast is ignored while the bottom panel is transitioning, and the
            // volume-button action is always ignored.
            if (BottomPlayPagerFragment.panelTransitioning) return;
            if (action.equals("volume button open and update infos")) return;
            DeviceInfoExt deviceInfoExt = getDeviceInfoExt();
            if (deviceInfoExt == null) return;

            // Tick updates touch only the progress views and volume updates change nothing; every
            // other action in the filter triggers a full refresh.
            if (action.equals("tick time update ")) {
                updateProgress(deviceInfoExt);
                return;
            }

            if (action.equals("volume update ")) {
                return;
            }

            AppLogger.log("PLAYER-UI", "SpotifyPlayView BroadcastReceiver updateUIAll");
            refreshAllUI();
        }
    };


    /**
     * Re-entrancy flag for updateProgress: a call that arrives while it is set returns without
     * drawing.
     */
    private boolean progressUpdating = false;

    private void refreshAllUI() {
        // Checks run in this order: no activity; no device info; not a SPOTIFY play while
        // auto-switch is on, which hands the page to the standard control fragment and stops;
        // album info not a SpotifyAlbumInfo. Only when all pass are the alias broadcasts sent and
        // the seven partial updates run.
        if(getActivity()==null) return;
        DeviceInfoExt deviceInfoExt = getDeviceInfoExt();
        if (deviceInfoExt == null) {
            AppLogger.log("BasePlayView", Second_Tag + " updateUIAll --- deviceInfoExt == null");
            return;
        }

        if (!deviceInfoExt.isSpotifyPlay() && AppConfig.autoSwitchPlayView) {
            AppLogger.log("BasePlayView", Second_Tag + " updateUIAll --- is not SpotifyPlay");
            BottomPlayPagerFragment.showPlayControlFragment(getActivity(), deviceInfoExt);
            return;
        }

        if (!(deviceInfoExt.albumInfo instanceof SpotifyAlbumInfo)) {
            AppLogger.log("BasePlayView", Second_Tag + " updateUIAll --- deviceInfoExt.albumInfo is not SpotifyAlbumInfo");
            return;
        }

        if(getActivity()!=null) {
            // Asks the content header and the bottom bar to refresh their alias text alongside
            // this view's title.
            getActivity().sendBroadcast(new Intent("ct header alias"));
            getActivity().sendBroadcast(new Intent("bottom alias"));
        }

        refreshHeaderTitle();
        updateTrackInfo(deviceInfoExt,"onResume");
        updateProgress(deviceInfoExt);
        // updateControlVisibility casts albumInfo to SpotifyAlbumInfo, which the instanceof check
        // above guarantees on this path.
        updateControlVisibility(deviceInfoExt);
        updatePlayButton(deviceInfoExt);
        updateSongCover(deviceInfoExt);
        updateSkipButtons(deviceInfoExt);
    }

    private void refreshHeaderTitle() {
        if (titleText == null) return;
        final View title_frame = rootView.findViewById(R.id.play_view_header);
        final RelativeLayout.LayoutParams relativeLayoutParams;
        LinearLayout.LayoutParams linearLayoutParams;
        // Two layouts. With the source selector on and mode change supported, the title becomes a
        // skinned button with no text and wrap-content sizes. Otherwise it shows the group name in
        // a width_150 box inside a header width_40 high.
        if (AppConfig.sourceSelectorEnabled&&isSupportModeChange()) {
            titleText.setText("");

            Drawable d = SkinStrings.getDrawable(WAApplication.instance, 0, "select_audioplay_playhome_005");
            if (d != null) titleText.setBackground(d);

            relativeLayoutParams = (RelativeLayout.LayoutParams) titleText.getLayoutParams();
            relativeLayoutParams.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
            titleText.setLayoutParams(relativeLayoutParams);

            linearLayoutParams = (LinearLayout.LayoutParams) title_frame.getLayoutParams();
            linearLayoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
            title_frame.setLayoutParams(linearLayoutParams);
            return;
        }

        // The background is cleared so a selector skin from an earlier call does not remain after
        // switching back to the plain title.
        titleText.setBackground(null);
        relativeLayoutParams = (RelativeLayout.LayoutParams) titleText.getLayoutParams();
        relativeLayoutParams.width = resources.getDimensionPixelSize(R.dimen.width_150);
        titleText.setLayoutParams(relativeLayoutParams);

        linearLayoutParams = (LinearLayout.LayoutParams) title_frame.getLayoutParams();
        linearLayoutParams.height = resources.getDimensionPixelSize(R.dimen.width_40);
        title_frame.setLayoutParams(linearLayoutParams);

        // When there is no current device the title is blanked rather than left showing the
        // previous name.
        DeviceItem deviceItem = getCurrentDevic();
        if (deviceItem == null) {
            titleText.setText("");
            return;
        }
        String deviceName = deviceItem.getGroupName();
        titleText.setText(deviceName);
    }

    private void updateTrackInfo(DeviceInfoExt deviceInfoExt, String from) {
        // The source icon and list button are hidden only when there is no track source and the
        // medium is empty, UNKNOWN or NONE. For example, an empty source with medium SPOTIFY keeps
        // both visible.
        if (StringUtils2.isEmpty(deviceInfoExt.getDlnaTrackSource()) && (StringUtils2.isEmpty(deviceInfoExt.getDlnaPlayMedium()) ||
                deviceInfoExt.getDlnaPlayMedium().equals("UNKNOWN")
                || deviceInfoExt.getDlnaPlayMedium().equals("NONE"))) {
            sourceIcon.setVisibility(View.INVISIBLE);
            listButton.setVisibility(View.INVISIBLE);
        } else {
            sourceIcon.setVisibility(View.VISIBLE);
            listButton.setVisibility(View.VISIBLE);
        }
        // This config flag overrides the check above and hides the list button regardless of
        // source.
        if (AppConfig.hidePlayQueueButton) {
            listButton.setVisibility(View.INVISIBLE);
        }

        if (songNameText != null) {
            String title = deviceInfoExt.albumInfo.title;
            if (TextUtils.isEmpty(title)) title = "";
            String oldText = songNameText.getText().toString();
            // The text is set only when it differs from what is shown, so repeated refreshes with
            // the same title leave the TextView untouched.
            if (oldText == null || !oldText.equals(title)) {
                songNameText.setText(title);
            }
        }

        if (singerNameText != null) {
            String trackSource = deviceInfoExt.getDlnaTrackSource();
            String singer = deviceInfoExt.albumInfo.artist;
            // When SourceChecker.isTuneIn accepts the track source and a connection is available,
            // a skin string replaces the artist line.
            if (SourceChecker.isTuneIn(trackSource) && ConnectionUtils.isAvailable())
                singer = SkinStrings.getString("playview_tunein");
            singerNameText.setText(singer);
        }
    }

    private void updateProgress(DeviceInfoExt deviceInfoExt) {
        if (deviceInfoExt == null || timeTotalText == null || timeTickText == null || progressSeekBar == null) return;
        if (progressUpdating) return;
        progressUpdating = true;
        long tick = deviceInfoExt.getDlnaTickTime();
        long total = deviceInfoExt.getDlnaTotalTime();

        String tickText = timeTickText.getText().toString();
        String totalText = timeTotalText.getText().toString();
        // Equal tick and total is treated as suspect. If the shown tick text differs from the
        // shown total, the shown tick is parsed back. It is kept, and stored into the device info,
        // when it is at least two below total: for total 240, a parsed 90 passes since 91 < 240.
        // Otherwise, or when both texts already match, both values drop to 0.
        if (tick == total) {
            if (!tickText.trim().equals(totalText.trim())) {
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

        // A tick past the end also resets the bar to an empty 0 of 0.
        if (tick > total) {
            tick = 0;
            total = 0;
        }

        timeTotalText.setText(DlnaPlayerStatus.getTimeTotal(total));
        // The seek bar's max is the total itself, so progress and tick share the units that
        // getTimeTick and getTimeTotal format.
        progressSeekBar.setMax((int) total);
        // allowTickUpdate is false while the user drags the thumb, so incoming ticks do not move
        // the bar under the finger.
        if (allowTickUpdate) {
            // dt is bar minus tick. The bar moves when the tick is at or ahead of it (dt <= 0) or
            // more than 2 behind; a tick 1 or 2 behind is ignored. Example: with the bar at 100,
            // tick 99 gives dt 1 and nothing changes, while tick 97 gives dt 3 and the bar jumps
            // back to 97.
            int dt = (int) (progressSeekBar.getProgress() - tick);
            if (dt <= 0 || dt > 2) {
                progressSeekBar.setProgress((int) tick);
                timeTickText.setText(DlnaPlayerStatus.getTimeTick(tick));
            }
        }

        progressUpdating = false;
        // Skin is reapplied to the seek bar and the collapse button on every completed progress
        // pass.
        ViewUtils.applySkin(progressSeekBar);
        ViewUtils.applySkin(btnCollapse);

    }

    private void updateControlVisibility(DeviceInfoExt deviceInfoExt) {
        if (deviceInfoExt == null) return;
        String playmedium = deviceInfoExt.getDlnaPlayMedium();
        // Every control is reset to visible and the seek bar re-enabled with its normal thumb
        // first, so a state hidden by an earlier call does not stick.
        progressSeekBar.setEnabled(true);
        progressSeekBar.setThumb(WAApplication.appResources.getDrawable(R.drawable.selector_plyctrl_seektime_seekbar_thum));
        modeButton.setVisibility(View.VISIBLE);
        moreButton.setVisibility(View.VISIBLE);
        prevButton.setVisibility(View.VISIBLE);
        playButton.setVisibility(View.VISIBLE);
        nextButton.setVisibility(View.VISIBLE);

        // For the SPOTIFY medium, a nonzero skiplimit disables seeking, swaps in a transparent
        // thumb and hides every transport button except play. Any other medium hides all five
        // buttons, leaving the progress bar. The medium must be non-null for trim.
        if (playmedium.trim().toUpperCase().equals("SPOTIFY")) {
            SpotifyAlbumInfo spi = (SpotifyAlbumInfo) deviceInfoExt.albumInfo;
            if (spi.skiplimit != 0) {
                progressSeekBar.setEnabled(false);
                progressSeekBar.setThumb(WAApplication.appResources.getDrawable(R.drawable.transparent));
                modeButton.setVisibility(View.INVISIBLE);
                moreButton.setVisibility(View.INVISIBLE);
                prevButton.setVisibility(View.INVISIBLE);
                nextButton.setVisibility(View.INVISIBLE);
            }
        } else {
            modeButton.setVisibility(View.INVISIBLE);
            moreButton.setVisibility(View.INVISIBLE);
            prevButton.setVisibility(View.INVISIBLE);
            playButton.setVisibility(View.INVISIBLE);
            nextButton.setVisibility(View.INVISIBLE);
        }

    }

    private void updatePlayButton(DeviceInfoExt deviceInfoExt) {
        // Falls back to the paused icon when there is no device info, no play button or no status.
        if (deviceInfoExt == null || playButton == null) {
            setPlayButtonIcon(R.drawable.select_icon_playtrl_cvtpaused);
            return;
        }
        String s = deviceInfoExt.getDlnaPlayStatus();
        if (s == null || s.length() <= 0) {
            setPlayButtonIcon(R.drawable.select_icon_playtrl_cvtpaused);
            return;
        }

        // Only PLAYING shows the cvtplay drawable; every other non-empty status except
        // TRANSITIONING shows cvtpaused.
        if (s.equals("STOPPED")) {
            setPlayButtonIcon(R.drawable.select_icon_playtrl_cvtpaused);
        } else if (s.equals("PLAYING")) {
            setPlayButtonIcon(R.drawable.select_icon_playtrl_cvtplay);
        } else if (s.equals("PAUSED_PLAYBACK")) {
            setPlayButtonIcon(R.drawable.select_icon_playtrl_cvtpaused);
        } else if (s.equals("TRANSITIONING")) {
            // keep the current icon while transitioning
        } else {
            setPlayButtonIcon(R.drawable.select_icon_playtrl_cvtpaused);
        }
        // Prev and next icons are set only when a status was present, because the early returns
        // above skip these lines.
        setPrevButtonIcon(R.drawable.select_icon_playtrl_cvtprev);
        setNextButtonIcon(R.drawable.select_icon_playtrl_cvtnext_main);
    }

    private void updateSongCover(DeviceInfoExt deviceInfoExt) {
        AppLogger.log("BasePlayView", "updateSongCover");
        // The default cover is used only when title, artist and album are all empty; if any one is
        // present, the album-art URI is loaded. On the default path, listeners are told there is
        // no cover bitmap.
        if (TextUtils.isEmpty(deviceInfoExt.albumInfo.title) &&
                TextUtils.isEmpty(deviceInfoExt.albumInfo.artist) &&
                TextUtils.isEmpty(deviceInfoExt.albumInfo.album)) {
            showDefaultCover();
            notifyUpdateSongCover(null);
        } else {
            loadAlbumCover(deviceInfoExt.albumInfo.albumArtURI);
        }
    }

    private void updateSkipButtons(DeviceInfoExt deviceInfoExt) {

        if (deviceInfoExt == null) {
            return;
        }
        Log.i("BasePlayView", "getDlnaTrackSource" + deviceInfoExt.getDlnaTrackSource());
        // For podcasts, the mode and more buttons show fast-back and fast-forward icons, matching
        // the click handler, which then calls rewind and fastForward. For SPOTIFY play they show
        // the shuffle and repeat state. In neither case are the buttons changed otherwise.
        if (isSpotifyPodcast()) {
            Log.i("BasePlayView", "isSpotifyPodcast" + deviceInfoExt.getDlnaTrackSource());
            setDrawableToView(R.drawable.select_icon_playtrl_fastback, modeButton);
            setDrawableToView(R.drawable.select_icon_playtrl_fastforward, moreButton);
        } else if (isSpotifyPlay()) {
            updatePlayModeButtons(deviceInfoExt);
        }
    }


    private void updateSeekBarStyle() {
        if (progressSeekBar == null) return;

        // Builds a three-layer progress drawable: a gray background, a gray secondary progress,
        // and a theme-coloured ScaleDrawable anchored left whose width follows the drawable level,
        // so the SeekBar scales it by progress. The layer ids let SeekBar find each layer.
        Drawable backgroundDrawable = new ColorDrawable(resources.getColor(R.color.gray));
        Drawable progressDrawable = new ColorDrawable(resources.getColor(R.color.gray));
        Drawable progressDrawable_second = new ScaleDrawable(
                new ColorDrawable(ThemeColors.progressColor), Gravity.LEFT, 1, -1);
        Drawable[] drawableArray = {backgroundDrawable, progressDrawable,
                progressDrawable_second};
        LayerDrawable layerDrawable = new LayerDrawable(drawableArray);
        layerDrawable.setId(0, android.R.id.background);
        layerDrawable.setId(1, android.R.id.secondaryProgress);
        layerDrawable.setId(2, android.R.id.progress);

        // Bounds are copied from the old drawable because a newly set drawable has none until the
        // next layout, and it would not draw until then.
        Rect bounds = progressSeekBar.getProgressDrawable().getBounds();
        progressSeekBar.setProgressDrawable(layerDrawable);
        progressSeekBar.getProgressDrawable().setBounds(bounds);
    }

    public void initViews() {
        // Every widget is looked up from rootView. bindListeners dereferences these fields without
        // null checks, so the ids must exist in frag_spotify_play_view.
        btnCollapse = (Button) rootView.findViewById(R.id.vcollapse);
        coverImage = (ImageView) rootView.findViewById(R.id.vihr_img);
        sourceIcon = (ImageView) rootView.findViewById(R.id.vsource);
        songTimeBox = (RelativeLayout) rootView.findViewById(R.id.vsong_timebox);

        btnBack = (Button) rootView.findViewById(R.id.vbtn_back);
        titleText = (TextView) rootView.findViewById(R.id.vtitle);

        if (btnBack != null) {
            // Set from a skin string; applyHeaderBackground clears this text again when initHeader
            // runs after bindListeners.
            btnBack.setText(SkinStrings.getString("app_title"));
        }

        timeTickText = (TextView) rootView.findViewById(R.id.vsong_timetick);
        timeTotalText = (TextView) rootView.findViewById(R.id.vsong_timetotal);
        progressSeekBar = (SeekBar) rootView.findViewById(R.id.vseek_time);
        modeButton = (ImageView) rootView.findViewById(R.id.vsong_mode);
        prevButton = (ImageView) rootView.findViewById(R.id.vsong_prev);
        playButton = (ImageView) rootView.findViewById(R.id.vsong_play);
        nextButton = (ImageView) rootView.findViewById(R.id.vsong_next);
        moreButton = (ImageView) rootView.findViewById(R.id.vsong_more);
        contentLayout = (LinearLayout) rootView.findViewById(R.id.vcontent);
        singerNameText = (TextView) rootView.findViewById(R.id.vsinger_name);
        songNameText = (TextView) rootView.findViewById(R.id.vsong_name);
        listButton = (ImageView) rootView.findViewById(R.id.vsong_list);
        updateSeekBarStyle();
    }

    public void bindListeners() {
        // All buttons share one clickListener, which tells them apart by identity.
        btnCollapse.setOnClickListener(clickListener);
        moreButton.setOnClickListener(clickListener);
        modeButton.setOnClickListener(clickListener);
        nextButton.setOnClickListener(clickListener);
        playButton.setOnClickListener(clickListener);
        prevButton.setOnClickListener(clickListener);
        btnBack.setOnClickListener(clickListener);
        contentLayout.setOnClickListener(clickListener);
        listButton.setOnClickListener(clickListener);
        titleText.setOnClickListener(clickListener);
        coverImage.setOnClickListener(clickListener);
        progressSeekBar.setOnSeekBarChangeListener(seekBarListener);
        // Consumes every touch that reaches the root, so it does not fall through to views beneath
        // the player page.
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        // Runs once after the first layout, when the image area has a real height, then removes
        // itself so later layouts do not resize the cover again.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                updateAlbumImageSize();
                rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }

    private void updateAlbumImageSize() {
        if (getActivity() == null) return;
        RelativeLayout imageLayout = (RelativeLayout) rootView.findViewById(R.id.rl_images);
        int rlHeight = imageLayout.getHeight();
        Log.i("BasePlayView", "rlHeight:" + rlHeight);
        int width = getResources().getDisplayMetrics().widthPixels;
        Log.i("BasePlayView", "width:" + width);
        int sideWidth;
        // The cover is square: 80% of the screen width if the image area is taller than that, else
        // 90% of the area's height. Example: a width of 1080 gives 864, so an area 1000 high
        // yields 864, while an area 800 high yields 720.
        if (rlHeight > width * 0.8f) {
            sideWidth = (int) (width * 0.8f);
        } else {
            sideWidth = (int) (rlHeight * 0.9f);
        }

        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) coverImage.getLayoutParams();
        lp.width = sideWidth;
        lp.height = sideWidth;
        coverImage.setLayoutParams(lp);
    }

    /**
     * Gate on tick-driven progress writes; it is cleared for the length of a thumb drag.
     */
    private boolean allowTickUpdate = true;

    private void setTickUpdateEnabled(boolean enabled) {
        allowTickUpdate = enabled;
    }

    SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress,
                                      boolean fromUser) {

        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // Tick updates stop before anything else, so the drag is protected even when there is
            // no device client; onStopTrackingTouch turns them back on.
            setTickUpdateEnabled(false);
            DeviceService sp = WAApplication.instance.getCurrentDeviceClient();
            if (sp == null) return;
            sp.refreshPositionInfo();
            sp.refreshTransportInfo();

            DeviceInfoExt deviceInfoExt = getDeviceInfoExt();
            if (deviceInfoExt != null) {
                // Both progress timers on the device info are flagged to refresh for the length of
                // the drag; onStopTrackingTouch clears the flags.
                deviceInfoExt.mProgressDelayedTimer.setRefreshTime(true);
                deviceInfoExt.mProgressAutoDelayedTimer.setRefreshTime(true);
            }

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

            long progress = progressSeekBar.getProgress();

            try {
                DeviceService sp = WAApplication.instance.getCurrentDeviceClient();
                if (sp == null) return;
                // Dropping the thumb at the maximum of a nonzero-length track skips to the next
                // track instead of seeking. On a 0 of 0 bar, progress and max are both 0, so it
                // seeks to 0.
                if (progress == progressSeekBar.getMax() && progress != 0) {
                    sp.next();
                } else {
                    sp.seekTo((int) progress);
                }
                sp.refreshPositionInfo();
                sp.refreshTransportInfo();
            } catch (Exception e) {

            } finally {
                // The finally block also runs on the early return when there is no device client.
                // It shows the dropped position in the label, re-enables tick updates, writes the
                // position locally, restarts the auto timer from now and clears both refresh
                // flags.
                timeTickText.setText(DlnaPlayerStatus.getTimeTick(progress));
                DeviceInfoExt deviceInfoExt = getDeviceInfoExt();
                setTickUpdateEnabled(true);
                if (deviceInfoExt != null) {
                    deviceInfoExt.setDlnaTickTimeByLocal(progress);
                    deviceInfoExt.mProgressAutoDelayedTimer.updateStartTime();
                    deviceInfoExt.mProgressAutoDelayedTimer.setRefreshTime(false);
                    deviceInfoExt.mProgressDelayedTimer.setRefreshTime(false);
                }
            }
        }
    };

    long lastTickTime = 0;
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            DeviceItem deviceItem = getCurrentDevic();
            // Clicks do nothing without a current device.
            if (deviceItem == null || v == null) return;
            DeviceInfoExt deviceInfoExt = deviceItem.devInfoExt;

            // The mode and more buttons have two roles: for podcasts they rewind and fast-forward,
            // and for SPOTIFY play they cycle the play mode forward or backward. In any other
            // state the click does nothing.
            if (v == modeButton) {
                if (isSpotifyPodcast()) {
                    rewind();
                } else if (isSpotifyPlay()) {
                    cycleLoopModeForward();
                }
            } else if (v == moreButton) {
                if (isSpotifyPodcast()) {
                    fastForward();
                } else if (isSpotifyPlay()) {
                    cycleLoopModeBackward();
                }
            } else if (v == prevButton) {
                // Previous is sent only while mPreviousDelayedTimer reports valid, and the timer
                // restarts each time it is sent; next has no such gate.
                if (!deviceItem.devInfoExt.mPreviousDelayedTimer.isValidate()) return;
                deviceItem.devInfoExt.mPreviousDelayedTimer.updateStartTime();
                WAApplication.instance.getUartClient().previous();
            } else if (v == nextButton) {
                WAApplication.instance.getUartClient().next();
            } else if (v == playButton) {
                DeviceItem curDev = deviceItem;
                if (curDev == null) return;
                // The pause/play timer restarts on every press, whatever the status.
                curDev.devInfoExt.mPausePlayDelayedTimer.updateStartTime();
                String dlnaPlayStatus = deviceInfoExt.getDlnaPlayStatus();
                // STOPPED and PAUSED_PLAYBACK send play, and PLAYING sends pause. Any other status
                // sends nothing and is written back unchanged. The predicted status is stored
                // locally and the icon is redrawn at once.
                if ("STOPPED".equals(dlnaPlayStatus)) {
                    dlnaPlayStatus = "PLAYING";
                    WAApplication.instance.getUartClient().play();
                } else if ("PLAYING".equals(dlnaPlayStatus)) {
                    dlnaPlayStatus = "PAUSED_PLAYBACK";
                    WAApplication.instance.getUartClient().pause();

                } else if ("PAUSED_PLAYBACK".equals(dlnaPlayStatus)) {
                    dlnaPlayStatus = "PLAYING";
                    WAApplication.instance.getUartClient().play();
                }
                deviceInfoExt.setDlnaPlayStatusByLocal(dlnaPlayStatus);
                updatePlayButton(deviceInfoExt);
            } else if (v == btnBack) {
                if (getActivity() instanceof MusicContentPagersActivity) {
                    ((MusicContentPagersActivity) getActivity()).showFragment(false);
                }
            } else if (v == listButton) {
                showPresetMode();
            } else if (v == btnCollapse) {
                BottomPlayPagerFragment.setPanelExpanded(getActivity(), false);
            } else if (v == titleText) {
                // With the selector on, this opens FragGlobalActivity in mode 1 with a slide-in
                // animation. Otherwise the host is cast to MusicContentPagersActivity to show the
                // device list, so this branch needs that host.
                if (AppConfig.sourceSelectorEnabled&&isSupportModeChange()) {
                    Intent intent = new Intent(getActivity(), FragGlobalActivity.class);

                    intent.putExtra(FragGlobalActivity.EXTRA_MODE, 1);
                    startActivityForResult(intent, 0);
                    getActivity().overridePendingTransition(R.anim.push_left_in, 0);
                } else {
                    MusicContentPagersActivity ma = (MusicContentPagersActivity) getActivity();
                    ma.showDeviceList(true);
                }
            } else if (v == coverImage) {
                // Launches the app whose package is named here if it is installed; otherwise it
                // opens that app's store page through a VIEW intent.
                Intent intent = WAApplication.instance.getApplicationContext()
                        .getPackageManager().getLaunchIntentForPackage("com.spotify.music");
                if (intent != null) {
                    startActivity(intent);
                } else {
                    intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=com.spotify.music");
                    intent.setData(uri);
                    startActivity(intent);
                }
            }
        }
    };


    private void fastForward() {
        WAApplication.instance.getUartClient().fastForward();
        // After sending fastForward, the local display advances 15 seek-bar units without waiting
        // for a status reply. The estimate is shown only while it stays below the bar's maximum;
        // for example, 100 becomes 115 on a 240 bar. Past the maximum, the label is left for the
        // next tick.
        long progress = progressSeekBar.getProgress();
        progress += 15;
        if (progress < progressSeekBar.getMax() || progress == 0) {
            timeTickText.setText(DlnaPlayerStatus.getTimeTick(progress));
            DeviceInfoExt deviceInfoExt = getDeviceInfoExt();
            if (deviceInfoExt != null) {
                deviceInfoExt.setDlnaTickTimeByLocal(progress);
            }
        }
    }

    private void rewind() {
        WAApplication.instance.getUartClient().rewind();
        // The reverse of fastForward: steps the display back 15 units and shows the estimate only
        // if it stays at or above 0, so a bar at 10 keeps its label.
        long progress = progressSeekBar.getProgress();
        progress -= 15;
        if (progress >= 0) {
            timeTickText.setText(DlnaPlayerStatus.getTimeTick(progress));
            DeviceInfoExt deviceInfoExt = getDeviceInfoExt();
            if (deviceInfoExt != null) {
                deviceInfoExt.setDlnaTickTimeByLocal(progress);
            }
        }
    }

    public void initHeader() {
        applyHeaderStyle();
    }

    private void setHeaderBackground(Drawable drawable) {
        // Nothing changes when either the drawable or the back button is missing.
        if (drawable == null) return;
        if (btnBack == null) return;
        btnBack.setBackground(drawable);
    }

    private void applyHeaderStyle() {
        applyHeaderBackground();
    }

    private void applyHeaderBackground() {
        if (btnBack != null) {
            // Clears the back button's text and gives it the play_home_back_select drawable,
            // skinned, then tinted with the theme's normal and pressed button colours when a
            // ColorStateList is produced.
            btnBack.setText("");
            Drawable bg = resources.getDrawable(R.drawable.play_home_back_select);
            bg = SkinStrings.applySkin(bg);

            ColorStateList csl = SkinStrings.createColorStateList(ThemeColors.buttonNormalColor, ThemeColors.buttonPressedColor);
            if (csl != null) {
                bg = SkinStrings.tintDrawable(bg, csl);
            }
            setHeaderBackground(bg);
        }
    }

    private void loadAlbumCover(final String url) {
        // A request for the same URL as the last one returns at once, so repeated refreshes do not
        // reload the cover.
        if (url != null && url.equals(currImageUrl)) {
            return;
        }
        // Clearing bshowDefault lets a later showDefaultCover run again after a real cover was
        // requested.
        bshowDefault = false;
        currImageUrl = url;
        // Memory caching and source disk caching are used, and the default cover serves as both
        // the placeholder and the error image.
        ImageLoadConfig config =
                ImageLoadConfig.parseBuilder(GlideMgtUtil.defConfig)
                        .setSkipMemoryCache(false)
                        .setAsBitmap(true)
                        .setDiskCacheStrategy(ImageLoadConfig.DiskCache.SOURCE)
                        .setPlaceHolderResId(getDefaultCoverResId())
                        .setErrorResId(getDefaultCoverResId())
                        .build();
        GlideMgtUtil.loadBitmap(getActivity().getApplicationContext(), url, config, new BitmapLoadingListener() {
            @Override
            public void onSuccess(Bitmap bitmap) {
                // A result is used only if its URL is still the current one. After loading A and
                // then B, a late result for A is dropped because currImageUrl is now B.
                if (TextUtils.equals(url, currImageUrl)) {
                    showCoverImage(bitmap, coverImage);
                }
            }

            @Override
            public void onError() {
                if (TextUtils.equals(url, currImageUrl)) {
                    showCoverImage(null, coverImage);
                }
            }
        });
    }

    private void showCoverImage(final Bitmap bitmap, final ImageView imageView) {
        if (imageView == null || getActivity() == null) return;
        // Listeners receive the bitmap (null on error) and a null blur background first. The view
        // change is posted to the handler, which shows the default cover image when bitmap is
        // null.
        notifyUpdateSongCover(bitmap);
        notifyUpdateBlurBackground(null);
        handler.post(new Runnable() {

            @Override
            public void run() {
                int id = getDefaultCoverResId();
                if (bitmap == null) {
                    ContentImageHelper.showDefaultImage(imageView, getActivity(), id);
                } else {
                    imageView.setImageBitmap(bitmap);
                }


            }
        });
    }

    private void setDrawableToView(int drawable, ImageView imageView) {
        // Ids of 0 or below, null views and null drawables are ignored; the drawable goes through
        // SkinStrings.applySkin before it is shown.
        if (drawable <= 0) return;
        if (imageView == null) return;
        Drawable dbg = resources.getDrawable(drawable);
        if (dbg == null) return;
        dbg = SkinStrings.applySkin(dbg);
        if (dbg == null) return;
        if (dbg != null) {
            imageView.setImageDrawable(dbg);
        }
    }

    private void setPlayButtonIcon(int id) {
        setDrawableToView(id, playButton);
    }

    private void setPrevButtonIcon(int id) {
        setDrawableToView(id, prevButton);
    }

    private void setNextButtonIcon(int id) {
        setDrawableToView(id, nextButton);
    }


    private void updatePlayModeButtons(DeviceInfoExt deviceInfoExt) {
        if (modeButton == null || moreButton == null) return;
        // For upnp_version 1005 and above, modes 0 to 5 each map to a shuffle and repeat icon
        // pair; below that, only 0, 2, 3 and 4 have pairs. Any other mode, including 1 and 5 on
        // older versions, is reset locally to 0 and drawn as mode 0.
        int mode = deviceInfoExt.getDlnaPlayMode();
        if (deviceInfoExt.upnp_version >= 1005) {
            switch (mode) {
                case 0:
                    setPlayModeIcons(R.drawable.icon_playtrl_cvtshuffle, false, R.drawable.icon_playtrl_cvtlooplist_spotify, true);
                    break;
                case 1:
                    setPlayModeIcons(R.drawable.icon_playtrl_cvtshuffle, false, R.drawable.icon_playtrl_cvtloopsingle_spotify, true);
                    break;
                case 2:
                    setPlayModeIcons(R.drawable.icon_playtrl_cvtshuffle_spotify, true, R.drawable.icon_playtrl_cvtlooplist_spotify, true);
                    break;
                case 3:
                    setPlayModeIcons(R.drawable.icon_playtrl_cvtshuffle_spotify, true, R.drawable.icon_playtrl_cvtlooplist, false);
                    break;
                case 4:
                    setPlayModeIcons(R.drawable.icon_playtrl_cvtshuffle, false, R.drawable.icon_playtrl_cvtlooplist, false);
                    break;
                case 5:
                    setPlayModeIcons(R.drawable.icon_playtrl_cvtshuffle_spotify, true, R.drawable.icon_playtrl_cvtloopsingle_spotify, true);
                    break;
                default:
                    deviceInfoExt.setDlnaPlayModeByLocal(0);
                    setPlayModeIcons(R.drawable.icon_playtrl_cvtshuffle, false, R.drawable.icon_playtrl_cvtlooplist_spotify, true);
                    break;
            }
        } else {
            if (mode == 0) {
                setPlayModeIcons(R.drawable.icon_playtrl_cvtshuffle, false, R.drawable.icon_playtrl_cvtlooplist_spotify, true);
            } else {
                switch (mode) {
                    case 2:
                        setPlayModeIcons(R.drawable.icon_playtrl_cvtshuffle_spotify, true, R.drawable.icon_playtrl_cvtlooplist_spotify, true);
                        break;
                    case 3:
                        setPlayModeIcons(R.drawable.icon_playtrl_cvtshuffle_spotify, true, R.drawable.icon_playtrl_cvtlooplist, false);
                        break;
                    case 4:
                        setPlayModeIcons(R.drawable.icon_playtrl_cvtshuffle, false, R.drawable.icon_playtrl_cvtlooplist, false);
                        break;
                    default:
                        deviceInfoExt.setDlnaPlayModeByLocal(0);
                        setPlayModeIcons(R.drawable.icon_playtrl_cvtshuffle, false, R.drawable.icon_playtrl_cvtlooplist_spotify, true);
                        break;
                }
            }

        }
    }

    /**
     * Synchronized on the fragment, so the two cycle methods never interleave. At 1005 and above,
     * the forward cycle swaps mode 0 with 2, 1 with 5 and 3 with 4. Below 1005 it swaps 0 with 2
     * and 3 with 4, and any other mode is sent unchanged. The result is sent to the device, stored
     * locally and drawn at once.
     */
    synchronized void cycleLoopModeForward() {
        DeviceInfoExt deviceInfoExt = getDeviceInfoExt();
        if (deviceInfoExt == null) return;
        deviceInfoExt.mLoopModeDelayedTimer.updateStartTime();
        int mode = deviceInfoExt.getDlnaPlayMode();

        if (deviceInfoExt.upnp_version >= 1005) {
            switch (mode) {
                case 0:
                    mode = 2;
                    break;
                case 1:
                    mode = 5;
                    break;
                case 2:
                    mode = 0;
                    break;
                case 3:
                    mode = 4;
                    break;
                case 4:
                    mode = 3;
                    break;
                case 5:
                    mode = 1;
                    break;
                default:
                    break;

            }
        } else {
            if (mode == 0) {
                mode = 2;
            } else {
                switch (mode) {
                    case 2:
                        mode = 0;
                        break;
                    case 3:
                        mode = 4;
                        break;
                    case 4:
                        mode = 3;
                        break;

                    default:
                        break;

                }
            }

        }
        deviceInfoExt.mLoopModeDelayedTimer.updateStartTime();
        WAApplication.instance.getUartClient().setPlayMode(mode);
        deviceInfoExt.setDlnaPlayModeByLocal(mode);
        updatePlayModeButtons(deviceInfoExt);
    }

    /**
     * At 1005 and above, the backward cycle walks 0 to 1 to 4 to 0 and 2 to 5 to 3 to 2. Below
     * 1005 it swaps 0 with 4 and 2 with 3, and leaves other modes unchanged. Example: mode 2 on a
     * 1005 device becomes 5.
     */
    synchronized void cycleLoopModeBackward() {
        DeviceInfoExt deviceInfoExt = getDeviceInfoExt();
        if (deviceInfoExt == null) return;
        deviceInfoExt.mLoopModeDelayedTimer.updateStartTime();
        int mode = deviceInfoExt.getDlnaPlayMode();

        if (deviceInfoExt.upnp_version >= 1005) {
            switch (mode) {
                case 0:
                    mode = 1;
                    break;
                case 1:
                    mode = 4;
                    break;
                case 2:
                    mode = 5;
                    break;
                case 3:
                    mode = 2;
                    break;
                case 4:
                    mode = 0;
                    break;
                case 5:
                    mode = 3;
                    break;
                default:
                    break;

            }

        } else {
            if (mode == 0) {
                mode = 4;
            } else {
                switch (mode) {
                    case 2:
                        mode = 3;
                        break;
                    case 3:
                        mode = 2;
                        break;
                    case 4:
                        mode = 0;
                        break;
                    default:
                        break;

                }
            }
        }
        deviceInfoExt.mLoopModeDelayedTimer.updateStartTime();
        WAApplication.instance.getUartClient().setPlayMode(mode);
        deviceInfoExt.setDlnaPlayModeByLocal(mode);
        updatePlayModeButtons(deviceInfoExt);
    }


    /**
     * A true flag sets the raw drawable directly; false routes it through setDrawableToView, which
     * skins it.
     */
    private void setPlayModeIcons(int shuffle, boolean shuffleUseFixedDrawable, int repeat, boolean repeatUseFixedDrawable) {
        if (shuffleUseFixedDrawable) modeButton.setImageDrawable(resources.getDrawable(shuffle));
        else setDrawableToView(shuffle, modeButton);

        if (repeatUseFixedDrawable) moreButton.setImageDrawable(resources.getDrawable(repeat));
        else setDrawableToView(repeat, moreButton);
    }

    @Override
    public void update(Observable observable, Object data) {
        // Device info is captured once per message. Album-info, seek-time, play-status and alias
        // messages each post only their matching partial update to the handler. Volume and cover
        // messages are ignored, any other type posts a full refresh, and data that is not an
        // AlbumMessage is ignored.
        if(getActivity()==null) return;
        if (handler == null) return;
        final DeviceInfoExt deviceInfo = getDeviceInfoExt();
        if (deviceInfo == null) return;
        if (data instanceof AlbumMessage) {
            MessageAlbumType messageType = ((AlbumMessage) data).getType();
            if (messageType.equals(MessageAlbumType.TYPE_UPDATE_ALBUMINFO)) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        updateTrackInfo(deviceInfo, "from onUpdate");
                    }
                });
                return;
            }

            if (messageType.equals(MessageAlbumType.TYPE_UPDATE_SEEKTIME)) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        updateProgress(deviceInfo);
                    }
                });
            } else if (messageType.equals(MessageAlbumType.TYPE_UPDATE_PLAYSTATUS)) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        updatePlayButton(deviceInfo);
                    }
                });
            } else if (messageType.equals(MessageAlbumType.TYPE_UPDATE_VOLUME)) {
                // volume changes are not shown on this view
            } else if (messageType.equals(MessageAlbumType.TYPE_UPDATE_ALIAS)) {

                // Alias changes redraw this title and ask the header and bottom bar to refresh
                // theirs.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        refreshHeaderTitle();
                        if (getActivity() != null) {
                            getActivity().sendBroadcast(new Intent("ct header alias"));
                            getActivity().sendBroadcast(new Intent("bottom alias"));
                        }
                    }
                });
            } else if (messageType.equals(MessageAlbumType.TYPE_UPDATE_COVER) || messageType.equals(MessageAlbumType.TYPE_UPDATE_COVER_COMMON_BLURBG)) {
                // do nothing
            } else {

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        AppLogger.log("PLAYER-UI", "SpotifyPlayControlFragment update updateUIAll");
                        refreshAllUI();
                    }
                });
            }
        }
    }

    private void showDefaultCover() {
        // Runs at most once until loadAlbumCover clears bshowDefault, so consecutive empty-track
        // refreshes do not repost. currImageUrl is reset so the next real URL, even a repeat of
        // the earlier one, is loaded.
        if (bshowDefault) return;
        bshowDefault = true;
        currImageUrl = "";
        AppLogger.log("BasePlayView", "showDefCover");
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (coverImage != null) {
                    coverImage.setImageResource(getDefaultCoverResId());
                }
            }
        });
        notifyUpdateBlurBackground(null);
    }

    private void showPresetMode() {
        if(getActivity()==null) return;
        DeviceItem mDevice = getCurrentDevic();
        // Describes the current queue as a SPOTIFY source. The title is the album info's subid,
        // the queue name is that subid followed by the local formatted time, and the image is the
        // album-art URI; search fields are zeroed. The current device is dereferenced, so one must
        // be present.
        final PresetModeItem item = new PresetModeItem();
        item.activity = getActivity();
        item.parent = rootView;
        item.search_id = 0;
        item.searchUrl = "";
        item.title = mDevice.devInfoExt.albumInfo.subid;
        item.search_page = 0;
        item.page_count = 0;
        item.strImgUrl = mDevice.devInfoExt.albumInfo.albumArtURI;
        item.albumlist = null;
        item.queueName = mDevice.devInfoExt.albumInfo.subid + PresetModeItem.getLocalFormatTime();
        item.sourceType = "SPOTIFY";
        item.isRadio = false;
        new PresetManager().showPresetView(item);
    }

    public int getDefaultCoverResId() {
        // Serves as the placeholder, error and default cover image, so changing it changes all
        // three.
        return R.drawable.audioplay_playhome_001_spotify;
    }
}
