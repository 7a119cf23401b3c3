/*
 * Shows the selected device's current play queue and lets the user play or delete entries.
 * onCreate registers with AlbumInfoNotifier and builds the views, and each onResume posts
 * refreshPlayList. For Spotify media, refreshPlayList shows only a header row and the preset
 * button. For the supported song-list and QPlay media, it browses the device queue through
 * PlaybackService into albumList, which the adapter, taps, delete and preset all read. The playing
 * row is highlighted using playingIndex, which comes from the browse result, from album-info
 * notifications via syncCurrentIndex, and from play-queue-changed menu messages.
 */
package com.galsaza.view.pagesmsccenter;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.skin.SkinStrings;
import com.galsaza.action.log.AppLogger;
import com.galsaza.action.skin.SkinInstaller;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.DeviceInfoExt;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.PlayQueueMessage;
import com.galsaza.model.PresetModeItem;
import com.galsaza.model.albuminfo.AlbumInfoNotifier;
import com.galsaza.model.albuminfo.AlbumMessage;
import com.galsaza.model.albuminfo.MessageAlbumType;
import com.galsaza.model.menuslide.MenuSlideNotifier;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.qasplayer.R;
import com.galsaza.service.PlaybackService;
import com.galsaza.service.callback.ResponseCallback;
import com.galsaza.service.queue.QueueCallback;
import com.galsaza.utils.StringUtils2;
import com.galsaza.utils.ViewUtils2;
import com.galsaza.view.header.HeaderPageInitializer;
import com.galsaza.view.header.PageInitializer;
import com.galsaza.view.pagesmsccontent.preset.PresetManager;

import config.AppConfig;
import config.ThemeColors;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import org.teleal.cling.model.ModelUtil;
import org.teleal.cling.support.playqueue.callback.browsequeue.current.SourceCurrentQueueItem;

