/*
 * Builds the Tidal home screen, a pull-to-refresh list with six fixed section entries and one
 * account row, and routes taps to the matching section fragment. onCreateView calls getListView,
 * which fills mainItems and creates the adapter, then getGridView, which wires listeners onto that
 * adapter and list, then refreshTheme. Tapping the account row's logout control runs a logout
 * through TidalAction. On success the screen is swapped for TidalLoginFragment. The static
 * initDeezerOptions fetches the stored user's playlists and albums into static fields of
 * TidalMyMusicFragment, and onDestroyView clears those fields again.
 */
package com.galsaza.view.pagesmsccontent.tidal;

import android.annotation.TargetApi;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.pulltolist.pulltorefresh.PullToRefreshLayout;
import com.skin.SkinStrings;
import com.galsaza.action.tidal.TidalAction;
import com.galsaza.action.tidal.TidalContentApi;
import com.galsaza.action.tidal.TidalDataManager;
import com.galsaza.adapter.tidal.MainListAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.tidal.TiDalGetUserInfoItem;
import com.galsaza.model.tidal.TiDalLoginBaseItem;
import com.galsaza.model.tidal.TiDalMainBaseItem;
import com.galsaza.model.tidal.TiDalTracksBaseItem;
import com.galsaza.qasplayer.R;
import com.galsaza.view.alarm.AlarmMusicSelectActivity;
import com.galsaza.view.pagesmsccontent.BottomPlayPagerFragment;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.tidal.browse.TidalMyMusicFragment;
import com.galsaza.view.pagesmsccontent.tidal.playlists.TidalPlaylistsFragment;
import com.galsaza.view.pagesmsccontent.tidal.discovery.TidalDiscoveryFragment;
import com.galsaza.view.pagesmsccontent.tidal.more.TidalMoreFragment;
import com.galsaza.view.pagesmsccontent.tidal.newreleases.TidalNewReleasesFragment;
import com.galsaza.view.pagesmsccontent.tidal.genres.GenresMainFragment;
import com.galsaza.view.pagesmsccontent.tidal.whatsnew.TidalRisingFragment;

import config.ThemeColors;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * Home page shown after a successful login; it observes skin or data events only through the
 * superclass update.
 */
public class TidalHomeFragment extends TidalSongOptionsFragment implements Observer {
    private Button backButton = null;
    private Button moreButton = null;
    private TextView titleView = null;
    private Handler handler = new Handler();
    private MainListAdapter adapter = null;
    /**
     * One entry per list row in display order; the item click handler indexes this list directly,
     * so its order must match the adapter's.
     */
    private List<TiDalMainBaseItem> mainItems = new ArrayList<TiDalMainBaseItem>();
    private Resources resources = null;
    /**
     * Must be set through setUserInfo before onCreateView runs, otherwise the last row is added
     * with no name or picture and without the login flag.
     */
    private TiDalGetUserInfoItem userInfo = null;

