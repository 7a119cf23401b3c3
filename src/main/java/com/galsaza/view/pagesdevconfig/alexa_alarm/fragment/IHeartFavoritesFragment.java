/*
 * Lists the iHeartRadio favorites of the last used device and lets a tap store the chosen station
 * as the alarm preset. getListView requests the list. FavoritesListCallback keeps it in items,
 * fills blank names and sublabels from IHeartRadioApi caches (openArtist) and marks the row
 * matching the current alarm source (openAlbum); for fresh data it also starts per-row lookups
 * whose keyed callbacks patch matching rows. A tap goes through playItem, which may block non-live
 * stations, skips the station already playing and otherwise builds a SourceItemBase for
 * savePreset. On success the saved name becomes the alarm source name, and message 1 on handler
 * moves the check mark through initDeezerOptions.
 */
package com.galsaza.view.pagesdevconfig.alexa_alarm.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.skin.SkinStrings;
import com.galsaza.action.iheart.IHeartRadioManager;
import com.galsaza.action.iheart.IHeartRadioApi;
import com.galsaza.action.iheart.IHeartUrls;
import com.galsaza.action.log.AppLogger;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceInfoExt;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.newiheartradio.NIHeartRadioGetUserInfoItem;
import com.galsaza.model.newiheartradio.model.FavoriteItem;
import com.galsaza.model.newiheartradio.model.IHeartRadioAlbumInfo;
import com.galsaza.qasplayer.R;
import com.galsaza.service.DeviceService;
import com.galsaza.utils.StringUtils2;
import com.galsaza.utils.http.EmptyResultCallback;
import com.galsaza.view.custom_view.EmptyRecyclerView;
import com.galsaza.view.dlg.DialogTextUtils;
import com.galsaza.view.dlg.MessageDialog;
import com.galsaza.view.pagesdevconfig.alexa_alarm.adapter.IHeartStationAdapter;
import com.galsaza.view.pagesdevconfig.alexa_alarm.parser.AlarmTimeUtils;
import com.galsaza.view.pagesmsccontent.newiheartradio.IHeartRadioFragment;
import com.galsaza.view.pagesmsccontent.newiheartradio.fragments.IHeartRadioBaseFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;
import org.teleal.cling.support.playqueue.callback.util.SourceChecker;

