/*
 * Shows a grid of recommended stations and artists for the current device. The user can play an
 * entry, open a link, or, in alarm mode, pick one to return to the alarm screen. onCreateView
 * wires the adapter once, and onActivityCreated starts the list request when nothing is loaded.
 * ListLoadCallback stores the result in items, fills missing artist images from a cache, then
 * requests the rest through ArtistImageCallback. The adapter's like button goes to
 * ItemSelectCallback, which opens the options dialog. That dialog's follow state comes from cached
 * favorites and is checked again after a server refresh.
 */
package com.galsaza.view.pagesmsccontent.newiheartradio.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import com.pulltorefresh.library.view.PTRGridView;
import com.skin.SkinStrings;
import com.galsaza.action.iheart.IHeartRadioManager;
import com.galsaza.action.iheart.IHeartRadioApi;
import com.galsaza.action.iheart.IHeartUrls;
import com.galsaza.adapter.iheartradio.StationAdapter;
import com.galsaza.adapter.iheartradio.IHeartRadioBaseAdapter.ItemSelectListener;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.values.NamedValue;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.model.newiheartradio.NIHeartRadioGetUserInfoItem;
import com.galsaza.model.newiheartradio.model.FavoriteItem;
import com.galsaza.model.newiheartradio.model.ForYouItem;
import com.galsaza.model.newiheartradio.model.IHeartRadioAlbumInfo;
import com.galsaza.qasplayer.R;
import com.galsaza.service.PlaybackService;
import com.galsaza.utils.StringUtils2;
import com.galsaza.view.alarm.AlarmMusicSelectActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Observable;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;

/**
 * iHeartRadio for you 列表页面
 */
public class IHeartRadioSearchFragment extends IHeartRadioBaseFragment {
    /**
     * Replaced as a whole by each non-empty load result. Grid positions are used directly as
     * indexes into it, so it must stay in the same order as the adapter's items.
     */
    private List<ForYouItem> items = new ArrayList<>();
    private StationAdapter adapter = null;
    private RelativeLayout container = null;

