/*
 * Live radio page on which a drop-down of genres (sources) decides which stations fill the grid.
 * getListView calls setPullModes, which uses cached genres when there are any and otherwise
 * fetches them through SourceListCallback. applySources then builds sourceNames and selects the
 * first genre, and selectSource requests its stations for AlbumListCallback to put into the
 * adapter. sourceNames is built from sources, and both are read at the index selectedSource; a
 * station reply is dropped unless its genre key matches the current name. Tapping a station plays
 * it, or in alarm mode hands it to AlarmMusicSelectActivity. The like button opens an options
 * dialog whose add and delete actions call the favorites API.
 */
package com.galsaza.view.pagesmsccontent.newiheartradio.fragments;

import android.annotation.TargetApi;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pulltorefresh.library.view.PTRGridView;
import com.skin.SkinStrings;
import com.galsaza.action.iheart.IHeartRadioApi;
import com.galsaza.action.iheart.IHeartUrls;
import com.galsaza.adapter.iheartradio.AlbumGridAdapter;
import com.galsaza.adapter.iheartradio.IHeartRadioBaseAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.values.NamedValue;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.model.newiheartradio.model.FavoriteItem;
import com.galsaza.model.newiheartradio.model.IHeartRadioAlbumInfo;
import com.galsaza.model.newiheartradio.model.IHeartRadioStation;
import com.galsaza.model.newiheartradio.model.SearchItem;
import com.galsaza.qasplayer.R;
import com.galsaza.service.PlaybackService;
import com.galsaza.view.alarm.AlarmMusicSelectActivity;
import com.galsaza.view.pagesmsccontent.FragmentUtils;
import com.galsaza.view.pagesmsccontent.combobox.ComboBoxPopup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Observable;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;

public class IHeartRadioLiveFragment extends IHeartRadioBaseFragment {

    /**
     * Index of the current genre in sources and sourceNames, and the position the popup marks as
     * selected; it starts at 0 and is changed only by selectSource with an in-range index.
     */
    private int selectedSource;
    View headerView;
    private Button backButton = null;
    private Button moreButton = null;
    private TextView titleView = null;
    private RelativeLayout sourceSelector = null;
    private TextView sourceNameText = null;
    private ImageView arrowImage = null;
    private ComboBoxPopup sourcePopup = null;
    private RelativeLayout contentLayout = null;

    private List<String> sourceNames = null;
    private List<SearchItem> sources = null;
    private List<IHeartRadioStation> albums = null;
    private AlbumGridAdapter albumAdapter = null;

    AlbumPlayListener albumPlayListener = null;
    AlbumSelectListener albumSelectListener = null;
    SourceListCallback sourceListCallback = null;
    AlbumListCallback albumListCallback = null;

