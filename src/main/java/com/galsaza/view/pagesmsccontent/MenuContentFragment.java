/*
 * Drives the side menu of music sources: it fills a list view with MenuSlideItem rows and turns a
 * tap on a row into navigation, chosen by the row's type string. A tap may open a fragment in the
 * host's R.id.vfrag container or start an activity. It may also ask the selected device for a
 * service's login state and pick a login or home fragment from the reply, or switch the device's
 * input through DeviceCommands.sendF and record the new play medium locally. The fragment observes
 * MenuSlideNotifier, and AlbumInfoNotifier when the config flag is on, and rebuilds or
 * re-highlights the adapter from their messages through its Handler. menuAdapter, selectedIndex,
 * internetAccessed and the Handler are shared by the click path, the asynchronous callbacks and
 * the observer path.
 */
package com.galsaza.view.pagesmsccontent;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.zentalia.amazonmusic_library.bean.AMTokenBean;
import com.zentalia.amazonmusic_library.bean.DeviceTokenBean;
import com.zentalia.amazonmusic_library.presenter.account.AMAccessTokenPresenter;
import com.zentalia.amazonmusic_library.utils.FragTabUtils;
import com.zentalia.amazonmusic_library.utils.ToolUtils;
import com.zentalia.amazonmusic_library.view.account.AMLogin;
import com.zentalia.amazonmusic_library.view.index.PrimeIndex;
import com.zentalia.tuneIn.utils.TuneInToolUtils;
import com.zentalia.uart.SocketThread;
import com.pulltorefresh.library.view.PTRScrollView;
import com.pulltorefresh.library.view.PullToRefreshBase;
import com.skin.SkinStrings;
import com.galsaza.action.DeviceCommands;
import com.galsaza.action.deezer.DeezerAccount;
import com.galsaza.action.deezer.DeezerLoginStore;
import com.galsaza.action.douban.DoubanLoginSessions;
import com.galsaza.action.douban.DoubanRequest;
import com.galsaza.action.iheart.IHeartRadioAccountManager;
import com.galsaza.action.iheart.IHeartRadioManager;
import com.galsaza.action.iotaccountcontrol.IOTLocalPreference;
import com.galsaza.action.log.AppLogger;
import com.galsaza.action.pandora.PandoraLoginSessions;
import com.galsaza.action.pandora.PandoraRequest;
import com.galsaza.action.prime.PrimePlayHelper;
import com.galsaza.action.prime.PrimeRequestAction;
import com.galsaza.action.qobuz.QobuzAccountAction;
import com.galsaza.action.qobuz.QobuzPrefs;
import com.galsaza.action.rhapsody.RhapsodyAccountManager;
import com.galsaza.action.rhapsody.RhapsodyConfig;
import com.galsaza.action.rhapsody.RhapsodyLoginStore;
import com.galsaza.action.skin.SkinInstaller;
import com.galsaza.action.tuneIn.TuneInPlayHelper;
import com.galsaza.action.tuneIn.TuneInRequestAction;
import com.galsaza.adapter.MenuSlideAdapter;
import com.galsaza.adapter.rhapsody.RhapsodyAdapter;
import com.galsaza.amazon.alexa.AlexaCallback;
import com.galsaza.amazon.alexa.AlexaHelper;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceInfoExt;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.MenuSlideItem;
import com.galsaza.model.albuminfo.AlbumMessage;
import com.galsaza.model.albuminfo.AlbumInfoNotifier;
import com.galsaza.model.albuminfo.MessageAlbumType;
import com.galsaza.model.amazon.AlexaProfileInfo;
import com.galsaza.model.capability.CapabilityBits;
import com.galsaza.model.capability.CapabilityChecker;
import com.galsaza.model.deezer.DeezerUserInfoItem;
import com.galsaza.model.menuslide.MenuSlideNotifier;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.model.newiheartradio.NIHeartRadioGetUserInfoItem;
import com.galsaza.model.qobuz.QobuzGetUserInfoItem;
import com.galsaza.model.rhapsody.RhapsodyGetUserInfoItem;
import com.galsaza.qasplayer.R;
import com.galsaza.service.CallbackRegistry;
import com.galsaza.service.DeviceService;
import com.galsaza.thirdparty.ThirdPartyMusicLauncher;
import com.galsaza.navigation.TvsLoginManager;
import com.galsaza.thirdparty.XiaoduManager;
import com.galsaza.utils.StringUtils2;
import com.galsaza.view.iotaccountcontrol.AccountLoginActivity;
import com.galsaza.view.pagesdevcenter.AddMoreServicesActivity;
import com.galsaza.view.pagesdevcenter.local.LocalSettingActivity;
import com.galsaza.view.pagesmsccontent.amazon.AlexaLogoutFragment;
import com.galsaza.view.pagesmsccontent.amazon.AlexaReadyInfoFragment;
import com.galsaza.view.pagesmsccontent.amazon.AlexaSetupFragment;
import com.galsaza.view.pagesmsccontent.amazon.DataInfo;
import com.galsaza.view.pagesmsccontent.baiduvoice.auth.DuerosAccount;
import com.galsaza.view.pagesmsccontent.baiduvoice.model.DuerosDataInfo;
import com.galsaza.view.pagesmsccontent.baiduvoice.model.DuerosLoginInfo;
import com.galsaza.view.pagesmsccontent.baiduvoice.skills.DuerosReadyInfoFragment;
import com.galsaza.view.pagesmsccontent.baiduvoice.skills.DuerosSkillsFragment;
import com.galsaza.view.pagesmsccontent.deezer.DeezerBaseFragment;
import com.galsaza.view.pagesmsccontent.deezer.DeezerFragment;
import com.galsaza.view.pagesmsccontent.deezer.DeezerLoginFragment;
import com.galsaza.view.pagesmsccontent.douban.DoubanGuestFragment;
import com.galsaza.view.pagesmsccontent.douban.DoubanLoginFragment;
import com.galsaza.view.pagesmsccontent.menu.FavoriteFragment;
import com.galsaza.view.pagesmsccontent.help.HelpMainActivity;
import com.galsaza.view.pagesmsccontent.mymusic.MusicHistoryFragment;
import com.galsaza.view.pagesmsccontent.mymusic.MyMusicBarFragment;
import com.galsaza.view.pagesmsccontent.mymusic.search.MusicSearchFragment;
import com.galsaza.view.pagesmsccontent.newiheartradio.IHeartRadioFragment2;
import com.galsaza.view.pagesmsccontent.newiheartradio.IHeartRadioIndexFragment;
import com.galsaza.view.pagesmsccontent.newiheartradio.fragments.IHeartRadioBaseFragment;
import com.galsaza.view.pagesmsccontent.newiheartradio.utils.IHeartItemInfo;
import com.galsaza.view.pagesmsccontent.pandora.PandoraLoginFragment;
import com.galsaza.view.pagesmsccontent.pandora.PandoraMainFragment;
import com.galsaza.view.pagesmsccontent.qingtingfm.QingtingFragment;
import com.galsaza.view.pagesmsccontent.qobuz.QobuzBaseFragment;
import com.galsaza.view.pagesmsccontent.qobuz.QobuzHomeFragment;
import com.galsaza.view.pagesmsccontent.qobuz.QobuzLoginFragment;
import com.galsaza.view.pagesmsccontent.radionet.RadioNetFragment;
import com.galsaza.view.pagesmsccontent.rhapsody.BaseRhapsodyFragment;
import com.galsaza.view.pagesmsccontent.rhapsody.RhapsodyLoginFragment;
import com.galsaza.view.pagesmsccontent.rhapsody.RhapsodyLoginFragment2;
import com.galsaza.view.pagesmsccontent.thingstotry.ThingsToTryFragment;
import com.galsaza.view.pagesmsccontent.tidal.TidalLoginFragment2;
import com.galsaza.view.pagesmsccontent.customradio.TuneMainFragment;
import com.galsaza.view.pagesmsccontent.vtuner.VTunerFragment;
import com.galsaza.view.pagesmsccontent.ximalaya.XimalayaFragment;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemDouban;
import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemPandora;

/**
 * Implements Observer so the singleton notifiers can push menu lists, selection resets,
 * input-source changes and connectivity changes into this fragment; BaseFragment2 supplies the
 * getListView, getGridView, refreshTheme and onPageShown hooks overridden below.
 */
public class MenuContentFragment extends BaseFragment2 implements Observer {

    /**
     * Inflated once and kept for the fragment's lifetime; onCreateView hands the same instance
     * back each time, so the view fields below stay valid across view recreation.
     */
    View contentView;
    /**
     * Hint text shown inside headerBox; its text is set once in getListView from the skin strings.
     */
    TextView internetHintView;
    /**
     * Receives the adapter in createMenuAdapter, so it must be assigned in getListView before any
     * menu list is applied.
     */
    ListView menuListView;
    Button settingsButton;
    LinearLayout headerBox;
    /**
     * Gates nearly every network-backed branch in onMenuItemClick. It is read from the selected
     * device in getListView and again on TYPE_INTERNET_CHANGED; with no selected device it keeps
     * its previous value, false initially, so those branches do nothing until a device reports
     * internet access.
     */
    private boolean internetAccessed;
    /**
     * Current adapter; it is null until the first menu list arrives, and createMenuAdapter
     * replaces it with a new instance each time a full list is applied.
     */
    MenuSlideAdapter menuAdapter;
    /**
     * Last list handed to createMenuAdapter; onActivityCreated rebuilds the adapter from it when
     * the view is recreated instead of asking the notifier to reload.
     */
    List<MenuSlideItem> menuItems;
    /**
     * Set in onAttach and used by getHostActivity; it stays null until the fragment is attached.
     */
    Activity activity;
    /**
     * Public static flag read in the "QQPlayer" branch of onMenuItemClick; its value does not
     * change which path that branch takes.
     */
    public static boolean initialized = true;
    /**
     * Created lazily by loadPandoraAccount and reused for every later tap on that row.
     */
    PandoraRequest pandoraRequest;
    /**
     * Created lazily by loadDoubanAccount on its first call and reused afterwards.
     */
    private DoubanRequest doubanRequest = null;
    /**
     * Bound to the looper of the thread that constructs the fragment; every callback below posts
     * its fragment transactions and view changes through it, and the 10 or 20 second
     * loading-dialog timeouts are scheduled on it.
     */
    Handler handler = new Handler();
    /**
     * Built in onCreate and posted with zero delay after each successful navigation, so it runs on
     * the next pass of the handler's loop, after the surrounding transaction code has finished.
     */
    Runnable hideLoadingTask = null;
    /**
     * Row to highlight in the adapter; -1 means no row. It survives adapter rebuilds, because
     * createMenuAdapter reapplies it unless a message has reset it to -1 first.
     */
    int selectedIndex = -1;
    /**
     * Filled from the application in getListView.
     */
    Resources resources = null;
    /**
     * Pull-to-refresh container around the menu, switched to plain scrolling in getListView.
     */
    PTRScrollView scrollView = null;

