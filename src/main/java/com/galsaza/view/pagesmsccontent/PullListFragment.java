/*
 * Base for list and grid pages shown inside a pull-to-refresh layout. initViews must be called
 * with the inflated root. It finds refresh_view and content_view, turns on smooth scrolling and
 * applies the theme background. Depending on the content view's type, listView or gridView is set
 * and the other stays null. finishLoadMore ends a "load more" action from any thread, and the log
 * tag prefixes lifecycle messages.
 */
package com.galsaza.view.pagesmsccontent;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.pulltolist.pulltorefresh.PullToRefreshLayout;
import com.pulltolist.pulltorefresh.pullableview.PullableGridView;
import com.pulltolist.pulltorefresh.pullableview.PullableListView;
import com.galsaza.action.log.AppLogger;
import com.galsaza.qasplayer.R;

import config.ThemeColors;

import java.util.Observable;
import java.util.Observer;

public class PullListFragment extends Fragment implements Observer {
    protected PullToRefreshLayout refreshLayout = null;
    protected PullableListView listView = null;
    protected PullableGridView gridView = null;
    protected View contentView = null;
    /**
     * Bound to the main looper, so anything posted here runs on the UI thread no matter which
     * thread posts it.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppLogger.log("MUZO-UI",  getLogTag() + "onCreate");
    }

    protected void initViews(View view) {
        refreshLayout = view.findViewById(R.id.refresh_view);
        contentView = view.findViewById(R.id.content_view);
        // The shared refresh style is applied before the subclass touches the layout.
        FragmentUtils.applyRefreshStyle(view);
        if (contentView != null) {
            if (contentView instanceof AbsListView) {
                AbsListView c = (AbsListView) contentView;
                c.setScrollingCacheEnabled(true);
                c.setSmoothScrollbarEnabled(true);
            }
        }
        // At most one of listView and gridView is non-null, depending on the concrete type of
        // content_view.
        listView = getListView();
        gridView = getGridView();
        if (null != refreshLayout)
            refreshLayout.setBackgroundColor(ThemeColors.backgroundColor);
        if (null != listView)
            listView.setBackgroundColor(ThemeColors.backgroundColor);
        if (null != gridView)
            gridView.setBackgroundColor(ThemeColors.backgroundColor);
    }

    private PullableListView getListView() {
        if (contentView instanceof PullableListView) return (PullableListView) contentView;
        return null;
    }

    private PullableGridView getGridView() {
        if (contentView instanceof PullableGridView) return (PullableGridView) contentView;
        return null;
    }

    /**
     * Finds the view carrying tag under parent, then looks for id among that view's siblings in
     * its parent ViewGroup. It returns null when any step fails or the found view isn't an
     * ImageView.
     */
    public static ImageView findImageViewByTag(View parent, Object tag, int id) {
        if (parent == null || tag == null) return null;
        View child = parent.findViewWithTag(tag);
        if (child == null) return null;
        ViewGroup vp = (ViewGroup) child.getParent();
        if (vp != null) {
            View imageViewId = vp.findViewById(id);
            if (imageViewId instanceof ImageView) {
                return (ImageView) imageViewId;
            }
        }
        return null;
    }

    protected void finishLoadMore() {
        // Posted to the main thread so network callbacks can call this directly; a refresh layout
        // that was never found is skipped.
        mainHandler.post(new Runnable() {


            @Override
            public void run() {
                if (refreshLayout != null) {
                    refreshLayout.loadmoreCompleted();
                }
            }
        });
    }


    /**
     * The class's simple name plus a space, so "onCreate" logs as, for example, "PullListFragment
     * onCreate".
     */
    public String getLogTag() {
        if (getClass() == null) {
            return " ";
        }
        if (getClass().getSimpleName() == null) {
            return " ";
        }
        return getClass().getSimpleName() + " ";
    }

    @Override
    public void update(Observable observable, Object data) {

    }

    /**
     * Empty hook that subclasses override to react when their page becomes visible.
     */
    public void onPageShown() {

    }

}
