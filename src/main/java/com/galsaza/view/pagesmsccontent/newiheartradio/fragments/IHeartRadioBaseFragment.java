/*
 * Base class for the iHeartRadio content pages, built on PresetFragment. On each resume it sets
 * pull-to-refresh modes on whichever of gridView, listView or scrollView a page has assigned, and
 * repaints the page background. It also shows timed loading dialogs, an explicit-content dialog
 * and the empty view, and handles the option menu items. Station add and delete requests report
 * back through the inner callback classes. Those callbacks close dialogs, request the favorites
 * again and then call the onStationAdded or onStationDeleted hooks. Observer updates are posted to
 * the shared handler, and onDestroyView clears that handler.
 */
package com.galsaza.view.pagesmsccontent.newiheartradio.fragments;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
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
import com.galsaza.action.iheart.IHeartRadioManager;
import com.galsaza.action.iheart.IHeartRadioApi;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.DeviceInfoExt;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.PresetModeItem;
import com.galsaza.model.albuminfo.AlbumMessage;
import com.galsaza.model.albuminfo.MessageAlbumType;
import com.galsaza.model.newiheartradio.model.FavoriteItem;
import com.galsaza.model.newiheartradio.model.IHeartRadioAlbumInfo;
import com.galsaza.model.tidal.obervable.MessageItem;
import com.galsaza.model.tidal.obervable.MessageType;
import com.galsaza.qasplayer.R;
import com.galsaza.utils.StringUtils2;
import com.galsaza.utils.http.EmptyResultCallback;
import com.galsaza.utils.http.HttpResult;
import com.galsaza.view.dlg.MessageDialog;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.PresetFragment;
import com.galsaza.view.pagesmsccontent.images.ImageViewHelper;
import com.galsaza.view.pagesmsccontent.newiheartradio.IHeartRadioFragment;
import com.galsaza.view.pagesmsccontent.newiheartradio.utils.IHeartItemInfo;
import com.galsaza.view.pagesmsccontent.preset.PresetManager;
import com.galsaza.view.pagesmsccenter.BasePlayFragment;

import org.teleal.cling.support.playqueue.callback.util.SourceChecker;

import config.AppConfig;
import config.ThemeColors;

import java.util.List;
import java.util.Observable;

public class IHeartRadioBaseFragment extends PresetFragment {

    /**
     * Filled from the application in onCreate only when still null, so a value a subclass sets
     * earlier is kept.
     */
    protected Resources resources;
    /**
     * These three views stay null here; setPullModes skips each one that is still null, so a page
     * needs to assign only the views it uses.
     */
    protected PTRGridView gridView;
    protected PTRListView listView;
    protected PTRScrollView scrollView;
    /**
     * Starts as an empty instance rather than null, so pages can read it before setItemInfo
     * replaces it.
     */
    public IHeartItemInfo itemInfo = new IHeartItemInfo();

    /**
     * Created with the fragment, so it is bound to the looper of the thread that constructs it. It
     * carries the delayed loading-dialog dismissals and the UI work posted from update().
     */
    protected Handler handler = new Handler();
    /**
     * Holds the explicit-content dialog; showExplicitContentDialog replaces it, and onDestroy and
     * showExplicitContentDialogDismiss dismiss it.
     */
    MessageDialog dialog = null;

    public void setItemInfo(IHeartItemInfo itemInfo) {
        this.itemInfo = itemInfo;
    }

    protected void loadImage(final ImageView iv, String url) {
        // Skipped while the fragment is detached, because the Glide load needs the activity as its
        // context.
        if (getActivity() != null) {
            // Loads as a bitmap with full disk caching, and shows the default global image both as
            // the placeholder and after an error.
            ImageLoadConfig config = ImageLoadConfig.parseBuilder(GlideMgtUtil.defConfig)
                    .setAsBitmap(true)
                    .setDiskCacheStrategy(ImageLoadConfig.DiskCache.ALL)
                    .setPlaceHolderResId(R.drawable.global_images_default)
                    .setErrorResId(R.drawable.global_images_default)
                    .build();
            GlideMgtUtil.loadBitmap(getActivity(), url, config, new BitmapLoadingListener() {

                @Override
                public void onSuccess(Bitmap bitmap) {
                    // FIT_XY stretches the bitmap to the view's bounds, ignoring its aspect ratio.
                    ImageViewHelper.setImageBitmap(iv, bitmap, ImageView.ScaleType.FIT_XY);
                }

                @Override
                public void onError() {

                }
            });
        }
    }

