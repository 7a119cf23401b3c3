/*
 * Shows one level of a UPnP media server's ContentDirectory as a paged list, and lets the user
 * open sub-containers, play tracks or pick them for an alarm. A main-looper handler drives
 * loading: message 1 calls loadPage with the current parentItem and pageIndex. The browse callback
 * filters the returned entries in addItems and appends them to the shared items list, and message
 * 2 then rebuilds the adapter from that whole list. The device must be given with setDevice before
 * loading; setParentItem and setTitle are optional, and a null parentItem means the server root.
 * Each opened container is pushed as a new instance of this fragment that uses the same device.
 */
package com.galsaza.view.pagesmsccontent.mymusic;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.pulltolist.pulltorefresh.PullToRefreshLayout;
import com.skin.SkinStrings;
import com.galsaza.action.log.AppLogger;
import com.galsaza.action.skin.SkinInstaller;
import com.galsaza.adapter.DeviceServerDetailsMultiXAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.DidlEntry;
import com.galsaza.model.SourceAlbumPair;
import com.galsaza.model.values.NamedValue;
import com.galsaza.qasplayer.R;
import com.galsaza.service.PlaybackService;
import com.galsaza.utils.StringUtils2;
import com.galsaza.utils.ViewUtils2;
import com.galsaza.view.alarm.AlarmMusicSelectActivity;
import com.galsaza.view.pagesmsccontent.FragmentUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

import org.teleal.cling.android.AndroidUpnpService;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.message.UpnpResponse;
import org.teleal.cling.model.meta.Device;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.model.types.UDAServiceType;
import org.teleal.cling.support.contentdirectory.browse.ContentBrowseActionCallback;
import org.teleal.cling.support.model.container.Container;
import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;
import org.lanvalia.mediaserver.utils.DIDLContentScanner;

public class MusicRemoteDetailsFragment extends MyMusicBaseFragment {
    View headerView;
    Button backButton, moreButton;
    Device device;
    String title = "";
    private ImageView selectLineView = null;
    TextView titleView = null;
    /**
     * Set true in onCreate; onShow copies title into the header only once this is true.
     */
    private boolean titleReady = false;