    /**
     * Casts the Activity captured in onAttach. It returns null before attachment and throws
     * ClassCastException if the host is not a FragmentActivity.
     */
    public FragmentActivity getHostActivity() {
        return (FragmentActivity) activity;
    }

    @Override
    public void onCreate(Bundle bundle) {
        // Registering here means update() can run before any view exists. The handler and view
        // null checks in update and handleMenuMessage cover that window, and onDestroy removes the
        // same registrations.
        super.onCreate(bundle);
        MenuSlideNotifier.getInstance().addObserver(this);
        // The same config flag is checked in onDestroy, so the album observer is added and removed
        // as a pair.
        if (config.AppConfig.albumInfoEnabled) {
            AlbumInfoNotifier.getInstance().addObserver(this);
        }

        // Acts only when the host is MusicContentPagersActivity: it shows the middle page and
        // hides the fragment area. Under any other host, posting it has no effect.
        hideLoadingTask = (() -> {
            if (getHostActivity() instanceof MusicContentPagersActivity) {
                ((MusicContentPagersActivity) getHostActivity()).showMiddlePage(true);
                ((MusicContentPagersActivity) getHostActivity()).showFragment(false);
            }

        });

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // Beyond the superclass call, every branch below returns without further work, so the
        // result of the location request made by requestLocationPermission is not handled in this
        // method.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (grantResults == null)
            return;
        if (grantResults.length > 0) {
            return;
        } else {
            return;
        }
    }

    @Override
    public void onDestroy() {
        // Unregisters from both notifiers so a destroyed fragment no longer receives update()
        // calls and is not kept alive by them.
        super.onDestroy();
        MenuSlideNotifier.getInstance().deleteObserver(this);
        if (config.AppConfig.albumInfoEnabled) {
            AlbumInfoNotifier.getInstance().deleteObserver(this);
        }
    }

    @Override
    public void onAttach(Activity paramActivity) {
        super.onAttach(paramActivity);
        // Stored separately from getActivity(); getHostActivity reads this field, while most other
        // code calls getActivity() directly.
        this.activity = paramActivity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // A view can have only one parent, so a reused contentView must be detached from its old
        // container before being returned; otherwise adding it to the new container would throw
        // IllegalStateException.
        if (contentView == null) {
            contentView = inflater.inflate(
                    R.layout.frag_menu_content_left, null);
        } else {
            if (contentView.getParent() != null) {
                ((ViewGroup) contentView.getParent()).removeView(contentView);
            }
        }

        // These calls look up the views from contentView, so they must run after it has been
        // inflated.
        getListView();
        // Attaches the click listener to settingsButton, which getListView assigns, so getListView
        // must run first.
        getGridView();
        // refreshTheme only calls initExtras, which has an empty body, so this call currently
        // changes nothing.
        refreshTheme();
        return contentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A list held from an earlier view is reattached at once to the freshly looked-up
        // menuListView. Otherwise the notifier is asked to reload, and a later TYPE_SUPPORT_MENU
        // or TYPE_SUPPORT_PLM_CHANGED message builds the adapter in handleMenuMessage.
        if (menuItems != null && menuItems.size() > 0) {
            menuAdapter = createMenuAdapter(menuItems);
        } else {
            MenuSlideNotifier.getInstance().reloadLocalMusic();
        }
    }

    /**
     * Returns true when no device is selected, so source checks pass until a device exists.
     * Otherwise the device's capability and plm_support are combined with a stream mask and passed
     * to CapabilityChecker: streamAll is used unless it is -1, in which case the older streams
     * field is used instead.
     */
    public boolean isSourceSupported(int sourceValue) {
        DeviceItem deviceItem = WAApplication.instance.selectedDevice;
        if (deviceItem == null)
            return true;
        int support = deviceItem.devStatus.streams;
        int support_plm = deviceItem.devStatus.plm_support;
        int capability = deviceItem.devStatus.capability;
        if (deviceItem.devStatus.streamAll != -1)
        {
            // Example: streamAll = 5 builds CapabilityBits(capability, plm_support, 5), while
            // streamAll = -1 takes the else branch with devStatus.streams as the mask.
            CapabilityBits bits = new CapabilityBits(capability, support_plm, deviceItem.devStatus.streamAll);
            if (CapabilityChecker.supportsSource(bits, sourceValue))
                return true;
            return false;
        } else {
            CapabilityBits bits = new CapabilityBits(capability, support_plm, support);
            if (CapabilityChecker.supportsSource(bits, sourceValue))
                return true;
            return false;
        }

    }

