/*
 * Gives the Qobuz pages one load hook, a set of empty steps to override, and the shared "play
 * next" action. When the activity is created, onActivityCreated calls onDelayedLoad, which by
 * default calls loadTracksDelayed, so a page can start its requests by overriding either one. The
 * fields hold state the subclasses share: the play source handed to the queue, the list view and
 * the flags their replies read. playNext takes the selected album from optionsDialog, shows a wait
 * dialog and hands the album to PlaybackService.addSongToQueue. Either reply hides the dialog, and
 * a failure also shows a toast.
 */
package com.galsaza.view.pagesmsccontent.qobuz;

import com.pulltorefresh.library.view.PTRListView;
import com.skin.SkinStrings;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.SongOptionItem;
import com.galsaza.service.PlaybackService;
import com.galsaza.service.callback.ResponseCallback;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;

import java.util.Map;

/**
 * Base of the Qobuz pages: the page's play source (sourceItem), the request flags its replies
 * check, and "play next" for the option picked in the options popup.
 */
public class BaseMusicFragment extends QobuzBaseFragment {
    /** The source a track of this page is queued or played from. */
    protected SourceItemBase sourceItem = new SourceItemBase();
    /** The page's pull-to-load list, where it has one. */
    protected PTRListView ptrListView;
    /** Set while a list request runs; a reply that comes after the page gave up is dropped. */
    protected boolean loadingActive = false;
    /** Set while the options popup waits for its data. */
    protected boolean optionsRequestActive = false;
    protected boolean optionsRequested = false;
    /** Whether pulling to the list's end loads the next page. */
    protected boolean autoLoadEnabled = true;

    /**
     * Runs the delayed load after the base class has done its own activity-created work, so the
     * activity and view already exist when requests start.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        onDelayedLoad();
    }

    /** Starts the page's requests once its view is up; by default the delayed track load. */
    protected void onDelayedLoad() {
        loadTracksDelayed();
    }

    /**
     * Empty here, so unless a page overrides it or onDelayedLoad, the delayed load does nothing.
     */
    protected void loadTracksDelayed() {
    }

    /**
     * Like the empty methods below, it does nothing in this class; a page overrides only the steps
     * it needs.
     */
    public void initListeners() {
    }

    public void findViews() {
    }

    public void setListeners() {
    }

    public void onPageReady() {
    }

    public void onViewReady() {
    }

    public void hideUnsupportedControls() {
    }

    /** Fills songOptions for the options popup. */
    public void prepareOptions() {
    }

    public void buildOptions() {
    }

    public void buildOptionList() {
    }

    protected void showOptionsMenu(View parent) {
    }

    /** Puts fragment over the page in the container id, on the back stack when stacked. */
    public static void addFragment(FragmentActivity activity, int id, Fragment fragment, boolean stacked) {
        FragmentNavigator.addFragment(activity, id, fragment, stacked);
    }

    /**
     * Only delegates to addFragment, so the two behave the same.
     */
    public static void showFragment(FragmentActivity activity, int id, Fragment fragment, boolean stacked) {
        addFragment(activity, id, fragment, stacked);
    }

    /** Opens the now-playing panel of the main screen. */
    protected void openPlayer() {
        // Delegates to the inherited onActivityActionF.
        onActivityActionF();
    }

    /** Whether the options popup may be shown now: the page is attached and ready. */
    protected boolean canShowOptions() {
        // getActivity() returns null once the fragment is detached, so this is false during and
        // after teardown.
        return getActivity() != null && isReady();
    }

    /** Queues the album picked in the options popup right after the playing track. */
    protected void playNext(SongOptionItem option) {
        // Returns without doing anything when the option is disabled or the popup has no albums;
        // the size check keeps get from throwing on an empty list.
        if (!option.bEnable || optionsDialog.albums == null || optionsDialog.albums.size() == 0)
            return;
        // selectedIndex is used as it is, so it must lie within albums.
        AlbumInfo album = optionsDialog.albums.get(optionsDialog.selectedIndex);
        // The wait dialog stays up until one of the callbacks below hides it.
        WAApplication.instance.toggleLoadingDialog(getActivity(), true, SkinStrings.getString("content_Please_wait"));
        // The result comes back only through the callback; sourceItem tells the queue which source
        // the album belongs to.
        PlaybackService.addSongToQueue(sourceItem, album, 1, new ResponseCallback() {
            @Override
            public void onSuccess(Map map) {
                // Success only clears the dialog and shows no message.
                WAApplication.instance.toggleLoadingDialog(getActivity(), false, null);
            }

            @Override
            public void onFailure(Throwable cause) {
                // Failure clears the dialog first and then tells the user the operation could not
                // be completed.
                WAApplication.instance.toggleLoadingDialog(getActivity(), false, null);
                WAApplication.instance.showToast(getActivity(), true, SkinStrings.getString("content_Unable_to_complete_this_operation"));
            }
        });
    }
}
