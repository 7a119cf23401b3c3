/*
 * Shows the detail page of one new-release album: a header filled from the release item, its track
 * list, and a grid of similar albums in the same genre. When loading is due, the track detail and
 * similar albums are requested at the same time through QobuzAccountAction. Their callbacks
 * replace the shared fields albumInfo, tracks and albums and post view updates through handler.
 * The loading dialog closes only once both detailLoaded and similarLoaded are true. The options
 * menu comes from a second request chain: a more tap sets tracksMode, fetches the user's
 * favourites of that kind to set inFavorites, and then builds and shows the menu.
 */
package com.galsaza.view.pagesmsccontent.qobuz.newrelease;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.skin.SkinStrings;
import com.utils.glide.GlideMgtUtil;
import com.utils.glide.ImageLoadConfig;
import com.galsaza.adapter.qobuz.AlbumGridAdapter;
import com.galsaza.adapter.qobuz.AlbumTrackAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.PresetModeItem;
import com.galsaza.model.SongOptionItem;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.model.qobuz.QobuzBaseItem;
import com.galsaza.model.qobuz.newrelease.NewReleaseDetailAlbumInfoItem;
import com.galsaza.model.qobuz.newrelease.NewReleaseDetailItem;
import com.galsaza.model.qobuz.newrelease.NewReleaseDetailTracks;
import com.galsaza.model.qobuz.newrelease.QobuzNewReleasesItem;
import com.galsaza.model.qobuz.observable.MessageType;
import com.galsaza.model.qobuz.observable.ObservableMessage;
import com.galsaza.model.qobuz.observable.QobuzObservable;
import com.galsaza.model.qobuz.search.SearchAlbumsItem;
import com.galsaza.model.qobuz.search.SearchTracksItem;
import com.galsaza.qasplayer.R;
import com.galsaza.service.PlaybackService;
import com.galsaza.utils.SsidUtils;
import com.galsaza.utils.StringUtils2;
import com.galsaza.utils.TimeFormatter;
import com.galsaza.view.custom_view.ExpendGridView;
import com.galsaza.view.custom_view.ExpendListView;
import com.galsaza.view.dlg.SongOptionsPopup;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.qobuz.BaseMusicFragment;
import com.galsaza.view.pagesmsccontent.qobuz.QobuzAlbumDetailFragment;
import com.galsaza.view.pagesmsccontent.qobuz.TabQobuzMgtActivity;
import com.galsaza.view.pagesmsccontent.qobuz.albums.AlbumListFragment;
import com.galsaza.view.pagesmsccontent.qobuz.seeartist.SeeArtistFragment;
import com.galsaza.action.qobuz.QobuzAccountAction;
import com.galsaza.action.qobuz.QobuzConfig;
import com.galsaza.action.qobuz.QobuzPrefs;

import config.AppConfig;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Observable;
import java.util.Random;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;

/**
 * setNewRelease must be called before the view is first created, because findViews and bindHeader
 * read newRelease only once. Clicks, playback and favourite actions all read the fields that the
 * load callbacks fill in, so they act on whatever has arrived so far.
 */
public class NewReleaseDetailFragment extends BaseMusicFragment {
    private AlbumTrackAdapter albumTrackAdapter;
    /**
     * Handler built on the thread that constructs the fragment, and every view update here goes
     * through it. The many Runnables posted to it run directly and never reach handleMessage, so
     * handleMessage only ever receives the play-mode message sent by onButtonClick.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bundle data = msg.getData();
            // The key and both values are the ones onButtonClick puts in the Bundle; "mode list"
            // or any other value falls to the default image.
            String playMode = data.getString("play mode");
            if (playMode.equals("mode shuffle")) {
                playModeButton.setBackgroundResource(R.drawable.sourcemanage_qobuz_012_highlighted);
            } else {
                playModeButton.setBackgroundResource(R.drawable.sourcemanage_qobuz_012_default);
            }
        }
    };
    /**
     * Application-level resources, set in onCreate before findViews needs them for the grid
     * spacing dimensions.
     */
    private Resources resources = null;
    private ExpendListView trackList = null;
    private ExpendGridView albumGrid = null;
    private View gridLayout = null;

    private TextView titleText = null;

    private Button backButton = null;
    private Button moreButton = null;

    private RelativeLayout emptyLayout = null;
    private TextView emptyText = null;

    private ImageView headBgImage = null;
    private ImageView iconImage = null;
    private Button playButton = null;
    private Button playModeButton = null;
    private Button presetButton = null;
    private TextView artistText = null;
    private TextView mediaCountText = null;
    private TextView tracksCountText = null;
    private TextView durationText = null;

    private TextView similarTitleText = null;
    private TextView similarMoreText = null;
    private AlbumGridAdapter albumGridAdapter = null;

    /**
     * Replaced as a whole by the detail callback and passed to the track adapter by reference; it
     * starts empty, so the empty-list guards return early until the detail arrives.
     */
    private List<QobuzBaseItem> tracks = new ArrayList<>();
    /**
     * Similar albums as shown in the grid; the grid click handler indexes this list directly, so
     * it must be the same list that was given to the adapter.
     */
    private List<QobuzBaseItem> albums = new ArrayList<>();
    private QobuzNewReleasesItem newRelease = null;
    /**
     * Starts as an empty item and is replaced by the album info from the first detail result;
     * favourites, presets and the description page read it.
     */
    private NewReleaseDetailAlbumInfoItem albumInfo = new NewReleaseDetailAlbumInfoItem();

