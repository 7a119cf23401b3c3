/*
 * Builds the bottom area of the music content pages: a sliding-up panel with a content container
 * (vfrag), a play-control container (vplayctrl), a footer mini bar and a header showing the device
 * name. onCreateView inflates or reuses a static root view. getListView finds the child views and
 * calls updateAlbumCover, which fills any empty container and installs the panel listener.
 * getGridView then wires the click handlers. Static fields such as the panel, its collapsed flag,
 * the current play-control fragment and the header and footer are shared with static helpers that
 * other code calls to expand or collapse the panel, swap the play control by source, refresh it or
 * hide bars. Broadcasts and observer notifications feed changes in, and view work is posted to the
 * main thread.
 */
package com.galsaza.view.pagesmsccontent;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Debug;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.views.view.slideuplayout.SlidingUpPanelLayout;
import com.galsaza.action.tuneIn.TuneInPlayControlFragment;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceInfoExt;
import com.galsaza.model.albuminfo.AlbumInfoNotifier;
import com.galsaza.model.menuslide.MenuSlideNotifier;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.navigation.NavigationManager;
import com.galsaza.qasplayer.R;
import com.galsaza.service.DeviceRegistry;
import com.galsaza.utils.FuzzyBackground;
import com.galsaza.utils.StringUtils2;
import com.galsaza.view.pagesmsccenter.AlexaPlayControlFragment;
import com.galsaza.view.pagesmsccenter.BasePlayFragment;
import com.galsaza.view.pagesmsccenter.GenericPlayFragment;
import com.galsaza.view.pagesmsccenter.IHeartRadioPlayView;
import com.galsaza.view.pagesmsccenter.LocalPlayFragment;
import com.galsaza.view.pagesmsccenter.SpotifyPlayView;
import com.galsaza.view.pagesmsccontent.banner.ContentImageHelper;

import config.AppConfig;
import config.ThemeColors;

import java.util.Observable;

public class BottomPlayPagerFragment extends MiniBarFragment
{
    /**
     * Set by the panel's collapse and expand callbacks, saved in onSaveInstanceState and restored
     * in onCreate; static so the static helpers can check it before asking the panel to move.
     */
    public static boolean panelCollapsed = true;
    /**
     * Cleared to false whenever the panel settles in either state.
     */
    public static boolean panelTransitioning;
    /**
     * Static so the memory-polling thread started in onCreate is created at most once per process,
     * even when the fragment is recreated.
     */
    public static boolean threadStarted = false;
    /**
     * Kept across fragment instances; onCreateView reuses it when the inflater's context matches
     * the one it was inflated with.
     */
    public static View rootView;

    public static RelativeLayout footerLayout2;
    /**
     * Assigned in updateAlbumCover, so it is null until the first view is created; every user
     * checks for null first.
     */
    public static SlidingUpPanelLayout slidingLayout;

    private ImageView shadowView;

    /**
     * Overlay that sends the user to the middle page; shown or hidden through
     * TYPE_CT_TMPTY_CHANGED menu messages.
     */
    private static View emptyClickView;

    static RelativeLayout ctHeaderLayout;
    ImageView deviceHomeButton, sourceHomeButton;
    TextView deviceNameView;

    /**
     * Handler on the main looper; observer callbacks and setHeaderVisible post their view changes
     * here because they can be called from other threads.
     */
    static Handler mainHandler2 = new Handler(Looper.getMainLooper());
    /**
     * Last fragment this class placed in vplayctrl; compared against the wanted type so an
     * already-correct play control is not replaced.
     */
    private static Fragment playControlFragment = null;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Restores the panel state written under the same key in onSaveInstanceState.
        if (savedInstanceState != null) {
            panelCollapsed = savedInstanceState.getBoolean("isSlidingUpPanelCollapsed");
        }
        
        // These three registrations are removed in onDestroy; update receives their notifications.
        FuzzyBackground.getInstance().addObserver(this);
        MenuSlideNotifier.getInstance().addObserver(this);
        AlbumInfoNotifier.getInstance().addObserver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("expand slide");
        filter.addAction("expand slide and navigate middle");
        filter.addAction("ct header alias");
        // The receiver handles the three actions in slideReceiver and is registered against the
        // hosting activity.
        getActivity().registerReceiver(slideReceiver, filter);
        
