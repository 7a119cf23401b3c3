/*
 * Shows the My Music landing list. Its bars are: phone songs, the selected device's USB disk or TF
 * card, home music share, up to two recent playlists, all playlists and recently played, with
 * TYPE_EMPTY filler rows between groups. buildBarItems rebuilds barItems on every onResume and on
 * each TYPE_LOC_MUSIC_BARS menu message. It fills counts from the DAOs, PhoneSongLookup and
 * DeviceListManager, then refreshes the adapter. When the device reports USB or TF storage,
 * loadUsbTracks fetches its current queue with retries. Clicks reach MyMusicBarListener, which
 * swaps in the matching fragment.
 */
package com.galsaza.view.pagesmsccontent.mymusic;

import android.Manifest;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.galsaza.action.AlbumInfoStore;
import com.galsaza.action.LastPlayedDao;
import com.galsaza.action.MusicFolderDao;
import com.galsaza.action.skin.SkinInstaller.SkinChangeEvent;
import com.galsaza.adapter.MyMusicBarAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.DeviceListManager;
import com.galsaza.model.MyMusicBarItem;
import com.galsaza.model.MyMusicBarType;
import com.galsaza.model.menuslide.MenuSlideNotifier;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.qasplayer.R;
import com.galsaza.service.DeviceService;
import com.galsaza.utils.InputMethodLeakFixer;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.mymusic.search.MyMusicPlayState;
import com.skin.SkinStrings;
import config.AppConfig;
import org.lanvalia.mediaserver.PhoneSongLookup;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

import org.teleal.cling.support.playqueue.callback.browsequeue.current.SourceCurrentQueueItem;

public class MyMusicBarFragment extends MyMusicBaseFragment
{
    View rootView;
    ListView listView;
    TextView titleView;
    Button backButton;
    Button moreButton;

    View headerView;

    MusicFolderDao playlistAction;
    AlbumInfoStore songListAction;
    LastPlayedDao recentAction;

    /**
     * The same list instance is handed to the adapter in initViews. buildBarItems clears and
     * refills it instead of replacing it, so the adapter's reference stays current.
     */
    List<MyMusicBarItem> barItems = new ArrayList<MyMusicBarItem>();
    MyMusicBarAdapter barAdapter = null;
    private Resources resources = null;
    /**
     * Static, so all instances share one Handler, bound to the looper of the thread that first
     * loads this class. Device callbacks and menu messages use it to post adapter refreshes and
     * rebuilds.
     */
    static Handler mainHandler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        playlistAction = new MusicFolderDao();
        recentAction = new LastPlayedDao();
        songListAction = new AlbumInfoStore();
        // Registered here and removed in onDestroy, so update() receives menu messages only during
        // that span.
        MenuSlideNotifier.getInstance().addObserver(this);