    /**
     * Flipped on every play-mode tap while tracks exist; it decides between shuffle (random start)
     * and list playback (first track).
     */
    private boolean shuffleMode = false;
    /**
     * Position of the track whose more button was tapped last; the favourite checks, add/remove
     * and the playlist option all act on tracks.get(selectedIndex).
     */
    private int selectedIndex = 0;
    private final int delayMillis = 500;

    /**
     * Only stores the reference; the title and header are bound from it when the view is first
     * built.
     */
    public void setNewRelease(QobuzNewReleasesItem release) {
        this.newRelease = release;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Taken before super.onCreate so the field is set before any view work that reads it.
        resources = WAApplication.instance.getResources();
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The inflated view is kept across onCreateView calls, so view lookup, listeners and the
        // header binding run only on the first inflation. Returning to this page shows the
        // existing views without rebuilding them.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_newrelease_detail, null);
            findViews();
            bindListeners();
            hideUnsupportedControls();
        }

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Shows the loading dialog with a 5000 ms upper limit, then starts both requests 100 ms later
     * from the handler. The two requests run side by side, and whichever callback finishes last
     * closes the dialog.
     */
    @Override
    protected void onDelayedLoad() {
        super.onDelayedLoad();

        showLoading(SkinStrings.get("qobuz_Loading____"), true, 5000);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadDetail();
                loadSimilar();
            }
        }, 100);
    }

    /**
     * With loading true, the dialog is opened and a hide is scheduled after timeout whatever the
     * requests do. For example, showLoading(text, true, 5000) guarantees the dialog is gone within
     * five seconds even if a callback never arrives. With loading false, it only hides.
     */
    protected void showLoading(String message, boolean loading, long timeout) {
        if (loading) {
            WAApplication.instance.toggleLoadingDialog(getActivity(), true, message);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    WAApplication.instance.toggleLoadingDialog(getActivity(), false, null);
                }
            }, timeout);
        } else {
            WAApplication.instance.toggleLoadingDialog(getActivity(), false, null);
        }
    }

    @Override
    public void findViews() {
        headBgImage = (ImageView) rootView.findViewById(R.id.vhead_bg);
        iconImage = (ImageView) rootView.findViewById(R.id.vicon);
        playButton = (Button) rootView.findViewById(R.id.vplay);
        playModeButton = (Button) rootView.findViewById(R.id.vplaymode);
        presetButton = (Button) rootView.findViewById(R.id.vpreset);
        artistText = (TextView) rootView.findViewById(R.id.vtxt1);
        mediaCountText = (TextView) rootView.findViewById(R.id.vtxt2);
        tracksCountText = (TextView) rootView.findViewById(R.id.vtxt3);
        durationText = (TextView) rootView.findViewById(R.id.vtxt4);

        titleText = (TextView) rootView.findViewById(R.id.vtitle);
        backButton = (Button) rootView.findViewById(R.id.vback);
        moreButton = (Button) rootView.findViewById(R.id.vmore);

        emptyLayout = (RelativeLayout) rootView.findViewById(R.id.emtpy_layout);
        emptyText = (TextView) rootView.findViewById(R.id.emtpy_textview);

        trackList = (ExpendListView) rootView.findViewById(R.id.vlist);

        similarTitleText = (TextView) rootView.findViewById(R.id.vgroup1);
        similarMoreText = (TextView) rootView.findViewById(R.id.vgroupmore);

        gridLayout = rootView.findViewById(R.id.vgridlayout);
        albumGrid = (ExpendGridView) rootView.findViewById(R.id.vgrid);

        albumGrid.setNumColumns(2);
        // The same width_20 dimension sets the gap between columns, the gap between rows, and the
        // left and right padding, so the grid keeps even margins.
        albumGrid.setHorizontalSpacing((int)resources.getDimension(R.dimen.width_20));
        albumGrid.setVerticalSpacing((int)resources.getDimension(R.dimen.width_20));
        albumGrid.setPadding((int)resources.getDimension(R.dimen.width_20), 0, (int)resources.getDimension(R.dimen.width_20), 0);

        trackList.setFocusable(false);
        albumGrid.setFocusable(false);

        similarTitleText.setText(SkinStrings.get("qobuz_Similar_Albums"));

        moreButton.setVisibility(View.VISIBLE);

        initPageView(rootView);

        moreButton.setBackgroundResource(R.drawable.select_icon_more);

        // A null title becomes an empty string; otherwise the title is shown upper-cased and cut
        // with an ellipsis at the end.
        if (newRelease != null) {
            titleText.setText(newRelease.title == null ? "" : newRelease.title.toUpperCase());
        }
        titleText.setEllipsize(TextUtils.TruncateAt.END);

        // Adapters start empty; refreshTracks and showSimilar give them data once the requests
        // return.
        albumTrackAdapter = new AlbumTrackAdapter(getActivity());
        trackList.setAdapter(albumTrackAdapter);

        albumGridAdapter = new AlbumGridAdapter(getActivity(), this);
        albumGrid.setAdapter(albumGridAdapter);

        setEmptyVisible(false);

        // Fills the header from newRelease; it does nothing when no release was set.
        bindHeader();
    }

    @Override
    public void bindListeners() {
        backButton.setOnClickListener(clickListener);
        moreButton.setOnClickListener(clickListener);
        similarMoreText.setOnClickListener(clickListener);

        playButton.setOnClickListener(clickListener);
        playModeButton.setOnClickListener(clickListener);
        presetButton.setOnClickListener(clickListener);

        // A track's play control starts playback of the whole release at that row's position.
        albumTrackAdapter.setOnPlayClickListener(new AlbumTrackAdapter.OnPlayClickListener() {
            @Override
            public void onPlayClick(int position) {
                playTrack(position);
            }
        });
        albumTrackAdapter.setOnMoreClickListener(new AlbumTrackAdapter.OnMoreClickListener() {
            @Override
            public void onMoreClick(int position) {
                // The position is stored before loading so that the favourites check and the later
                // option actions all refer to the tapped track.
                selectedIndex = position;
                loadTracks();
            }
        });
        albumGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Grid positions line up with albums because showSimilar gives the adapter the
                // same list. The cast relies on similar-album results being QobuzNewReleasesItem,
                // as showSimilar also assumes. The chosen album opens in a new instance of this
                // fragment, added to the back stack.
                QobuzNewReleasesItem releaseItem = (QobuzNewReleasesItem) albums.get(position);
                NewReleaseDetailFragment detailFragment = new NewReleaseDetailFragment();
                detailFragment.setNewRelease(releaseItem);
                addFragment(getActivity(), R.id.vfrag, detailFragment, true);
            }
        });
    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onButtonClick(v);
        }
    };

    /**
     * Dispatches by view identity; a view that matches none of the fields does nothing.
     */
    private void onButtonClick(View v) {
        if (v == moreButton) {
            // The album-level menu is offered only after the detail request has filled tracks.
            if (tracks == null || tracks.size() <= 0) return;
            loadAlbums();
        } else if (v == backButton) {
            // back to previous page
            FragmentNavigator.popBackStack(getActivity());
        } else if (v == playButton) {
            // play first track
            playTrack(0);
        } else if (v == playModeButton) {
            // With no tracks loaded the tap is ignored, so shuffleMode and the button image stay
            // unchanged.
            int trackCount = tracks == null ? 0 : tracks.size();
            if (trackCount <= 0) return;
            shuffleMode = !shuffleMode;
            int playIndex = 0;
            String playMode = "mode list";
            // play mode 2 is shuffle, 0 is list playback
            if (shuffleMode) {
                // Picks a random start in the range 0 to trackCount - 1. With 12 tracks,
                // nextInt(12) returns a value from 0 to 11.
                playIndex = new Random().nextInt(trackCount);
                WAApplication.instance.getUartClient().setPlayMode(2);
                playMode = "mode shuffle";
            } else {
                WAApplication.instance.getUartClient().setPlayMode(0);
                playMode = "mode list";
            }
            // Playback starts before the button image changes, with the play mode already sent to
            // the device.
            playTrack(playIndex);

            // update button image
            Message msg = new Message();
            Bundle b = new Bundle();
            b.putString("play mode", playMode);
            msg.setData(b);
            handler.sendMessage(msg);
        } else if (v == presetButton) {
            playAlbum();
        } else if (v == similarMoreText) {
            // The list page gets the full albums list and the section title, while the grid here
            // shows only up to the adapter's maximum count.
            AlbumListFragment fragment = new AlbumListFragment();
            fragment.setReleaseInfo(newRelease, similarTitleText.getText().toString());
            fragment.setAlbums(albums);
            addFragment(getActivity(), R.id.vfrag, fragment, true);
        }
    }

    /**
     * Builds one AlbumInfo per loaded track and saves the result as a preset through
     * savePresetWithUrl. Entries that are not NewReleaseDetailTracks are skipped, so the preset
     * list can be shorter than tracks.
     */
    private void playAlbum() {
        if (tracks == null || tracks.size() <= 0) return;

        List<AlbumInfo> playList = new ArrayList<>();
        for (int i = 0; i < tracks.size(); i++) {
            QobuzBaseItem item = tracks.get(i);
            AlbumInfo album = new AlbumInfo();
            if (item instanceof NewReleaseDetailTracks) {
                // Track-level fields come from convertAlbums. The album title, cover, artist and
                // ids below are then overwritten with album-level values from newRelease and
                // albumInfo.
                album = ((NewReleaseDetailTracks) tracks.get(i)).convertAlbums(tracks.get(i));
                album.album = newRelease.title == null ? "" : newRelease.title;
                // The id is parsed only when it is non-empty and numeric; otherwise album_id keeps
                // whatever convertAlbums set. For example, a qobuz_id of "12345" becomes 12345L.
                if (albumInfo != null && !TextUtils.isEmpty(albumInfo.qobuz_id) && SsidUtils.isNumeric(albumInfo.qobuz_id)) {
                    album.album_id = Long.parseLong(albumInfo.qobuz_id);
                }
                album.albumArtURI = albumInfo == null ? "" : albumInfo.image_large;
                album.artist = albumInfo == null ? "" : albumInfo.artist_name;
                album.creator = albumInfo == null ? "" : albumInfo.artist_name;
                // Same rule for the artist id: only a numeric artist_id is parsed into Singer_ID.
                if (albumInfo != null && !TextUtils.isEmpty(albumInfo.artist_id) && SsidUtils.isNumeric(albumInfo.artist_id)) {
                    album.Singer_ID = Long.parseLong(albumInfo.artist_id);
                }
                playList.add(album);
            }
        }

        // A plain album preset: no paging (search id, page and page count are all 0), no metadata,
        // not a radio, and source type "Qobuz".
        PresetModeItem presetModeItem = new PresetModeItem();
        presetModeItem.activity = getActivity();
        presetModeItem.parent = rootView;
        presetModeItem.search_id = 0;
        presetModeItem.Url = "";
        presetModeItem.search_page = 0;
        presetModeItem.page_count = 0;
        presetModeItem.albumlist = playList;
        presetModeItem.sourceType = "Qobuz";
        presetModeItem.Metadata = null;
        presetModeItem.isRadio = false;

        presetModeItem.title = newRelease.title;
        presetModeItem.strImgUrl = newRelease.image_large;
        presetModeItem.queueName = newRelease.title;

        // The preset's search URL is an album lookup built from the release id, the configured app
        // id and the token stored for the device's user, with offset 0 and limit 500. playTrack
        // and the play-next option build the same URL.
        presetModeItem.searchUrl = String.format("http://www.qobuz.com/api.json/0.2/album/get?album_id=%s&app_id=%s&offset=0&limit=500&user_auth_token=%s",
                newRelease.id,
                QobuzConfig.appId,
                QobuzPrefs.getInstance().loadUserInfoForDevice().auth_token);

        savePresetWithUrl(presetModeItem);
    }

    /**
     * Starts playback of the whole release at index on the selected device, then opens the player.
     * A track that is not displayable gets a toast naming it, and nothing is played.
     */
    private void playTrack(int index) {
        if (tracks == null || tracks.size() <= 0) return;

        // index must be a valid position in tracks; callers pass 0, a random index below the size,
        // or an adapter row position.
        QobuzBaseItem item = tracks.get(index);
        if (item instanceof NewReleaseDetailTracks) {
            NewReleaseDetailTracks track = (NewReleaseDetailTracks) item;
            if (!track.displayable) {
                String message = String.format(SkinStrings.get("qobuz_Playing_____n_The_rights_holders_have_not_made_the_streaming_of_this_track_possible_n_The_righ"),
                        track.title);
                WAApplication.instance.showToast(getActivity(), true, message);
                return;
            }
        }

        SourceItemBase sourceItem = new SourceItemBase();
        sourceItem.Source = "Qobuz";
        // The streaming-quality preference is turned into a string by concatenating it with an
        // empty string.
        sourceItem.Quality = QobuzPrefs.getInstance().getStreamingQuality() + "";
        sourceItem.Name = newRelease.title;
        sourceItem.SearchUrl = String.format("http://www.qobuz.com/api.json/0.2/album/get?album_id=%s&app_id=%s&offset=0&limit=500&user_auth_token=%s",
                newRelease.id,
                QobuzConfig.appId,
                QobuzPrefs.getInstance().loadUserInfoForDevice().auth_token);

        // The list holds new, empty AlbumInfo entries, one per track, so it has the same length as
        // tracks and index marks the same position in it.
        List<AlbumInfo> playList = new ArrayList<>();
        for (int i = 0; i < tracks.size(); i++) {
            AlbumInfo info = new AlbumInfo();
            playList.add(info);
        }

        PlaybackService.playSource(sourceItem, playList, index, new Object[]{});

        openPlayer();
    }

    /**
     * tracksMode is set before the favourites request so that its callback checks the track
     * favourites and builds the track menu. loadingActive lets that callback go on to show the
     * menu.
     */
    private void loadTracks() {
        tracksMode = true;
        loadingActive = true;
        WAApplication.instance.toggleLoadingDialog(getActivity(), true, SkinStrings.get("qobuz_Loading____"));
        loadList("tracks");
    }

    /**
     * Album counterpart of loadTracks: it checks album favourites and leads to the album menu.
     */
    private void loadAlbums() {
        tracksMode = false;
        loadingActive = true;
        WAApplication.instance.toggleLoadingDialog(getActivity(), true, SkinStrings.get("qobuz_Loading____"));
        loadList("albums");
    }

    /**
     * Track menu entries with option types 3 (favourite toggle), 4 (add to playlist), 5 (play
     * next) and 6 (see artist). onTrackOption acts on these types.
     */
    private void buildTrackOptions() {
        SongOptionItem option;
        option = new SongOptionItem();
        option.bVisible = true;
        option.bEnable = true;
        option.option_Type = 3;
        // The favourite entry's icon and label follow inFavorites, which the favourites request
        // has just set.
        if (inFavorites) {
            option.icon_ID = R.drawable.icon_option0;
            option.strTitle = SkinStrings.get("qobuz_Delete_from_Favorites");
        } else {
            option.icon_ID = R.drawable.icon_option1;
            option.strTitle = SkinStrings.get("qobuz_Add_to_Favorites");
        }
        songOptions.add(option);

        option = new SongOptionItem();
        option.bVisible = true;
        option.bEnable = true;
        option.option_Type = 4;
        option.icon_ID = R.drawable.icon_option2;
        option.strTitle = SkinStrings.get("qobuz_Add_to_Playlists");
        songOptions.add(option);

        option = new SongOptionItem();
        option.bVisible = true;
        option.bEnable = true;
        option.option_Type = 5;
        option.icon_ID = R.drawable.icon_option3;
        option.strTitle = SkinStrings.get("qobuz_Play_next");
        DeviceItem deviceItem = WAApplication.instance.selectedDevice;
        // Play next is enabled only when a device is selected and its DLNA play-medium string
        // contains SONGLIST-NETWORK or SONGLIST-LOCAL. With no selected device the entry is shown
        // but disabled.
        if (deviceItem != null && (deviceItem.devInfoExt.getDlnaPlayMedium().contains("SONGLIST-NETWORK")
                || deviceItem.devInfoExt.getDlnaPlayMedium().contains("SONGLIST-LOCAL"))) {
            option.bEnable = true;
        } else {
            option.bEnable = false;
        }
        songOptions.add(option);

        option = new SongOptionItem();
        option.bVisible = true;
        option.bEnable = true;
        option.option_Type = 6;
        option.icon_ID = R.drawable.icon_option4_an;
        option.strTitle = SkinStrings.get("qobuz_See_Artist");
        songOptions.add(option);
    }

    /**
     * Album menu entries with option types 3, 4, 6 and 7 (description); there is no play-next
     * entry at album level.
     */
    private void buildAlbumOptions() {
        SongOptionItem option;
        option = new SongOptionItem();
        option.bVisible = true;
        option.bEnable = true;
        option.option_Type = 3;
        if (inFavorites) {
            option.icon_ID = R.drawable.icon_option0;
            option.strTitle = SkinStrings.get("qobuz_Delete_from_Favorites");
        } else {
            option.icon_ID = R.drawable.icon_option1;
            option.strTitle = SkinStrings.get("qobuz_Add_to_Favorites");
        }
        songOptions.add(option);

        option = new SongOptionItem();
        option.bVisible = true;
        option.bEnable = true;
        option.option_Type = 4;
        option.icon_ID = R.drawable.icon_option2;
        option.strTitle = SkinStrings.get("qobuz_Add_to_Playlists");
        songOptions.add(option);

        option = new SongOptionItem();
        option.bVisible = true;
        option.bEnable = true;
        option.option_Type = 6;
        option.icon_ID = R.drawable.icon_option4_an;
        option.strTitle = SkinStrings.get("qobuz_See_Artist");
        songOptions.add(option);

        option = new SongOptionItem();
        option.bVisible = true;
        option.bEnable = true;
        option.option_Type = 7;
        option.icon_ID = R.drawable.intercome_intercomhome_006;
        option.strTitle = SkinStrings.get("qobuz_Description");
        songOptions.add(option);
    }

    @Override
    public void prepareOptions() {
        // The list is cleared before it is rebuilt, so repeated menus never pile up entries. The
        // click handlers index songOptions with the popup position, so the list shown must be this
        // same list.
        if (!isReady()) return;
        if (songOptions != null) songOptions.clear();
        if (tracksMode) {
            buildTrackOptions();
        } else {
            buildAlbumOptions();
        }
    }

    @Override
    protected void showOptionsMenu(View parent) {
        List<AlbumInfo> albumList = new ArrayList<>();
        if (tracksMode) {
            for (int i = 0; i < tracks.size(); i++) {
                // The cast relies on every entry in tracks being a NewReleaseDetailTracks, which
                // the detail callback supplies.
                NewReleaseDetailTracks rtItem = (NewReleaseDetailTracks) tracks.get(i);
                AlbumInfo play = rtItem.convertAlbums(rtItem);
                play.title = rtItem.title;
                play.artist = newRelease.artist_name;
                play.albumArtURI = newRelease.image_large;
                // Ids are parsed only when numeric, as in playAlbum; otherwise the values from
                // convertAlbums stay.
                if (SsidUtils.isNumeric(newRelease.id)) {
                    play.album_id = Long.parseLong(newRelease.id);
                }
                if (SsidUtils.isNumeric(newRelease.artist_id)) {
                    play.Singer_ID = Long.parseLong(newRelease.artist_id);
                }
                play.creator = newRelease.artist_name;
                if (tracks != null && !StringUtils2.isEmpty(rtItem.id)) {
                    play.album = newRelease.title == null ? "" : newRelease.title;
                }
                if (play != null) albumList.add(play);
            }

            setAlbumList(albumList, selectedIndex);
        } else {
            AlbumInfo play = new AlbumInfo();
            play.title = newRelease.title;
            play.artist = newRelease.artist_name;
            play.albumArtURI = newRelease.image_large;
            albumList.add(play);

            setAlbumList(albumList, 0);
        }

        prepareOptions();
        optionsDialog.setOptionItems(songOptions);
        optionsDialog.showAtLocation(parent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        optionsDialog.setCancelListener(new SongOptionsPopup.OnCancelListener() {
            @Override
            public void onCancel() {
                // Clearing loadingActive here and on item click makes the favourites callbacks
                // stop before showing the menu.
                loadingActive = false;
                optionsDialog.dismiss();
            }
        });
        optionsDialog.setItemClickListener(new SongOptionsPopup.OnOptionItemClickListener() {
            @Override
            public void onOptionClick(int index, List<SongOptionItem> items) {
                loadingActive = false;
                if (tracksMode) {
                    onTrackOption(index);
                } else {
                    onAlbumOption(index);
                }
                optionsDialog.dismiss();
            }
        });
    }

    /**
     * Acts on the tapped track menu entry by its option type; disabled or unknown types fall
     * through with no effect.
     */
    private void onTrackOption(int index) {
        SongOptionItem option = songOptions.get(index);
        if (option.option_Type == 3) {
            if (inFavorites) {
                deleteFavorite();
            } else {
                addFavorite();
            }
        } else if (option.option_Type == 4) {
            Intent intent = new Intent(getActivity(), TabQobuzMgtActivity.class);
            intent.putExtra("TabQobuzMgtActivity_data_item", newRelease);
            // Only the selected track goes to the playlist screen, wrapped in a one-element list;
            // Arrays.asList returns a serializable list, which the cast needs.
            List<QobuzBaseItem> trackList = Arrays.asList(new QobuzBaseItem[]{tracks.get(selectedIndex)});
            intent.putExtra("TabQobuzMgtActivity_tracks", (Serializable) trackList);
            startActivity(intent);
        } else if (option.option_Type == 5) {
            // The inherited sourceItem is cleared first so that no fields from an earlier use are
            // left, then filled as a "CurrentQueue" source before playNext uses it.
            sourceItem.clear(sourceItem);
            sourceItem.Name = "CurrentQueue";
            sourceItem.Source = "Qobuz";
            sourceItem.SearchUrl = String.format("http://www.qobuz.com/api.json/0.2/album/get?album_id=%s&app_id=%s&offset=0&limit=500&user_auth_token=%s",
                    newRelease.id,
                    QobuzConfig.appId,
                    QobuzPrefs.getInstance().loadUserInfoForDevice().auth_token);
            sourceItem.isRadio = false;
            sourceItem.Quality = QobuzPrefs.getInstance().getStreamingQuality() + "";
            playNext(option);
        } else if (option.option_Type == 6) {
            SeeArtistFragment fragment = new SeeArtistFragment();
            fragment.setArtist(newRelease);
            addFragment(getActivity(), R.id.vfrag, fragment, true);
        }
    }

    /**
     * Album-level counterpart of onTrackOption: the playlist option passes the whole tracks list,
     * and type 7 opens the album description page with the loaded albumInfo.
     */
    private void onAlbumOption(int index) {
        SongOptionItem option = songOptions.get(index);
        if (option.option_Type == 3) {
            if (inFavorites) {
                deleteFavorite();
            } else {
                addFavorite();
            }
        } else if (option.option_Type == 4) {
            Intent intent = new Intent(getActivity(), TabQobuzMgtActivity.class);
            intent.putExtra("TabQobuzMgtActivity_data_item", newRelease);
            intent.putExtra("TabQobuzMgtActivity_tracks", (Serializable) tracks);
            ((MusicContentPagersActivity) getActivity()).startActivity(intent);
        } else if (option.option_Type == 6) {
            SeeArtistFragment fragment = new SeeArtistFragment();
            fragment.setArtist(newRelease);
            addFragment(getActivity(), R.id.vfrag, fragment, true);
        } else if (option.option_Type == 7) {
            QobuzAlbumDetailFragment albumFragment = new QobuzAlbumDetailFragment();
            albumFragment.setAlbumInfo(albumInfo);
            albumFragment.setReleaseItem(newRelease);
            addFragment(getActivity(), R.id.vfrag, albumFragment, true);
        }
    }

    @Override
    public void hideUnsupportedControls() {
        // INVISIBLE rather than GONE, so the button's space stays in the header layout.
        if (AppConfig.hidePresetButton) presetButton.setVisibility(View.INVISIBLE);
    }

    /**
     * tracksMode chooses between the track and album menus and their handlers; inFavorites holds
     * the result of the last favourites check.
     */
    private boolean tracksMode = true;
    private boolean inFavorites = false;

    /**
     * Fetches the user's favourites of the given type ("tracks" or "albums") and then shows the
     * options menu. A failure is treated as not in favourites, so the menu still appears with the
     * "Add" label. The success path checks loadingActive before posting, and the failure path
     * checks it inside the posted Runnable.
     */
    private void loadList(String type) {
        QobuzAccountAction.loadList(type, new QobuzAccountAction.QobuzActionCallback() {
            @Override
            public void onSuccess(final List<QobuzBaseItem> list) {
                if (!loadingActive) return;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (tracksMode) {
                            if (containsTrack(list)) {
                                inFavorites = true;
                            } else {
                                inFavorites = false;
                            }
                        } else {
                            if (containsAlbum(list)) {
                                inFavorites = true;
                            } else {
                                inFavorites = false;
                            }
                        }

                        WAApplication.instance.toggleLoadingDialog(getActivity(), false, null);
                        showOptionsMenu(rootView);
                    }
                });
            }

            @Override
            public void onFailure(Throwable e, int status) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!loadingActive) return;
                        inFavorites = false;
                        WAApplication.instance.toggleLoadingDialog(getActivity(), false, null);
                        showOptionsMenu(rootView);
                    }
                });
            }
        });
    }

    /**
     * True only when the selected track's id equals the id of some SearchTracksItem in the list.
     * Entries of other types are ignored, and an empty list or no loaded tracks gives false.
     */
    private boolean containsTrack(List<QobuzBaseItem> list) {
        if (list == null || list.size() <= 0) {
            return false;
        } else {
            if (tracks == null || tracks.size() <= 0) {
                return false;
            } else {
                NewReleaseDetailTracks track = (NewReleaseDetailTracks) tracks.get(selectedIndex);
                for (int i = 0, l = list.size(); i < l; i++) {
                    QobuzBaseItem item = list.get(i);
                    if (item instanceof SearchTracksItem) {
                        SearchTracksItem current = (SearchTracksItem) item;
                        if (track.id.equals(current.id)) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Compares albumInfo.id with the ids of SearchAlbumsItem entries only; a null albumInfo or an
     * empty list gives false.
     */
    private boolean containsAlbum(List<QobuzBaseItem> list) {
        if (list == null || list.size() <= 0) {
            return false;
        } else {
            if (albumInfo == null) return false;
            for (int i = 0, l = list.size(); i < l; i++) {
                QobuzBaseItem item = list.get(i);
                if (item instanceof SearchAlbumsItem) {
                    SearchAlbumsItem current = (SearchAlbumsItem) item;
                    if (albumInfo.id.equals(current.id)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Removes the selected track or the album from favourites. On success it always publishes
     * Type_Delete_Albums, even for a track, and failures are silent. inFavorites is not changed
     * here, but every menu opening checks the favourites again.
     */
    private void deleteFavorite() {
        String type;
        String id;
        if (tracksMode) {
            NewReleaseDetailTracks track = (NewReleaseDetailTracks) tracks.get(selectedIndex);
            type = "track_ids";
            id = track.id;
        } else {
            type = "album_ids";
            id = albumInfo == null ? "" : albumInfo.id;
        }
        QobuzAccountAction.removeFavoriteItem(type, id, new QobuzAccountAction.QobuzActionCallback() {
            @Override
            public void onSuccess(List<QobuzBaseItem> list) {
                ObservableMessage message = new ObservableMessage(MessageType.Type_Delete_Albums);
                QobuzObservable.getInstance().publish(message);
            }

            @Override
            public void onFailure(Throwable e, int status) {
            }
        });
    }

    /**
     * Adds the selected track or the album to favourites and reports the result with a toast such
     * as "<title> added to favorites". title is assigned exactly once in either branch, which lets
     * the inner Runnables capture it.
     */
    private void addFavorite() {
        String type;
        String id;
        String title;
        if (tracksMode) {
            NewReleaseDetailTracks track = (NewReleaseDetailTracks) tracks.get(selectedIndex);
            type = "track_ids";
            id = track.id;
            title = track.title;
        } else {
            type = "album_ids";
            id = albumInfo == null ? "" : albumInfo.id;
            title = albumInfo == null ? "" : albumInfo.title;
        }
        QobuzAccountAction.addFavoriteItem(type, id, new QobuzAccountAction.QobuzActionCallback() {
            @Override
            public void onSuccess(List<QobuzBaseItem> list) {
                // Both outcomes are posted to handler so that the observer message and the toast
                // are handled on the handler's thread.
                if (handler == null) return;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        ObservableMessage message = new ObservableMessage(MessageType.Type_Add_Albums);
                        QobuzObservable.getInstance().publish(message);

                        WAApplication.instance.showToast(getActivity(), true, title + " " + SkinStrings.get("qobuz_added_to_favorites").toLowerCase());
                    }
                });
            }

            @Override
            public void onFailure(Throwable e, int status) {
                if (handler == null) return;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        WAApplication.instance.showToast(getActivity(), true, title + " " + SkinStrings.get("qobuz_Added_failed").toLowerCase());
                    }
                });
            }
        });
    }

    /**
     * One flag per request. Each load resets its own flag, and each callback sets its flag and
     * hides the dialog only when both are true.
     */
    boolean detailLoaded = false;
    boolean similarLoaded = false;

    /**
     * Fills the header texts from the release, then loads the same cover image twice. The icon has
     * corners rounded with radius 15; the header background is blurred and sized from
     * WAApplication.instance.drawerTop and the width_150 dimension. Both use the same placeholder
     * and error image.
     */
    private void bindHeader() {
        if (newRelease == null) return;

        mediaCountText.setText(newRelease.media_count + " " + SkinStrings.get("qobuz_Disc"));
        artistText.setText(newRelease.artist_name);
        tracksCountText.setText(newRelease.tracks_count + " " + SkinStrings.get("qobuz_Tracks"));
        durationText.setText(TimeFormatter.formatDuration(newRelease.duration));

        ImageLoadConfig config = GlideMgtUtil.defConfig;
        config = ImageLoadConfig.parseBuilder(config)
                .setSkipMemoryCache(false)
                .setAsBitmap(true)
                .setPlaceHolderResId(R.drawable.global_images)
                .setErrorResId(R.drawable.global_images)
                .setDiskCacheStrategy(ImageLoadConfig.DiskCache.SOURCE)
                .setRadius(15)
                .build();

        GlideMgtUtil.loadStringRes(getContext(), iconImage, newRelease.image_large, config, null);

        ImageLoadConfig.OverrideSize size = new ImageLoadConfig.OverrideSize(WAApplication.instance.drawerTop, (int) getResources().getDimension(R.dimen.width_150));
        config = GlideMgtUtil.defConfig;
        config = ImageLoadConfig.parseBuilder(config)
                .setSkipMemoryCache(false)
                .setAsBitmap(true)
                .setPlaceHolderResId(R.drawable.global_images)
                .setErrorResId(R.drawable.global_images)
                .setDiskCacheStrategy(ImageLoadConfig.DiskCache.SOURCE)
                .setBlur(true)
                .setSize(size)
                .build();

        GlideMgtUtil.loadStringRes(getContext(), headBgImage, newRelease.image_large, config, null);
    }

    /**
     * If no release is set it returns before the flag is set again, so the dialog then closes only
     * through showLoading's timeout.
     */
    private void loadDetail() {
        detailLoaded = false;
        if (newRelease == null) return;

        QobuzAccountAction.loadDetailById(newRelease.id, detailCallback);
    }

    /**
     * Takes the first result as a NewReleaseDetailItem and replaces both albumInfo and tracks from
     * it. A null or empty result keeps the previous values. The flag is set in both outcomes, so a
     * failure still lets the dialog close.
     */
    QobuzAccountAction.QobuzActionCallback detailCallback = new QobuzAccountAction.QobuzActionCallback() {
        @Override
        public void onSuccess(List<QobuzBaseItem> list) {
            if (list != null && list.size() > 0 && list.get(0) != null) {
                albumInfo = ((NewReleaseDetailItem) list.get(0)).mAlbumInfoItem;
                tracks = ((NewReleaseDetailItem) list.get(0)).mTracksList;
                refreshTracks();
            }

            detailLoaded = true;
            if (detailLoaded && similarLoaded) {
                WAApplication.instance.toggleLoadingDialog(getActivity(), false, null);
            }
        }

        @Override
        public void onFailure(Throwable e, int status) {
            detailLoaded = true;
            if (detailLoaded && similarLoaded) {
                WAApplication.instance.toggleLoadingDialog(getActivity(), false, null);
            }
        }
    };

    /**
     * Similar albums are found by the release's genre id, offset 0, limit 500.
     */
    private void loadSimilar() {
        similarLoaded = false;
        if (newRelease == null) return;

        QobuzAccountAction.loadSimilarAlbums(newRelease.genre_id, 0, 500, similarCallback);
    }

    /**
     * showSimilar posts its work to handler, so on success the flag can be set before the grid is
     * updated. On failure the flag check itself is posted.
     */
    QobuzAccountAction.QobuzActionCallback similarCallback = new QobuzAccountAction.QobuzActionCallback() {
        @Override
        public void onSuccess(final List<QobuzBaseItem> list) {
            showSimilar(list);

            similarLoaded = true;
            if (detailLoaded && similarLoaded) {
                WAApplication.instance.toggleLoadingDialog(getActivity(), false, null);
            }
        }

        @Override
        public void onFailure(Throwable e, int status) {
            similarLoaded = true;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (detailLoaded && similarLoaded) {
                        WAApplication.instance.toggleLoadingDialog(getActivity(), false, null);
                    }
                }
            });
        }
    };

    /**
     * An empty or null result hides the whole similar section. Otherwise the list is handed to the
     * grid, which shows at most 4 entries.
     */
    private void showSimilar(final List<QobuzBaseItem> list) {
        if (handler == null) return;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (list == null || list.size() == 0) {
                    gridLayout.setVisibility(View.GONE);
                } else {
                    // leave out the album that is shown on this page
                    for (int i = 0; i < list.size(); i++) {
                        QobuzNewReleasesItem item = (QobuzNewReleasesItem) list.get(i);
                        // Each item's album_id is overwritten with its song_id before the
                        // comparison. Only the first match is removed and the loop stops there;
                        // for example, 5 results with a match at position 2 leave 4.
                        item.album_id = item.song_id;
                        if (item.album_id == (newRelease.album_id)) {
                            list.remove(item);
                            break;
                        }
                    }

                    // albums becomes the same list object the adapter holds, which keeps grid
                    // click positions in line with it.
                    albums = list;

                    gridLayout.setVisibility(View.VISIBLE);
                    albumGridAdapter.setMaxCount(4);
                    albumGridAdapter.setData(albums);
                    albumGridAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Posts the adapter update so it runs on the handler's thread. It does nothing if the adapter
     * has not been created yet, and the current tracks list is passed by reference.
     */
    private void refreshTracks() {
        if (handler == null) return;
        if (albumTrackAdapter == null) return;
        handler.post(new Runnable() {
            @Override
            public void run() {
                albumTrackAdapter.setData(tracks);
                albumTrackAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Shows or hides the "No Results" panel; findViews hides it when the page is built.
     */
    protected void setEmptyVisible(boolean visible) {
        if (visible) {
            emptyLayout.setVisibility(View.VISIBLE);
            String message = SkinStrings.get("qobuz_No_Results");
            emptyText.setText(message);
        } else {
            emptyLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void update(Observable observable, Object data) {
        super.update(observable, data);

        if (data instanceof MessageMenuObject) {
            MessageMenuObject messageMenuObject = (MessageMenuObject) data;
            if (messageMenuObject.getType() == MessageMenuType.TYPE_FRAGMENT_HIDE) {
                refreshTracks();
            }
        }
    }
}