    /**
     * Runs on every onResume, so pull modes and loading-text styling are reapplied to views that
     * may have been rebuilt since the last resume.
     */
    private void setPullModes() {
        if (gridView != null) {
            gridView.setMode(PullToRefreshBase.Mode.BOTH);
            gridView.setJustScrolling(true);
        }
        if (listView != null) {
            listView.setMode(PullToRefreshBase.Mode.BOTH);
            listView.setJustScrolling(true);

            // The proxy taken with (false, true) covers only the end loading layout, so only the
            // bottom loader gets the 40% white text color and size 14.
            listView.getLoadingLayoutProxy(false, true).setLoadingTextColor(WAApplication.instance.getResources().getColorStateList(R.color.percent_40_white));
            listView.getLoadingLayoutProxy(false, true).setLoadingTextSize(14);
        }

        if (scrollView != null) {
            scrollView.setMode(PullToRefreshBase.Mode.BOTH);
            scrollView.setJustScrolling(true);

        }
    }

    protected void showLoadingMessage(String content, boolean scrollToTop, long delayTime) {
        // The scrollToTop flag chooses between showing and hiding. For example, ("Loading", true,
        // 2000) shows the dialog and hides it 2000 ms later, while false hides any dialog at once.
        if (scrollToTop)
        {
            WAApplication.instance.toggleLoadingDialog(getActivity(), true, content);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    WAApplication.instance.toggleLoadingDialog(getActivity(), false, null);
                }
            }, delayTime);
        }
        else {
            WAApplication.instance.toggleLoadingDialog(getActivity(), false, null);
        }
    }

    protected void showEmptyView(View contentView, boolean show, String content)
    {
        // If the page layout has no emtpy_layout, the method returns without touching the text
        // view either.
        RelativeLayout ivEmpty = contentView.findViewById(R.id.emtpy_layout);
        if (ivEmpty == null)
            return;

        ivEmpty.setVisibility(show ? View.VISIBLE : View.GONE);

        TextView tv = (TextView)contentView.findViewById(R.id.emtpy_textview);
        if (tv != null)
            tv.setTextColor(ThemeColors.emptyTextColor);

        // A null or empty content keeps whatever text the layout already has, so callers can
        // toggle visibility without resetting the message.
        if (tv != null && !StringUtils2.isEmpty(content))
            tv.setText(content);
    }

    @Override
    public void initViews() {
        // Option entry 2 is the one onOptionSelected routes to addAlbumAsPreset; it is hidden when
        // AppConfig.hidePresetOption is set. setViewsVisible does nothing if the content is not
        // ready yet.
        setViewsVisible(!AppConfig.hidePresetOption, 2);
        if (optionsDialog != null)
            optionsDialog.setCancelText(SkinStrings.get("iheartradio_Cancel"));
        super.initViews();
    }


    protected void setLoading(boolean bData)
    {
        ((MusicContentPagersActivity) getActivity()).showFragment(true);
        if (bData) {
            // With bData true, the loading dialog is shown and then hidden after a fixed 3000 ms,
            // whatever the request's outcome.
            WAApplication.instance.toggleLoadingDialog(getActivity(), true, SkinStrings.getString(WAApplication.instance, 0, "iheartradio_Loading____"));
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    WAApplication.instance.toggleLoadingDialog(getActivity(), false, null);
                }
            }, 3000);
        }
    }

    protected void showExplicitContentDialog() {
        String strTitle = SkinStrings.getString(WAApplication.instance, 0, "iheartradio_Explicit_Content_Restricted");
        String strContent = SkinStrings.getString(WAApplication.instance, 0, "iheartradio_Custom_radio_may_contain_explicit_lyrics__You_can_turn_on_explicit_content_in_Options_");
        String strCancel = SkinStrings.getString(WAApplication.instance, 0, "iheartradio_Cancel");
        String strOptions = SkinStrings.getString(WAApplication.instance, 0, "iheartradio_Options");

        // Closes a dialog that is still showing, so at most one explicit-content dialog is open at
        // a time.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }

        dialog = new MessageDialog(getActivity(), R.style.CustomDialog);
        // The texts and listener are set after show().
        dialog.show();
        dialog.setTitleText(strTitle);
        dialog.setMessage(strContent);
        dialog.setCancelText(strCancel);
        dialog.setOptionText(strOptions);
        dialog.setButtonsVisible(true);
        // Tapping outside does not close the dialog, so the user must pick Cancel or Options.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setListener(new MessageDialog.MessageDialogListener() {
            @Override
            public void clickCancel() {
                dialog.dismiss();
            }

            @Override
            public void clickOption() {
                // Options replaces the vfrag container with IHeartRadioFragment and puts it on the
                // back stack, so Back returns to this page.
                IHeartRadioFragment fragment = new IHeartRadioFragment();
                addFragment(getActivity(), R.id.vfrag, fragment, true);
                dialog.dismiss();
            }
        });
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (resources == null)
            resources = WAApplication.instance.getResources();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The shared background bitmap or theme may have changed while the page was paused, so
        // both the pull modes and the background are refreshed here.
        setPullModes();
        updateBackground();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops every pending runnable, including delayed loading-dialog dismissals and posted
        // observer updates, so none runs after the view is gone.
        handler .removeCallbacksAndMessages(null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Both dialogs are tied to the activity context and are closed here so that neither
        // outlives the fragment.
        if (optionsDialog != null && optionsDialog.isShowing())
            optionsDialog.dismiss();

        if (dialog != null && dialog.isShowing())
            dialog.dismiss();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Replaces whatever fragment is in the container vfrag with frg. It adds the transaction to
     * the back stack only when bToBackStack is true.
     */
    public static void addFragment(FragmentActivity activity, int vfrag, Fragment frg, boolean bToBackStack) {
        if (activity == null)
            return;

        FragmentManager fm = activity.getSupportFragmentManager();
        if (fm == null)
            return;

        // The transaction is skipped when the activity or fragment manager is null.
        FragmentTransaction ft = fm.beginTransaction();
        // These slide animations reach onCreateAnimation in the new fragment as nextAnim, where
        // frag_left_in triggers the onEnterAnimationEnd hook.
        ft.setCustomAnimations(R.anim.frag_left_in, R.anim.frag_left_out);
        if (ft == null)
            return;

        ft.replace(vfrag, frg);
        if (bToBackStack) {
            ft.addToBackStack(null);
        }
        // commitAllowingStateLoss does not throw when the commit comes after the activity saved
        // its state; in that case the change can be lost on restore.
        ft.commitAllowingStateLoss();
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        // A value of 0 means no custom animation was requested, so the default behavior is used.
        if (nextAnim == 0)
            return super.onCreateAnimation(transit, enter, nextAnim);

        Animation anim = AnimationUtils.loadAnimation(getActivity(), nextAnim);
        // Only the entering frag_left_in slide gets a listener. Every other animation is returned
        // without a listener and never calls onEnterAnimationEnd.
        if (enter && anim != null && nextAnim == R.anim.frag_left_in) {
            Animation.AnimationListener listener = new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    onEnterAnimationEnd();
                }
            };

            anim.setAnimationListener(listener);
        }

        return anim;
    }

    /**
     * No-op hook that runs when the frag_left_in enter animation ends; pages can override it to
     * start work once the slide finishes.
     */
    protected void onEnterAnimationEnd()
    {

    }

    protected boolean openArtist() {
        // Returns the global blur setting, which updateBackground uses to decide whether the
        // shared bitmap may be used.
        return config.skin.blur.BlurConfig.enabled;
    }

    protected int openAlbum() {
        // Returns the theme background color that updateBackground uses when no bitmap is used.
        return ThemeColors.backgroundColor;
    }

    /**
     * Does nothing before contentView exists. Otherwise it uses BasePlayFragment's shared bitmap
     * when that bitmap is set and openArtist() is true, and a solid openAlbum() color in every
     * other case.
     */
    protected void updateBackground() {
        if (contentView != null) {
            BitmapDrawable bg = BasePlayFragment.bitmapDrawable;
            if (bg != null && openArtist())
                contentView.setBackground(bg);
            else
                contentView.setBackgroundColor(openAlbum());
        }
    }

    public void addAlbumAsPreset() {
        // Returns early until the content is ready, because the selection is read from
        // optionsDialog.
        if (!isContentReady())
            return;

        // Uses the row the options dialog was opened for; entries that are not
        // IHeartRadioAlbumInfo are ignored.
        AlbumInfo info = optionsDialog.albums.get(optionsDialog.selectedIndex);
        if (info != null && info instanceof IHeartRadioAlbumInfo) {
            IHeartRadioAlbumInfo albumInfo = (IHeartRadioAlbumInfo) info;
            PresetModeItem item = new PresetModeItem();
            item.activity = getActivity();
            item.parent = contentView;
            // The preset is described by the album's preset search URL and name, with paging set
            // to zero and no direct Url or Metadata.
            item.search_id = 0L;
            item.searchUrl = albumInfo.presetSearchUrl;
            item.title = albumInfo.presetName;
            item.search_page = 0;
            item.page_count = 0;
            item.strImgUrl = albumInfo.albumArtURI;
            item.albumlist = null;
            item.queueName = albumInfo.presetName;
            item.sourceType = "iHeartRadio";
            item.Url = null;
            item.Metadata = null;
            item.isRadio = false;
            // Stores the name of the currently logged-in iHeartRadio user with the preset.
            item.loginUserName = IHeartRadioManager.getInstance().getUserInfo().name;
            new PresetManager().addPreset(item);
        }
    }

    class FavoriteAddedCallback extends EmptyResultCallback
    {
        @Override
        public void onSuccess(Object result) {
            WAApplication.instance.toggleLoadingDialog(getActivity(), false, null);
            WAApplication.instance.showToast(getActivity(), true, SkinStrings.getString(WAApplication.instance, 0, "iheartradio_Station_added_to_your_Favorite_Stations"));

            if (optionsDialog != null && optionsDialog.isShowing())
                optionsDialog.dismiss();

            // Asks for the favorite stations again, with a null callback, after the change.
            IHeartRadioApi.getFavoriteStations(deviceUuid, 999, 0, false, null);
            onStationAdded();
        }

        @Override
        public void onFailure(Exception e) {
            WAApplication.instance.toggleLoadingDialog(getActivity(), false, null);
            WAApplication.instance.showToast(getActivity(), true, SkinStrings.getString(WAApplication.instance, 0, "iheartradio_Added_fail"));

            if (optionsDialog != null && optionsDialog.isShowing())
                optionsDialog.dismiss();
        }
    }

    AddStationCallback addStationCallback = null;
    /**
     * First step of adding a custom station. A successful response must be an HttpResult whose
     * message carries the station's URL, which is then passed on to updateStation.
     */
    class AddStationCallback extends EmptyResultCallback
    {
        @Override
        public void onSuccess(Object result) {
            // A null result is treated as a failure, so the user sees the "Added fail" toast.
            if (result == null)
            {
                onFailure(new Exception("error"));
                return;
            }

            // Any result that is not an HttpResult makes this cast throw.
            HttpResult httpResult = (HttpResult)result;
            if (httpResult == null) {
                onFailure(new Exception("error"));
                return;
            }

            String customUrl = httpResult.message;
            // A missing or empty URL ends the flow here; no second request is sent and no toast is
            // shown.
            if (customUrl == null || customUrl.length() == 0)
                return;

            // Created once and reused, so every later add ends in the same FavoriteAddedCallback
            // instance.
            if (favoriteCallback == null)
                favoriteCallback = new FavoriteAddedCallback();

            IHeartRadioApi.updateStation("CR", customUrl, favoriteCallback);
        }

        @Override
        public void onFailure(Exception e) {
            WAApplication.instance.toggleLoadingDialog(getActivity(), false, null);
            WAApplication.instance.showToast(getActivity(), true, SkinStrings.getString(WAApplication.instance, 0, "iheartradio_Added_fail"));
        }
    }


    DeleteStationCallback deleteStationCallback = null;
    class DeleteStationCallback extends EmptyResultCallback
    {
        @Override
        public void onSuccess(Object result) {
            WAApplication.instance.toggleLoadingDialog(getActivity(), false, null);
            WAApplication.instance.showToast(getActivity(), true, SkinStrings.getString(WAApplication.instance, 0, "iheartradio_Station_deleted_from_your_Favorite_Stations"));

            if (optionsDialog != null && optionsDialog.isShowing())
                optionsDialog.dismiss();
            IHeartRadioApi.getFavoriteStations(deviceUuid, 999, 0, false, null);
            onStationDeleted();
        }

        @Override
        public void onFailure(Exception e) {
            WAApplication.instance.toggleLoadingDialog(getActivity(), false, null);
            WAApplication.instance.showToast(getActivity(), true, SkinStrings.getString(WAApplication.instance, 0, "iheartradio_Delete_fail"));

            if (optionsDialog != null && optionsDialog.isShowing())
                optionsDialog.dismiss();
        }
    }

    /**
     * No-op hook that runs after a successful add, once the favorites have been requested again.
     */
    protected void onStationAdded()
    {

    }

    /**
     * No-op hook that runs after a successful delete, once the favorites have been requested
     * again.
     */
    protected void onStationDeleted()
    {

    }

    @Override
    public void initPageView(View view) {

    }

    /**
     * Created on first use by AddStationCallback and then shared by all later adds.
     */
    protected FavoriteAddedCallback favoriteCallback = null;

    protected String findArtistStationId(String artistId)
    {
        // Reads only the cached favorites for this device and sends no request, so it returns null
        // until a favorites fetch has filled the cache.
        List<FavoriteItem> stations = IHeartRadioApi.getCachedFavoriteStations(deviceUuid);
        if (stations == null || stations.size() == 0)
            return null;

        for (int i = 0; i < stations.size(); i ++) {
            FavoriteItem station = stations.get(i);
            // The type check ignores case by upper-casing the type. For example, an entry with
            // type "artist", contentId "12" and stationId "s1" matches artistId "12" and returns
            // "s1"; the first match wins.
            if (!station.type.toUpperCase().contains("ARTIST"))
                continue;

            if (station.contentId.equals(artistId)) {
                return station.stationId;
            }
        }

        return null;
    }

    @Override
    public void update(Observable observable, Object data) {
        // Updates can arrive off the main thread, so UI work is posted to handler.
        super.update(observable, data);
        if (data instanceof MessageItem) {
            MessageItem msgItem = (MessageItem) data;
            if (msgItem.getType() == MessageType.Type_iHeartRadio_Login_Status) {
                // Only a reported logout acts here: the open dialogs are closed and
                // initDeezerOptions is called; a login message does nothing further.
                if (!msgItem.getMessage().loggedIn) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            showExplicitContentDialogDismiss();
                            initDeezerOptions();
                        }
                    });
                }
            }
        }
        else if (data instanceof AlbumMessage) {
            AlbumMessage albumMessage = (AlbumMessage)data;
            // Repaints when the shared blurred cover background changes, so this page follows the
            // player's artwork.
            if (albumMessage.getType() == MessageAlbumType.TYPE_UPDATE_COVER_COMMON_BLURBG)
            {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        updateBackground();
                    }
                });
            }
        }
    }

    /**
     * Called after a logout of the speaker's account was reported; pages override it.
     */
    protected void initDeezerOptions()
    {

    }

    protected void showExplicitContentDialogDismiss()
    {
        if (optionsDialog != null && optionsDialog.isShowing())
            optionsDialog.dismiss();
        if (dialog != null && dialog.isShowing())
            dialog.dismiss();
    }

    @Override
    protected int getSourceType() {
        return 4;
    }

    protected boolean isPlayingStation(String stationId)
    {
        // Returns false when no speaker is selected.
        DeviceItem deviceItem = WAApplication.instance.selectedDevice;
        if (deviceItem == null)
            return false;

        DeviceInfoExt devInfoExt = deviceItem.devInfoExt;
        // Also returns false unless SourceChecker reports the device's current track source as
        // iHeartRadio.
        if (!SourceChecker.isIHeartRadio(devInfoExt.getDlnaTrackSource()))
            return false;

        IHeartRadioAlbumInfo ai2 = null;
        if (devInfoExt.albumInfo instanceof IHeartRadioAlbumInfo)
            ai2 = (IHeartRadioAlbumInfo)(devInfoExt.albumInfo);

        // A true result needs IHeartRadioAlbumInfo album info whose StationID equals stationId
        // exactly. Other album info types give false.
        return ai2 != null && ai2.StationID.equals(stationId);
    }

    @Override
    protected void onOptionSelected(int itemId) {

        // The base class runs first; then ids 0, 1 and 2 go to onOption8Selected, addToMyMusic and
        // addAlbumAsPreset, and other ids get only the base handling.
        super.onOptionSelected(itemId);
        if (itemId == 0) {
            onOption8Selected();
        } else if (itemId == 1) {
            addToMyMusic();

        } else if (itemId == 2) {
            addAlbumAsPreset();

        }
    }

    // Shows or hides the option entries at the given indexes
    protected void setViewsVisible(boolean visible, int... types)
    {
        // Does nothing until isContentReady returns true, or when the index array is null. Each
        // index whose songOptions entry is non-null gets its bVisible flag set, and null entries
        // are skipped.
        if (!isContentReady())
            return;
        if (types == null)
            return;

        for (int i = 0; i < types.length; i ++){
            int index = types[i];
            if (songOptions.get(index) != null)
                songOptions.get(index).bVisible = visible;
        }
    }
}
