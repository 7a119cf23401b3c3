/*
 * Base for the Deezer pages, built on DeezerBaseFragment. It fixes the source type at 2 for the
 * inherited song-options machinery. Its menu helpers either store what the menu is about or
 * forward to setOptionsVisible, setOptionEnabled, initSongOptions and showOptionsDialog. Loading,
 * error and empty states go through the app's loading dialog and toasts. The init and ready hooks
 * are empty here for subclasses to fill.
 */
package com.galsaza.view.pagesmsccontent.deezer;

import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.deezer.DeezerContent;
import com.galsaza.qasplayer.R;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.pulltorefresh.library.view.PTRListView;
import com.pulltorefresh.library.view.PTRScrollView;
import com.skin.SkinStrings;

import java.util.List;

/**
 * Base of the Deezer pages: opening further pages, loading and empty states, and the song menu
 * of a tapped row (the option table of source type 2).
 */
public class BaseFrag extends DeezerBaseFragment {

    /** Told when a paged list wants its next page. */
    public interface PageCallback {
        void onLoadMore();
    }

    /** Error tips a page can show; null hides the tip. */
    public enum ErrorTip {
        LOAD_FAILED, NO_RESULTS
    }

    protected PTRListView listView;
    protected PTRScrollView ptrScrollView;
    /**
     * Three names for one main-looper handler. Work posted through any of them runs on the UI
     * thread in a single queue.
     */
    protected Handler handler = new Handler(Looper.getMainLooper());
    protected Handler mainHandler = handler;
    protected Handler uiHandler = handler;
    /**
     * Taken from the application when the fragment is constructed, so it is available before the
     * fragment is attached.
     */
    protected Resources resources = WAApplication.instance.getResources();
    protected PageCallback pageCallback;

    /** The rows the song menu was opened from, and what it shows about the tapped one. */
    protected List<DeezerContent> menuList;
    protected int menuPosition;
    protected String menuDetail;
    protected String menuHeader;

    public void setPageCallback(PageCallback pageCallback) {
        this.pageCallback = pageCallback;
    }

    /** Opens fragment over the page in containerId. */
    public static void pushFragment(FragmentActivity activity, int containerId, Fragment fragment, boolean addToBackStack) {
        FragmentNavigator.addFragment(activity, containerId, fragment, addToBackStack);
    }

    public static void showFragment(FragmentActivity activity, int containerId, Fragment fragment, boolean addToBackStack) {
        FragmentNavigator.addFragment(activity, containerId, fragment, addToBackStack);
    }

    @Override
    protected int getSourceType() {
        // Source type 2 picks the Deezer option table in the inherited song menu.
        return 2;
    }

    public void initView() {
    }

    public void initState() {
    }

    public void initData() {
    }

    public void onViewReady() {
    }

    /** Called when the speaker's Deezer account has been logged out. */
    protected void onAccountLoggedOut() {
        // Only closes the loading dialog here.
        WAApplication.instance.toggleLoadingDialog(getActivity(), false, null);
    }

    /** Shows the loading dialog with message, hidden again after timeout milliseconds. */
    protected void showLoading(String message, boolean show, long timeout) {
        WAApplication.instance.toggleLoadingDialog(getActivity(), show, message);
        if (show) {
            // Nothing cancels this hide, so it runs after timeout whatever happened meanwhile. For
            // example, showLoading(msg, true, 20000) closes the dialog 20000 ms later. Passing
            // show as false only hides the dialog and posts nothing.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    WAApplication.instance.toggleLoadingDialog(getActivity(), false, null);
                }
            }, timeout);
        }
    }

    /** Closes the loading dialog; a message, if any, is shown as a toast. */
    public void showError(String message) {
        WAApplication.instance.toggleLoadingDialog(getActivity(), false, null);
        if (message != null)
            WAApplication.instance.showToast(getActivity(), true, message);
    }

    /** Closes the loading dialog and shows the tip, if any. */
    protected void showErrorTip(ErrorTip tip) {
        WAApplication.instance.toggleLoadingDialog(getActivity(), false, null);
        // Only these two tips give a toast. null just closes the dialog.
        if (tip == ErrorTip.LOAD_FAILED)
            WAApplication.instance.showToast(getActivity(), true, SkinStrings.getString("napster_Fail"));
        else if (tip == ErrorTip.NO_RESULTS)
            WAApplication.instance.showToast(getActivity(), true, SkinStrings.getString("deezer_No_results"));
    }

    /** Shows or hides the page's empty-result view, where the layout has one. */
    protected void showEmptyView(View view, boolean show, String text) {
        if (view == null)
            return;
        // A layout without this view makes the call do nothing, so any page can call it.
        View empty = view.findViewById(R.id.emtpy_layout);
        if (empty == null)
            return;
        empty.setVisibility(show ? View.VISIBLE : View.GONE);
        TextView textView = view.findViewById(R.id.emtpy_textview);
        // A null text keeps the text already shown.
        if (textView != null && text != null)
            textView.setText(text);
    }

    protected void showEmpty(View view, boolean show, String text) {
        showEmptyView(view, show, text);
    }

    protected void loadImage(ImageView imageView, String url) {
        // Skips a detached page and a null or empty url, leaving the view as it was. Otherwise the
        // default image shows until the download arrives.
        if (getActivity() == null || url == null || url.length() == 0)
            return;
        Glide.with(this).load(url).placeholder(R.drawable.global_images_default).into(imageView);
    }

    /** Brings the play view up. */
    protected void showPlayView(boolean animation) {
        // Only MusicContentPagersActivity has the play page; animation is passed on to it
        // unchanged.
        if (getActivity() instanceof MusicContentPagersActivity)
            ((MusicContentPagersActivity) getActivity()).showMiddlePage(animation);
    }

    protected void setMenuAlbums(List<AlbumInfo> albums, int index) {
        // Album rows go to the inherited album list, not to menuList.
        setAlbumList(albums, index);
    }

    protected void setMenuList(List<DeezerContent> list, int position) {
        // The list is stored as given, not copied.
        menuList = list;
        menuPosition = position;
    }

    protected void setMenuSource(List<DeezerContent> list, int position) {
        setMenuList(list, position);
    }

    protected void setMenuDetail(String detail) {
        menuDetail = detail;
    }

    protected void setMenuHeader(String header) {
        menuHeader = header;
    }

    protected void setMenuItemsVisible(boolean visible, int... options) {
        // This and the next two helpers change the same option table. They differ only in name and
        // in taking varargs or an array.
        setOptionsVisible(visible, options);
    }

    protected void updateMenuItems(boolean visible, int... options) {
        setOptionsVisible(visible, options);
    }

    protected void updateMenuItemSet(boolean visible, int[] options) {
        setOptionsVisible(visible, options);
    }

    protected void updateMenuItem(int option, boolean enabled) {
        setOptionEnabled(option, enabled);
    }

    /** Back to the menu's full option table. */
    protected void resetMenuItems() {
        // Restores the full table of source type 2, undoing any earlier hiding or disabling.
        initSongOptions();
    }

    /** The menu of a track row: every option of the table enabled. */
    protected void prepareTrackMenu() {
        resetMenuItems();
    }

    protected void showMenu(View pivot) {
        // Opens the inherited options dialog anchored at pivot.
        showOptionsDialog(pivot);
    }
}
