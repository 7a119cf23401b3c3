/*
 * Shows one level of an internet radio directory: a title taken from the browsed item, a list of
 * folders and stations, and a label for empty results. A caller sets the browsed item and the mode
 * flags before the fragment is shown. Once the activity is created, the rows come either straight
 * from a classify item's current list or from a network request whose result arrives in
 * dataCallback, is filtered, and is posted to the handler's thread by showItems. The folder
 * listener pushes a new instance of this fragment for the tapped folder, and the station listener
 * saves the tapped station as a preset.
 */
package com.galsaza.view.pagesmsccontent.vtuner;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.pulltolist.pulltorefresh.PullToRefreshLayout;
import com.skin.SkinStrings;
import com.galsaza.action.vtuner.VTunerCallback;
import com.galsaza.action.vtuner.VTunerRequest;
import com.galsaza.action.vtuner.VTunerUrls;
import com.galsaza.adapter.vtuner.VTunerListAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.PresetModeItem;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.model.vtuner.VTunerBaseItem;
import com.galsaza.model.vtuner.VTunerClassifyItem;
import com.galsaza.model.vtuner.VTunerDirItem;
import com.galsaza.model.vtuner.VTunerStationItem;
import com.galsaza.model.vtuner.VTunerTokerItem;
import com.galsaza.qasplayer.R;
import com.galsaza.service.PlaybackService;
import com.galsaza.utils.InputMethodLeakFixer;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.PresetFragment;
import com.galsaza.view.pagesmsccontent.preset.PresetManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;
import org.teleal.cling.support.playqueue.callback.util.TrackMetadata;

public class VTunerBrowseFragment extends PresetFragment {
    private TextView titleText = null;
    private TextView emptyText = null;
    private Button backButton = null;
    private Button moreButton = null;
    private Resources resources = null;
    private VTunerListAdapter adapter = null;
    private ListView listView = null;
    private PullToRefreshLayout refreshLayout = null;
    /**
     * Created with the looper of the thread that constructs the fragment. showItems and update
     * post list changes through it and return early if it is null.
     */
    Handler handler = new Handler();
    /**
     * The last list shown. onError shows it again, so a failed request keeps the previous rows,
     * which are empty on the first load.
     */
    private List<VTunerBaseItem> items = new ArrayList<>();

    /**
     * setArguments replaces this and may set it to null. It is read only in classify mode without
     * load-more.
     */
    private VTunerClassifyItem classifyItem = new VTunerClassifyItem();
    private VTunerBaseItem browseItem = null;
    /**
     * classifyMode true with loadMore false means the rows come from classifyItem and no request
     * is made. Every other combination of the two flags starts a request.
     */
    private boolean classifyMode = false;
    private boolean loadMore = false;
    private String category = "";

    public void setBrowseItem(VTunerBaseItem item) {
        this.browseItem = item;
    }

