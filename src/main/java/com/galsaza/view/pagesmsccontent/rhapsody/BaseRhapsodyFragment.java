/*
 * Provides a shared base for the browsing pages of a streaming music service that has two modes,
 * chosen by one static flag that also sets RhapsodyApi.serviceName. The base handles artwork
 * loading, fragment swaps with a slide animation, scroll and pull-to-refresh setup, and per-item
 * option handlers. Each option handler reads the selected entry from the inherited optionsDialog,
 * calls RhapsodyApi and refreshes the matching cached list afterwards. The load*State methods
 * first fetch a list asynchronously, then call the matching update*Buttons method to read the
 * cache and set option visibility, and then show the dialog again for currentItem. Login and
 * account messages from the observer close open dialogs on the UI thread through handler22.
 */
package com.galsaza.view.pagesmsccontent.rhapsody;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.pulltorefresh.library.view.PTRGridView;
import com.pulltorefresh.library.view.PTRListView;
import com.pulltorefresh.library.view.PTRScrollView;
import com.pulltorefresh.library.view.PullToRefreshBase;
import com.skin.SkinStrings;
import com.utils.glide.BitmapLoadingListener;
import com.utils.glide.GlideMgtUtil;
import com.utils.glide.ImageLoadConfig;
import com.galsaza.action.log.AppLogger;
import com.galsaza.action.rhapsody.AccountManager;
import com.galsaza.action.rhapsody.RhapsodyApi;
import com.galsaza.action.rhapsody.RhapsodyCallbacks;
import com.galsaza.action.rhapsody.RhapsodyUrls;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.DeviceInfoExt;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.rhapsody.NapsterSourceItem;
import com.galsaza.model.rhapsody.RhapsodyAlbum;
import com.galsaza.model.rhapsody.RhapsodyAlbumInfo;
import com.galsaza.model.rhapsody.RhapsodyGetUserInfoItem;
import com.galsaza.model.rhapsody.RhapsodyStation;
import com.galsaza.model.rhapsody.RhapsodyTrack;
import com.galsaza.model.tidal.obervable.LoginStatus;
import com.galsaza.model.tidal.obervable.MessageItem;
import com.galsaza.model.tidal.obervable.MessageType;
import com.galsaza.qasplayer.R;
import com.galsaza.service.DeviceService;
import com.galsaza.service.PlaybackService;
import com.galsaza.service.callback.ResponseCallback;
import com.galsaza.utils.StringUtils2;
import com.galsaza.utils.http.EmptyResultCallback;
import com.galsaza.utils.http.HttpResult;
import com.galsaza.view.dlg.MessageDialog;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.PresetFragment;
import com.galsaza.view.pagesmsccontent.banner.BannerImageUtils;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Observable;

import org.teleal.cling.support.playqueue.callback.browsequeue.current.SourceCurrentQueueItem;
import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;

/**
 * Holds the behaviour shared by the service's pages. initDeezerOptions, onTrackAction,
 * onPlaylistAction and onAlbumAction are empty here, so a subclass overrides them to react to the
 * end of the entry animation or to a removal that has finished.
 */
public class BaseRhapsodyFragment extends PresetFragment {
    /**
     * Built from the runtime class, so each subclass instance carries its own simple name rather
     * than this base class's name.
     */
    protected final String className = this.getClass().getSimpleName();

    public BaseRhapsodyFragment() {
        super();
    }

    //=========================== SHARED STUFF ===========================

    private static boolean rhapsodyMode = true;

    /**
     * Static, so it changes the mode for every instance at once and sets the global service name
     * in RhapsodyApi. The flag then decides the string openArtist returns, which login message
     * type update reacts to, and which address the upgrade dialog opens.
     */
    public static void setRhapsodyMode(boolean isRh) {
        rhapsodyMode = isRh;
        RhapsodyApi.serviceName = isRh ? "Rhapsody" : "AldiLife";
    }

    /**
     * Only reads the static mode flag and returns it; it changes no state.
     */
    public static boolean initIHeartRadioOptions() {
        return rhapsodyMode;
    }

    /**
     * Returns the same service name that setRhapsodyMode writes into RhapsodyApi. Callers use it
     * as the source name on queue items, as the key for the account lookup, and as the text
     * isCurrentTrack looks for in the device's track source.
     */
    protected String openArtist() {
        return initIHeartRadioOptions() ? "Rhapsody" : "AldiLife";
    }

    // ============ BEGIN: COMMON METHODS ======================================================
    @Override
    public void initPageView(View view) {
        super.initPageView(view);
    }

    /**
     * Filled from the application resources in onCreate, but only when it is still null, so a
     * value set earlier is kept.
     */
    protected Resources resources11;

    /**
     * Does nothing when the fragment has no activity, because the loader needs one as its context.
     * The image is decoded as a Bitmap, cached on disk with every strategy, and uses one drawable
     * as both placeholder and error image. On success the bitmap goes to BannerImageUtils with
     * FIT_XY, which stretches it to the view's bounds. onError is empty.
     */
    protected void loadImage(final ImageView imageView, String url) {
        if (getActivity() != null) {
            ImageLoadConfig config = ImageLoadConfig.parseBuilder(GlideMgtUtil.defConfig).setDiskCacheStrategy(ImageLoadConfig.DiskCache.ALL).setAsBitmap(true).setPlaceHolderResId(R.drawable.defaultrahpsodyartwork_002).setErrorResId(R.drawable.defaultrahpsodyartwork_002).build();
            GlideMgtUtil.loadBitmap(getActivity(), url, config, new BitmapLoadingListener() {
                @Override
                public void onSuccess(Bitmap result) {
                    BannerImageUtils.setBannerImage(imageView, result, ImageView.ScaleType.FIT_XY);
                }

                @Override
                public void onError() {
                }
            });
        }
    }

    /**
     * Unlike loadImage, this does not force Bitmap decoding. It hands the ImageView straight to
     * GlideMgtUtil with no listener, so the loader sets the result on the view itself. It also
     * skips the call when the fragment is detached.
     */
    protected void loadImageRes(final ImageView imageView, String url) {
        if (getActivity() != null) {
            ImageLoadConfig config = ImageLoadConfig.parseBuilder(GlideMgtUtil.defConfig).setDiskCacheStrategy(ImageLoadConfig.DiskCache.ALL).setPlaceHolderResId(R.drawable.defaultrahpsodyartwork_002).setErrorResId(R.drawable.defaultrahpsodyartwork_002).build();
            GlideMgtUtil.loadStringRes(getActivity(), imageView, url, config, null);
        }
    }

