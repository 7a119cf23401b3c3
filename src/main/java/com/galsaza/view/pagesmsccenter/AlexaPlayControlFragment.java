/*
 * Drives the full-screen playback controller for Alexa and Pandora sources. It reads the selected
 * device's DeviceInfoExt and paints the header, track texts, progress, volume, source logos,
 * transport-button states and cover art. Updates arrive on two paths: broadcast intents,
 * registered only between onResume and onPause, and AlbumInfoNotifier messages, observed between
 * onCreate and onDestroy and reposted to the handler. updateUIAll is the full-refresh entry that
 * runs every per-area update in a fixed order. User input flows back through clickListener,
 * seekListener and volumeListener to the device client, often writing the new state locally first
 * so the UI changes before the device reports back.
 */
package com.galsaza.view.pagesmsccenter;

import android.app.Activity;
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
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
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
import com.views.view.CircleImageView;
import com.views.view.images.BitmapBlurrer;
import com.galsaza.action.SlaveDeviceApi;
import com.galsaza.action.log.AppLogger;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.DeviceInfoExt;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.DlnaPlayerStatus;
import com.galsaza.model.albuminfo.AlbumInfoNotifier;
import com.galsaza.model.albuminfo.AlbumMessage;
import com.galsaza.model.albuminfo.MessageAlbumType;
import com.galsaza.model.alexa.AlexaAlbumInfo;
import com.galsaza.qasplayer.R;
import com.galsaza.service.DeviceGroupManager;
import com.galsaza.service.DeviceService;
import com.galsaza.service.delayvolume.DelayVolumeListener;
import com.galsaza.service.delayvolume.DelayVolumeSeekBarListener;
import com.galsaza.utils.StringUtils2;
import com.galsaza.utils.ViewUtils;
import com.galsaza.utils.statusbar.NavigationBarHelper;
import com.galsaza.view.pagesmsccontent.BottomPlayPagerFragment;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.banner.ContentImageHelper;
import com.galsaza.view.pagesmsccontent.globalactivity.FragGlobalActivity;

import config.AppConfig;
import config.ThemeColors;

import java.util.Observable;
import java.util.Observer;

/**
 * Implements Observer so AlbumInfoNotifier can push typed AlbumMessage objects into update().
 * Those messages duplicate several of the broadcast paths handled by updateReceiver.
 */
public class AlexaPlayControlFragment extends BasePlayFragment implements Observer {
    private View rootView;
    private Button collapseButton;
    private Button backButton;
    private TextView titleView;
    private RelativeLayout songTimeBoxView;
    private SeekBar seekTimeBar;
    private TextView timeTickView;
    private TextView timeTotalView;
    private ImageView songModeView;
    private ImageView favoriteView;
    private ImageView songPrevView;
    private ImageView songPlayView;
    private ImageView songNextView;
    private ImageView songMoreView;
    private ImageView songListView;

    /**
     * Assigned in initViews; no method in this class reads it afterwards.
     */
    private RelativeLayout imagesLayout = null;
    /**
     * Sized in updateCoverSize to the full cover size and started, paused or cancelled together
     * with circleCoverView by updateCoverRotation.
     */
    private CircleImageView rotateCoverView = null;
    /**
     * Receives the loaded album bitmap while coverState is 0, and is sized to 65% of
     * rotateCoverView.
     */
    private CircleImageView circleCoverView = null;
    /**
     * Becomes the cover target only when coverState is 1 or 2; showCover hides it.
     */
    private ImageView ihrImageView = null;
    /**
     * Blurred copy of the cover, filled by updateBlurBackground from BlurThread or with a
     * placeholder on load error.
     */
    private ImageView shadowView;
    private ImageView shadowPercentView;
    private TextView radioNameView = null;
    private LinearLayout contentLayout;
    private TextView singerNameView;
    private TextView songNameView;
    private ImageView subSourceView;

    private LinearLayout volumeBoxLayout;
    private ImageView volumeBarView;
    private SeekBar volumeSeekBar;

    /**
     * Taken from the application in onCreate so it is set before onCreateView; initSeekBarStyle,
     * the dimension lookups and the background helpers all dereference it.
     */
    Resources resources = null;
    /**
     * Recomputed in updateUIAll from the device's dueros_ver and the config flag, and kept
     * unchanged when no current device exists. When set it enables every transport button and
     * selects its own source logo.
     */
    private boolean duerosEnabled;
    private boolean tvsEnabled;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Paired with deleteObserver in onDestroy so the notifier stops calling update() on this
        // fragment and stops holding a reference to it.
        AlbumInfoNotifier.getInstance().addObserver(this);
        resources = WAApplication.instance.getResources();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AlbumInfoNotifier.getInstance().deleteObserver(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        // The inflated view is cached across view recreation. On reuse it is detached from its old
        // parent first, because a View can have only one parent and adding it to the new container
        // would otherwise throw.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_alexa_play_view, null);
        } else {
            if (rootView.getParent() != null) {
                ViewGroup parent = (ViewGroup) rootView.getParent();
                if (parent != null) parent.removeView(rootView);
            }
        }

