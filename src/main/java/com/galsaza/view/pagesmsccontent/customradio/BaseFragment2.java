/*
 * Keeps one rootView across view re-creations. The first onCreateView inflates it, later calls
 * detach it from its old parent, and every call reruns initViews, initListeners and applyTheme on
 * it. The other helpers forward to PresetFragment and the app's loading dialog, and
 * onPlayRequested chains closeMenu and showPlayView.
 */
package com.galsaza.view.pagesmsccontent.customradio;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.FragmentActivity;

import com.galsaza.app.WAApplication;
import com.galsaza.model.PresetModeItem;
import com.galsaza.view.pagesmsccontent.BottomPlayPagerFragment;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.PresetFragment;

/**
 * Base of the TuneIn directory pages: inflates getLayoutId() once as rootView, runs initViews and
 * initListeners on each onCreateView and refreshContent when the page resumes, and gives the pages
 * their loading, empty-list, preset and play-view helpers.
 */
public abstract class BaseFragment2 extends PresetFragment {

    /** true when the page is picking music for an alarm rather than playing it */
    protected boolean alarmMode = false;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Copies the inherited isAlarmMode when the page is attached, so later changes to
        // isAlarmMode are not seen here.
        alarmMode = isAlarmMode;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view can have only one parent, so the kept rootView is removed from its old container
        // before being returned again. Adding it while it is still attached would throw.
        if (rootView == null) {
            rootView = inflater.inflate(getLayoutId(), container, false);
        } else if (rootView.getParent() != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
        // These run again on every view creation, so they must be able to run more than once on
        // the same views.
        initViews();
        initListeners();
        applyTheme();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Called after super, so content refreshes once the fragment has resumed.
        refreshContent();
    }

    public void initListeners() {
    }

    public void setListeners() {
    }

    public void refreshContent() {
    }

    public void onSkinChanged() {
    }

    /** false shows the loading dialog, true hides it. */
    protected void setLoaded(boolean loaded) {
        if (getActivity() != null) {
            // Passes !loaded: setLoaded(false) shows the dialog and setLoaded(true) hides it. A
            // detached page changes nothing.
            WAApplication.instance.toggleLoadingDialog(getActivity(), !loaded, null);
        }
    }

    protected void showEmptyView(boolean show) {
        setEmptyVisible(show);
    }

    protected void bindBackButton(Button backButton) {
        bindBackClick(backButton);
    }

    /** Offers to save the station into one of the speaker's presets. */
    protected void showPresetDialog(PresetModeItem item) {
        savePresetWithUrl(item);
    }

    /** Leaves the side menu for the main page. */
    protected void closeMenu() {
        FragmentActivity activity = getActivity();
        // Only MusicContentPagersActivity has the middle page; in any other activity this does
        // nothing.
        if (activity instanceof MusicContentPagersActivity) {
            ((MusicContentPagersActivity) activity).showMiddlePage(true);
        }
    }

    /** Opens the now-playing panel. */
    protected void showPlayView() {
        BottomPlayPagerFragment.setPanelExpanded(getActivity(), true);
    }

    /** After a play request: back from the menu to the now-playing panel. */
    protected void onPlayRequested() {
        // The menu closes before the now-playing panel expands.
        closeMenu();
        showPlayView();
    }
}