    /**
     * Must be called before onActivityCreated, which reads these flags to choose between showing
     * the classify list and making a request.
     */
    public void setArguments(boolean classifyMode, boolean loadMore, String category, VTunerClassifyItem cItem) {
        this.classifyMode = classifyMode;
        this.loadMore = loadMore;
        this.category = category;
        this.classifyItem = cItem;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        InputMethodLeakFixer.clearInputMethodReferences(getActivity());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Both branches show the loading dialog. It is hidden when dataCallback reports back or
        // when the task posted by showItems runs.
        if (classifyMode && !loadMore) {
            WAApplication.instance.toggleLoadingDialog(getActivity(), true, SkinStrings.getString("vtuner_Loading____"));
            // Shows the classify item's current list directly without a network request.
            // classifyItem must not be null on this path.
            showItems(classifyItem.mCurrList);
        } else {
            WAApplication.instance.toggleLoadingDialog(getActivity(), true, SkinStrings.getString("vtuner_Loading____"));
            initIHeartRadioOptions();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void initViews() {
        resources = WAApplication.instance.getResources();
        emptyText = (TextView) rootView.findViewById(R.id.id_emptylabel);
        titleText = (TextView) rootView.findViewById(R.id.vtitle);
        backButton = (Button) rootView.findViewById(R.id.vback);
        moreButton = (Button) rootView.findViewById(R.id.vmore);
        moreButton.setVisibility(View.GONE);

        initPageView(rootView);

        // The title comes from the browsed item. A Dir item takes its classify name or its folder
        // title, depending on its class. Any other type is cast to a station, so a non-Dir item
        // that is not a station throws ClassCastException.
        if (browseItem != null) {
            if (browseItem.ItemType.equals("Dir")) {
                if (browseItem instanceof VTunerClassifyItem) {
                    titleText.setText(((VTunerClassifyItem) browseItem).strClassifyName.toUpperCase());
                } else if (browseItem instanceof VTunerDirItem) {
                    titleText.setText(((VTunerDirItem) browseItem).Title.toUpperCase());
                }
            } else {
                titleText.setText(((VTunerStationItem) browseItem).StationName.toUpperCase());
            }
        }
        // The empty label starts hidden. showItems reveals it when a load gives no rows.
        emptyText.setText(SkinStrings.getString("vtuner_NO_Result"));
        emptyText.setVisibility(View.GONE);

        refreshLayout = (PullToRefreshLayout) rootView.findViewById(R.id.refresh_view);
        listView = (ListView) rootView.findViewById(R.id.vlist);

        // The adapter must exist before bindListeners registers its listeners, and before showItems,
        // which returns early while the adapter is null.
        adapter = new VTunerListAdapter(getActivity());
        listView.setAdapter(adapter);

    }

    @Override
    public void bindListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentNavigator.popBackStack(getActivity());
            }
        });

        refreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                // Both pull gestures are finished at once without reloading, so pulling does not
                // fetch new rows.
                pullToRefreshLayout.refreshCompleted();
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                pullToRefreshLayout.loadmoreCompleted();
            }
        });

        adapter.setOnStationClickListener(new VTunerListAdapter.OnStationClickListener() {
            @Override
            public void onStationClick(int position, VTunerBaseItem item) {
                // This listener saves the station as a preset; it does not play it.
                playPreset(item);
            }
        });

        adapter.setOnDirClickListener(new VTunerListAdapter.OnDirClickListener() {
            @Override
            public void onDirClick(int position, VTunerBaseItem item) {
                // A folder opens a new instance of this fragment with load-more on, so the new
                // page makes its own request. If the current item is neither a classify item nor a
                // folder item, the new page gets no item, its request returns early, and no rows
                // are loaded.
                if (item.ItemType.equals("Dir")) {
                    VTunerBrowseFragment browse = new VTunerBrowseFragment();
                    if (browseItem instanceof VTunerClassifyItem) {
                        browse.setBrowseItem(item);
                        browse.setArguments(false, true, "", null);
                    } else if (browseItem instanceof VTunerDirItem) {
                        browse.setBrowseItem(item);
                        browse.setArguments(false, true, "", null);
                    }
                    // The new page is added to the back stack, so the back button's popBackStack
                    // returns to this page.
                    FragmentNavigator.addFragment(getActivity(),R.id.vfrag,browse,true);
                } else if (item.ItemType.equals("Station")) {
                    playStationNow(item);
                }
            }
        });

        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VTunerSettingsFragment fragment = new VTunerSettingsFragment();
                FragmentNavigator.addFragment(getActivity(),R.id.vfrag,fragment,true);
            }
        });
    }

    /**
     * Plays one station as a single-entry radio queue. If the station cannot be converted to an
     * album, nothing is played.
     */
    private void playStationNow(VTunerBaseItem item) {
        onActivityActionF();
        List<AlbumInfo> albumList = new ArrayList<>();
        AlbumInfo album = VTunerStationItem.covert2AlbumInfo((VTunerStationItem) item);
        if (album == null){
            return;
        }
        albumList.add(album);
        SourceItemBase source = new SourceItemBase();
        source.Name = album.title;
        source.Source = "vTuner";
        source.SearchUrl = "";
        source.isRadio = true;
        // Index 0 starts the only entry in the list.
        PlaybackService.playList(source, albumList, 0);
    }

    /**
     * Builds a preset from the station's title, art, stream URL and metadata, with the paging
     * fields set to zero and the album list left null, then hands it to a new PresetManager. The
     * item must be a station for the cast to succeed.
     */
    private void playPreset(VTunerBaseItem item) {
        AlbumInfo album = VTunerStationItem.covert2AlbumInfo((VTunerStationItem) item);
        String metadata = TrackMetadata.toDidl(album, true);
        PresetModeItem preset = new PresetModeItem();
        preset.activity = getActivity();
        preset.parent = rootView;
        preset.search_id = 0;
        preset.searchUrl = "";
        preset.title = album.title;
        preset.search_page = 0;
        preset.page_count = 0;
        preset.strImgUrl = album.albumArtURI;
        preset.albumlist = null;
        preset.queueName = album.title;
        preset.sourceType = "vTuner";
        preset.Url = album.playUri;
        preset.Metadata = metadata;
        preset.isRadio = true;
        PresetManager presetManager = new PresetManager();
        presetManager.addPreset(preset);
    }

    @Override
    public void applyTheme() {
        applyLoadingState(true);
        initDeezerOptions();
    }

    /**
     * Requests only for a browsed item of type Dir; a null item or an empty type returns at once.
     * Each branch appends the token item's initialize value as the mac parameter. The two unpaged
     * directory URLs get nothing more. Every other folder URL U becomes
     * U&mac=T&startitems=1&enditems=10000&fver=3, which asks for items 1 to 10000.
     */
    private void initIHeartRadioOptions(){
        if (browseItem == null || TextUtils.isEmpty(browseItem.ItemType)){
            return;
        }
        if (browseItem.ItemType.equals("Dir")){
            if (((VTunerDirItem) browseItem).UrlDir.equals(VTunerUrls.getPrimaryUnpagedUrl())){
                VTunerRequest.requestList(((VTunerDirItem) browseItem).UrlDir + "&mac=" + VTunerTokerItem.getInstance().vTuner_initialize(), dataCallback);
            } else if (((VTunerDirItem) browseItem).UrlDir.equals(VTunerUrls.getSecondaryUnpagedUrl())){
                String url = ((VTunerDirItem) browseItem).UrlDir + "&mac=" + VTunerTokerItem.getInstance().vTuner_initialize();
                VTunerRequest.requestList(url, dataCallback);
            } else {
                VTunerRequest.requestList(((VTunerDirItem) browseItem).UrlDir + "&mac=" + VTunerTokerItem.getInstance().vTuner_initialize() + "&startitems=1&enditems=10000&fver=3", dataCallback);
            }


        }
    }

    /**
     * Returns a new list holding the same item objects, so changing the result does not change the
     * list passed in. Null or empty input gives an empty list.
     */
    private List<VTunerBaseItem> copyItems(List<VTunerBaseItem> items){
        List<VTunerBaseItem> list = new ArrayList<>();
        if (items != null && items.size() > 0){
            list.addAll(items);
            return list;
        }
        return list;
    }

    /**
     * Keeps every station and every folder whose title does not contain Podcasts (case-sensitive),
     * and drops nulls and all other types while keeping the input order. For example, folders
     * Music and Podcasts Top plus one station give Music and the station.
     */
    private List<VTunerBaseItem> filterItems(List<VTunerBaseItem> items){
        List<VTunerBaseItem> list = new ArrayList<>();
        if (items != null && items.size() > 0){
            int size = items.size();
            for (int i = 0; i< size; i++){
                VTunerBaseItem item = items.get(i);
                if (item != null){
                    if (item.ItemType.equals("Dir")){
                        if (!((VTunerDirItem)item).Title.contains("Podcasts")){
                            list.add(item);
                        }
                    } else if (item.ItemType.equals("Station")){
                        list.add(item);
                    }
                }
            }
            return list;
        }
        return list;
    }

    /**
     * Calls made while the handler or the adapter is null are dropped. The update itself runs
     * later on the handler's thread.
     */
    private void showItems(final List<VTunerBaseItem> newItems){
        if(handler == null){
            return;
        }
        if (adapter ==null){
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Hides the loading dialog that onActivityCreated showed.
                WAApplication.instance.toggleLoadingDialog(getActivity(), false, null);
                if ((newItems != null) && (newItems.size() > 0)){
                    emptyText.setVisibility(View.GONE);
                } else {
                    emptyText.setVisibility(View.VISIBLE);
                }
                // The list is stored by reference, so a later onError shows this same list again.
                items = newItems;
                adapter.setItems(items);
                adapter.notifyDataSetChanged();
            }
        });
    }

    VTunerCallback dataCallback = new VTunerCallback() {
        @Override
        public void onDataLoaded(List<VTunerBaseItem> items) {
            WAApplication.instance.toggleLoadingDialog(getActivity(), false, null);
            List<VTunerBaseItem> newItems = filterItems(items);
            // In classify mode, the filtered rows are first copied into a new list; in both cases
            // the rows shown are the filtered ones.
            if (classifyMode){
                List<VTunerBaseItem> allItems = copyItems(newItems);
                showItems(allItems);
            } else {
                showItems(newItems);
            }
        }

        @Override
        public void onError(Throwable throwable) {
            WAApplication.instance.toggleLoadingDialog(getActivity(), false, null);
            // On failure, the current rows are posted again. This hides the loading dialog and
            // shows the empty label if there are no rows.
            showItems(items);
        }
    };

    @Override
    public void update(Observable observable, Object data) {
        super.update(observable, data);
        if (!(data instanceof MessageMenuObject)) {
            return;
        }
        MessageMenuObject obj = (MessageMenuObject) data;
        if (obj.getType() != MessageMenuType.TYPE_FRAGMENT_HIDE) {
            return;
        }
        if (handler == null) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (classifyMode && !loadMore) {
                } else {
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        });
    }

    private void initDeezerOptions() {

    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.frag_tab_vtuner_main;
    }

    @Override
    public boolean isFeatureEnabled() {
        return false;
    }

}