    /**
     * Static so that code outside a fragment instance can call it. A null activity or manager
     * returns silently with no transaction. The enter animation frag_left_in is the one
     * onCreateAnimation watches for, so a page shown this way gets its initDeezerOptions call
     * after the slide. With isBackStatck true the back key restores the fragment that was
     * replaced. commit() schedules the change and does not apply it at once.
     */
    public static void replaceFragment(FragmentActivity activity, int containViewId, Fragment fragment, boolean isBackStatck) {
        if (activity == null)
            return;

        FragmentManager manager = activity.getSupportFragmentManager();
        if (manager == null)
            return;

        FragmentTransaction ft = manager.beginTransaction();
        ft.setCustomAnimations(R.anim.frag_left_in, R.anim.frag_left_out);
        if (ft == null)
            return;

        ft.replace(containViewId, fragment);
        if (isBackStatck) {
            ft.addToBackStack(null);
        }
        ft.commit();
    }

    /**
     * A nextAnim of 0 means no custom animation was set, so the default path is used. Otherwise
     * the animation is loaded. Only an entering frag_left_in animation gets a listener, which
     * calls initDeezerOptions when the slide ends, so work placed there starts after the
     * transition and not during it. Exit animations and other animations are returned unchanged.
     */
    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        if (nextAnim == 0)
            return super.onCreateAnimation(transit, enter, nextAnim);

