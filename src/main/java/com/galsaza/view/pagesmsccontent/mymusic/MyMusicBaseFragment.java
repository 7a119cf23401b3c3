/*
 * Provides the shared frame of the My Music pages. onCreateView inflates the getLayoutId layout
 * only once, keeps it in rootView and runs the initViews and bindListeners hooks. It then calls
 * onShow on every creation. The more-menu helpers record the chosen list and song in moreMenu and
 * pass on to the inherited option toggles and dialog. The refresh helpers work on the views found
 * by initRefreshViews and do nothing until it has run.
 */
package com.galsaza.view.pagesmsccontent.mymusic;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.galsaza.model.AlbumInfo;
import com.galsaza.qasplayer.R;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.PresetFragment;
import com.pulltolist.pulltorefresh.PullToRefreshLayout;
import com.pulltolist.pulltorefresh.pullableview.PullableListViewWithControl;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the My Music pages: the page layout (getLayoutId) inflated once into rootView and
 * contentRoot, the "more" menu of a song (the song-options popup, whose first entry removes the
 * song from the favorites), the pull-to-refresh list, and the page hooks.
 */
public class MyMusicBaseFragment extends PresetFragment {

    /**
     * The list the "more" menu was opened on and the song it was opened for.
     */
    public static class AlbumSelection {
        /**
         * Starts as an empty list; setMoreItems replaces it with the list it is given, the
         * adapter's own, not a copy.
         */
        public List<AlbumInfo> albums = new ArrayList<AlbumInfo>();
        /**
         * Null until setMoreItems runs for the first time.
         */
        public AlbumInfo selectedAlbum;
    }

    protected View contentRoot;
    protected AlbumSelection moreMenu = new AlbumSelection();
    protected PullToRefreshLayout pullToRefreshLayout;
    protected PullableListViewWithControl refreshListView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Because the view is inflated only once, initViews and bindListeners run once per
        // fragment instance, and a page that comes back from the back stack keeps its views and
        // adapter. A reused view that still sits in an old container is detached first, since
        // Android will not add a view that already has a parent.
        if (rootView == null) {
            rootView = inflater.inflate(getLayoutId(), null);
            // contentRoot is the same view as rootView here.
            contentRoot = rootView;
            initViews();
            bindListeners();
        } else if (rootView.getParent() != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
        // Runs on every creation, including when the cached view is reused.
        onShow();
        return rootView;
    }

    /** Called each time the page comes into view. */
    public void onShow() {
    }

    /** Called when another page covers this one. */
    public void onPageLeave() {
    }

    public void onSkinChanged() {
    }

    public void initContent() {
    }

    public void setupViews() {
    }

    public void initListeners() {
    }

    public void initListeners(ListView listView) {
        // Only the scroll listener is bound here; the list's other listeners are up to the caller.
        bindScrollListener(listView);
    }

    /**
     * Finds the pull-to-refresh layout (R.id.refresh_view) and its list (R.id.content_view) in
     * the page and themes them.
     */
    protected void initRefreshViews(View view) {
        // findViewById returns null when the layout lacks these ids, and setLoadMoreEnabled and
        // stopRefreshing check for that.
        pullToRefreshLayout = (PullToRefreshLayout) view.findViewById(R.id.refresh_view);
        refreshListView = (PullableListViewWithControl) view.findViewById(R.id.content_view);
        FragmentNavigator.applyRefreshStyle(view);
    }

    protected void setLoadMoreEnabled(boolean enabled) {
        if (refreshListView != null) {
            refreshListView.setCanPullUp(enabled);
        }
    }

    protected void stopRefreshing() {
        if (pullToRefreshLayout != null) {
            // Both the pull-down refresh and the pull-up load-more are ended, so the call works
            // whichever gesture started the reload.
            pullToRefreshLayout.refreshCompleted();
            pullToRefreshLayout.loadmoreCompleted();
        }
    }

    protected void showEmptyView(View view, boolean show) {
        setEmptyLayoutVisible(view, show);
    }

    protected void applyThemeColor(View view, int color) {
        if (view != null) {
            view.setBackgroundColor(color);
        }
    }

    /** Opens the now-playing panel of the main screen. */
    protected void openPlayer() {
        onActivityActionF();
    }

    protected void setMoreItems(List<AlbumInfo> albums, int pos) {
        moreMenu.albums = albums;
        // pos must be a valid index into albums, or get throws before the menu is shown. For
        // example, pos 2 of a three-song list selects the third song.
        moreMenu.selectedAlbum = albums.get(pos);
        // The same list and position also go to the inherited setAlbumList, which the menu's
        // actions use.
        setAlbumList(albums, pos);
    }

    protected void setDeleteOptionVisible(boolean visible) {
        setOption0Visible(visible);
    }

    protected void refreshMoreOptions() {
        // Option 3 is refreshed only when isFeatureEnabled is true; otherwise it keeps its last
        // visibility.
        if (isFeatureEnabled()) {
            refreshOption3Visibility();
        }
    }

    protected void setArtistOptionVisible(boolean visible) {
        setOption6Visible(visible);
    }

    protected void setAlbumOptionVisible(boolean visible) {
        setOption7Visible(visible);
    }

    protected void showMoreMenu(View pivot) {
        // pivot is the view the options dialog is shown against; MyMusicFragment passes its list
        // view.
        showOptionsDialog(pivot);
    }

    /**
     * Runs after the selected song was removed; subclasses reload their list.
     */
    public void clearAndRefresh() {
    }
}