public class CurrPlayListActivity extends Activity implements PageInitializer, Observer {
    private Button backButton = null;
    private Button moreButton = null;
    private TextView emptyView = null;
    /**
     * Created along with the activity. In both browse callbacks, removeCallbacksAndMessages(null)
     * also cancels any refreshTask or header update still waiting on it.
     */
    private Handler handler = new Handler();
    private BaseAdapter adapter = null;
    /**
     * Changed in place by refresh, delete and updateHeader. The adapter reads it directly, so
     * every change is followed by a new adapter or a notifyDataSetChanged.
     */
    private List<AlbumInfo> albumList = new ArrayList<>();
    private String headerTitle = "";
    private Resources resources = null;
    // 1-based index of the playing track in the queue, 0 when unknown
    private int playingIndex = 0;
    private TextView titleView;
    /**
     * Posted from onResume, so the queue reloads each time the activity comes back to the
     * foreground.
     */
    final Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            refreshPlayList();
        }
    };
    private ListView playListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.frag_current_queue_playing);
        // This is safe before any views exist, because update ignores album messages until an
        // adapter has been created. onDestroy removes the observer again.
        AlbumInfoNotifier.getInstance().addObserver(this);
        initViews();
        bindListeners();
        refreshSkin();
    }

    @Override
    protected void onResume() {
        super.onResume();
        handler.post(refreshTask);
    }

    @Override
    protected void onDestroy() {
        MenuSlideNotifier.getInstance().deleteObserver(this);
        AlbumInfoNotifier.getInstance().deleteObserver(this);
        super.onDestroy();
    }

    public void refreshPlayList() {
        DeviceItem currentDevice = WAApplication.instance.selectedDevice;
        if (currentDevice == null) {
            return;
        }

        DeviceInfoExt devInfoExt = currentDevice.devInfoExt;
        if (devInfoExt == null) {
            return;
        }

        // The queue counts as Spotify when either the play medium or the track source equals
        // SPOTIFY, in any case. Such queues are not browsed; only the header is rebuilt, on a
        // later handler turn.
        if (devInfoExt.getDlnaPlayMedium().toUpperCase().equals("SPOTIFY") || devInfoExt.getDlnaTrackSource().toUpperCase().equals("SPOTIFY")) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    updateHeader();
                }
            });
        } else {
            moreButton.setVisibility(View.INVISIBLE);

            // Only these media are browsed. The three SONGLIST values must match exactly,
            // including case, while QPlay is compared upper-cased. Any other medium shows the
            // empty text over an empty list.
            boolean isSupport = false;
            isSupport |= devInfoExt.getDlnaPlayMedium().equals("SONGLIST-LOCAL");
            isSupport |= devInfoExt.getDlnaPlayMedium().equals("SONGLIST-LOCAL_TF");
            isSupport |= devInfoExt.getDlnaPlayMedium().equals("SONGLIST-NETWORK");
            isSupport |= devInfoExt.getDlnaPlayMedium().toUpperCase().equals("QPLAY");

            if (isSupport == false) {
                emptyView.setVisibility(View.VISIBLE);
                albumList.clear();
                playListView.setAdapter(createAdapter());
                return;
            } else {
                emptyView.setVisibility(View.INVISIBLE);
                // Clearing the list and setting a fresh adapter before the browse starts keeps old
                // rows off screen while the loading dialog is shown.
                albumList.clear();
                playListView.setAdapter(createAdapter());
                WAApplication.instance.toggleLoadingDialog(this, true, SkinStrings.getString("playview_Loading____"));

                PlaybackService.browseCurrentQueue(false, new QueueCallback() {
                    @Override
                    public void onSuccess(final SourceCurrentQueueItem queueItem) {
                        // Drops every runnable still queued on the handler, including a pending
                        // refresh, before the browse result is posted.
                        handler.removeCallbacksAndMessages(null);
                        WAApplication.instance.toggleLoadingDialog(CurrPlayListActivity.this, false, null);
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // A missing or empty queue returns here and leaves albumList
                                // empty, as it was cleared before the browse started.
                                if (queueItem == null) {
                                    return;
                                }
                                if (queueItem.tracksList.size() <= 0) {
                                    return;
                                }

                                try {
                                    // LastPlayIndex is parsed only when it is numeric. In any
                                    // other case, including a parse failure, playingIndex stays 0,
                                    // which getView treats as unknown.
                                    playingIndex = 0;
                                    if (StringUtils2.isNumber(queueItem.LastPlayIndex)) {
                                        playingIndex = Integer.parseInt(queueItem.LastPlayIndex);
                                    }
                                } catch (Exception e) {
                                    playingIndex = 0;
                                }

                                if (albumList != null) {
                                    albumList.clear();
                                } else {
                                    albumList = new ArrayList<>();
                                }

                                for (int i = 0; i < queueItem.tracksList.size(); i++) {
                                    AlbumInfo albumInfo = queueItem.tracksList.get(i);
                                    // Each track is tagged with the queue's Name. playItem later
                                    // sends this as the source and checks it for SPOTIFY.
                                    albumInfo.sourceType = queueItem.Name;
                                    albumList.add(albumInfo);
                                }

                                if (albumList.size() <= 0) {
                                    emptyView.setVisibility(View.VISIBLE);
                                } else {
                                    emptyView.setVisibility(View.GONE);
                                }
                                playListView.setAdapter(createAdapter());

                                AppLogger.log("SAMPLE-UI", "selection: " + findPlayingPosition(WAApplication.instance.selectedDevice.devInfoExt.getDlnaTrackURI()));
                                // Scrolls to the row whose playUri equals the device's current
                                // track URI, or to row 0 when no row matches.
                                playListView.setSelection(findPlayingPosition(WAApplication.instance.selectedDevice.devInfoExt.getDlnaTrackURI()));
                            }
                        });
                    }

                    @Override
                    public void onFailure(Throwable error) {
                        handler.removeCallbacksAndMessages(null);
                        WAApplication.instance.toggleLoadingDialog(CurrPlayListActivity.this, false, null);
                    }
                });
            }
        }
    }

    /**
     * Shows a Spotify queue as one header row holding the current album title and a Spotify icon,
     * with no track rows, because albumList is cleared before the adapter is set. The preset
     * button is shown unless AppConfig.hidePresetButton is set.
     */
    private void updateHeader() {
        DeviceItem currentDevice = WAApplication.instance.selectedDevice;
        if (currentDevice == null) {
            return;
        }

        if (!AppConfig.hidePresetButton) {
            moreButton.setVisibility(View.VISIBLE);
        } else {
            moreButton.setVisibility(View.INVISIBLE);
        }

        // if list has header, remove first
        if (playListView.getChildCount() > 0) {
            // The old header is detached and the field cleared, so the header built below replaces
            // it instead of adding a second one.
            playListView.removeHeaderView(headerView);
            playListView.setAdapter(null);
            headerView = null;
        }

        headerTitle = currentDevice.devInfoExt.albumInfo.title;

        headerTitle = currentDevice.devInfoExt.albumInfo.title;
        headerView = new TextView(this);
        headerView.setText(" " + headerTitle);
        headerView.setPadding(15, 15, 15, 15);
        headerView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        headerView.setTextColor(ThemeColors.headerTextColor);
        headerView.setSingleLine();
        headerView.setBackgroundResource(R.drawable.select_libg);
        headerView.setEllipsize(TextUtils.TruncateAt.END);
        headerView.setTextSize(TypedValue.COMPLEX_UNIT_PX, WAApplication.instance.getResources().getDimensionPixelSize(R.dimen.font_18));

        Drawable drawable = WAApplication.instance.getResources().getDrawable(R.drawable.icon_current_playqueue_spotify);
        // setCompoundDrawables draws with whatever bounds the drawable already has, so the bounds
        // are set to its minimum size first.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        headerView.setCompoundDrawables(drawable, null, null, null);

        // The header is added and then a new adapter is set, so the list shows only the header
        // above zero rows.
        playListView.addHeaderView(headerView);
        albumList.clear();
        playListView.setAdapter(createAdapter());
    }

    public void initViews() {
        resources = WAApplication.instance.getResources();
        moreButton = (Button) findViewById(R.id.vmore);
        backButton = (Button) findViewById(R.id.vback);
        titleView = (TextView) findViewById(R.id.vtitle);
        emptyView = (TextView) findViewById(R.id.emtpy_textview);
        playListView = (ListView) findViewById(R.id.vlist);

        // Hidden at start. updateHeader shows it for Spotify queues, and refreshPlayList makes it
        // invisible for other media.
        moreButton.setVisibility(View.GONE);
        initPageView(findViewById(R.id.vparentview));
        emptyView.setText(SkinStrings.getString("playview_No_playlist_info_available"));
        titleView.setText(SkinStrings.getString("playview_Current").toUpperCase());
        emptyView.setText(SkinStrings.getString("playview_No_playlist_info_available"));
    }

    @Override
    public void initPageView(View rootView) {
        new HeaderPageInitializer().initPageView(rootView);
    }

    public void bindListeners() {
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPresetMode();
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        playListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list position includes header rows. With the Spotify header present, row
                // positions shift by one, and a tap on the header itself gives a negative value
                // that is ignored.
                int pos = position - playListView.getHeaderViewsCount();
                if (pos < 0) {
                    return;
                }
                playItem(pos);
            }
        });
    }

    public void refreshSkin() {
        applySkinColors();
    }

    private void applySkinColors() {
        if (emptyView != null) {
            emptyView.setTextColor(ThemeColors.primaryTextColor);
        }

        // Each button icon is wrapped and tinted with a state list built from iconColor and
        // secondaryTextColor. If either step yields null, that button keeps its layout background.
        Drawable drawable = WAApplication.instance.getResources().getDrawable(R.drawable.select_icon_msc_preset);
        drawable = SkinStrings.wrapDrawable(drawable);
        ColorStateList csl = SkinStrings.createColorStateList(ThemeColors.iconColor, ThemeColors.secondaryTextColor);
        if (csl != null && drawable != null) {
            Drawable temp = SkinStrings.tintDrawable(drawable, csl);
            moreButton.setBackground(temp);
        }

        drawable = WAApplication.instance.getResources().getDrawable(R.drawable.select_icon_close);
        drawable = SkinStrings.wrapDrawable(drawable);
        csl = SkinStrings.createColorStateList(ThemeColors.iconColor, ThemeColors.secondaryTextColor);
        if (csl != null && drawable != null) {
            Drawable temp = SkinStrings.tintDrawable(drawable, csl);
            backButton.setBackground(temp);
        }

        RelativeLayout currentRL = (RelativeLayout) findViewById(R.id.vcontent);
    }

    private void openPresetMode() {
        // Does nothing until a refresh has created an adapter. It then builds a preset entry for
        // the Spotify queue from the device's current album info. The title is the album's subid,
        // the queue name is the subid followed by PresetModeItem.getLocalFormatTime(), and
        // albumList is passed as the track list.
        if (adapter == null) {
            return;
        }
        // open preset.
        DeviceItem currentDevice = WAApplication.instance.selectedDevice;

        PresetModeItem item = new PresetModeItem();
        item.activity = this;
        item.parent = playListView;
        item.search_id = 0;
        item.searchUrl = "";
        item.title = currentDevice.devInfoExt.albumInfo.subid;
        item.search_page = 0;
        item.page_count = 0;
        item.strImgUrl = currentDevice.devInfoExt.albumInfo.albumArtURI;
        item.albumlist = albumList;
        item.queueName = currentDevice.devInfoExt.albumInfo.subid + PresetModeItem.getLocalFormatTime();
        item.sourceType = "SPOTIFY";
        item.isRadio = false;

        PresetManager presetManager = new PresetManager();
        presetManager.showPreset(item);
    }

    private void playItem(int pos) {
        // This guards against taps on stale rows. Here pos is the adapter position, with any header
        // rows already subtracted. Spotify items are not playable from this list.
        if (albumList.size() <= pos) {
            return;
        }

        if (albumList.get(pos).sourceType.contains("SPOTIFY")) {
            return;
        }

        // Sends the row's queue name together with pos, which starts at 0 for the first row;
        // deleteItem instead sends position + 1. The activity finishes on the next handler turn.
        PlaybackService.playQueueItem(albumList.get(pos).sourceType, pos);
        handler.post(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        });
    }

    private BaseAdapter createAdapter() {
        // Each call builds a new adapter over the shared albumList and stores it in the adapter
        // field. update and openPresetMode use that field as a sign that the list is ready.
        // getItem returns the position itself, not the track.
        adapter = new BaseAdapter() {
            @Override
            public View getView(final int position, View view, ViewGroup parent) {
                View currentView = view;
                if (view == null) {
                    LayoutInflater inflater = LayoutInflater.from(CurrPlayListActivity.this);
                    // A row is inflated only when the list has no recycled view to reuse. Recycled
                    // views are reused, so every field and listener is set again below.
                    currentView = inflater.inflate(R.layout.item_current_playing_queue, null);
                }

                TextView songTV = currentView.findViewById(R.id.vsong_name);
                TextView singerTV = currentView.findViewById(R.id.vsinger_name);
                TextView timeTV = currentView.findViewById(R.id.vduration);
                ImageView delIV = currentView.findViewById(R.id.vimg_del);
                delIV.setImageResource(R.drawable.select_icon_search_del_history);

                ViewUtils2.applyViewStyle((ViewGroup) currentView);
                AlbumInfo item = albumList.get(position);

                songTV.setText(item.title);
                singerTV.setText(item.artist + "-" + item.album);
                singerTV.setTextColor(ThemeColors.secondaryTextColor);
                timeTV.setTextColor(ThemeColors.secondaryTextColor);

                // A duration of 0 or 1 shows blank. Otherwise the duration is taken as
                // milliseconds: for example, 215000 becomes 215 seconds, which
                // ModelUtil.toTimeString formats.
                if (item.duration == 0 || item.duration == 1) {
                    timeTV.setText("");
                } else {
                    String t = ModelUtil.toTimeString(item.duration / 1000);
                    timeTV.setText(t);
                }

                delIV.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The listener captures this row's position, and deleteItem removes that
                        // index from both the device and albumList.
                        deleteItem(position);
                    }
                });

                if (WAApplication.instance.selectedDevice == null) {
                    return currentView;
                }

                DeviceInfoExt info = WAApplication.instance.selectedDevice.devInfoExt;
                if (info == null || info.albumInfo == null) {
                    return currentView;
                }
                String currSinger = info.albumInfo.artist;
                String currAlbum = info.albumInfo.album;
                String currSong = info.albumInfo.title;
                int highlightedColor = ThemeColors.highlightTextColor;

                // A row gets the normal color when its title, album or artist is non-empty and
                // differs from the device's current track. Matching rows are highlighted; an empty
                // field in the row counts as a match. When playingIndex is between 1 and the list
                // size, only the matching row at playingIndex - 1 is highlighted, so repeats of
                // the same song stay unlit. For example, with playingIndex 3 only position 2
                // lights; with 0, or a value above the size, every matching row lights.
                if ((!StringUtils2.isEmpty(item.title) && !currSong.equals(item.title))
                        || !StringUtils2.isEmpty(item.album) && !currAlbum.equals(item.album)
                        || !StringUtils2.isEmpty(item.artist) && !currSinger.equals(item.artist)) {
                    // the item is different from current playing one.
                    songTV.setTextColor(ThemeColors.primaryTextColor);
                } else {
                    if (playingIndex > 0 && playingIndex <= albumList.size()) {
                        if (position == playingIndex - 1) {
                            songTV.setTextColor(highlightedColor);
                        } else {
                            songTV.setTextColor(ThemeColors.primaryTextColor);
                        }
                    } else {
                        songTV.setTextColor(highlightedColor);
                    }
                }
                return currentView;

            }

            @Override
            public Object getItem(int position) {
                return position;
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public int getCount() {
                return albumList.size();
            }
        };

        return adapter;
    }

    public int findPlayingPosition(String trackURI) {
        // Linear search on the trimmed playUri that returns the first match. Returning 0 when
        // nothing matches makes a miss look the same as a match on the first row.
        for (int i = 0; i < albumList.size(); i++) {
            AlbumInfo info = albumList.get(i);
            if (info.playUri.trim().equals(trackURI.trim())) {
                return i;
            }
        }
        return 0;
    }

    private void deleteItem(final int position) {

        WAApplication.instance.toggleLoadingDialog(this, true, SkinStrings.getString("playview_Please_wait"));
        // The device queue is 1-based, so row 0 becomes item 1. It is passed as both the start and
        // the end of the range, which deletes a single item.
        final int position2 = position + 1;
        PlaybackService.deleteQueueItems(position2, position2, new ResponseCallback() {

            @Override
            public void onSuccess(Map map) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        boolean bDelCurrPlaySong = false;
                        if (WAApplication.instance.selectedDevice.devInfoExt.albumInfo != null) {
                            bDelCurrPlaySong = (WAApplication.instance.selectedDevice.devInfoExt.albumInfo.creator != null)
                                    && (WAApplication.instance.selectedDevice.devInfoExt.albumInfo.album != null)
                                    && WAApplication.instance.selectedDevice.devInfoExt.albumInfo.title != null
                                    && albumList != null
                                    && albumList.get(position) != null
                                    && (albumList.get(position)).creator != null
                                    && (albumList.get(position)).album != null
                                    && (albumList.get(position)).title != null;
                        }

                        if (bDelCurrPlaySong) {
                            // The deleted row counts as the playing song only when its creator,
                            // album and title all equal the device's current album info. Every one
                            // of these must be non-null, as checked just above.
                            bDelCurrPlaySong = WAApplication.instance.selectedDevice.devInfoExt.albumInfo.creator.equals((albumList.get(position)).creator)
                                    && WAApplication.instance.selectedDevice.devInfoExt.albumInfo.album.equals((albumList.get(position)).album)
                                    && WAApplication.instance.selectedDevice.devInfoExt.albumInfo.title.equals((albumList.get(position)).title);
                        }

                        if (bDelCurrPlaySong) {
                            int nextIndex, delIndex = 0;

                            int size = albumList.size();
                            // With one row or fewer, nothing is left to play (-1). Deleting the
                            // last row of several plays index 0. Otherwise index position is
                            // played, which the next row occupies once the deleted row is gone.
                            // Its source type is read at position + 1 because the local list has
                            // not shrunk yet. For example, with size 5 and position 2, the source
                            // comes from row 3 and index 2 is played.
                            if (size < 1 || size == 1) {
                                delIndex = -1;
                                nextIndex = -1;
                            } else {
                                if (position == size - 1) {
                                    //last one delete
                                    delIndex = 0;
                                    nextIndex = 0;
                                } else {
                                    nextIndex = position + 1;
                                    delIndex = position;
                                }
                            }

                            if (nextIndex > -1) {
                                try {
                                    PlaybackService.playQueueItem(albumList.get(nextIndex).sourceType, delIndex);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        WAApplication.instance.toggleLoadingDialog(CurrPlayListActivity.this, false, null);
                        try {
                            // The row is removed locally only after the device confirms the
                            // delete. A new adapter is then set and the list scrolls back to the
                            // playing row. Exceptions are caught so the empty-text update below
                            // still runs.
                            albumList.remove(position);
                            playListView.setAdapter(createAdapter());
                            playListView.setSelection(findPlayingPosition(WAApplication.instance.selectedDevice.devInfoExt.getDlnaTrackURI()));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        if (albumList.size() <= 0) {
                            emptyView.setVisibility(View.VISIBLE);
                        } else {
                            emptyView.setVisibility(View.GONE);
                        }
                    }
                });
            }

            @Override
            public void onFailure(Throwable error) {
                // On failure albumList and the list view stay unchanged, and a toast reports the
                // error.
                WAApplication.instance.toggleLoadingDialog(CurrPlayListActivity.this, false, null);
                String msg = SkinStrings.getString("playview_Delete_fail");
                WAApplication.instance.showToast(CurrPlayListActivity.this, true, msg);
            }
        });
    }

    private void syncCurrentIndex() {
        // Sets playingIndex to 1 plus the first row whose title, album and artist all equal the
        // device's current album info. For example, a match at row 4 gives 5. playingIndex stays
        // unchanged when nothing matches or the list is empty. Unlike getView, an empty field in a
        // row matches only an empty current value.
        DeviceItem currentDevice = WAApplication.instance.selectedDevice;
        if (currentDevice == null) {
            return;
        }
        DeviceInfoExt info = currentDevice.devInfoExt;
        if (info == null || info.albumInfo == null) {
            return;
        }
        String currSinger = info.albumInfo.artist;
        String currAlbum = info.albumInfo.album;
        String currSong = info.albumInfo.title;

        if (albumList == null || albumList.size() == 0) {
            return;
        }

        for (int i = 0; i < albumList.size(); i++) {
            AlbumInfo item = albumList.get(i);
            if (!currSong.equals(item.title) || !currAlbum.equals(item.album) || !currSinger.equals(item.artist)) {
                // the item is different from current playing one.
            } else {
                playingIndex = i + 1;
                return;
            }
        }
    }

    @Override
    public void update(Observable observable, Object data) {
        // Chooses the action by payload type. Album messages count only for TYPE_UPDATE_ALBUMINFO
        // and only once an adapter exists, and their work is posted to the handler before the
        // adapter is touched.
        if (data instanceof MessageMenuObject) {
            this.handleMenuMessage((MessageMenuObject) data);
        } else if (data instanceof SkinInstaller.SkinChangeEvent) {
            this.onSkinChanged();
        } else if (data instanceof AlbumMessage) {
            if (!((AlbumMessage) data).getType().equals(MessageAlbumType.TYPE_UPDATE_ALBUMINFO)) {
                return;
            }
            if (adapter == null) {
                return;
            }
            if (handler == null) {
                return;
            }
            handler.post(() -> this.onAlbumInfoChanged());
        }
    }

    private void onAlbumInfoChanged() {
        syncCurrentIndex();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    private void handleMenuMessage(MessageMenuObject message) {
        // A fragment-hide message only redraws the rows. A play-queue-changed message applies only
        // when its UUID matches the selected device: a numeric payload replaces playingIndex
        // directly as a 1-based index, and the rows are redrawn. Any exception thrown here is
        // swallowed.
        if (message.getType() == MessageMenuType.TYPE_FRAGMENT_HIDE) {
            if (handler == null) {
                return;
            }
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (CurrPlayListActivity.this.adapter != null) {
                        CurrPlayListActivity.this.adapter.notifyDataSetChanged();
                    }
                }
            });

        } else if (message.getType() == MessageMenuType.TYPE_PLAYQUEUE_CHANGED
                && message.getMessage() instanceof PlayQueueMessage) {

            try {
                DeviceItem controlledDevice = WAApplication.instance.selectedDevice;
                PlayQueueMessage message1 = (PlayQueueMessage) message.getMessage();

                if (controlledDevice.uuid.equals(message1.getUuid())) {

                    if (StringUtils2.isNumber(message1.getMessage())) {
                        playingIndex = Integer.parseInt(message1.getMessage());
                    }
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (CurrPlayListActivity.this.adapter != null) {
                                CurrPlayListActivity.this.adapter.notifyDataSetChanged();
                            }
                        }
                    });
                }
            } catch (Exception ignore) {

            }
        }
    }

    /**
     * update calls this for skin-change events. The body is empty, so the colors stay as
     * applySkinColors set them in onCreate.
     */
    public void onSkinChanged() {

    }

    /**
     * The Spotify header row built by updateHeader. It is null before the first build and after
     * each removal.
     */
    TextView headerView;
}
