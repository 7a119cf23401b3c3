/*
 * Shows the play queue of the currently selected device as a list, or a hint text when no queue
 * can be shown. When the page becomes visible, initDeezerOptions decides from the device's play
 * medium whether a queue applies. If it does, initIHeartRadioOptions asks PlaybackService for the
 * queue, waits while the bottom panel is transitioning, then posts the list update through
 * handler2. The fragment also observes AlbumInfoNotifier: each notification runs on a new thread,
 * waits out the panel transition, and reloads or redraws depending on the message type. Tapping a
 * row plays that track. The adapter, tracksList and the refreshing flag are shared across these
 * paths.
 */
package com.galsaza.view.pagesmsccontent;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.skin.SkinStrings;
import com.galsaza.action.skin.SkinInstaller;
import com.galsaza.adapter.QueueAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.DeviceInfoExt;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.PlayQueueMessage;
import com.galsaza.model.albuminfo.AlbumInfoNotifier;
import com.galsaza.model.albuminfo.AlbumMessage;
import com.galsaza.model.albuminfo.MessageAlbumType;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.qasplayer.R;
import com.galsaza.service.DeviceService;
import com.galsaza.service.PlaybackService;

import config.AppConfig;
import config.ThemeColors;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

import org.teleal.cling.support.playqueue.callback.browsequeue.current.SourceCurrentQueueItem;
import org.teleal.cling.support.playqueue.callback.util.SourceChecker;

public class PlayQueueFragment extends PresetFragment {
    TextView listHeaderView = null;
    View headerView;
    Button backButton;
    Button moreButton;
    TextView hintView;
    TextView titleView;
    ListView listView;

    /**
     * Filled in onCreate; initViews joins these lines, each followed by a newline, into the hint
     * text.
     */
    String[] hintLines = new String[0];
    QueueAdapter adapter = null;
    /**
     * Replaced on every successful queue load, including empty results. playTrack reads display
     * metadata from it by the same index the adapter reports.
     */
    private List<AlbumInfo> tracksList = new ArrayList<>();
    private Resources resources = null;

    /**
     * Debounce flag: while true, visibility changes do not start another queue load. It is cleared
     * 2 seconds after a load starts.
     */
    private boolean refreshing = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and removed in onDestroy, so queue and album messages reach update only
        // between those two calls.
        AlbumInfoNotifier.getInstance().addObserver(this);

        hintLines = new String[] {
                SkinStrings.getString("playview_No_playlist_info_available")
        };
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The hint shows and the list stays hidden until a queue load succeeds.
        hintView.setVisibility(View.VISIBLE);
        listView.setVisibility(View.INVISIBLE);

