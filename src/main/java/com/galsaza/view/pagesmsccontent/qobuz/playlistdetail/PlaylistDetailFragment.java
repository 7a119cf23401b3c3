/*
 * Shows one Qobuz playlist: a header with up to four cover images, owner, track count, duration
 * and privacy, above a list of its tracks that grows one page at a time. setPlaylist must run
 * before the view is created, because building the view reads the playlist at once. Tracks come in
 * pages of 50 from the current offset; pulling at the list's end asks for the next page, and new
 * items are merged into the shared tracks list, skipping ids already present. Playing, shuffling
 * and saving as a preset all hand the device a request for the playlist's first 500 tracks. One
 * options popup serves two modes, chosen by isPlaylistTracks: per-track options after a favorites
 * check, or per-playlist options after a subscription check. Network callbacks hop onto uiHandler,
 * and optionsRequestActive drops their results once the popup has been dismissed.
 */
package com.galsaza.view.pagesmsccontent.qobuz.playlistdetail;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pulltorefresh.library.view.PTRListView;
import com.pulltorefresh.library.view.PullToRefreshBase;
import com.pulltorefresh.library.view.PullToRefreshBase.OnRefreshListener;
import com.utils.glide.GlideMgtUtil;
import com.utils.glide.ImageLoadConfig;
import com.galsaza.action.qobuz.QobuzAccountAction;
import com.galsaza.action.qobuz.QobuzAccountAction.QobuzActionCallback;
import com.galsaza.action.qobuz.QobuzConfig;
import com.galsaza.action.qobuz.QobuzPrefs;
import com.galsaza.adapter.qobuz.AlbumTrackAdapter2;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.PresetModeItem;
import com.galsaza.model.SongOptionItem;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.model.qobuz.QobuzBaseItem;
import com.galsaza.model.qobuz.QobuzPlaylistItem;
import com.galsaza.model.qobuz.newrelease.NewReleaseDetailTracks;
import com.galsaza.model.qobuz.newrelease.QobuzNewReleasesItem;
import com.galsaza.model.qobuz.observable.QobuzObservable;
import com.galsaza.model.qobuz.observable.MessageType;
import com.galsaza.model.qobuz.observable.ObservableMessage;
import com.galsaza.model.qobuz.playlist.PlaylistDetailItem;
import com.galsaza.model.qobuz.search.SearchTracksItem;
import com.galsaza.qasplayer.R;
import com.galsaza.service.PlaybackService;
import com.galsaza.utils.SsidUtils;
import com.galsaza.utils.StringUtils2;
import com.galsaza.utils.TimeFormatter;
import com.galsaza.view.dlg.ActionSheetDialog;
import com.galsaza.view.dlg.EditNameDialog;
import com.galsaza.view.dlg.MessageDialog;
import com.galsaza.view.dlg.SongOptionsPopup;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.qobuz.BaseMusicFragment;
import com.galsaza.view.pagesmsccontent.qobuz.TabQobuzMgtActivity;
import com.galsaza.view.pagesmsccontent.qobuz.newrelease.NewReleaseDetailFragment;
import com.galsaza.view.pagesmsccontent.qobuz.seeartist.SeeArtistFragment;

import com.skin.SkinStrings;

import config.AppConfig;
import config.ThemeColors;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Observable;
import java.util.Random;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;

public class PlaylistDetailFragment extends BaseMusicFragment {