    /**
     * Each callback is created lazily on first use and then reused for every later request of its
     * kind.
     */
    ItemSelectCallback itemSelectCallback = null;
    ListLoadCallback listLoadCallback = null;
    ArtistImageCallback imageCallback = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView is kept across view recreation, so inflation and listener wiring happen only
        // once. getListView must run before getGridView, because getGridView uses the adapter and
        // gridView assigned there.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_niheartradio_listview, null);
            getListView();
            getGridView();
            refreshTheme();
            initPageView(rootView);
        }
        return rootView;
    }

    @Override
    public void getListView() {
        container = (RelativeLayout) rootView.findViewById(R.id.container);
        gridView = (PTRGridView) rootView.findViewById(R.id.vgrid);

        adapter = new StationAdapter(this);
        // In alarm mode the like button is hidden, because choosing an entry returns it to the
        // alarm screen instead of following it.
        adapter.setHideLikeButton(isAlarmMode);
        gridView.setAdapter(adapter);

        // The left and right padding use the same dimension as the column spacing, and the
        // vertical spacing is zero.
        gridView.setPadding((int) resources.getDimension(R.dimen.width_20), 0, (int) resources.getDimension(R.dimen.width_20), 0);
        gridView.getRefreshableView().setVerticalSpacing(0);
        gridView.getRefreshableView().setHorizontalSpacing(resources.getDimensionPixelSize(R.dimen.width_20));
    }

    @Override
    public void getGridView() {
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The clicked position is passed on as an index into items.
                onItemSelected(position);
            }
        });

        if (itemSelectCallback == null) {
            itemSelectCallback = new ItemSelectCallback();
        }
        adapter.setLikeListener(itemSelectCallback);
    }

    class ItemSelectCallback implements ItemSelectListener<ForYouItem> {
        @Override
        public void onItemSelect(int id, List<ForYouItem> allItems) {
            // Every item is converted so the options dialog gets the whole list plus the chosen
            // index. For example, tapping entry 2 of 5 gives five albums with selection 2.
            List<AlbumInfo> albumInfos = new ArrayList<>();
            for (int i = 0; i < allItems.size(); i++) {
                albumInfos.add(IHeartRadioAlbumInfo.convert(allItems.get(i)));
            }
            setAlbumList(albumInfos, id);

            // 检查关注按钮情况
            ForYouItem item = allItems.get(id);
            // The follow state is first set from cached favorites so the dialog shows at once.
            // refreshAfterLoad then repeats the check with fresh server data and shows the dialog
            // again.
            updateFollowState(item);
            refreshAfterLoad(item);
            showOptionsDialog(container);
        }
    }

    private void updateFollowState(ForYouItem item) {
        List<FavoriteItem> favList = IHeartRadioApi.getCachedFavoriteStations(deviceUuid);
        // With no cached favorites the item cannot be followed yet, so slot 0 is hidden and slot 1
        // shown; later code shows slot 0 only when a match is found.
        if (favList == null || favList.size() == 0) {
            setViewsVisible(false, 0);
            setViewsVisible(true, 1);
            return;
        }

        boolean matchCached = false;
        for (int i = 0; i < favList.size(); i++) {
            FavoriteItem favItem = favList.get(i);

            boolean isRadioItem = item.type.toUpperCase().contains("LIVE") && (favItem.category.toUpperCase().contains("") || favItem.category.toUpperCase().contains(""));
            boolean isArtistItem = item.type.toUpperCase().contains("ARTIST") && favItem.type.toUpperCase().contains("ARTIST");
            // Live items are matched on the favorite's id, and artist items on the favorite's
            // artistId. Any other pairing never sets matchCached.
            if (isRadioItem ? item.id.equals(favItem.id) : (isArtistItem && item.id.equals(favItem.artistId))) {
                matchCached = true;
                break;
            }
        }
        setViewsVisible(matchCached, 0);
        setViewsVisible(!matchCached, 1);
    }

    private void refreshAfterLoad(final ForYouItem item) {
        // 刷新收藏列表
        IHeartRadioApi.getFavoriteStations(deviceUuid, 999, 0, false, new IHeartRadioApi.ListCallback() {
            @Override
            public void onResult(List res, boolean more) {
                // When the dialog exists but has been dismissed, the late result is dropped so the
                // dialog does not reappear. A null dialog still goes on to be shown.
                if ((optionsDialog != null && !optionsDialog.isShowing())) {
                    return;
                }

                updateFollowState(item);
                showOptionsDialog(container);
            }

            // Errors are ignored, so the follow state set from the cache stays in place.
            @Override
            public void onError(Throwable error) {
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The list is loaded only while items is empty, so a recreated view keeps the earlier
        // result without a new request.
        if (items == null || items.size() == 0) {
            setPullModes();
        }
    }

    private void setPullModes() {
        // The loading message times out after 10 * 1000 ms, which is 10 seconds, if no callback
        // closes it first.
        showLoadingMessage(SkinStrings.getString(WAApplication.instance, 0, "iheartradio_Loading____"), true, 10 * 1000L);

        // 加载列表
        if (listLoadCallback == null) {
            listLoadCallback = new ListLoadCallback();
        }
        IHeartRadioApi.getForYou(deviceUuid, 0, 50, true, listLoadCallback);
    }

    class ListLoadCallback implements IHeartRadioApi.ListCallback<ForYouItem> {
        @Override
        public void onResult(List<ForYouItem> res, boolean more) {
            // A null or empty result clears the adapter and shows the empty view. The items field
            // keeps its old contents.
            if (res == null || res.size() == 0) {
                adapter.setItems((List) null);
                showEmptyView(rootView, true, SkinStrings.getString(WAApplication.instance, 0, "iheartradio_No_results"));
                // 关闭加载
                WAApplication.instance.toggleLoadingDialog(itemInfo.getFragmentActivity(), false, null);
            } else {
                items = res;
                showEmptyView(rootView, false, null);
                // Cached images are applied before setItems so the first draw already has them.
                // Only items still without an image are then requested from the server.
                fillMissingImages();
                adapter.setItems(items);

                // 后端补充歌手站点图片
                fetchMissingImages();

                // The loading dialog closes 300 ms after the grid is filled, not at once.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        WAApplication.instance.toggleLoadingDialog(itemInfo.getFragmentActivity(), false, null);
                    }
                }, 300);
            }
        }

        @Override
        public void onError(Throwable error) {
            // 关闭加载
            final String failStr = SkinStrings.getString(WAApplication.instance, 0, "iheartradio_Fail");
            WAApplication.instance.showToast(itemInfo.getFragmentActivity(), true, failStr);
            WAApplication.instance.toggleLoadingDialog(itemInfo.getFragmentActivity(), false, null);
        }
    }

    private void fillMissingImages() {
        if (items != null && items.size() > 0) {
            for (int i = 0; i < items.size(); i++) {
                ForYouItem item = items.get(i);
                if (!StringUtils2.isEmpty(item.contentType)
                        && item.contentType.contains("")
                        && (item.imageUrl == null || item.imageUrl.length() <= 0)) {
                    // 从缓存开始
                    String img = IHeartRadioApi.getCachedArtistSublabel(item.id);
                    // An empty cache entry leaves imageUrl unset, so fetchMissingImages will
                    // request that item.
                    if (!StringUtils2.isEmpty(img)) {
                        item.imageUrl = img;
                        items.set(i, item);
                    }
                }
            }
        }
    }

    /**
     * One request is sent per item that still lacks an image. All requests share one callback,
     * which tells results apart by the id they return.
     */
    private void fetchMissingImages() {
        if (items != null && items.size() > 0) {
            for (int i = 0; i < items.size(); i++) {
                ForYouItem item = items.get(i);
                if (!StringUtils2.isEmpty(item.contentType)
                        && item.contentType.contains("")
                        && (item.imageUrl == null || item.imageUrl.length() <= 0)) {

                    // 后台获取图片
                    if (imageCallback == null) {
                        imageCallback = new ArtistImageCallback();
                    }
                    IHeartRadioApi.getArtistSublabel(item.id, false, imageCallback);
                }
            }
        }
    }

    class ArtistImageCallback implements IHeartRadioApi.KeyedResultCallback<String> {
        @Override
        public void onResult(String id, String res, boolean more) {
            // An empty image result is ignored, so the item keeps no image instead of an empty
            // URL.
            if (StringUtils2.isEmpty(res)) {
                return;
            }

            applyArtistImage(id, res);
        }

        @Override
        public void onError(Throwable error, String id) {
        }
    }

    /**
     * Runs once per image response, updates every artist item with that id, duplicates included,
     * and resets the adapter each time.
     */
    private void applyArtistImage(String id, String res) {
        if (items == null || items.size() == 0) {
            return;
        }

        for (int i = 0; i < items.size(); i++) {
            ForYouItem item = items.get(i);
            if (item.id.equals(id) && item.type.toUpperCase().contains("ARTIST")) {
                item.imageUrl = res;
                items.set(i, item);
            }
        }

        adapter.setItems(items);
    }

    @Override
    public void refreshTheme() {
    }

    // 选择电台/节目
    private void selectForAlarm(final ForYouItem item) {
        // The converted album is cast to IHeartRadioAlbumInfo for its presetName, which becomes
        // the value of the NamedValue. The hosting activity is cast to AlarmMusicSelectActivity,
        // so this path needs that activity as host.
        AlbumInfo albumInfo = IHeartRadioAlbumInfo.convert(item);
        NamedValue radio = new NamedValue("", albumInfo);
        radio.setValue(((IHeartRadioAlbumInfo) albumInfo).presetName);
        AlarmMusicSelectActivity parent = (AlarmMusicSelectActivity) itemInfo.getFragmentActivity();
        parent.returnAlbum(radio);
    }

    // 播放电台/节目
    private void onItemSelected(int id) {
        final ForYouItem item = items.get(id);
        // In alarm mode the entry is handed back instead of being played or opened.
        if (isAlarmMode) {
            selectForAlarm(item);
            return;
        }

        // 播放节目还是打开内容
        playOrOpen(item);
    }

    private void playOrOpen(final ForYouItem item) {
        NIHeartRadioGetUserInfoItem info = IHeartRadioManager.getInstance().getUserInfo();
        // When user info has customRadio "0", any item whose contentType lacks LIVE is blocked
        // with a dialog. This check reads contentType, while the branches below read type. A null
        // user info skips the check.
        if (info != null && info.customRadio.equals("0") && !item.contentType.toUpperCase().contains("LIVE")) {
            showExplicitContentDialog();
            return;
        }

        // Selecting the station that is already playing only clears the loading state.
        if (isPlayingStation(item.id)) {
            setLoading(false);
            return;
        }

        // Link items open linkUrl in an external viewer. The intent is started only if some
        // activity resolves it, and nothing happens when handler is null.
        if (item.type.toUpperCase().contains("LINK")) {
            if (handler == null) {
                return;
            }
            handler.post(new Runnable() {

                @Override
                public void run() {
                    Uri uri = Uri.parse(item.linkUrl);
                    Intent it = new Intent(Intent.ACTION_VIEW, uri);

                    if (it.resolveActivity(appContext.getPackageManager()) != null) {
                        startActivity(it);
                    }
                }
            });

            return;
        }

        // 播放artist or station
        if (item.type.toUpperCase().contains("ARTIST")) {
            SourceItemBase source = new SourceItemBase();
            source.Name = item.name;
            source.Source = "iHeartRadio";
            source.SearchUrl = String.format(IHeartUrls.getCreateArtistStationUrl(), item.id);
            source.isRadio = false;
            source.Quality = "0";
            source.hasMedia = false;
            PlaybackService.play(source, Arrays.asList(new AlbumInfo[]{new AlbumInfo()}), 0);
            setLoading(true);
        } else if (item.type.toUpperCase().contains("LIVE")) {
            SourceItemBase source = new SourceItemBase();
            source.Name = item.name;
            source.Source = "iHeartRadio";
            source.SearchUrl = String.format(IHeartUrls.getLiveStationUrl(), item.id);
            source.isRadio = true;
            source.Quality = "0";
            source.hasMedia = false;
            PlaybackService.play(source, Arrays.asList(new AlbumInfo[]{new AlbumInfo()}), 0);
            setLoading(true);
        }
    }

    @Override
    public void addToMyMusic() {
        // Acts on the album at the options dialog's selected index. Only IHeartRadioAlbumInfo
        // entries are handled.
        if (!isReady()) {
            return;
        }

        AlbumInfo album = optionsDialog.albums.get(optionsDialog.selectedIndex);
        if (album == null || !(album instanceof IHeartRadioAlbumInfo)) {
            return;
        }
        showLoadingMessage(SkinStrings.getString(WAApplication.instance, 0, "iheartradio_Adding____"), true, 5 * 1000L);
        IHeartRadioAlbumInfo item = (IHeartRadioAlbumInfo) album;
        // Without an attached ForYouItem no request starts, so the loading dialog is closed right
        // away.
        if (item.ForYouItem != null) {
            addToFavorites(item.ForYouItem);
        } else {
            WAApplication.instance.toggleLoadingDialog(itemInfo.getFragmentActivity(), false, null);
        }
    }

    private void addToFavorites(ForYouItem item) {
        if (favoriteCallback == null) {
            favoriteCallback = new FavoriteAddedCallback();
        }

        // A live station is added by its own id. An artist first needs a station id, which
        // getRadioStationId fetches for AddStationCallback.
        if (item.type.toUpperCase().contains("LIVE")) {
            IHeartRadioApi.addToFavorites(item.id, favoriteCallback);
        } else if (item.type.toUpperCase().contains("ARTIST")) {
            addArtistFavorite(item.id);
        }
    }

    private void addArtistFavorite(String artistId) {
        if (addStationCallback == null) {
            addStationCallback = new AddStationCallback();
        }
        IHeartRadioApi.getRadioStationId(artistId, null, null, addStationCallback);
    }

    @Override
    public void onOption8Selected() {
        if (!isReady()) {
            return;
        }

        AlbumInfo album = optionsDialog.albums.get(optionsDialog.selectedIndex);
        if (album == null || !(album instanceof IHeartRadioAlbumInfo)) {
            return;
        }
        showLoadingMessage(SkinStrings.getString(WAApplication.instance, 0, "iheartradio_Deleting____"), true, 5 * 1000L);

        IHeartRadioAlbumInfo item = (IHeartRadioAlbumInfo) album;
        if (item.ForYouItem != null) {
            ForYouItem fyItem = item.ForYouItem;
            // A live item is removed by its id. An artist item is first mapped to its station id
            // through findArtistStationId.
            if (fyItem.type.toUpperCase().contains("LIVE")) {
                removeFavorite("", fyItem.id);
            } else if (fyItem.type.toUpperCase().contains("ARTIST")) {
                removeFavorite("", findArtistStationId(fyItem.id));
            }
        } else {
            WAApplication.instance.toggleLoadingDialog(itemInfo.getFragmentActivity(), false, null);
        }
    }

    // 删除
    private void removeFavorite(String stationId, String item) {
        if (deleteStationCallback == null) {
            deleteStationCallback = new DeleteStationCallback();
        }

        // The delete callback is created once and reused for every removal.
        IHeartRadioApi.getUserStations(stationId, item, deleteStationCallback);
    }

    @Override
    public void update(Observable observable, Object data) {
        super.update(observable, data);

        // When a fragment-hide menu message arrives, the grid is redrawn on the handler's thread.
        if (data instanceof MessageMenuObject) {
            MessageMenuObject menufrag = (MessageMenuObject) data;
            if (menufrag.getType() == MessageMenuType.TYPE_FRAGMENT_HIDE) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                });
            }
        }
    }

    /**
     * Both overrides below return fixed values and read no state.
     */
    @Override
    protected int openAlbum() {
        return 0;
    }

    @Override
    protected boolean openArtist() {
        return false;
    }
}