public class IHeartFavoritesFragment extends AlexaAlarmBaseFragment {
    /**
     * Rows shown by the adapter. Each non-empty list result replaces them, and an empty result
     * sets them to null, which is why the helper methods check for null first.
     */
    private List<FavoriteItem> items = new ArrayList();
    private View rootView7;
    /**
     * Row whose check mark is currently drawn, or -1 when none. initDeezerOptions clears this row
     * before marking playingPosition, and openAlbum resets it to -1.
     */
    private int shownPosition = -1;
    /**
     * Row last tapped or matched to the alarm source by openAlbum, or -1 when there is none.
     */
    private int playingPosition = -1;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Each time the page becomes visible, the selection is recomputed from the current alarm
        // source name. adapter is null until onCreateView has run, so the refresh is skipped in
        // that case.
        if (isVisibleToUser) {
            openAlbum();
            if (adapter != null)
                adapter.notifyDataSetChanged();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept, so setup and the favorites request run only on the first
        // call. getListView must come before getGridView because it creates the adapter that the
        // click listener is attached to.
        if (rootView7 == null) {
            rootView7 = inflater.inflate(R.layout.frag_alarm_iheart_favorites, null);
            getListView();
            getGridView();
            refreshTheme();
        }
        return rootView7;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Drops queued check-mark updates so that initDeezerOptions does not run against the list
        // while the page is paused.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    EmptyRecyclerView recyclerView;
    IHeartStationAdapter adapter;
    @Override
    public void getListView() {
        recyclerView = rootView7.findViewById(R.id.recycle_view);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
        // create adapter
        adapter = new IHeartStationAdapter(getActivity());
        recyclerView.setAdapter(adapter);

        // With no last device the list stays empty and no request is made. The callback object is
        // created once and reused across reloads.
        if (WAApplication.instance.lastDevice == null) {
            return;
        }
        deviceUuid = WAApplication.instance.lastDevice.uuid;
        if (listCallback == null) {
            listCallback = new FavoritesListCallback();
        }
        IHeartRadioApi.getFavoriteStations(deviceUuid, 999, 0, true, listCallback);
    }

    @Override
    public void getGridView() {
        adapter.setClickListener(new IHeartStationAdapter.IHeartStationClickListener() {
            @Override
            public void onItemClick(int position) {
                // The tapped index is stored before the preset is saved, so that
                // initDeezerOptions, which runs after a successful save, knows which row to mark.
                playingPosition = position;

                FavoriteItem item = items.get(playingPosition);
                playItem(item);
            }
        });
    }
    @Override
    public void refreshTheme() {
    }

    private void playItem(FavoriteItem item) {
        // When the account reports customRadio "0", only items whose type contains LIVE (in any
        // case) can be chosen. Any other item shows a dialog whose option opens the iHeartRadio
        // page, and nothing is saved.
        NIHeartRadioGetUserInfoItem userInfoItem = IHeartRadioManager.getInstance().getUserInfo();
        if (userInfoItem != null) {
            if (userInfoItem.customRadio.equals("0")) {
                if (!item.type.toUpperCase().contains("LIVE")) {
                    showRestrictedDialog(
                            WAApplication.instance.getString(R.string.explicit_content_restricted),
                            WAApplication.instance.getString(R.string.explicit_content_restricted_detaile),
                            WAApplication.instance.getString(R.string.cancel),
                            WAApplication.instance.getString(R.string.settings_item_002)
                    );
                    return;
                }
            }
        }

        // The id compared with the playing station depends on the type: LR uses stationId, CR
        // picks artistId, trackId or moodId by subType, and any other type keeps the empty string.
        // Example: a CR item with subType "track" is compared by its trackId.
        String stationId = "";
        if (item.type.contains("LR")) {
            stationId = item.stationId;
        } else if (item.type.contains("CR")) {
            if (item.subType.toUpperCase().contains("ARTIST")) {
                stationId = item.artistId;
            } else if (item.subType.toUpperCase().contains("TRACK")) {
                stationId = item.trackId;
            } else if (item.subType.toUpperCase().contains("MOOD")) {
                stationId = item.moodId;
            }
        }
        // Tapping the station the device is already playing does nothing: no preset is saved and
        // the check mark does not move.
        if (isCurrentStation(stationId)) {
            return;
        }


        // Branches are tested in the order LR, CR, CT, and all use toneid 6. LR builds a live
        // station URL from stationId, CR builds an artist station URL from artistId whatever its
        // subType, and CT builds a show URL from genreId. A type matching none of the three saves
        // nothing.
        if (item.type.contains("LR")) {
            SourceItemBase source = new SourceItemBase();
            source.Name = item.name;
            source.Source = "iHeartRadio";
            source.SearchUrl = String.format(IHeartUrls.getLiveStationInfoUrl(), item.stationId);
            source.isRadio = false;
            source.Quality = "0";
            source.hasMedia = false;
            source.toneid = 6;
            savePreset(source);
        } else if (item.type.contains("CR")) {
            SourceItemBase source = new SourceItemBase();
            source.Name = item.name;
            source.Source = "iHeartRadio";
            source.SearchUrl = String.format(IHeartUrls.getCreateArtistStationUrl(), item.artistId);
            source.isRadio = true;
            source.Quality = "0";
            source.hasMedia = false;
            source.toneid = 6;
            savePreset(source);
        } else if (item.type.contains("CT")) {
            SourceItemBase source = new SourceItemBase();
            source.Name = item.name;
            source.Source = "iHeartRadio";
            source.SearchUrl = String.format(IHeartUrls.getCreateShowStationUrl(), item.genreId, "");
            source.isRadio = true;
            source.Quality = "0";
            source.hasMedia = false;
            source.toneid = 6;
            savePreset(source);
        }
    }

    /**
     * Returns true only when the last device reports an iHeartRadio track source, its album info
     * is an IHeartRadioAlbumInfo, and that info's StationID equals id. Every other case, including
     * having no device, returns false.
     */
    protected boolean isCurrentStation(String id) {
        DeviceItem deviceItem = WAApplication.instance.lastDevice;
        if (deviceItem == null) {
            return false;
        }
        DeviceInfoExt devInfoExt = deviceItem.devInfoExt;
        if (SourceChecker.isIHeartRadio(devInfoExt.getDlnaTrackSource())) {
            IHeartRadioAlbumInfo iHeartRadioAlbumInfo = null;
            if (devInfoExt.albumInfo instanceof IHeartRadioAlbumInfo) {
                iHeartRadioAlbumInfo = (IHeartRadioAlbumInfo)devInfoExt.albumInfo;
            }

            if (iHeartRadioAlbumInfo == null) {
                return false;
            }
            if (iHeartRadioAlbumInfo.StationID.equals(id)) {
                return true;
            }
        }
        return false;
    }

    private void savePreset(SourceItemBase item) {
        // The save targets WAApplication.instance.lastDevice and passes the item's toneid as a
        // string. On success the default alarm source takes the saved name, which later openAlbum
        // calls match rows against.
        DeviceService.savePreset(WAApplication.instance.lastDevice, item.toneid + "", item, new EmptyResultCallback() {
            @Override
            public void onSuccess(Object data) {
                super.onSuccess(data);
                AlarmTimeUtils.defaultSourceItem.Name = item.Name;
                Message msg = Message.obtain();
                msg.what = 1;
                // The check-mark move is posted as message 1, so it runs on the handler's looper
                // instead of inside this callback.
                handler.sendMessage(msg);
                AppLogger.log("NOVA-UI", "preset iheart favorites success.");
                WAApplication.instance.showToast(getActivity(), true, SkinStrings.getString("Success"));
            }

            @Override
            public void onFailure(Exception e) {
                super.onFailure(e);
                WAApplication.instance.showToast(getActivity(), true, SkinStrings.getString("Fail"));
                AppLogger.log("NOVA-UI", "preset iheart favorites failure: " + e.getMessage());
            }
        });
    }

    /**
     * Rebuilds the rows from each favorites result. Results flagged as cached are shown but do not
     * start the per-row detail requests; only fresh results do.
     */
    class FavoritesListCallback implements IHeartRadioApi.ListCallback<FavoriteItem> {
        @Override
        public void onResult(List<FavoriteItem> itemList, boolean isFromCache) {
            WAApplication.instance.toggleLoadingDialog(getActivity(), false, null);

            // A non-empty list replaces items, then cached details are filled in and the
            // alarm-source row is marked before the adapter gets the list. An empty or null list
            // clears both the adapter and items, after openAlbum has reset both positions to -1.
            if (itemList != null && itemList.size() != 0) {
                items = itemList;

                openArtist();

                openAlbum();
                adapter.setItems(items);
                if (!isFromCache) {
                    initIHeartRadioOptions();
                }
                adapter.notifyDataSetChanged();
            } else {
                openAlbum();
                adapter.setItems(null);
                items = null;
            }
        }

        @Override
        public void onError(Throwable tr) {
            // On error the current rows stay as they are; only the loading dialog is closed and a
            // toast is shown.
            WAApplication.instance.toggleLoadingDialog(getActivity(), false, null);
            WAApplication.instance.showToast(getActivity(), true, SkinStrings.getString("iheart_radio_loadfail"));
        }
    }

    MessageDialog dialog = null;
    protected void showRestrictedDialog(String title, String msg, String cancel, String option) {
        // Any dialog still showing is dismissed first, so at most one restricted dialog is open at
        // a time.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
        dialog = new MessageDialog(getActivity(), R.style.CustomDialog);
        dialog.show();
        dialog.setTitleText(title);
        dialog.setMessage(msg);
        dialog.setCancelText(cancel);
        dialog.setOptionText(option);
        dialog.setButtonsVisible(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setListener(new MessageDialog.MessageDialogListener() {
            @Override
            public void clickOption() {
                // The option opens the iHeartRadio page in R.id.vfrag, then closes the dialog.
                IHeartRadioFragment radioFragment = new IHeartRadioFragment();
                IHeartRadioBaseFragment.addFragment(getActivity(), R.id.vfrag, radioFragment, true);
                dialog.dismiss();
            }

            @Override
            public void clickCancel() {
                dialog.dismiss();
            }
        });
    }

    // moves the check mark from the previously selected row to the playing one
    private void initDeezerOptions() {
        // Runs on handler message 1 after a successful save. Nothing happens when no row has been
        // tapped.
        if (playingPosition < 0) return;
        // First selection after a reload: there is no earlier row to clear, so only the new row
        // is marked.
        if (shownPosition < 0) {
            shownPosition = playingPosition;
            items.get(shownPosition).selected = true;
            adapter.notifyItemChanged(shownPosition);
            return;
        }
        // A row that is on screen is updated directly through its view holder. When no holder is
        // found, notifyItemChanged is used instead.
        IHeartStationAdapter.IHeartStationViewHolder holder = (IHeartStationAdapter.IHeartStationViewHolder)
                recyclerView.findViewHolderForLayoutPosition(shownPosition);
        if (holder != null) {
            holder.checkedView.setVisibility(View.GONE);
        } else {
            adapter.notifyItemChanged(playingPosition);
        }
        // The selected flags are kept in step with the check marks, so rows that rebind later show
        // the right state.
        items.get(shownPosition).selected = false;

        shownPosition = playingPosition;
        items.get(shownPosition).selected = true;

        IHeartStationAdapter.IHeartStationViewHolder holder01 = (IHeartStationAdapter.IHeartStationViewHolder)
                recyclerView.findViewHolderForLayoutPosition(shownPosition);
        if (holder01 != null) {
            holder01.checkedView.setVisibility(View.VISIBLE);
        } else {
            adapter.notifyItemChanged(shownPosition);
        }
    }

    FavoritesListCallback listCallback = null;
    /**
     * Starts one detail request for each row with missing data, keyed by the row's id so the reply
     * can find its rows. LR rows lacking a name or sublabel fetch the live station, CR artist or
     * track rows and CT rows lacking a sublabel fetch one, and CR mood rows fetch nothing. Each
     * callback is created on first use and shared by all rows.
     */
    private void initIHeartRadioOptions() {
        if (items == null) return;
        if (items.size() == 0) return;
        for (int i = 0; i < items.size(); i ++) {
            FavoriteItem item = items.get(i);
            if (item == null) continue;
            if (item.type.contains("LR")) {
                if (StringUtils2.isEmpty(item.name) || StringUtils2.isEmpty(item.sublabel)) {
                    if (radioCallback == null) {
                        radioCallback = new RadioCallback();
                    }
                    IHeartRadioApi.getLiveStation(item.stationId, false, radioCallback);
                }
            } else if (item.type.contains("CR")) {
                if (item.subType.contains("MOOD")) {

                } else if (item.subType.contains("ARTIST") || item.subType.contains("TRACK")) {
                    if (StringUtils2.isEmpty(item.sublabel)) {
                        if (artistCallback == null) {
                            artistCallback = new ArtistCallback();
                        }
                        IHeartRadioApi.getArtistSublabel(item.artistId, false, artistCallback);
                    }
                }
            } else if (item.type.contains("CT")) {
                if (StringUtils2.isEmpty(item.sublabel)) {
                    if (customCallback == null) {
                        customCallback = new CustomCallback();
                    }
                    IHeartRadioApi.getPodcastSublabel(item.genreId, false, customCallback);
                }
            }
        }
    }

    CustomCallback customCallback = null;
    /**
     * Copies a non-empty podcast sublabel onto every CT row whose genreId equals stationID. It
     * then re-runs openAlbum, which resets both positions, before handing the list to the adapter.
     */
    private void setStationDescription(String stationID, String description) {
        if (items == null) return;
        if (items.size() == 0) return;
        if (StringUtils2.isEmpty(description)) {
            return;
        }
        for (int i = 0; i < items.size(); i ++) {
            FavoriteItem item = items.get(i);
            if (item.type.contains("CT")) {
                if (item.genreId.equals(stationID)) {
                    item.sublabel = description;
                    items.set(i, item);
                }
            }
        }
        openAlbum();
        adapter.setItems(items);
    }

    ArtistCallback artistCallback = null;
    /**
     * Works like setStationDescription for rows whose subType contains ARTIST or TRACK, matched on
     * artistId. Several rows for the same artist all receive the sublabel.
     */
    private void setArtistDescription(String artistID, String description) {
        if (items == null) return;
        if (items.size() == 0) return;
        if (StringUtils2.isEmpty(description)) {
            return;
        }
        for (int i = 0; i < items.size(); i ++) {
            FavoriteItem item = items.get(i);
            if (item.subType.contains("ARTIST") || item.subType.contains("TRACK")) {
                if (item.artistId.equals(artistID)) {
                    item.sublabel = description;
                    items.set(i, item);
                }
            }
        }

        openAlbum();
        adapter.setItems(items);
    }

    RadioCallback radioCallback = null;
    /**
     * Applies a live station reply to every LR row whose stationId equals stationID, then resets
     * the selection through openAlbum and passes the list to the adapter.
     */
    private void setRadioInfo(String stationID, Map<String, String> info) {
        if (items == null) return;
        if (items.size() == 0) return;
        // An empty map leaves the rows alone; a map without a "description" key sets the
        // sublabel to null, and one without "name" keeps the row's name.
        if (info == null) return;
        if (info.size() == 0) return;
        for (int i = 0; i < items.size(); i ++) {
            FavoriteItem item = items.get(i);
            if (item.type.contains("LR")) {
                if (item.stationId.equals(stationID)) {
                    String name = info.get("name");
                    String sublabel = info.get("description");
                    if (name != null) item.name = name;
                    item.sublabel = sublabel;
                    items.set(i, item);
                }
            }
        }

        openAlbum();
        adapter.setItems(items);
    }

    /**
     * Fills blanks from the IHeartRadioApi caches only, with no request. LR rows take a cached
     * name and sublabel, and CR artist or track rows and CT rows take a cached sublabel. A cached
     * value is used only when the row's own value is empty and the cached one is not.
     */
    private void openArtist() {
        if (items == null) return;
        if (items.size() == 0) return;
        for (int i = 0; i < items.size(); i ++) {
            FavoriteItem item = items.get(i);
            if (item == null) continue;
            if (item.type.contains("LR")) {
                if (StringUtils2.isEmpty(item.name)) {
                    String name = IHeartRadioApi.getCachedLiveStationName(item.stationId);
                    if (name != null && name.length() > 0) {
                        item.name = name;
                    }
                }
                if (StringUtils2.isEmpty(item.sublabel)) {
                    String sublabel = IHeartRadioApi.getCachedLiveStationSublabel(item.stationId);
                    if (sublabel != null && sublabel.length() > 0) {
                        item.sublabel = sublabel;
                    }
                }
                items.set(i, item);
            } else if (item.type.contains("CR")) {
                if (item.subType.contains("MOOD")) {

                } else if (item.subType.contains("ARTIST") || item.subType.contains("TRACK")) {
                    if (item.sublabel == null || item.sublabel.length() <= 0) {
                        String sublabel = IHeartRadioApi.getCachedArtistSublabel(item.artistId);
                        if (!StringUtils2.isEmpty(sublabel)) {
                            item.sublabel = sublabel;
                            items.set(i, item);
                        }
                    }
                }
            } else if (item.type.contains("CT")) {
                if (item.sublabel == null || item.sublabel.length() <= 0) {
                    String sublabel = IHeartRadioApi.getCachedPodcastSublabel(item.genreId);
                    if (!StringUtils2.isEmpty(sublabel)) {
                        item.sublabel = sublabel;
                        items.set(i, item);
                    }
                }
            }
        }
    }

    /**
     * Marks the first row whose non-empty name occurs in the normalized default alarm source name
     * and sets both positions to it; every other named row is unselected, and rows with an empty
     * name keep their flag. Example: if the default name normalizes to "Z100 New York", a row
     * named "Z100" at index 2 sets both positions to 2. With no match, both stay -1.
     */
    private void openAlbum() {
        playingPosition = -1;
        shownPosition = -1;
        if (items == null) return;
        if (items.size() > 0) {
            int count = items.size();
            for (int i = 0; i < count; i ++) {
                // deselect
                FavoriteItem item = items.get(i);
                if (StringUtils2.isEmpty(item.name)) {
                    continue;
                }
                item.selected = false;
                String str = DialogTextUtils.normalize(AlarmTimeUtils.defaultSourceItem.Name);
                // Only the first match counts, because playingPosition is no longer negative after
                // it.
                if (playingPosition < 0 && str.contains(item.name)) {
                    item.selected = true;
                    playingPosition = i;
                    shownPosition = i;
                }
            }
        }
    }

    /**
     * Handles artist sublabel replies by artist id. Errors are ignored, so a failed lookup leaves
     * the row's labels unchanged.
     */
    class ArtistCallback implements IHeartRadioApi.KeyedResultCallback<String> {
        @Override
        public void onResult(String id, String result, boolean isCached) {
            setArtistDescription(id, result);
        }

        @Override
        public void onError(Throwable tr, String id) {}
    }

    /**
     * Passes podcast sublabel replies, keyed by genre id, to setStationDescription; errors are
     * ignored.
     */
    class CustomCallback implements IHeartRadioApi.KeyedResultCallback<String> {
        @Override
        public void onResult(String id, String result, boolean isCached) {
            setStationDescription(id, result);
        }

        @Override
        public void onError(Throwable tr, String id) {}
    }

    /**
     * Passes live station replies, keyed by station id, to setRadioInfo; errors are ignored.
     */
    class RadioCallback implements IHeartRadioApi.KeyedResultCallback<Map<String, String>> {
        @Override
        public void onResult(String id, Map<String, String> result, boolean isCached) {
            setRadioInfo(id, result);
        }

        @Override
        public void onError(Throwable tr, String id) {}
    }

    /**
     * Bound to the looper of the thread that constructs the fragment. Message 1 is the only case
     * it handles.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    initDeezerOptions();
                    break;
            }
        }
    };
}
