/*
 * Shows an account settings list built from menu items that a caller supplies through setItems. A
 * tapped row is matched by its localized title to one of four actions: a logout confirmation, a
 * sub-page for explicit content, or the terms or privacy page opened in another app. Confirming
 * logout shows a loading dialog and asks the account manager to log out the current device. On
 * success it clears the host's fragment stack and shows IHeartRadioIndexFragment; on failure it
 * shows a toast. One field tracks the logout dialog, so an older dialog is dismissed before a new
 * one opens and again when the fragment ends.
 */
package com.galsaza.view.pagesmsccontent.newiheartradio;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.pulltorefresh.library.view.PTRListView;
import com.pulltorefresh.library.view.PullToRefreshBase;
import com.skin.SkinStrings;
import com.galsaza.action.iheart.IHeartRadioAccountManager;
import com.galsaza.action.iheart.IHeartRadioAccountManager.LoginCallback;
import com.galsaza.action.iheart.IHeartRadioManager;
import com.galsaza.action.iheart.IHeartUrls;
import com.galsaza.adapter.iheart.ContentListAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.newiheartradio.IHRExtraItem;
import com.galsaza.model.newiheartradio.IHeartRadioMenuItem;
import com.galsaza.model.newiheartradio.NIHeartRadioGetUserInfoItem;
import com.galsaza.qasplayer.R;
import com.galsaza.view.alarm.AlarmMusicSelectActivity;
import com.galsaza.view.dlg.MessageDialog;
import com.galsaza.view.pagesmsccontent.BottomPlayPagerFragment;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.newiheartradio.fragments.IHeartRadioBaseFragment;

import config.AppColors;
import config.ThemeColors;

import java.util.List;

public class IHeartRadioSettingsFragment extends IHeartRadioBaseFragment {
    /**
     * This root view is inflated once, and later onCreateView calls return it unchanged.
     */
    private View settingsRootView = null;
    private PTRListView listView;

    private TextView titleView;

    private Button backButton;

    private Button moreButton;

    private ContentListAdapter adapter;

