/*
 * Shows the user's favorite and recently played iHeartRadio stations in a two-column grid, with a
 * full-width header before each non-empty group. Both lists are requested when the activity is
 * created. Each list callback first fills blank names and descriptions from cached lookups, then
 * stores the list through a synchronized setter. For non-cached results it also starts per-item
 * detail requests, whose callbacks patch the stored list and call the setter again. The grid is
 * rebuilt only while neither list has an entry missing a name or description. Taps play or pick a
 * station, long presses open an options dialog, and adds, deletes and the "Favorite changed"
 * broadcast re-fetch both lists.
 */
package com.galsaza.view.pagesmsccontent.newiheartradio.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.skin.SkinStrings;
import com.galsaza.action.iheart.IHeartRadioManager;
import com.galsaza.action.iheart.IHeartRadioApi;
import com.galsaza.action.iheart.IHeartUrls;
import com.galsaza.adapter.iheartradio.StationListAdapter2;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.values.NamedValue;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.model.newiheartradio.NIHeartRadioGetUserInfoItem;
import com.galsaza.model.newiheartradio.model.FavoriteItem;
import com.galsaza.model.newiheartradio.model.GenreCategory;
import com.galsaza.model.newiheartradio.model.IHeartItem;
import com.galsaza.model.newiheartradio.model.IHeartRadioAlbumInfo;
import com.galsaza.model.newiheartradio.model.StationListItem;
import com.galsaza.qasplayer.R;
import com.galsaza.service.PlaybackService;
import com.galsaza.utils.StringUtils2;
import com.galsaza.view.alarm.AlarmMusicSelectActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;

public class MyStationsFragment extends IHeartRadioBaseFragment {

    /**
     * Grid host for both groups, assigned in getListView; updateStationItems posts its refresh
     * through this view.
     */
    private RecyclerView recyclerView;

    /**
     * Favorites last delivered by the list callback, or null before the first reply and after an
     * error; the update methods below mutate its items in place and then pass it back to
     * setFavoriteList.
     */
    private List<FavoriteItem> favoriteStations = null;
    /**
     * Recent stations last delivered by the list callback, or null before the first reply and
     * after an error; shared with the recent update methods the same way the favorites list is.
     */
    private List<IHeartItem> recentStations = null;
    /**
     * Created in getListView; the span lookup, the item decoration and update() all check it for
     * null before use.
     */
    private StationListAdapter2 adapter = null;
    /**
     * Listener and callback instances are created lazily on first use and then reused for every
     * later request, so replies are told apart only by the id or list they carry.
     */
    FavoriteStationsListener favoriteListener = null;
    FavoriteDetailsCallback favoriteDetailsCallback = null;
    FavoriteDescriptionCallback favoriteDescriptionCallback = null;
    FavoriteImageCallback favoriteImageCallback = null;
    RecentStationsListener recentStationsListener = null;
    RecentDetailsCallback recentDetailsCallback;
    RecentDescriptionCallback recentDescriptionCallback = null;
    RecentImageCallback recentImageCallback = null;
    ItemLongClickListener itemLongClickListener = null;
    ItemClickListener itemClickListener = null;

    private int selectedIndex = 0;