        applyLoadingState(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Forcing the visible hint on each resume makes every return to this page re-check the
        // medium and reload the queue.
        setUserVisibleHint(true);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // When the medium has no queue, the page is cleared after 10 ms: the hint shows, the empty
        // state is set and the adapter loses its rows.
        if(!initDeezerOptions()) {
            handler2.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(hintView != null)
                        hintView.setVisibility(View.VISIBLE);

                    setEmptyVisible(true);
                    applyLoadingState(true);

                    if(adapter != null) {
                        adapter.setAlbums((List<AlbumInfo>) null);
                        adapter.notifyDataSetChanged();
                    }
                }
            }, 10);
        } else {
            // For example, calls at 0 s and 1.5 s start only one load; a call at 2.1 s starts a
            // new one.
            if(refreshing)
                return;
            refreshing = true;

            initIHeartRadioOptions();

            handler2.postDelayed(new Runnable() {
                @Override
                public void run() {
                    refreshing = false;
                }
            }, 2000);
        }
    }

    // Whether the current play medium of the selected device has a browsable queue
    private boolean initDeezerOptions() {
        DeviceItem deviceItem = WAApplication.instance.selectedDevice;
        if(deviceItem == null)
            return false;

        boolean enabled = false;

        // This comparison is case-sensitive, while the SPOTIFY check below uppercases the medium
        // first. For example, "SONGLIST-LOCAL" gives true and "spotify" gives false.
        String playMedium = deviceItem.devInfoExt.getDlnaPlayMedium();
        enabled = playMedium.equals("SONGLIST-LOCAL") || playMedium.equals("SONGLIST-NETWORK");

        if(deviceItem.devInfoExt.getDlnaPlayMedium().toUpperCase().equals("SPOTIFY")) {
            enabled = false;
        }

        // Checked last, so a speaker-storage medium enables the queue even if the earlier checks
        // disabled it.
        if(SourceChecker.isSpeakerStorage(playMedium)) {
            enabled = true;
        }

        return enabled;
    }

    private void initIHeartRadioOptions() {
        DeviceItem deviceItem = WAApplication.instance.selectedDevice;
        if(deviceItem == null)
            return;

        // Spotify never loads a queue here, matching initDeezerOptions.
        if(deviceItem.devInfoExt.getDlnaPlayMedium().toUpperCase().equals("SPOTIFY"))
            return;

        PlaybackService.loadQueue(false, new DeviceService.QueueCallback() {
            @Override
            public void onSuccess(SourceCurrentQueueItem queue) {
                // wait until the bottom panel has finished its transition
                while(BottomPlayPagerFragment.panelTransitioning) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                // Stored before the empty check, so an empty reply still replaces the previous
                // track list.
                List<AlbumInfo> tracks = queue.tracksList;
                tracksList = queue.tracksList;
                // A null or empty queue takes the same path as a failed load and shows the hint.
                if(tracks == null || tracks.size() <= 0) {
                    onFailure(null);
                    return;
                }

                if(handler2 == null)
                    return;

                handler2.post(new Runnable() {
                    @Override
                    public void run() {
                        // The header is dropped before a fresh adapter is set on the list.
                        if(listView.getChildCount() > 0) {
                            listView.removeHeaderView(listHeaderView);
                        }

                        // Each successful load builds a new adapter with its own click listener,
                        // replacing the previous one.
                        listView.setAdapter(openAlbum());
                        adapter.setAlbums(tracks);
                        // A missing index leaves the playing position unchanged. A non-numeric
                        // index falls back to row 0.
                        if(queue.LastPlayIndex != null) {
                            try {
                                adapter.setPlayingPosition(Integer.parseInt(queue.LastPlayIndex));
                            } catch(Exception e) {
                                adapter.setPlayingPosition(0);
                            }
                        }
                        adapter.notifyDataSetChanged();

                        applyLoadingState(true);

                        if(hintView != null)
                            hintView.setVisibility(View.INVISIBLE);

                        if(listView != null) {
                            listView.setVisibility(View.VISIBLE);
                            if(WAApplication.instance.selectedDevice != null) {
                                // Scrolls so the playing track sits about two rows below the top.
                                // Position 5 selects row 3. Positions 0, 1 or negative select row
                                // 0.
                                int position = adapter.findPosition(WAApplication.instance.selectedDevice.devInfoExt.getDlnaTrackURI());
                                if(position >= 2)
                                    listView.setSelection(position - 2);
                                else
                                    listView.setSelection(0);
                            }
                        }
                    }
                });
            }

            @Override
            public void onFailure(Throwable error) {
                if(handler2 == null)
                    return;

                handler2.post(new Runnable() {
                    @Override
                    public void run() {
                        // The failure path hides the list and shows the hint, like the empty state
                        // set when the medium lacks a queue.
                        setEmptyVisible(true);
                        applyLoadingState(true);

                        if(hintView != null)
                            hintView.setVisibility(View.VISIBLE);

                        if(listView != null)
                            listView.setVisibility(View.INVISIBLE);
                    }
                });
            }
        });
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.frag_menu_content_placeholder;
    }

    @Override
    public void initViews() {
        resources = WAApplication.instance.getResources();

        headerView = rootView.findViewById(R.id.vheader);
        backButton = (Button) rootView.findViewById(R.id.vback);
        moreButton = (Button) rootView.findViewById(R.id.vmore);
        hintView = (TextView) rootView.findViewById(R.id.vhint);
        titleView = (TextView) rootView.findViewById(R.id.vtitle);
        listView = (ListView) rootView.findViewById(R.id.vlist);

        moreButton.setVisibility(View.INVISIBLE);
        initPageView(rootView);

        // With one hint line "X", the text becomes "X\n".
        String hint = "";
        for(int i = 0; i < hintLines.length; ++i) {
            hint += hintLines[i] + "\n";
        }

        hintView.setText(hint);
        // Hidden at creation; onActivityCreated makes it visible again right after.
        hintView.setVisibility( View.GONE);

        titleView.setText(SkinStrings.getString("playview_Current").toUpperCase());
    }

    @Override
    public void bindListeners() {
        bindBackClick(backButton);
    }

    @Override
    public void applyTheme() {
        // The only theming is the hint text colour.
        openArtist();
    }

    private void openArtist() {
        hintView.setTextColor(ThemeColors.textColor);
    }

    private QueueAdapter openAlbum() {
        adapter = new QueueAdapter(getActivity());
        adapter.setOnItemClickListener(new QueueAdapter.OnQueueItemClickListener() {
            @Override
            public void onItemClick(int position, List<AlbumInfo> albums) {
                playTrack(position);
            }
        });
        return adapter;
    }

    /**
     * When prefill is enabled, the device's now-playing info is overwritten with the tapped
     * track's metadata. Its times are reset to zero and its status to STOPPED, so the display
     * changes before the device reports back. The track is then played by index, and the host
     * activity is asked to show its fragment. The cast requires the host to be a
     * MusicContentPagersActivity.
     */
    private void playTrack(int position) {
        DeviceItem deviceItem = WAApplication.instance.selectedDevice;
        if(deviceItem != null && AppConfig.prefillPlayInfo) {
            DeviceInfoExt devInfoExt = deviceItem.devInfoExt;
            devInfoExt.setDlnaTickTime(0);
            devInfoExt.setDlnaTotalTime(0);
            devInfoExt.setDlnaPlayStatus("STOPPED");
            // Uses tracksList while the play call below uses the adapter's list, so both must hold
            // the same queue in the same order.
            devInfoExt.albumInfo.title = tracksList.get(position).getTitle();
            devInfoExt.albumInfo.subtitle = tracksList.get(position).getArtist();
            devInfoExt.albumInfo.artist = tracksList.get(position).getArtist();
            devInfoExt.albumInfo.albumArtURI = tracksList.get(position).getAlbumArtURI();
            devInfoExt.albumInfo.sourceType = tracksList.get(position).sourceType;
        }
        PlaybackService.playItem(adapter.getAlbums().get(position).sourceType, position);

        ((MusicContentPagersActivity)getActivity()).showFragment(true);
    }

    @Override
    public void onPageShown() {
    }

    @Override
    public void update(Observable observable, final Object arg) {
        // Each notification gets its own thread, so the polling loop below waits without blocking
        // the caller of update.
        super.update(observable, arg);

        new Thread() {
            @Override
            public void run() {
                while(BottomPlayPagerFragment.panelTransitioning) {
                    try {
                        sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                if(arg instanceof MessageMenuObject) {
                    MessageMenuObject msg = (MessageMenuObject) arg;
                    MessageMenuType msgType = msg.getType();

                    // Queue changes may trigger a reload, while a fragment-hide message only
                    // redraws the existing rows.
                    if(msgType == MessageMenuType.TYPE_PLAYQUEUE_CHANGED) {
                        onPlayQueueMessage((PlayQueueMessage) msg.getMessage());
                    } else if(msgType == MessageMenuType.TYPE_FRAGMENT_HIDE) {
                        refreshAdapter();
                    }
                } else if(arg instanceof PlayQueueMessage) {
                    onPlayQueueMessage((PlayQueueMessage) arg);
                } else if(arg instanceof SkinInstaller.SkinChangeEvent) {
                    // A skin change calls onPageShown, which does nothing in this class.
                    onPageShown();
                } else if(arg instanceof AlbumMessage)
                {
                    AlbumMessage albumMsg = (AlbumMessage) arg;

                    // Album info updates reload the whole queue, posted through handler2 rather
                    // than run on this waiting thread.
                    if (albumMsg.getType().equals(MessageAlbumType.TYPE_UPDATE_ALBUMINFO)) {
                        handler2.post(() -> refreshQueue());
                    }
                }

            }

            private void refreshQueue() {
                initIHeartRadioOptions();
            }
        }.start();


    }

    private void onPlayQueueMessage(PlayQueueMessage msg){
        DeviceItem deviceItem = WAApplication.instance.selectedDevice;
        if(deviceItem == null)
            return;

        // Messages from devices other than the selected one are ignored. Only current-index or
        // playlist-name changes reload the queue.
        if(!msg.getUuid().equals(deviceItem.uuid))
            return;

        PlayQueueMessage.PlayQueueMessageType msgType = msg.getType();
        if(msgType == PlayQueueMessage.PlayQueueMessageType.CurrentIndex || msgType == PlayQueueMessage.PlayQueueMessageType.CurretPlayListName) {
            initIHeartRadioOptions();
        }
    }

    private void refreshAdapter() {
        if(handler2 == null)
            return;

        // Posted through handler2 so the redraw runs on that handler's thread instead of the
        // thread created in update.
        handler2.post(new Runnable() {
            @Override
            public void run() {
                if(adapter != null)
                    adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the addObserver call in onCreate so a destroyed fragment receives no further
        // notifications.
        AlbumInfoNotifier.getInstance().deleteObserver(this);
    }

}
