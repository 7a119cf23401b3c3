/*
 * Shows a Tidal page with one row: the account signed in for this device. A logout click on that
 * row, delivered through the adapter listener, starts TidalAction.logout behind a loading dialog.
 * On success every fragment is cleared and TidalLoginFragment takes the vfrag container; on
 * failure a toast is shown and the page stays.
 */
package com.galsaza.view.pagesmsccontent.tidal.more;

import androidx.fragment.app.FragmentActivity;

import com.skin.SkinStrings;
import com.galsaza.action.tidal.TidalAction;
import com.galsaza.action.tidal.TidalDataManager;
import com.galsaza.adapter.tidal.MainListAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.tidal.TiDalGetUserInfoItem;
import com.galsaza.model.tidal.TiDalLoginBaseItem;
import com.galsaza.model.tidal.TiDalMainBaseItem;
import com.galsaza.qasplayer.R;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.tidal.TidalCategoryFragment;
import com.galsaza.view.pagesmsccontent.tidal.TidalLoginFragment;

import java.util.Collections;

/**
 * Tidal's "more" page: the signed-in account, whose row signs the speaker out of Tidal.
 */
public class TidalMoreFragment extends TidalCategoryFragment {

    @Override
    protected String pageTitle() {
        return "Tidal";
    }

    @Override
    protected void loadEntries() {
        // The row's name and image come from the user info already held for deviceUuid; no request
        // is made here.
        TiDalGetUserInfoItem user = TidalDataManager.getInstance().getUserInfo(deviceUuid);
        TiDalMainBaseItem account = new TiDalMainBaseItem();
        account.name = user.username;
        account.imgUrl = user.picture;
        account.bLogitem = true;
        // The listener is set before the row is shown, and it is the page's only reaction to the
        // row: openEntry below ignores taps.
        adapter.setListener(new MainListAdapter.MainListItemListener() {
            @Override
            public void onLogoutClick(int position) {
                logout();
            }
        });
        showEntries(Collections.singletonList(account));
    }

    @Override
    protected void openEntry(TiDalMainBaseItem item) {
    }

    private void logout() {
        // The dialog stays up until one of the two callbacks below takes it down.
        WAApplication.instance.toggleLoadingDialog(getActivity(), true, SkinStrings.getString("tidal_Logging_out___"));
        TidalAction.getInstance().logout(deviceUuid, "Tidal", new TidalAction.TidalLoginCallback() {
            @Override
            public void onSuccess(TiDalLoginBaseItem item) {
                // Each outcome is posted to uiHandler before any view or fragment change is made.
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        WAApplication.instance.toggleLoadingDialog(getActivity(), false, null);
                        FragmentActivity activity = getActivity();
                        // Once the fragment is detached there is no activity whose fragments could
                        // be reset, so nothing more is done.
                        if (activity == null)
                            return;
                        loginDialogSuppressed = true;
                        // Clearing runs before the login page is placed, so the new page is not
                        // swept away with the old ones.
                        FragmentNavigator.clearAllFragments(activity);
                        FragmentNavigator.replaceFragment(activity, R.id.vfrag, new TidalLoginFragment(), false);
                    }
                });
            }

            @Override
            public void onFailure(Throwable error) {
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        WAApplication.instance.toggleLoadingDialog(getActivity(), false, null);
                        // Nothing else changes on failure: the account page stays and logout can
                        // be tried again.
                        WAApplication.instance.showToast(getActivity(), true, SkinStrings.getString("tidal_Log_out_failed"));
                    }
                });
            }
        });
    }
}