        // Order matters: initViews fills the view fields that bindListeners and initCoverViews
        // then dereference. All three run again on every onCreateView, even when rootView is
        // reused.
        initViews();
        bindListeners();
        initCoverViews();
        return rootView;
    }

    /**
     * Guards against registering twice or unregistering a receiver that is not registered, which
     * throws IllegalArgumentException.
     */
    boolean receiverRegistered = false;

    @Override
    public void onResume() {
        super.onResume();

        // The trailing and doubled spaces are part of the action names. They must match the
        // sending side character for character, or the broadcast never reaches this receiver.
        if (!receiverRegistered) {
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

            // Registered on the hosting activity and removed in onPause, so broadcasts are
            // received only while the fragment is resumed.
            getActivity().registerReceiver(updateReceiver, filter);
            receiverRegistered = true;
        }

        AppLogger.log("MUZO-UI", "IHeartRadioPlayView OnReume updateUIAll");

        // A full refresh is needed because broadcasts sent while the fragment was paused are not
        // replayed.
        updateUIAll("OnReume");
    }

    @Override
    public void onPause() {
        super.onPause();

        if (receiverRegistered) {
            getActivity().unregisterReceiver(updateReceiver);
            receiverRegistered = false;
        }
    }

    /**
     * Routes each broadcast to the smallest sufficient update. Actions without a dedicated branch
     * fall through to a full updateUIAll.
     */
    BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context arg0, Intent arg1) {
            String curAction = arg1.getAction();
            // While the bottom panel animates, every broadcast is dropped, including the
            // skip-limit toast, so the views are not repainted mid-transition.
            if (BottomPlayPagerFragment.panelTransitioning)
                return;
            // The toast shows only when the intent's uuid equals the selected device's uuid and a
            // hint is present. This branch does not return, so it continues into a full
            // updateUIAll below.
            if (curAction.equals("alexa pandora skip limit")) {
                DeviceItem selDevice = WAApplication.instance.selectedDevice;
                String skipMsg = arg1.getStringExtra("skip_limit_hint");
                String uuid = arg1.getStringExtra("uuid");
                if (uuid != null && selDevice != null && uuid.equals(selDevice.uuid) && skipMsg != null) {
                    WAApplication.instance.showToast(getActivity(), true, skipMsg);
                }
            } else if (curAction.equals("play controller volume bar hide")) {
                hideVolumeBox();
                return;
            } else if (curAction.equals("volume button open and update infos")) {
                return;
            } else if (curAction.equals("mute update ")) {
                onMuteUpdate(getDeviceInfoExt());
                return;
            }

            // From here on, device info is required. A tick update refreshes only the progress row
            // and a volume update only the volume bar; everything else repaints the whole view.
            DeviceInfoExt deviceInfoExt = getDeviceInfoExt();
            if (deviceInfoExt == null) return;

            if (curAction.equals("tick time update ")) {
                updateProgress(deviceInfoExt);
            } else if (curAction.equals("volume update ")) {
                updateVolume(deviceInfoExt);
            } else {
                AppLogger.log("MUZO-UI", "AlexaPlayControl BroadcastReceiver updateUIAll");
                updateUIAll("BroadcastReceiver");
            }
        }
    };

    /**
     * Cancels any pending auto-hide first, so a timer from an earlier opening cannot close a box
     * that was just reopened. Opening schedules a hide after 5000 ms. A box in the INVISIBLE state
     * matches neither branch and is left alone.
     */
    private void toggleVolumeBox() {
        handler.removeCallbacks(hideVolumeRunnable);
        if (volumeBoxLayout.getVisibility() == View.VISIBLE) {
            volumeBoxLayout.setVisibility(View.GONE);
            setMoreBackground(R.drawable.select_icon_playtrl_cvtmore_vol);
        } else if (volumeBoxLayout.getVisibility() == View.GONE) {
            volumeBoxLayout.setVisibility(View.VISIBLE);
            setMoreBackground(R.drawable.audioplay_playhome_016_highlighted_an);
            handler.postDelayed(hideVolumeRunnable, 5000);
        }
    }

    /**
     * Hides immediately and drops the pending timer, restoring the default "more" icon.
     */
    private void hideVolumeBox() {
        handler.removeCallbacks(hideVolumeRunnable);
        volumeBoxLayout.setVisibility(View.GONE);
        setMoreBackground(R.drawable.select_icon_playtrl_cvtmore_vol);
    }

    /**
     * Can run before onCreateView, hence the null check on volumeBoxLayout. The refresh is delayed
     * by 200 ms after the page becomes visible, and updateUIAll itself returns if the fragment has
     * no activity by then.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    AppLogger.log("MUZO-UI", "IHeartRadioPlayView setUserVisibleHint updateUIAll");
                    updateUIAll("setUserVisibleHint");
                }
            }, 200);
        }
        // The volume box is hidden on both becoming visible and becoming hidden, once it exists.
        if (volumeBoxLayout != null) hideVolumeBox();
    }

    /**
     * Full repaint. It bails out when detached, when there is no device info, or when albumInfo is
     * not an AlexaAlbumInfo. It hands off to another play view for non-Alexa sources when
     * AppConfig.switchNonAlexaPlayView is set.
     */
    private void updateUIAll(String callee) {
        if (getActivity() == null) return;

        AppLogger.log("BasePlayView", Second_Tag + " updateUIAll " + callee);

        DeviceInfoExt deviceInfoExt = getDeviceInfoExt();
        if (deviceInfoExt == null) {
            AppLogger.log("BasePlayView", Second_Tag + " updateUIAll --- deviceInfoExt == null");
            return;
        }

        // For a non-Alexa/Pandora source with the switch on, nothing is painted here;
        // BottomPlayPagerFragment is asked to show the matching play control instead.
        if (!deviceInfoExt.isAlexaOrPandora() && AppConfig.switchNonAlexaPlayView) {
            AppLogger.log("BasePlayView", Second_Tag + " updateUIAll --- is not AlexaOrPandora");
            BottomPlayPagerFragment.showPlayControlFragment(getActivity(), deviceInfoExt);
            return;
        }

        // updateTrackInfo casts albumInfo to read radioname, and updateControlsEnabled reads
        // controls, so both depend on this type check.
        if (!(deviceInfoExt.albumInfo instanceof AlexaAlbumInfo)) {
            AppLogger.log("BasePlayView", Second_Tag + " updateUIAll --- deviceInfoExt.albumInfo is not AlexaAlbumInfo");
            return;
        }

        // Asks the header and the bottom bar to refresh their device alias text.
        if (getActivity() != null) {
            getActivity().sendBroadcast(new Intent("ct header alias"));
            getActivity().sendBroadcast(new Intent("bottom alias"));
        }

        // These flags must be set before updateControlsEnabled and updateSubSourceIcon, which both
        // read them.
        DeviceItem deviceItem = getCurrentDevic();
        if (deviceItem != null) {
            duerosEnabled = !TextUtils.isEmpty(deviceItem.devStatus.dueros_ver) && AppConfig.duerosSupported;
            tvsEnabled = !TextUtils.isEmpty(deviceItem.devStatus.tvs_ver) && AppConfig.tvsSupported;
        }
        updateHeaderTitle();
        updateTrackInfo(deviceInfoExt, "onResume");
        updateProgress(deviceInfoExt);
        updateVolume(deviceInfoExt);
        updateControlsEnabled(deviceInfoExt);
        updateSubSourceIcon(deviceInfoExt);
        updatePlayStatus(deviceInfoExt);
        // resetCoverState sets coverState to 0 before updateSongCover runs, so loadSongCover
        // targets circleCoverView. With coverState still -1 the target would be null and
        // updateCoverImage would skip the cover.
        resetCoverState();
        updateSongCover(deviceInfoExt);
        setDeviceUUID(deviceInfoExt.getDeviceUUID());
    }

    /**
     * Chooses between two header layouts. In mode-change mode the title is an empty, wrap-width
     * button with a skin background. Otherwise it is a fixed-width label showing the group name,
     * inside a header of fixed height.
     */
    private void updateHeaderTitle() {
        if (titleView == null || getActivity() == null) return;

        // The casts below require the title to sit in a RelativeLayout and the header in a
        // LinearLayout in frag_alexa_play_view.
        View topLayout = rootView.findViewById(R.id.play_view_header);
        if (AppConfig.modeChangeEnabled && isSupportModeChange()) {
            titleView.setText("");
            Drawable background = SkinStrings.getSkinDrawable(WAApplication.instance, 0, "select_audioplay_playhome_005");
            if (background != null) {
                titleView.setBackground(background);
            }

            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) titleView.getLayoutParams();
            params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            titleView.setLayoutParams(params);

            LinearLayout.LayoutParams topParams = (LinearLayout.LayoutParams) topLayout.getLayoutParams();
            topParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            topLayout.setLayoutParams(topParams);
        } else {
            titleView.setBackground(null);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) titleView.getLayoutParams();
            // Fixed sizes come from the width_150 and width_40 dimensions, undoing the
            // WRAP_CONTENT set by the other branch.
            params.width = resources.getDimensionPixelSize(R.dimen.width_150);
            titleView.setLayoutParams(params);

            LinearLayout.LayoutParams topParams = (LinearLayout.LayoutParams) topLayout.getLayoutParams();
            topParams.height = resources.getDimensionPixelSize(R.dimen.width_40);
            topLayout.setLayoutParams(topParams);

            DeviceItem deviceItem = getCurrentDevic();
            if (deviceItem == null) {
                titleView.setText("");
                return;
            }
            String groupName = deviceItem.getGroupName();
            titleView.setText(groupName);
        }
    }

    /**
     * Writes the song, artist and radio/album texts and toggles the sub-source, favorite and list
     * icons. The callers string is not read.
     */
    private void updateTrackInfo(DeviceInfoExt deviceInfoExt, String callers) {
        if (getActivity() == null) return;
        if (!(deviceInfoExt.albumInfo instanceof AlexaAlbumInfo)) return;

        // The three icons are hidden only when the track source is empty and the play medium is
        // empty, "UNKNOWN" or "NONE"; any other combination shows them.
        if (StringUtils2.isStrEmpty(deviceInfoExt.getDlnaTrackSource()) &&
                (StringUtils2.isStrEmpty(deviceInfoExt.getDlnaPlayMedium()) || deviceInfoExt.getDlnaPlayMedium().equals("UNKNOWN") || deviceInfoExt.getDlnaPlayMedium().equals("NONE"))) {
            subSourceView.setVisibility(View.INVISIBLE);
            favoriteView.setVisibility(View.INVISIBLE);
            songListView.setVisibility(View.INVISIBLE);
        } else {
            subSourceView.setVisibility(View.VISIBLE);
            favoriteView.setVisibility(View.VISIBLE);
            songListView.setVisibility(View.VISIBLE);
        }

        // An empty new title keeps the previous song's texts when remainPreSongInfo returns true.
        // ALEXA_AUDIBLE is the exception and always repaints; the medium is trimmed and
        // upper-cased so " alexa_audible" also counts.
        if (deviceInfoExt.albumInfo.title.isEmpty() && remainPreSongInfo(deviceInfoExt) && !deviceInfoExt.getDlnaPlayMedium().trim().toUpperCase().equals("ALEXA_AUDIBLE")) {
            return;
        }

        if (songNameView != null) {
            String strTitle = deviceInfoExt.albumInfo.title;
            // Placeholder titles "unknown" or "un_known", in any case, are shown as blank text.
            if (strTitle.equalsIgnoreCase("unknown") || strTitle.equalsIgnoreCase("un_known"))
                strTitle = "";
            songNameView.setText(strTitle);
        }

        if (singerNameView != null) {
            String strTrackSource = deviceInfoExt.getDlnaTrackSource();
            String strArtist = deviceInfoExt.albumInfo.artist;
            // For any track source containing SIRIUSXM (case-insensitive) the artist line is
            // blanked.
            if (strTrackSource.toUpperCase().contains("SIRIUSXM")) {
                strArtist = "";
            }
            singerNameView.setText(strArtist);
        }

        // For example, radioname "UNKNOWN" and album "Rock &amp; Roll" become blank, then fall
        // back to the album. Html.fromHtml renders that as "Rock & Roll".
        if (radioNameView != null) {
            // search order: RadioName -> album
            String strTitle = ((AlexaAlbumInfo) deviceInfoExt.albumInfo).radioname;
            if (strTitle.equalsIgnoreCase("unknown") || strTitle.equalsIgnoreCase("un_known"))
                strTitle = "";

            if (strTitle.isEmpty()) {
                strTitle = deviceInfoExt.albumInfo.album;
                if (strTitle.equalsIgnoreCase("unknown") || strTitle.equalsIgnoreCase("un_known"))
                    strTitle = "";
            }

            radioNameView.setText(Html.fromHtml(strTitle));
        }
    }

    /**
     * Updates the elapsed/total labels and the seek bar from device tick and total time, and hides
     * the row for Kindle Books. Values are still written even while the row is hidden.
     */
    private void updateProgress(DeviceInfoExt deviceInfoExt) {
        if (deviceInfoExt == null || timeTotalView == null || timeTickView == null || seekTimeBar == null
                || getActivity() == null) {
            return;
        }

        if (deviceInfoExt.getDlnaTrackSource().toUpperCase().contains("Kindle Books".toUpperCase())) {
            songTimeBoxView.setVisibility(View.INVISIBLE);
        } else {
            songTimeBoxView.setVisibility(View.VISIBLE);
        }

        long totalTime = deviceInfoExt.getDlnaTotalTime();
        long curTime = deviceInfoExt.getDlnaTickTime();
        String tickString = timeTickView.getText().toString();
        String totalString = timeTotalView.getText().toString();

        // Equal values collapse to zero: a finished track reported as 215/215, or an idle 0/0,
        // shows zero time and sets the bar max to 0.
        if (totalTime == curTime) {
            curTime = 0;
            totalTime = 0;
        }
        // A tick past the total, such as 30 against 20, is also treated as unknown and reset to
        // 0/0.
        if (curTime > totalTime) {
            totalTime = curTime = 0;
        }

        timeTotalView.setText(DlnaPlayerStatus.getTimeTotal(totalTime));
        seekTimeBar.setMax((int) totalTime);
        timeTickView.setText(DlnaPlayerStatus.getTimeTick(curTime));
        // While the user drags, progressSyncEnabled is false so device ticks do not move the
        // thumb. diff is bar minus device. The bar is reset when it is at or behind the device, or
        // more than 2 ahead. Bar 52 and device 50 give diff 2, left alone; bar 55 and device 50
        // give 5, reset to 50; bar 48 and device 50 give -2, reset to 50.
        if (progressSyncEnabled) {
            int diff = (int) (seekTimeBar.getProgress() - curTime);
            if (diff <= 0 || diff > 2)
                seekTimeBar.setProgress((int) curTime);
        }
    }

    /**
     * Copies the device's current volume straight into the volume bar. Callers always pass
     * non-null device info.
     */
    private void updateVolume(DeviceInfoExt deviceInfoExt) {
        if (getActivity() == null) return;

        if (volumeSeekBar != null) {
            volumeSeekBar.setProgress(deviceInfoExt.getDlnaCurrentVolume());
        }
    }

    private void onMuteUpdate(DeviceInfoExt deviceInfoExt) {
    }

    /**
     * Seek, favorite and list are always disabled first. Only Pandora and the Alexa media then
     * change the transport buttons; other media leave play, prev and next in their previous
     * states.
     */
    private void updateControlsEnabled(DeviceInfoExt deviceInfoExt) {
        if (deviceInfoExt == null) return;
        seekTimeBar.setEnabled(false);
        favoriteView.setEnabled(false);
        songListView.setEnabled(false);
        String mediumString = deviceInfoExt.getDlnaPlayMedium();
        // Pandora allows play and next, never previous.
        if (mediumString.equals("ALEXA_PANDORA")) {
            songNextView.setEnabled(true);
            songPrevView.setEnabled(false);
            songPlayView.setEnabled(true);
        } else if ((mediumString.equals("ALEXA") || mediumString.equals("ALEXA_AUDIBLE"))
                && (deviceInfoExt.albumInfo instanceof AlexaAlbumInfo)) {
            // A device reporting a DuerOS or TVS version with support enabled skips the bitmask
            // and enables all three buttons.
            if (duerosEnabled || tvsEnabled) {
                songPlayView.setEnabled(true);
                songPrevView.setEnabled(true);
                songNextView.setEnabled(true);
                return;
            }
            // controls is a bitmask read through isControlSupported: bit 0 play, bit 2 previous,
            // bit 4 next. For example, 5 (binary 101) enables play and previous and disables next.
            // A negative value disables all three.
            int controls = ((AlexaAlbumInfo) deviceInfoExt.albumInfo).controls;
            AppLogger.log("BasePlayView", "controls: " + controls);
            if (controls >= 0) {
                songPlayView.setEnabled(isControlSupported(controls, 0));
                songPrevView.setEnabled(isControlSupported(controls, 2));
                songNextView.setEnabled(isControlSupported(controls, 4));
            } else {
                songPlayView.setEnabled(false);
                songPrevView.setEnabled(false);
                songNextView.setEnabled(false);
            }
            // Audible, Kindle Books and Alexa always allow play/pause
            if (mediumString.equals("ALEXA_AUDIBLE")
                    || deviceInfoExt.getDlnaTrackSource().toUpperCase().contains("Kindle Books".toUpperCase())
                    || mediumString.equals("ALEXA")) {
                songPlayView.setEnabled(true);
            }
        }
    }

    /**
     * Paints the small sub-source logo from the play medium and track source, then the main source
     * logo.
     */
    private void updateSubSourceIcon(DeviceInfoExt deviceInfoExt) {
        if (subSourceView == null || deviceInfoExt == null) return;
        int sourceIcon = getSourceLogoResId(deviceInfoExt);
        setSubSourceBackground(sourceIcon, deviceInfoExt);
        updateSourceLogo(deviceInfoExt);
    }

    /**
     * Logo priority: DuerOS, then TVS, then a Deezer track source, then the default. If the skin
     * returns no drawable, the previous background stays.
     */
    private void updateSourceLogo(DeviceInfoExt deviceInfoExt) {
        ImageView sourceView = (ImageView) rootView.findViewById(R.id.vsource);
        String trackSource = deviceInfoExt.getDlnaTrackSource();
        if (sourceView != null) {
            String s = "sourcemanage_sourcehome_023_selected";
            if (duerosEnabled) {
                s = "sourcemanage_sourcehome_034";
            } else if (tvsEnabled) {
                s = "sourcemanage_sourcehome_030_selected";
            } else if (trackSource != null && trackSource.toUpperCase().contains("Deezer".toUpperCase())) {
                s = "sourcemanage_sourcehome_023_selected_blue";
            }
            Drawable bg = SkinStrings.getSkinDrawable(WAApplication.instance, 0, s);
            if (bg != null) {
                sourceView.setBackground(bg);
            }
        }
    }

    /**
     * Maps play status to the play icon and, when cover rotation is enabled, to a rotation
     * command: STOPPED cancels (3), PLAYING starts (1), PAUSED_PLAYBACK pauses (2), and unknown
     * statuses reset (4).
     */
    private void updatePlayStatus(DeviceInfoExt deviceInfoExt) {
        if (deviceInfoExt == null || songPlayView == null) {
            setPlayBackground(R.drawable.select_icon_playtrl_cvtpaused);
            return;
        }

        String strStatus = deviceInfoExt.getDlnaPlayStatus();
        if (strStatus != null && strStatus.length() > 0) {
            if (strStatus.equals("STOPPED")) {
                setPlayBackground(R.drawable.select_icon_playtrl_cvtpaused);
                if (AppConfig.coverRotationEnabled) updateCoverRotation(3);
            } else if (strStatus.equals("PLAYING")) {
                setPlayBackground(R.drawable.select_icon_playtrl_cvtplay);
                if (AppConfig.coverRotationEnabled) updateCoverRotation(1);
            } else if (strStatus.equals("PAUSED_PLAYBACK")) {
                setPlayBackground(R.drawable.select_icon_playtrl_cvtpaused);
                if (AppConfig.coverRotationEnabled) updateCoverRotation(2);
            } else if (strStatus.equals("TRANSITIONING")) {

            } else {
                setPlayBackground(R.drawable.select_icon_playtrl_cvtpaused);
                if (AppConfig.coverRotationEnabled) updateCoverRotation(4);
            }
            setPrevBackground(R.drawable.select_icon_playtrl_cvtprev);
        } else {
            setPlayBackground(R.drawable.select_icon_playtrl_cvtpaused);
        }
    }

    /**
     * Puts the view back into the circular-cover layout; this must run before updateSongCover
     * picks its target.
     */
    private void resetCoverState() {
        showCover();
    }

    /**
     * Alexa/Pandora sources load cover art. Other sources only clear listeners' cover, and only
     * when title, artist and album are all empty; otherwise nothing changes.
     */
    private void updateSongCover(DeviceInfoExt deviceInfoExt) {
        AppLogger.log("BasePlayView", "updateSongCover");

        if (deviceInfoExt.isAlexaOrPandora()) {
            AppLogger.log("BasePlayView", "updateSongCover --- isAlexaOrPandora : [" + deviceInfoExt.albumInfo.albumArtURI + "]");
            loadSongCover(deviceInfoExt);
        } else if (TextUtils.isEmpty(deviceInfoExt.albumInfo.title)
                && TextUtils.isEmpty(deviceInfoExt.albumInfo.artist)
                && TextUtils.isEmpty(deviceInfoExt.albumInfo.album)) {
            notifyUpdateSongCover(null);
        }
    }

    /**
     * Shared between updateProgress and seekListener: it is false from the start of a drag until
     * the seek is sent.
     */
    private boolean progressSyncEnabled = true;

    private void setProgressSync(boolean enable) {
        progressSyncEnabled = enable;
    }

    /**
     * Debounces the playlist button. Taps at t and t+600 ms open one screen; a tap at t+1200 ms
     * opens another.
     */
    long lastPlaylistClickTime = 0;
    /**
     * Dispatches on view identity; every clickable view from bindListeners shares this one
     * listener.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            final DeviceItem playerDevice = getCurrentDevic();
            if (playerDevice == null || view == null) {
                return;
            }
            final DeviceInfoExt mPlayerDeviceStatus = playerDevice.devInfoExt;

            if (view == songPrevView) {
                // Previous goes through only while mPreviousDelayedTimer reports valid; the timer
                // is then restarted before the command is sent.
                if (!playerDevice.devInfoExt.mPreviousDelayedTimer.isValidate()) return;
                playerDevice.devInfoExt.mPreviousDelayedTimer.updateStartTime();
                WAApplication.instance.getUartClient().previous();
            } else if (view == songNextView) {
                // Next is sent without any throttling.
                WAApplication.instance.getUartClient().next();
            } else if (view == songMoreView) {
                toggleVolumeBox();
            } else if (view == volumeBarView) {
                handleVolumeBarClick();
            } else if (view == contentLayout) {
                hideVolumeBox();
            } else if (view == songPlayView) {
                if (playerDevice == null) return;

                // Optimistic toggle. For example, PLAYING sends pause(), stores PAUSED_PLAYBACK
                // locally and repaints the icon at once. Any other status, such as TRANSITIONING,
                // sends nothing and rewrites the same status. Restarting mPausePlayDelayedTimer
                // records when the local change was made.
                playerDevice.devInfoExt.mPausePlayDelayedTimer.updateStartTime();
                String strCurrentPlayStatus = mPlayerDeviceStatus.getDlnaPlayStatus();
                String strNextPlayStatus = strCurrentPlayStatus;
                if (strCurrentPlayStatus.equals("STOPPED")) {
                    WAApplication.instance.getUartClient().play();
                    strNextPlayStatus = "PLAYING";
                } else if (strCurrentPlayStatus.equals("PLAYING")) {
                    WAApplication.instance.getUartClient().pause();
                    strNextPlayStatus = "PAUSED_PLAYBACK";
                } else if (strCurrentPlayStatus.equals("PAUSED_PLAYBACK")) {
                    WAApplication.instance.getUartClient().play();
                    strNextPlayStatus = "PLAYING";
                }
                mPlayerDeviceStatus.setDlnaPlayStatusByLocal(strNextPlayStatus);
                updatePlayStatus(mPlayerDeviceStatus);
            } else if (view == backButton) {
                // Back is handled only when the host is a MusicContentPagersActivity.
                if (getActivity() instanceof MusicContentPagersActivity) {
                    ((MusicContentPagersActivity) getActivity()).showLeftPage(true);
                }
            } else if (view == songListView) {
                long curTime = System.currentTimeMillis();
                if (curTime - lastPlaylistClickTime > 1000) {
                    lastPlaylistClickTime = curTime;
                    Intent cPlayList = new Intent(getActivity(), CurrPlayListActivity.class);
                    startActivity(cPlayList);
                }
            } else if (view == favoriteView) {
            } else if (view == collapseButton) {
                // Collapses the bottom panel that hosts this fragment.
                BottomPlayPagerFragment.setPanelExpanded(getActivity(), false);
            } else if (view == titleView) {
                // In mode-change mode, opens FragGlobalActivity with page type 1 and a slide-in
                // animation. Otherwise the host activity is asked to show its device list.
                if (AppConfig.modeChangeEnabled && isSupportModeChange()) {
                    if (getActivity() == null) return;

                    Intent intent = new Intent(getActivity(), FragGlobalActivity.class);
                    intent.putExtra(FragGlobalActivity.EXTRA_PAGE_TYPE, 1);
                    startActivityForResult(intent, 0);
                    getActivity().overridePendingTransition(R.anim.push_left_in, 0);
                } else {
                    ((MusicContentPagersActivity) getActivity()).showDeviceList(true);
                }
            }
        }
    };

    /**
     * Suspends progress syncing while the user drags the time bar, then sends the seek when the
     * drag ends.
     */
    SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar arg0, int arg1, boolean arg2) {
        }

        @Override
        public void onStartTrackingTouch(SeekBar arg0) {
            // Progress sync stops first so incoming ticks cannot move the thumb under the finger.
            // The progress timers are then flagged as refreshing.
            setProgressSync(false);
            DeviceService deviceClient = WAApplication.instance.getCurrentDeviceClient();
            if (deviceClient != null) {
                deviceClient.refreshTickTime();
                deviceClient.refreshPlayStatus();
                DeviceInfoExt deviceInfoExt = getDeviceInfoExt();
                if (deviceInfoExt != null) {
                    deviceInfoExt.mProgressDelayedTimer.setRefreshTime(true);
                    deviceInfoExt.mProgressAutoDelayedTimer.setRefreshTime(true);
                }
            }
        }

        // The drop point decides the command. With max 240, dropping at 240 sends next() instead
        // of seeking to the end, while dropping at 120 sends seek(120). With max 0, which means
        // unknown time, the drop is seek(0).
        @Override
        public void onStopTrackingTouch(SeekBar arg0) {
            long curTime = seekTimeBar.getProgress();
            try {
                final DeviceService client = WAApplication.instance.getCurrentDeviceClient();
                if (client != null) {
                    if (curTime == seekTimeBar.getMax()) {
                        if (curTime != 0) {
                            client.next();
                        } else {
                            client.seek((int) curTime);
                        }
                    } else {
                        client.seek((int) curTime);
                    }

                    client.refreshTickTime();
                    client.refreshPlayStatus();
                }
            } catch (Exception e) {
            } finally {
                // Always runs: shows the dropped time, resumes sync and stores the tick locally so
                // the bar does not jump back before the device reports the new position.
                timeTickView.setText(DlnaPlayerStatus.getTimeTick(curTime));
                DeviceInfoExt deviceInfoExt = getDeviceInfoExt();
                setProgressSync(true);
                if (deviceInfoExt != null) {
                    deviceInfoExt.setDlnaTickTimeByLocal(curTime);
                    deviceInfoExt.mProgressAutoDelayedTimer.updateStartTime();
                    deviceInfoExt.mProgressAutoDelayedTimer.setRefreshTime(false);
                    deviceInfoExt.mProgressDelayedTimer.setRefreshTime(false);
                }
            }
        }
    };

    /**
     * Selects the cover target and gates rotation. It starts at -1, and showCover is the only
     * place it is assigned, always to 0. loadSongCover treats 1 and 2 as ihrImageView, and
     * updateCoverRotation acts only at 0.
     */
    private int coverState = -1;

    /**
     * Sets both cover views to smoothness 20 and restyles the back button. Runs after initViews,
     * so the views exist.
     */
    public void initCoverViews() {
        rotateCoverView.setSmoothness(20);
        circleCoverView.setSmoothness(20);

        refreshBackButton();
    }

    private void refreshBackButton() {
        buildBackButtonStyle();
    }

    /**
     * Clears the app_title text that initViews just set and uses a tinted icon instead. If no
     * color state list is built, the untinted wrapped drawable is used.
     */
    private void buildBackButtonStyle() {
        if (backButton != null) {
            backButton.setText("");

            Drawable drawable = resources.getDrawable(R.drawable.play_home_back_select);
            drawable = SkinStrings.wrapDrawable(drawable);

            ColorStateList colorStateList = SkinStrings.createColorStateList(ThemeColors.tintNormalColor, ThemeColors.tintPressedColor);
            setBackButtonBackground(colorStateList != null ? SkinStrings.tintDrawable(drawable, colorStateList) : drawable);
        }
    }

    private void setBackButtonBackground(Drawable background) {
        if (background == null) return;
        if (backButton == null) return;

        backButton.setBackground(background);
    }

    /**
     * Loads cover art through GlideMgtUtil into the view chosen by coverState. Source data is
     * cached on disk and the placeholder is used on error.
     */
    private void loadSongCover(DeviceInfoExt deviceInfoExt) {
        final String artUri = deviceInfoExt.albumInfo.albumArtURI;
        // An "un_known" URI keeps the current cover when remainPreSongInfo returns true, except
        // for ALEXA_AUDIBLE.
        if (artUri.equals("un_known") && remainPreSongInfo(deviceInfoExt) && !deviceInfoExt.getDlnaPlayMedium().trim().toUpperCase().equals("ALEXA_AUDIBLE")) {
            return;
        }
        final ImageView target;
        if (coverState == 0) {
            target = circleCoverView;
        } else if (coverState == 1 || coverState == 2) {
            target = ihrImageView;
        } else {
            // A null target still runs the load and blur, but updateCoverImage skips the cover
            // itself.
            target = null;
        }

        ImageLoadConfig.Builder builder = ImageLoadConfig.parseBuilder(GlideMgtUtil.defConfig)
                .setSkipMemoryCache(false).setAsBitmap(true).setDiskCacheStrategy(ImageLoadConfig.DiskCache.SOURCE)
                .setErrorResId(getPlaceholderResId());
        ImageLoadConfig loadConfig = builder.build();

        GlideMgtUtil.loadBitmap(getActivity().getApplicationContext(),
                artUri, loadConfig, new BitmapLoadingListener() {
                    @Override
                    public void onSuccess(Bitmap bitmap) {
                        // A URL equal to currImageUrl is ignored, so repeated refreshes do not
                        // redraw or re-blur the same art. currImageUrl changes only after a
                        // successful new load.
                        if (artUri != null && artUri.equals(currImageUrl)) {
                            return;
                        }

                        updateCoverImage(bitmap, target);

                        new BlurThread(bitmap).start();
                        currImageUrl = artUri;
                    }

                    @Override
                    public void onError() {
                        // On failure both the cover and the blurred backdrop fall back to
                        // placeholders; currImageUrl is unchanged.
                        updateCoverImage(null, target);

                        updateBlurBackground((Bitmap) null);
                    }
                });
    }

    /**
     * Informs listeners of the new cover, then posts the view change to the handler because the
     * load callback may not run on that handler's thread.
     */
    private void updateCoverImage(final Bitmap bitmap, final ImageView target) {
        if (target == null || getActivity() == null) return;

        notifyUpdateSongCover(bitmap);

        handler.post(new Runnable() {
            @Override
            public void run() {
                int placeholderResId = getPlaceholderResId();
                if (bitmap == null) {
                    ContentImageHelper.loadPlaceholder(target, getActivity(), placeholderResId);
                } else {
                    target.setImageBitmap(bitmap);
                }
            }
        });
    }

    /**
     * On success this is called from BlurThread, so the image change is posted to the handler.
     * notifyUpdateBlurBackground runs directly on the calling thread.
     */
    private void updateBlurBackground(final Bitmap bitmap) {
        if (getActivity() == null) return;

        if (handler == null || shadowView == null) return;

        handler.post(new Runnable() {
            @Override
            public void run() {
                int blurPlaceholderResId = getBlurPlaceholderResId();
                if (bitmap == null) {
                    ContentImageHelper.loadPlaceholder(shadowView, getActivity(), blurPlaceholderResId);
                } else {
                    shadowView.setImageBitmap(bitmap);
                }
            }
        });

        notifyUpdateBlurBackground(bitmap);
    }

    /**
     * Replaces both seek bars' progress drawables with three layers: gray background, gray
     * secondary and a theme-colored progress layer. The progress layer is a ScaleDrawable that
     * scales horizontally by the level the bar sets; -1 leaves the height unscaled.
     */
    private void initSeekBarStyle() {
        if (seekTimeBar != null) {
            ColorDrawable dr = new ColorDrawable(resources.getColor(R.color.gray));
            ColorDrawable cd = new ColorDrawable(resources.getColor(R.color.gray));
            ColorDrawable toc = new ColorDrawable(ThemeColors.progressColor);

            ScaleDrawable d2 = new ScaleDrawable(toc, Gravity.LEFT, 1, -1);

            Drawable LayerDraw[] = {dr, cd, d2};
            LayerDrawable mProgress = new LayerDrawable(LayerDraw);
            mProgress.setId(0, android.R.id.background);//背景
            mProgress.setId(1, android.R.id.secondaryProgress);//缓冲条
            mProgress.setId(2, android.R.id.progress);//进度条
            Rect bounds = seekTimeBar.getProgressDrawable().getBounds();   //记录系统之前设置的bounds

            // The old bounds are copied so the new drawable draws at the right size immediately,
            // instead of staying empty until the next layout pass.
            seekTimeBar.setProgressDrawable(mProgress);
            seekTimeBar.getProgressDrawable().setBounds(bounds);
        }
        if (volumeSeekBar != null) {
            ColorDrawable dr = new ColorDrawable(resources.getColor(R.color.gray));
            ColorDrawable cd = new ColorDrawable(resources.getColor(R.color.gray));
            ColorDrawable toc = new ColorDrawable(ThemeColors.progressColor);

            ScaleDrawable d2 = new ScaleDrawable(toc, Gravity.LEFT, 1, -1);

            Drawable LayerDraw[] = {dr, cd, d2};
            LayerDrawable mProgress = new LayerDrawable(LayerDraw);
            mProgress.setId(0, android.R.id.background);//背景
            mProgress.setId(1, android.R.id.secondaryProgress);//缓冲条
            mProgress.setId(2, android.R.id.progress);//进度条
            Rect bounds = volumeSeekBar.getProgressDrawable().getBounds();   //记录系统之前设置的bounds

            volumeSeekBar.setProgressDrawable(mProgress);
            volumeSeekBar.getProgressDrawable().setBounds(bounds);
        }

        ViewUtils.applySkin(seekTimeBar);
        ViewUtils.applySkin(collapseButton);
    }

    /**
     * Looks up every view in rootView; must run before bindListeners. The mode icon is always
     * hidden in this view.
     */
    public void initViews() {
        collapseButton = (Button) rootView.findViewById(R.id.vcollapse);
        circleCoverView = (CircleImageView) rootView.findViewById(R.id.vcircle_img);
        rotateCoverView = (CircleImageView) rootView.findViewById(R.id.vrotate_cover);
        ihrImageView = (ImageView) rootView.findViewById(R.id.vihr_img);
        subSourceView = (ImageView) rootView.findViewById(R.id.vsubsource);
        radioNameView = (TextView) rootView.findViewById(R.id.vradio_name);
        songTimeBoxView = (RelativeLayout) rootView.findViewById(R.id.vsong_timebox);
        shadowView = (ImageView) rootView.findViewById(R.id.vshadow);
        shadowPercentView = (ImageView) rootView.findViewById(R.id.vshadow_percent);
        backButton = (Button) rootView.findViewById(R.id.vbtn_back);
        titleView = (TextView) rootView.findViewById(R.id.vtitle);
        imagesLayout = (RelativeLayout) rootView.findViewById(R.id.rl_images);
        if (backButton != null) {
            backButton.setText(SkinStrings.getString("app_title"));
        }
        timeTickView = (TextView) rootView.findViewById(R.id.vsong_timetick);
        timeTotalView = (TextView) rootView.findViewById(R.id.vsong_timetotal);
        seekTimeBar = (SeekBar) rootView.findViewById(R.id.vseek_time);
        songModeView = (ImageView) rootView.findViewById(R.id.vsong_mode);
        songModeView.setVisibility(View.INVISIBLE);
        songPrevView = (ImageView) rootView.findViewById(R.id.vsong_prev);
        songPlayView = (ImageView) rootView.findViewById(R.id.vsong_play);
        songNextView = (ImageView) rootView.findViewById(R.id.vsong_next);
        songMoreView = (ImageView) rootView.findViewById(R.id.vsong_more);
        contentLayout = (LinearLayout) rootView.findViewById(R.id.vcontent);
        singerNameView = (TextView) rootView.findViewById(R.id.vsinger_name);
        songNameView = (TextView) rootView.findViewById(R.id.vsong_name);
        volumeBoxLayout = (LinearLayout) rootView.findViewById(R.id.vvolbox);
        volumeBarView = (ImageView) rootView.findViewById(R.id.vvolume_bar);
        volumeSeekBar = (SeekBar) rootView.findViewById(R.id.vseek_vol);
        favoriteView = (ImageView) rootView.findViewById(R.id.vfavorite);
        songListView = (ImageView) rootView.findViewById(R.id.vsong_list);
        initSeekBarStyle();
    }

    /**
     * Wires every control to the shared listeners. Volume drags go through
     * DelayVolumeSeekBarListener, which reports to volumeListener.
     */
    public void bindListeners() {
        collapseButton.setOnClickListener(clickListener);
        songMoreView.setOnClickListener(clickListener);
        songNextView.setOnClickListener(clickListener);
        songPlayView.setOnClickListener(clickListener);
        songPrevView.setOnClickListener(clickListener);
        backButton.setOnClickListener(clickListener);
        contentLayout.setOnClickListener(clickListener);
        songListView.setOnClickListener(clickListener);
        favoriteView.setOnClickListener(clickListener);
        titleView.setOnClickListener(clickListener);
        volumeBarView.setOnClickListener(clickListener);
        seekTimeBar.setOnSeekBarChangeListener(seekListener);
        volumeSeekBar.setOnSeekBarChangeListener(new DelayVolumeSeekBarListener(volumeListener));
        // consume touches so they do not reach the views below
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                return true;
            }
        });
        // Stops parents such as a pager from intercepting drags that start inside the volume box.
        volumeBoxLayout.setOnTouchListener(disallowInterceptTouchListener);
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            int lastHeight = -1;

            @Override
            public void onGlobalLayout() {
                // Sizes the covers once, on the first layout pass. After that lastHeight is no
                // longer -1, even if the measured height was 0, so later layouts change nothing.
                if (lastHeight == -1) {
                    lastHeight = songTimeBoxView.getHeight();
                    updateCoverSize(lastHeight);
                }
            }
        });
    }

    /**
     * The height argument is not used. Covers are sized from computeCoverSize. For example, 900
     * gives rotate and ihr covers of (int)(900 × 0.9666667) = 870, and a circle cover of (int)(870
     * × 0.65) = 565.
     */
    private void updateCoverSize(int height) {
        if (getActivity() == null) return;

        int maxSize = computeCoverSize();
        float scale = 0.9666667f;
        int size = (int) (maxSize * scale);

        RelativeLayout.LayoutParams coverParams = (RelativeLayout.LayoutParams) rotateCoverView.getLayoutParams();
        coverParams.height = size;
        coverParams.width = coverParams.height;
        rotateCoverView.setLayoutParams(coverParams);

        coverParams = (RelativeLayout.LayoutParams) ihrImageView.getLayoutParams();
        coverParams.height = size;
        coverParams.width = coverParams.height;
        ihrImageView.setLayoutParams(coverParams);

        coverParams = (RelativeLayout.LayoutParams) circleCoverView.getLayoutParams();
        scale = 0.65f;
        coverParams.height = (int) (size * scale);
        coverParams.width = coverParams.height;
        circleCoverView.setLayoutParams(coverParams);
    }

    /**
     * Starts from screen height and subtracts the header, source row, options row, time box,
     * control row, volume bar, the width_80 margin and the navigation bar. It caps the result
     * below screen width. For example, 2000 − 900 = 1100 on a 1080-wide screen becomes 1080 −
     * width_40.
     */
    private int computeCoverSize() {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        int maxHeight = dm.heightPixels;
        int maxWidth = dm.widthPixels;

        View headerView = rootView.findViewById(R.id.play_view_header);
        if (headerView != null) {
            maxHeight -= headerView.getHeight();
        }
        View sourceLayout = rootView.findViewById(R.id.rl_source);
        if (sourceLayout != null) {
            maxHeight -= sourceLayout.getHeight();
        }
        View optionsLayout = rootView.findViewById(R.id.rl_option);
        if (optionsLayout != null) {
            maxHeight -= optionsLayout.getHeight();
        }
        if (songTimeBoxView != null) {
            maxHeight -= songTimeBoxView.getHeight();
        }
        View controlLayout = rootView.findViewById(R.id.rl_play_control);
        if (controlLayout != null) {
            maxHeight -= controlLayout.getHeight();
        }
        if (volumeBarView != null) {
            // The volume box may be hidden, so the bar is measured with unspecified specs to get
            // its natural height.
            volumeBarView.measure(0, 0);
            maxHeight -= volumeBarView.getMeasuredHeight();
        }
        maxHeight = maxHeight - resources.getDimensionPixelSize(R.dimen.width_80);

        NavigationBarHelper helper = new NavigationBarHelper((Activity) rootView.getContext());
        NavigationBarHelper.NavigationBarInfo niftyInfo = helper.getNavigationBarInfo();
        // The navigation bar height is subtracted whenever the helper returns info; the isShowing
        // result is not used.
        if (null != niftyInfo) {
            int navigationSize = niftyInfo.getHeight();
            niftyInfo.isShowing();
            maxHeight -= navigationSize;
        }
        if (maxHeight > maxWidth) {
            maxHeight = maxWidth - resources.getDimensionPixelSize(R.dimen.width_40);
        }
        return maxHeight;
    }

    /**
     * Sets coverState to 0 and shows the rotating and circle covers with their shadows, hiding the
     * ihr image.
     */
    private void showCover() {
        coverState = 0;
        shadowView.setVisibility(View.VISIBLE);
        shadowPercentView.setVisibility(View.VISIBLE);
        rotateCoverView.setVisibility(View.VISIBLE);
        circleCoverView.setVisibility(View.VISIBLE);

        ihrImageView.setVisibility(View.GONE);
    }

    /**
     * Silently ignores non-positive resource ids and a missing view. The drawable goes through
     * SkinStrings.wrapDrawable so the active skin can affect it.
     */
    private void setViewBackground(int resId, View view) {
        if (resId <= 0) {
            return;
        }

        if (view == null) {
            return;
        }

        Drawable drawable = resources.getDrawable(resId);
        if (drawable == null) return;

        drawable = SkinStrings.wrapDrawable(drawable);
        if (drawable == null) {
            return;
        }
        if (drawable != null) {
            view.setBackground(drawable);
        }
    }

    /**
     * Same as setViewBackground but fixed to subSourceView; the deviceInfoExt argument is not
     * used. When no logo matches, getSourceLogoResId supplies the transparent drawable.
     */
    private void setSubSourceBackground(int resId, DeviceInfoExt deviceInfoExt) {
        if (resId <= 0) {
            return;
        }

        if (subSourceView == null) {
            return;
        }

        Drawable drawable = resources.getDrawable(resId);
        if (drawable == null) return;

        drawable = SkinStrings.wrapDrawable(drawable);
        if (drawable == null) {
            return;
        }
        if (drawable != null) {
            subSourceView.setBackground(drawable);
        }
    }

    /**
     * Only toggleVolumeBox, hideVolumeBox and hideVolumeRunnable call this, to switch the "more"
     * icon between its normal and highlighted states.
     */
    private void setMoreBackground(int resId) {
        setViewBackground(resId, songMoreView);
    }

    private void setPlayBackground(int resId) {
        setViewBackground(resId, songPlayView);
    }

    private void setPrevBackground(int resId) {
        setViewBackground(resId, songPrevView);
    }

    private void setVolumeBarBackground(int resId) {
        setViewBackground(resId, volumeBarView);
    }

    /**
     * Returns false so the touched view still receives the event after parent interception is
     * disabled.
     */
    View.OnTouchListener disallowInterceptTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            view.getParent().requestDisallowInterceptTouchEvent(true);
            return false;
        }
    };

    /**
     * Auto-hide posted 5000 ms after the box opens or a volume drag ends. It does not remove
     * callbacks, because it is the callback being run.
     */
    Runnable hideVolumeRunnable = new Runnable() {
        @Override
        public void run() {
            volumeBoxLayout.setVisibility(View.GONE);
            setMoreBackground(R.drawable.select_icon_playtrl_cvtmore_vol);
        }
    };

    /**
     * Receives the callbacks forwarded by DelayVolumeSeekBarListener. Each volume value is applied
     * through setVolume.
     */
    DelayVolumeListener volumeListener = new DelayVolumeListener() {
        @Override
        public void onVolumeChanged(int volume) {
            setVolume(volume);
        }

        @Override
        public void onTrackingStop() {
            // The refreshing flag on mVolumeDelayedTimer is cleared and its start time restarted.
            // Other screens are asked to redraw, and the box is scheduled to hide 5 seconds after
            // the drag.
            DeviceItem deviceItem = getCurrentDevic();
            if (deviceItem != null) {
                deviceItem.devInfoExt.mVolumeDelayedTimer.setRefreshTime(false);
                deviceItem.devInfoExt.mVolumeDelayedTimer.updateStartTime();
            }
            WAApplication.instance.sendBroadcast(new Intent("Action_Update_DragUI_All"));
            handler.postDelayed(hideVolumeRunnable, 5000L);
        }

        @Override
        public void onTouchStart() {
            // Cancels the pending auto-hide as soon as the bar is touched, so the box stays open
            // during the drag.
            handler.removeCallbacks(hideVolumeRunnable);
        }

        @Override
        public void onTrackingStart() {
            // Sets the refreshing flag on mVolumeDelayedTimer while the user drags, paired with
            // the reset in onTrackingStop.
            DeviceItem deviceItem = getCurrentDevic();
            if (deviceItem != null) {
                deviceItem.devInfoExt.mVolumeDelayedTimer.setRefreshTime(true);
                deviceItem.devInfoExt.mVolumeDelayedTimer.updateStartTime();
            }
        }
    };

    /**
     * Reposts each typed AlbumMessage to the handler as the narrowest matching update. Device info
     * is captured when the message arrives. Cover messages get no work here, and untyped or other
     * types trigger a full refresh.
     */
    @Override
    public void update(Observable observable, Object data) {
        if (getActivity() == null) return;

        if (handler == null) return;
        final DeviceInfoExt ext = getDeviceInfoExt();
        if (ext == null) return;
        if (data instanceof AlbumMessage) {
            AlbumMessage message = (AlbumMessage) data;
            MessageAlbumType type = message.getType();
            if (type.equals(MessageAlbumType.TYPE_UPDATE_ALBUMINFO)) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        updateTrackInfo(ext, "from onUpdate");
                    }
                });
            } else if (type.equals(MessageAlbumType.TYPE_UPDATE_SEEKTIME)) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        updateProgress(ext);
                    }
                });
            } else if (type.equals(MessageAlbumType.TYPE_UPDATE_PLAYSTATUS)) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        updatePlayStatus(ext);
                    }
                });
            } else if (type.equals(MessageAlbumType.TYPE_UPDATE_VOLUME)) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        updateVolume(ext);
                    }
                });
            } else if (type.equals(MessageAlbumType.TYPE_UPDATE_ALIAS)) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        updateHeaderTitle();
                        if (getActivity() != null) {
                            getActivity().sendBroadcast(new Intent("ct header alias"));
                            getActivity().sendBroadcast(new Intent("bottom alias"));
                        }
                    }
                });
            } else if (type.equals(MessageAlbumType.TYPE_UPDATE_COVER_COMMON_BLURBG) || type.equals(MessageAlbumType.TYPE_UPDATE_COVER)) {
            } else {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        AppLogger.log("MUZO-UI", "AlexaPlayControlFragment update updateUIAll");
                        updateUIAll("update");
                    }
                });
            }
        }
    }

    /**
     * Maps the play medium and track source to a sub-source logo. Pandora and Audible are matched
     * case-insensitively, but "ALEXA" must match exactly. Track sources are tested in order and
     * the first match wins, so "Amazon Music on Deezer" gives the Amazon logo. The iHeartRadio
     * test is case-sensitive. No match gives the transparent drawable.
     */
    private int getSourceLogoResId(DeviceInfoExt deviceInfoExt) {
        int resId = R.drawable.transparent;
        String strMedium = deviceInfoExt.getDlnaPlayMedium();
        if (strMedium.toUpperCase().equals("ALEXA_PANDORA")) {
            resId = R.drawable.sourcemanage_sourcehome_pandora_026;
        } else if (strMedium.toUpperCase().equals("ALEXA_AUDIBLE")) {
            resId = R.drawable.sourcemanage_sourcehome_audible;
        } else if (strMedium.toString().equals("ALEXA")) {
            String strTrackSource = deviceInfoExt.getDlnaTrackSource();
            if (strTrackSource.contains("iHeartRadio")) {
                resId = R.drawable.sourcemanage_sourcehome_iheartradio;
            } else if (strTrackSource.toUpperCase().contains("SIRIUSXM")) {
                resId = R.drawable.sourcemanage_sourcehome_siriusxm;
            } else if (strTrackSource.toUpperCase().contains("TuneIn".toUpperCase())) {
                resId = R.drawable.sourcemanage_sourcehome_006_selected;
            } else if (strTrackSource.toUpperCase().contains("Amazon Music".toUpperCase())) {
                resId = R.drawable.sourcemanage_sourcehome_031_selected;
            } else if (strTrackSource.toUpperCase().contains("Kindle Books".toUpperCase())) {
                resId = R.drawable.sourcemanage_sourcehome_032;
            } else if (strTrackSource.toUpperCase().contains("SAAVN".toUpperCase())) {
                resId = R.drawable.sourcemanage_sourcehome_033;
            } else if (strTrackSource.toUpperCase().contains("Deezer".toUpperCase())) {
                resId = R.drawable.deezer_logo;
            }
        }
        return resId;
    }

    /**
     * Commands 1 start, 2 pause, 3 cancel and 4 reset both cover rotations, posted to the handler.
     * They are ignored unless coverState is 0.
     */
    private void updateCoverRotation(final int cmd) {
        if (coverState != 0) {
            return;
        }

        if (handler == null) return;
        handler.post(new Runnable() {
            @Override
            public void run() {
                switch (cmd) {
                    case 1:
                        if (circleCoverView != null)
                            circleCoverView.roatateStart();
                        if (rotateCoverView != null)
                            rotateCoverView.roatateStart();
                        break;
                    case 4:
                        if (circleCoverView != null)
                            circleCoverView.resetRoatate();
                        if (rotateCoverView != null)
                            rotateCoverView.resetRoatate();
                        break;
                    case 2:
                        if (circleCoverView != null)
                            circleCoverView.roatatePause();
                        if (rotateCoverView != null)
                            rotateCoverView.roatatePause();
                        break;
                    case 3:
                        if (circleCoverView != null)
                            circleCoverView.roatateCancel();
                        if (rotateCoverView != null)
                            rotateCoverView.roatateCancel();
                        break;
                    default:
                        break;
                }
            }
        });
    }

    private void handleVolumeBarClick() {
        DeviceItem deviceItem = getCurrentDevic();
        if (deviceItem == null) return;

        DeviceInfoExt deviceInfoExt = deviceItem.devInfoExt;
    }

    /**
     * Tests one bit of the controls mask; indexes 6 and above are always false. For example,
     * controls 20 (binary 10100): index 2 gives 20 & 4 = 4, true; index 0 gives 20 & 1 = 0, false.
     */
    private boolean isControlSupported(int controls, int control) {
        if (control >= 6) {
            return false;
        }
        int bit = controls & (0x01 << control);
        if (bit != (0x01 << control)) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * A default Handler bound to the looper of the thread that constructs the fragment. It handles
     * no messages and is used only for post and postDelayed.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    /**
     * Applies a dragged volume. For a group master, each slave gets the value stored locally plus
     * a posted slave command, then the master is set. For any other device, the value is written
     * and sent only on the branch where wifiAvailable is false.
     */
    private void setVolume(int volume) {
        final DeviceItem currDeviceItem = getCurrentDevic();
        if (currDeviceItem == null) return;

        final int vol = volume;
        DeviceService deviceService = WAApplication.instance.getUartClient();
        int origVolume = currDeviceItem.devInfoExt.getDlnaCurrentVolume();

        if (currDeviceItem.pendSlave.equals("master")) {
            // If device is set up speaker group, set the volume each slave unit.
            for (final DeviceItem slave : DeviceGroupManager.getInstance().getSlaves(currDeviceItem.uuid)) {
                origVolume = slave.devInfoExt.getDlnaCurrentVolume();
                slave.devInfoExt.setDlnaCurrentVolumeByLocal(vol);

                // send slave command
                final int finalVol = vol;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        SlaveDeviceApi.setSlaveVolume(currDeviceItem, slave, finalVol);
                    }
                });
            }
            currDeviceItem.devInfoExt.setDlnaCurrentVolumeByLocal(vol);
            if (deviceService != null)
                deviceService.setVolume(volume);
        } else {
            if (WAApplication.instance.wifiAvailable) {
            } else {
                currDeviceItem.devInfoExt.setDlnaCurrentVolumeByLocal(vol);
                if (deviceService != null)
                    deviceService.setVolume(volume);
            }
        }
    }

    /**
     * Blurs the cover off the view thread, then passes the result to updateBlurBackground, which
     * posts the image change. It does nothing for a null bitmap or a detached fragment.
     */
    class BlurThread extends Thread {
        private Bitmap bitmap;

        BlurThread(Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        @Override
        public void run() {
            super.run();

            if (bitmap == null) return;
            if (getActivity() == null) return;

            Bitmap blurBitmap = BitmapBlurrer.blur(bitmap, getActivity());
            updateBlurBackground(blurBitmap);
        }
    }

    /**
     * Returns the same drawable whether or not device info exists. It is used as Glide's error
     * image and as the cover placeholder.
     */
    public int getPlaceholderResId() {
        DeviceInfoExt deviceInfoExt = getDeviceInfoExt();
        if (deviceInfoExt == null) {
            return R.drawable.audioplay_playhome_001;
        } else {
            return R.drawable.audioplay_playhome_001;
        }
    }

    /**
     * The placeholder shown in shadowView when there is no blurred cover.
     */
    public int getBlurPlaceholderResId() {
        return R.drawable.launchflow_launchimage_001_an;
    }
}
