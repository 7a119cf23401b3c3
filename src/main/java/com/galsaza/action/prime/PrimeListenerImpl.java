/*
 * Implements the music library's callback interface so that its screens can reach app-wide
 * services. These are the shared loading dialog and toasts of WAApplication.instance, the header
 * of the bottom mini player, and commands that PrimePlayHelper sends to the selected speaker.
 * Dialog answers go back to the library's OnGetCheckListener or refresh its NodeItemAdapter.
 * Methods with no reply, such as logout and back, are passed straight to PrimePlayHelper.
 */
package com.galsaza.action.prime;

import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import com.galsaza.app.WAApplication;
import com.galsaza.utils.http.EmptyResultCallback;
import com.galsaza.view.pagesmsccontent.BottomPlayPagerFragment;
import com.skin.SkinStrings;
import com.zentalia.amazonmusic_library.model.OnGetCheckListener;
import com.zentalia.amazonmusic_library.utils.AMConfig;
import com.zentalia.amazonmusic_library.view.account.AMVipBuy;
import com.zentalia.amazonmusic_library.view.adapter.NodeItemAdapter;

/**
 * What the app does for the Prime Music screens: loading dialogs, handing the login to the
 * speaker, the explicit filter, purchase and log-out.
 */
public class PrimeListenerImpl implements AMConfig.OnPrimeMusicListener {

    @Override
    public void showLoading(FragmentActivity activity) {
        // Turns on the app's one loading dialog over the given activity with the skinned wait
        // text; hideLoading turns the same dialog off.
        WAApplication.instance.toggleLoadingDialog(activity, true, SkinStrings.getString("setting_Please_wait"));
    }

    @Override
    public void hideLoading(FragmentActivity activity) {
        WAApplication.instance.toggleLoadingDialog(activity, false, null);
    }

    /** Sends the login to the selected speaker; '+' of the encrypted tokens is escaped for the URL. */
    @Override
    public void gotoDeviceLogin(final FragmentActivity activity, int framid, String param, String deviceuuid) {
        // Every '+' becomes %2B, because a URL form decoder would otherwise read it as a space and
        // corrupt the tokens. Only failure is handled here, with a toast; framid and deviceuuid
        // are not passed on, and the selected device is used instead.
        PrimePlayHelper.primeLogin(WAApplication.instance.selectedDevice, param.replace("+", "%2B"), new EmptyResultCallback() {
            @Override
            public void onFailure(Exception error) {
                WAApplication.instance.showToast(activity, true, SkinStrings.getString("primemusic_primemusic_Fail"));
            }
        });
    }

    @Override
    public void indexBack(FragmentActivity activity) {
        PrimePlayHelper.indexBack(activity);
    }

    @Override
    public void hideMiniBar(boolean hide) {
        // The flag is inverted: hiding the mini bar means the bottom pager's header is set not
        // visible.
        BottomPlayPagerFragment.setHeaderVisible(!hide);
    }

    @Override
    public void setExplicit(FragmentActivity activity, int explicit) {
        // A null adapter means no list is asked to refresh, unlike in showCloseExplicit.
        PrimePlayHelper.setExplicitCommand(activity, explicit, null);
    }

    @Override
    public void GotoBuy(FragmentActivity activity, String purchaseLink) {
        // The link travels as the buyUrl extra, so the purchase screen must read it under that
        // exact key.
        Intent intent = new Intent(activity, AMVipBuy.class);
        intent.putExtra("buyUrl", purchaseLink);
        activity.startActivity(intent);
    }

    /** The option button sets the explicit filter to type on the speaker, then tells the listener. */
    @Override
    public void showDialog(final FragmentActivity activity, String title, String msg, String cancel, String option,
                           final int type, final OnGetCheckListener listener) {
        PrimeRequestAction.showmessageDialog(activity, title, msg, cancel, option, new PrimeRequestAction.OnPrimeMessagClickListener() {
            @Override
            public void onOption() {
                // The speaker gets the new filter value before the library hears the choice, so
                // the library reacts after the command has been sent.
                PrimePlayHelper.setExplicitCommand(activity, type, null);
                listener.onOption();
            }

            @Override
            public void onCancle() {
                listener.onCancle();
            }
        });
    }

    /** Offers to lift the explicit filter; lifting it refreshes the list's rows. */
    @Override
    public void showCloseExplicit(final FragmentActivity activity, final NodeItemAdapter adapter) {
        PrimeRequestAction.showmessageDialog(activity,
                SkinStrings.getString("primemusic_primemusic_Unblock_Explicit_Songs"),
                SkinStrings.getString("primemusic_primemusic_Songs_with_explicit_language_are_blocked_on_this_device__Would_you_like_to_unblock_"),
                SkinStrings.getString("primemusic_primemusic_Cancel"),
                SkinStrings.getString("primemusic_primemusic_Unblock"),
                new PrimeRequestAction.OnPrimeMessagClickListener() {
                    @Override
                    public void onOption() {
                        // Picking Unblock sends 0 as the explicit setting, and the adapter goes
                        // along so that its rows can be redrawn.
                        PrimePlayHelper.setExplicitCommand(activity, 0, adapter);
                    }

                    @Override
                    public void onCancle() {
                    }
                });
    }

    @Override
    public void gotoLogout(FragmentActivity activity, int framid) {
        PrimePlayHelper.onLogout(activity, framid);
    }
}