    /**
     * Dispatches a tap by the row's type string, compared case-sensitively, so "TuneIn" and
     * "newTuneIn" are different rows. The first chain holds flows that navigate on their own and
     * return. The second either sets newFrag for the shared navigation block, starts an activity,
     * or starts an asynchronous account load. Anything left falls to the input-source block at the
     * end, which needs a selected device.
     */
    private void onMenuItemClick(int position, MenuSlideItem menuItem) {
        // The header is hidden on every tap, before the mode is known, including taps that end up
        // doing nothing.
        BottomPlayPagerFragment.setHeaderVisible(false);
        String mode = menuItem.type;
        AppLogger.debug("FragMenuContentLT onclick:" + mode);
        Fragment newFrag = null;

        // These handlers select the row and navigate inside their own callbacks. One of them runs
        // without the internetAccessed check, so it is reachable offline.
        if (internetAccessed && mode.equals("Amazon")) {
            loadAmazonAccount(menuItem, position);
            return;
        } else if (mode.equals("tencent tvs")) {
            openLocalServiceLogin(position);
            return;
        } else if (internetAccessed && mode.equals("baiduvoice")) {
            loadDuerosAccount(position);
            return;
        } else if (internetAccessed && mode.equals("duerosskillsstore")) {
            loadDuerosSkillsStore(position);
            return;
        } else if (internetAccessed && mode.equals("things_to_try")) {
            openThingsToTry(position);
            return;
        }
        // Reads dueros_ver from the selected device without a null check, so a device must be
        // selected here. When the manager is logged in but the version string is empty, newFrag
        // stays null and the tap falls through to the input-source block, which matches no mode
        // and does nothing.
        if (internetAccessed && mode.equals("BaiduWithXiaodu")) {
            if (XiaoduManager.getInstance().isLoggedIn()) {
                String devVer = WAApplication.instance.selectedDevice.devStatus.dueros_ver;
                if (!StringUtils2.isEmpty(devVer)) {
                    setSelectedIndex(position);
                    newFrag = XiaoduManager.getInstance().getMainFragment();
                }
            } else {
                WAApplication.instance.showToast(getActivity(), true, "Not logged in");
            }
        } else if (mode.equals("favorite")) {
            newFrag = new FavoriteFragment();
        } else if (mode.equals("music")) {
            // Returns before creating the fragment if no device is selected. When a device service
            // and its socket both exist, the query command is sent first; the fragment still opens
            // if either is missing.
            DeviceItem deviceItem = WAApplication.instance.selectedDevice;
            if (deviceItem == null)
                return;
            DeviceService service = CallbackRegistry.getInstance().get(deviceItem.uuid);
            if (service != null) {
                SocketThread socket = service.getSocket();
                if (socket != null) {
                    socket.sendCommand("MCU+USB+GET&MCU+MMC+GET&");
                }
            }

            newFrag = new MyMusicBarFragment();
        } else if (internetAccessed && mode.equals("recentPlay")) {
            // The title comes from the skin strings, and setInPager(true) is set before the
            // fragment reaches the shared navigation block.
            newFrag = new MusicHistoryFragment();
            String recentlyPlayed = SkinStrings.getString("mymusic_Recently_Played");
            ((MusicHistoryFragment) newFrag).setTitle(recentlyPlayed);
            ((MusicHistoryFragment) newFrag).setInPager(true);
        } else if (internetAccessed && mode.equals("HymShop")) {
            // Opens a URL taken from the skin strings with ACTION_VIEW. newFrag stays null, so
            // control continues to the input-source block, which matches neither of these two
            // modes.
            Intent hymShopIntent = new Intent();
            hymShopIntent.setAction(Intent.ACTION_VIEW);
            hymShopIntent.setData(Uri.parse(SkinStrings.getString("hym_shop_url")));
            startActivity(hymShopIntent);
        } else if (internetAccessed && mode.equals("HymMusic")) {
            Intent hymMusicIntent = new Intent();
            hymMusicIntent.setAction(Intent.ACTION_VIEW);
            hymMusicIntent.setData(Uri.parse(SkinStrings.getString("hym_music_url")));
            startActivity(hymMusicIntent);
        } else if (internetAccessed && mode.equals("search")) {
            // Both settings of useNewSearch build the same fragment with setFromMusicPager(true).
            if (config.AppConfig.useNewSearch) {
                newFrag = new MusicSearchFragment();
                ((MusicSearchFragment) newFrag).setFromMusicPager(true);
            } else {
                newFrag = new MusicSearchFragment();
                ((MusicSearchFragment) newFrag).setFromMusicPager(true);
            }

        } else if (internetAccessed && mode.equals("douban")) {
            // Each streaming branch passes its own numeric source value to isSourceSupported. On
            // false the firmware toast is shown and the tap ends before any selection change or
            // loading dialog.
            boolean bool = isSourceSupported(11);
            if (!bool) {
                showFirmwareOutOfDate();
                return;
            }
            // The row is selected here because loadDoubanAccount never calls setSelectedIndex
            // itself; the same holds for loadPandoraAccount below.
            setSelectedIndex(position);
            loadDoubanAccount();
        } else if (internetAccessed && mode.equals("pandora")) {
            boolean bool = isSourceSupported(21);
            if (!bool) {
                showFirmwareOutOfDate();
                return;
            }
            setSelectedIndex(position);
            loadPandoraAccount();
        } else if (internetAccessed && mode.equals("TuneIn")) {
            boolean bool = isSourceSupported(16);
            if (!bool) {
                showFirmwareOutOfDate();
                return;
            }
            newFrag = new TuneMainFragment();
        } else if (internetAccessed && mode.equals("newTuneIn")) {
            // The permission request is asynchronous and does not block, so loadTuneInAccount
            // starts at once whether or not location access is granted.
            requestLocationPermission(position);

            loadTuneInAccount(position);
        } else if (internetAccessed && mode.equals("Ximalaya")) {
            // The config flag picks the path. The in-app fragment needs the source check, while
            // the external launcher path skips it, and any exception it throws is printed and
            // swallowed.
            if (!config.AppConfig.useExternalMusicLauncher) {
                boolean bool = isSourceSupported(15);
                if (!bool) {
                    showFirmwareOutOfDate();
                    return;
                }
                newFrag = new XimalayaFragment();
            } else {
                try {
                    launchMusicService(position);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (internetAccessed && mode.equals("spotify")) {
            boolean bool = isSourceSupported(22);
            if (!bool) {
                showFirmwareOutOfDate();
                return;
            }

            // Opens a separate ContainerActivity tagged "spotify_instructions" instead of
            // replacing a fragment, then returns so the input-source block is skipped.
            openSpotifyInstructions(position);
            return;
        } else if (mode.equals("light_ctrl")) {
            // Consumes the mode with no action, so it never reaches the input-source block.
            return;
        } else if (internetAccessed && mode.equals("IHeartRadio")) {
            boolean bool = isSourceSupported(17);
            if (!bool) {
                showFirmwareOutOfDate();
                return;
            }
            loadIHeartRadioAccount(position);
            return;
        } else if (internetAccessed && mode.equals("Qingtingfm")) {
            boolean bool = isSourceSupported(14);
            if (!bool) {
                showFirmwareOutOfDate();
                return;
            }
            newFrag = new QingtingFragment();
        } else if (mode.equals("tfcard") || mode.equals("downloaded")) {
        } else if (internetAccessed && mode.equals("QQPlayer")) {
            boolean bool = isSourceSupported(3);
            if (!bool) {
                showFirmwareOutOfDate();
                return;
            }
            Context ctx = WAApplication.instance.getApplicationContext();
            PackageManager packageManager = ctx.getPackageManager();
            Intent qqIntent = new Intent();
            // getLaunchIntentForPackage returns null when the package is not installed. That case
            // shows the toast and returns; otherwise the app is launched and control continues to
            // the input-source block.
            qqIntent = packageManager.getLaunchIntentForPackage("com.tencent.qqmusic");
            if (qqIntent == null) {
                WAApplication.instance.showToast(getActivity(), true, SkinStrings.getString("content_Find_no_QQMusic__would_like_to_download_"));
                return;
            } else {
                if (!initialized)
                    ;
                startActivity(qqIntent);
            }
        } else if (internetAccessed
                && "NetEase".equals(mode)) {
            Context ctx = WAApplication.instance.getApplicationContext();
            PackageManager packageManager = ctx.getPackageManager();
            Intent neIntent = new Intent();
            neIntent = packageManager.getLaunchIntentForPackage("com.netease.cloudmusic");
            // When the package is not installed, the store details page for it is opened with
            // ACTION_VIEW instead of the app.
            if (neIntent == null) {
                Intent googleIntent = new Intent(Intent.ACTION_VIEW);
                googleIntent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.netease.cloudmusic"));
                startActivity(googleIntent);
            } else {
                startActivity(neIntent);
            }
        } else if (internetAccessed && mode.equals("TiDal")) {
            boolean bool = isSourceSupported(18);
            if (!bool) {
                showFirmwareOutOfDate();
                return;
            }
            newFrag = new TidalLoginFragment2();
            // Static flag set on the class itself, so it applies to whichever instance reads it
            // next, not only to newFrag.
            TidalLoginFragment2.needsReload = true;

        } else if (internetAccessed && mode.equals("radiode")) {
            newFrag = new RadioNetFragment();
        } else if (mode.equals("add_musice_service")) {
            Intent intent = new Intent(getActivity(), AddMoreServicesActivity.class);
            getActivity().startActivity(intent);
            return;
        } else if (mode.equals("about_us")) {
            getActivity().startActivity(new Intent(getActivity(), LocalSettingActivity.class));
            return;
        } else if (internetAccessed && mode.equals("vTuner")) {
            newFrag = new VTunerFragment();
        } else if (internetAccessed && mode.equals("Rhapsody")) {
            boolean bool = isSourceSupported(23);
            if (!bool) {
                showFirmwareOutOfDate();
                return;
            }
            // The static catalog parameter and the two mode flags are shared process-wide, so each
            // row sets them before loading. The "Rhapsody" row clears the catalog and sets true;
            // the next branch sets a catalog filter and false. Each passes its own accountType
            // string to loadRhapsodyAccount.
            RhapsodyConfig.catalogParam = "";
            BaseRhapsodyFragment.setRhapsodyMode(true);
            RhapsodyAdapter.setRhapsodyMode(true);
            loadRhapsodyAccount(position, "Rhapsody");
            return;
        } else if (internetAccessed && mode.equals("Aldi Life Muisk")) {
            // This branch passes its own source value and sets the shared statics before loading,
            // as the branch above does.
            boolean bool = isSourceSupported(31);
            RhapsodyConfig.catalogParam = "&catalog=DE_ALDI_BOLT";
            BaseRhapsodyFragment.setRhapsodyMode(false);
            RhapsodyAdapter.setRhapsodyMode(false);
            loadRhapsodyAccount(position, "AldiLife");
            return;
        } else if (internetAccessed && mode.equals("deezer")) {
            boolean bool = isSourceSupported(28);
            if (!bool) {
                showFirmwareOutOfDate();
                return;
            }
            // Source-checked first; loadDeezerAccount then selects the row and navigates from its
            // callback.
            loadDeezerAccount(position);
            return;
        } else if (internetAccessed && (mode.equals("deezer") || mode.equals("Rhapsody"))) {
            WAApplication.instance.showToast(getActivity(), true, SkinStrings.getString("title_coming_soon_disabled"));
            return;
        } else if (internetAccessed && mode.equals("Qobuz")) {
            boolean bool = isSourceSupported(27);
            if (!bool) {
                showFirmwareOutOfDate();
                return;
            }
            // Source-checked first; loadQobuzUserInfo then selects the row and navigates from its
            // callback.
            loadQobuzUserInfo(position);
            return;
        } else if (mode.equals("help")) {
            // Starts the activity without returning, so control continues to the input-source
            // block, which has no "help" mode.
            startActivity(new Intent(getHostActivity(), HelpMainActivity.class));
        } else if (mode.equals("Settings")) {
            startActivity(new Intent(getActivity(), LocalSettingActivity.class));
            return;
        } else if (mode.equals("IOTAccount")) {
            Intent intent = new Intent(getActivity(), AccountLoginActivity.class);
            // Both extras are read by AccountLoginActivity. The FRAGMENT_TAG chooses "SIGN IN"
            // when no access token is stored and "SWITCH ACCOUNT" otherwise.
            intent.putExtra("IOT_FROM_LOCAL_SETTING", true);
            intent.putExtra("IOT_CURRENT_DEVICE", WAApplication.instance.selectedDevice);
            if(StringUtils2.isEmpty(IOTLocalPreference.Companion.getAccessToken())){
                intent.putExtra("FRAGMENT_TAG", "SIGN IN");
            }else{
                intent.putExtra("FRAGMENT_TAG", "SWITCH ACCOUNT");
            }
            startActivity(intent);
        } else if (mode.equals("SourceControl")) {
        } else if (internetAccessed && mode.equals("Prime")) {
            // This branch shows its own toast text rather than showFirmwareOutOfDate when the
            // source check fails.
            if (!isSourceSupported(19)) {
                Toast.makeText(WAApplication.instance.getApplicationContext(), SkinStrings.getString("primemusic_primemusic_Sorry__Amazon_Music_can_t_use"), Toast.LENGTH_SHORT).show();
                return;
            }
            loadPrimeAccount(position);
        }
        // Shared navigation for every branch that set newFrag. It selects the row, queues
        // hideLoadingTask, resets FragmentUtils state, clears the back stack, removes all
        // fragments and pops the pager's fragments, and only then replaces R.id.vfrag. Clearing
        // first leaves the new fragment as the sole content of the container.
        if (newFrag != null) {
            setSelectedIndex(position);
            handler.postDelayed(hideLoadingTask, 0l);

            FragmentUtils.resetState();
            FragmentUtils.clearBackStack(getActivity());
            FragmentUtils.removeAllFragments(getActivity());
            notifyPagerRefresh();
            // The container may be absent, for example while the host is between layouts; then the
            // old content is still cleared, but nothing new is shown.
            if (getHostActivity() != null && getHostActivity().findViewById(R.id.vfrag) != null)
                FragmentUtils.replaceFragment(getHostActivity(), R.id.vfrag, newFrag, false);
            // The footer is hidden for every mode except the four listed; the others keep whatever
            // footer state they had.
            if (!mode.equals("IHeartRadio") && !mode.equals("Rhapsody")
                    && !mode.equals("Amazon") && !mode.equals("SourceControl"))
                BottomPlayPagerFragment.setFooterVisible(false);
            return;
        }

        // Reached only when no fragment was chosen. The rest needs a selected device, so without
        // one a tap on an input row does nothing.
        DeviceItem item = WAApplication.instance.selectedDevice;
        if (item == null)
            return;
        AppLogger.debug("MUZO-UI", "click mode: " + mode);

        String playModule = null;
        // Separator rows send no command; playModule stays null, so nothing is recorded.
        if (mode.equals("plm_sperator")) {

        } else if (mode.equals("plm_line-in")) {
            DeviceCommands.sendF(item, "line-in");
            playModule = "line-in";
        } else if (mode.equals("plm_line-in2")) {
            DeviceCommands.sendF(item, "line-in2");
            // The command string and the recorded play medium can differ: "line-in2" is sent but
            // "secord_linein" is recorded, and the external USB row sends "udisk" but records
            // "external_usb".
            playModule = "secord_linein";
        } else if (mode.equals("plm_radio")) {
            DeviceCommands.sendF(item, "FM");
            playModule = "fm";
        } else if (mode.equals("plm_bluetooth")) {
            DeviceCommands.sendF(item, "bluetooth");
            playModule = "bluetooth";
        } else if (mode.equals("plm_udisk")) {
            // Retapping the row while the device already reports this medium, compared
            // case-insensitively, returns before resending the command. This line dereferences
            // devInfoExt and the medium string, so both must be non-null for this row.
            if (item.devInfoExt.getDlnaPlayMedium().equalsIgnoreCase("songlist-local"))
                return;

            DeviceCommands.sendF(item, "udisk");
            playModule = "songlist-local";
            // Passes hasUSB = true, hasTF = false, so one second later a device in tfMode has
            // tfResult overwritten with the MMC marker string; see scheduleStorageRefresh.
            scheduleStorageRefresh(true, false);
        } else if (mode.equals("plm_tfcard")) {
            if (item.devInfoExt.getDlnaPlayMedium()
                    .equalsIgnoreCase("songlist-local_tf"))
                return;

            DeviceCommands.sendF(item, "TFcard");
            playModule = "songlist-local_tf";
            // The mirror of the USB row: hasUSB = false, hasTF = true, so a device in usbMode gets
            // the USB marker string in tfResult after one second.
            scheduleStorageRefresh(false, true);
        } else if (mode.equals("plm_optical")) {
            DeviceCommands.sendF(item, "optical");
            playModule = "optical";
        } else if (mode.equals("plm_rca")) {
            DeviceCommands.sendF(item, "RCA");
            playModule = "RCA";
        } else if (mode.equals("plm_ext_usb")) {
            DeviceCommands.sendF(item, "udisk");
            playModule = "external_usb";
        } else if (mode.equals("plm_coaxial")) {
            DeviceCommands.sendF(item, "co-axial");
            playModule = "CO_AXIAL";
        } else if (mode.equals("plm_xlr")) {
            DeviceCommands.sendF(item, "xlr");
            playModule = "xlr";
        } else if (mode.equals("PLM_HDMI")) {
            DeviceCommands.sendF(item, "HDMI");
            playModule = "HDMI";
        } else if (mode.equals("PLM_CLOUD_PLAY")) {
            // The cloud-play row sends "wifi" and records "none".
            DeviceCommands.sendF(item, "wifi");
            playModule = "none";
        } else if (mode.equals("PLM_CD")) {
            // Sends the lowercase command "cd" but records "CD".
            DeviceCommands.sendF(item, "CD".toLowerCase());
            playModule = "CD";
        }

        // The medium is stored in upper case, for example "songlist-local_tf" becomes
        // "SONGLIST-LOCAL_TF", and then the adapter redraws so the row state can follow the new
        // input. menuAdapter must be non-null here.
        if (playModule != null && item.devInfoExt != null) {
            item.devInfoExt
                    .setDlnaPlayMediumByLocal(playModule.toUpperCase());
            menuAdapter.notifyDataSetChanged();
        }

    }

    /**
     * Returns silently when the fragment is detached, before changing the highlight.
     */
    private void openSpotifyInstructions(int position) {
        if (getActivity() == null)
            return;
        setSelectedIndex(position);

        Intent intent = new Intent(getHostActivity(), ContainerActivity.class)
                .putExtra("FRAGMENT_TAG", "spotify_instructions");
        startActivity(intent);
    }

    /**
     * Runs one second later on the handler. For the selected device, tfResult is overwritten with
     * the USB marker when usbMode is set and hasUSB is false, and with the MMC marker when tfMode
     * is set and hasTF is false. Local music bars are notified whether or not a device is
     * selected. Example: the tfcard row passes (false, true), so only the USB condition can fire.
     */
    private void scheduleStorageRefresh(boolean hasUSB, boolean hasTF) {
        handler.postDelayed(() -> {
            DeviceItem deviceItem = WAApplication.instance.selectedDevice;
            if (deviceItem != null) {
                if (deviceItem.usbMode && !hasUSB)
                    deviceItem.tfResult = "AXX+USB+FFF";
                if (deviceItem.tfMode && !hasTF)
                    deviceItem.tfResult = "AXX+MMC+FFF";
            }
            MenuSlideNotifier.getInstance().notifyLocMusicBars();
        }, 1000l);
    }

    /**
     * Uses the application context, so the toast still works after this fragment is detached.
     */
    public void showFirmwareOutOfDate() {
        Toast.makeText(
                WAApplication.instance.getApplicationContext(),
                SkinStrings
                        .getString("content_Current_version_is_out_of_date__Please_upgrade_your_firmware_"),
                Toast.LENGTH_SHORT).show();
    }

    /**
     * Synchronized on this fragment and a no-op when detached. It casts getActivity() to
     * MusicContentPagersActivity with no instanceof check, so it requires that host;
     * hideLoadingTask checks the type first.
     */
    private synchronized void notifyPagerRefresh() {
        if (getActivity() == null)
            return;
        ((MusicContentPagersActivity) getActivity()).popAllFragments();
    }

    @Override
    public void getListView() {
        // Also caches the application Resources in the resources field.
        resources = WAApplication.instance.getResources();

        scrollView = (PTRScrollView) contentView.findViewById(R.id.scrollview_content);
        // Pull-to-refresh is disabled and the container is left for plain scrolling of the menu.
        scrollView.setJustScrolling(true);
        scrollView.setMode(PullToRefreshBase.Mode.DISABLED);

        headerBox = (LinearLayout) contentView.findViewById(R.id.vmenu_headerbox);
        menuListView = (ListView) contentView.findViewById(R.id.vlist);
        settingsButton = (Button) contentView.findViewById(R.id.vset_local);
        internetHintView = (TextView) contentView.findViewById(R.id.vmenu_internet);

        // Button and hint texts come from SkinStrings keys, so they follow the installed skin
        // rather than the layout's text.
        settingsButton.setText(SkinStrings.getString("content_Settings"));
        internetHintView.setText(SkinStrings.getString("setting_Please_make_sure_you_are_connected_to_the_internet"));

        DeviceItem item = WAApplication.instance.selectedDevice;
        if (item != null) {
            // The header box carrying the internet hint is visible only while the selected device
            // reports no internet access. The TYPE_INTERNET_CHANGED handler repeats this logic.
            internetAccessed = item.devStatus.isInternetAccessed();
            if (internetAccessed) {
                headerBox.setVisibility(View.GONE);
            } else {
                headerBox.setVisibility(View.VISIBLE);
            }
        }

    }

    @Override
    public void getGridView() {

        // Opens the same LocalSettingActivity as the "Settings" and "about_us" menu rows.
        settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().startActivity(new Intent(getActivity(), LocalSettingActivity.class));
            }
        });
    }