    public void setUserInfo(TiDalGetUserInfoItem userInfo) {
        this.userInfo = userInfo;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept across view recreations; a reused view is detached from its
        // old parent first, because Android throws if a view that still has a parent is added
        // again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_tidal_home, null);
        } else {
            if (rootView.getParent() != null) {
                ((ViewGroup) rootView.getParent()).removeView(rootView);
            }
        }
        // getListView must run first because it creates the adapter that getGridView attaches its
        // logout listener to.
        getListView();
        getGridView();
        refreshTheme();
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The bottom player footer is hidden while this page is shown.
        BottomPlayPagerFragment.setFooterVisible(false);
    }

    @Override
    public void getListView() {
        resources = WAApplication.instance.getResources();
        backButton = (Button) rootView.findViewById(R.id.vback);
        titleView = (TextView) rootView.findViewById(R.id.vtitle);
        moreButton = (Button) rootView.findViewById(R.id.vmore);
        moreButton.setVisibility(View.VISIBLE);
        initPageView(rootView);
        titleView.setText("Tidal".toUpperCase());

        initViews(rootView);
        // The empty-state text is set but hidden at once, since this list always has its seven
        // fixed rows.
        setEmptyText(rootView, SkinStrings.getString("tidal_NO_Result"));
        setEmptyVisible(false);

        adapter = new MainListAdapter(getActivity());
        // mainItems is a field that outlives the view, so it is cleared before openArtist refills
        // it; without this a recreated view would show every row twice.
        mainItems.clear();
        openArtist();
        adapter.setItems(mainItems);
        listView.setAdapter(adapter);
    }

    /**
     * Appends the seven home rows in a fixed order: What's New, Rising, Discovery, Playlists,
     * Genres and My Music, then the account row. The first six use localized names that openItem
     * later compares against.
     */
    private void openArtist() {
        TiDalMainBaseItem whatsNew = new TiDalMainBaseItem();
        whatsNew.name = SkinStrings.getString("tidal_What_s_New");
        whatsNew.img_id = R.drawable.sourcemanage_tidalhome_002;
        mainItems.add(whatsNew);
        TiDalMainBaseItem tidalRising = new TiDalMainBaseItem();
        tidalRising.name = SkinStrings.getString("tidal_TIDAL_Rising");
        tidalRising.img_id = R.drawable.sourcemanage_tidalhome_003;
        mainItems.add(tidalRising);
        TiDalMainBaseItem tidalDiscovery = new TiDalMainBaseItem();
        tidalDiscovery.name = SkinStrings.getString("tidal_TIDAL_Discovery");
        tidalDiscovery.img_id = R.drawable.sourcemanage_tidalhome_004;
        mainItems.add(tidalDiscovery);
        TiDalMainBaseItem playlists = new TiDalMainBaseItem();
        playlists.name = SkinStrings.getString("tidal_Playlists");
        playlists.img_id = R.drawable.sourcemanage_tidalhome_005;
        mainItems.add(playlists);
        TiDalMainBaseItem genre = new TiDalMainBaseItem();
        genre.name = SkinStrings.getString("tidal_Genres");
        genre.img_id = R.drawable.sourcemanage_tidalhome_006;
        mainItems.add(genre);
        TiDalMainBaseItem following = new TiDalMainBaseItem();
        following.name = SkinStrings.getString("tidal_My_Music");
        following.img_id = R.drawable.sourcemanage_tidalhome_007;
        mainItems.add(following);
        // The account row always goes last; only when userInfo is present does it carry the
        // username, picture URL and bLogitem flag.
        TiDalMainBaseItem me = new TiDalMainBaseItem();
        if (userInfo != null) {
            me.name = userInfo.username;
            me.imgUrl = userInfo.picture;
            me.bLogitem = true;
        }
        mainItems.add(me);
    }

    @Override
    public void getGridView() {
        backButton.setOnClickListener(clickListener);
        moreButton.setOnClickListener(clickListener);

        // The adapter reports a logout request with the row position. That position is ignored,
        // and the logout runs on the handler's thread.
        adapter.setListener(new MainListAdapter.MainListItemListener() {
            @Override
            public void onLogoutClick(int position) {

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        openAlbum();
                    }
                });
            }
        });
        // The list is static, so both refresh and load-more are marked complete immediately
        // without fetching anything.
        refreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout refreshView) {
                refreshView.refreshCompleted();
            }

            @Override
            public void onLoadMore(PullToRefreshLayout refreshView) {
                refreshView.loadmoreCompleted();
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                    long arg3) {
                // List positions include header rows. For example, with one header, position 1
                // becomes index 0, the What's New row. Negative results are header taps and are
                // ignored.
                int index = arg2 - listView.getRefreshableView().getHeaderViewsCount();
                if (index < 0) {
                    return;
                }
                // Positions past the last item, such as a footer row, are ignored.
                if (index >= mainItems.size()) {
                    return;
                }
                TiDalMainBaseItem obj = mainItems.get(index);
                openItem(obj);
            }
        });
    }

    /**
     * Shared by the back and more buttons and told apart by identity. The more button opens
     * TidalMoreFragment on the back stack.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        public void onClick(View v) {
            if (v == backButton) {
                goBack();
            } else if (v == moreButton) {
                TidalMoreFragment frag = new TidalMoreFragment();
                FragmentNavigator.addFragment(getActivity(), R.id.vfrag, frag, true);
                // Called after every navigation from this page, with this fragment as the
                // argument.
                FragmentNavigator.placeholderAttach(getActivity(), TidalHomeFragment.this);
            }
        }
    };

    /**
     * Runs the logout despite its name. It shows a loading dialog, schedules a dismissal in case
     * no callback arrives, then calls logout for the current device.
     */
    private void openAlbum() {

        WAApplication.instance.toggleLoadingDialog(getActivity(), true, SkinStrings.getString("tidal_Logging_out___"));

        // Fallback that closes the dialog after 20 seconds (20 * 1000 ms) if neither logout
        // callback has already done so.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                WAApplication.instance.toggleLoadingDialog(getActivity(), false, null);
            }
        }, 20 * 1000);

        TidalAction.getInstance().logout(deviceUuid, "Tidal", logoutCallback);
    }

    /**
     * Result of the logout call. Both branches close the loading dialog first, then post their UI
     * work to the handler.
     */
    TidalAction.TidalLoginCallback logoutCallback = new TidalAction.TidalLoginCallback() {
        @Override
        public void onSuccess(TiDalLoginBaseItem loginBaseItem) {
            WAApplication.instance.toggleLoadingDialog(getActivity(), false, null);
            if (handler == null) {
                return;
            }
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Set before the page switch on success; the failure branch resets it to
                    // false.
                    loginDialogSuppressed = true;
                    if (getActivity() == null) return;
                    TidalLoginFragment frag = new TidalLoginFragment();
                    FragmentNavigator.replaceFragment(getActivity(), R.id.vfrag, frag, false);
                    // Swaps in the login page without back stack, then clears the host activity's
                    // fragment stack. The activity is cast to AlarmMusicSelectActivity in alarm
                    // mode and to MusicContentPagersActivity otherwise.
                    if (isAlarmMode)
                        ((AlarmMusicSelectActivity) getActivity()).popAllFragments();
                    else
                        ((MusicContentPagersActivity) getActivity()).popAllFragments();
                    FragmentNavigator.placeholderAttach(getActivity(), TidalHomeFragment.this);
                }
            });
        }

        @Override
        public void onFailure(Throwable error) {
            WAApplication.instance.toggleLoadingDialog(getActivity(), false, null);

            if (handler == null) {
                return;
            }

            handler.post(new Runnable() {
                @Override
                public void run() {
                    loginDialogSuppressed = false;
                    WAApplication.instance.showToast(getActivity(), true, SkinStrings.getString("tidal_Log_out_failed"));
                }
            });


        }
    };

    /**
     * Picks the target by comparing the row's name with the same localized strings openArtist
     * used. The account row matches none of them, so for it only placeholderAttach runs.
     */
    private void openItem(TiDalMainBaseItem item) {
        if (item.name.equals(SkinStrings.getString("tidal_What_s_New"))) {
            TidalNewReleasesFragment frag = new TidalNewReleasesFragment();
            FragmentNavigator.addFragment(getActivity(), R.id.vfrag, frag, true);
        } else if (item.name.equals(SkinStrings.getString("tidal_TIDAL_Rising"))) {
            TidalRisingFragment frag = new TidalRisingFragment();
            FragmentNavigator.addFragment(getActivity(), R.id.vfrag, frag, true);
        } else if (item.name.equals(SkinStrings.getString("tidal_TIDAL_Discovery"))) {
            TidalDiscoveryFragment frag = new TidalDiscoveryFragment();
            FragmentNavigator.addFragment(getActivity(), R.id.vfrag, frag, true);
        } else if (item.name.equals(SkinStrings.getString("tidal_Playlists"))) {
            TidalPlaylistsFragment frag = new TidalPlaylistsFragment();
            FragmentNavigator.addFragment(getActivity(), R.id.vfrag, frag, true);
        } else if (item.name.equals(SkinStrings.getString("tidal_Genres"))) {
            GenresMainFragment frag = new GenresMainFragment();
            FragmentNavigator.addFragment(getActivity(), R.id.vfrag, frag, true);
        } else if (item.name.equals(SkinStrings.getString("tidal_My_Music"))) {
            TidalMyMusicFragment frag = new TidalMyMusicFragment();
            FragmentNavigator.addFragment(getActivity(), R.id.vfrag, frag, true);
        }
        FragmentNavigator.placeholderAttach(getActivity(), TidalHomeFragment.this);
    }

    /**
     * Paints every known container of the page with the theme background. Each lookup is
     * null-checked, so a layout lacking one of these ids is simply skipped.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void refreshTheme() {
        View head = rootView.findViewById(R.id.head_view);
        if (head != null) {
            head.setBackgroundColor(ThemeColors.pageBackgroundColor);
        }

        View foot = rootView.findViewById(R.id.loadmore_view);
        if (foot != null) {
            foot.setBackgroundColor(ThemeColors.pageBackgroundColor);
        }

        View content = rootView.findViewById(R.id.content_view);
        if (content != null) {
            content.setBackgroundColor(ThemeColors.pageBackgroundColor);
        }

        View refresh = rootView.findViewById(R.id.refresh_view);
        if (refresh != null) {
            refresh.setBackgroundColor(ThemeColors.pageBackgroundColor);
        }

        View rptListBox = rootView.findViewById(R.id.vprt_list_box);
        if (rptListBox != null) {
            rptListBox.setBackgroundColor(ThemeColors.pageBackgroundColor);
        }
    }

    /**
     * Drops the track lists the static callbacks below stored, so they do not outlive this page's
     * view.
     */
    @Override
    public void onDestroyView() {
        TidalMyMusicFragment.playlistTracks = null;
        TidalMyMusicFragment.albumTracks = null;
        super.onDestroyView();
    }
    @Override
    public void update(Observable o, Object arg) {
        super.update(o, arg);
    }

    /**
     * Static callback that stores fetched user playlists in TidalMyMusicFragment.playlistTracks.
     * On failure the field keeps whatever it held.
     */
    public static TidalContentApi.TidalTracksCallback playlistsCallback = new TidalContentApi.TidalTracksCallback() {
        @Override
        public void onSuccess(String layouVersion, int count, List<TiDalTracksBaseItem> tidalTracks) {
            TidalMyMusicFragment.playlistTracks = tidalTracks;
        }

        @Override
        public void onFailure(Throwable error) {

        }
    };
    /**
     * Static callback that stores fetched user albums in TidalMyMusicFragment.albumTracks. On
     * failure the field keeps whatever it held.
     */
    public static TidalContentApi.TidalTracksCallback albumsCallback = new TidalContentApi.TidalTracksCallback()
    {
        @Override
        public void onSuccess(String layouVersion, int count, List<TiDalTracksBaseItem> tidalTracks)
        {
            TidalMyMusicFragment.albumTracks = tidalTracks;
        }
        @Override
        public void onFailure(Throwable error)
        {

        }
    };

    /**
     * Starts both requests using the user id and session id saved in TidalDataManager. Stored user
     * info must already exist, or reading userId throws.
     */
    public static void initDeezerOptions()
    {
        TiDalGetUserInfoItem userinfo = TidalDataManager.getInstance().getUserInfo();
        // Playlists are requested with "320x214" and albums with "160x160". Results arrive
        // asynchronously through the static callbacks above.
        TidalContentApi.getUserPlaylists(userinfo.userId, "playlists", userinfo.sessionId, "320x214",0, 40, playlistsCallback);
        TidalContentApi.getUserAlbums(userinfo.userId, "albums", userinfo.sessionId, "160x160",0, 40, albumsCallback);
    }
}