    /**
     * Main-thread handler shared by every async callback in this class. Posted Runnables run
     * through their own callback and never reach handleMessage, so only the play-mode Message from
     * onButtonClick arrives here.
     */
    private Handler       uiHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // refresh play mode icon
            String type = msg.getData().getString("play mode");
            // "mode shuffle" shows the highlighted play-mode drawable; any other value, in
            // practice "mode list", shows the default one.
            if (type.equals("mode shuffle")) {
                playModeButton.setBackgroundResource(R.drawable.sourcemanage_qobuz_012_highlighted);
            } else {
                playModeButton.setBackgroundResource(R.drawable.sourcemanage_qobuz_012_default);
            }
        }
    };

    /**
     * Resources taken from the application in onCreate; showVisibilityDialog reads its item and
     * cancel colours from here.
     */
    private Resources     resources = null;

    private View          gridLayout = null;

    private TextView      titleText  = null;
    private Button        backButton = null;
    private Button        moreButton = null;

    private RelativeLayout emptyLayout = null;
    private TextView       emptyText   = null;

    private ImageView     coverBg1 = null;
    private ImageView     coverBg2 = null;
    private ImageView     coverBg3 = null;
    private ImageView     coverBg4 = null;

    private ImageView     cover1 = null;
    private ImageView     cover2 = null;
    private ImageView     cover3 = null;
    private ImageView     cover4 = null;

    private Button        playButton     = null;
    private Button        playModeButton = null;
    private Button        presetButton   = null;

    private TextView      ownerText      = null;
    private TextView      trackCountText = null;
    private TextView      durationText   = null;
    private TextView      privacyText    = null;

    /**
     * Adapter for the track rows. It is fed the same list object as tracks, so changes to tracks
     * appear after notifyDataSetChanged.
     */
    private AlbumTrackAdapter2 trackAdapter;

    /**
     * Pages loaded so far, in server order. After the first page arrives this field is set to the
     * returned list itself, and later pages are appended to it in place.
     */
    private List<QobuzBaseItem>  tracks   = new ArrayList<QobuzBaseItem>(); // default
                                                                              // is
                                                                              // a
                                                                              // list
                                                                              // of
                                                                              // tracks
    private QobuzPlaylistItem    playlist = null;

    /**
     * Local shuffle toggle. It starts false whatever mode the device is in, and only the play-mode
     * button flips it.
     */
    private boolean       shuffleOn        = false;
    /**
     * Index into tracks of the track whose options are shown. The adapter's play click sets it,
     * and the track options, favorite lookups and favorite add/remove read it.
     */
    private int           selectedIndex    = 0;
    /**
     * When true, a successful delete or unfollow neither publishes the delete message nor pops
     * this fragment.
     */
    private boolean       closeOnDelete    = false;

    /**
     * Offset sent with the next page request. Pull-to-refresh sets it to the number of tracks
     * already held, e.g. 50 after one full page, so the next request asks for items from 50 on.
     */
    private int           trackOffset      = 0;

    /**
     * Selects the options mode. true means the popup describes the selected track (favorite
     * state); false means it describes the playlist (subscription state). It is set right before
     * each options request.
     */
    private boolean       isPlaylistTracks = true; // true for tracks or
                                                   // false for list

    public void setPlaylist(QobuzPlaylistItem playlist, boolean closeOnDelete) {
        // Must be called before onCreateView: initViews and refreshHeader dereference playlist
        // without a null check.
        this.playlist = playlist;
        this.closeOnDelete = closeOnDelete;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Application resources are read before super.onCreate and do not depend on the fragment
        // being attached.
        resources = WAApplication.instance.getResources();

        super.onCreate(savedInstanceState);

        // Clears the base class's autoLoadEnabled flag. Tracks then arrive through
        // loadTracksDelayed or a pull at the list's end.
        autoLoadEnabled = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated tree is cached in rootView. When the fragment comes back from the back
        // stack, the same views are returned, and initHeader does not add a second header to the
        // list.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_playlist_detail, null);
            initViews();
            setListeners();
            // onViewReady is empty in this class, so this call does nothing beyond what initViews
            // and setListeners already did.
            onViewReady();
        }

        return rootView;
    }

    @Override
    public void onViewReady() {

    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    protected void loadTracksDelayed() {
        // Runs fetchTracks on the main thread 100 ms later. fetchTracks toggles the loading
        // dialog, so it must run where the UI can be touched.
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                fetchTracks();
            }
        }, 100);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void initViews() {
        titleText = (TextView) rootView.findViewById(R.id.vtitle);
        backButton = (Button) rootView.findViewById(R.id.vback);
        moreButton = (Button) rootView.findViewById(R.id.vmore);

        emptyLayout = (RelativeLayout) rootView.findViewById(R.id.emtpy_layout);
        emptyText = (TextView) rootView.findViewById(R.id.emtpy_textview);

        gridLayout = rootView.findViewById(R.id.vgridlayout);
        ptrListView = (PTRListView) rootView.findViewById(R.id.vlist);
        // PULL_FROM_END allows a pull only at the bottom of the list. This class uses that pull as
        // "load more", not as a refresh from the top.
        ptrListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        ptrListView.getLoadingLayoutProxy(true, true).setLoadingTextColor(ColorStateList.valueOf(Color.WHITE));
        ptrListView.getRefreshableView().setScrollingCacheEnabled(false);

        // ptrListView must already be assigned here, and also before initHeader and setAdapter
        // below, because those calls work on it.
        initPageView(rootView);

        moreButton.setVisibility(View.VISIBLE);
        moreButton.setBackgroundResource(R.drawable.select_icon_more);

        // A null playlist name shows as an empty title. The text is cut with an ellipsis at its
        // end.
        titleText.setText((playlist.name == null) ? "" : playlist.name);
        titleText.setEllipsize(TextUtils.TruncateAt.END);

        trackAdapter = new AlbumTrackAdapter2(getActivity(), this);
        ptrListView.setAdapter(trackAdapter);

        // initHeader must come before refreshHeader, which fills the header views it finds. It
        // must also come before the hidePresetButton check, because presetButton is only looked up
        // inside the header.
        initHeader();
        refreshHeader();

        if (AppConfig.hidePresetButton)
            presetButton.setVisibility(View.INVISIBLE);
    }

    private void initHeader() {
        // The header is inflated with no parent and added as a ListView header view, so it scrolls
        // with the tracks rather than staying fixed above them.
        View header = LayoutInflater.from(getActivity()).inflate(R.layout.item_header_album_tracks2, null);
        coverBg1 = (ImageView) header.findViewById(R.id.viconbg1);
        coverBg2 = (ImageView) header.findViewById(R.id.viconbg2);
        coverBg3 = (ImageView) header.findViewById(R.id.viconbg3);
        coverBg4 = (ImageView) header.findViewById(R.id.viconbg4);

        cover1 = (ImageView) header.findViewById(R.id.vicon1);
        cover2 = (ImageView) header.findViewById(R.id.vicon2);
        cover3 = (ImageView) header.findViewById(R.id.vicon3);
        cover4 = (ImageView) header.findViewById(R.id.vicon4);

        playButton = (Button) header.findViewById(R.id.vplay);
        playModeButton = (Button) header.findViewById(R.id.vplaymode);
        presetButton = (Button) header.findViewById(R.id.vpreset);

        ownerText = (TextView) header.findViewById(R.id.vtxt1);
        trackCountText = (TextView) header.findViewById(R.id.vtxt2);
        durationText = (TextView) header.findViewById(R.id.vtxt3);
        privacyText = (TextView) header.findViewById(R.id.vtxt4);

        ptrListView.getRefreshableView().addHeaderView(header);
    }

    @Override
    public void setListeners() {
        // One shared listener sends every button tap to onButtonClick, which tells the buttons
        // apart by identity.
        backButton.setOnClickListener(clickListener);
        moreButton.setOnClickListener(clickListener);
        playButton.setOnClickListener(clickListener);
        playModeButton.setOnClickListener(clickListener);
        presetButton.setOnClickListener(clickListener);

        // pull-to-refresh
        ptrListView.setOnRefreshListener(new OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Moves the offset to the end of what is loaded, so fetchTracks asks for the
                // following page. With nothing loaded yet the offset keeps its last value.
                if (tracks != null) {
                    trackOffset = tracks.size();
                }
                fetchTracks();
            }
        });

        trackAdapter.setItemClickListener(new AlbumTrackAdapter2.ItemClickListener() {
            @Override
            public void onItemClick(int i) {
                // Tapping a row starts playback of the whole playlist from that row's index.
                playTrackAt(i);
            }
        });

        trackAdapter.setPlayClickListener(new AlbumTrackAdapter2.PlayClickListener() {
            @Override
            public void onPlayClick(int i) {
                // Remembers which track the options are for, then starts the favorites check that
                // ends in the track options popup.
                selectedIndex = i;

                reloadTracks();
            }
        });
    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onButtonClick(v);
        }
    };

    private void onButtonClick(View v) {
        if (v == moreButton) {
            // The more button opens the playlist-level options, after checking whether the user
            // follows this playlist.
            reloadSubscriptionState();
        } else if (v == backButton) {
            FragmentNavigator.popBackStack(getActivity());
        } else if (v == playButton) {
            // Plays from the first track. playTrackAt does nothing when no tracks are loaded.
            playTrackAt(0);
        } else if (v == playModeButton) {
            int count = tracks == null ? 0 : tracks.size();
            // With no tracks the tap is ignored before shuffleOn changes, so the icon and the flag
            // stay in step.
            if (count <= 0) return;

            shuffleOn = !shuffleOn;

            int playMode = 0;
            int randomPosition = 0;
            String mode = "mode list";
            if (shuffleOn) {
                // Play mode 2 is what the device is sent for shuffle, and 0 for list order. In
                // shuffle, a start index is drawn from 0 to count-1; for example, with 12 tracks
                // nextInt(12) gives 0 to 11. List mode always restarts from index 0.
                playMode = 2;
                randomPosition = new Random().nextInt(count);
                mode = "mode shuffle";
            }
            // The play mode is sent to the device before the queue is replaced, and then the icon
            // is updated through uiHandler's handleMessage.
            WAApplication.instance.getUartClient().setPlayMode(playMode);
            playTrackAt(randomPosition);

            Message msg = new Message();
            Bundle bundle = new Bundle();
            bundle.putString("play mode", mode);
            msg.setData(bundle);
            uiHandler.sendMessage(msg);

        } else if (v == presetButton) {
            playPlaylistAsPreset();
        }

    }

    private void playPlaylistAsPreset() {
        // No preset is made from an empty list. Saving only works on tracks already loaded into
        // this fragment.
        if (tracks == null || tracks.size() <= 0) return;

        List<AlbumInfo> albumList = new ArrayList<AlbumInfo>();
        for (int i = 0; i < tracks.size(); i++) {
            QobuzBaseItem item = tracks.get(i);

            AlbumInfo albumInfo = new AlbumInfo();
            // Only PlaylistDetailItem entries are converted; anything else is skipped, so
            // albumList can be shorter than tracks.
            if (item instanceof PlaylistDetailItem) {
                PlaylistDetailItem tmpAlbum = (PlaylistDetailItem) tracks.get(i);
                albumInfo = tmpAlbum.convertAlbums(tracks.get(i));

                // Build Album meta
                albumInfo.album = playlist.name;
                // album_id is filled only when the playlist id is all digits; otherwise the
                // converted AlbumInfo keeps its own album_id.
                if (SsidUtils.isNumeric(playlist.id))
                    albumInfo.album_id = Long.parseLong(playlist.id);
                albumList.add(albumInfo);
            }

        }

        PresetModeItem pmi = new PresetModeItem();
        pmi.activity = getActivity();
        pmi.parent = rootView;
        pmi.search_id = 0L;
        pmi.Url = "";
        pmi.search_page = 0;
        pmi.page_count = 0;
        pmi.albumlist = albumList;
        pmi.sourceType = "Qobuz";
        pmi.Metadata = null;
        pmi.isRadio = false;

        pmi.title = playlist.name;
        // The first large image stands for the whole preset, so image_large must hold at least one
        // entry.
        pmi.strImgUrl = playlist.image_large[0];
        pmi.queueName = playlist.name;
        // The preset stores a request for the playlist's tracks from offset 0 with limit 500 and
        // the device user's auth token. What the preset plays later comes from this request, not
        // from the pages loaded here.
        pmi.searchUrl = String.format("http://www.qobuz.com/api.json/0.2/playlist/get?app_id=%s&playlist_id=%s&extra=%s&offset=%d&limit=%d&user_auth_token=%s", QobuzConfig.appId, playlist.id, "tracks", 0, 500, QobuzPrefs.getInstance().loadUserInfoForDevice().auth_token);

        savePresetWithUrl(pmi);

    }

    /*
     * Plays the tracks of this playlist starting at the given index.
     */
    private void playTrackAt(int index) {
        if (tracks == null || tracks.size() <= 0) return;

        // The index is not range-checked beyond the empty-list guard. Callers pass 0, an adapter
        // row, or a random value below tracks.size().
        QobuzBaseItem track = tracks.get(index);
        if (track instanceof PlaylistDetailItem) {
            PlaylistDetailItem selectedTrack = (PlaylistDetailItem) track;
            // A track the rights holders do not allow to stream is refused with a toast naming the
            // track, and the current queue is left unchanged.
            if (!selectedTrack.displayable) {
                String msg = String.format(SkinStrings.getString("qobuz_Playing_____n_The_rights_holders_have_not_made_the_streaming_of_this_track_possible_n_The_righ"), selectedTrack.title);
                WAApplication.instance.showToast(getActivity(), true, msg);
                return;
            }
        }

        SourceItemBase sqi = new SourceItemBase();
        sqi.Source = "Qobuz";
        sqi.Name = playlist.name;
        // The streaming quality preference is sent as a decimal string.
        sqi.Quality = "" + QobuzPrefs.getInstance().getStreamingQuality();
        // Same request as the preset uses: the first 500 tracks of this playlist, authorised with
        // the device user's token.
        sqi.SearchUrl = String.format("http://www.qobuz.com/api.json/0.2/playlist/get?app_id=%s&playlist_id=%s&extra=%s&offset=%d&limit=%d&user_auth_token=%s", QobuzConfig.appId, playlist.id, "tracks", 0, 500, QobuzPrefs.getInstance().loadUserInfoForDevice().auth_token);

        List<AlbumInfo> albumList = new ArrayList<AlbumInfo>();
        // One empty AlbumInfo is added per loaded track, so the list length equals tracks.size()
        // and index falls inside it. No track metadata is sent through this list.
        for (int i = 0; i < tracks.size(); i++) {
            albumList.add(new AlbumInfo());
        }
        PlaybackService.playQueue(sqi, albumList, index, new Object[0]);

        // The player screen opens straight after the queue is sent, without waiting for the device
        // to confirm.
        openPlayer();
    }

    private void reloadTracks() {
        isPlaylistTracks = true;// show track options
        // Marks the request as live. The cancel and option-click handlers clear this flag, so a
        // favorites reply that arrives after the popup is gone is dropped.
        optionsRequestActive = true;

        WAApplication.instance.toggleLoadingDialog(getActivity(), true, SkinStrings.getString("qobuz_Loading____"));

        // Only favorite tracks are fetched, because track mode only needs to know whether the
        // selected track is a favorite.
        loadTrackSection("tracks");
    }

    /**
     * Load the user's playlists to determine if the current user has subscribed to this
     * playlist.
     */
    private void reloadSubscriptionState() {
        // Switching to playlist mode before the request means the popup, once the reply arrives,
        // shows the playlist options.
        isPlaylistTracks = false; // show playlist options
        optionsRequestActive = true;

        WAApplication.instance.toggleLoadingDialog(getActivity(), true, SkinStrings.getString("qobuz_Loading____"));

        checkSubscription();
    }

    private void checkSubscription() {
        // Fetches the user's playlists. The playlist counts as followed when any entry of
        // QobuzPlaylistItem type has the same id.
        QobuzAccountAction.getUserPlaylists(false, new QobuzActionCallback() {
            @Override
            public void onSuccess(final List<QobuzBaseItem> list) {
                // The check runs on the callback's thread before posting, so nothing is queued
                // once the popup was dismissed or a choice was made.
                if (!optionsRequestActive) return;

                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (containsPlaylist(list)) {
                            isSubscribed = true;
                        } else {
                            isSubscribed = false;
                        }

                        WAApplication.instance.toggleLoadingDialog(getActivity(), false, null);
                        showOptionsMenu(rootView);
                    }
                });
            }

            @Override
            public void onFailure(Throwable error, int status) {
                if (!optionsRequestActive) return;

                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A failed lookup counts as not subscribed, and the menu is still shown,
                        // so the user always gets a popup after the loading dialog.
                        isSubscribed = false;

                        WAApplication.instance.toggleLoadingDialog(getActivity(), false, null);
                        showOptionsMenu(rootView);
                    }
                });
            }
        });
    }

    /**
     * Result of the last membership check. In track mode it means the selected track is a
     * favorite; in playlist mode it means the user follows the playlist. Both menu builders and
     * both option handlers read it.
     */
    private boolean isSubscribed = false;

    /**
     * option_Type values 3 to 7 are the codes handleTrackOption dispatches on. Items are matched
     * by type, not by position, so skipping the playlist item for owners does not shift the
     * meaning of the later rows.
     */
    private void buildTrackOptions() {
        SongOptionItem issingle = new SongOptionItem();
        issingle.bVisible = true;
        issingle.bEnable = true;
        issingle.option_Type = 3;

        // The favorite row flips between delete and add depending on the last favorites lookup.
        if (isSubscribed) {
            issingle.icon_ID = R.drawable.icon_option0; 
            issingle.strTitle = SkinStrings.getString("qobuz_Delete_from_Favorites");
        } else {
            issingle.icon_ID = R.drawable.icon_option1; 
            issingle.strTitle = SkinStrings.getString("qobuz_Add_to_Favorites");
        }

        songOptions.add(issingle);

        // "Add to Playlists" is left out when the current user owns this playlist.
        if (!isOwner()) {
            SongOptionItem addtoPlaylist = new SongOptionItem();
            addtoPlaylist.bVisible = true;
            addtoPlaylist.bEnable = true;
            addtoPlaylist.option_Type = 4;
            addtoPlaylist.icon_ID = R.drawable.icon_option2;
            addtoPlaylist.strTitle = SkinStrings.getString("qobuz_Add_to_Playlists");

            songOptions.add(addtoPlaylist);
        }

        SongOptionItem addTrackToIndex = new SongOptionItem();
        addTrackToIndex.bVisible = true;
        addTrackToIndex.bEnable = true;
        addTrackToIndex.option_Type = 5;
        addTrackToIndex.icon_ID = R.drawable.icon_option3;
        addTrackToIndex.strTitle = SkinStrings.getString("qobuz_Play_next");
        DeviceItem deviceItem = WAApplication.instance.selectedDevice;
        // "Play next" stays enabled only when a device is selected and its DLNA play-medium string
        // contains SONGLIST-NETWORK or SONGLIST-LOCAL. With no selected device it is disabled.
        if (deviceItem != null && (deviceItem.devInfoExt.getDlnaPlayMedium().contains("SONGLIST-NETWORK") || deviceItem.devInfoExt.getDlnaPlayMedium().contains("SONGLIST-LOCAL")))
            addTrackToIndex.bEnable = true;
        else
            addTrackToIndex.bEnable = false;
        songOptions.add(addTrackToIndex);

        SongOptionItem seeArtist = new SongOptionItem();
        seeArtist.bVisible = true;
        seeArtist.bEnable = true;
        seeArtist.option_Type = 6;
        seeArtist.icon_ID = R.drawable.icon_option4_an;
        seeArtist.strTitle = SkinStrings.getString("qobuz_See_Artist");

        songOptions.add(seeArtist);

        SongOptionItem seeAlbum = new SongOptionItem();
        seeAlbum.bVisible = true;
        seeAlbum.bEnable = true;
        seeAlbum.option_Type = 7;
        seeAlbum.icon_ID = R.drawable.icon_option5_an;
        seeAlbum.strTitle = SkinStrings.getString("qobuz_See_Album");

        songOptions.add(seeAlbum);
    }

    /**
     * Whether the current user owns this playlist.
     */
    private boolean isOwner() {
        // Each test uses String.contains, so a match is by substring, not equality. Any one of
        // username, login or user id matching counts as ownership. The same test is written out
        // again in handleListOption.
        if (QobuzPrefs.getInstance().loadUserInfoForDevice().username.contains(playlist.owner_name) ||
                QobuzPrefs.getInstance().loadUserInfoForDevice().login.contains(playlist.owner_name) ||
                QobuzPrefs.getInstance().loadUserInfoForDevice().id.contains(playlist.owner_id)) {
            return true;
        } else {
            return false;
        }
    }

    private void buildPlaylistOptions() {
        // Owners get rename (3), privacy (4) and delete (5). These codes reuse the track-mode
        // numbers, but handleListOption reads them differently.
        if (isOwner()) {
            SongOptionItem editNameOption = new SongOptionItem();
            editNameOption.bVisible = true;
            editNameOption.bEnable = true;
            editNameOption.option_Type = 3;
            editNameOption.icon_ID = R.drawable.sourcemanage_qobue_031_selected;
            editNameOption.strTitle = SkinStrings.getString("qobuz_Edit_name_of_playlist");
            songOptions.add(editNameOption);

            SongOptionItem visibilityOption = new SongOptionItem();
            visibilityOption.bVisible = true;
            visibilityOption.bEnable = true;
            visibilityOption.option_Type = 4;
            visibilityOption.icon_ID = R.drawable.sourcemanage_qobue_032_selected;
            visibilityOption.strTitle = SkinStrings.getString("qobuz_Edit_confidentiality");
            songOptions.add(visibilityOption);

            SongOptionItem deleteOption = new SongOptionItem();
            deleteOption.bVisible = true;
            deleteOption.bEnable = true;
            deleteOption.option_Type = 5;
            deleteOption.icon_ID = R.drawable.sourcemanage_qobue_033_selected;
            deleteOption.strTitle = SkinStrings.getString("qobuz_Delete");
            songOptions.add(deleteOption);
        } else {
            SongOptionItem subscribeOption = new SongOptionItem();
            subscribeOption.bVisible = true;
            subscribeOption.bEnable = true;
            subscribeOption.option_Type = 3;

            // For other users, a single type-3 row flips between unsubscribe and subscribe,
            // following the last result of checkSubscription.
            if (isSubscribed) {
                subscribeOption.icon_ID = R.drawable.intercome_intercomhome_007a;
                subscribeOption.strTitle = SkinStrings.getString("qobuz_Unsubscribe");
            } else {
                subscribeOption.icon_ID = R.drawable.intercome_intercomhome_008a;
                subscribeOption.strTitle = SkinStrings.getString("qobuz_Subscribe");
            }

            songOptions.add(subscribeOption);
        }
    }

    @Override
    public void buildOptionList() {
        // canShowOptions comes from the base class; when it is false, songOptions keeps its
        // previous contents.
        if (!canShowOptions()) return;

        // Emptying the list first stops rows from the last popup, possibly of the other mode, from
        // being shown again.
        if (songOptions != null) songOptions.clear();

        if (isPlaylistTracks) {
            buildTrackOptions();
        } else {
            buildPlaylistOptions();
        }
    }

    @Override
    protected void showOptionsMenu(View _v) {
        List<AlbumInfo> selectedInfoList = new ArrayList<AlbumInfo>();

        if (isPlaylistTracks) {
            // Every loaded track is cast to PlaylistDetailItem and converted. The title and album
            // are then copied from the item, so they override whatever convertAlbums produced.
            for (int i = 0; i < tracks.size(); i++) {
                PlaylistDetailItem tmpAlbum = (PlaylistDetailItem) tracks.get(i);
                AlbumInfo selectedInfo = tmpAlbum.convertAlbums(tmpAlbum);
                selectedInfo.title = tmpAlbum.title;
                selectedInfo.album = tmpAlbum.album_title;
                if (selectedInfo != null) {
                    selectedInfoList.add(selectedInfo);
                }
            }
            // selectedIndex tells the base class which entry of the list the options refer to.
            setAlbumList(selectedInfoList, selectedIndex);
        } else {
            AlbumInfo selectedInfo = new AlbumInfo();
            selectedInfo.title = playlist.name;
            // Playlist mode gives the popup a single entry built from the playlist: its name, "By
            // " plus the owner, and the first large image.
            selectedInfo.artist = "By " + playlist.owner_name;
            selectedInfo.albumArtURI = playlist.image_large[0];
            selectedInfoList.add(selectedInfo);

            setAlbumList(selectedInfoList, 0);
        }

        // The rows are rebuilt after the album list is set, so they match the isSubscribed value
        // just found.
        buildOptionList();
        optionsDialog.setOptionItems(songOptions);
        optionsDialog.showAtLocation(_v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

        // Both listeners are replaced each time the menu opens, so they always read the current
        // isPlaylistTracks and songOptions.
        optionsDialog.setCancelListener(new SongOptionsPopup.OnCancelListener() {
            @Override
            public void onCancel() {
                optionsRequestActive = false;
                optionsDialog.dismiss();
            }
        });

        optionsDialog.setItemClickListener(new SongOptionsPopup.OnOptionItemClickListener() {
            @Override
            public void onOptionClick(int position, List<SongOptionItem> object) {
                // Cleared before acting, so a late reply from an earlier request cannot open the
                // popup again.
                optionsRequestActive = false;

                if (isPlaylistTracks) {
                    handleTrackOption(position);
                } else {
                    handleListOption(position);
                }

                optionsDialog.dismiss();
            }
        });
    }

    private void handleTrackOption(int position) {
        SongOptionItem item = songOptions.get(position);

        if (item.option_Type == 3) {
            // The favorite row means remove when the track was found among the favorites, and add
            // otherwise.
            if (isSubscribed) {
                removeFromFavorites();
            } else {
                addToFavorites();
            }
        } else if (item.option_Type == 4) {
            Intent intent = new Intent(getActivity(), TabQobuzMgtActivity.class);
            // Opens TabQobuzMgtActivity with a release built from the selected track: album
            // artist, track title and this playlist's id. The tracks extra is a one-item list
            // holding that track's id and title.
            PlaylistDetailItem selectedTrack = (PlaylistDetailItem) tracks.get(selectedIndex);

            QobuzNewReleasesItem selectedRelease = new QobuzNewReleasesItem();
            selectedRelease.artist_name = selectedTrack.album_artist_name;
            selectedRelease.title = selectedTrack.title;
            selectedRelease.id = playlist.id;

            NewReleaseDetailTracks selectedReleaseTrack = new NewReleaseDetailTracks();
            selectedReleaseTrack.id = selectedTrack.id;
            selectedReleaseTrack.title = selectedTrack.title;

            intent.putExtra("TabQobuzMgtActivity_data_item", selectedRelease);
            intent.putExtra("TabQobuzMgtActivity_tracks", (Serializable) Arrays.asList(selectedReleaseTrack));
            startActivity(intent);
        } else if (item.option_Type == 5) {
            // The inherited sourceItem is reset and then described as the current queue, pointing
            // at this playlist's first 500 tracks, before playNext reads it.
            sourceItem.clear(sourceItem);
            sourceItem.Name = "CurrentQueue";
            sourceItem.Source = "Qobuz";
            sourceItem.SearchUrl = String.format("http://www.qobuz.com/api.json/0.2/playlist/get?app_id=%s&playlist_id=%s&extra=%s&offset=%d&limit=%d&user_auth_token=%s", QobuzConfig.appId, playlist.id, "tracks", 0, 500, QobuzPrefs.getInstance().loadUserInfoForDevice().auth_token);
            sourceItem.isRadio = false;
            sourceItem.Quality = "" + QobuzPrefs.getInstance().getStreamingQuality();

            playNext(item);
        } else if (item.option_Type == 6) {
            PlaylistDetailItem selectedTrack = (PlaylistDetailItem) tracks.get(selectedIndex);

            SeeArtistFragment nextFrag = new SeeArtistFragment();
            QobuzNewReleasesItem artist = new QobuzNewReleasesItem();
            // The artist page is built from the album artist's name and id, not from a per-track
            // performer.
            artist.artist_name = selectedTrack.album_artist_name;
            artist.artist_id = selectedTrack.album_artist_id;

            nextFrag.setArtist(artist);
            showFragment(getActivity(), R.id.vfrag, nextFrag, true);
        } else if (item.option_Type == 7) {
            NewReleaseDetailFragment nextFrag = new NewReleaseDetailFragment();
            PlaylistDetailItem selectedTrack = (PlaylistDetailItem) tracks.get(selectedIndex);

            // The album page receives a release made from the selected track by coverReleaseItem.
            nextFrag.setNewRelease(selectedTrack.coverReleaseItem(selectedTrack));
            showFragment(getActivity(), R.id.vfrag, nextFrag, true);
        }

    }

    private void handleListOption(int position) {
        SongOptionItem item = songOptions.get(position);

        // user owns the playlist
        if (QobuzPrefs.getInstance().loadUserInfoForDevice().username.contains(playlist.owner_name) ||
                QobuzPrefs.getInstance().loadUserInfoForDevice().login.contains(playlist.owner_name) ||
                QobuzPrefs.getInstance().loadUserInfoForDevice().id.contains(playlist.owner_id)) {

            // For owners, 3 renames, 4 changes privacy and 5 asks to delete.
            if (item.option_Type == 3) {
                showNewPlaylistDialog();
            } else if (item.option_Type == 4) {
                showVisibilityDialog();
            } else if (item.option_Type == 5) {
                showDeleteDialog();
            }
        } else {
            // user only want subscription
            if (item.option_Type == 3) {
                // For non-owners, an unsubscribe choice goes through the same confirm dialog as
                // delete. Since isOwner is false there, the dialog's confirm unfollows instead of
                // deleting.
                if (isSubscribed) {
                    showDeleteDialog();
                } else {
                    subscribePlaylist();
                }
            }
        }

    }

    private void subscribePlaylist() {
        // On success only a toast is shown. isSubscribed is not changed here; the next open of the
        // playlist menu runs checkSubscription again. Failures are silent.
        QobuzAccountAction.subscribePlaylist(playlist.id, new QobuzActionCallback() {
            @Override
            public void onSuccess(List<QobuzBaseItem> list) {
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        WAApplication.instance.showToast(getActivity(), true, playlist.name + " " + SkinStrings.getString("qobuz_has_been_subscription"));
                    }
                });

            }

            @Override
            public void onFailure(Throwable error, int status) {
            }
        });
    }

    private void showVisibilityDialog() {
        // The cancel text and every item use the same colour resource.
        ActionSheetDialog dialog = new ActionSheetDialog(getActivity()).build()
            .setCancelable(true)
            .setCancelColor(resources.getColor(R.color.color_44a1dc))
            .setCanceledOnTouchOutside(true);
        dialog.setTitle("");
        dialog.setCancelText(SkinStrings.getString("qobuz_Cancel"));

        // add all items
        dialog.addItem(SkinStrings.getString("qobuz_Private"), resources.getColor(R.color.color_44a1dc), new ActionSheetDialog.ActionSheetItemListener() {

            @Override
            public void onItemClick(int position) {
                // Each choice keeps the current name and sends one (public, collaborative) pair.
                // Private is (false, false), Public is (true, false) and Collaborative is (false,
                // true).
                updatePlaylistMeta(playlist.name, false, false);
            }
        });
        dialog.addItem(SkinStrings.getString("qobuz_Public"), resources.getColor(R.color.color_44a1dc), new ActionSheetDialog.ActionSheetItemListener() {

            @Override
            public void onItemClick(int position) {
                updatePlaylistMeta(playlist.name, true, false);
            }
        });
        dialog.addItem(SkinStrings.getString("qobuz_Collaborative"), resources.getColor(R.color.color_44a1dc), new ActionSheetDialog.ActionSheetItemListener() {

            @Override
            public void onItemClick(int position) {
                updatePlaylistMeta(playlist.name, false, true);
            }
        });
        dialog.showSheet();
    }

    EditNameDialog nameDialog = null;

    /**
     * Only for saving playlist name.
     */
    private void showNewPlaylistDialog() {
        // The dialog is held in a field so the listener callbacks below can dismiss it.
        nameDialog = new EditNameDialog(getActivity(), R.style.CustomDialog);
        nameDialog.setDialogTitle(SkinStrings.getString("qobuz_New_playlist"));
        nameDialog.setDialogMessage(SkinStrings.getString("qobuz_Enter_a_name_for_this_playlist"));
        nameDialog.setInputText("");
        nameDialog.setCancelButton(SkinStrings.getString("qobuz_Cancel"), ThemeColors.dialogButtonColor);
        nameDialog.setConfirmButton(SkinStrings.getString("qobuz_Save"), ThemeColors.dialogButtonColor);
        nameDialog.setShowInput(true);
        nameDialog.setInputListener(new EditNameDialog.InputDialogListener() {

            @Override
            public void onCancel() {
                nameDialog.dismiss();
            }

            @Override
            public void onConfirm(String inputText) {
                // save playlist name
                nameDialog.dismiss();

                // Blank input closes the dialog without a request.
                if (StringUtils2.isEmpty(inputText))
                    return;
                // The playlist's current privacy flags are passed through unchanged, so only the
                // name is changed.
                updatePlaylistMeta(inputText, playlist.is_public, playlist.is_collaborative);
            }

        });

        nameDialog.setTextChangeListener(new EditNameDialog.TextChangeListener() {

            @Override
            public void onTextChanged(CharSequence s, Button btnConfirm) {
            }
        });

        nameDialog.show();
    }

    private void updatePlaylistMeta(final String newName, final boolean isPublic, final boolean isCollaborative) {
        QobuzAccountAction.updatePlaylist(playlist.id, newName, isPublic, isCollaborative, new QobuzActionCallback() {

            @Override
            public void onSuccess(List<QobuzBaseItem> list) {
                // The callback may arrive off the main thread, so the UI changes are posted to
                // uiHandler.
                if (uiHandler == null) return;
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The local name and title change only after the server reports success.
                        // Observers are then told about the rename through QobuzObservable.
                        playlist.name = newName;
                        titleText.setText(playlist.name);

                        ObservableMessage message = new ObservableMessage(MessageType.Type_Edit_Playlist_Name);
                        QobuzObservable.getInstance().publish(message);

                        // Collaborative takes precedence over public when choosing the privacy
                        // label, the same order refreshHeader uses.
                        if (isCollaborative) {
                            privacyText.setText(SkinStrings.getString("qobuz_Collaborative"));
                        } else {
                            if (isPublic) {
                                privacyText.setText(SkinStrings.getString("qobuz_Public"));
                            } else {
                                privacyText.setText(SkinStrings.getString("qobuz_Private"));
                            }
                        }
                    }
                });
            }

            @Override
            public void onFailure(Throwable error, int status) {
            }

        });
    }

    MessageDialog deleteDialog = null;

    private void showDeleteDialog() {
        // A dialog left from an earlier open is dismissed and dropped, so at most one delete
        // dialog exists.
        if (deleteDialog != null) {
            if (deleteDialog.isShowing()) {
                deleteDialog.dismiss();
            }
            deleteDialog = null;
        }

        int ngBtnTextColor = ThemeColors.dialogButtonColor;

        deleteDialog = new MessageDialog(getActivity(), R.style.CustomDialog);
        deleteDialog.show();

        deleteDialog.setTitleText(SkinStrings.getString("qobuz_Please_note"));
        deleteDialog.setMessage(SkinStrings.getString("qobuz_Are_you_sure_want_to_delete_this_playlist_"));
        deleteDialog.setCancelTextAndColor(SkinStrings.getString("qobuz_Cancel"), ngBtnTextColor);
        deleteDialog.setConfirmButton(SkinStrings.getString("qobuz_Delete"), ngBtnTextColor);
        deleteDialog.setButtonsVisible(true);
        // Touching outside does not close it; the user must choose cancel or delete.
        deleteDialog.setCanceledOnTouchOutside(false);
        deleteDialog.setListener(new MessageDialog.MessageDialogListener() {
            @Override
            public void clickCancel() {
                deleteDialog.dismiss();
            }

            @Override
            public void clickOption() {
                deleteDialog.dismiss();

                // Owners delete the playlist; everyone else only stops following it. The same
                // dialog serves both cases.
                if (isOwner()) {
                    deletePlaylist();
                } else {
                    unfollowPlaylist();
                }
            }
        });

    }

    private void deletePlaylist() {
        QobuzAccountAction.deletePlaylist(playlist.id, new QobuzActionCallback() {

            @Override
            public void onSuccess(List<QobuzBaseItem> list) {
                // When closeOnDelete is set, nothing local happens on success. Otherwise other
                // observers hear that a playlist was removed and this page is popped. Failures are
                // ignored.
                if (!closeOnDelete) {
                    // playlist delete notification
                    ObservableMessage message = new ObservableMessage(MessageType.Type_Delete_Playlist);
                    QobuzObservable.getInstance().publish(message);

                    FragmentNavigator.popBackStack(getActivity());
                }
            }

            @Override
            public void onFailure(Throwable error, int status) {
            }
        });
    }

    private void unfollowPlaylist() {
        QobuzAccountAction.unsubscribePlaylist(playlist.id, new QobuzActionCallback() {

            @Override
            public void onSuccess(List<QobuzBaseItem> list) {
                // Same outcome as deletePlaylist: a non-owner leaving the playlist is announced as
                // a playlist removal and closes this page.
                if (!closeOnDelete) {
                    // playlist delete notification
                    ObservableMessage message = new ObservableMessage(MessageType.Type_Delete_Playlist);
                    QobuzObservable.getInstance().publish(message);

                    FragmentNavigator.popBackStack(getActivity());
                }
            }

            @Override
            public void onFailure(Throwable error, int status) {
            }
        });
    }

    /*
     * Loads the user's favorites of the given type to check whether the
     * selected track is among them.
     */
    private void loadTrackSection(final String sectionName) {
        QobuzAccountAction.getFavorites(sectionName, new QobuzActionCallback() {
            @Override
            public void onSuccess(final List<QobuzBaseItem> list) {
                // Replies for a popup that was already dismissed are dropped before anything is
                // posted.
                if (!optionsRequestActive) return;

                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Only track mode looks at the list; in playlist mode this path always
                        // sets isSubscribed to false.
                        if (isPlaylistTracks) {
                            if (containsTrack(list)) {
                                isSubscribed = true;
                            } else {
                                isSubscribed = false;
                            }
                        } else {
                            isSubscribed = false;
                        }

                        WAApplication.instance.toggleLoadingDialog(getActivity(), false, null);
                        showOptionsMenu(rootView);
                    }
                });
            }

            @Override
            public void onFailure(Throwable error, int status) {
                if (!optionsRequestActive) return;

                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A failed lookup is treated as not a favorite, and the popup still opens.
                        isSubscribed = false;

                        WAApplication.instance.toggleLoadingDialog(getActivity(), false, null);
                        showOptionsMenu(rootView);
                    }
                });
            }
        });
    }

    private boolean containsTrack(List<QobuzBaseItem> list) {
        // An empty favorites list or no loaded tracks means not found.
        if (list == null || list.size() <= 0) return false;

        if (tracks == null || tracks.size() <= 0) return false;

        // The selected track's id is compared with each favorite of SearchTracksItem type; entries
        // of other types are skipped.
        PlaylistDetailItem selectedTrack = (PlaylistDetailItem) tracks.get(selectedIndex);
        for (int i = 0, size = list.size(); i < size; i++) {
            QobuzBaseItem item = list.get(i);
            if (item instanceof SearchTracksItem) {
                SearchTracksItem track = (SearchTracksItem) item;
                if (selectedTrack.id.equals(track.id)) {
                    return true;
                }
            }
        }

        return false;
    }

    private boolean containsPlaylist(List<QobuzBaseItem> list) {
        if (list == null || list.size() <= 0) return false;

        // Without a playlist there is nothing to match. Entries that are not QobuzPlaylistItem are
        // skipped, and a match is by equal id.
        if (playlist == null) return false;

        for (int i = 0, size = list.size(); i < size; i++) {
            QobuzBaseItem item = list.get(i);
            if (item instanceof QobuzPlaylistItem) {
                QobuzPlaylistItem _playlist = (QobuzPlaylistItem) item;
                if (playlist.id.equals(_playlist.id)) {
                    return true;
                }
            }
        }

        return false;
    }

    private void removeFromFavorites() {
        String type = null;
        String item_ids = null;

        // Track mode removes the selected track by id under "track_ids"; otherwise the playlist id
        // is sent under "album_ids".
        if (isPlaylistTracks) {
            PlaylistDetailItem selectedTrack = (PlaylistDetailItem) tracks.get(selectedIndex);
            type = "track_ids";
            item_ids = selectedTrack.id;
        } else {
            type = "album_ids";
            item_ids = playlist.id;
        }

        // The result is ignored and isSubscribed is left as it is. The next track menu runs its
        // favorites lookup again.
        QobuzAccountAction.deleteFavorite(type, item_ids, new QobuzActionCallback() {
            @Override
            public void onSuccess(List<QobuzBaseItem> list) {
                // delete success
            }

            @Override
            public void onFailure(Throwable error, int status) {
                // delete fail
            }
        });
    }

    public void addToFavorites() {
        String type = null;
        String item_ids = null;
        // final so the toast Runnables can capture it. It is the track title in track mode and the
        // playlist name otherwise.
        final String title;

        if (isPlaylistTracks) {
            PlaylistDetailItem selectedTrack = (PlaylistDetailItem) tracks.get(selectedIndex);
            type = "track_ids";
            item_ids = selectedTrack.id;
            title = selectedTrack.title;
        } else {
            type = "album_ids";
            item_ids = playlist.id;
            title = playlist.name;
        }

        QobuzAccountAction.addFavorite(type, item_ids, new QobuzActionCallback() {
            @Override
            public void onSuccess(List<QobuzBaseItem> list) {
                if (uiHandler == null) return;

                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The toast is the item's title followed by the lower-cased "added to" and
                        // "Favorites" strings.
                        WAApplication.instance.showToast(getActivity(), true, title + " " + (SkinStrings.getString("qobuz_added_to") + " " + SkinStrings.getString("qobuz_Favorites")).toLowerCase());
                    }
                });
            }

            @Override
            public void onFailure(Throwable error, int status) {
                if (uiHandler == null) return;

                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // On failure the toast is the title followed by the lower-cased failure
                        // string.
                        WAApplication.instance.showToast(getActivity(), true, title + " " + SkinStrings.getString("qobuz_Added_failed").toLowerCase());
                    }
                });
            }
        });
    }

    private void refreshHeader() {
        // Only the first four image_large entries are shown, one per cover slot; later entries
        // fall through every branch. If fewer than four exist, the unused slots keep the
        // visibility set in the layout.
        for (int i = 0; i < playlist.image_large.length; i++) {
            String url = playlist.image_large[i];
            if (i == 0) {
                // An empty URL hides both the cover and its blurred background for that slot.
                if (StringUtils2.isEmpty(url)) {
                    cover1.setVisibility(View.GONE);
                    coverBg1.setVisibility(View.GONE);
                } else {
                    cover1.setVisibility(View.VISIBLE);
                    coverBg1.setVisibility(View.VISIBLE);
                    // The sharp cover uses a placeholder and error image plus source-level disk
                    // caching, with no size override.
                    ImageLoadConfig iconConfig = ImageLoadConfig.parseBuilder(GlideMgtUtil.defConfig)
                        .setSkipMemoryCache(false)
                        .setAsBitmap(true)
                        .setPlaceHolderResId(R.drawable.global_images) // place holder
                        .setErrorResId(R.drawable.global_images)       // error place holder
                        .setDiskCacheStrategy(ImageLoadConfig.DiskCache.SOURCE)
                        .build();
                    GlideMgtUtil.loadStringRes(getContext(), cover1, url, iconConfig, null);

                    //静态模糊背景
                    ImageLoadConfig.OverrideSize override = new ImageLoadConfig.OverrideSize(WAApplication.instance.drawerTop, (int) getResources().getDimension(R.dimen.width_150));
                    ImageLoadConfig bgConfig = ImageLoadConfig.parseBuilder(GlideMgtUtil.defConfig)
                        .setSkipMemoryCache(false)
                        .setAsBitmap(true)
                        .setPlaceHolderResId(R.drawable.global_images) // place holder
                        .setErrorResId(R.drawable.global_images)       // error place holder
                        .setDiskCacheStrategy(ImageLoadConfig.DiskCache.SOURCE)
                        .setSize(override)
                        .setBlur(true)
                        .setRadius(10)
                        .build();
                    GlideMgtUtil.loadStringRes(getContext(), coverBg1, url, bgConfig, null);
                }
            } else if (i == 1) {
                if (StringUtils2.isEmpty(url)) {
                    cover2.setVisibility(View.GONE);
                    coverBg2.setVisibility(View.GONE);
                } else {
                    cover2.setVisibility(View.VISIBLE);
                    coverBg2.setVisibility(View.VISIBLE);
                    ImageLoadConfig iconConfig = ImageLoadConfig.parseBuilder(GlideMgtUtil.defConfig)
                            .setSkipMemoryCache(false)
                            .setAsBitmap(true)
                            .setPlaceHolderResId(R.drawable.global_images) // place holder
                            .setErrorResId(R.drawable.global_images)       // error place holder
                            .setDiskCacheStrategy(ImageLoadConfig.DiskCache.SOURCE)
                            .build();
                    GlideMgtUtil.loadStringRes(getContext(), cover2, url, iconConfig, null);

                    //静态模糊背景
                    ImageLoadConfig.OverrideSize override = new ImageLoadConfig.OverrideSize(WAApplication.instance.drawerTop, (int) getResources().getDimension(R.dimen.width_150));
                    ImageLoadConfig bgConfig = ImageLoadConfig.parseBuilder(GlideMgtUtil.defConfig)
                            .setSkipMemoryCache(false)
                            .setAsBitmap(true)
                            .setPlaceHolderResId(R.drawable.global_images) // place holder
                            .setErrorResId(R.drawable.global_images)       // error place holder
                            .setDiskCacheStrategy(ImageLoadConfig.DiskCache.SOURCE)
                            .setSize(override)
                            .setBlur(true)
                            .setRadius(8)
                            .build();
                    GlideMgtUtil.loadStringRes(getContext(), coverBg2, url, bgConfig, null);
                }
            } else if (i == 2) {
                if (StringUtils2.isEmpty(url)) {
                    cover3.setVisibility(View.GONE);
                    coverBg3.setVisibility(View.GONE);
                } else {
                    cover3.setVisibility(View.VISIBLE);
                    coverBg3.setVisibility(View.VISIBLE);
                    ImageLoadConfig iconConfig = ImageLoadConfig.parseBuilder(GlideMgtUtil.defConfig)
                            .setSkipMemoryCache(false)
                            .setAsBitmap(true)
                            .setPlaceHolderResId(R.drawable.global_images) // place holder
                            .setErrorResId(R.drawable.global_images)       // error place holder
                            .setDiskCacheStrategy(ImageLoadConfig.DiskCache.SOURCE)
                            .build();
                    GlideMgtUtil.loadStringRes(getContext(), cover3, url, iconConfig, null);

                    //静态模糊背景
                    ImageLoadConfig.OverrideSize override = new ImageLoadConfig.OverrideSize(WAApplication.instance.drawerTop, (int) getResources().getDimension(R.dimen.width_150));
                    ImageLoadConfig bgConfig = ImageLoadConfig.parseBuilder(GlideMgtUtil.defConfig)
                            .setSkipMemoryCache(false)
                            .setAsBitmap(true)
                            .setPlaceHolderResId(R.drawable.global_images) // place holder
                            .setErrorResId(R.drawable.global_images)       // error place holder
                            .setDiskCacheStrategy(ImageLoadConfig.DiskCache.SOURCE)
                            .setSize(override)
                            .setBlur(true)
                            .setRadius(6)
                            .build();
                    GlideMgtUtil.loadStringRes(getContext(), coverBg3, url, bgConfig, null);
                }
            } else if (i == 3) {
                if (StringUtils2.isEmpty(url)) {
                    cover4.setVisibility(View.GONE);
                    coverBg4.setVisibility(View.GONE);
                } else {
                    cover4.setVisibility(View.VISIBLE);
                    coverBg4.setVisibility(View.VISIBLE);
                    ImageLoadConfig iconConfig = ImageLoadConfig.parseBuilder(GlideMgtUtil.defConfig)
                            .setSkipMemoryCache(false)
                            .setAsBitmap(true)
                            .setPlaceHolderResId(R.drawable.global_images) // place holder
                            .setErrorResId(R.drawable.global_images)       // error place holder
                            .setDiskCacheStrategy(ImageLoadConfig.DiskCache.SOURCE)
                            .build();
                    GlideMgtUtil.loadStringRes(getContext(), cover4, url, iconConfig, null);

                    //静态模糊背景
                    ImageLoadConfig.OverrideSize override = new ImageLoadConfig.OverrideSize(WAApplication.instance.drawerTop, (int) getResources().getDimension(R.dimen.width_150));
                    ImageLoadConfig bgConfig = ImageLoadConfig.parseBuilder(GlideMgtUtil.defConfig)
                            .setSkipMemoryCache(false)
                            .setAsBitmap(true)
                            .setPlaceHolderResId(R.drawable.global_images) // place holder
                            .setErrorResId(R.drawable.global_images)       // error place holder
                            .setDiskCacheStrategy(ImageLoadConfig.DiskCache.SOURCE)
                            .setSize(override)
                            .setBlur(true)
                            .setRadius(4)
                            .build();
                    GlideMgtUtil.loadStringRes(getContext(), coverBg4, url, bgConfig, null);
                }
            }
        }

        ownerText.setText("By " + playlist.owner_name);

        int trackCount = 0;
        // Non-numeric or empty counts show as 0 tracks rather than failing Integer.parseInt.
        if (!StringUtils2.isEmpty(playlist.tracks_count) && SsidUtils.isNumeric(playlist.tracks_count)) {
            trackCount = Integer.parseInt(playlist.tracks_count);
        }

        long duration = 0L;
        // The duration is parsed the same guarded way and falls back to 0, which TimeFormatter
        // then formats.
        if (!StringUtils2.isEmpty(playlist.duration) && SsidUtils.isNumeric(playlist.duration)) {
            duration = Long.parseLong(playlist.duration);
        }

        trackCountText.setText(trackCount + " " + SkinStrings.getString("qobuz_Tracks"));
        durationText.setText(TimeFormatter.formatDuration(duration));

        // Collaborative is checked first, so a playlist that is both collaborative and public is
        // labelled Collaborative.
        if (playlist.is_collaborative) {
            privacyText.setText(SkinStrings.getString("qobuz_Collaborative"));
        } else {
            if (playlist.is_public) {
                privacyText.setText(SkinStrings.getString("qobuz_Public"));
            } else {
                privacyText.setText(SkinStrings.getString("qobuz_Private"));
            }
        }

    }

    private void fetchTracks() {
        // Any empty-state message is hidden while a page is in flight.
        showEmptyState(false);
        WAApplication.instance.toggleLoadingDialog(getActivity(), true, SkinStrings.getString("qobuz_Loading____"));

        // Asks for 50 tracks starting at trackOffset. The shared callback field handles the reply
        // for every page.
        QobuzAccountAction.getPlaylistTracks("tracks", playlist.id, trackOffset, 50, callback);
    }

    QobuzAccountAction.QobuzActionCallback callback = new QobuzActionCallback() {

        @Override
        public void onSuccess(final List<QobuzBaseItem> list) {
            // Hides the loading dialog from the callback's own thread; the list update itself is
            // posted by onTracksLoaded.
            WAApplication.instance.toggleLoadingDialog(getActivity(), false, null);
            onTracksLoaded(list);
        }

        @Override
        public void onFailure(Throwable error, int status) {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    // On failure, tracks already loaded stay on screen; the empty state shows only
                    // when nothing has loaded yet. The pull indicator is always reset.
                    if (tracks == null || tracks.size() == 0) {
                        showEmptyState(true);
                    } else {
                        showEmptyState(false);
                        trackAdapter.setTracks(tracks);
                        trackAdapter.notifyDataSetChanged();
                    }
                    ptrListView.onRefreshComplete();

                    WAApplication.instance.toggleLoadingDialog(getActivity(), false, null);
                }
            });
        }

    };

    /**
     * The parameter shadows the field, so PlaylistDetailFragment.this.tracks is written out where
     * the field is meant.
     */
    private void onTracksLoaded(final List<QobuzBaseItem> tracks) {
        if (uiHandler == null) return;
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                // The pull indicator is reset before the list changes, whatever the page held.
                ptrListView.onRefreshComplete();

                // A non-empty page, or any page after the first, counts as content. For example,
                // an empty reply at offset 50 keeps the 50 tracks already shown instead of
                // switching to the empty state.
                if ((tracks != null && tracks.size() > 0) || trackOffset != 0) {
                    showEmptyState(false);

                    if (PlaylistDetailFragment.this.tracks != null && PlaylistDetailFragment.this.tracks.size() > 0) {
                        appendTracks(tracks);
                    } else {
                        // With nothing loaded yet, the returned list becomes the field itself, and
                        // later pages are appended into it.
                        PlaylistDetailFragment.this.tracks = tracks;
                    }
                } else {
                    showEmptyState(true);
                }

                // The adapter is always pointed at the field after this, so it follows whichever
                // branch changed the list.
                trackAdapter.setTracks(PlaylistDetailFragment.this.tracks);
                trackAdapter.notifyDataSetChanged();
            }
        });
    }

    private void appendTracks(List<QobuzBaseItem> tracks) {
        List<QobuzBaseItem> newTracks = new ArrayList<QobuzBaseItem>();
        PlaylistDetailItem outerItem = null;
        PlaylistDetailItem innerItem = null;

        // Each incoming PlaylistDetailItem is checked by id against the tracks already held, and
        // only unseen ones are collected. For example, held ids {1,2} and a page {2,3} append only
        // 3. Items of other types are dropped.
        for (int i = 0, size = tracks.size(); i < size; i++) {
            QobuzBaseItem item = tracks.get(i);

            if (item instanceof PlaylistDetailItem) {
                outerItem = (PlaylistDetailItem) item;
                boolean contains = false;

                for (int j = 0, psize = this.tracks.size(); j < psize; j++) {
                    QobuzBaseItem pitem = this.tracks.get(j);

                    if (pitem instanceof PlaylistDetailItem) {
                        innerItem = (PlaylistDetailItem) pitem;
                        if (innerItem.id.equals(outerItem.id)) {
                            contains = true;
                            break;
                        }
                    }
                }

                if (!contains) {
                    newTracks.add(outerItem);
                    outerItem = null;
                }
            }
        }

        // New items are added in one step after the scan, so the inner loop always compares
        // against the list as it was before this page.
        this.tracks.addAll(newTracks);
    }

    private void showEmptyState(boolean isEmpty) {
        if (isEmpty) {
            // Shows or hides the empty-state layout that sits over the list.
            emptyLayout.setVisibility(View.VISIBLE);
            String emptyStr = SkinStrings.getString("");
            emptyText.setText(emptyStr);
        } else {
            emptyLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void update(Observable observable, Object data) {
        // The base class handles the update first; this class adds only a redraw of the track
        // rows.
        super.update(observable, data);

        if (data instanceof MessageMenuObject) {
            MessageMenuObject mmo = (MessageMenuObject) data;
            // When a fragment-hide message arrives, the rows are redrawn on the main thread. The
            // guards skip this before the handler or adapter exists.
            if (mmo.getType() == MessageMenuType.TYPE_FRAGMENT_HIDE) {
                if(uiHandler == null) return;
                if(trackAdapter == null) return;
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        trackAdapter.notifyDataSetChanged();
                    }
                });
            }
        }
    }

}
