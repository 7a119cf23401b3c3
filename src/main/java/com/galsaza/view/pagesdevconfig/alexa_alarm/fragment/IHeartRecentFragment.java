/*
 * Shows the current device's recently played iHeartRadio items in a list. A tap sends the chosen
 * item to the device as a preset source and then moves the check mark to that row. On the first
 * onCreateView, getListView requests the recent list. RecentListCallback stores the result and
 * fills blank names and sublabels from the caches. For a fresh result it also starts per-row
 * lookups, whose callbacks patch the matching rows and hand the whole list back to the adapter.
 * openAlbum recomputes the checked row from the name saved in AlarmTimeUtils.defaultSourceItem,
 * and each row is handled by whether its kind contains LR, CR or CT, tested in that order.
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

import com.galsaza.action.iheart.IHeartRadioManager;
import com.galsaza.action.iheart.IHeartRadioApi;
import com.galsaza.action.iheart.IHeartUrls;
import com.galsaza.action.log.AppLogger;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceInfoExt;
import com.galsaza.model.newiheartradio.NIHeartRadioGetUserInfoItem;
import com.galsaza.model.newiheartradio.model.IHeartItem;
import com.galsaza.model.newiheartradio.model.IHeartRadioAlbumInfo;
import com.galsaza.qasplayer.R;
import com.galsaza.service.DeviceService;
import com.galsaza.utils.StringUtils2;
import com.galsaza.utils.http.EmptyResultCallback;
import com.galsaza.view.custom_view.EmptyRecyclerView;
import com.galsaza.view.dlg.DialogTextUtils;
import com.galsaza.view.dlg.MessageDialog;
import com.galsaza.view.pagesdevconfig.alexa_alarm.adapter.IHeartItemAdapter;
import com.galsaza.view.pagesdevconfig.alexa_alarm.parser.AlarmTimeUtils;
import com.galsaza.view.pagesmsccontent.newiheartradio.IHeartRadioFragment;
import com.galsaza.view.pagesmsccontent.newiheartradio.fragments.IHeartRadioBaseFragment;
import com.skin.SkinStrings;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;
import org.teleal.cling.support.playqueue.callback.util.SourceChecker;

public class IHeartRecentFragment extends AlexaAlarmBaseFragment {
    /**
     * These are the rows given to the adapter. RecentListCallback replaces the list wholesale and
     * sets it to null on an empty result, which is why the loops check for null first.
     */
    List<IHeartItem> items = new ArrayList<>();
    IHeartItemAdapter adapter;
    EmptyRecyclerView recyclerView;
    StationMapCallback stationCallback;

    /**
     * These hold the row marked as playing and the row last tapped or matched, with -1 meaning
     * none. openAlbum resets both before it searches again.
     */
    private int playingPosition = -1;
    private int selectedPosition = -1;

    /**
     * Message 1 is posted after a preset succeeds and moves the check mark through
     * initDeezerOptions. onPause drops pending messages, so a success handled while paused leaves
     * the mark where it was.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                initDeezerOptions();
            }
        }
    };
    MessageDialog dialog = null;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Each time the page becomes visible, the mark is recomputed from the saved preset name
        // and the whole list is rebound.
        if (isVisibleToUser) {
            openAlbum();
            if(adapter!= null) adapter.notifyDataSetChanged();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated once and then reused. List setup, the recent-list request and click
        // wiring run only on this first pass.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_alarm_iheart_recently, null);
            getListView();
            getGridView();
            refreshTheme();
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    RecentListCallback listCallback = null;
    @Override
    public void getListView() {
        recyclerView = (EmptyRecyclerView)rootView.findViewById(R.id.recycle_view);

        // With no last device, the method returns before the adapter is created. getGridView then
        // sees a null adapter and adds no click listener.
        if(WAApplication.instance.lastDevice == null) return;

        deviceUuid = WAApplication.instance.lastDevice.uuid;
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
        adapter = new IHeartItemAdapter(getActivity());
        recyclerView.setAdapter(adapter);

        // A single RecentListCallback is kept and reused for every request.
        if(listCallback == null) listCallback = new RecentListCallback();
        IHeartRadioApi.getRecentStations(deviceUuid, true, listCallback);
    }


    @Override
    public void getGridView() {
        if (adapter == null) return;
        adapter.setClickListener(new IHeartItemAdapter.IHeartItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // The tap is recorded here, but the check mark only moves later, once the preset
                // succeeds and message 1 is handled.
                selectedPosition = position;
                IHeartItem item = items.get(position);
                playItem(item);
            }
        });
    }

    /**
     * Moves the check mark from playingPosition to selectedPosition. If nothing was marked yet, it
     * only marks the selected row.
     */
    private void initDeezerOptions() {
        if (this.selectedPosition >= 0) {
            if (this.playingPosition < 0) {
                this.playingPosition = this.selectedPosition;
                items.get(this.playingPosition).selected = true;
                adapter.notifyItemChanged(this.playingPosition);
                return;
            }

            // If the old row's view holder is on screen, its check view is hidden directly;
            // otherwise the adapter is asked to rebind instead.
            IHeartItemAdapter.IHeartItemViewHolder holder = (IHeartItemAdapter.IHeartItemViewHolder) this.recyclerView.findViewHolderForLayoutPosition(this.playingPosition);
            if (holder != null) {
                holder.checkedView.setVisibility(View.GONE);
            } else {
                adapter.notifyItemChanged(this.selectedPosition);
            }

            // The flags move from the old row to the new one. For example, with playing 2 and
            // selected 5, row 2 becomes unselected, playingPosition becomes 5, and row 5 is marked
            // selected.
            items.get(this.playingPosition).selected = false;
            this.playingPosition = this.selectedPosition;
            items.get(this.playingPosition).selected = true;

            holder = (IHeartItemAdapter.IHeartItemViewHolder) this.recyclerView.findViewHolderForLayoutPosition(this.playingPosition);
            if (holder != null) {
                holder.checkedView.setVisibility(View.VISIBLE);
            } else {
                adapter.notifyItemChanged(this.playingPosition);
            }
        }
    }

    private void playItem(IHeartItem item) {
        final NIHeartRadioGetUserInfoItem userInfo = IHeartRadioManager.getInstance().getUserInfo();
        if(userInfo != null) {
            // When the user info's customRadio is "0", any item whose kind does not contain LIVE
            // (ignoring case) is blocked. A dialog is shown instead, and its option button opens
            // IHeartRadioFragment.
            if(userInfo.customRadio.equals("0")) {
                if(!item.kind.toUpperCase().contains("LIVE")) {
                    showExplicitDialog(
                            WAApplication.instance.getString(R.string.explicit_content_restricted),
                            WAApplication.instance.getString(R.string.explicit_content_restricted_detaile),
                            WAApplication.instance.getString(R.string.cancel),
                            WAApplication.instance.getString(R.string.settings_item_002));
                    return;
                }
            }
        }

        // For items that are not CT, nothing is sent if the device is already playing that
        // station. LR rows compare their stationId and CR rows compare their radioId.
        if(!item.kind.contains("CT")) {
            String id = "";
            if(item.kind.contains("LR"))
                id = item.stationId;
            else if(item.kind.contains("CR"))
                id = item.radioId;
            if(isCurrentStation(id)) return;
        }

        // All three kinds build the same source apart from the URL and isRadio. LR formats the
        // live-station URL with stationId and sets isRadio false. CR and CT format with radioId
        // and set isRadio true. A kind containing none of the three sends nothing.
        if(item.kind.contains("LR")) {
            SourceItemBase mSource = new SourceItemBase();
            mSource.Name = item.name;
            mSource.Source = "iHeartRadio";
            mSource.SearchUrl = String.format(IHeartUrls.getLiveStationInfoUrl(), item.stationId);
            mSource.isRadio = false;
            mSource.Quality = "0";
            mSource.hasMedia = false;
            mSource.toneid = 6;
            presetStation(mSource);
        } else if(item.kind.contains("CR")) {
            SourceItemBase mSource = new SourceItemBase();
            mSource.Name = item.name;
            mSource.Source = "iHeartRadio";
            mSource.SearchUrl = String.format(IHeartUrls.getCreateArtistStationUrl(), item.radioId);
            mSource.isRadio = true;
            mSource.Quality = "0";
            mSource.hasMedia = false;
            mSource.toneid = 6;
            presetStation(mSource);
        } else if(item.kind.contains("CT")) {
            SourceItemBase mSource = new SourceItemBase();
            mSource.Name = item.name;
            mSource.Source = "iHeartRadio";
            mSource.SearchUrl = String.format(IHeartUrls.getCreateShowStationUrl(), item.radioId, "");
            mSource.isRadio = true;
            mSource.Quality = "0";
            mSource.hasMedia = false;
            mSource.toneid = 6;
            presetStation(mSource);
        }
    }

    // 检查当前是否在播放该音乐
    protected boolean isCurrentStation(String id) {
        // This is true only when there is a last device, its DLNA track source is iHeartRadio, and
        // its album info is an IHeartRadioAlbumInfo whose StationID equals id.
        if(WAApplication.instance.lastDevice == null) return false;
        DeviceInfoExt devInfoExt = WAApplication.instance.lastDevice.devInfoExt;
        String trackSource = devInfoExt.getDlnaTrackSource();
        if (SourceChecker.isIHeartRadio(trackSource)) {
            IHeartRadioAlbumInfo albumInfo = (devInfoExt.albumInfo instanceof IHeartRadioAlbumInfo) ? (IHeartRadioAlbumInfo)devInfoExt.albumInfo : null;
            return albumInfo != null && albumInfo.StationID.equals(id);
        }
        return false;
    }

    protected void showExplicitDialog(String title, String message, String catext, String ortext) {
        // A dialog that is still showing is dismissed and dropped first, so at most one of these
        // dialogs is on screen.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }

        dialog = new MessageDialog(getActivity(), R.style.CustomDialog);
        dialog.show();
        dialog.setTitleText(title);
        dialog.setMessage(message);
        dialog.setCancelText(catext);
        dialog.setOptionText(ortext);
        dialog.setButtonsVisible(true);

        // Touching outside does not close the dialog. Cancel only dismisses it, while the option
        // button first adds IHeartRadioFragment into R.id.vfrag and then dismisses.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setListener(new MessageDialog.MessageDialogListener() {
            @Override
            public void clickCancel() {
                dialog.dismiss();
            }

            @Override
            public void clickOption() {
                IHeartRadioFragment frag = new IHeartRadioFragment();
                IHeartRadioBaseFragment.addFragment(getActivity(), R.id.vfrag, frag, true);
                dialog.dismiss();
            }
        });

    }

    private void presetStation(SourceItemBase item) {
        // The source is sent to the last device with toneid as its preset key, so 6 becomes "6".
        // On success, the name is saved and message 1 moves the mark. A failure only shows a toast
        // and writes a log line.
        DeviceService.sendPreset(WAApplication.instance.lastDevice, item.toneid + "", item,
                new EmptyResultCallback() {
                    @Override
                    public void onSuccess(Object o) {
                        super.onSuccess(o);

                        // The name is saved before message 1 is posted. openAlbum matches rows
                        // against this name, so later visibility changes and list updates keep the
                        // same row checked.
                        AlarmTimeUtils.defaultSourceItem.Name = item.Name;
                        Message msg = Message.obtain();
                        msg.what = 1;
                        handler.sendMessage(msg);

                        WAApplication.instance.showToast(getActivity(), true, SkinStrings.getString("Success"));
                        AppLogger.info("MUZO-UI", "preset iheart recently success.");
                    }

                    @Override
                    public void onFailure(Exception e) {
                        super.onFailure(e);
                        WAApplication.instance.showToast(getActivity(), true, SkinStrings.getString("Fail"));
                        AppLogger.info("MUZO-UI", "preset iheart recently failure: " + e.getMessage());
                    }
                }
        );
    }

    /**
     * This method is left empty, so the theme step in onCreateView changes nothing on this page.
     */
    @Override
    public void refreshTheme() {

    }

    /**
     * Blanks are filled from the IHeartRadioApi caches only, with no request made; loadItemInfo
     * later asks for whatever is still missing. LR rows fill name and sublabel by stationId. CR
     * rows of subtype ARTIST or TRACK, and CT rows, fill only the sublabel by radioId. CR rows of
     * subtype MOOD are skipped.
     */
    private void refreshItemNames() {
        if(items == null || items.size() == 0) return;
        for(int i = 0; i < items.size(); i++) {
            IHeartItem item = items.get(i);
            if(item == null) continue;

            if(item.kind.contains("LR")) {
                if(StringUtils2.isBlank(item.name)) {
                    String name = IHeartRadioApi.getCachedLiveStationName(item.stationId);
                    if (name != null && name.length() > 0) {
                        item.name = name;
                    }
                }
                if(StringUtils2.isBlank(item.subLabel)) {
                    String desc = IHeartRadioApi.getCachedLiveStationSublabel(item.stationId);
                    if (desc != null && desc.length() > 0) {
                        item.subLabel = desc;
                    }
                }
                items.set(i, item);
            } else if(item.kind.contains("CR")) {
                if (item.subType.contains("MOOD")) {
                    continue;
                }

                if (item.subType.contains("ARTIST") || item.subType.contains("TRACK")) {
                    if(item.subLabel == null || item.subLabel.length() <= 0) {
                        String desc = IHeartRadioApi.getCachedArtistSublabel(item.radioId);
                        if (!StringUtils2.isBlank(desc)) {
                            item.subLabel = desc;
                            items.set(i, item);
                        }
                    }
                }
            } else if(item.kind.contains("CT")) {
                if(item.subLabel == null || item.subLabel.length() <= 0) {
                    String desc = IHeartRadioApi.getCachedPodcastSublabel(item.radioId);
                    if (!StringUtils2.isBlank(desc)) {
                        item.subLabel = desc;
                        items.set(i, item);
                    }
                }
            }
        }
    }

    /**
     * For every row that is still blank, one lookup is requested. Each kind's callback object is
     * created once and reused, and its result carries the id, so the update method can find every
     * row with that id.
     */
    private void loadItemInfo() {
        if(items == null || items.size() == 0) return;
        for(int i = 0; i < items.size(); i++) {
            IHeartItem item = items.get(i);
            if(item == null) continue;

            if(item.kind.contains("LR")) {
                if(StringUtils2.isBlank(item.name) || StringUtils2.isBlank(item.subLabel)) {
                    if(stationCallback == null) stationCallback = new StationMapCallback();
                    IHeartRadioApi.getLiveStation(item.stationId, false, stationCallback);
                }
            } else if(item.kind.contains("CR")) {
                if (item.subType.contains("MOOD")) {
                    continue;
                }

                if (item.subType.contains("ARTIST") || item.subType.contains("TRACK")) {
                    if (StringUtils2.isBlank(item.subLabel)) {
                        if (artistCallback == null) artistCallback = new ArtistInfoCallback();
                        IHeartRadioApi.getArtistSublabel(item.radioId, false, artistCallback);
                    }
                }
            } else if(item.kind.contains("CT")) {
                if(StringUtils2.isBlank(item.subLabel)) {
                    if(trackCallback == null) trackCallback = new TrackInfoCallback();
                    IHeartRadioApi.getPodcastSublabel(item.radioId, false, trackCallback);
                }
            }
        }
    }

    /**
     * Rows whose subType contains ARTIST or TRACK and whose radioId matches get the new text;
     * blank text is ignored. Afterward, openAlbum recomputes the mark and the adapter receives the
     * whole list again.
     */
    private void updateArtistInfo(String radio_id, String info) {
        if(items == null || items.size() == 0) return;
        if(StringUtils2.isBlank(info)) return;
        for(int i = 0; i < items.size(); i++) {
            IHeartItem item = items.get(i);
            if (item.subType != null && (item.subType.contains("ARTIST") || item.subType.contains("TRACK"))) {
                if(item.radioId.equals(radio_id)) {
                    item.subLabel = info;
                    items.set(i, item);
                }
            }
        }
        openAlbum();
        adapter.setItems(items);
    }


    /**
     * The map is applied to every LR row whose stationId matches, and then the mark is recomputed
     * and the list is rebound.
     */
    private void updateStationInfo(String station_id, Map<String,String> info) {
        if(items == null || items.size() == 0) return;
        // The station's description is taken from the map as given and may be null if its key is
        // absent. A missing name keeps the item's current name.
        if(info == null || info.size() == 0) return;
        for(int i = 0; i < items.size(); i++) {
            IHeartItem item = items.get(i);
            if(item.kind.contains("LR")) {
                if(item.stationId.equals(station_id)) {
                    String name = info.get("name");
                    String desc = info.get("description");
                    if (name != null) item.name = name;
                    item.subLabel = desc;
                    items.set(i, item);
                }
            }
        }
        openAlbum();
        adapter.setItems(items);
    }

    /**
     * Podcast sublabels go to CT rows with a matching radioId; blank text is ignored, as in
     * updateArtistInfo.
     */
    private void updateTrackInfo(String radio_id, String info) {
        if(items == null || items.size() == 0) return;
        if(StringUtils2.isBlank(info)) return;
        for(int i = 0; i < items.size(); i++) {
            IHeartItem item = items.get(i);
            if(item.kind.contains("CT")) {
                if(item.radioId.equals(radio_id)) {
                    item.subLabel = info;
                    items.set(i, item);
                }
            }
        }
        openAlbum();
        adapter.setItems(items);
    }


    class RecentListCallback implements IHeartRadioApi.ListCallback<IHeartItem> {
        @Override
        public void onResult(List<IHeartItem> data, boolean cached) {
            // An empty or null result resets both positions through openAlbum, then clears the
            // adapter and sets items to null.
            if(data == null || data.size() == 0) {
                openAlbum();
                adapter.setItems(null);
                items = null;
                return;
            }
            items = data;
            refreshItemNames();
            openAlbum();
            adapter.setItems(items);
            // Per-row lookups start only for a fresh result, not a cached one. By this point
            // refreshItemNames has already filled in whatever the caches hold.
            if(!cached)
                loadItemInfo();
            adapter.notifyDataSetChanged();
        }

        @Override
        public void onError(Throwable ex) {
            AppLogger.info("MUZO-UI", "获取iheart最近播放失败 : " + ex.getMessage());
            // An error only logs and shows a toast; the rows already on screen are kept.
            WAApplication.instance.showToast(getActivity(), true, SkinStrings.getString("iheart_radio_loadfail"));
        }
    }

    class StationMapCallback implements IHeartRadioApi.KeyedResultCallback<Map<String,String>> {
        @Override
        public void onResult(String key, Map<String, String> data, boolean cached) {
            updateStationInfo(key, data);
        }

        /**
         * A failed lookup for a single row is ignored, so that row keeps its blanks until the next
         * fresh result.
         */
        @Override
        public void onError(Throwable ex, String key) {

        }
    }

    TrackInfoCallback trackCallback = null;
    class TrackInfoCallback implements IHeartRadioApi.KeyedResultCallback<String> {
        @Override
        public void onResult(String key, String data, boolean cached) {
            updateTrackInfo(key, data);
        }

        @Override
        public void onError(Throwable ex, String key) {

        }
    }

    ArtistInfoCallback artistCallback = null;
    class ArtistInfoCallback implements IHeartRadioApi.KeyedResultCallback<String> {
        @Override
        public void onResult(String key, String data, boolean cached) {
            updateArtistInfo(key, data);
        }

        @Override
        public void onError(Throwable ex, String key) {

        }
    }

    /**
     * 初始播放状态
     */
    private void openAlbum() {
        selectedPosition = -1;
        playingPosition = -1;

        if (items != null && items.size() > 0) {
            int size = items.size();
            for (int i = 0; i < size; i++) {
                IHeartItem album = items.get(i);
                // Rows with a blank subType are skipped and keep their current selected flag.
                if(StringUtils2.isBlank(album.subType)) continue;
                album.selected = false;
                String name = AlarmTimeUtils.defaultSourceItem.Name;
                name = DialogTextUtils.stripQuotes(name);
                // The first row whose name occurs inside the saved name, after quotes are
                // stripped, becomes both selected and playing. For example, a saved name "Hits
                // 101" matches a row named "Hits". Rows after that match are still cleared but
                // never marked.
                if (playingPosition < 0 && name.contains(album.name)) {
                    album.selected = true;
                    selectedPosition = i;
                    playingPosition = i;
                }
            }
        }
    }
}