        if (!threadStarted)
        {
            threadStarted = true;
            // Background loop with no exit: it wakes every 20 seconds, and an interrupted sleep is
            // only logged, so the loop carries on.
            new Thread()
            {
                @SuppressLint("NewApi")
                @Override
                public void run() {
                    while (true) {
                        try {
                            // 每个20s获取一次
                            Thread.sleep(20*1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        
                        // Skips the memory check until the registry exists and has at least one
                        // master device.
                        if (DeviceRegistry.getInstance() == null
                                || DeviceRegistry.getInstance().getMasterDevices() == null
                                || DeviceRegistry.getInstance().getMasterDevices().size() <= 0) {
                            continue;
                        }
                        
                        getCurrentDeviceInfo();
                    }
                }
            }.start();
        }
    }
    
    /**
     * Handles the three actions registered in onCreate; the two expand actions act only when the
     * panel is collapsed and already bound.
     */
    BroadcastReceiver slideReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            
            if (action.equals("expand slide"))
            {
                if (panelCollapsed && slidingLayout != null)
                {
                    slidingLayout.expandPanel();
                }
            }
            else if (action.equals("expand slide and navigate middle"))
            {
                // The middle page is shown before the panel expands, so the panel opens over that
                // page; other host activities just get the expand.
                if (getActivity() != null && getActivity() instanceof MusicContentPagersActivity)
                {
                    ((MusicContentPagersActivity)getActivity()).showMiddlePage(true);
                }
                
                if (panelCollapsed && slidingLayout != null)
                {
                    slidingLayout.expandPanel();
                }
            }
            else if (action.equals("ct header alias"))
            {
                // Refreshes the header text from the currently selected device.
                updateDeviceName();
            }
        }
    };
    
    /**
     * Static so code without a fragment reference can toggle the header; the change is posted to
     * the main thread, and nothing happens before the first view has set ctHeaderLayout.
     */
    public static void setHeaderVisible(boolean visible)
    {
        if (mainHandler2 == null)
        {
            return;
        }
        
        mainHandler2.post(new Runnable()
        {
            @Override
            public void run()
            {
                if (ctHeaderLayout != null)
                {
                    ctHeaderLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
                }
            }
        });
    }
    
    private void getCurrentDeviceInfo()
    {
        // Reads this process's own memory info: dalvikPrivateDirty is in kilobytes, so dividing by
        // 1024 gives megabytes. For example, 90000 kB gives 87, which is above 85, so a collection
        // is requested; 80000 kB gives 78 and nothing happens.
        ActivityManager am = (ActivityManager) WAApplication.instance.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return;
        }
        int pid = android.os.Process.myPid();
        int[] myMempid = new int[]
        { pid };
        Debug.MemoryInfo[] memInfo = am.getProcessMemoryInfo(myMempid);
        
        int nativeHeapSize = memInfo[0].dalvikPrivateDirty/1024;
        if (nativeHeapSize > 85)
        {
            System.gc();
        }
    }
    
    
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Forwards the visibility hint to whatever fragment currently fills the content container.
        if (getActivity() != null) {
            Fragment fragment = getActivity().getSupportFragmentManager().findFragmentById(R.id.vfrag);
            if (fragment != null) {
                fragment.setUserVisibleHint(isVisibleToUser);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // Read back in onCreate when the fragment is recreated.
        outState.putBoolean("isSlidingUpPanelCollapsed", panelCollapsed);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // A reused view must be detached from its old parent first, because a view can have only
        // one parent and the container would refuse to add it again.
        if(rootView == null || rootView.getContext() != inflater.getContext()){
            rootView = inflater.inflate(R.layout.frag_bottom_play_pager_layout, null);
        }else{
            if(rootView.getParent()!=null){
                ((ViewGroup)rootView.getParent()).removeView(rootView);
            }
        }
        // Order matters: getListView finds the views and runs updateAlbumCover, and getGridView
        // attaches listeners to the views getListView just found, including emptyClickView.
        bindViews(rootView);
        getListView();
        getGridView();
        return rootView;
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // Also called from onResume.
        registerStatusReceiver();
    }


    /**
     * 按当前播放源切换播放控制界面
     *
     */
    public static void showPlayControlFragment(FragmentActivity fragmentActivity, DeviceInfoExt deviceInfo) {
        // Returns without doing anything when there is no activity or the activity has no
        // vplayctrl container.
        if (fragmentActivity == null) {
            return;
        }
        FrameLayout footerLayout = (FrameLayout) fragmentActivity.findViewById(R.id.vplayctrl);
        if (footerLayout == null) {
            return;
        }

        FragmentManager fm = fragmentActivity.getSupportFragmentManager();
        Fragment newFragment = null;
        Fragment playControl = playControlFragment;

        // Sources are checked in a fixed priority: DuerOS when supported and the selected device
        // reports a DuerOS version, then iHeartRadio, Alexa or Pandora, Spotify and TuneIn, each
        // only when its AppConfig flag is on. Anything else gets LocalPlayFragment or
        // GenericPlayFragment. For example, a Spotify source with supportSpotify off falls through
        // to the local or generic fragment.
        if (AppConfig.supportDueros && WAApplication.instance.selectedDevice.devStatus != null
                && !StringUtils2.isEmpty(WAApplication.instance.selectedDevice.devStatus.dueros_ver)) {

            // For DuerOS the navigation manager decides whether the current play control is
            // acceptable, rather than a type check.
            if (playControl != null && NavigationManager.getInstance().canHandleFragmentAlt(playControl)) {
                return;
            }
            newFragment = NavigationManager.getInstance().getDuerosPlayFragment();
        } else if (deviceInfo.isNewIHeartRadio() && AppConfig.supportIHeartRadio) {

            // Each branch returns early when the current play control already has the wanted type,
            // so repeated calls for the same source build no new fragment.
            if (playControl != null && playControl instanceof IHeartRadioPlayView) {
                return;
            }

            newFragment = new IHeartRadioPlayView();
        } else if (deviceInfo.isAlexaOrPandora() && AppConfig.supportAlexaPandora) {

            if (playControl != null && playControl instanceof AlexaPlayControlFragment) {
                return;
            }

            newFragment = new AlexaPlayControlFragment();
        } else if (deviceInfo.isSpotifyPlay() && AppConfig.supportSpotify) {
            if (playControl != null && playControl instanceof SpotifyPlayView) {
                return;
            }

            newFragment = new SpotifyPlayView();
        } else if (deviceInfo.isTuneInPlay() && AppConfig.supportTuneIn) {
            if (playControl != null && playControl instanceof TuneInPlayControlFragment) {
                return;
            }

            newFragment = new TuneInPlayControlFragment();
        } else {
            if (AppConfig.useLocalPlayFragment) {
                if (playControl != null && playControl instanceof LocalPlayFragment) {
                    return;
                }
                newFragment = new LocalPlayFragment();
            }
            else {
                if (playControl != null && playControl instanceof GenericPlayFragment) {
                    return;
                }
                newFragment = new GenericPlayFragment();
            }
        }

        // commitAllowingStateLoss lets the swap run even after the activity saved its state; the
        // "sliding up" tag is what refreshPlayControl and setPlayControlVisibleHint look up.
        fm.beginTransaction().replace(R.id.vplayctrl, newFragment, "sliding up").commitAllowingStateLoss();
        // Recorded so the next call can compare types without asking the fragment manager.
        playControlFragment = newFragment;
    }

    private void updateAlbumCover()
    {
        // Needs an attached activity; it is reached from onCreateView through getListView.
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        Fragment playControl = fragmentManager.findFragmentById(R.id.vplayctrl);
        Fragment frag = fragmentManager.findFragmentById(R.id.vfrag);

        // A default play control is created only when the container is empty, so a fragment the
        // manager restored is kept.
        if (playControl == null) {
            BasePlayFragment playControlFragment;

            if (AppConfig.useLocalPlayFragment) {
                playControlFragment = new LocalPlayFragment();
            }
            else {
                playControlFragment = new GenericPlayFragment();
            }
            fragmentManager.beginTransaction().replace(R.id.vplayctrl, playControlFragment, "sliding up").commitAllowingStateLoss();
            BottomPlayPagerFragment.playControlFragment = playControlFragment;
        }

        // The content container gets a placeholder on its back stack when empty.
        if (frag == null) {
            PlaceholderFragment initFragment = new PlaceholderFragment();
            fragmentManager.beginTransaction().replace(R.id.vfrag, initFragment).addToBackStack((String) null).commitAllowingStateLoss();
        }

        slidingLayout = (SlidingUpPanelLayout) rootView.findViewById(R.id.sliding_layout);
        // A panel height of zero means the collapsed panel takes no space; it is opened by the
        // footer click, the expand broadcasts or setPanelExpanded.
        slidingLayout.setPanelHeight(0);
        slidingLayout.setEnabled(true);
        
        slidingLayout.setPanelSlideListener(new SlidingUpPanelLayout.SimplePanelSlideListener()
        {
            @Override
            public void onPanelSlide(View panel, float slideOffset)
            {
                super.onPanelSlide(panel, slideOffset);
            }

            @Override
            public void onPanelCollapsed(View panel)
            {
                super.onPanelCollapsed(panel);
                panelCollapsed = true;
                panelTransitioning = false;

                // 到这里发广播关闭音量调节条
                WAApplication.instance.sendBroadcast(new Intent("play controller volume bar hide"));

                // Tells menu-slide observers that the panel content is hidden.
                MenuSlideNotifier.getInstance().notifyFragmentHide();
            }

            @Override
            public void onPanelExpanded(View panel)
            {
                super.onPanelExpanded(panel);
                panelCollapsed = false;
                panelTransitioning = false;
                // Once fully open, the play control is told it is visible to the user.
                BottomPlayPagerFragment.setPlayControlVisibleHint(getActivity(), true);
            }
        });
    }

    @Override
    public void getListView()
    {
        // These static and instance references are overwritten each time a view is created, so
        // they always point at the latest root view.
        footerLayout2 = (RelativeLayout) rootView.findViewById(R.id.vfooter);
        emptyClickView = rootView.findViewById(R.id.iv_empty_click);
        shadowView = (ImageView) rootView.findViewById(R.id.vshadow);

        ctHeaderLayout = (RelativeLayout) rootView.findViewById(R.id.item_ct_header);
        sourceHomeButton = (ImageView) rootView.findViewById(R.id.iv_sourcehome);
        deviceNameView = (TextView) rootView.findViewById(R.id.tv_dev_name);
        deviceHomeButton = (ImageView) rootView.findViewById(R.id.iv_devicehome);
        
        // Both the content container and the root take the theme's bottom background colour.
        rootView.findViewById(R.id.vfrag).setBackgroundColor(ThemeColors.bottom_view_bg);
        rootView.setBackgroundColor(ThemeColors.bottom_view_bg);

        updateAlbumCover();
    }
    
    private void updateDeviceName()
    {
        // Does nothing before getListView has found the text view.
        if (deviceNameView == null)
        {
            return;
        }
        
        if (WAApplication.instance.selectedDevice == null)
        {
            deviceNameView.setText("");
            return;
        }
        
        // The name falls back in order: device Name, then ssidName, then an empty string. For
        // example, an empty Name with ssidName "Kitchen" shows "Kitchen".
        String devName = "";
        if (!StringUtils2.isEmpty(WAApplication.instance.selectedDevice.Name))
        {
            devName = WAApplication.instance.selectedDevice.Name;
        }
        
        if (StringUtils2.isEmpty(devName))
        {
            devName = WAApplication.instance.selectedDevice.ssidName;
        }

        if (StringUtils2.isEmpty(devName))
        {
            devName = "";
        }
        
        deviceNameView.setText(devName);
    }

    @Override
    public void getGridView()
    {
        // The two home buttons only act when the host is MusicContentPagersActivity; they open the
        // left page and the device list.
        if (sourceHomeButton != null)
        {
            sourceHomeButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if(getActivity() instanceof MusicContentPagersActivity){
                        ((MusicContentPagersActivity)getActivity()).showLeftPage(true);
                    }
                }
            });
        }

        if (deviceHomeButton != null)
        {
            deviceHomeButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if(getActivity() instanceof MusicContentPagersActivity){
                        ((MusicContentPagersActivity)getActivity()).showDeviceList(true);
                    }
                }
            });
        }

        // Footer taps expand the panel; play-button taps are ignored here.
        setClickListener(new MiniBarClickListener(){

            @Override
            public void onPlayButtonClick(View source) {
            }

            @Override
            public void onFooterClick(View source) {
                if (slidingLayout != null){
                    slidingLayout.expandPanel();
                }
            }
        });

        emptyClickView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Acts only when WAApplication.pendingCount is zero; the overlay then hides itself
                // after switching to the middle page.
                if (WAApplication.pendingCount == 0)
                {
                    ((MusicContentPagersActivity)getActivity()).showMiddlePage(true);
                    emptyClickView.setVisibility(View.GONE);
                }
            }
        });
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // Registers the status receiver again on each resume, in addition to onActivityCreated.
        registerStatusReceiver();
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterStatusReceiver();
        // Mirrors the three observer registrations made in onCreate.
        FuzzyBackground.getInstance().deleteObserver(this);
        MenuSlideNotifier.getInstance().deleteObserver(this);
        AlbumInfoNotifier.getInstance().deleteObserver(this);
    }

    private void setEmptyClickVisible(boolean visible){
        // Called from the main handler after a TYPE_CT_TMPTY_CHANGED message.
        if(emptyClickView != null){
            emptyClickView.setVisibility(visible?View.VISIBLE:View.GONE);
        }
    }

    /**
     * The argument means hidden: setFooterVisible(true) sets GONE and false sets VISIBLE; nothing
     * happens before the footer is bound.
     */
    public static void setFooterVisible(boolean hidden){
        if(footerLayout2 != null){
            if(hidden){
                footerLayout2.setVisibility(View.GONE);
            }else{
                footerLayout2.setVisibility(View.VISIBLE);
            }
        }
    }

    public static void setPanelExpanded(FragmentActivity fragmentActivity, boolean expanded)
    {
        if (fragmentActivity == null)
        {
            return;
        }
        
        // The panel is moved only when its state differs from the request, so expanding an already
        // open panel is skipped.
        if (expanded)
        {
            if (panelCollapsed && slidingLayout != null)
            {
                slidingLayout.expandPanel();
            }
        }
        else
        {
            if (!panelCollapsed && slidingLayout != null)
            {
                slidingLayout.collapsePanel();
            }
        }

        // The visibility hint is passed on whatever the panel state was.
        setPlayControlVisibleHint(fragmentActivity, expanded);
    }

    public static void showTuneInPlayControl(FragmentActivity fragmentActivity)
    {
        // Switches straight to TuneIn without the source checks in showPlayControlFragment, with
        // the same same-type early return and tag.
        FragmentManager fm = fragmentActivity.getSupportFragmentManager();
        Fragment tmpFrag = playControlFragment;
        if (tmpFrag != null && tmpFrag instanceof TuneInPlayControlFragment) {
            return;
        }

        Fragment playControlFrag = new TuneInPlayControlFragment();
        fm.beginTransaction().replace(R.id.vplayctrl, playControlFrag, "sliding up").commitAllowingStateLoss();
        playControlFragment = playControlFrag;
    }

    public static void refreshPlayControl(FragmentActivity fragmentActivity)
    {
        if (fragmentActivity == null)
        {
            return;
        }

        // Looks the fragment up by the tag used at every play-control replace, not through the
        // static field.
        Fragment frag = fragmentActivity.getSupportFragmentManager().findFragmentByTag("sliding up");

        if (frag == null)
        {
            return;
        }

        // Only the generic and local play controls are refreshed; other play-control types are
        // left alone.
        if(frag instanceof GenericPlayFragment)
        {
            ((GenericPlayFragment)frag).refresh();
        }
        else if(frag instanceof LocalPlayFragment)
        {
            ((LocalPlayFragment)frag).refresh();
        }
    }

    public static void setPlayControlVisibleHint(FragmentActivity fragmentActivity, boolean hint)
    {
        if (fragmentActivity == null)
        {
            return;
        }

        Fragment frag = fragmentActivity.getSupportFragmentManager().findFragmentByTag("sliding up");

        if (frag == null)
        {
            return;
        }

        // As in refreshPlayControl, only the generic and local play controls receive the hint.
        if(frag instanceof GenericPlayFragment)
        {
            frag.setUserVisibleHint(hint);
        }
        else if(frag instanceof LocalPlayFragment){
            frag.setUserVisibleHint(hint);
        }
    }

    public static void clearFragmentContainer(FragmentActivity fragmentActivity)
    {
        if (fragmentActivity == null)
        {
            return;
        }
        
        // Runs on the UI thread and removes only the child views of the content container; the
        // fragment manager's records are not touched by this call.
        fragmentActivity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                ((ViewGroup)rootView.findViewById(R.id.vfrag)).removeAllViews();
            }
        });
    }

    @Override
    public synchronized void update(Observable observable, Object data) {
        super.update(observable, data);
        if(data instanceof MessageMenuObject){
            MessageMenuObject obj = (MessageMenuObject) data;
            if(obj.getType().equals(MessageMenuType.TYPE_CT_TMPTY_CHANGED)){
                // The message payload for this type is unboxed as a Boolean visibility flag.
                final boolean visible = (Boolean) obj.getMessage();
                mainHandler2.post(new Runnable() {
                    @Override
                    public void run() {
                        setEmptyClickVisible(visible);
                    }
                });
            }
        }else if(data instanceof FuzzyBackground.BackgroundMessage){
            final FuzzyBackground.BackgroundMessage message = (FuzzyBackground.BackgroundMessage) data;
            switch (message.type) {
            case FULL_BACKGROUD:{
                    mainHandler2.post(new Runnable() {
                        @Override
                        public void run() {
                            Bitmap b = message.bitmap;
                            // A missing bitmap falls back to the launch image drawable, so the
                            // shadow view never keeps a stale blurred background.
                            if(b == null){
                                ContentImageHelper.setImageWithFallback(shadowView, getActivity(),
                                        R.drawable.launchflow_launchimage_001_an);
                            }else{
                                shadowView.setImageBitmap(b);
                            }
                        }
                    });
                }
                break;

            default:
                break;
            }
        }
    }
}
