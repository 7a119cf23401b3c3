/*
 * Base class for the Ximalaya list pages, which builds each page's view once and caches it in
 * rootView. The first onCreateView inflates getLayoutResId, then runs initViews, bindListeners and
 * onPostViews in that order. So a subclass finds its views in initViews, wires them in
 * bindListeners and starts its request in onPostViews. The pull-to-refresh helpers work on the
 * listView and refreshLayout that initListView fills.
 */
package com.galsaza.view.pagesmsccontent.ximalaya;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.pulltolist.pulltorefresh.PullToRefreshLayout;
import com.pulltolist.pulltorefresh.pullableview.PullableListViewWithControl;
import com.galsaza.app.WAApplication;
import com.galsaza.qasplayer.R;
import com.galsaza.view.pagesmsccontent.PresetFragment;

/**
 * Base of the Ximalaya list pages: inflates the page's layout once, then runs initViews,
 * bindListeners and onPostViews; initListView finds the pull-to-refresh list (ids refresh_view
 * and vlist) of the layout.
 */
public class BaseListFragment extends PresetFragment {
    protected ListView listView;
    protected PullToRefreshLayout refreshLayout;
    /**
     * Taken from the application when the fragment is constructed, so it can be used before the
     * fragment is attached.
     */
    protected Resources resources = WAApplication.instance.getResources();
    /**
     * Bound to the main looper, so work posted to it runs on the UI thread.
     */
    protected Handler handler = new Handler(Looper.getMainLooper());
    protected boolean activityCreated = false;

    /**
     * Defaults to getLayoutId; the pages here override it with their own layout.
     */
    protected int getLayoutResId() {
        return getLayoutId();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A reused view is first removed from its old parent, because a view that still has a
        // parent cannot be added again. The three setup hooks do not run again, so onPostViews
        // requests fire once per fragment instance.
        if (rootView == null) {
            rootView = inflater.inflate(getLayoutResId(), null);
            initViews();
            bindListeners();
            onPostViews();
        } else if (rootView.getParent() != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
        return rootView;
    }

    protected void initListView(View view) {
        refreshLayout = (PullToRefreshLayout) view.findViewById(R.id.refresh_view);
        listView = (ListView) view.findViewById(R.id.vlist);
    }

    protected void enablePullToRefresh(boolean enabled) {
        // Only a PullableListViewWithControl can turn pulling off; any other list is left as it
        // is.
        if (listView instanceof PullableListViewWithControl) {
            ((PullableListViewWithControl) listView).setCanPullDown(enabled);
            ((PullableListViewWithControl) listView).setCanPullUp(enabled);
        }
    }

    protected void finishLoadMore() {
        // Does nothing until initListView has found the layout. Once it has, both the refresh
        // state and the load-more state are ended.
        if (refreshLayout != null) {
            refreshLayout.refreshCompleted();
            refreshLayout.loadmoreCompleted();
        }
    }

    protected void showEmptyView(View view, boolean show) {
        // If the layout has no such view, it is skipped rather than failing.
        View empty = view.findViewById(R.id.id_emptylable);
        if (empty != null)
            empty.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    protected void setActivityCreated(boolean created) {
        this.activityCreated = created;
    }

    /**
     * Called once a page has sent something to play; the play view is brought up.
     */
    protected void onPlayStarted() {
        onActivityActionF();
    }

    /**
     * Runs once, after bindListeners, on the first inflation only.
     */
    public void onPostViews() {
    }
}