    /**
     * Overlay shown while the genre popup is open and hidden again when the popup is dismissed.
     */
    View foregroundView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.frag_niheartradio_liveradio, null);
            getListView();
            getGridView();
            refreshTheme();
            initPageView(contentView);
        }
        return contentView;
    }

    @Override
    public void getListView() {
        headerView = contentView.findViewById(R.id.vheader);
        backButton = (Button) contentView.findViewById(R.id.vback);
        titleView = (TextView) contentView.findViewById(R.id.vtitle);
        titleView.setText(SkinStrings.getString(WAApplication.instance, 0, "iheartradio_Live_Radio").toUpperCase());
        moreButton = (Button) contentView.findViewById(R.id.vmore);
        moreButton.setBackgroundResource(R.drawable.select_icon_navigation_search);
        moreButton.setVisibility(View.VISIBLE);

        gridView = (PTRGridView) contentView.findViewById(R.id.vgrid);
        // resources is not assigned in this class, so it must already be set when onCreateView
        // runs. Side padding and column spacing both use width_20, and rows get no vertical
        // spacing.
        gridView.setPadding(resources.getDimensionPixelSize(R.dimen.width_20), 0, resources.getDimensionPixelSize(R.dimen.width_20), 0);
        gridView.getRefreshableView().setVerticalSpacing(0);
        gridView.getRefreshableView().setHorizontalSpacing(resources.getDimensionPixelSize(R.dimen.width_20));
        sourceSelector = (RelativeLayout) contentView.findViewById(R.id.pull_down);
        sourceNameText = (TextView) contentView.findViewById(R.id.type);
        sourceNameText.setTextColor(Color.WHITE);
        arrowImage = (ImageView) contentView.findViewById(R.id.iv_arrow);
        contentLayout = (RelativeLayout) contentView.findViewById(R.id.layout_content);
        foregroundView = contentView.findViewById(R.id.view_forground);
        foregroundView.setVisibility(View.GONE);
        albumAdapter = new AlbumGridAdapter(this);
        // In alarm mode the like button is hidden; its listener, AlbumSelectListener, is what
        // opens the options dialog.
        albumAdapter.setHideLikeButton(isAlarmMode);
        gridView.setAdapter(albumAdapter);

        // Loading starts only after the adapter and the text views exist, because applySources and
        // the callbacks write to sourceNameText and albumAdapter.
        setPullModes();
    }

    @Override
    public void getGridView() {
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IHeartRadioSearchFragment2 searchFragment = new IHeartRadioSearchFragment2();
                searchFragment.setItemInfo(itemInfo);
                IHeartRadioBaseFragment.addFragment(itemInfo.getFragmentActivity(), itemInfo.getFragId(), searchFragment, true);
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentUtils.popBackStack(itemInfo.getFragmentActivity());
            }
        });

        // Both adapter listeners are created once and reused if getGridView runs again.
        if (albumPlayListener == null)
            albumPlayListener = new AlbumPlayListener();

        albumAdapter.setItemClickListener(albumPlayListener);

        if (albumSelectListener == null)
            albumSelectListener = new AlbumSelectListener();

        albumAdapter.setLikeListener(albumSelectListener);

        sourceSelector.setOnClickListener(new View.OnClickListener() {
            @Override
            @TargetApi(Build.VERSION_CODES.KITKAT)
            public void onClick(View v) {

                int left = sourceSelector.getLeft();
                int top = contentLayout.getHeight() * 5 / 6;
                int coord[] = {0, 0};
                sourceSelector.getLocationOnScreen(coord);
                int y = coord[1];
                int h = sourceSelector.getHeight();
                if (v == sourceSelector) {
                    if (sourcePopup == null) {
                        // The popup is created on the first tap and then reused; its height is
                        // five sixths of contentLayout's, so 600 px of content gives a 500 px
                        // popup.
                        sourcePopup = new ComboBoxPopup(IHeartRadioLiveFragment.this.getContext(), sourceSelector.getWidth(), contentLayout.getHeight() * 5 / 6);
                        sourcePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                            @Override
                            public void onDismiss() {
                                sourceSelector.setBackgroundResource(R.drawable.icon_libg_f);
                                foregroundView.setVisibility(View.GONE);
                                setArrowRotated(false);
                            }
                        });
                        sourcePopup.setItems(sourceNames);
                        // This first position is only a starting value; every time the popup opens
                        // it is set again from selectedSource.
                        sourcePopup.setSelectedPosition(0);
                        sourcePopup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int posView, long id) {
                                // Popup positions are shifted by one, so position 1 maps to source
                                // 0. Position 0 gives -1, which matches no selected index and
                                // fails the range check, so the tap does nothing.
                                int pos = posView - 1;
                                // Tapping the genre that is already selected only closes the
                                // popup, without reloading its stations.
                                if (selectedSource == pos) {
                                    sourcePopup.setSelectedPosition(pos);
                                    sourcePopup.dismiss();
                                    return;
                                }

                                if (pos >= 0 && pos < sources.size()) {
                                    selectSource(pos);
                                    sourcePopup.setSelectedPosition(pos);
                                    sourcePopup.dismiss();
                                }

                            }
                        });
                    }

                    // The selector toggles the popup. When it is closed, tapping dims the page and
                    // opens it with the current genre marked; when it is open, tapping dismisses
                    // it, and onDismiss restores the background and the arrow.
                    if (sourcePopup.isShowing() == false) {
                        foregroundView.setVisibility(View.VISIBLE);
                        // The items are set again on each open, because sourceNames is replaced
                        // when the genres arrive after the popup was built.
                        sourcePopup.setItems(sourceNames);
                        sourcePopup.setSelectedPosition(selectedSource);
                        sourcePopup.showAsDropDown(sourceSelector, 0, 0, 0);
                        sourceSelector.setBackgroundResource(R.drawable.sourcemanage_iheartliveradio_002);
                        setArrowRotated(true);
                    } else {
                        foregroundView.setVisibility(View.GONE);
                        sourcePopup.dismiss();
                    }

                }
            }
        });

    }

    private void setArrowRotated(boolean flag) {
        RotateAnimation animation = null;

        if (flag) {
            // Opening turns the arrow from 0 to 180 degrees and closing turns it from 180 to 360,
            // so after a full turn it looks as it did at the start. setFillAfter keeps the end
            // angle once the 100 ms animation finishes.
            animation = new RotateAnimation(0f, 180f, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        } else {
            animation = new RotateAnimation(180f, 360f, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        }

        animation.setDuration(100);
        animation.setFillAfter(true);
        arrowImage.startAnimation(animation);
    }

    @Override
    public void refreshTheme() {
        super.refreshTheme();
    }

    private void addToAlarm(IHeartRadioStation station) {
        // Runs only from AlbumPlayListener in alarm mode. The station is converted to an
        // AlbumInfo, wrapped with its presetName as the value and returned to the hosting alarm
        // activity.
        AlbumInfo info = IHeartRadioAlbumInfo.convert(station);
        NamedValue nv = new NamedValue("", info);
        nv.setValue(((IHeartRadioAlbumInfo) info).presetName);
        ((AlarmMusicSelectActivity) itemInfo.getFragmentActivity()).returnAlbum(nv);
    }

    private void updateSelectionState(IHeartRadioStation station) {
        // Reads only the cached favorites for deviceUuid; no request is made here.
        List<FavoriteItem> favorites = IHeartRadioApi.getCachedFavoriteStations(deviceUuid);

        // Without cached favorites the station is treated as not a favorite, so view group 0 is
        // hidden and group 1 is shown.
        if (favorites == null || favorites.size() == 0) {
            setViewsVisible(false, 0);
            setViewsVisible(true, 1);
            return;
        }

        boolean bFound = false;
        for (int i = 0; i < favorites.size(); i++) {
            FavoriteItem item = favorites.get(i);
            // A match needs a station type containing "LIVE" in any case and an equal stationId.
            // contains("") is true for any string, so the favorite's own type never rules it out.
            if (station.stationType.toUpperCase().contains("LIVE")
                    && item.stationType.toUpperCase().contains("")
                    && station.stationId.equals(item.stationId)) {
                bFound = true;
                break;
            }
        }

        // When the station is found, group 0 is shown and group 1 hidden; otherwise the reverse.
        setViewsVisible(bFound, 0);
        setViewsVisible(!bFound, 1);
    }

    private void loadStationsFor(final IHeartRadioStation station) {
        // Fetches the device's favorites from the API. When they arrive, updateSelectionState
        // reads the cache again and the dialog is shown once more with that state.
        IHeartRadioApi.getFavoriteStations(deviceUuid, 999, 0, false, new IHeartRadioApi.ListCallback<FavoriteItem>() {

            @Override
            public void onResult(List<FavoriteItem> results, boolean fromCache) {

                // If the dialog was closed before the reply came, the reply is dropped so the
                // dialog does not pop open again; when optionsDialog is null the check lets it
                // through.
                if (optionsDialog != null && !optionsDialog.isShowing())
                    return;

                updateSelectionState(station);
                showOptionsDialog(contentLayout);
            }

            @Override
            public void onError(Throwable error) {
                // ignore
            }
        });
    }

    @Override
    public void addToMyMusic() {
        if (!isContentReady()) return;

        // The album is the one picked in the options dialog, read from the dialog's list at its
        // selected index.
        AlbumInfo album = optionsDialog.albums.get(optionsDialog.selectedIndex);

        if (album != null && album instanceof IHeartRadioAlbumInfo) {
            showLoadingMessage(SkinStrings.getString(WAApplication.instance, 0, "iheartradio_Adding____"), true, 5000);
            IHeartRadioAlbumInfo item = (IHeartRadioAlbumInfo) album;

            // With no LiveRadioItem there is no entry id to send, so the loading message just
            // shown is hidden at once.
            if (item.LiveRadioItem != null) {
                if (favoriteCallback == null)
                    favoriteCallback = new FavoriteAddedCallback();

                IHeartRadioApi.addToFavorites(item.LiveRadioItem.entryId, favoriteCallback);
            } else {
                WAApplication.instance.toggleLoadingDialog(itemInfo.getFragmentActivity(), false, null);
            }
        }
    }

    @Override
    public void onOption8Selected() {
        if (!isContentReady()) return;

        AlbumInfo album = optionsDialog.albums.get(optionsDialog.selectedIndex);

        if (album != null && album instanceof IHeartRadioAlbumInfo) {
            showLoadingMessage(SkinStrings.getString(WAApplication.instance, 0, "iheartradio_Deleting____"), true, 5000);
            IHeartRadioAlbumInfo item = (IHeartRadioAlbumInfo) album;

            if (item.LiveRadioItem != null) {
                if (deleteStationCallback == null)
                    deleteStationCallback = new DeleteStationCallback();

                // Deletion goes through getUserStations with the entry id, and
                // DeleteStationCallback handles the reply.
                IHeartRadioApi.getUserStations("", item.LiveRadioItem.entryId, deleteStationCallback);
            } else {
                WAApplication.instance.toggleLoadingDialog(itemInfo.getFragmentActivity(), false, null);
            }
        }
    }

    private void setPullModes() {
        // Cached genres are used when there are any; a request is made only when the cache is null
        // or empty.
        sources = IHeartRadioApi.getCachedLiveRadioGenres();

        if (sources == null || sources.size() == 0) {
            if (sourceListCallback == null)
                sourceListCallback = new SourceListCallback();

            IHeartRadioApi.getLiveRadioGenres(false, sourceListCallback);
        } else {
            applySources();
        }
    }

    private void applySources() {
        sourceNames = extractNames(sources);

        // Shows the first genre's name and then loads its stations.
        sourceNameText.setText(sourceNames.get(0));

        selectSource(0);
    }

    private List<String> extractNames(List<SearchItem> items) {
        // Returns null for null or empty input, and skips null entries.
        if (items == null || items.size() == 0)
            return null;

        List<String> names = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            SearchItem item = items.get(i);
            if (item != null)
                names.add(item.itemArtist);
        }

        return names;
    }

    private void selectSource(int index) {
        if (sources == null || sources.size() == 0)
            return;

        // An index outside sources is ignored and leaves selectedSource unchanged.
        if (index >= 0 && index < sources.size()) {
            selectedSource = index;

            sourceNameText.setText(sourceNames.get(selectedSource));

            showLoadingMessage(
                    SkinStrings.getString(WAApplication.instance, 0, "iheartradio_Loading____"),
                    true, 10000);

            if (albumListCallback == null)
                albumListCallback = new AlbumListCallback();

            // The genre's itemArtist is the request key. AlbumListCallback receives it back as
            // source and compares it with the selected name.
            IHeartRadioApi.getLiveRadioByGenre(sources.get(index).itemArtist, true, albumListCallback);
        }
    }

    @Override
    public void update(Observable observable, Object data) {
        super.update(observable, data);

        if (data instanceof MessageMenuObject) {
            MessageMenuObject msgobj = (MessageMenuObject) data;
            // When a fragment-hide message arrives, the grid is redrawn from a task posted to the
            // handler rather than inside update itself.
            if (msgobj.getType() == MessageMenuType.TYPE_FRAGMENT_HIDE) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (albumAdapter != null)
                            albumAdapter.notifyDataSetChanged();
                    }
                });
            }
        }
    }

    class SourceListCallback implements IHeartRadioApi.ListCallback<SearchItem> {

        @Override
        public void onResult(List<SearchItem> results, boolean fromCache) {
            // With no genres the selector is hidden, so there is nothing to choose, and the "no
            // results" view is shown.
            if (results == null || results.size() == 0) {
                sourceSelector.setVisibility(View.GONE);
                showEmptyView(contentView, true, SkinStrings.getString(WAApplication.instance, 0, "iheartradio_No_results"));
                return;
            }

            sourceSelector.setVisibility(View.VISIBLE);

            showEmptyView(contentView, false, null);
            sources = results;

            applySources();
        }

        @Override
        public void onError(Throwable error) {
            // ignore
        }
    }

    class AlbumListCallback implements IHeartRadioApi.KeyedListCallback<IHeartRadioStation, String> {

        @Override
        public void onResult(final String source, final List<IHeartRadioStation> results, boolean fromCache) {
            // Replies for a genre that is no longer selected are discarded, so switching quickly
            // cannot show stale stations. The loading dialog is then left for the newer request to
            // close.
            if (!sourceNames.get(selectedSource).equals(source))
                return;

            if (results == null || results.size() == 0) {
                albumAdapter.setItems((List<IHeartRadioStation>) null);
                albums = null;
                showEmptyView(contentView, true, SkinStrings.getString(WAApplication.instance, 0, "iheartradio_No_results"));
                WAApplication.instance.toggleLoadingDialog(itemInfo.getFragmentActivity(), false, null);
                return;
            }

            albums = results;
            albumAdapter.setItems(albums);
            showEmptyView(contentView, false, null);
            WAApplication.instance.toggleLoadingDialog(itemInfo.getFragmentActivity(), false, null);
        }

        @Override
        public void onError(String source, Throwable error) {
            if (!sourceNames.get(selectedSource).equals(source))
                return;

            albumAdapter.setItems((List<IHeartRadioStation>) null);
            albums = null;
            showEmptyView(contentView, true, SkinStrings.getString(WAApplication.instance, 0, "iheartradio_No_results"));
            WAApplication.instance.toggleLoadingDialog(itemInfo.getFragmentActivity(), false, null);
            WAApplication.instance.showToast(itemInfo.getFragmentActivity(), true,
                    SkinStrings.getString(WAApplication.instance, 0, "iheartradio_Fail"));
        }
    }

    class AlbumSelectListener implements IHeartRadioBaseAdapter.ItemSelectListener<IHeartRadioStation> {

        @Override
        public void onItemSelect(int index, List<IHeartRadioStation> items) {
            // The whole list is converted so that the options dialog receives every album together
            // with the tapped index.
            List<AlbumInfo> albums = new ArrayList<>();

            for (int i = 0; i < items.size(); i++) {
                albums.add(IHeartRadioAlbumInfo.convert(items.get(i)));
            }

            setAlbumList(albums, index);

            IHeartRadioStation station = items.get(index);

            updateSelectionState(station);

            // The dialog is shown at once using the cached favorite state, and loadStationsFor
            // shows it again after fresh favorites arrive.
            loadStationsFor(station);

            showOptionsDialog(contentLayout);
        }
    }

    class AlbumPlayListener implements IHeartRadioBaseAdapter.ItemClickCallback<IHeartRadioStation> {
        @Override
        public void onItemClick(int index, List<IHeartRadioStation> items) {
            IHeartRadioStation item = items.get(index);
            if (item == null)
                return;

            if (isAlarmMode) {
                addToAlarm(item);
                return;
            }

            // Tapping the station that is already playing does not restart it; it only clears the
            // loading state.
            if (isPlayingStation(item.stationId)) {
                setLoading(false);
                return;
            }

            SourceItemBase station = new SourceItemBase();
            station.Name = item.stationName;
            station.Source = "iHeartRadio";
            // The stream lookup URL is made by formatting the stationId into the live-station info
            // URL template.
            station.SearchUrl = String.format(IHeartUrls.getLiveStationInfoUrl(), item.stationId);
            station.isRadio = true;
            station.Quality = "0";
            station.hasMedia = false;

            // Playback starts from the station object, which carries the name and URL, together
            // with a one-element list holding an empty AlbumInfo and index 0.
            PlaybackService.startPlayback(
                    station,
                    Arrays.asList(new AlbumInfo[]{new AlbumInfo()}), 0,
                    new Object[0]);

            // Marks the playback as pending; tapping the same station again goes through the
            // isPlayingStation branch above, which clears it.
            setLoading(true);
        }
    }
}