    @Override
    public void refreshTheme() {
        initExtras();
    }

    /**
     * Returns without feedback when the handler or the device's DeviceInfoExt is missing. A
     * 20-second dismissal of the loading dialog is posted before the request and is never removed,
     * so it still fires after the request finishes.
     */
    private void loadQobuzUserInfo(final int position) {
        if (handler == null)
            return;
        DeviceInfoExt deivceInfoExt = getDeviceInfoExt();
        if (deivceInfoExt == null)
            return;

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                WAApplication.instance.toggleLoadingDialog(getActivity(), false, null);
            }
        }, 20000);

        // The UART client can be null here, and it is passed on to getUserInfo as it is.
        DeviceService service = WAApplication.instance.getUartClient();
        if (service == null)
            WAApplication.instance.toggleLoadingDialog(getHostActivity(), false, null);

        String loadingString = SkinStrings.getString("setting_Please_wait");
        WAApplication.instance.toggleLoadingDialog(getHostActivity(), true, loadingString);
        QobuzAccountAction.getUserInfo(service, "Qobuz", new QobuzAccountAction.LoginCallback() {
            @Override
            public void onSuccess(QobuzGetUserInfoItem qobuzGetUserInfoItem) {
                WAApplication.instance.toggleLoadingDialog(getHostActivity(), false, null);
                if (handler == null)
                    return;

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        QobuzBaseFragment newFrag = null;
                        // A reply message of "not login" selects the login fragment. Any other
                        // message selects the home fragment and saves the user info for the device
                        // first, so the home screen can read it.
                        if (qobuzGetUserInfoItem.msg.equals("not login")) {
                            newFrag = new QobuzLoginFragment();
                        } else {
                            newFrag = new QobuzHomeFragment();
                            QobuzPrefs.getInstance().saveUserInfoForDevice(qobuzGetUserInfoItem);
                        }

                        // Same clear-then-replace sequence as the shared block in onMenuItemClick;
                        // the host and container checks come after clearing, so a missing
                        // container leaves the area empty.
                        setSelectedIndex(position);
                        handler.postDelayed(hideLoadingTask, 0l);

                        FragmentUtils.resetState();
                        FragmentUtils.clearBackStack(getActivity());
                        FragmentUtils.removeAllFragments(getActivity());
                        notifyPagerRefresh();

                        if (getHostActivity() == null)
                            return;
                        if (getHostActivity().findViewById(R.id.vfrag) == null)
                            return;
                        FragmentUtils.replaceFragment(getHostActivity(), R.id.vfrag, newFrag, false);
                    }
                });
            }

            @Override
            public void onFailure(Throwable throwable) {
                // The failure toast is posted to the handler, while the dialog is dismissed
                // directly on the callback's thread.
                AppLogger.debug("MUZO-UI", "getUserInfo: " + throwable.getMessage());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        WAApplication.instance.showToastDuration(getActivity(), true, SkinStrings.getString("content_Fail"), Gravity.CENTER);
                    }
                });
                WAApplication.instance.toggleLoadingDialog(getHostActivity(), false, null);
            }
        });
    }

    /**
     * The request object is reused across taps. Unlike most loaders, hideLoadingTask is posted
     * before the request, so the pager switches at once and the login result fills it in later.
     */
    private void loadPandoraAccount() {
        if (pandoraRequest == null) {
            pandoraRequest = new PandoraRequest();
        }
        handler.postDelayed(hideLoadingTask, 0l);

        String loadingString = SkinStrings.getString("setting_Please_wait");
        WAApplication.instance.toggleLoadingDialog(getHostActivity(), true, loadingString);
        pandoraRequest.getLoginInfo(new DeviceService.PandoraCallback() {

            @Override
            public void onSuccess(SourceItemPandora source) {

                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        FragmentUtils.resetState();
                        FragmentUtils.clearBackStack(getActivity());
                        FragmentUtils.removeAllFragments(getActivity());
                        notifyPagerRefresh();

                        // On a successful login the stored credentials and proxy are refreshed
                        // before the main fragment opens. Otherwise the stored session is logged
                        // out so the login fragment starts empty.
                        if (source.isLoginOK()) {
                            PandoraLoginSessions.saveLoginInfo(
                                    source.Login_username,
                                    source.Login_password, source.Http_proxy);
                            PandoraMainFragment f = new PandoraMainFragment();
                            if (getHostActivity() == null)
                                return;
                            FragmentUtils.replaceFragment(getHostActivity(), R.id.vfrag, f,
                                    false);
                        } else {
                            PandoraLoginSessions.logout();
                            PandoraLoginFragment f = new PandoraLoginFragment();
                            if (getHostActivity() == null)
                                return;
                            FragmentUtils.replaceFragment(getHostActivity(), R.id.vfrag, f,
                                    false);
                        }
                    }

                });
                // The dialog is dismissed right after the post, so it can close just before the
                // posted transaction runs.
                WAApplication.instance.toggleLoadingDialog(getHostActivity(), false, null);
            }

            @Override
            public void onFailure(Throwable error) {
                // The failure path only pops the pager fragments before showing the login
                // fragment; it does not reset FragmentUtils or clear the back stack as the success
                // path does.
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        notifyPagerRefresh();
                        PandoraLoginFragment f = new PandoraLoginFragment();
                        if (getHostActivity() == null)
                            return;
                        FragmentUtils.replaceFragment(getHostActivity(), R.id.vfrag, f, false);
                    }

                });
                WAApplication.instance.toggleLoadingDialog(getHostActivity(), false, null);
            }
        });
    }

    /**
     * The pager is popped and the footer hidden before the request is sent, so the old content
     * disappears while the loading dialog is showing.
     */
    private void loadDoubanAccount() {
        if (doubanRequest == null)
            doubanRequest = new DoubanRequest();
        notifyPagerRefresh();
        BottomPlayPagerFragment.setFooterVisible(false);
        handler.postDelayed(hideLoadingTask, 0l);

        String loadingString = SkinStrings.getString("setting_Please_wait");
        WAApplication.instance.toggleLoadingDialog(getHostActivity(), true,
                loadingString);
        doubanRequest.getLoginInfo(WAApplication.instance.selectedDevice,
                new DeviceService.DoubanCallback() {

                    @Override
                    public void onSuccess(final SourceItemDouban source) {
                        handler.post(new Runnable() {

                            @Override
                            public void run() {
                                FragmentUtils.resetState();
                                FragmentUtils.clearBackStack(getActivity());
                                FragmentUtils.removeAllFragments(getActivity());
                                notifyPagerRefresh();
                                // A successful login gets DoubanLoginFragment, carrying the
                                // returned source item; otherwise DoubanGuestFragment opens. This
                                // branch passes getHostActivity() without the null check the guest
                                // branch makes.
                                if (source.isLoginOK()) {
                                    DoubanLoginFragment newFragment = new DoubanLoginFragment();
                                    newFragment.setSourceItem(source);
                                    FragmentUtils.replaceFragment(getHostActivity(),
                                            R.id.vfrag, newFragment, false);
                                } else {
                                    DoubanGuestFragment newFragment = new DoubanGuestFragment();
                                    if (getActivity() == null)
                                        return;
                                    FragmentUtils.replaceFragment(getActivity(), R.id.vfrag,
                                            newFragment, false);
                                }
                            }
                        });
                        WAApplication.instance.toggleLoadingDialog(getHostActivity(), false, null);
                    }

                    @Override
                    public void onFailure(Throwable err) {
                        // In this failure path, the fragment clearing runs directly on the
                        // callback's thread, and only the logout and guest fragment are posted to
                        // the handler.
                        FragmentUtils.resetState();
                        FragmentUtils.clearBackStack(getActivity());
                        FragmentUtils.removeAllFragments(getActivity());
                        notifyPagerRefresh();
                        handler.post(new Runnable() {

                            @Override
                            public void run() {
                                DoubanLoginSessions.logout();
                                DoubanGuestFragment newFragment = new DoubanGuestFragment();
                                if (getActivity() == null)
                                    return;
                                FragmentUtils.replaceFragment(getActivity(), R.id.vfrag,
                                        newFragment, false);
                            }
                        });
                        WAApplication.instance.toggleLoadingDialog(getHostActivity(), false, null);
                    }

                });
    }

    @Override
    public void update(Observable observable, final Object data) {
        if (handler == null)
            return;
        if (data instanceof MessageMenuObject) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    handleMenuMessage((MessageMenuObject) data);
                }
            });
        } else if (data instanceof AlbumMessage) {
            handleAlbumMessage((AlbumMessage) data);
        } else if (data instanceof SkinInstaller.SkinChangeEvent) {
            onPageShown();
        }
    }

    /**
     * Keeps the list in menuItems for onActivityCreated and builds a new adapter on the host
     * activity. Taps with a negative position or a null item are dropped, the rest go to
     * onMenuItemClick. A stored selectedIndex is reapplied. The local menuAdapter shadows the
     * field; callers assign the return value to it.
     */
    private MenuSlideAdapter createMenuAdapter(List<MenuSlideItem> items) {
        this.menuItems = items;
        MenuSlideAdapter menuAdapter = new MenuSlideAdapter(getHostActivity());
        menuAdapter.setItems(items);

        menuAdapter.setItemClickListener(new MenuSlideAdapter.ItemClickListener() {
            @Override
            public void onItemClick(int position, MenuSlideItem item) {
                if (position < 0)
                    return;
                if (item == null)
                    return;

                onMenuItemClick(position, item);
            }
        });

        menuListView.setAdapter(menuAdapter);
        // Every caller in this class sets selectedIndex to -1 before calling, so the highlight is
        // restored only when onActivityCreated rebuilds from the stored list.
        if (selectedIndex != -1) {
            menuAdapter.setSelectedPosition(selectedIndex);
            menuAdapter.notifyDataSetChanged();
        }
        return menuAdapter;
    }

    /**
     * Four message types are handled. TYPE_SUPPORT_MENU rebuilds with no highlight,
     * TYPE_UUID_CHANGED clears the highlight, TYPE_SUPPORT_PLM_CHANGED swaps items and keeps the
     * highlighted position, and TYPE_INTERNET_CHANGED refreshes connectivity and the header. Other
     * types are ignored.
     */
    private void handleMenuMessage(final MessageMenuObject menuObjectMessage) {
        if (menuObjectMessage
                .getType() == MessageMenuType.TYPE_SUPPORT_MENU) {
            if (handler == null)
                return;
            handler.post(new Runnable() {

                @SuppressWarnings("unchecked")
                @Override
                public void run() {
                    // Unchecked cast: the message payload must be a List of MenuSlideItem for this
                    // type, or using the items will fail later.
                    List<MenuSlideItem> items = (List<MenuSlideItem>) menuObjectMessage
                            .getMessage();
                    selectedIndex = -1;

                    menuAdapter = createMenuAdapter(items);

                }
            });

        } else if (menuObjectMessage
                .getType() == MessageMenuType.TYPE_UUID_CHANGED) {
            if (handler == null)
                return;

            handler.post(new Runnable() {
                @Override
                public void run() {
                    // With no adapter yet there is nothing to un-highlight; selectedIndex keeps
                    // its value, and a later adapter built via TYPE_SUPPORT_MENU resets it anyway.
                    if (menuAdapter != null) {
                        selectedIndex = -1;
                        menuAdapter.setSelectedPosition(selectedIndex);
                        menuAdapter.notifyDataSetChanged();
                    }
                }
            });
        } else if (menuObjectMessage.getType() == MessageMenuType.TYPE_SUPPORT_PLM_CHANGED) {
            if (menuAdapter != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The highlight is kept by position, not by item. Example: with row 3
                        // selected, after the new list arrives row 3 is still highlighted, even if
                        // a different item now sits there.
                        selectedIndex = menuAdapter.getSelectedPosition();
                        List<MenuSlideItem> items = (List<MenuSlideItem>) menuObjectMessage
                                .getMessage();
                        menuAdapter.setItems(items);
                        menuAdapter.setSelectedPosition(selectedIndex);
                        menuAdapter.notifyDataSetChanged();
                    }
                });
            } else {
                // With no adapter yet, this message builds the first one from its list, as
                // TYPE_SUPPORT_MENU does.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        List<MenuSlideItem> items = (List<MenuSlideItem>) menuObjectMessage
                                .getMessage();
                        selectedIndex = -1;
                        menuAdapter = createMenuAdapter(items);
                    }
                });
            }
        } else if (menuObjectMessage
                .getType() == MessageMenuType.TYPE_INTERNET_CHANGED) {
            if (handler == null)
                return;
            DeviceItem item = WAApplication.instance.selectedDevice;
            if (item == null)
                return;
            // The flag is updated right away on the notifier's thread, so a tap can see the new
            // value before the header visibility change has run.
            internetAccessed = item.devStatus.isInternetAccessed();

            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (internetAccessed) {
                        headerBox.setVisibility(View.GONE);
                    } else {
                        headerBox.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
    }

    /**
     * The index is stored even when no adapter exists yet, so createMenuAdapter can apply it once
     * the list arrives.
     */
    private void setSelectedIndex(int index) {
        selectedIndex = index;
        if (menuAdapter == null)
            return;

        menuAdapter.setSelectedPosition(index);
        menuAdapter.notifyDataSetChanged();
    }

    private void handleAlbumMessage(final AlbumMessage data) {
        // Album messages are dropped when the feature flag is off, even though the observer is
        // registered only when it is on.
        if (!config.AppConfig.albumInfoEnabled)
            return;

        // Only this one album message type has an effect: it pops the pager's fragments.
        if (data.getType() == MessageAlbumType.TYPE_SEARCH_DOSSTINGBA_MUSICS) {
            notifyPagerRefresh();
        }
    }

    /**
     * Returns null when no device is selected, or when that device has no DeviceInfoExt.
     */
    private DeviceInfoExt getDeviceInfoExt() {
        DeviceItem deviceItem = WAApplication.instance.selectedDevice;
        if (deviceItem == null)
            return null;

        return deviceItem.devInfoExt;
    }

    /**
     * Returns before any dialog appears when there is no device info. Otherwise it shows a loading
     * dialog with a 20-second dismissal and asks the device for the stored user. The reply message
     * picks the fragment: "Auto_Define" saves the user under the device UUID and opens
     * IHeartRadioFragment2; "not login" and "action timeout" open IHeartRadioIndexFragment.
     */
    private void loadIHeartRadioAccount(final int position) {
        final DeviceInfoExt deivceInfoExt = getDeviceInfoExt();
        if (deivceInfoExt == null)
            return;
        String loadingString = SkinStrings.getString("content_Loading____");
        WAApplication.instance.toggleLoadingDialog(getActivity(), true, loadingString);

        if (handler == null)
            return;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                WAApplication.instance.toggleLoadingDialog(getActivity(), false, null);
            }
        }, 20000);

        IHeartRadioAccountManager.getInstance().getUserInfo(WAApplication.instance.selectedDevice,
                "iHeartRadio",
                new IHeartRadioAccountManager.IHeartRadioCallback() {
                    @Override
                    public void onSuccess(
                            final NIHeartRadioGetUserInfoItem iHeartRadioGetUserInfoItem) {
                        AppLogger.debug("MUZO-UI", "IHEART_NEW 从盒子获取用户信息成功！！！");
                        WAApplication.instance.toggleLoadingDialog(getActivity(), false, null);
                        if (handler == null)
                            return;
                        handler.post(new Runnable() {
                            @Override
                            public void run() {

                                // Both fragment types get the same item info: the host activity,
                                // the R.id.vfrag container and 0.
                                IHeartItemInfo dataInfo = new IHeartItemInfo(
                                        getHostActivity(), R.id.vfrag, 0);
                                IHeartRadioBaseFragment newFragementEx = null;
                                if (iHeartRadioGetUserInfoItem.msg
                                        .equals("Auto_Define")) {
                                    AppLogger.debug("MUZO-UI", "IHEART_NEW 盒子已经有iHeartRadio用户登录！！！" +
                                            "      msg: " + iHeartRadioGetUserInfoItem.msg
                                            + "  customRadio: " + iHeartRadioGetUserInfoItem.customRadio
                                            + ", name: " + iHeartRadioGetUserInfoItem.name
                                            + ", profileId: " + iHeartRadioGetUserInfoItem.profileId);
                                    String remoteDeviceUUID = deivceInfoExt.getDeviceUUID();
                                    IHeartRadioManager
                                            .getInstance()
                                            .saveUserInfo(iHeartRadioGetUserInfoItem, remoteDeviceUUID);
                                    newFragementEx = new IHeartRadioFragment2();
                                    ((IHeartRadioFragment2) newFragementEx)
                                            .setItemInfo(dataInfo);
                                } else if (iHeartRadioGetUserInfoItem.msg
                                        .equals("not login")) {
                                    AppLogger.debug("MUZO-UI", "IHEART_NEW 盒子没有iHeartRadio用户登录！！！");
                                    newFragementEx = new IHeartRadioIndexFragment();
                                    ((IHeartRadioIndexFragment) newFragementEx)
                                            .setItemInfo(dataInfo);
                                } else if (iHeartRadioGetUserInfoItem.msg
                                        .equals("action timeout")) {
                                    AppLogger.debug("MUZO-UI", "IHEART_NEW 用户登录超时！！！");
                                    newFragementEx = new IHeartRadioIndexFragment();
                                    ((IHeartRadioIndexFragment) newFragementEx)
                                            .setItemInfo(dataInfo);
                                }

                                // Any other reply message leaves the current screen unchanged; the
                                // dialog was already dismissed in onSuccess.
                                if (newFragementEx == null)
                                    return;

                                setSelectedIndex(position);
                                handler.postDelayed(hideLoadingTask, 0l);

                                FragmentUtils.resetState();
                                FragmentUtils.clearBackStack(getActivity());
                                FragmentUtils.removeAllFragments(getActivity());
                                notifyPagerRefresh();

                                if (getHostActivity() == null)
                                    return;
                                if (getHostActivity().findViewById(R.id.vfrag) == null)
                                    return;
                                FragmentUtils.replaceFragment(getHostActivity(),
                                        R.id.vfrag, newFragementEx, false);

                            }
                        });
                    }

                    @Override
                    public void onFailure(Throwable error) {
                        // On failure the dialog is dismissed and a toast shown; the highlight and
                        // content stay as they were.
                        AppLogger.debug("MUZO-UI", "IHEART_NEW 从盒子获取用户信息失败！！！");
                        WAApplication.instance.toggleLoadingDialog(getActivity(), false, null);
                        WAApplication.instance.showToast(getActivity(), true,
                                SkinStrings.getString("iheartradio_Fail"));
                    }
                });
    }

    /**
     * Shows a loading dialog with a 20-second dismissal, then asks for the stored user under the
     * selected device's uuid and the accountType passed in. The device must be selected, since
     * uuid is read without a check. Navigation here only pops the pager and does not reset
     * FragmentUtils or clear the back stack.
     */
    private void loadRhapsodyAccount(final int position, final String accountType) {
        String loadingString = SkinStrings.getString("content_Loading____");
        WAApplication.instance.toggleLoadingDialog(getActivity(), true, loadingString);

        if (handler == null)
            return;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                WAApplication.instance.toggleLoadingDialog(getActivity(), false, null);
            }
        }, 20000);

        RhapsodyAccountManager.getInstance().getUserInfo(WAApplication.instance.selectedDevice.uuid, accountType,
                new RhapsodyAccountManager.UserInfoCallback() {
                    @Override
                    public void onSuccess(
                            final RhapsodyGetUserInfoItem rhapsodyGetUserInfoItem) {
                        AppLogger.debug("MUZO-UI", "RHAPSODY 从盒子获取用户信息成功！！！");
                        WAApplication.instance.toggleLoadingDialog(getActivity(), false, null);
                        if (handler == null)
                            return;
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                BaseRhapsodyFragment newFragment = null;
                                // "Auto_Define" saves the user info under the device uuid and
                                // accountType and opens RhapsodyLoginFragment2; "action timeout"
                                // and "not login" open RhapsodyLoginFragment; any other message
                                // leaves the screen unchanged.
                                if (rhapsodyGetUserInfoItem.msg
                                        .equals("Auto_Define")) {
                                    AppLogger.debug("MUZO-UI", "RHAPSODY 盒子已经有RHAPSODY用户登录！！！" +
                                            "      msg: " + rhapsodyGetUserInfoItem.toString());
                                    RhapsodyLoginStore.getInstance().saveUserInfo(
                                            rhapsodyGetUserInfoItem,
                                            WAApplication.instance.selectedDevice.uuid, accountType);
                                    newFragment = new RhapsodyLoginFragment2();
                                } else if (rhapsodyGetUserInfoItem.msg
                                        .equals("action timeout")) {
                                    AppLogger.debug("MUZO-UI", "RHAPSODY 用户登录超时！！！");
                                    newFragment = new RhapsodyLoginFragment();
                                } else if (rhapsodyGetUserInfoItem.msg
                                        .equals("not login")) {
                                    AppLogger.debug("MUZO-UI", "RHAPSODY 盒子没有RHAPSODY用户登录！！！");
                                    newFragment = new RhapsodyLoginFragment();
                                }

                                if (newFragment == null)
                                    return;

                                setSelectedIndex(position);
                                handler.postDelayed(hideLoadingTask, 0l);
                                notifyPagerRefresh();

                                if (getHostActivity() == null)
                                    return;
                                if (getHostActivity().findViewById(R.id.vfrag) == null)
                                    return;
                                FragmentUtils.replaceFragment(getHostActivity(),
                                        R.id.vfrag, newFragment, false);
                            }
                        });
                    }

                    @Override
                    public void onFailure(Throwable error) {
                        AppLogger.debug("MUZO-UI", "RHAPSODY 从盒子获取用户信息失败！！！");
                        WAApplication.instance.toggleLoadingDialog(getActivity(), false, null);
                        WAApplication.instance.showToast(getActivity(), true,
                                SkinStrings.getString("napster_Fail"));
                    }
                });
    }

    /**
     * Same shape as loadRhapsodyAccount, with a 20-second dismissal, but the request takes only
     * the "Deezer" type string and no device argument.
     */
    private void loadDeezerAccount(final int position) {
        String loadingString = SkinStrings.getString("playview_Loading____");
        WAApplication.instance.toggleLoadingDialog(getActivity(), true,
                loadingString);

        if (handler == null)
            return;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                WAApplication.instance.toggleLoadingDialog(getActivity(),
                        false, null);
            }
        }, 20000);
        DeezerAccount.getInstance().getUserInfo("Deezer",
                new DeezerAccount.DeezerUserCallback() {
                    @Override
                    public void onSuccess(
                            final DeezerUserInfoItem infoItem) {
                        AppLogger.debug("MUZO-UI", "RHAPSODY 从盒子获取用户信息成功！！！");
                        WAApplication.instance.toggleLoadingDialog(getActivity(),
                                false, null);
                        if (handler == null)
                            return;
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                DeezerBaseFragment nextFrag = null;
                                // "Auto_Define" saves the user info for the device and opens
                                // DeezerFragment, and "not login" opens DeezerLoginFragment.
                                // "action timeout" only logs, so nextFrag stays null and the tap
                                // ends with no navigation and no toast.
                                if (infoItem.msg.equals("Auto_Define")) {
                                    AppLogger.debug("MUZO-UI",
                                            "Deezer 盒子已经有Deezer用户登录！！！" +
                                                    "      msg: " + infoItem.toString());
                                    DeezerLoginStore.getInstance().saveUserInfoForDevice(infoItem);
                                    nextFrag = new DeezerFragment();
                                } else if (infoItem.msg.equals("action timeout")) {
                                    AppLogger.debug("MUZO-UI", "Deezer 用户登录超时！！！");
                                } else if (infoItem.msg.equals("not login")) {
                                    AppLogger.debug("MUZO-UI", "Deezer 盒子没有Deezer用户登录！！！");
                                    nextFrag = new DeezerLoginFragment();
                                }

                                if (nextFrag == null)
                                    return;

                                setSelectedIndex(position);
                                handler.postDelayed(hideLoadingTask, 0l);
                                notifyPagerRefresh();

                                if (getHostActivity() == null)
                                    return;
                                if (getHostActivity().findViewById(R.id.vfrag) == null)
                                    return;
                                FragmentUtils.replaceFragment(getHostActivity(),
                                        R.id.vfrag, nextFrag, false);
                            }
                        });
                    }

                    @Override
                    public void onFailure(Throwable error) {
                        AppLogger.debug("MUZO-UI", "RHAPSODY 从盒子获取用户信息失败！！！");
                        WAApplication.instance.toggleLoadingDialog(getActivity(),
                                false, null);
                        WAApplication.instance.showToast(getActivity(), true,
                                SkinStrings.getString("napster_Fail"));
                    }
                });
    }

    /**
     * Unlike the other loaders, every successful reply leads to the same fragment. The reply
     * message only sets its logged-in flag, true exactly when msg equals "login". Afterwards the
     * footer is shown and the header hidden.
     */
    private void loadDuerosAccount(int position) {
        String loadingString = SkinStrings.getString("setting_Please_wait");
        WAApplication.instance.toggleLoadingDialog(getActivity(), true, loadingString);

        if (handler == null)
            return;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                WAApplication.instance.toggleLoadingDialog(getActivity(), false, null);
            }
        }, 20000);


        DuerosAccount.getUserInfo(WAApplication.instance.selectedDevice, "ALEXA",
                (new DuerosAccount.LoginCallback() {
                    @Override
                    public void onSuccess(final DuerosLoginInfo infoItem) {
                        WAApplication.instance.toggleLoadingDialog(getActivity(),
                                false, null);
                        if (handler == null)
                            return;
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                DuerosReadyInfoFragment duerosReadyInfoFragment = new DuerosReadyInfoFragment();
                                // The data info carries the selected device and the R.id.vfrag
                                // container id, so the fragment can replace itself in the same
                                // container.
                                DuerosDataInfo dataInfo = new DuerosDataInfo(0);
                                dataInfo.deviceItem = WAApplication.instance.selectedDevice;
                                dataInfo.frameId = R.id.vfrag;
                                duerosReadyInfoFragment.setDataInfo(dataInfo);
                                duerosReadyInfoFragment.setLoggedIn(infoItem.msg.equals("login") ? true : false);
                                setSelectedIndex(position);
                                handler.postDelayed(hideLoadingTask, 0l);
                                notifyPagerRefresh();
                                BottomPlayPagerFragment.setFooterVisible(true);
                                BottomPlayPagerFragment.setHeaderVisible(false);

                                if (getHostActivity() == null)
                                    return;
                                if (getHostActivity().findViewById(R.id.vfrag) == null)
                                    return;
                                FragmentUtils.replaceFragment(getHostActivity(),
                                        R.id.vfrag, duerosReadyInfoFragment, false);
                            }
                        });
                    }

                    @Override
                    public void onError(int i, Exception e) {
                        WAApplication.instance.toggleLoadingDialog(getActivity(),
                                false, null);
                        WAApplication.instance.showToast(getActivity(), true, SkinStrings.getString("dueros_Fail"));
                    }
                }));
    }

    /**
     * Same request as loadDuerosAccount, but it opens the skills fragment. The 20-second dismissal
     * goes through dismissDuerosLoading.
     */
    private void loadDuerosSkillsStore(int position) {
        String loadingString = SkinStrings.getString("setting_Please_wait");
        WAApplication.instance.toggleLoadingDialog(getActivity(), true, loadingString);

        if (handler == null)
            return;
        handler.postDelayed(() -> dismissDuerosLoading(), 20000);

        DuerosAccount.getUserInfo(WAApplication.instance.selectedDevice, "ALEXA",
                (new DuerosAccount.LoginCallback() {
                    @Override
                    public void onSuccess(final DuerosLoginInfo infoItem) {
                        WAApplication.instance.toggleLoadingDialog(getActivity(),
                                false, null);
                        if (handler == null)
                            return;
                        handler.post(() -> showSkills(infoItem, position));
                    }

                    // Helper inside the callback, run on the handler. setKeepOpen gets true only
                    // when the reply message equals "login"; the selection and pager steps match
                    // the other loaders.
                    private void showSkills(final DuerosLoginInfo infoItem, int position) {
                        DuerosSkillsFragment duerosSkillsFragment = new DuerosSkillsFragment();
                        DuerosDataInfo dataInfo = new DuerosDataInfo(0);
                        dataInfo.deviceItem = WAApplication.instance.selectedDevice;
                        dataInfo.frameId = R.id.vfrag;
                        duerosSkillsFragment.setDataInfo(dataInfo);
                        duerosSkillsFragment.setKeepOpen(infoItem.msg.equals("login") ? true : false);
                        setSelectedIndex(position);
                        handler.postDelayed(hideLoadingTask, 0l);
                        notifyPagerRefresh();
                        BottomPlayPagerFragment.setFooterVisible(true);
                        BottomPlayPagerFragment.setHeaderVisible(false);

                        if (getHostActivity() == null)
                            return;
                        if (getHostActivity().findViewById(R.id.vfrag) == null)
                            return;
                        FragmentUtils.replaceFragment(getHostActivity(),
                                R.id.vfrag, duerosSkillsFragment, false);
                    }

                    @Override
                    public void onError(int i, Exception e) {
                        WAApplication.instance.toggleLoadingDialog(getActivity(),
                                false, null);
                        WAApplication.instance.showToast(getActivity(), true, SkinStrings.getString("dueros_Fail"));
                    }
                }));
    }

    /**
     * Target of the 20-second timeout posted in loadDuerosSkillsStore.
     */
    private void dismissDuerosLoading() {
        WAApplication.instance.toggleLoadingDialog(getActivity(), false, null);
    }


    /**
     * The login callback has no overrides, so this method never changes the selection or the
     * content area. The loading dialog it shows is closed only by the 20-second
     * dismissLocalLoading timer.
     */
    private void openLocalServiceLogin(int position) {
        String loadingString = SkinStrings.getString("setting_Please_wait");
        WAApplication.instance.toggleLoadingDialog(getActivity(), true, loadingString);
        handler.postDelayed(() -> dismissLocalLoading(), 20000);
        TvsLoginManager.getInstance().login(getActivity(), new TvsLoginManager.Callback() {

        });
    }

    /**
     * Target of the 20-second timeout posted in openLocalServiceLogin.
     */
    private void dismissLocalLoading() {
        WAApplication.instance.toggleLoadingDialog(getActivity(), false, null);
    }

    /**
     * Shows the dialog with a 20-second dismissal, then lets AlexaHelper report one of four
     * outcomes. A loaded profile opens the setup fragment, a logged-in state opens the logout
     * fragment, and a not-logged-in state opens the ready-info fragment. An error shows a toast.
     */
    private void loadAmazonAccount(MenuSlideItem menuSlideItem, int position) {
        String loadingString = SkinStrings.getString("setting_Please_wait");
        WAApplication.instance.toggleLoadingDialog(getActivity(), true, loadingString);

        if (handler == null)
            return;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                WAApplication.instance.toggleLoadingDialog(getActivity(), false, null);
            }
        }, 20000);

        AlexaHelper.checkLoginStatus(WAApplication.instance.selectedDevice, new AlexaCallback() {

            @Override
            public void onProfileLoaded(AlexaProfileInfo profile) {
                WAApplication.instance.toggleLoadingDialog(getActivity(), false, null);
                // A null profile closes the dialog and leaves the screen unchanged. The rest of
                // this method runs on the callback's thread directly, while the two outcomes below
                // post their work to the handler.
                if (profile == null) {
                    return;
                }

                // The setup fragment receives both the device and container info and the loaded
                // profile before it is shown.
                AlexaSetupFragment lv = new AlexaSetupFragment();
                DataInfo di = new DataInfo();
                di.deviceItem = WAApplication.instance.selectedDevice;
                di.frameId = R.id.vfrag;
                lv.setDeviceInfo(di);
                lv.setProfile(profile);
                setSelectedIndex(position);
                handler.postDelayed(hideLoadingTask, 0l);
                notifyPagerRefresh();
                BottomPlayPagerFragment.setFooterVisible(true);
                BottomPlayPagerFragment.setHeaderVisible(false);

                if (getHostActivity() == null)
                    return;
                if (getHostActivity().findViewById(R.id.vfrag) == null)
                    return;
                FragmentUtils.replaceFragment(getHostActivity(), R.id.vfrag, lv, false);
            }

            @Override
            public void onLoggedIn() {
                WAApplication.instance.toggleLoadingDialog(getActivity(), false, null);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The logout fragment gets its DataInfo through setDeviceData, while the
                        // other two Alexa fragments use setDeviceInfo.
                        AlexaLogoutFragment fragment = new AlexaLogoutFragment();
                        DataInfo info = new DataInfo();
                        info.deviceItem = WAApplication.instance.selectedDevice;
                        info.frameId = R.id.vfrag;
                        fragment.setDeviceData(info);
                        setSelectedIndex(position);
                        handler.postDelayed(hideLoadingTask, 0l);
                        notifyPagerRefresh();
                        BottomPlayPagerFragment.setFooterVisible(true);
                        BottomPlayPagerFragment.setHeaderVisible(false);

                        if (getHostActivity() == null)
                            return;
                        if (getHostActivity().findViewById(R.id.vfrag) == null)
                            return;
                        FragmentUtils.replaceFragment(getHostActivity(), R.id.vfrag, fragment, false);
                    }
                });

            }

            @Override
            public void onNotLoggedIn() {
                WAApplication.instance.toggleLoadingDialog(getActivity(), false, null);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        AlexaReadyInfoFragment alexaReadyInfoFragment = new AlexaReadyInfoFragment();
                        DataInfo dataInfo = new DataInfo();
                        dataInfo.deviceItem = WAApplication.instance.selectedDevice;
                        dataInfo.frameId = R.id.vfrag;
                        alexaReadyInfoFragment.setDeviceInfo(dataInfo);
                        setSelectedIndex(position);
                        handler.postDelayed(hideLoadingTask, 0l);
                        notifyPagerRefresh();
                        BottomPlayPagerFragment.setFooterVisible(true);
                        BottomPlayPagerFragment.setHeaderVisible(false);

                        if (getHostActivity() == null)
                            return;
                        if (getHostActivity().findViewById(R.id.vfrag) == null)
                            return;
                        FragmentUtils.replaceFragment(getHostActivity(), R.id.vfrag, alexaReadyInfoFragment, false);
                    }
                });
            }

            @Override
            public void onError(Exception e) {
                // On error the dialog is dismissed and a failure toast shown.
                WAApplication.instance.toggleLoadingDialog(getActivity(), false, null);
                WAApplication.instance.showToast(getActivity(), true, SkinStrings.getString("alexa_Fail"));
            }
        });
    }

    /**
     * Uses a 10-second dialog dismissal rather than 20. The row is selected and the location is
     * sent before the device null check, so both happen even when the method then shows the
     * failure toast. The device's status uuid is saved as the serial and then passed to
     * loadTuneInUserInfo through the handler.
     */
    private void loadTuneInAccount(final int position) {
        String loadingString = SkinStrings.getString("setting_Please_wait");
        WAApplication.instance.toggleLoadingDialog(getActivity(), true, loadingString);

        if (handler == null)
            return;
        handler.postDelayed(() -> dismissTuneInLoading(), 10000);


        setSelectedIndex(position);
        TuneInPlayHelper.SendLoactionToDevice(getHostActivity());

        if (WAApplication.instance.selectedDevice == null) {
            WAApplication.instance.showToast(getActivity(), true, SkinStrings.getString("tunein_fail"));
            return;
        }
        final String devUuid = WAApplication.instance.selectedDevice.devStatus.uuid;


        TuneInToolUtils.saveSerial(getHostActivity(), devUuid);
        handler.post(() -> loadTuneInUserInfo(devUuid));

    }

    private void dismissTuneInLoading() {
        WAApplication.instance.toggleLoadingDialog(getActivity(), false, null);
    }

    /**
     * serial is the device status uuid saved by loadTuneInAccount. Both the logged-in and
     * not-logged-in paths open the index with the same arguments and only differ in what token
     * state they store first.
     */
    private void loadTuneInUserInfo(String serial) {
        TuneInRequestAction.getUserInfo(WAApplication.instance.selectedDevice, "newTuneIn",
                new TuneInRequestAction.ITuneInLoginCallback() {
                    @Override
                    public void logined(Object obj) {
                        AppLogger.info("LOGIN_TAG", "已登录");
                        // The cast sits inside the try, so a payload that is not a DeviceTokenBean
                        // is printed and skipped, and navigation still happens. Tokens are saved
                        // only when the bean carries a username.
                        if (obj != null) {
                            try {
                                DeviceTokenBean tokenBean = (DeviceTokenBean) obj;
                                AppLogger.debug("LOGIN_TAG", "getUserInfo  loginusername: " + TuneInToolUtils.getLoginUsername(getActivity()));
                                AppLogger.debug("LOGIN_TAG", "getUserInfo  getUsername: " + tokenBean.getUsername());
                                if (tokenBean.getUsername() != null) {
                                    TuneInPlayHelper.SaveTokenInfo(getActivity(), serial, tokenBean.getToken(), tokenBean.getRefresh_token(), tokenBean.getExpires_in());
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        TuneInPlayHelper.GotoTuneInindex(getHostActivity(), false, serial);

                        WAApplication.instance.toggleLoadingDialog(getActivity(), false, "");
                        handler.postDelayed(hideLoadingTask, 0l);
                        notifyPagerRefresh();
                        BottomPlayPagerFragment.setHeaderVisible(false);
                    }

                    @Override
                    public void noLogin() {
                        AppLogger.info("LOGIN_TAG", "未登录");

                        // The web view cache and the stored token are cleared before the index
                        // opens, so a logged-out device does not reuse an earlier session.
                        TuneInToolUtils.clearWebViewCache(getHostActivity());
                        TuneInToolUtils.saveTokenInfo(getHostActivity(), null);

                        TuneInPlayHelper.GotoTuneInindex(getHostActivity(), false, serial);
                        WAApplication.instance.toggleLoadingDialog(getActivity(), false, "");
                        handler.postDelayed(hideLoadingTask, 0l);
                        notifyPagerRefresh();
                        BottomPlayPagerFragment.setHeaderVisible(false);
                    }

                    @Override
                    public void onFailed(int errorCode, Exception e) {
                        WAApplication.instance.toggleLoadingDialog(getActivity(), false, null);
                        WAApplication.instance.showToast(getActivity(), true, SkinStrings.getString("tunein_fail"));
                        AppLogger.info("LOGIN_TAG", "获取登录信息失败");
                    }
                });
    }

    /**
     * On API 23 and above, it asks for both location permissions with request code 1 if either is
     * missing. Below 23 nothing is requested. The position argument is not used.
     */
    private void requestLocationPermission(int position) {

        if (Build.VERSION.SDK_INT >= 23) {
            int l = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION);
            int r = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION);
            if (l != PackageManager.PERMISSION_GRANTED
                    || r != PackageManager.PERMISSION_GRANTED) {
                String[] perms = new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};
                ActivityCompat.requestPermissions(getActivity(), perms, 1);
                return;
            }
        }


    }

    /**
     * Clears the static isDeviceLogout flag, shows the dialog with a 10-second dismissal and
     * selects the row before the request. Navigation in these callbacks goes through FragTabUtils
     * rather than FragmentUtils, and runs directly on the callback's thread.
     */
    private void loadPrimeAccount(int position) {
        PrimePlayHelper.isDeviceLogout = false;
        String loadingString = SkinStrings.getString("setting_Please_wait");
        WAApplication.instance.toggleLoadingDialog(getActivity(), true, loadingString);

        if (handler == null)
            return;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                WAApplication.instance.toggleLoadingDialog(getActivity(), false, null);
            }
        }, 10000);


        setSelectedIndex(position);
        PrimeRequestAction.getUserInfo(WAApplication.instance.selectedDevice, "Prime", new PrimeRequestAction.IPrimeLoginCallback() {

            @Override
            public void noLogin() {
                // With no device login, a locally stored token is handed to AMAccessTokenPresenter
                // together with the device serial and container. Without a local token, list
                // caches are cleared and AMLogin opens.
                AMTokenBean tokenBean = ToolUtils.ReadTokenInfoFromLocal(getHostActivity());
                if (tokenBean != null) {
                    String serial = WAApplication.instance.selectedDevice.devStatus.uuid;
                    AMAccessTokenPresenter presenter = new AMAccessTokenPresenter();
                    presenter.setAccessToken(getHostActivity(), R.id.vfrag, serial, tokenBean);
                } else {
                    // 记录未登录账号的serial
                    String serial = WAApplication.instance.selectedDevice.devStatus.uuid;
                    ToolUtils.ClearListCacheData();
                    AMLogin lv = new AMLogin();
                    lv.setFramid(R.id.vfrag);
                    lv.setDevice_uuid(serial);
                    FragTabUtils.replaceFrag(getHostActivity(), R.id.vfrag, lv, false);
                }

                WAApplication.instance.toggleLoadingDialog(getActivity(), false, "");
                handler.postDelayed(hideLoadingTask, 0l);
                notifyPagerRefresh();
                BottomPlayPagerFragment.setHeaderVisible(false);
            }

            @Override
            public void onFailed(int errorCode, Exception e) {
                WAApplication.instance.toggleLoadingDialog(getActivity(), false, null);
                WAApplication.instance.showToast(getActivity(), true, SkinStrings.getString("primemusic_primemusic_Fail"));
            }

            @Override
            public void logined(Object obj) {
                String serial = WAApplication.instance.selectedDevice.devStatus.uuid;
                if (obj != null) {
                    DeviceTokenBean tokenBean = (DeviceTokenBean) obj;
                    String loginUserName = ToolUtils.getLoginUserName(getActivity());
                    AppLogger.debug("PRIMELOGIN", "getUserInfo  loginusername: " + loginUserName);
                    AppLogger.debug("PRIMELOGIN", "getUserInfo  getUsername: " + tokenBean.getUsername());
                    if (tokenBean.getUsername() != null) {
                        if (tokenBean.getUsername().equals(loginUserName)) {
                            AMTokenBean info = new AMTokenBean();
                            // the first 16 characters of the device uuid are the decryption key
                            String key = serial.substring(0, 16);
                            // Both tokens are decrypted with the same 16-character key before
                            // being stored. The device uuid must have at least 16 characters, or
                            // substring throws StringIndexOutOfBoundsException.
                            String refresh = ToolUtils.decrypt(tokenBean.getRefresh_token(), key);
                            String access_token = ToolUtils.decrypt(tokenBean.getToken(), key);
                            info.setExpires_in(tokenBean.getExpires_in());
                            info.setRefresh_token(refresh);
                            info.setAccess_token(access_token);
                            AppLogger.debug("PRIMELOGIN", "getUserInfo  access_token received: " + (access_token != null));
                            // The decrypted tokens are saved locally before PrimeIndex opens, so
                            // the index can read them.
                            ToolUtils.SaveTokenInfo2Local(getActivity(), info);
                            // 帐号已经登录
                            PrimeIndex ami = new PrimeIndex();
                            ami.setDeviceuuid(serial);
                            ami.setFramid(R.id.vfrag);
                            FragTabUtils.replaceFrag(getHostActivity(), R.id.vfrag, ami, false);
                        } else {
                            // 切换登录账号
                            ToolUtils.ClearListCacheData();
                            AMLogin lv = new AMLogin();
                            lv.setFramid(R.id.vfrag);
                            lv.setDevice_uuid(serial);
                            FragTabUtils.replaceFrag(getHostActivity(), R.id.vfrag, lv, false);
                        }
                    } else {
                        // 登录
                        ToolUtils.ClearListCacheData();
                        AMLogin lv = new AMLogin();
                        lv.setFramid(R.id.vfrag);
                        lv.setDevice_uuid(serial);
                        FragTabUtils.replaceFrag(getHostActivity(), R.id.vfrag, lv, false);
                    }
                } else {
                    // 记录未登录账号的serial
                    ToolUtils.ClearListCacheData();
                    AMLogin lv = new AMLogin();
                    lv.setFramid(R.id.vfrag);
                    lv.setDevice_uuid(serial);
                    FragTabUtils.replaceFrag(getHostActivity(), R.id.vfrag, lv, false);
                }
                WAApplication.instance.toggleLoadingDialog(getActivity(), false, "");
                handler.postDelayed(hideLoadingTask, 0l);
                notifyPagerRefresh();
                BottomPlayPagerFragment.setHeaderVisible(false);
            }
        });
    }

    /**
     * Selects the row, queues hideLoadingTask and pops the pager before replacing the container.
     * Unlike the async loaders, it does not check for a host or the R.id.vfrag container.
     */
    private void openThingsToTry(int position) {
        setSelectedIndex(position);
        handler.postDelayed(hideLoadingTask, 0l);
        notifyPagerRefresh();
        ThingsToTryFragment fragment = new ThingsToTryFragment();
        FragmentUtils.replaceFragment(getHostActivity(), R.id.vfrag, fragment, false);
    }

    /**
     * The dialog is shown and then dismissed right after the launcher returns, yet the 10-second
     * dismissal is still posted and fires later anyway.
     */
    private void launchMusicService(int position) {
        String loadingString = SkinStrings.getString("setting_Please_wait");
        WAApplication.instance.toggleLoadingDialog(getActivity(), true, loadingString);

        if (handler == null)
            return;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                WAApplication.instance.toggleLoadingDialog(getActivity(), false, null);
            }
        }, 10000);

        setSelectedIndex(position);
        ThirdPartyMusicLauncher.getInstance().launch(getActivity());

        WAApplication.instance.toggleLoadingDialog(getActivity(), false, "");
        handler.postDelayed(hideLoadingTask, 0l);
        notifyPagerRefresh();
        BottomPlayPagerFragment.setHeaderVisible(false);
    }

    @Override
    public void onPageShown() {
    }

    /**
     * Empty body; refreshTheme's only call lands here, so refreshing the theme currently changes
     * nothing.
     */
    private void initExtras() {
    }
}
