/*
 * Shows and controls what the selected device is playing, for sources with no view of their own.
 * onCreateView wires the controls, registers the fragment with AlbumInfoNotifier and paints once;
 * every notification is posted to the main thread and repaints through refresh. The controls send
 * commands through a DeviceService and, for play/pause and seeking, update the device's
 * DeviceInfoExt at once, so refresh shows the change before the device reports it. The observer is
 * removed in onDestroyView, which pairs with the registration in onCreateView.
 */
package com.galsaza.view.pagesmsccenter;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceInfoExt;
import com.galsaza.model.DlnaPlayerStatus;
import com.galsaza.model.albuminfo.AlbumInfoNotifier;
import com.galsaza.qasplayer.R;
import com.galsaza.service.DeviceService;
import com.galsaza.service.delayvolume.DelayVolumeListener;
import com.galsaza.service.delayvolume.DelayVolumeSeekBarListener;
import com.galsaza.view.pagesmsccontent.BottomPlayPagerFragment;

import java.util.Observable;
import java.util.Observer;

import config.AppConfig;

/**
 * The now-playing view for any source without its own view: the song and artist of the selected
 * device, play/pause, previous, next, a seek bar, a volume bar and the play queue button. It
 * refreshes on every album-info message.
 */
public class GenericPlayFragment extends BasePlayFragment implements Observer {
    /**
     * Main-looper Handler that moves observer notifications onto the UI thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Null until onCreateView runs; refresh checks it so that early calls do nothing.
     */
    private View rootView;
    private TextView songNameText, singerNameText, timeTickText, timeTotalText;
    private ImageView prevButton, playButton, nextButton, songListButton;
    private SeekBar progressSeekBar, volumeSeekBar;
    private Button collapseButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent; the fragment manager attaches the returned view.
        rootView = inflater.inflate(R.layout.frag_generic_play_view, null);
        songNameText = (TextView) rootView.findViewById(R.id.vsong_name);
        singerNameText = (TextView) rootView.findViewById(R.id.vsinger_name);
        timeTickText = (TextView) rootView.findViewById(R.id.vsong_timetick);
        timeTotalText = (TextView) rootView.findViewById(R.id.vsong_timetotal);
        prevButton = (ImageView) rootView.findViewById(R.id.vsong_prev);
        playButton = (ImageView) rootView.findViewById(R.id.vsong_play);
        nextButton = (ImageView) rootView.findViewById(R.id.vsong_next);
        progressSeekBar = (SeekBar) rootView.findViewById(R.id.vseek_time);
        volumeSeekBar = (SeekBar) rootView.findViewById(R.id.vseek_vol);
        songListButton = (ImageView) rootView.findViewById(R.id.vsong_list);
        collapseButton = (Button) rootView.findViewById(R.id.vcollapse);
        prevButton.setOnClickListener(clickListener);
        playButton.setOnClickListener(clickListener);
        nextButton.setOnClickListener(clickListener);
        songListButton.setOnClickListener(clickListener);
        collapseButton.setOnClickListener(clickListener);
        // The volume bar works in 0 to 100, the scale sent to setVolume and read back from
        // getDlnaCurrentVolume.
        volumeSeekBar.setMax(100);
        volumeSeekBar.setOnSeekBarChangeListener(new DelayVolumeSeekBarListener(new DelayVolumeListener() {
            @Override
            public void onVolumeChanged(int volume) {
                // The volume goes through getUartClient; with no client the change is dropped.
                DeviceService sp = WAApplication.instance.getUartClient();
                if (sp != null) sp.setVolume(volume);
            }
        }));
        progressSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            // Seeking happens only when the finger is lifted, so dragging sends no commands.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                DeviceService sp = WAApplication.instance.getCurrentDeviceClient();
                DeviceInfoExt ext = getDeviceInfoExt();
                if (sp == null || ext == null) return;
                // The bar's max is the total time, so its progress is a position in the same unit
                // as getDlnaTickTime and goes to seekTo unchanged.
                sp.seekTo(seekBar.getProgress());
                // Stored locally so that refresh shows the new position before the device reports
                // it.
                ext.setDlnaTickTimeByLocal(seekBar.getProgress());
                refresh();
            }
        });
        // Registered before the first refresh, so no notification is missed between painting and
        // observing.
        AlbumInfoNotifier.getInstance().addObserver(this);
        refresh();
        return rootView;
    }

    /**
     * The main screen tells the play view it is visible when its panel opens and hidden when it
     * closes; the music center counts as active while it is visible.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        MusicCenterState.active = isVisibleToUser;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removed here so the notifier stops calling refresh for views that no longer exist.
        AlbumInfoNotifier.getInstance().deleteObserver(this);
    }

    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The queue and collapse buttons work without a device, so they are handled before the
            // device checks.
            if (v == songListButton) {
                startActivity(new Intent(getActivity(), CurrPlayListActivity.class));
                return;
            }
            if (v == collapseButton) {
                BottomPlayPagerFragment.setPanelExpanded(getActivity(), false);
                return;
            }
            DeviceInfoExt ext = getDeviceInfoExt();
            DeviceService sp = WAApplication.instance.getUartClient();
            // Transport buttons need both the device info and a client; without either, the click
            // does nothing.
            if (ext == null || sp == null) return;
            if (v == prevButton) {
                sp.previous();
            } else if (v == nextButton) {
                sp.next();
            } else if (v == playButton) {
                // The state is switched locally at once so the button answers before the device
                // reports back.
                if ("PLAYING".equals(ext.getDlnaPlayStatus())) {
                    sp.pause();
                    ext.setDlnaPlayStatusByLocal("PAUSED_PLAYBACK");
                } else {
                    sp.play();
                    ext.setDlnaPlayStatusByLocal("PLAYING");
                }
            }
            // Repaints at once, so the play icon shows the state set locally.
            refresh();
        }
    };

    /**
     * Shows the selected device's song, artist, position and play state; nothing without a view
     * or a device.
     */
    public void refresh() {
        DeviceInfoExt ext = getDeviceInfoExt();
        if (rootView == null || ext == null) return;
        // A source with its own view (Alexa, Spotify, TuneIn, ...) takes over, as the other views
        // hand back when their source stops.
        if (AppConfig.autoSwitchPlayView) {
            BottomPlayPagerFragment.showPlayControlFragment(getActivity(), ext);
        }
        songNameText.setText(ext.albumInfo.title);
        singerNameText.setText(ext.albumInfo.artist);
        // The seek bar's range follows the track's total time, cast to int for the bar.
        progressSeekBar.setMax((int) ext.getDlnaTotalTime());
        progressSeekBar.setProgress((int) ext.getDlnaTickTime());
        volumeSeekBar.setProgress(ext.getDlnaCurrentVolume());
        timeTickText.setText(DlnaPlayerStatus.getTimeTick(ext.getDlnaTickTime()));
        timeTotalText.setText(DlnaPlayerStatus.getTimeTick(ext.getDlnaTotalTime()));
        // Any state other than the exact string PLAYING shows the paused icon.
        playButton.setImageResource("PLAYING".equals(ext.getDlnaPlayStatus())
                ? R.drawable.select_icon_playtrl_cvtplay : R.drawable.select_icon_playtrl_cvtpaused);
    }

    @Override
    public void update(Observable observable, Object data) {
        // Observable notifies on whichever thread calls it, so the repaint is posted to the main
        // thread.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                refresh();
            }
        });
    }
}