    DeviceServerDetailsMultiXAdapter adapter;
    // 1: load the current page, 2: show the collected items
    Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // loadPage reads parentItem and pageIndex when the message is handled, so a pageIndex
            // increment made before sending decides which page is fetched.
            if (msg.what == 1) {
                loadPage(parentItem, pageIndex);
            } else if (msg.what == 2) {
                // The adapter is cleared and refilled from the full items list, so it always shows
                // every page loaded so far; doing this here keeps adapter changes on the main
                // thread.
                adapter.clear();
                adapter.addAll(items);
                adapter.notifyDataSetChanged();
            }
        }
    };

    private TextView emptyLabel = null;

    public void setParentItem(DidlEntry parentItem) {
        this.parentItem = parentItem;
    }

    /**
     * Container being listed; null selects the root built by createRootContainer.
     */
    private DidlEntry parentItem = null;
    /**
     * Accumulates the filtered entries of every page in arrival order and is never cleared in this
     * class; message 2 copies it into the adapter.
     */
    List<DidlEntry> items = new ArrayList<DidlEntry>();

    /**
     * Zero-based page number; each load-more adds one, and the browse starts at pageIndex * 50.
     */
    private int pageIndex = 0;

    public void setDevice(Device device) {
        this.device = device;
    }

    private boolean isDeviceMissing() {
        return device == null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A title given by setTitle is kept unless saved state replaces it; if the bundle lacks
        // "detailTitle", getString returns null and the header shows an empty title.
        titleReady = true;

        if (savedInstanceState != null) {
            title = savedInstanceState.getString("detailTitle");
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    private void updateTitle(boolean r) {
        String strTitle = "";
        // When StringUtils2.isEmpty reports the title empty, the header gets an empty string;
        // otherwise it gets the title in upper case, e.g. "Albums" becomes "ALBUMS".
        if (!StringUtils2.isEmpty(title)) {
            strTitle = title;
        }
        titleView.setText(strTitle.toUpperCase());
    }

    @Override
    public void initViews() {
        selectLineView = (ImageView) contentRoot.findViewById(R.id.tv_select_line);
        headerView = contentRoot.findViewById(R.id.vheader);
        backButton = (Button) contentRoot.findViewById(R.id.vback);
        titleView = (TextView) contentRoot.findViewById(R.id.vtitle);
        emptyLabel = (TextView) contentRoot.findViewById(R.id.id_emptylabel);
        moreButton = (Button) contentRoot.findViewById(R.id.vmore);
        // The header's own more button stays hidden; per-row more actions come through the adapter
        // listener bound in bindListeners.
        moreButton.setVisibility(View.INVISIBLE);
        initPageView(contentRoot);

        selectLineView.setVisibility(View.VISIBLE);
        initRefreshViews(contentRoot);
        adapter = new DeviceServerDetailsMultiXAdapter(getActivity(), android.R.layout.simple_list_item_1);
        refreshListView.setAdapter(adapter);
        emptyLabel.setText(SkinStrings.getString("mymusic_NO_Songs"));
        setLoadMoreEnabled(true);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The loading dialog opened here is dismissed by the browse callback on both success and
        // failure.
        WAApplication.instance.toggleLoadingDialog(getActivity(), true, SkinStrings.getString("vtuner_Loading____"));
        handler.sendEmptyMessage(1);
    }

    @Override
    public void bindListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                FragmentUtils.popBackStack(getActivity());
            }
        });

        pullToRefreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                // Pull-down only ends the refresh animation; it neither reloads nor resets
                // pageIndex or items.
                pullToRefreshLayout.refreshCompleted();
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                // Each load-more asks for the next block of 50; its entries are appended to items,
                // not swapped in.
                pageIndex++;
                handler.sendEmptyMessage(1);
            }
        });

        adapter.setMoreClickListener(new DeviceServerDetailsMultiXAdapter.MoreClickListener() {
            @Override
            public void onMoreClick(int pos, DidlEntry item) {
                // Only non-container rows are converted. pos indexes the full adapter list, so it
                // is mapped to the index into albums by counting the tracks before it.
                List<AlbumInfo> albums = new ArrayList<>();
                // Example: rows [container, track, container, track, track] with pos 3 give albums
                // of the three tracks and albumPos 1, which is the track shown at row 3.
                int albumPos = 0;
                int size = adapter.getCount();
                for (int i = 0; i < size; i++) {
                    DidlEntry entry = adapter.getItem(i);
                    if (!entry.isContainer()) {
                        if (i < pos) {
                            albumPos++;
                        }
                        albums.add(AlbumInfo.convertFromItem(entry.asItem()));
                    }
                }
                // playAlbums opens the shared more menu on the track list with the mapped index as
                // the selection.
                playAlbums(albumPos, albums);
            }
        });

        adapter.setRowClickListener(new DeviceServerDetailsMultiXAdapter.RowClickListener() {
            @Override
            public void onRowClick(int pos, DidlEntry item) {
                DidlEntry entry = adapter.getItem(pos);
                if (entry.isContainer()) {
                    // A container opens a new instance of this fragment on the same device, with
                    // the container as parentItem, added into R.id.vfrag.
                    MusicRemoteDetailsFragment fg = new MusicRemoteDetailsFragment();
                    fg.setParentItem(entry);
                    fg.setDevice(device);
                    // The child screen takes the container's own getTitle() value as its title.
                    fg.setTitle(entry.asContainer().getTitle());
                    FragmentUtils.addFragment(getActivity(), R.id.vfrag, fg, true);
                    FragmentUtils.placeholderAttach(getActivity(), MusicRemoteDetailsFragment.this);
                } else {
                    // The whole adapter list, containers included, is passed on, so pos stays a
                    // valid index into entries for playSourceItems.
                    List<DidlEntry> entries = new ArrayList<>();
                    int size = adapter.getCount();
                    for (int i = 0; i < size; i++) {
                        DidlEntry tmp = adapter.getItem(i);
                        entries.add(tmp);
                    }

                    // With no device set, tapping a track does nothing.
                    if (device != null) {
                        // The device's getDetails().getFriendlyName() value names the queue source.
                        // It is also the value handed back to the alarm picker.
                        String strSourceName = device.getDetails().getFriendlyName();
                        SourceItemBase sib = new SourceItemBase();
                        sib.Name = strSourceName;
                        sib.Source = "UPnPServer";
                        sib.SearchUrl = "";
                        sib.isRadio = false;

                        // Inside the alarm picker activity the list is returned as the alarm
                        // choice and no playback starts.
                        if (getActivity() instanceof AlarmMusicSelectActivity) {
                            sendToAlarmSelect(entries, strSourceName, sib);

                        } else {
                            PlaybackService.playSourceItems(sib, entries, pos);
                            openPlayer();
                        }
                    }
                }
            }
        });

    }

    /**
     * Converts the non-container entries to AlbumInfo, pairs them with the queue source and
     * returns them as a NamedValue keyed "UPnPServer" whose value is the server's friendly name.
     * The cast below requires the hosting activity to be an AlarmMusicSelectActivity, which the
     * only caller checks first.
     */
    private void sendToAlarmSelect(List<DidlEntry> entries, String strSourceName, SourceItemBase sib) {
        if (device != null) {
            List<AlbumInfo> albums = new ArrayList<>();
            for (DidlEntry entry : entries) {
                if (!entry.isContainer()) {
                    albums.add(AlbumInfo.convertFromItem(entry.asItem()));
                }
            }
            SourceAlbumPair pair = new SourceAlbumPair(sib, albums);
            NamedValue nv = new NamedValue("UPnPServer", pair);
            nv.setValue(strSourceName);
            ((AlarmMusicSelectActivity) getActivity()).returnAlbum(nv);
        }
    }

    /**
     * Loads albums into the more menu with pos as the selected index and hides delete before
     * refreshMoreOptions, then hides the artist and album options before showing the menu anchored
     * to the list.
     */
    public void playAlbums(int pos, List<AlbumInfo> albums) {
        setMoreItems(albums, pos);
        setDeleteOptionVisible(false);
        refreshMoreOptions();
        setArtistOptionVisible(false);
        setAlbumOptionVisible(false);
        showMoreMenu(refreshListView);
    }

    /**
     * Starts an asynchronous browse of one 50-entry page of item, or of the server root when item
     * is null, through the application's UPnP control point. Results arrive later in onPageLoaded
     * or failure; each early return logs which piece was absent.
     */
    private void loadPage(DidlEntry item, int pageIndex) {
        if (isDeviceMissing()) {
            stopRefreshing();
            AppLogger.log("AUDIO-UI", "Music Remote Media Server Null.");
            return;
        }

        Device msDevice = device;
        if (msDevice == null) {
            AppLogger.log("AUDIO-UI", "Music Remote device Null.");
            return;
        }

        // The browse needs the device's ContentDirectory service; a device without one sends no
        // request.
        Service service = msDevice.findService(new UDAServiceType("ContentDirectory"));
        if (service == null) {
            AppLogger.log("AUDIO-UI", "Music Remote service Null.");
            return;
        }

        AndroidUpnpService upnpService = WAApplication.instance.upnpService;

        if (upnpService == null) {
            stopRefreshing();
            AppLogger.log("AUDIO-UI", "Music Remote upnpService Null.");
            return;
        }

        // A non-null item is used through asContainer; row clicks only pass container entries as a
        // child's parentItem.
        final Container rootContainer = item == null ? createRootContainer(service) : item.asContainer();

        if (rootContainer == null) {
            // A null root, which createRootContainer gives for a service without a device, shows
            // the empty view.
            showEmptyView(contentRoot, true);
            stopRefreshing();
            AppLogger.log("AUDIO-UI", "Music Remote rootContainer Null.");
            return;
        }

        // browse 50 entries per page
        upnpService.getControlPoint().execute(new ContentBrowseActionCallback(service, pageIndex * 50, 50, rootContainer) {

            @Override
            public void onPageLoaded(ArrayList<DidlEntry> entries) {
                AppLogger.log("AUDIO-UI", "ContentBrowseActionCallbackImpl receive callback");
                WAApplication.instance.toggleLoadingDialog(getActivity(), false, null);
                stopRefreshing();
                // addItems appends to items and posts the list and empty-label updates through the
                // main-looper handler.
                addItems(entries);
            }

            @Override
            public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
                super.failure(invocation, operation, defaultMsg);
                AppLogger.log("AUDIO-UI", "ContentBrowseActionCallbackImpl failure.");
                WAApplication.instance.toggleLoadingDialog(getActivity(), false, null);
                stopRefreshing();
                // items keeps any earlier pages after a failure, so the empty label appears only
                // when nothing has loaded at all.
                updateEmptyLabel();
            }
        });
    }

    private void updateEmptyLabel() {
        // Posted to the main-looper handler so the label changes on the UI thread whichever thread
        // calls this.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (items == null || items.size() <= 0) {
                    emptyLabel.setVisibility(View.VISIBLE);
                } else {
                    emptyLabel.setVisibility(View.GONE);
                }
            }
        });
    }

    private void addItems(ArrayList<DidlEntry> entries) {
        // A null or empty page still refreshes the empty label but leaves items and the adapter
        // unchanged.
        if (entries == null || entries.size() == 0) {
            updateEmptyLabel();
            AppLogger.log("AUDIO-UI", "contentItems empty");
            return;
        }

        // keep audio containers and containers without images or videos, and all plain items
        List<DidlEntry> list = new ArrayList<>();
        for (DidlEntry c : entries) {
            if (c.isContainer()) {
                Container container = c.asContainer();
                // Container entries whose asContainer is null are dropped.
                if (container != null) {
                    boolean bAudio = DIDLContentScanner.hasAudioClass(container);
                    boolean bImage = DIDLContentScanner.hasImageClass(container);
                    boolean bVideo = DIDLContentScanner.hasVideoClass(container);
                    AppLogger.log("AUDIO-UI", "audio:" + bAudio + ",bImage:" + bImage + ",bVideo:" + bVideo);
                    // Example: a container flagged both audio and image is kept because audio is
                    // checked first, one flagged only video is dropped, and one with no flags is
                    // kept.
                    if (bAudio) {
                        list.add(c);
                    } else if (!(bImage || bVideo)) {
                        list.add(c);
                    }
                }
                continue;

            } else {
                AppLogger.log("AUDIO-UI", "ContentItem c: is not container");
                list.add(c);
            }
        }
        if (items == null) {
            items = new ArrayList<DidlEntry>();
        }

        items.addAll(list);

        updateEmptyLabel();

        // Message 2 rebuilds the adapter from the whole items list on the main thread.
        handler.sendEmptyMessage(2);
    }

    /**
     * Builds the container with id "0" used as the ContentDirectory root. It returns null when the
     * service has no getDevice() value, and the caller treats that as an empty server.
     */
    protected Container createRootContainer(Service service) {
        Container rootContainer = new Container();
        rootContainer.setId("0");
        if (service != null && service.getDevice() != null) {
            rootContainer.setTitle("Content Directory on " + service.getDevice().getDisplayString());
            return rootContainer;
        } else {
            return null;
        }
    }


    @Override
    public void onShow() {
        ViewUtils2.refreshViews((ViewGroup) contentRoot);
        if (titleReady) {
            updateTitle(true);
        }
        applyPageStyle();
    }

    private void applyPageStyle() {
        // Reapplies the content colour from config.ThemeColors to the view tree each time the page
        // is shown.
        applyThemeColor(contentRoot, config.ThemeColors.contentColor);
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public void update(Observable observable, Object o) {
        super.update(observable, o);
        // Only skin change events reach onSkinChanged, whose body in this class is empty.
        if (o instanceof SkinInstaller.SkinChangeEvent) {
            onSkinChanged();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.frag_music_remote_details_multix;
    }


    @Override
    public void onSkinChanged() {

    }


}
