/*
 * Builds a full-screen pager inside a plain frame, asks the subclass through addTabs for its pages
 * and the start index, then sets an adapter that makes each page's fragment from its TabInfo
 * class. currentTab follows both swipes and selectTab calls. Volume keys that reach handleKeyEvent
 * go to dispatchVolumeKey, which subclasses override.
 */
package com.galsaza.view.pagesmsccontent;

import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity that shows the fragments named by addTabs side by side in a swipeable pager and opens
 * on the tab that addTabs returns.
 */
public class RUDY_IndicatorFragmentActivity extends FragmentActivity {

    /**
     * Made when the activity is constructed, so it is bound to that thread's looper, which is the
     * main thread for an activity.
     */
    protected Handler uiHandler = new Handler();
    /** The activity's root view, behind the pager; subclasses paint it. */
    protected View backgroundView;
    protected RUDY_ViewPagerCompat viewPager;
    /**
     * Filled by addTabs in onCreate; a page's position in the pager is its index in this list.
     */
    protected List<TabInfo> tabs = new ArrayList<TabInfo>();
    protected int currentTab;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout root = new FrameLayout(this);
        backgroundView = root;
        viewPager = new RUDY_ViewPagerCompat(this);
        // The fragment manager needs the pager to have an id before page fragments can be placed
        // in it, and FragmentPagerAdapter tags its fragments with this id.
        viewPager.setId(View.generateViewId());
        root.addView(viewPager, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        setContentView(root);

        // Runs after the pager exists and before the adapter is set, because getCount reads the
        // size of this list.
        currentTab = addTabs(tabs);
        getTabCount(tabs);
        // Keeps every page alive once it is created. With 4 tabs the limit is 3, so swiping never
        // drops a page. With one tab or none the limit is still 1, the pager's minimum.
        viewPager.setOffscreenPageLimit(Math.max(1, tabs.size() - 1));
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                TabInfo tab = tabs.get(position);
                try {
                    // Makes a new instance through the class's public no-argument constructor.
                    // tab.fragment holds only the latest one the adapter asked for.
                    tab.fragment = tab.fragmentClass.newInstance();
                } catch (Exception e) {
                    // A missing or failing constructor stops the activity, with the class named in
                    // the message.
                    throw new IllegalStateException("cannot create " + tab.fragmentClass, e);
                }
                return tab.fragment;
            }

            @Override
            public int getCount() {
                return tabs.size();
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Keeps currentTab on the page the user swiped to.
                currentTab = position;
            }
        });
        // Without animation, so the activity opens already showing the page addTabs chose.
        viewPager.setCurrentItem(currentTab, false);
    }

    /**
     * Adds the pages in order and returns the index of the page to open on.
     */
    protected int addTabs(List<TabInfo> tabList) {
        return 0;
    }

    /**
     * Number of pages that get an indicator tab.
     */
    protected int getTabCount(List<TabInfo> arrTabs) {
        return arrTabs.size();
    }

    public void selectTab(int index) {
        // An index outside the list, such as -1 or tabs.size(), is ignored and leaves currentTab
        // as it was.
        if (index < 0 || index >= tabs.size()) {
            return;
        }
        currentTab = index;
        if (viewPager != null) {
            // Animated, unlike the jump in onCreate; onPageSelected then sets currentTab to the
            // same index again.
            viewPager.setCurrentItem(index, true);
        }
    }

    /**
     * Volume keys go to dispatchVolumeKey with limit as the step; returns true when consumed.
     */
    protected boolean handleKeyEvent(int keyCode, int limit, KeyEvent event) {
        // Any other key returns false, so the caller can pass it on.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            return dispatchVolumeKey(keyCode, limit, event);
        }
        return false;
    }

    protected boolean dispatchVolumeKey(int keyCode, int repeatCount, KeyEvent event) {
        // Consumes nothing in this class.
        return false;
    }
}