        // Request code 10 is the one matched in onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // Permission is not granted
            requestPermissions(
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                    10);
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        MenuSlideNotifier.getInstance().deleteObserver(this);
        InputMethodLeakFixer.clearInputMethodReferences(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        rootView = inflater.inflate(R.layout.frag_menu_mymusic_bar, null);

        // initViews must run before bindListeners, because bindListeners sets the listener on the
        // barAdapter that initViews creates.
        initViews();
        bindListeners();
        initContent();

        return rootView;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode){
            case 10:
                int result= grantResults.length > 0 ? grantResults[0] : PackageManager.PERMISSION_DENIED;
        }
    }

    @Override
    public void initViews()
    {
        resources = WAApplication.instance.getResources();

        headerView = rootView.findViewById(R.id.vheader);
        listView = (ListView)rootView.findViewById(R.id.vlist);

        titleView = (TextView) rootView.findViewById(R.id.vtitle);
        backButton = (Button) rootView.findViewById(R.id.vback);
        moreButton = (Button) rootView.findViewById(R.id.vmore);

        initPageView(rootView);

        String title = SkinStrings.getString("mymusic_My_Music");
        titleView.setText(title.toUpperCase());
        moreButton.setText(SkinStrings.getString("mymusic_Edit"));
        // The Edit button gets its label but stays hidden on this page.
        moreButton.setVisibility(View.INVISIBLE);

        barAdapter = new MyMusicBarAdapter(getActivity(), barItems);
        listView.setAdapter(barAdapter);
    }

    @Override
    public void bindListeners()
    {
        backButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v)
            {
                goBack();
            }});

        barAdapter.setListener(new MyMusicBarListener());
    }

    @Override
    public void initContent()
    {
        RelativeLayout lay = findContentLayout();
    }

    private RelativeLayout findContentLayout()
    {
        return (RelativeLayout)rootView.findViewById(R.id.vcontent);
    }

    @Override
    public void onResume()
    {

        super.onResume();
        // The bars are rebuilt each time the fragment resumes, so counts and device state are read
        // fresh.
        buildBarItems();
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
    }

    private void buildBarItems()
    {
        String str;

        str = SkinStrings.getString("content_Phone");
        // This default storage bar is used as is when no device is selected. Otherwise it may be
        // replaced below.
        MyMusicBarItem phoneItem = new MyMusicBarItem(MyMusicBarType.TYPE_LOCAL_PHONE, str, R.drawable.icon_mymusic_phone , "icon_mymusic_phone");

        str = SkinStrings.getString("mymusic_USB_Disk");
        MyMusicBarItem tfItem = new MyMusicBarItem(MyMusicBarType.TYPE_USB_DISK, str, R.drawable.icon_mymusic_usb , "icon_mymusic_usb");

        str = SkinStrings.getString("mymusic_Home_Music_Share");
        // Despite its name, usbItem holds the TYPE_WLAN home-music-share bar.
        MyMusicBarItem usbItem= new MyMusicBarItem(MyMusicBarType.TYPE_WLAN, str, R.drawable.icon_mymusic_wlan , "icon_mymusic_wlan");

        MyMusicBarItem more1Item= new MyMusicBarItem(MyMusicBarType.TYPE_EMPTY, "", R.drawable.icon_local_more_n, "icon_local_more_n");

        str = SkinStrings.getString("mymusic_My_Playlists");
        // Both playlist slots start with the same placeholder label. Their barName is overwritten
        // below from the recent folder names.
        MyMusicBarItem songList1Item = new MyMusicBarItem(MyMusicBarType.TYPE_DEFINED_SONG_LIST, str, R.drawable.icon_mymusic_define_song , "icon_mymusic_define_song");

        str = SkinStrings.getString("mymusic_My_Playlists");
        MyMusicBarItem songList2Item= new MyMusicBarItem(MyMusicBarType.TYPE_DEFINED_SONG_LIST, str, R.drawable.icon_mymusic_define_song , "icon_mymusic_define_song");

        str = SkinStrings.getString("mymusic_My_Playlists");
        // The all-playlists bar is TYPE_DEFINED_ALL. Its count is set later to the number of
        // folder names.
        MyMusicBarItem allSongs = new MyMusicBarItem(MyMusicBarType.TYPE_DEFINED_ALL, str, R.drawable.icon_mymusic_define_song , "icon_mymusic_define_song");

        MyMusicBarItem more2Item= new MyMusicBarItem(MyMusicBarType.TYPE_EMPTY, "", R.drawable.icon_local_more_n , "icon_local_more_n");

        str= SkinStrings.getString(WAApplication.instance, 0, "mymusic_Recently_Played");
        MyMusicBarItem recentlyItem = new MyMusicBarItem(MyMusicBarType.TYPE_LAST_PLAYED, str, R.drawable.icon_mymusic_lastplayed, "icon_mymusic_lastplayed");

        MyMusicBarItem more3Item= new MyMusicBarItem(MyMusicBarType.TYPE_EMPTY, "", R.drawable.icon_local_more_n , "icon_local_more_n");

        // The order of adds sets the row order: phone, storage, share (optional), filler, 0–2
        // playlists, all playlists, filler, recently played, filler. With the share shown and two
        // recent playlists that is 10 rows. With the share hidden and no playlists it is 7.
        barItems.clear();
        barItems.add(phoneItem);

        // 读取usb的内容, 按照不同的用户的状态来做处理
        DeviceItem dev = WAApplication.instance.selectedDevice;
        if (null != dev) {
            String tfStr = SkinStrings.getString("mymusic_USB_Disk");

            // With both modes on, the TF marker is checked second, so it wins when both markers
            // match. If neither marker matches, tfItem stays the default USB bar and its valid
            // flag is left unchanged.
            if (dev.usbMode && dev.tfMode) {
                if (dev.usbResult.contains("AXX+USB+001")) {
                    tfItem = new MyMusicBarItem(MyMusicBarType.TYPE_USB_DISK, tfStr, R.drawable.icon_mymusic_usb, "icon_mymusic_usb");
                    tfItem.valid = true;
                }
                if (dev.tfResult.contains("AXX+MMC+001")) {
                    tfStr = SkinStrings.getString("mymusic_TF_Card");
                    tfItem = new MyMusicBarItem(MyMusicBarType.TYPE_TF_CARD, tfStr, R.drawable.icon_mymusic_tf, "icon_mymusic_tf");
                    tfItem.valid = true;
                }
            } else if (dev.usbMode && !dev.tfMode) {
                tfItem = new MyMusicBarItem(MyMusicBarType.TYPE_USB_DISK, tfStr, R.drawable.icon_mymusic_usb, "icon_mymusic_usb");
                tfItem.valid = true;
            } else if (!dev.usbMode && dev.tfMode) {
                tfStr = SkinStrings.getString("mymusic_TF_Card");
                tfItem = new MyMusicBarItem(MyMusicBarType.TYPE_TF_CARD, tfStr, R.drawable.icon_mymusic_tf, "icon_mymusic_tf");
                tfItem.valid = true;
            } else {
                // 当前没有USB
                tfItem.valid = false;
            }
            // The device's DLNA play medium overrides the mode-based choice. "songlist-local"
            // forces the USB bar and "songlist-local_tf" forces the TF bar, both marked valid.
            if (dev.devInfoExt.getDlnaPlayMedium().equalsIgnoreCase("songlist-local")){
                tfStr = SkinStrings.getString("mymusic_USB_Disk");
                tfItem = new MyMusicBarItem(MyMusicBarType.TYPE_USB_DISK, tfStr, R.drawable.icon_mymusic_usb, "icon_mymusic_usb");
                tfItem.valid = true;
            }
            if (dev.devInfoExt.getDlnaPlayMedium().equalsIgnoreCase("songlist-local_tf")){
                tfStr = SkinStrings.getString("mymusic_TF_Card");
                tfItem = new MyMusicBarItem(MyMusicBarType.TYPE_TF_CARD, tfStr, R.drawable.icon_mymusic_tf, "icon_mymusic_tf");
                tfItem.valid = true;
            }
            // A capacity of -1 stops onStorageClick from opening a track list until a positive
            // capacity is set.
            tfItem.barCapacity = -1;
        }

        barItems.add(tfItem);
        if(!AppConfig.hideHomeMusicShare) {
            barItems.add(usbItem);
        }
        more1Item.setValid(true);
        barItems.add(more1Item);

        // Playlist bars are added only when there are exactly one or two recent folder names. Zero
        // or more names add none. Each bar's count is the number of songs stored under that folder
        // name.
        List<String> strs = playlistAction.getRecentFolderNames();
        if(strs.size() == 1) {
            songList1Item.barName = strs.get(0);
            songList1Item.setBarCapacity(songListAction.getCountInFolder(songList1Item.barName));
            songList1Item.setValid(true);
            barItems.add(songList1Item);
        } else if(strs.size() == 2) {
            songList1Item.barName = strs.get(0);
            songList2Item.barName = strs.get(1);
            songList1Item.setBarCapacity(songListAction.getCountInFolder(songList1Item.barName));
            songList2Item.setBarCapacity(songListAction.getCountInFolder(songList2Item.barName));
            songList1Item.setValid(true);
            songList2Item.setValid(true);
            barItems.add(songList1Item);
            barItems.add(songList2Item);
        }

        allSongs.setValid(true);
        more2Item.setValid(true);
        barItems.add(allSongs);
        barItems.add(more2Item);

        recentlyItem.setValid(true);
        more3Item.setValid(true);
        barItems.add(recentlyItem);
        barItems.add(more3Item);

        // 内容部分
        phoneItem.setBarCapacity(PhoneSongLookup.songCount());
        phoneItem.setValid(true);
        allSongs.setBarCapacity(playlistAction.getFolderNames().size());
        recentlyItem.setBarCapacity(recentAction.getLastPlayedCount());
        if(!AppConfig.hideHomeMusicShare) {
            // The share bar is marked invalid when DeviceListManager reports no menu devices.
            int curDevCount = DeviceListManager.getInstance().getMenuDeviceCount();
            usbItem.setBarCapacity(curDevCount);
            if (curDevCount == 0) {
                usbItem.setValid(false);
            } else {
                usbItem.setValid(true);
            }
        }

        // The adapter is refreshed before the async USB queue load, so the list shows right away.
        // The load triggers a second refresh.
        barAdapter.refreshVisibleItems();

        // The queue is fetched only when the device reports a USB or TF mode and the storage bar
        // ended up valid. A bar forced valid by the play medium alone, with both modes off, is not
        // loaded.
        if (null != dev && (dev.usbMode || dev.tfMode)) {
            if (tfItem.isValid()) {
                loadUsbTracks(tfItem);
            }
        }
    }

    /**
     * retryCount is shared across calls and reset to 0 on each success. With maxRetries 5, five
     * straight failures count 1, 2, 3, 4, 5. The fifth sets the bar's capacity to 0 and marks it
     * invalid, after four one-second waits and five attempts in all.
     */
    private int retryCount = 0;
    private final int maxRetries = 5;

    /**
     * If getUartClient returns null nothing is requested, and the storage bar keeps its -1
     * capacity.
     */
    private void loadUsbTracks(final MyMusicBarItem barItem) {
        DeviceService devs = WAApplication.instance.getUartClient();
        if (null != devs) {
            devs.browseCurrentQueue(new DeviceService.QueueCallback() {
                @Override
                public void onSuccess(SourceCurrentQueueItem sourceCurrentItem) {
                    retryCount = 0;
                    // A null track list leaves the bar's tracks untouched but still triggers the
                    // refresh. A non-empty list also marks the bar valid.
                    List<AlbumInfo> list = sourceCurrentItem.tracksList;
                    if (null != list) {
                        if (list.size() > 0) {
                            barItem.setValid(true);
                        }
                        for (AlbumInfo track : list) {
                            // Each track's sourceType is set to "USBDiskQueue" before the list is
                            // stored on the bar.
                            track.sourceType = "USBDiskQueue";
                        }
                        barItem.setAlbumInfos(list);
                    }
                    // The refresh is posted through mainHandler rather than run inside the
                    // callback, so the adapter is touched on mainHandler's looper thread.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            barAdapter.refreshVisibleItems();
                        }
                    });
                }

                @Override
                public void onFailure(Throwable error) {
                    retryCount++;
                    if (retryCount >= maxRetries) {
                        barItem.setBarCapacity(0);
                        barItem.valid = false;
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                barAdapter.refreshVisibleItems();
                            }
                        });
                        return;
                    }
                    // Blocks whichever thread runs this callback for one second before the next
                    // browse attempt.
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e2) {
                        e2.printStackTrace();
                    }

                    loadUsbTracks(barItem);
                }
            });
        }
    }

    /**
     * Each handler builds the target fragment. It returns without navigating when the fragment is
     * detached (getActivity is null). Otherwise it shows the target in R.id.vfrag with the boolean
     * true passed to showFragment, and hides this fragment.
     */
    private class MyMusicBarListener implements MyMusicBarAdapter.MyMusicBarListener
    {
        @Override
        public void onLocalPhoneClick(MyMusicBarItem item)
        {
            MyMusicPlayState playFragment = new MyMusicPlayState();
            playFragment.setPlayStateEnabled(true);
            // Play state starts enabled and is turned off when AppConfig.disableLocalPlayState is
            // set.
            if (AppConfig.disableLocalPlayState) {
                playFragment.setPlayStateEnabled(false);
            }
            if (getActivity() == null) {
                return;
            }
            FragmentNavigator.showFragment(getActivity(), R.id.vfrag, playFragment, true);
            FragmentNavigator.hideFragment(getActivity(), MyMusicBarFragment.this);
        }

        @Override
        public void onStorageClick(MyMusicBarItem item)
        {
            // Only a positive capacity opens the track list. The -1 set during the build and the 0
            // set after failed retries are ignored.
            if (item.barCapacity > 0) {
                UsbPlayingFragment playFragment = new UsbPlayingFragment();
                if (getActivity() == null) {
                    return;
                }
                playFragment.setTracks(item.albumInfos);
                FragmentNavigator.showFragment(getActivity(), R.id.vfrag, playFragment, true);
                FragmentNavigator.hideFragment(getActivity(), MyMusicBarFragment.this);
            }
        }

        @Override
        public void onWlanClick(MyMusicBarItem item)
        {
            String title = SkinStrings.getString("mymusic_Home_Music_Share");
            MusicFolderFragment folderFragment = new MusicFolderFragment();
            if (getActivity() == null) {
                return;
            }
            folderFragment.setFolderTitle(title);
            FragmentNavigator.showFragment(getActivity(), R.id.vfrag, folderFragment, true);

            FragmentNavigator.hideFragment(getActivity(), MyMusicBarFragment.this);
        }

        @Override
        public void onSongListClick(MyMusicBarItem item)
        {
            // A null barName means no navigation. The same name is used as the title, folder name
            // and song list name.
            String title = item.barName;
            if(title != null) {
                if (title != null) {
                    MyMusicFragment songListFragment = new MyMusicFragment();
                    if (getActivity() == null) {
                        return;
                    }
                    songListFragment.setTitle(title);
                    songListFragment.setFolderName(title);
                    songListFragment.setSongListName(title);
                    FragmentNavigator.showFragment(getActivity(), R.id.vfrag, songListFragment, true);
                    FragmentNavigator.hideFragment(getActivity(), MyMusicBarFragment.this);
                }
            }
        }

        @Override
        public void onAllSongsClick(MyMusicBarItem item)
        {
            String title = SkinStrings.getString("mymusic_My_Playlists");
            MyMusicFragment2 allSongsFragment = new MyMusicFragment2();
            if (getActivity() == null) {
                return;
            }
            allSongsFragment.setTitle(title);
            FragmentNavigator.showFragment(getActivity(), R.id.vfrag, allSongsFragment, true);
            FragmentNavigator.hideFragment(getActivity(), MyMusicBarFragment.this);
        }

        @Override
        public void onLastPlayedClick(MyMusicBarItem item)
        {
            openRecentlyPlayed();
        }

        /**
         * Clicks on other bars, such as the fillers, also open the recently played page.
         */
        @Override
        public void onOtherClick(MyMusicBarItem item)
        {
            openRecentlyPlayed();
        }
    }


    private void openRecentlyPlayed()
    {
        String title = SkinStrings.getString(WAApplication.instance, 0, "mymusic_Recently_Played");
        MusicHistoryFragment recentlyFragment = new MusicHistoryFragment();
        if (getActivity() == null) {
            return;
        }
        recentlyFragment.setTitle(title);
        FragmentNavigator.showFragment(getActivity(), R.id.vfrag, recentlyFragment, true);
        FragmentNavigator.hideFragment(getActivity(), MyMusicBarFragment.this);
    }

    /**
     * TYPE_MDS_CHANGED updates only the share bar's count. TYPE_LOC_MUSIC_BARS rebuilds the whole
     * list by posting buildBarItems to mainHandler. Other message types fall through with only the
     * superclass handling.
     */
    @Override
    public void update(Observable observable, Object data)
    {
        super.update(observable, data);

        if(data instanceof MessageMenuObject)
        {
            MessageMenuObject o = (MessageMenuObject) data;
            if(o.getType() == MessageMenuType.TYPE_MDS_CHANGED)
            {
                refreshWlanCapacity();
            }
            else if(o.getType() == MessageMenuType.TYPE_LOC_MUSIC_BARS)
            {
                Runnable runnable = new Runnable(){
                    @Override
                    public void run()
                    {
                        buildBarItems();
                    }
                };
                mainHandler.post(runnable);
            }
            else if(data instanceof SkinChangeEvent)
            {
                onSkinChanged();
            }
        }
    }

    /**
     * Walks the adapter's items and sets the device count on the first TYPE_WLAN bar, then posts a
     * refresh and stops. When the share bar is hidden there is no such item and nothing happens.
     * Exceptions are printed and swallowed.
     */
    private void refreshWlanCapacity()
    {
        try
        {
            if(barAdapter != null)
            {
                for(MyMusicBarItem item: barAdapter.getAllItems())
                {
                    if(item.musicBarType == MyMusicBarType.TYPE_WLAN)
                    {
                        item.setBarCapacity(DeviceListManager.getInstance().getMenuDeviceCount());
                        Runnable runnable = new Runnable(){
                            @Override
                            public void run()
                            {
                                barAdapter.refreshVisibleItems();
                            }
                        };
                        mainHandler.post(runnable);
                        return;
                    }
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void onSkinChanged(){}
}