        Animation a = AnimationUtils.loadAnimation(getActivity(), nextAnim);
        if (enter == true && a != null) {
            if (nextAnim == R.anim.frag_left_in) {
                a.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        AppLogger.log("MUZO-UI", "RHAPSODY "+BaseRhapsodyFragment.this.getClass().getSimpleName() + "  onFragAnimationEnd");
                        initDeezerOptions();
                    }
                });
            }
        }
        return a;
    }

    /**
     * Returns quietly when the layout has no empty-state container. The title is applied only when
     * it is non-empty, so passing null or an empty string keeps the text the view already has.
     */
    protected void showEmptyView(View view, boolean isShow, String title) {
        RelativeLayout tmp = (RelativeLayout) view.findViewById(R.id.emtpy_layout);
        if (tmp == null)
            return;

        tmp.setVisibility(isShow ? View.VISIBLE : View.GONE);
        TextView textView = (TextView) view.findViewById(R.id.emtpy_textview);
        if (textView != null && !StringUtils2.isEmpty(title)) {
            textView.setText(title);
        }
    }


    /**
     * Overrides the inherited source type with the constant 1 for every subclass that does not
     * override it again.
     */
    @Override
    protected int getSourceType() {
        return 1;
    }

    /**
     * With loading true, the dialog is shown and a hide is scheduled after delay milliseconds, so
     * it closes even if no later call passes false. onPause clears handler22, so if the page
     * pauses before the delay runs out, the scheduled hide does not run.
     */
    protected void showLoading(String message, boolean loading, long delay) {
        if (loading) {
            WAApplication.instance.toggleLoadingDialog(getActivity(), true, message);
            handler22.postDelayed(new Runnable() {
                @Override
                public void run() {
                    WAApplication.instance.toggleLoadingDialog(getActivity(), false, null);
                }
            }, delay);
        } else {
            WAApplication.instance.toggleLoadingDialog(getActivity(), false, null);
        }
    }

    /**
     * Set to true in onResume; nothing in this class sets it back.
     */
    boolean resumed = false;
    /**
     * Written in onPause from the scroll view's position and read back in onActivityCreated. The
     * fragment object outlives its view while it sits on the back stack, so a page that comes back
     * returns to where it was.
     */
    int savedScrollY = 0;
    /**
     * A Handler created without a Looper binds to the thread that constructs it, which for a
     * fragment is the main thread, so posted work runs on the UI thread. uiHandler refers to the
     * same object, so clearing handler22 in onPause also clears anything posted through uiHandler.
     */
    protected Handler handler22 = new Handler();
    protected Handler uiHandler = handler22;
    /** the speaker the page works on, taken when the page is created */
    protected DeviceItem deviceItem;
    /** the row the song menu is shown from */
    protected View currentItem;

    /**
     * These stay null unless a subclass assigns them. updatePullMode, onPause and
     * onActivityCreated act only on the ones that are set.
     */
    protected PTRGridView gridView2;
    protected PTRListView ptrListView;
    protected PTRScrollView scrollView;

    /**
     * Empty hook, called from onCreateAnimation once a frag_left_in entry animation has finished.
     */
    protected void initDeezerOptions() {

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        AppLogger.log("MUZO-UI", "RHAPSODY "+getClass().getSimpleName() + "  onAttach");
    }

    /**
     * deviceItem is a snapshot of the selected speaker taken at creation, so a later change of
     * selection does not reach it. updateSongListState, isCurrentTrack and onOption6 read
     * WAApplication.instance.selectedDevice again each time they run.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        AppLogger.log("MUZO-UI", "RHAPSODY "+getClass().getSimpleName() + "  onCreate");
        super.onCreate(savedInstanceState);

        deviceItem = WAApplication.instance.selectedDevice;
        if (resources11 == null) {
            resources11 = WAApplication.instance.getResources();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Adds nothing; it returns the view the base class builds.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        AppLogger.log("MUZO-UI", "RHAPSODY "+getClass().getSimpleName() + "  onViewCreated");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The scroll back is posted, not run inline, so it happens after the pending layout pass,
        // when the content has a size to scroll within.
        super.onActivityCreated(savedInstanceState);
        AppLogger.log("MUZO-UI", "RHAPSODY "+getClass().getSimpleName() + "  onActivityCreated");

        if (scrollView != null) {
            handler22.post(new Runnable() {
                @Override
                public void run() {
                    scrollView.getRefreshableView().smoothScrollTo(0, savedScrollY);
                }
            });
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        AppLogger.log("MUZO-UI", "RHAPSODY "+getClass().getSimpleName() + "  onStart");
    }

    /**
     * Pull modes are applied again on every resume, and the image loads that onPause cancelled are
     * resumed.
     */
    @Override
    public void onResume() {
        super.onResume();
        AppLogger.log("MUZO-UI", "RHAPSODY "+getClass().getSimpleName() + "  onResume");
        updatePullMode();
        resumed = true;

        GlideMgtUtil.resumeAllTasks(getActivity());
    }

    /**
     * Removing every callback and message drops any posted loading-dialog hide, the delayed
     * favorites refresh from scheduleRefresh and any queued dialog dismissals. The scroll offset
     * is saved last so that onActivityCreated can restore it.
     */
    @Override
    public void onPause() {
        super.onPause();
        AppLogger.log("MUZO-UI", "RHAPSODY "+getClass().getSimpleName() + "  onPause");
        handler22.removeCallbacksAndMessages(null);

        GlideMgtUtil.cancelAllTasks(getActivity());

        if (scrollView != null) {
            savedScrollY = scrollView.getRefreshableView().getScrollY();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        AppLogger.log("MUZO-UI", "RHAPSODY "+getClass().getSimpleName() + "  onStop");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        AppLogger.log("MUZO-UI", "RHAPSODY "+getClass().getSimpleName() + "  onDestroyView");
    }

    /**
     * Closes the options dialog if it is showing, so it does not outlive the fragment and its
     * activity.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        AppLogger.log("MUZO-UI", "RHAPSODY "+getClass().getSimpleName() + "  onDestroy");

        if (optionsDialog != null && optionsDialog.isShowing()) {
            optionsDialog.dismiss();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        AppLogger.log("MUZO-UI", "RHAPSODY "+getClass().getSimpleName() + "  onDetach");
    }

    /**
     * Sets each present pull view to refresh from both ends and calls setJustScrolling(true) on
     * it. For the list view, the loading layout proxy chosen by the (false, true) arguments gets a
     * 40%-white text colour and a text size of 14. The scroll view is also moved to y = 20.
     */
    private void updatePullMode() {
        if (gridView2 != null) {
            gridView2.setMode(PullToRefreshBase.Mode.BOTH);
            gridView2.setJustScrolling(true);
        }

        if (ptrListView != null) {
            ptrListView.setMode(PullToRefreshBase.Mode.BOTH);
            ptrListView.setJustScrolling(true);
            ptrListView.getLoadingLayoutProxy(false, true).setLoadingTextColor(WAApplication.instance.getResources().getColorStateList(R.color.percent_40_white));
            ptrListView.getLoadingLayoutProxy(false, true).setLoadingTextSize(14);
        }

        if (scrollView != null) {
            scrollView.setMode(PullToRefreshBase.Mode.BOTH);
            scrollView.setJustScrolling(true);
            scrollView.getRefreshableView().smoothScrollTo(0, 20);
        }
    }

    /**
     * Reads the cached library tracks synchronously, up to 999 from offset 0, and scans them for
     * the same trackId. For a library [a, b] and track b, exists becomes true, so option 4 is
     * hidden and option 5 is shown. A null or empty list counts as not found, which shows 4 and
     * hides 5. equals is called on each list entry's trackId.
     */
    protected void updateTrackButtons(RhapsodyTrack track) {
        String uuid = deviceUuid;
        final int maxTracks = 999;
        List<RhapsodyTrack> list = RhapsodyApi.loadLibraryTracks(uuid, maxTracks, 0);
        boolean exists = false;
        if (list != null && list.size() != 0) {
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).trackId.equals(track.trackId)) {
                    exists = true;
                    break;
                }
            }

            setOptionVisible(4, !exists);
            setOptionVisible(5, exists);
        } else {
            setOptionVisible(4, true);
            setOptionVisible(5, false);
        }
    }

    /**
     * Fetches the library tracks again, then reads them through updateTrackButtons. If the dialog
     * exists but was closed while the request ran, the response only returns, so a late answer
     * does not reopen it. If optionsDialog is null, the dialog is shown. A failure changes
     * nothing, so the options keep their earlier visibility.
     */
    protected void loadTrackState(final RhapsodyTrack track) {
        String uuid = deviceUuid;
        final int maxTracks = 999;

        RhapsodyApi.fetchLibraryTracksPage(uuid, maxTracks, 0, new RhapsodyCallbacks.ListCallback<RhapsodyTrack>() {
            public void onSuccess(List<RhapsodyTrack> tracks) {
                if (optionsDialog != null && !optionsDialog.isShowing()) {
                    return;
                }

                updateTrackButtons(track);

                showOptionsDialog(currentItem);
            }

            public void onFailure(Throwable error) {
            }
        }, false);
    }

    /**
     * Fetches the first 999 library tracks again with no callback. The option handlers call it
     * after a library change so that later cached reads, as in updateTrackButtons, include the
     * change.
     */
    protected void openAlbum() {
        String uuid = deviceUuid;
        final int maxTracks = 999;
        RhapsodyApi.fetchLibraryTracksPage(uuid, maxTracks, 0, null, false);
    }

    /**
     * Follows the same search as updateTrackButtons, but over the cached favorite tracks, and
     * switches options 7 and 8. If the list is empty or missing, 7 is shown and 8 is hidden.
     */
    protected void updateFavoriteButtons(RhapsodyTrack track) {
        String uuid = deviceUuid;
        final int maxTracks = 999;
        List<RhapsodyTrack> list = RhapsodyApi.loadFavoriteTracks(uuid, maxTracks, 0);
        boolean exists = false;
        if (list != null && list.size() != 0) {
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).trackId.equals(track.trackId)) {
                    exists = true;
                    break;
                }
            }

            setOptionVisible(7, !exists);
            setOptionVisible(8, exists);
        } else {
            setOptionVisible(7, true);
            setOptionVisible(8, false);
        }
    }

    /**
     * Decides options 7 and 8 from the message text of the HttpResult that removeFavoriteTrack
     * returns. If the lower-cased message contains "id" or "tra", 7 is hidden and 8 is shown; for
     * example "Track removed" becomes "track removed", which contains "tra". Any other message,
     * and any failure, shows 7 and hides 8. A null result returns before any option is changed.
     */
    protected void updateFavoriteState(RhapsodyTrack track) {
        String uuid = deviceUuid;

        RhapsodyApi.removeFavoriteTrack(uuid, track.trackId, new EmptyResultCallback() {
            public void onSuccess(Object result) {
                if (result == null) {
                    return;
                }

                HttpResult switchTrackResult = (HttpResult) result;
                if (switchTrackResult == null) {
                    return;
                }

                String message = switchTrackResult.message;
                if (message.toLowerCase().contains("id") || message.toLowerCase().contains("tra")) {
                    setOptionVisible(7, false);
                    setOptionVisible(8, true);
                } else {
                    setOptionVisible(7, true);
                    setOptionVisible(8, false);
                }

                if (optionsDialog != null && !optionsDialog.isShowing()) {
                    return;
                }

                showOptionsDialog(currentItem);
            }

            public void onFailure(Exception error) {
                setOptionVisible(7, true);
                setOptionVisible(8, false);

                if (optionsDialog != null && !optionsDialog.isShowing()) {
                    return;
                }

                showOptionsDialog(currentItem);
            }
        });
    }


    /**
     * Waits 2000 ms and then fetches the first 999 favorite tracks with no callback. Because the
     * Runnable sits on handler22, a pause before the 2 s are up cancels it.
     */
    protected void scheduleRefresh() {
        handler22.postDelayed(new Runnable() {
            public void run() {
                RhapsodyApi.fetchFavoriteTracks(deviceUuid, 999, 0, null, false);
            }
        }, 2000);
    }

    /**
     * Same check as updateTrackButtons, but over the cached library stations, matched by
     * stationId, and switching options 11 and 12.
     */
    protected void updatePlaylistButtons(RhapsodyStation station) {
        String uuid = deviceUuid;
        List<RhapsodyStation> list = RhapsodyApi.loadLibraryStations(uuid);
        boolean exists = false;

        if (list != null && list.size() != 0) {
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).stationId.equals(station.stationId)) {
                    exists = true;
                    break;
                }
            }

            setOptionVisible(11, !exists);
            setOptionVisible(12, exists);
        } else {
            setOptionVisible(11, true);
            setOptionVisible(12, false);
        }
    }

    /**
     * Unlike the track and album versions, a null or empty station list returns early. With no
     * stations in the library, the buttons are not updated and the dialog is not shown again.
     */
    protected void loadPlaylistState(final RhapsodyStation station) {
        String uuid = deviceUuid;

        RhapsodyApi.fetchAllStationsInLibrary(uuid, new RhapsodyCallbacks.ListCallback() {
            public void onSuccess(List list) {
                if (list == null || list.size() == 0) {
                    return;
                }

                if (optionsDialog != null && !optionsDialog.isShowing()) {
                    return;
                }

                updatePlaylistButtons(station);

                showOptionsDialog(currentItem);
            }

            public void onFailure(Throwable error) {
            }
        });
    }

    /**
     * The cast gives the null argument a type for overload resolution. The call only fetches the
     * station list again.
     */
    protected void refreshPlaylists() {
        String uuid = deviceUuid;
        RhapsodyApi.fetchAllStationsInLibrary(uuid, (RhapsodyCallbacks.ListCallback) null);
    }

    /**
     * Same check as updateTrackButtons, but over the cached library albums, matched by albumId,
     * and switching options 13 and 14.
     */
    protected void updateAlbumButtons(RhapsodyAlbum album) {
        String uuid = deviceUuid;
        List<RhapsodyAlbum> list = RhapsodyApi.loadLibraryAlbums(uuid);
        boolean exists = false;

        if (list != null && list.size() != 0) {
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).albumId.equals(album.albumId)) {
                    exists = true;
                    break;
                }
            }

            setOptionVisible(13, !exists);
            setOptionVisible(14, exists);
        } else {
            setOptionVisible(13, true);
            setOptionVisible(14, false);
        }
    }

    /**
     * No empty-list check here, so an empty album library still updates the buttons and shows the
     * dialog, unless the dialog was closed in the meantime.
     */
    protected void loadAlbumState(final RhapsodyAlbum album) {
        String uuid = deviceUuid;

        RhapsodyApi.fetchAllAlbumsInLibrary(uuid, new RhapsodyCallbacks.ListCallback() {
            public void onSuccess(List list) {
                if (optionsDialog != null && !optionsDialog.isShowing()) {
                    return;
                }

                updateAlbumButtons(album);

                showOptionsDialog(currentItem);
            }

            public void onFailure(Throwable error) {
            }
        }, false);
    }

    /**
     * Fetches the album library again with no callback, so the next updateAlbumButtons sees the
     * change.
     */
    protected void refreshAlbums() {
        String uuid = deviceUuid;
        RhapsodyApi.fetchAllAlbumsInLibrary(uuid, null, false);
    }

    /**
     * Empty hook that onOption14 calls after an album has been removed.
     */
    protected void onAlbumAction(RhapsodyAlbum album) {

    }

    /**
     * Every option handler first needs isFeatureEnabled, then reads optionsDialog.albums at
     * selectedIndex, so optionsDialog must exist with a valid index. Only a RhapsodyAlbumInfo is
     * acted on; any other entry leaves the dialog open. Here the track's album goes to a new
     * PlaceholderState, which replaces the content of R.id.vfrag and is put on the back stack.
     */
    @Override
    public void onOption9() {//查看专辑
        if (!isFeatureEnabled())
            return;

        AlbumInfo albumInfo = optionsDialog.albums.get(optionsDialog.selectedIndex);

        if (albumInfo != null && albumInfo instanceof RhapsodyAlbumInfo) {
            RhapsodyAlbumInfo rhapsodyAlbumInfo = (RhapsodyAlbumInfo) albumInfo;

            PlaceholderState placeholderState = new PlaceholderState();

            placeholderState.setAlbum(rhapsodyAlbumInfo.RhapsodyTracks.album);

            BaseRhapsodyFragment.replaceFragment(getActivity(), R.id.vfrag, placeholderState, true);

            if (optionsDialog != null && optionsDialog.isShowing()) {
                optionsDialog.dismiss();
            }
        }
    }

    /**
     * Opens a TrackListFragment set up with the mode 1 and the selected track, in place of the
     * R.id.vfrag content, with back navigation. The dialog closes only after the swap has been
     * requested.
     */
    @Override
    public void onOption2() {
        if (!isFeatureEnabled())
            return;

        AlbumInfo albumInfo = optionsDialog.albums.get(optionsDialog.selectedIndex);

        if (albumInfo != null && albumInfo instanceof RhapsodyAlbumInfo) {
            RhapsodyAlbumInfo rhapsodyAlbumInfo = (RhapsodyAlbumInfo) albumInfo;

            TrackListFragment frag = new TrackListFragment();
            frag.setup(1, rhapsodyAlbumInfo.RhapsodyTracks, null);

            BaseRhapsodyFragment.replaceFragment(getActivity(), R.id.vfrag, frag, true);

            if (optionsDialog != null && optionsDialog.isShowing()) {
                optionsDialog.dismiss();
            }
        }
    }

    /**
     * The dialog closes as soon as the request is sent, so the toast and the library refresh
     * arrive later, from the callback. On success the toast text is the track title followed by a
     * localized suffix, and openAlbum fetches the library tracks again. A failure gives no
     * feedback.
     */
    @Override
    public void onOption4() {//添加到资料库
        if (!isFeatureEnabled())
            return;

        AlbumInfo albumInfo = optionsDialog.albums.get(optionsDialog.selectedIndex);

        if (albumInfo != null && albumInfo instanceof RhapsodyAlbumInfo) {
            final RhapsodyAlbumInfo rhapsodyInfo = (RhapsodyAlbumInfo) albumInfo;
            RhapsodyApi.addFavoriteTrack(deviceUuid, rhapsodyInfo.RhapsodyTracks.trackId, new EmptyResultCallback() {
                @Override
                public void onSuccess(Object result) {
                    String str = rhapsodyInfo.RhapsodyTracks.title + " " + SkinStrings.getString("napster_added_to_library");
                    WAApplication.instance.showToast(getActivity(), true, str);
                    openAlbum();
                }

                @Override
                public void onFailure(Exception error) {

                }
            });

            if (optionsDialog != null && optionsDialog.isShowing()) {
                optionsDialog.dismiss();
            }
        }
    }

    /**
     * Removes by trackId. On success it first fetches the library tracks again, then passes the
     * track and the action code 2 to the onTrackAction hook. A failure is silent.
     */
    @Override
    public void onOption5() {//从资料库删除
        if (!isFeatureEnabled())
            return;

        AlbumInfo albumInfo = optionsDialog.albums.get(optionsDialog.selectedIndex);

        if (albumInfo != null && albumInfo instanceof RhapsodyAlbumInfo) {
            final RhapsodyAlbumInfo rhapsodyInfo = (RhapsodyAlbumInfo) albumInfo;
            RhapsodyApi.removePlaylistItem(deviceUuid, rhapsodyInfo.RhapsodyTracks.trackId, new EmptyResultCallback() {
                @Override
                public void onSuccess(Object result) {
                    openAlbum();
                    onTrackAction(rhapsodyInfo.RhapsodyTracks, 2);
                }

                @Override
                public void onFailure(Exception error) {

                }
            });

            if (optionsDialog != null && optionsDialog.isShowing()) {
                optionsDialog.dismiss();
            }
        }
    }

    /**
     * Also passes the activity to the API. The overridden callbacks call super first, so the base
     * EmptyResultCallback behaviour still runs. The toast is built from the title, a localized
     * "added to" text and the lower-cased favorites label. The favorites list is fetched again 2 s
     * later through scheduleRefresh.
     */
    @Override
    public void onOption7() {//添加到收藏
        if (!isFeatureEnabled())
            return;

        AlbumInfo albumInfo = optionsDialog.albums.get(optionsDialog.selectedIndex);

        if (albumInfo != null && albumInfo instanceof RhapsodyAlbumInfo) {
            final RhapsodyAlbumInfo rhapsodyInfo = (RhapsodyAlbumInfo) albumInfo;

            RhapsodyApi.addTrackToFavorites(deviceUuid, getActivity(), rhapsodyInfo.RhapsodyTracks.trackId, new EmptyResultCallback() {
                @Override
                public void onSuccess(Object result) {
                    super.onSuccess(result);
                    String str = rhapsodyInfo.RhapsodyTracks.title + " " + SkinStrings.getString(WAApplication.instance, 0, "napster_added_to") + " " + SkinStrings.getString(WAApplication.instance, 0, "napster_Favorites").toLowerCase();
                    WAApplication.instance.showToast(getActivity(), true, str);
                    scheduleRefresh();
                }

                @Override
                public void onFailure(Exception error) {
                    super.onFailure(error);
                }
            });

            if (optionsDialog != null && optionsDialog.isShowing()) {
                optionsDialog.dismiss();
            }
        }
    }

    /**
     * Passes the selected track's trackId to unfollowArtist. On success it schedules the delayed
     * favorites refresh and passes the track with action code 0 to onTrackAction.
     */
    @Override
    public void onOption8() {//从收藏删除
        if (!isFeatureEnabled())
            return;

        AlbumInfo albumInfo = optionsDialog.albums.get(optionsDialog.selectedIndex);

        if (albumInfo != null && albumInfo instanceof RhapsodyAlbumInfo) {
            final RhapsodyAlbumInfo rhapsodyInfo = (RhapsodyAlbumInfo) albumInfo;
            RhapsodyApi.unfollowArtist(deviceUuid, rhapsodyInfo.RhapsodyTracks.trackId, new EmptyResultCallback() {
                @Override
                public void onSuccess(Object result) {
                    scheduleRefresh();
                    onTrackAction(rhapsodyInfo.RhapsodyTracks, 0);
                }

                @Override
                public void onFailure(Exception error) {

                }
            });

            if (optionsDialog != null && optionsDialog.isShowing()) {
                optionsDialog.dismiss();
            }
        }
    }

    /**
     * Passes the stationId of the selected entry to unfollowAlbum. On success the station list is
     * fetched again and the station goes to the onPlaylistAction hook.
     */
    @Override
    public void onOption12() {//删除电台
        if (!isFeatureEnabled())
            return;

        AlbumInfo albumInfo = optionsDialog.albums.get(optionsDialog.selectedIndex);

        if (albumInfo != null && albumInfo instanceof RhapsodyAlbumInfo) {
            final RhapsodyAlbumInfo rhapsodyInfo = (RhapsodyAlbumInfo) albumInfo;
            RhapsodyApi.unfollowAlbum(deviceUuid, rhapsodyInfo.RhapsodyStation.stationId, new EmptyResultCallback() {
                @Override
                public void onSuccess(Object result) {
                    refreshPlaylists();
                    onPlaylistAction(rhapsodyInfo.RhapsodyStation);
                }

                @Override
                public void onFailure(Exception error) {

                }
            });

            if (optionsDialog != null && optionsDialog.isShowing()) {
                optionsDialog.dismiss();
            }
        }
    }

    /**
     * Passes the stationId to followAlbum. On success the station list is fetched again and a
     * toast shows the station name plus a localized suffix. A failure is silent.
     */
    @Override
    public void onOption11() {//添加到我的电台
        if (!isFeatureEnabled())
            return;

        AlbumInfo albumInfo = optionsDialog.albums.get(optionsDialog.selectedIndex);

        if (albumInfo != null && albumInfo instanceof RhapsodyAlbumInfo) {
            final RhapsodyAlbumInfo rhapsodyInfo = (RhapsodyAlbumInfo) albumInfo;
            RhapsodyApi.followAlbum(deviceUuid, rhapsodyInfo.RhapsodyStation.stationId, new EmptyResultCallback() {
                @Override
                public void onSuccess(Object result) {
                    refreshPlaylists();
                    String str = rhapsodyInfo.RhapsodyStation.name + ' ' + SkinStrings.getString("napster_Add_to_My_Stations");
                    WAApplication.instance.showToast(getActivity(), true, str);
                }

                @Override
                public void onFailure(Exception error) {

                }
            });

            if (optionsDialog != null && optionsDialog.isShowing()) {
                optionsDialog.dismiss();
            }
        }
    }

    /**
     * Passes the albumId to followPlaylist. The only effect on success is fetching the album list
     * again; there is no toast.
     */
    @Override
    public void onOption13() {//添加专辑
        if (!isFeatureEnabled())
            return;

        AlbumInfo albumInfo = optionsDialog.albums.get(optionsDialog.selectedIndex);

        if (albumInfo != null && albumInfo instanceof RhapsodyAlbumInfo) {
            final RhapsodyAlbumInfo rhapsodyInfo = (RhapsodyAlbumInfo) albumInfo;
            RhapsodyApi.followPlaylist(deviceUuid, rhapsodyInfo.RhapsodyAlbum.albumId, new EmptyResultCallback() {
                @Override
                public void onSuccess(Object result) {
                    refreshAlbums();
                }

                @Override
                public void onFailure(Exception error) {

                }
            });

            if (optionsDialog != null && optionsDialog.isShowing()) {
                optionsDialog.dismiss();
            }
        }
    }

    /**
     * Passes the albumId to unfollowPlaylist. On success the album list is fetched again and the
     * album goes to onAlbumAction.
     */
    @Override
    public void onOption14() {//删除专辑
        if (!isFeatureEnabled())
            return;

        AlbumInfo albumInfo = optionsDialog.albums.get(optionsDialog.selectedIndex);

        if (albumInfo != null && albumInfo instanceof RhapsodyAlbumInfo) {
            final RhapsodyAlbumInfo rhapsodyInfo = (RhapsodyAlbumInfo) albumInfo;
            RhapsodyApi.unfollowPlaylist(deviceUuid, rhapsodyInfo.RhapsodyAlbum.albumId, new EmptyResultCallback() {
                @Override
                public void onSuccess(Object result) {
                    refreshAlbums();
                    onAlbumAction(rhapsodyInfo.RhapsodyAlbum);
                }

                @Override
                public void onFailure(Exception error) {

                }
            });

            if (optionsDialog != null && optionsDialog.isShowing()) {
                optionsDialog.dismiss();
            }
        }
    }

    /**
     * When checkSubscription returns true, the upgrade dialog is already showing and this returns
     * with the options dialog still open. Otherwise it builds a source item named after the track
     * with " Station" appended. The item takes the service name, the account's username for this
     * speaker, and a search address made by formatting the track URL template with the trackId. It
     * is played with one new empty AlbumInfo at index 0, and then setBusy shows a loading dialog
     * for 4 s.
     */
    @Override
    public void onOption10() {//播放曲目电台
        if (!isFeatureEnabled())
            return;

        if (checkSubscription()) {
            return;
        }

        AlbumInfo albumInfo = optionsDialog.albums.get(optionsDialog.selectedIndex);

        if (albumInfo != null && albumInfo instanceof RhapsodyAlbumInfo) {
            RhapsodyTrack track = ((RhapsodyAlbumInfo) albumInfo).RhapsodyTracks;

            NapsterSourceItem napsterSourceItem = new NapsterSourceItem();
            napsterSourceItem.Name = track.title + " Station";
            napsterSourceItem.Source = openArtist();
            napsterSourceItem.loginUserName = AccountManager.getInstance().getUserInfo(deviceUuid, openArtist()).username;
            napsterSourceItem.SearchUrl = String.format(RhapsodyUrls.getTrackUrl(), track.trackId);
            napsterSourceItem.isRadio = false;

            PlaybackService.playItems(napsterSourceItem, Arrays.asList(new AlbumInfo()), 0);

            if (optionsDialog != null && optionsDialog.isShowing()) {
                optionsDialog.dismiss();
            }

            setBusy(true);
        }
    }

    /**
     * Works only when the selected speaker's DLNA play medium contains SONGLIST-NETWORK or
     * SONGLIST-LOCAL; otherwise a toast explains that the action is not possible. It then fetches
     * the current queue and moves the chosen entry so it plays next. An entry not in the queue is
     * added. An entry already in the queue is deleted first and added again after the delete
     * succeeds.
     */
    @Override
    public void onOption6() {//下一首播放
        if (!isFeatureEnabled())
            return;

        final DeviceItem curDevItem = WAApplication.instance.selectedDevice;
        // This is the same play-medium test updateSongListState uses to enable option 6, so the
        // else branch below covers the same speakers for which that option is disabled.
        if (curDevItem != null && (curDevItem.devInfoExt.getDlnaPlayMedium().contains("SONGLIST-NETWORK") || curDevItem.devInfoExt.getDlnaPlayMedium().contains("SONGLIST-LOCAL"))) {

            final AlbumInfo obj = optionsDialog.albums.get(optionsDialog.selectedIndex);

            if (!(obj instanceof RhapsodyAlbumInfo)) {
                if (optionsDialog != null && optionsDialog.isShowing()) {
                    optionsDialog.dismiss();
                }
                return;
            }

            // The current track is compared field by field with the selected entry: title, album
            // and artist must all be equal for it to count as already playing. In that case only a
            // toast is shown and the queue is left unchanged.
            AlbumInfo currentAlbumInfo = WAApplication.instance.selectedDevice.devInfoExt.getAlbumInfo();

            final RhapsodyAlbumInfo rhapsodyInfo = (RhapsodyAlbumInfo) obj;
            if (currentAlbumInfo.title.equals(rhapsodyInfo.title) && currentAlbumInfo.album.equals(rhapsodyInfo.album) && currentAlbumInfo.artist.equals(rhapsodyInfo.artist)) {
                WAApplication.instance.showToast(getActivity(), true, SkinStrings.getString(WAApplication.instance, 0, "napster_The_music_is_playing"));

                if (optionsDialog != null && optionsDialog.isShowing()) {
                    optionsDialog.dismiss();
                }
                return;
            }

            // The loading dialog stays up until one of the queue callbacks below hides it.
            WAApplication.instance.toggleLoadingDialog(getActivity(), true, SkinStrings.getString(WAApplication.instance, 0, "napster_Please_wait"));
            PlaybackService.fetchCurrentQueue(new DeviceService.QueueCallback() {

                @Override
                public void onSuccess(SourceCurrentQueueItem result) {
                    // queueTracks is the inherited list. It is cleared and refilled from the
                    // device's answer, so the search below works on the queue as it stands now.
                    if (queueTracks != null)
                        queueTracks.clear();

                    for (int i = 0; i < result.tracksList.size(); i++) {
                        AlbumInfo item = result.tracksList.get(i);
                        queueTracks.add(item);
                    }

                    if (queueTracks == null)
                        return;

                    // check if 'obj' is in current queue
                    boolean alreadyExistInQueue = false;
                    // Starts at 1 and grows by one for each entry before the match, so it ends as
                    // the 1-based place of the match. If the match is the third entry, position is
                    // 3, and that value is passed as both the start and the end of the delete
                    // range.
                    int position = 1;

                    for (AlbumInfo queueItem : queueTracks) {
                        // An entry matches when title and album are equal and either the artist or
                        // the creator is equal.
                        if (queueItem.title.equals(obj.title) && queueItem.album.equals(obj.album) && (queueItem.artist.equals(obj.artist) || queueItem.creator.equals(obj.creator))) {
                            alreadyExistInQueue = true;
                            break;
                        }

                        position++;
                    }

                    if (!alreadyExistInQueue) {// add playItem to queue

                        // Builds a queue source named CurrentQueue with the active service name,
                        // an empty search address and quality "2". It is passed to addToQueue with
                        // the selected entry and the value 1. The re-add path after the delete
                        // builds an identical record.
                        SourceItemBase sourceItem = new SourceItemBase();
                        sourceItem.Name = "CurrentQueue";
                        sourceItem.Source = openArtist();
                        sourceItem.SearchUrl = "";
                        sourceItem.isRadio = false;
                        sourceItem.Quality = "2";

                        // add this playItem to queue
                        PlaybackService.addToQueue(
                                sourceItem,
                                obj,
                                1,
                                new ResponseCallback() {
                                    @Override
                                    public void onSuccess(Map param) {
                                        WAApplication.instance.toggleLoadingDialog(getActivity(), false, null);
                                        String str = SkinStrings.getString(WAApplication.instance, 0, "napster_Next_To_Play") + " " + rhapsodyInfo.RhapsodyTracks.title;
                                        WAApplication.instance.showToast(getActivity(), true, str);
                                    }

                                    @Override
                                    public void onFailure(Throwable error) {
                                        WAApplication.instance.toggleLoadingDialog(getActivity(), false, null);
                                        WAApplication.instance.showToast(getActivity(), true, SkinStrings.getString(WAApplication.instance, 0, "napster_Added_failed"));
                                    }
                                });
                    } else {// already queued: remove it, then add it to play next
                        // An item already queued is removed first; only after that succeeds is it
                        // added again to play next.
                        PlaybackService.deleteQueueItems(
                                position,
                                position,
                                new ResponseCallback() {
                                    @Override
                                    public void onSuccess(Map param) {
                                        SourceItemBase sourceItem = new SourceItemBase();
                                        sourceItem.Name = "CurrentQueue";
                                        sourceItem.Source = openArtist();
                                        sourceItem.SearchUrl = "";
                                        sourceItem.isRadio = false;
                                        sourceItem.Quality = "2";

                                        // add this playItem to queue
                                        PlaybackService.addToQueue(
                                                sourceItem,
                                                obj,
                                                1,
                                                new ResponseCallback() {
                                                    @Override
                                                    public void onSuccess(Map param) {
                                                        WAApplication.instance.toggleLoadingDialog(getActivity(), false, null);
                                                        String str = SkinStrings.getString(WAApplication.instance, 0, "napster_Next_To_Play") + " " + rhapsodyInfo.RhapsodyTracks.title;
                                                        WAApplication.instance.showToast(getActivity(), true, str);
                                                    }

                                                    @Override
                                                    public void onFailure(Throwable error) {
                                                        WAApplication.instance.toggleLoadingDialog(getActivity(), false, null);
                                                        WAApplication.instance.showToast(getActivity(), true, SkinStrings.getString(WAApplication.instance, 0, "napster_Added_failed"));
                                                    }
                                                });
                                    }

                                    @Override
                                    public void onFailure(Throwable error) {
                                        // The failure paths post to handler22, so the dialog and
                                        // toast changes happen on the handler's thread. If the
                                        // page has paused, onPause has cleared that handler.
                                        handler22.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                WAApplication.instance.toggleLoadingDialog(getActivity(), false, null);
                                                WAApplication.instance.showToast(getActivity(), true, SkinStrings.getString(WAApplication.instance, 0, "napster_Added_failed"));
                                            }
                                        });
                                    }
                                });
                    }
                }

                @Override
                public void onFailure(Throwable error) {
                    // When the queue fetch itself fails, nothing is added and the user sees the
                    // same failure toast as a failed add.
                    handler22.post(new Runnable() {
                        @Override
                        public void run() {
                            WAApplication.instance.toggleLoadingDialog(getActivity(), false, null);
                            WAApplication.instance.showToast(getActivity(), true, SkinStrings.getString(WAApplication.instance, 0, "napster_Added_failed"));
                        }
                    });
                }
            });

            // The options dialog closes right after the queue fetch starts, while the loading
            // dialog stays up for the callbacks.
            if (optionsDialog != null && optionsDialog.isShowing()) {
                optionsDialog.dismiss();
            }
        } else {
            WAApplication.instance.showToast(getActivity(), true, SkinStrings.getString(WAApplication.instance, 0, "napster_Unable_to_complete_this_operation"));
            if (optionsDialog != null && optionsDialog.isShowing()) {
                optionsDialog.dismiss();
            }
        }
    }

    /**
     * The cast assumes the host activity is a MusicContentPagersActivity. showFragment(true) runs
     * whether busy is true or false. With busy true, a loading dialog is shown and hidden 4000 ms
     * later, unless onPause has cleared handler22 before then.
     */
    protected void setBusy(boolean busy) {
        ((MusicContentPagersActivity) getActivity()).showFragment(true);

        if (busy) {
            WAApplication.instance.toggleLoadingDialog(getActivity(), true, SkinStrings.getString(WAApplication.instance, 0, "napster_Loading____"));
            handler22.postDelayed(new Runnable() {
                @Override
                public void run() {
                    WAApplication.instance.toggleLoadingDialog(getActivity(), false, null);
                }
            }, 4000);
        }
    }

    // ============ END: COMMON METHODS ==========================================================


    protected void onTrackAction(RhapsodyTrack track, int action) {

    }

    protected void onPlaylistAction(RhapsodyStation station) {

    }

    /**
     * Option 6 is always made visible. It is enabled only when the speaker's play medium contains
     * one of the two song-list values, so it is disabled when no speaker is selected.
     */
    protected void updateSongListState() {
        setOptionVisible(6, true);

        DeviceItem duItem = WAApplication.instance.selectedDevice;
        if (duItem != null && (duItem.devInfoExt.getDlnaPlayMedium().contains("SONGLIST-NETWORK") || duItem.devInfoExt.getDlnaPlayMedium().contains("SONGLIST-LOCAL"))) {
            setOptionEnabled(6, true);
        } else {
            setOptionEnabled(6, false);
        }
    }

    /**
     * Returns true only when all of these hold: a speaker is selected, its track source contains
     * the active service name, its album info is a RhapsodyAlbumInfo, and that info's TrackId
     * equals trackId. A TrackId of "0" is never reported as the current track.
     */
    protected boolean isCurrentTrack(String trackId) {
        DeviceItem duItem = WAApplication.instance.selectedDevice;
        if (duItem == null) {
            return false;
        }

        DeviceInfoExt ext = duItem.devInfoExt;

        String source = ext.getDlnaTrackSource();

        if (source.contains(openArtist())) {
            if (ext.albumInfo instanceof RhapsodyAlbumInfo) {
                RhapsodyAlbumInfo info = (RhapsodyAlbumInfo) ext.albumInfo;
                if (info != null && !info.TrackId.equals("0")) {
                    if (info.TrackId.equals(trackId))
                        return true;
                }
            }
        }

        return false;
    }

    /**
     * Returns true, after showing the upgrade dialog, when the account for this speaker and
     * service is suspended or its state contains EXPIRED in any letter case. A state of "Expired"
     * upper-cases to "EXPIRED" and matches. Callers stop their action when it returns true.
     */
    protected boolean checkSubscription() {
        RhapsodyGetUserInfoItem userItem = AccountManager.getInstance().getUserInfo(deviceUuid, openArtist());
        if (userItem.isSuspended || userItem.state.toUpperCase().contains("EXPIRED")) {
            showUpgradeDialog();
            return true;
        }

        return false;
    }

    /**
     * At most one upgrade dialog is held. showUpgradeDialog dismisses any earlier one, and
     * dismissDialogs sets the field back to null.
     */
    private MessageDialog upgradeDialog = null;

    /**
     * Shows the dialog before its title view is adjusted. The title is made multi-line with side
     * margins of width_10 each, and the dialog text comes from the skin strings. Touches outside
     * do not close it, so the user has to choose cancel or upgrade.
     */
    private void showUpgradeDialog() {
        if (upgradeDialog != null && upgradeDialog.isShowing()) {
            upgradeDialog.dismiss();
            upgradeDialog = null;
        }

        upgradeDialog = new MessageDialog(getActivity(), R.style.CustomDialog);
        upgradeDialog.show();
        upgradeDialog.title.setSingleLine(false);

        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) upgradeDialog.title.getLayoutParams();
        layoutParams.leftMargin = WAApplication.instance.getResources().getDimensionPixelSize(R.dimen.width_10);
        layoutParams.rightMargin = WAApplication.instance.getResources().getDimensionPixelSize(R.dimen.width_10);
        upgradeDialog.title.setLayoutParams(layoutParams);

        upgradeDialog.setTitleText(SkinStrings.getString(WAApplication.instance, 0, "napster_Upgrade_today_for_unlimited_access_to_endless_music_"));
        String message = SkinStrings.getString("napster_Unlimited_access_to_millions_of_songs") + " " + SkinStrings.getString("napster_Download_any_song__album_or_playlist") + " " + SkinStrings.getString("napster_Play_on_mobile__web_and_home_audio_devices");
        upgradeDialog.setMessage(message);
        upgradeDialog.setCancelText(SkinStrings.getString(WAApplication.instance, 0, "napster_Not_right_now"));
        upgradeDialog.setOptionText(SkinStrings.getString(WAApplication.instance, 0, "napster_Upgrade"));

        upgradeDialog.setButtonsVisible(true);
        upgradeDialog.setCanceledOnTouchOutside(false);

        upgradeDialog.setListener(new MessageDialog.MessageDialogListener() {

            @Override
            public void clickCancel() {
                upgradeDialog.dismiss();
            }

            @Override
            public void clickOption() {
                upgradeDialog.dismiss();

                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                // The address opened in the browser depends on the mode flag, with one address for
                // each service.
                Uri content_url = Uri.parse(initIHeartRadioOptions() ? "http://account.rhapsody.com" : "https://www.aldilife.com/de/aktion");
                intent.setData(content_url);
                startActivity(intent);
            }
        });
    }

    // OBSERVER

    @Override
    public void update(Observable observable, Object data) {
        // Runs the base handling first, then ignores any data that is not a MessageItem, which
        // includes null.
        super.update(observable, data);

        if (data == null || !(data instanceof MessageItem)) {
            return;
        }

        MessageItem item = (MessageItem) data;

        // Only the login message of the active mode is handled. A logout posts the dialog
        // dismissal to handler22 because the observer may be notified on another thread. A login
        // message for the other mode is not caught here; it reaches the account-in-use check, does
        // not match it, and has no effect.
        if (rhapsodyMode && item.getType() == MessageType.Type_Napster_Login_Status) {
            LoginStatus loginStatus = item.getMessage();

            AppLogger.log("MUZO-UI", "RHAPSODY logout update：" + loginStatus.loggedIn);

            if (!loginStatus.loggedIn) {
                handler22.post(new Runnable() {
                    @Override
                    public void run() {
                        BaseRhapsodyFragment.this.dismissDialogs();
                    }
                });
            }

            return;
        }

        // The other mode's login status takes the same path as the one above.
        if (!rhapsodyMode && item.getType() == MessageType.Type_AldiLife_Login_Status) {
            LoginStatus loginStatus = item.getMessage();

            AppLogger.log("MUZO-UI", "RHAPSODY Aldi logout update：" + loginStatus.loggedIn);

            if (!loginStatus.loggedIn) {
                handler22.post(new Runnable() {
                    @Override
                    public void run() {
                        BaseRhapsodyFragment.this.dismissDialogs();
                    }
                });
            }

            return;
        }

        // This message is handled in both modes. It goes to a separate hook, so a subclass can
        // treat it differently from a logout.
        if (item.getType() == MessageType.Type_Napster_Account_Is_In_Use_In_Another_Location) {
            handler22.post(new Runnable() {
                @Override
                public void run() {
                    BaseRhapsodyFragment.this.dismissAccountInUseDialogs();
                }
            });

            return;
        }
    }

    /**
     * Closes the options dialog but keeps the inherited object. The upgrade dialog is also set to
     * null, so the next showUpgradeDialog builds a new one.
     */
    protected void dismissDialogs() {
        if (optionsDialog != null && optionsDialog.isShowing()) {
            optionsDialog.dismiss();
        }

        if (upgradeDialog != null && upgradeDialog.isShowing()) {
            upgradeDialog.dismiss();
            upgradeDialog = null;
        }
    }

    /**
     * In this class it does the same as dismissDialogs; being protected, a subclass can override
     * either one alone.
     */
    protected void dismissAccountInUseDialogs() {
        if (optionsDialog != null && optionsDialog.isShowing()) {
            optionsDialog.dismiss();
        }

        if (upgradeDialog != null && upgradeDialog.isShowing()) {
            upgradeDialog.dismiss();
            upgradeDialog = null;
        }
    }

    /**
     * Sets the localized cancel label on the existing dialog each time before the base method
     * shows it. When optionsDialog is still null, the base method handles the call with no label
     * set here. The load*State callbacks call this to show the dialog again after they change
     * which options are visible.
     */
    @Override
    protected void showOptionsDialog(View view) {
        if (optionsDialog != null) {
            optionsDialog.setCancelText(SkinStrings.getString("napster_Cancel"));
        }

        super.showOptionsDialog(view);
    }
}