    private MessageDialog logoutDialog = null;
    /**
     * The click handler indexes this same list, so it has to match what the adapter displays.
     */
    private List<IHeartRadioMenuItem> items;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflation and setup happen only when no view is cached yet.
        if (settingsRootView == null) {
            settingsRootView = inflater.inflate(R.layout.frag_iheartradio_settings_layout, null);
            getListView();
            getGridView();
            refreshTheme();
            initPageView(settingsRootView);
        }
        return settingsRootView;
    }

    View headerView;

    @Override
    public void getListView() {
        headerView = settingsRootView.findViewById(R.id.vheader);
        listView = (PTRListView) settingsRootView.findViewById(R.id.vlist);
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setJustScrolling(true);

        adapter = new ContentListAdapter(getActivity());
        // The adapter gets the items only if setItems ran before the first view creation. A later
        // setItems call changes the field but does not reach the adapter, because this code runs
        // only once.
        if (items != null)
            adapter.setItems(items);
        listView.setAdapter(adapter);

        backButton = (Button) settingsRootView.findViewById(R.id.vback);
        titleView = (TextView) settingsRootView.findViewById(R.id.vtitle);
        moreButton = (Button) settingsRootView.findViewById(R.id.vmore);
        // The localized title is shown in upper case.
        titleView.setText(SkinStrings.getString(WAApplication.instance, 0, "iheartradio_Settings").toUpperCase());
        moreButton.setVisibility(View.INVISIBLE);
    }

    @Override
    public void getGridView() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentNavigator.popBackStack(getActivity());
            }
        });

        listView.setOnItemClickListener(new OnItemClickListener() {
            // The localized titles are looked up once, when the listener is created, and each tap
            // compares against these stored strings.
            String loggedInAsText = SkinStrings.getString(WAApplication.instance, 0, "iheartradio_Logged_In_As");
            String explicitContentText = SkinStrings.getString(WAApplication.instance, 0, "iheartradio_Explicit_Content");
            String termsOfUseText = SkinStrings.getString(WAApplication.instance, 0, "iheartradio_Terms_of_Use");
            String privacyPolicyText = SkinStrings.getString(WAApplication.instance, 0, "iheartradio_Privacy_Policy");

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list has a header row, so item positions are shifted by one
                final int index = position - 1;

                // A tap on the header yields -1 and is ignored, and rows whose adapter view type
                // is 0 are ignored too. For example, list position 3 becomes index 2, which is
                // items.get(2).
                if (index < 0)
                    return;
                if (adapter.getItemViewType(index) == 0)
                    return;

                // Only rows whose title equals one of the four strings above trigger an action;
                // any other row does nothing.
                IHeartRadioMenuItem item = items.get(index);
                if (item.title.equals(loggedInAsText)) {
                    showLogoutDialog();
                } else if (item.title.equals(explicitContentText)) {
                    setPullModes();
                } else if (item.title.equals(termsOfUseText)) {
                    openTermsOfUse();
                } else if (item.title.equals(privacyPolicyText)) {
                    openPrivacyPolicy();
                }
            }
        });
    }

    /**
     * Despite its name, this opens IHeartRadioFragment as a sub-page with this page as its source.
     * It is added rather than replacing this page, so the settings page stays underneath.
     */
    private void setPullModes() {
        IHeartRadioFragment fragment = new IHeartRadioFragment();
        fragment.setSourceFragment(this);
        fragment.setSubPage(true);
        addFragment(itemInfo.getFragmentActivity(), itemInfo.getFragId(), fragment, true);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        BottomPlayPagerFragment.setFooterVisible(true);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Any logout dialog still showing is closed so it does not outlive the fragment.
        if (logoutDialog != null && logoutDialog.isShowing()) {
            logoutDialog.dismiss();
            logoutDialog = null;
        }
    }

    private void openPrivacyPolicy() {
        Intent intent = new Intent();
        // A plain VIEW intent with a web address lets the system pick which app opens the page.
        intent.setAction("android.intent.action.VIEW");
        Uri content_url = Uri.parse("http://www.iheart.com/news/iheartradiocom-privacy-and-cookie-notice-12516929/");
        intent.setData(content_url);
        startActivity(intent);
    }

    private void openTermsOfUse() {
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        Uri content_url = Uri.parse("http://www.iheart.com/news/terms-of-use-11584658/");
        intent.setData(content_url);
        startActivity(intent);
    }

    private void showLogoutDialog() {
        // Any earlier dialog is closed first, so the field always refers to the only live dialog.
        if (logoutDialog != null && logoutDialog.isShowing()) {
            logoutDialog.dismiss();
            logoutDialog = null;
        }

        logoutDialog = new MessageDialog(getActivity(), R.style.CustomDialog);
        logoutDialog.show();
        logoutDialog.setTitleText(SkinStrings.getString(WAApplication.instance, 0, "iheartradio_Logout"));
        logoutDialog.setMessage(SkinStrings.getString(WAApplication.instance, 0, "iheartradio_Would_you_like_to_log_out_"));
        logoutDialog.setCancelTextAndColor(SkinStrings.getString(WAApplication.instance, 0, "iheartradio_Cancel"), AppColors.dialogButtonColor);
        logoutDialog.setOptionTextAndColor(SkinStrings.getString(WAApplication.instance, 0, "iheartradio_Log_Out"), AppColors.dialogButtonColor);
        logoutDialog.setButtonsVisible(true);

        // Touching outside the dialog does not close it; the user has to press Cancel or Log Out.
        logoutDialog.setCanceledOnTouchOutside(false);
        logoutDialog.setListener(new MessageDialog.MessageDialogListener() {

            @Override
            public void clickCancel() {
                logoutDialog.dismiss();
            }

            @Override
            public void clickOption() {
                // The flag is set before the logout request, and the failure callback sets it back
                // to false.
                IHeartUrls.enabled = true;
                logOut();
                logoutDialog.dismiss();
            }
        });
    }

    @Override
    public void refreshTheme() {
        // Only the root background follows the theme; unlike the index page, this override does
        // not call super.
        settingsRootView.setBackgroundColor(ThemeColors.backgroundColor);
    }

    /**
     * The list has to be set before the view is first created to appear in the list.
     */
    public void setItems(List<IHeartRadioMenuItem> items) {
        this.items = items;
    }

    private void logOut() {
        WAApplication.instance.toggleLoadingDialog(getActivity(), true,
                SkinStrings.getString(WAApplication.instance, 0, "iheartradio_Logging_out___"));

        // Hide the loading dialog after a timeout in case no callback arrives
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // This runs 20000 ms, that is 20 seconds, after logout starts and hides the
                // loading dialog whether or not a callback has already hidden it.
                WAApplication.instance.toggleLoadingDialog(getActivity(), false, null);
            }
        }, 20000);

        // In alarm mode the last device is used; otherwise the selected device is used.
        DeviceItem deviceItem = isAlarmMode ? WAApplication.instance.lastDevice : WAApplication.instance.selectedDevice;

        // The result comes back through logoutCallback, which also uses LoginCallback's method
        // names.
        IHeartRadioAccountManager.getInstance().logout(deviceItem, "iHeartRadio", logoutCallback);
    }

    private LoginCallback logoutCallback = new LoginCallback() {

        @Override
        public void onLoginSuccess(IHRExtraItem extra) {
            // The loading dialog is hidden right away. The page change is posted to the handler,
            // and it is skipped when there is no handler.
            WAApplication.instance.toggleLoadingDialog(getActivity(), false, null);

            if (handler == null)
                return;

            handler.post(new Runnable() {
                @Override
                public void run() {
                    // The fragment may be detached by the time the runnable runs; in that case
                    // nothing happens.
                    if (getActivity() == null)
                        return;
                    // Only these two host activity types get their fragment stack cleared; any
                    // other host keeps its stack before the replacement.
                    if (getActivity() instanceof MusicContentPagersActivity) {
                        ((MusicContentPagersActivity) getActivity()).popAllFragments();
                    } else if (getActivity() instanceof AlarmMusicSelectActivity) {
                        ((AlarmMusicSelectActivity) getActivity()).popAllFragments();
                    }
                    // A new entry page with the same itemInfo takes this page's place.
                    IHeartRadioIndexFragment rootFragment = new IHeartRadioIndexFragment();
                    rootFragment.setItemInfo(itemInfo);
                    FragmentNavigator.replaceFragment(itemInfo.getFragmentActivity(), itemInfo.getFragId(), rootFragment, false);
                }
            });
        }

        @Override
        public void onLoginFailure(Throwable error) {
            WAApplication.instance.toggleLoadingDialog(getActivity(), false, null);
            WAApplication.instance.showToast(getActivity(),
                    true, SkinStrings.getString(WAApplication.instance, 0, "iheartradio_Log_out_failed"));

            // The flag set to true before logout is reset here, so a failed logout leaves it
            // false.
            IHeartUrls.enabled = false;
        }
    };

    /**
     * Reads the cached user info for deviceUuid and shows the custom radio setting as a label. A
     * value of "0" shows the Off text, "1" shows the On text, and any other value shows an empty
     * string. A null info or a null customRadio returns without changing the adapter.
     */
    public void initIHeartRadioOptions() {
        NIHeartRadioGetUserInfoItem info = IHeartRadioManager.getInstance().getUserInfo(deviceUuid);
        if (info == null)
            return;

        String customRadio = info.customRadio;
        if (customRadio == null)
            return;

        String opt = "";
        if (customRadio.equals("0")) {
            opt = SkinStrings.getString("iheartradio_Off");
        } else if (customRadio.equals("1")) {
            opt = SkinStrings.getString("iheartradio_On");
        }
        adapter.setValue(opt);
        adapter.notifyDataSetChanged();
    }

    @Override
    protected boolean openArtist() {
        return false;
    }

    /**
     * This override returns the theme background color and has no album logic.
     */
    @Override
    protected int openAlbum() {
        return ThemeColors.backgroundColor;
    }

    /**
     * After the base behaviour runs, any logout dialog still showing is closed and the field is
     * cleared.
     */
    @Override
    protected void initDeezerOptions() {
        super.initDeezerOptions();

        if (logoutDialog != null && logoutDialog.isShowing()) {
            logoutDialog.dismiss();
            logoutDialog = null;
        }
    }
}
