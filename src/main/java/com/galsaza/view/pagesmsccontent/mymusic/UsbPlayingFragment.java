/*
 * Lists the tracks of the USB disk play queue and lets the user play one or open the more menu for
 * it. Tracks come from setTracks or from the saved "trackList" state; when both are absent,
 * onActivityCreated fetches the device's current queue with browseCurrentQueue, tags each track
 * "USBDiskQueue" and fills the adapter. Tapping a row plays the device queue "USBDiskQueue" from
 * that position. onCreateView reuses one root view across calls, and a TYPE_FRAGMENT_HIDE menu
 * message redraws the list.
 */
package com.galsaza.view.pagesmsccontent.mymusic;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.skin.SkinStrings;
import com.galsaza.adapter.AlbumInfoAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.qasplayer.R;
import com.galsaza.service.DeviceService;
import com.galsaza.service.PlaybackService;
import com.galsaza.utils.ViewUtils2;
import com.galsaza.view.pagesmsccontent.FragmentUtils;

import java.io.Serializable;
import java.util.List;
import java.util.Observable;

import org.teleal.cling.support.playqueue.callback.browsequeue.current.SourceCurrentQueueItem;

public class UsbPlayingFragment extends MyMusicBaseFragment {
    View rootView;
    ListView listView;
    AlbumInfoAdapter adapter;
    View headerView;
    private Button backButton, moreButton;
    TextView titleView = null;
    /**
     * Tracks supplied by the caller; when still null at onActivityCreated, the queue is fetched
     * from the device.
     */
    List<AlbumInfo> tracks = null;
    /**
     * Bound to the looper of the thread that creates the fragment; the queue callbacks post
     * adapter and dialog changes through it.
     */
    Handler handler = new Handler();

    private Resources resources = null;

    public void setTracks(List<AlbumInfo> tracks) {
        this.tracks = tracks;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            // A missing key gives null here, which makes onActivityCreated fetch the queue.
            tracks = (List<AlbumInfo>) savedInstanceState.getSerializable("trackList");
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The inflated root is kept across calls; a reused root is first detached from its old
        // parent because a view can have only one parent. initViews then runs again and creates a
        // new adapter each time.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_music_folder_playing_details, null);
        } else {
            if (rootView.getParent() != null) {
                ViewGroup parent = (ViewGroup) rootView.getParent();
                parent.removeView(rootView);
            }
        }
        initViews();
        bindListeners();
        onShow();
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Caller-supplied tracks are shown as given, without the "USBDiskQueue" tag that fetched
        // tracks receive.
        if (tracks != null) {
            adapter.setAlbums(tracks);
            adapter.notifyDataSetChanged();
        } else {
            loadQueue();
        }
    }

    private void loadQueue() {
        DeviceService currentDevice = WAApplication.instance.getUartClient();
        // Without a device client the method returns before any loading dialog opens, leaving the
        // list empty.
        if (currentDevice == null)
            return;
        WAApplication.instance.toggleLoadingDialog(getActivity(),
                true, SkinStrings.getString("mymusic_Loading____"));
        currentDevice.browseCurrentQueue(new DeviceService.QueueCallback() {
            @Override
            public void onSuccess(SourceCurrentQueueItem queue) {
                List<AlbumInfo> albums = queue.tracksList;
                // An empty queue dismisses the loading dialog that was opened above and returns.
                if (albums == null || albums.size() == 0) {
                    dismissLoadingDialog();
                    return;
                }
                // Marks each fetched track with "USBDiskQueue" as its sourceType.
                for (AlbumInfo entry : albums) {
                    entry.sourceType = "USBDiskQueue";
                }
                adapter.setAlbums(albums);
                // The list redraw and the dialog dismissal run together in one task posted through
                // handler.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        adapter.notifyDataSetChanged();
                        WAApplication.instance.toggleLoadingDialog(UsbPlayingFragment.this.getActivity(), false, null);
                    }
                });
            }

            @Override
            public void onFailure(Throwable error) {
                // On failure the dialog is dismissed through handler and a failure toast is shown;
                // the list keeps its previous contents.
                dismissLoadingDialog();
                WAApplication.instance.showToast(getActivity(), true, SkinStrings.getString("content_Fail"));
            }
        });
    }

    /**
     * Posts the dismissal through handler instead of calling it directly from the queue callback.
     */
    private void dismissLoadingDialog() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                WAApplication.instance.toggleLoadingDialog(UsbPlayingFragment.this.getActivity(), false, null);
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void initViews() {
        resources = WAApplication.instance.getResources();
        headerView = rootView.findViewById(R.id.vheader);
        listView = (ListView) rootView.findViewById(R.id.vlist);
        backButton = (Button) rootView.findViewById(R.id.vback);
        moreButton = (Button) rootView.findViewById(R.id.vmore);
        moreButton.setVisibility(View.INVISIBLE);
        initPageView(rootView);
        adapter = new AlbumInfoAdapter(getActivity());
        adapter.setViewMoreType(AlbumInfoAdapter.ViewMoreType.TYPE_INVISIBLE);
        listView.setAdapter(adapter);
        titleView = (TextView) rootView.findViewById(R.id.vtitle);
        titleView.setText(SkinStrings.getString("mymusic_USB_Disk").toUpperCase());
    }

    @Override
    public void onPageLeave() {
        super.onPageLeave();
        // Removes the album the more menu last selected from the shown list each time the page is
        // left; if that album is not in the list, List.remove leaves it unchanged.
        adapter.getAlbums().remove(moreMenu.selectedAlbum);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void bindListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                FragmentUtils.popBackStack(getActivity());
            }
        });

        adapter.setMoreClickListener(new AlbumInfoAdapter.MoreClickListener() {
            @Override
            public void onMoreClick(int pos, List<AlbumInfo> albums) {
                setMoreItems(albums, pos);
                setDeleteOptionVisible(false);
                refreshMoreOptions();
                setArtistOptionVisible(true);
                // The album option shows only for a non-blank album name: "  " trims to length 0
                // and hides it, as does null.
                if (albums.get(pos).album == null || albums.get(pos).album.trim().length() == 0) {
                    setAlbumOptionVisible(false);
                } else {
                    setAlbumOptionVisible(true);
                }
                showMoreMenu(listView);
            }
        });

        adapter.setItemClickListener(new AlbumInfoAdapter.ItemClickListener() {
            @Override
            public void onItemClick(int position, List<AlbumInfo> albums) {
                // Playback is started by position in the device's "USBDiskQueue" queue; the
                // AlbumInfo objects in albums are not sent.
                PlaybackService.playQueue("USBDiskQueue", position);
                openPlayer();
            }
        });
    }

    @Override
    public void onShow() {
        ViewUtils2.refreshViews((ViewGroup) rootView);
        refreshLayout();
    }

    private void refreshLayout() {
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // tracks is saved as given; a null value restores as null and leads to a fresh queue load.
        outState.putSerializable("trackList", (Serializable) tracks);
    }

    @Override
    public void update(Observable observable, final Object data) {
        super.update(observable, data);

        if (data == null) {
            return;
        }

        if (data instanceof MessageMenuObject) {
            MessageMenuObject mObject = (MessageMenuObject) data;
            // Only the fragment-hide menu message is handled, and it redraws the list through
            // handler.
            if (mObject.getType().equals(MessageMenuType.TYPE_FRAGMENT_HIDE)) {
                if (handler != null) {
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
    }
}