    /**
     * Null and empty lists count as complete so a missing group never blocks the rebuild;
     * otherwise any non-null entry with an empty name or description makes it incomplete. Example:
     * [A(name "X", desc "Y"), B(name "Z", desc "")] returns false at B. Null entries are skipped.
     */
    private boolean isFavoriteListComplete(List<FavoriteItem> list) {
        if(list == null || list.size() == 0) {
            return true;
        }
        for(int i = 0; i < list.size(); i++) {
            FavoriteItem station = list.get(i);
            if(station == null) continue;
            if(StringUtils2.isEmpty(station.name) || StringUtils2.isEmpty(station.description)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Same completeness rule as the favorites check, applied to recent items: null or empty lists
     * pass, and one non-null item with an empty name or description fails the whole list.
     */
    private boolean isRecentListComplete(List<IHeartItem> list) {
        if(list == null || list.size() == 0) {
            return true;
        }
        for(int i = 0; i < list.size(); i++) {
            IHeartItem station = list.get(i);
            if(station == null) continue;
            if(StringUtils2.isEmpty(station.name) || StringUtils2.isEmpty(station.description)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Synchronized together with setRecentList so that both lists are read as one pair when
     * deciding whether to rebuild. It runs once per list reply and again after every detail reply,
     * so the grid is redrawn only once the last missing detail of both groups has been filled.
     */
    private synchronized void setFavoriteList(List<FavoriteItem> list) {
        favoriteStations = list;
        boolean favoritedComplete = isFavoriteListComplete(favoriteStations);
        boolean recentComplete = isRecentListComplete(recentStations);

        Log.i("IHeartRadioMyStations1", "setFavoriteList favoriteReady:" + favoritedComplete + "  recentReady:" + recentComplete);
        if(favoritedComplete && recentComplete) {
            updateStationItems(favoriteStations, recentStations);
        }
    }

    /**
     * Mirror of setFavoriteList for the recent group: stores the list, re-checks both groups and
     * rebuilds only when both are complete.
     */
    private synchronized void setRecentList(List<IHeartItem> list) {
        recentStations = list;

        boolean favoritedComplete = isFavoriteListComplete(favoriteStations);
        boolean recentComplete = isRecentListComplete(recentStations);

        Log.i("IHeartRadioMyStations1", "setRecentList favoriteReady:" + favoritedComplete + "  recentReady:" + recentComplete);
        if(favoritedComplete && recentComplete) {
            updateStationItems(favoriteStations, recentStations);
        }
    }

    /**
     * Flattens both groups into adapter rows, each group being a header row followed by one row
     * per station. The third argument is the index inside its own group. Example: 2 favorites and
     * 3 recent give 7 rows: type 0, type 1 (0), type 1 (1), type 2, type 3 (0), type 3 (1), type 3
     * (2).
     */
    private void updateStationItems(List<FavoriteItem> favoriteStations, List<IHeartItem> recentStations) {
        // Hides the loading dialog raised in onActivityCreated or by the add and delete actions,
        // since this is the point where data is ready.
        WAApplication.instance.toggleLoadingDialog(getActivity(), false, null);
        // The empty-results message appears only when both groups are null or empty; one non-empty
        // group is enough to show the grid.
        if((favoriteStations == null || favoriteStations.size() == 0) &&
                (recentStations == null || recentStations.size() == 0)) {
            showEmptyView(rootView, true, SkinStrings.getString(WAApplication.instance, 0, "iheartradio_No_results"));
        } else {
            showEmptyView(rootView, false, null);
        }
        // view types: 0 favorites header, 1 favorite item, 2 recent header, 3 recent item
        List<StationListItem> items = new ArrayList<>();
        if(favoriteStations != null && favoriteStations.size() > 0) {
            items.add(new StationListItem(0, null, 0));
            for(int i = 0; i < favoriteStations.size(); i++) {
                FavoriteItem station = favoriteStations.get(i);
                items.add(new StationListItem(1, IHeartRadioAlbumInfo.convert(station), i));
            }
        }
        if(recentStations != null && recentStations.size() > 0) {
            items.add(new StationListItem(2, null, 0));
            for(int i = 0; i < recentStations.size(); i++) {
                IHeartItem station = recentStations.get(i);
                items.add(new StationListItem(3, IHeartRadioAlbumInfo.convert(station), i));
            }
        }

        Log.i("IHeartRadioMyStations1", "setMyStationItems");
        // The adapter gets the new rows first; notifyDataSetChanged is posted to the view's
        // message queue so the redraw runs on the UI thread after the current call returns.
        adapter.setStations(items);
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Inflates the layout only once and reuses rootView afterwards. getListView must run before
     * getGridView, because getGridView attaches listeners to the adapter that getListView creates.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_iheartradio_mystations, null);
            getListView();
            getGridView();
            refreshTheme();
            initPageView(rootView);
        }

        return rootView;
    }

    /**
     * Creates the adapter and a two-column grid layout, with the span rules and column padding
     * below.
     */
    @Override
    public void getListView() {
        resources = WAApplication.instance.getResources();
        recyclerView = rootView.findViewById(R.id.vlist);

        adapter = new StationListAdapter2(itemInfo.getFragmentActivity());
        // In alarm mode the adapter hides the like button on each station row.
        adapter.setHideLikeButton(isAlarmMode);
        recyclerView.setAdapter(adapter);
        recyclerView.setFocusableInTouchMode(false);

        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 2);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Header rows (types 0 and 2) take both columns and station rows take one.
                // Example: with 3 favorites the third sits alone in its row, and the recent header
                // then starts a fresh full row.
                if(adapter != null) {
                    int type = adapter.getItemViewType(position);
                    // headers span both columns
                    return type == 0 || type == 2 ? 2 : 1;
                }
                return 1;
            }
        });

        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Only station rows get horizontal padding. An even index within the group means
                // the left column (20 left, 10 right) and an odd index means the right column (10
                // left, 20 right). The per-group index works because every header fills a whole
                // row, so each group starts in the left column.
                int position = parent.getChildPosition(view);
                if(adapter == null) {
                    return;
                }

                if(adapter.getItemViewType(position) == 1 || adapter.getItemViewType(position) == 3) {
                    if(adapter.getStation(position).position % 2 == 0) {
                        outRect.left = WAApplication.appResources.getDimensionPixelSize(R.dimen.width_20);
                        outRect.right = WAApplication.appResources.getDimensionPixelSize(R.dimen.width_10);
                    } else {
                        outRect.left = WAApplication.appResources.getDimensionPixelSize(R.dimen.width_10);
                        outRect.right = WAApplication.appResources.getDimensionPixelSize(R.dimen.width_20);
                    }
                }
            }
        });
    }

    /**
     * Wires the long-press listener (registered as the adapter's delete listener) and the tap
     * listener onto the adapter; existing listener instances are reused if the view is rebuilt.
     */
    @Override
    public void getGridView() {
        super.getGridView();
        if(itemLongClickListener == null ) {
            itemLongClickListener = new ItemLongClickListener();
        }
        adapter.setDeleteListener(itemLongClickListener);

        if(itemClickListener == null) {
            itemClickListener = new ItemClickListener();
        }
        adapter.setItemClickListener(itemClickListener);
    }

    @Override
    public void refreshTheme() {
        super.refreshTheme();
    }

    /**
     * Shows a loading message for up to 10 seconds when either list is null or empty, then
     * requests both lists. Here the boolean argument is true, while the refresh paths below pass
     * false. The loading dialog is hidden again in updateStationItems.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if(favoriteStations == null || favoriteStations.size() == 0 ||
                recentStations == null || recentStations.size() == 0) {
            showLoadingMessage(SkinStrings.getString(WAApplication.instance, 0, "iheartradio_Loading____"), true, 10*1000L);
        }

        if(favoriteListener == null) {
            favoriteListener = new FavoriteStationsListener();
        }
        IHeartRadioApi.getFavoriteStations(deviceUuid, 999, 0, true, favoriteListener);

        if(recentStationsListener == null) {
            recentStationsListener = new RecentStationsListener();
        }
        IHeartRadioApi.getRecentStations(deviceUuid, true, recentStationsListener);
    }

    /**
     * Re-requests the favorites list with the boolean argument false, through the shared listener;
     * it runs after add, delete and the change broadcast.
     */
    private void setPullModes() {
        if(favoriteListener == null) {
            favoriteListener = new FavoriteStationsListener();
        }
        IHeartRadioApi.getFavoriteStations(deviceUuid, 999, 0, false, favoriteListener);
    }

    /**
     * Re-requests the recent list with the boolean argument false, through the shared listener, on
     * the same triggers as the favorites refresh.
     */
    private void refreshRecentStations() {
        if(recentStationsListener == null) {
            recentStationsListener = new RecentStationsListener();
        }
        IHeartRadioApi.getRecentStations(deviceUuid, false, recentStationsListener);
    }

    /**
     * The order in onResult matters. Cached details are filled before storing, so they already
     * count toward completeness. loadFavoriteDetails runs after storing because it walks the
     * stored favoriteStations field. Per-item detail requests are made only for results not marked
     * as coming from cache.
     */
    class FavoriteStationsListener implements IHeartRadioApi.ListCallback<FavoriteItem> {
        @Override
        public void onResult(List<FavoriteItem> list, boolean isFromCache) {
            Log.i("IHeartRadioMyStations1", "FavoriteStationsListener onSuccess");
            fillFavoriteDetails(list);
            setFavoriteList(list);
            if(!isFromCache) {
                loadFavoriteDetails();
            }
        }
        @Override
        public void onError(Throwable t) {
            Log.i("IHeartRadioMyStations1", "FavoriteStationsListener onFailure");
            // Storing null makes the favorites group count as complete, so recent results alone
            // can still trigger a rebuild; a failure toast follows.
            setFavoriteList(null);

            String noInfo = SkinStrings.getString(WAApplication.instance, 0, "iheartradio_Fail");
            WAApplication.instance.showToast(itemInfo.getFragmentActivity(), true, noInfo);
        }
    }

    /**
     * A null map or an error becomes a map holding the literal text "null" for both name and
     * description. That keeps the station non-empty, so a failed lookup cannot block the grid
     * rebuild indefinitely.
     */
    class FavoriteDetailsCallback implements IHeartRadioApi.KeyedResultCallback<Map<String, String>> {
        @Override
        public void onResult(String id, Map<String, String> map,
                                       boolean isFromCache) {
            if(map == null) {
                map = new HashMap<>();
                map.put("name", "null");
                map.put("description", "null");
            }
            updateFavoriteDetails(id, map);
        }

        @Override
        public void onError(Throwable error, String id) {
            Map<String, String> map = new HashMap<>();
            map.put("name", "null");
            map.put("description", "null");
            updateFavoriteDetails(id, map);
        }
    }

    /**
     * Fills blanks in place from synchronous cached lookups, without network calls. The type
     * checks run in order and the first match wins. The first branch fills name and description
     * from cached live-station data keyed by stationId. The second fills the description of ARTIST
     * or TRACK entries (not MOOD) from the cached artist sublabel keyed by artistId. The third
     * fills the description from the cached podcast sublabel keyed by podcastId. Only non-empty
     * cached values overwrite a field.
     */
    private void fillFavoriteDetails(List<FavoriteItem> list) {
        if(list == null || list.size() == 0) {
            return;
        }

        for(int i = 0; i < list.size(); i++) {
            FavoriteItem station = list.get(i);
            if(station == null) continue;
            if(station.type.contains("")) {
                if(StringUtils2.isEmpty(station.name)) {
                    String readyName = IHeartRadioApi.getCachedLiveStationName(station.stationId);
                    if(readyName != null && readyName.length() > 0) {
                        station.name = readyName;
                    }
                }
                if(StringUtils2.isEmpty(station.description)) {
                    String readySublabel = IHeartRadioApi.getCachedLiveStationSublabel(station.stationId);
                    if(readySublabel != null && readySublabel.length() > 0) {
                        station.description = readySublabel;
                    }
                }
                list.set(i, station);
            } else if(station.type.contains("")) {
                if(!station.category.contains("MOOD")) {
                    if(station.category.contains("ARTIST") ||
                            station.category.contains("TRACK")) {
                        if(station.description == null || station.description.length() <= 0){
                            String artistSublabel = IHeartRadioApi.getCachedArtistSublabel(station.artistId);
                            if(!StringUtils2.isEmpty(artistSublabel)) {
                                station.description=artistSublabel;
                                list.set(i, station);
                            }
                        }
                    }
                }
            } else if(station.type.contains("")){
                if(station.description == null || station.description.length() <= 0) {
                    String podcastSubLabelUrl = IHeartRadioApi.getCachedPodcastSublabel(station.podcastId);
                    if(!StringUtils2.isEmpty(podcastSubLabelUrl)) {
                        station.description = podcastSubLabelUrl;
                        list.set(i, station);
                    }
                }
            }
        }
    }

    /**
     * Issues one asynchronous request per incomplete item, using the same branch rules as
     * fillFavoriteDetails. Example: three favorites where only one ARTIST entry lacks a
     * description give a single getArtistSublabel call. Each reply comes back through a shared
     * callback and is matched to items by the id it carries.
     */
    private void loadFavoriteDetails() {
        if(favoriteStations == null || favoriteStations.size() == 0) {
            return;
        }

        for(int i = 0; i < favoriteStations.size(); i++) {
            FavoriteItem station = favoriteStations.get(i);
            if(station == null) continue;
            if(station.type.contains("")) {
                if(StringUtils2.isEmpty(station.name) || StringUtils2.isEmpty(station.description)) {
                    if(favoriteDetailsCallback == null) {
                        favoriteDetailsCallback = new FavoriteDetailsCallback();
                    }
                    IHeartRadioApi.getLiveStation(station.stationId, false, favoriteDetailsCallback);
                }
            } else if(station.type.contains("")) {
                if(!station.category.contains("MOOD")) {
                    if(station.category.contains("ARTIST") ||
                            station.category.contains("TRACK")) {
                        if(StringUtils2.isEmpty(station.description)) {
                            if(favoriteDescriptionCallback == null) {
                                favoriteDescriptionCallback = new FavoriteDescriptionCallback();
                            }
                            IHeartRadioApi.getArtistSublabel(station.artistId, false, favoriteDescriptionCallback);
                        }
                    }
                }
            } else if(station.type.contains("")){
                if(StringUtils2.isEmpty(station.description)){
                    if(favoriteImageCallback == null) {
                        favoriteImageCallback = new FavoriteImageCallback();
                    }
                    // The podcast sublabel reply arrives at the callback named for images, and its
                    // value is written into the item's description.
                    IHeartRadioApi.getPodcastSublabel(station.podcastId, false, favoriteImageCallback);
                }
            }
        }
    }

    /**
     * Writes the map's name and description into every first-branch item whose stationId equals
     * id, then re-runs setFavoriteList so the grid can rebuild. A map missing either key writes
     * null into that field, which leaves the list incomplete.
     */
    private void updateFavoriteDetails(String id, Map<String, String> map) {
        if(favoriteStations == null || favoriteStations.size() == 0) {
            return;
        }
        for(int i = 0; i < favoriteStations.size(); i++) {
            FavoriteItem station = favoriteStations.get(i);
            if(station.type.contains("") && station.stationId.equals(id)) {
                String name = map.get("name");
                String description = map.get("description");
                station.name = name;
                station.description = description;
                favoriteStations.set(i, station);
            }
        }
        setFavoriteList(favoriteStations);
    }

    /**
     * An empty sublabel or an error becomes the literal text "null", so the item stops counting as
     * incomplete.
     */
    class FavoriteDescriptionCallback implements IHeartRadioApi.KeyedResultCallback<String> {
        @Override
        public void onResult(String id, String sublabel,
                             boolean isFromCache) {
            if(TextUtils.isEmpty(sublabel)) {
                sublabel = "null";
            }
            updateFavoriteDescription(id, sublabel);
        }

        @Override
        public void onError(Throwable error, String id) {

            updateFavoriteDescription(id, "null");
        }
    }

    /**
     * Updates every ARTIST or TRACK favorite whose artistId equals id, duplicates included, then
     * re-checks completeness. An empty sublabel returns early without a rebuild; the callback
     * above replaces empty values before calling here.
     */
    private void updateFavoriteDescription(String id, String sublabel) {
        if(favoriteStations == null || favoriteStations.size() == 0 || StringUtils2.isEmpty(sublabel)) {
            return;
        }
        for(int i = 0; i < favoriteStations.size(); i++) {
            FavoriteItem station = favoriteStations.get(i);
            if(station.category.contains("ARTIST") || station.category.contains("TRACK")) {
                if(station.artistId.equals(id)) {
                    station.description = sublabel;
                    favoriteStations.set(i, station);
                }
            }
        }

        setFavoriteList(favoriteStations);
    }

    /**
     * Converts an empty podcast reply or an error into the literal text "null" before updating,
     * for the same completeness reason as the other detail callbacks.
     */
    class FavoriteImageCallback implements IHeartRadioApi.KeyedResultCallback<String> {
        @Override
        public void onResult(String id, String imageUrl,
                                       boolean isFromCache) {
            if(TextUtils.isEmpty(imageUrl)) {
                imageUrl = "null";
            }
            updateFavoriteImage(id, imageUrl);
        }

        @Override
        public void onError(Throwable error, String id) {

            updateFavoriteImage(id, "null");
        }
    }

    /**
     * Stores the reply as the description of every favorite whose podcastId equals id, then
     * re-runs setFavoriteList.
     */
    private void updateFavoriteImage(String id, String imgUrl) {
        if(favoriteStations == null || favoriteStations.size() == 0 || StringUtils2.isEmpty(imgUrl)) {
            return;
        }
        for(int i = 0; i < favoriteStations.size(); i++) {
            FavoriteItem station = favoriteStations.get(i);
            if(station.type.contains("")) {
                if(station.podcastId.equals(id)) {
                    station.description = imgUrl;
                    favoriteStations.set(i, station);
                }
            }
        }

        setFavoriteList(favoriteStations);
    }

    /**
     * Same ordering as the favorites listener: fill from cache, store, then request missing
     * details only for non-cached replies.
     */
    class RecentStationsListener implements IHeartRadioApi.ListCallback<IHeartItem> {
        @Override
        public void onResult(List<IHeartItem> list, boolean isFromCache) {
            Log.i("IHeartRadioMyStations1", "RecentStationsListener onSuccess");
            fillRecentDetails(list);
            setRecentList(list);
            if(!isFromCache) {
                loadRecentDetails();
            }
        }
        @Override
        public void onError(Throwable t) {
            Log.i("IHeartRadioMyStations1", "RecentStationsListener onFailure");
            // Storing null lets the favorites group alone decide the rebuild; a failure toast
            // follows.
            setRecentList(null);

            String noInfo = SkinStrings.getString(WAApplication.instance, 0, "iheartradio_Fail");
            WAApplication.instance.showToast(itemInfo.getFragmentActivity(), true, noInfo);
        }
    }

    /**
     * Like the favorites details callback, it turns a null map or an error into a map holding the
     * literal text "null" for both fields.
     */
    class RecentDetailsCallback implements IHeartRadioApi.KeyedResultCallback<Map<String, String>> {
        @Override
        public void onResult(String id, Map<String, String> map,
                                       boolean isFromCache) {
            if(map == null) {
                map = new HashMap<>();
                map.put("name", "null");
                map.put("description", "null");
            }
            updateRecentDetails(id, map);
        }

        @Override
        public void onError(Throwable error, String id) {

            Map<String, String> map = new HashMap<>();
            map.put("name", "null");
            map.put("description", "null");
            updateRecentDetails(id, map);
        }
    }

    /**
     * Same three-branch cache fill as for favorites, but the artist and podcast lookups are keyed
     * by the item's contentId instead of separate artist and podcast ids.
     */
    private void fillRecentDetails(List<IHeartItem> list) {
        if(list == null || list.size() == 0) {
            return;
        }

        for(int i = 0; i < list.size(); i++) {
            IHeartItem station = list.get(i);
            if(station == null) continue;
            if(station.type.contains("")) {
                if(StringUtils2.isEmpty(station.name)) {
                    String readyName = IHeartRadioApi.getCachedLiveStationName(station.stationId);
                    if(readyName != null && readyName.length() > 0) {
                        station.name = readyName;
                    }
                }
                if(StringUtils2.isEmpty(station.description)) {
                    String readySublabel = IHeartRadioApi.getCachedLiveStationSublabel(station.stationId);
                    if(readySublabel != null && readySublabel.length() > 0) {
                        station.description = readySublabel;
                    }
                }
                list.set(i, station);
            } else if(station.type.contains("")) {
                if(!station.category.contains("MOOD")) {
                    if(station.category.contains("ARTIST") ||
                            station.category.contains("TRACK")) {
                        if(station.description == null || station.description.length() <= 0){
                            String artistSublabel = IHeartRadioApi.getCachedArtistSublabel(station.contentId);
                            if(!StringUtils2.isEmpty(artistSublabel)) {
                                station.description=artistSublabel;
                                list.set(i, station);
                            }
                        }
                    }
                }
            } else if(station.type.contains("")){
                if(station.description == null || station.description.length() <= 0) {
                    String podcastSubLabelUrl = IHeartRadioApi.getCachedPodcastSublabel(station.contentId);
                    if(!StringUtils2.isEmpty(podcastSubLabelUrl)) {
                        station.description = podcastSubLabelUrl;
                        list.set(i, station);
                    }
                }
            }
        }
    }

    /**
     * Same request rules as loadFavoriteDetails. Live lookups use stationId, while artist and
     * podcast lookups use contentId, so the replies are matched on contentId in the recent update
     * methods.
     */
    private void loadRecentDetails() {
        if(recentStations == null || recentStations.size() == 0) {
            return;
        }

        for(int i = 0; i < recentStations.size(); i++) {
            IHeartItem station = recentStations.get(i);
            if(station == null) continue;
            if(station.type.contains("")) {
                if(StringUtils2.isEmpty(station.name) || StringUtils2.isEmpty(station.description)) {
                    if(recentDetailsCallback == null) {
                        recentDetailsCallback = new RecentDetailsCallback();
                    }
                    IHeartRadioApi.getLiveStation(station.stationId, false, recentDetailsCallback);
                }
            } else if(station.type.contains("")) {
                if(!station.category.contains("MOOD")) {
                    if(station.category.contains("ARTIST") ||
                            station.category.contains("TRACK")) {
                        if(StringUtils2.isEmpty(station.description)) {
                            if(recentDescriptionCallback == null) {
                                recentDescriptionCallback = new RecentDescriptionCallback();
                            }
                            IHeartRadioApi.getArtistSublabel(station.contentId, false, recentDescriptionCallback);
                        }
                    }
                }
            } else if(station.type.contains("")){
                if(StringUtils2.isEmpty(station.description)){
                    if(recentImageCallback == null) {
                        recentImageCallback = new RecentImageCallback();
                    }
                    IHeartRadioApi.getPodcastSublabel(station.contentId, false, recentImageCallback);
                }
            }
        }
    }

    /**
     * Returns early on a null or empty map, then writes name and description into every
     * first-branch recent item whose stationId equals id before re-checking both lists.
     */
    private void updateRecentDetails(String id, Map<String, String> map) {
        if(recentStations == null || recentStations.size() == 0 || map == null || map.size() == 0) {
            return;
        }
        for(int i = 0; i < recentStations.size(); i++) {
            IHeartItem station = recentStations.get(i);
            if(station.type.contains("") && station.stationId.equals(id)) {
                String name = map.get("name");
                String description = map.get("description");
                station.name = name;
                station.description = description;
                recentStations.set(i, station);
            }
        }
        setRecentList(recentStations);
    }

    /**
     * Empty sublabels and errors become the literal text "null" before updateRecentDescription
     * runs.
     */
    class RecentDescriptionCallback implements IHeartRadioApi.KeyedResultCallback<String> {
        @Override
        public void onResult(String id, String sublabel,
                             boolean isFromCache) {
            if(TextUtils.isEmpty(sublabel)) {
                sublabel = "null";
            }
            updateRecentDescription(id, sublabel);
        }

        @Override
        public void onError(Throwable error, String id) {

            updateRecentDescription(id, "null");
        }
    }

    /**
     * Empty podcast replies and errors become the literal text "null" before updateRecentImage
     * runs.
     */
    class RecentImageCallback implements IHeartRadioApi.KeyedResultCallback<String> {
        @Override
        public void onResult(String id, String imageUrl,
                             boolean isFromCache) {
            if(TextUtils.isEmpty(imageUrl)) {
                imageUrl = "null";
            }
            updateRecentImage(id, imageUrl);
        }

        @Override
        public void onError(Throwable error, String id) {

            updateRecentImage(id, "null");
        }
    }

    /**
     * Updates every ARTIST or TRACK recent item whose contentId equals id, then re-runs
     * setRecentList.
     */
    private void updateRecentDescription(String id, String sublabel) {
        if(recentStations == null || recentStations.size() == 0 || StringUtils2.isEmpty(sublabel)) {
            return;
        }
        for(int i = 0; i < recentStations.size(); i++) {
            IHeartItem station = recentStations.get(i);
            if(station.category.contains("ARTIST") || station.category.contains("TRACK")) {
                if(station.contentId.equals(id)) {
                    station.description = sublabel;
                    recentStations.set(i, station);
                }
            }
        }

        setRecentList(recentStations);
    }

    /**
     * Writes the podcast reply into the description of every recent item whose contentId equals
     * id, then re-runs setRecentList.
     */
    private void updateRecentImage(String id, String imgUrl) {
        if(recentStations == null || recentStations.size() == 0 || StringUtils2.isEmpty(imgUrl)) {
            return;
        }
        for(int i = 0; i < recentStations.size(); i++) {
            IHeartItem station = recentStations.get(i);
            if(station.type.contains("")) {
                if(station.contentId.equals(id)) {
                    station.description = imgUrl;
                    recentStations.set(i, station);
                }
            }
        }

        setRecentList(recentStations);
    }

    /**
     * Converts the item to an AlbumInfo and wraps it with its presetName as the value. The result
     * is handed back only when the host activity is AlarmMusicSelectActivity; any other host gets
     * nothing. The cast relies on convert returning an IHeartRadioAlbumInfo.
     */
    private void selectRecentForAlarm(IHeartItem station) {
        AlbumInfo info = IHeartRadioAlbumInfo.convert(station);
        NamedValue musicObj = new NamedValue("", info);
        musicObj.setValue(((IHeartRadioAlbumInfo) info).presetName);
        if (itemInfo.getFragmentActivity() instanceof AlarmMusicSelectActivity) {
            ((AlarmMusicSelectActivity) itemInfo.getFragmentActivity()).returnAlbum(musicObj);
        }
    }

    /**
     * Checks run in this order: alarm-mode selection, the customRadio gate, id resolution, the
     * already-playing check, then playback or the podcast page. Returning at any step skips all
     * later ones.
     */
    private void playRecentStation(IHeartItem station) {
        if(isAlarmMode && !station.type.contains("")) {
            selectRecentForAlarm(station);
            return;
        }
        NIHeartRadioGetUserInfoItem userInfo = IHeartRadioManager.getInstance().getUserInfo();
        if(userInfo != null) {
            // When the user info's customRadio is "0", any station whose type does not contain
            // "LIVE" (case-insensitive) shows the explicit content dialog instead of playing.
            if(userInfo.customRadio.equals("0")) {
                if(!station.type.toUpperCase().contains("LIVE")) {
                    showExplicitContentDialog();
                    return;
                }
            }
        }

        String id = "";
        if(station.type.contains("")) {
            id = station.stationId;
        } else if(station.type.contains("")) {
            id = station.contentId;
        }

        // If the resolved id is already playing, only the loading state is cleared and no new
        // playback starts.
        if(!station.type.contains("") &&
                isPlayingStation(id)) {
            setLoading(false);
            return;
        }

        // The first branch formats the live-station info URL template with stationId, marks the
        // item as not radio, and starts playback with a one-element list holding a new empty
        // AlbumInfo at index 0.
        if(station.type.contains("")) {
            SourceItemBase item = new SourceItemBase();
            item.Name = station.name;
            item.Source = "iHeartRadio";
            item.SearchUrl = String.format(IHeartUrls.getLiveStationInfoUrl(), station.stationId);
            item.isRadio = false;
            item.Quality = "0";
            item.hasMedia = false;
            PlaybackService.play(item, Arrays.asList(new AlbumInfo[]{new AlbumInfo()}), 0);
            // Loading stays on after the play request; the isPlayingStation check above turns it
            // off on a later tap of the same station.
            setLoading(true);
        } else if(station.type.contains("")) {
            SourceItemBase item = new SourceItemBase();
            item.Name = station.name;
            item.Source = "iHeartRadio";
            item.SearchUrl = String.format(IHeartUrls.getCreateArtistStationUrl(), station.contentId);
            item.isRadio = true;
            item.Quality = "0";
            item.hasMedia = false;
            PlaybackService.play(item, Arrays.asList(new AlbumInfo[]{new AlbumInfo()}), 0);
            setLoading(true);
        } else if(station.type.contains("")){
            openStationPage(station.contentId, station.name);
        }
    }

    /**
     * Does nothing for an empty id. Otherwise it builds a GenreCategory, using name as both name
     * and title and a catalog image URL sized to fit 360 by 360 built from the id. It then adds a
     * PodcastDetailFragment into the host's fragment container with the same item info as this
     * page.
     */
    private void openStationPage(String id, String name) {
        if(StringUtils2.isEmpty(id)) {
            return;
        }
        GenreCategory category = new GenreCategory();
        category.id = id;
        category.name = name;
        category.title = name;
        category.imageUrl = String.format("https://iscale.iheart.com/catalog/show/%s/?ops=fit(360,360)", id);

        PodcastDetailFragment pageFrag = new PodcastDetailFragment();
        pageFrag.setInfo(category);
        pageFrag.setItemInfo(itemInfo);
        addFragment(itemInfo.getFragmentActivity(), itemInfo.getFragId(), pageFrag, true);
    }

    private void selectFavoriteForAlarm(FavoriteItem station) {
        AlbumInfo info = IHeartRadioAlbumInfo.convert(station);
        NamedValue musicObj = new NamedValue("", info);
        musicObj.setValue(((IHeartRadioAlbumInfo) info).presetName);
        if (itemInfo.getFragmentActivity() instanceof AlarmMusicSelectActivity) {
            ((AlarmMusicSelectActivity) itemInfo.getFragmentActivity()).returnAlbum(musicObj);
        }
    }

    /**
     * Same flow as playRecentStation, except the id comes from stationId or from the artist, track
     * or mood id chosen by category. The already-playing check here applies whatever the type.
     */
    private void playFavoriteStation(FavoriteItem station) {
        if(isAlarmMode && !station.type.contains("")) {
            selectFavoriteForAlarm(station);
            return;
        }

        NIHeartRadioGetUserInfoItem userInfo = IHeartRadioManager.getInstance().getUserInfo();
        if(userInfo != null) {
            if(userInfo.customRadio.equals("0")) {
                if(!station.type.toUpperCase().contains("LIVE")) {
                    showExplicitContentDialog();
                    return;
                }
            }
        }

        String id = "";
        if(station.type.contains("")) {
            id = station.stationId;
        } else if(station.type.contains("")) {
            if(station.category.toUpperCase().contains("ARTIST")) {
                id = station.artistId;
            } else if(station.category.toUpperCase().contains("TRACK")) {
                id = station.trackId;
            } else if(station.category.toUpperCase().contains("MOOD")) {
                id = station.moodId;
            }
        }

        if(isPlayingStation(id)) {
            setLoading(false);
            return;
        }

        if(station.type.contains("")) {
            SourceItemBase item = new SourceItemBase();
            item.Name = station.name;
            item.Source = "iHeartRadio";
            item.SearchUrl = String.format(IHeartUrls.getLiveStationInfoUrl(), station.stationId);
            item.isRadio = false;
            item.Quality = "0";
            item.hasMedia = false;
            PlaybackService.play(item, Arrays.asList(new AlbumInfo[]{new AlbumInfo()}), 0);
            setLoading(true);
        } else if(station.type.contains("")) {
            SourceItemBase item = new SourceItemBase();
            item.Name = station.name;
            item.Source = "iHeartRadio";
            item.SearchUrl = String.format(IHeartUrls.getCreateArtistStationUrl(), station.artistId);
            item.isRadio = true;
            item.Quality = "0";
            item.hasMedia = false;
            PlaybackService.play(item, Arrays.asList(new AlbumInfo[]{new AlbumInfo()}), 0);
            setLoading(true);
        } else if(station.type.contains("")){
            openStationPage(station.podcastId, station.name);
        }
    }

    /**
     * Acts on the album at the options dialog's selected index. It shows an "Adding" message for
     * up to 5 seconds and routes by which source item is set; when neither is set it hides the
     * loading dialog straight away.
     */
    @Override
    public void addToMyMusic() {
        if(!isContentReady()) {
            return;
        }
        AlbumInfo info = optionsDialog.albums.get(optionsDialog.selectedIndex);
        if (info != null && info instanceof IHeartRadioAlbumInfo) {
            showLoadingMessage(SkinStrings.getString(WAApplication.instance, 0, "iheartradio_Adding____"), true, 5*1000L);
            IHeartRadioAlbumInfo iHeartRadioAlbumInfo = (IHeartRadioAlbumInfo) info;
            if(iHeartRadioAlbumInfo.FavoriteItem != null) {
                addFavoriteStation(iHeartRadioAlbumInfo.FavoriteItem);
            } else if(iHeartRadioAlbumInfo.RecentItem != null) {
                addRecentStation(iHeartRadioAlbumInfo.RecentItem);
            } else {
                WAApplication.instance.toggleLoadingDialog(itemInfo.getFragmentActivity(), false, null);
            }
        }
    }

    /**
     * The favorite-added callback is created lazily and shared. The first type branch calls
     * addToFavorites with the stationId, and the later branches call updateStation with the type
     * and stationId.
     */
    private void addFavoriteStation(FavoriteItem station) {
        if(favoriteCallback == null) {
            favoriteCallback = new FavoriteAddedCallback();
        }
        if(station.type.contains("")) {
            IHeartRadioApi.addToFavorites(station.stationId, favoriteCallback);
        } else if(station.type.contains("")) {
            IHeartRadioApi.updateStation(station.type, station.stationId, favoriteCallback);
        } else if(station.type.contains("")) {
            IHeartRadioApi.updateStation(station.type, station.stationId, favoriteCallback);
        }
    }

    /**
     * Same routing as addFavoriteStation, using the recent item's type and stationId.
     */
    private void addRecentStation(IHeartItem station) {
        if(favoriteCallback == null) {
            favoriteCallback = new FavoriteAddedCallback();
        }
        if(station.type.contains("")) {
            IHeartRadioApi.addToFavorites(station.stationId, favoriteCallback);
        } else if(station.type.contains("")) {
            IHeartRadioApi.updateStation(station.type, station.stationId, favoriteCallback);
        } else if(station.type.contains("")) {
            IHeartRadioApi.updateStation(station.type, station.stationId, favoriteCallback);
        }
    }

    /**
     * Re-fetches both groups with the boolean argument false, so the grid reflects the added
     * station.
     */
    @Override
    protected void onStationAdded() {
        setPullModes();
        refreshRecentStations();
    }

    /**
     * Delete counterpart of addToMyMusic. It shows a "Deleting" message for up to 5 seconds and
     * routes to the favorite or recent remover; when neither source item is set it hides the
     * loading dialog.
     */
    @Override
    public void onOption8Selected() {
        if(!isContentReady()) {
            return;
        }
        AlbumInfo info = optionsDialog.albums.get(optionsDialog.selectedIndex);
        if (info != null && info instanceof IHeartRadioAlbumInfo) {
            showLoadingMessage(SkinStrings.getString(WAApplication.instance, 0, "iheartradio_Deleting____"), true, 5 * 1000L);
            IHeartRadioAlbumInfo iHeartRadioAlbumInfo = (IHeartRadioAlbumInfo) info;
            if(iHeartRadioAlbumInfo.FavoriteItem != null) {
                removeFavoriteStation(iHeartRadioAlbumInfo.FavoriteItem);
            } else if(iHeartRadioAlbumInfo.RecentItem != null) {
                removeRecentStation(iHeartRadioAlbumInfo.RecentItem);
            } else {
                WAApplication.instance.toggleLoadingDialog(itemInfo.getFragmentActivity(), false, null);
            }
        }
    }

    /**
     * Starts the delete flow by passing the station's type and stationId to getUserStations with
     * the lazily created shared delete callback.
     */
    private void removeFavoriteStation(FavoriteItem station) {
        if(deleteStationCallback == null) {
            deleteStationCallback = new DeleteStationCallback();
        }
        IHeartRadioApi.getUserStations(station.type, station.stationId, deleteStationCallback);
    }

    /**
     * Same delete flow as for favorites, using the recent item's type and stationId.
     */
    private void removeRecentStation(IHeartItem station) {
        if(deleteStationCallback == null) {
            deleteStationCallback = new DeleteStationCallback();
        }
        IHeartRadioApi.getUserStations(station.type, station.stationId, deleteStationCallback);
    }

    /**
     * Header rows carry no item, so the instanceof check drops them. If an item has both a
     * favorite and a recent source, the favorite wins.
     */
    class ItemClickListener implements StationListAdapter2.StationClickListener<StationListItem> {
        @Override
        public void onStationClick(StationListItem position) {
            if(position == null || position.item == null || !(position.item instanceof IHeartRadioAlbumInfo)) {
                return;
            }
            IHeartRadioAlbumInfo info = (IHeartRadioAlbumInfo)position.item;
            if(info.FavoriteItem != null) {
                FavoriteItem station = info.FavoriteItem;
                playFavoriteStation(station);
            } else if(info.RecentItem != null) {
                IHeartItem station = info.RecentItem;
                playRecentStation(station);
            }
        }
    }

    /**
     * Builds a one-element album list with index 0 selected, sets the add and remove options from
     * cached favorites, and shows the dialog. checkFavoriteState or checkRecentState then
     * re-fetches favorites and refreshes the same options once the reply arrives.
     */
    class ItemLongClickListener implements StationListAdapter2.StationLongClickListener<StationListItem> {

        @Override
        public void onStationLongClick(StationListItem position) {
            if(position == null || position.item == null || !(position.item instanceof IHeartRadioAlbumInfo)) {
                return;
            }
            IHeartRadioAlbumInfo info = (IHeartRadioAlbumInfo)position.item;
            List<AlbumInfo> list = new ArrayList<>();
            if(info.FavoriteItem != null) {
                FavoriteItem station = info.FavoriteItem;
                list.add(IHeartRadioAlbumInfo.convert(station));
                setAlbumList(list, 0);
                updateFavoriteToggleState(station);
                checkFavoriteState(station);

                showOptionsDialog(rootView);
            } else if(info.RecentItem != null) {
                IHeartItem station = info.RecentItem;
                list.add(IHeartRadioAlbumInfo.convert(station));
                setAlbumList(list, 0);
                updateRecentToggleState(station);
                checkRecentState(station);
                showOptionsDialog(rootView);
            }
        }
    }

    /**
     * View 0 is the remove option and view 1 the add option; a match in the cached favorites shows
     * remove and hides add. An empty or missing cache shows add only. Matching is by stationId, by
     * artistId, trackId or moodId per category, or by podcastId, and stops at the first hit. Track
     * ids match by suffix, so "t-42" matches a cached "42".
     */
    private void updateFavoriteToggleState(FavoriteItem favoritedItem) {
        boolean addState = true;//add
        boolean removeState = false;
        List<FavoriteItem> favoriteList = IHeartRadioApi.getCachedFavoriteStations(deviceUuid);
        if(favoriteList == null || favoriteList.size() == 0) {
            setViewsVisible(false, 0);
            setViewsVisible(true, 1);
            return;
        }
        for(int i = 0; i < favoriteList.size(); i++) {
            FavoriteItem station = favoriteList.get(i);
            if(favoritedItem.type.contains("") &&
                    station.type.contains("")) {
                if(favoritedItem.stationId.equals(station.stationId)) {
                    addState = false;
                    removeState = true;
                    break;
                }
            } else if(favoritedItem.type.contains("") &&
                    station.type.contains("")) {
                if(favoritedItem.category.toUpperCase().contains("ARTIST")) {
                    if(favoritedItem.artistId.equals(station.artistId)) {
                        addState = false;
                        removeState = true;
                        break;
                    }
                } else if(favoritedItem.category.toUpperCase().contains("TRACK")) {
                    if(favoritedItem.trackId.endsWith(station.trackId)) {
                        addState = false;
                        removeState = true;
                        break;
                    }
                } else if(favoritedItem.category.toUpperCase().contains("MOOD")) {
                    if(favoritedItem.moodId.equals(station.moodId)) {
                        addState = false;
                        removeState = true;
                        break;
                    }
                }
            } else if(favoritedItem.type.contains("") &&
                    station.type.contains("")) {
                if(favoritedItem.podcastId.equals(station.podcastId)) {
                    addState = false;
                    removeState = true;
                    break;
                }
            }
        }

        setViewsVisible(removeState, 0);
        setViewsVisible(addState, 1);
    }

    /**
     * Refreshes favorites and, once they arrive, redoes the toggles and re-shows the dialog if it
     * is still showing or was never created. Errors are ignored, which leaves the toggles computed
     * from the cache.
     */
    private void checkFavoriteState(final FavoriteItem favoritedItem) {
        IHeartRadioApi.getFavoriteStations(deviceUuid, 999, 0, false, new IHeartRadioApi.ListCallback() {
            @Override
            public void onResult(List list, boolean isFromCache) {
                if(optionsDialog == null || optionsDialog.isShowing()) {
                    updateFavoriteToggleState(favoritedItem);
                    showOptionsDialog(rootView);
                }
            }

            @Override
            public void onError(Throwable error) {

            }
        });
    }

    /**
     * Checks a recent item against the cached favorites, comparing its contentId with the
     * favorite's artistId, trackId (by suffix), moodId or podcastId. In the second branch both
     * sides must share the same category. As in the favorites version, the first match shows
     * remove and hides add.
     */
    private void updateRecentToggleState(IHeartItem favoritedItem) {
        boolean addState = true;//add
        boolean removeState = false;
        List<FavoriteItem> recentList = IHeartRadioApi.getCachedFavoriteStations(deviceUuid);
        if(recentList == null || recentList.size() == 0) {
            setViewsVisible(false, 0);
            setViewsVisible(true, 1);
            return;
        }
        for(int i = 0; i < recentList.size(); i++) {
            FavoriteItem station = recentList.get(i);
            if(favoritedItem.type.contains("") &&
                    station.type.contains("")) {
                if(favoritedItem.stationId.equals(station.stationId)) {
                    addState = false;
                    removeState = true;
                    break;
                }
            } else if(favoritedItem.type.contains("") &&
                    station.type.contains("")) {
                if(favoritedItem.category.toUpperCase().contains("ARTIST") &&
                        station.category.toUpperCase().contains("ARTIST")) {
                    if(favoritedItem.contentId.equals(station.artistId)) {
                        addState = false;
                        removeState = true;
                        break;
                    }
                } else if(favoritedItem.category.toUpperCase().contains("TRACK") &&
                        station.category.toUpperCase().contains("TRACK")) {
                    if(favoritedItem.contentId.endsWith(station.trackId)) {
                        addState = false;
                        removeState = true;
                        break;
                    }
                } else if(favoritedItem.category.toUpperCase().contains("MOOD") &&
                        station.category.toUpperCase().contains("MOOD")) {
                    if(favoritedItem.contentId.equals(station.moodId)) {
                        addState = false;
                        removeState = true;
                        break;
                    }
                }
            } else if(favoritedItem.type.contains("")) {
                if(favoritedItem.contentId.equals(station.podcastId)) {
                    addState = false;
                    removeState = true;
                    break;
                }
            }
        }

        setViewsVisible(removeState, 0);
        setViewsVisible(addState, 1);
    }

    /**
     * Recent-item counterpart of checkFavoriteState: after a favorites refresh it recomputes the
     * toggles and re-shows the dialog under the same condition, and it ignores errors.
     */
    private void checkRecentState(final IHeartItem favoritedItem) {
        IHeartRadioApi.getFavoriteStations(deviceUuid, 999, 0, false, new IHeartRadioApi.ListCallback() {
            @Override
            public void onResult(List list, boolean isFromCache) {
                if(optionsDialog == null || optionsDialog.isShowing()) {
                    updateRecentToggleState(favoritedItem);
                    showOptionsDialog(rootView);
                }
            }

            @Override
            public void onError(Throwable error) {

            }
        });
    }

    /**
     * Re-fetches both groups so the deleted station disappears from the grid.
     */
    @Override
    protected void onStationDeleted() {
        setPullModes();
        refreshRecentStations();
    }

    @Override
    protected boolean openArtist() {
        return false;
    }

    @Override
    protected int openAlbum() {
        return 0;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * When a fragment-hide message arrives, a full redraw is posted through the handler. The
     * adapter null check covers messages that arrive before getListView has created it.
     */
    @Override
    public void update(Observable observable, Object data) {
        super.update(observable, data);
        if(data instanceof MessageMenuObject) {
            if(((MessageMenuObject) data).getType() == MessageMenuType.TYPE_FRAGMENT_HIDE) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if(adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                });
            }
        }
    }

    /**
     * Registers a fresh receiver on the activity for the "iHeartRadio Favorite changed" action on
     * every attach; the field keeps only the latest instance, which onDestroy unregisters.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("iHeartRadio Favorite changed");
        stationsReceiver = new StationsReceiver();
        activity.registerReceiver(stationsReceiver, intentFilter);
    }

    StationsReceiver stationsReceiver = null;

    /**
     * Unregistering uses itemInfo's activity and is skipped when itemInfo or its activity is null.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if(itemInfo == null) return;
        if(itemInfo.getFragmentActivity() == null) return;
        if(stationsReceiver != null) {
            itemInfo.getFragmentActivity().unregisterReceiver(stationsReceiver);
        }
    }

    /**
     * Any broadcast matching the filter re-fetches both the favorites and the recent lists,
     * whatever the intent carries.
     */
    class StationsReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            setPullModes();
            refreshRecentStations();
        }
    }
}
