/*
 * Builds the radio landing screen: it inflates one layout, fills a header, a tab bar that swaps
 * child pages into the container, and a pull-to-refresh slide menu whose rows open further pages.
 * onCreateView must run bindViews first, because bindListeners and refreshTheme use the view
 * fields it sets. The fields holding tab fragments, the menu adapter and the dialog persist across
 * calls, so pages are reused rather than rebuilt. When the base class reinitialises its options, a
 * modal logout notice may appear, and its confirm button resets the activity to the index page.
 */
package com.galsaza.view.pagesmsccontent.newiheartradio;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.pulltorefresh.library.view.PTRListView;
import com.pulltorefresh.library.view.PullToRefreshBase;
import com.skin.SkinStrings;
import com.galsaza.action.iheart.IHeartRadioManager;
import com.galsaza.action.iheart.IHeartRadioApi;
import com.galsaza.action.iheart.api.IHeartRadioLoginState;
import com.galsaza.adapter.iheartradio.MenuListAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.newiheartradio.RadioMenuItem;
import com.galsaza.qasplayer.R;
import com.galsaza.view.dlg.MessageDialog;
import com.galsaza.view.pagesmsccontent.BottomPlayPagerFragment;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.newiheartradio.fragments.CustomRadioFragment;
import com.galsaza.view.pagesmsccontent.newiheartradio.fragments.IHeartRadioBaseFragment;
import com.galsaza.view.pagesmsccontent.newiheartradio.fragments.IHeartRadioListFragment;
import com.galsaza.view.pagesmsccontent.newiheartradio.fragments.IHeartRadioLiveFragment;
import com.galsaza.view.pagesmsccontent.newiheartradio.fragments.IHeartRadioSearchFragment;
import com.galsaza.view.pagesmsccontent.newiheartradio.fragments.IHeartRadioSearchFragment2;
import com.galsaza.view.pagesmsccontent.newiheartradio.fragments.LiveRadioFragment;
import com.galsaza.view.pagesmsccontent.newiheartradio.fragments.MyStationsFragment;
import com.galsaza.model.newiheartradio.IHeartRadioMenuItem;
import config.ThemeColors;

import java.util.ArrayList;
import java.util.List;
import java.util.Observer;

public class IHeartRadioFragment2 extends IHeartRadioBaseFragment implements Observer {
    /**
     * Static, so every instance shares it; the checked listener writes 0, 1 or 2 to it, and
     * nothing in this class reads it.
     */
    public static int selectedTab;
    View header;
    RelativeLayout slideContent;
    protected FrameLayout container;
    private Button backButton = null;
    private Button moreButton = null;
    private TextView titleView = null;
    private ImageView slideMenuButton = null;
    private LinearLayout slideMenuLayout = null;
    private PTRListView listView8 = null;
    private MenuListAdapter menuAdapter = null;
    private RadioGroup tabRadioGroup = null;
    private RadioButton radioForYou = null;
    private RadioButton radioMyStations = null;
    private RadioButton radioPerfectFor = null;
    private LinearLayout tabHostLayout = null;
    /**
     * Backing rows for the slide menu list; each call to setPullModes appends four entries to this
     * same list.
     */
    private List<RadioMenuItem> menuItems = new ArrayList<>();
    /**
     * The three tab pages are created lazily on first selection and kept, so switching back to a
     * tab reuses the same fragment instance.
     */
    private Fragment forYouFragment;
    private Fragment myStationsFragment;
    private Fragment perfectForFragment;
    /**
     * One listener serves four views and tells them apart by comparing v against the view fields
     * by identity, so it only works once bindViews has assigned them.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @TargetApi(Build.VERSION_CODES.KITKAT)
        @Override
        public void onClick(View v) {
            if (v == backButton) {
                // Inside the pager activity, back slides to its left page; in any other activity
                // the whole activity is finished.
                if (itemInfo.getFragmentActivity() instanceof MusicContentPagersActivity) {
                    ((MusicContentPagersActivity) itemInfo.getFragmentActivity()).showLeftPage(true);
                } else {
                    itemInfo.getFragmentActivity().finish();
                }
            } else if (v == moreButton) {
                // The search button pushes a search page onto the host's fragment id, with the
                // same final flag that the menu rows use when they open their pages.
                IHeartRadioSearchFragment2 f = new IHeartRadioSearchFragment2();
                f.setItemInfo(itemInfo);
                IHeartRadioBaseFragment.addFragment(itemInfo.getFragmentActivity(), itemInfo.getFragId(), f, true);
            } else if (v == slideMenuLayout) {
                // The overlay layout hides itself when tapped and the slide button shows it, so a
                // tap anywhere on the open menu closes it.
                slideMenuLayout.setVisibility(View.GONE);
            } else if (v == slideMenuButton) {
                slideMenuLayout.setVisibility(View.VISIBLE);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView survives view recreation, so inflation, binding and the genre requests run only
        // the first time, and later calls return the already built view unchanged.
        if (rootView == null) {
            // Inflated with no parent; the fragment manager attaches the returned view itself.
            rootView = inflater.inflate(R.layout.frag_niheartradio_private_maincontent, null);
            bindViews();
            bindListeners();
            // This needs the radio buttons, title and list that bindViews looked up, and it also
            // places the first tab page in the container.
            refreshTheme();

            initPageView(rootView);

            // Genre lists for live, custom and podcast sections are requested once up front;
            // nothing here uses the results directly.
            IHeartRadioApi.getLiveRadioGenres(false, null);
            IHeartRadioApi.getCustomRadioGenres(false, null);
            IHeartRadioApi.getPodcastsGenres(false, null);
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The shared bottom player footer is hidden while this page is shown.
        BottomPlayPagerFragment.setFooterVisible(false);
    }

    public void bindViews() {
        container = (FrameLayout) rootView.findViewById(R.id.container);
        header = rootView.findViewById(R.id.vheader);
        backButton = (Button) rootView.findViewById(R.id.vback);
        titleView = (TextView) rootView.findViewById(R.id.vtitle);
        tabHostLayout = (LinearLayout) rootView.findViewById(R.id.tabhost_layout);
        tabRadioGroup = (RadioGroup) rootView.findViewById(R.id.vradio_group);
        radioForYou = (RadioButton) rootView.findViewById(R.id.radio_one);
        radioMyStations = (RadioButton) rootView.findViewById(R.id.radio_two);
        radioPerfectFor = (RadioButton) rootView.findViewById(R.id.radio_three);

        moreButton = (Button) rootView.findViewById(R.id.vmore);
        // The "more" header button is reused as the search entry, with a search icon as its
        // background.
        moreButton.setBackgroundResource(R.drawable.select_icon_navigation_search);
        moreButton.setVisibility(View.VISIBLE);

        // The third tab is hidden, so a tap cannot select it, although its label is still set
        // below.
        radioPerfectFor.setVisibility(View.GONE);
        radioForYou.setText(SkinStrings.getString(WAApplication.instance, 0, "iheartradio_For_You"));
        radioMyStations.setText(SkinStrings.getString(WAApplication.instance, 0, "iheartradio_My_Stations"));
        radioPerfectFor.setText(SkinStrings.getString(WAApplication.instance, 0, "iheartradio_Perfect_For"));

        slideMenuButton = (ImageView) rootView.findViewById(R.id.viv_slidemenu);
        slideContent = (RelativeLayout) rootView.findViewById(R.id.vslidecontent);
        slideMenuLayout = (LinearLayout) rootView.findViewById(R.id.layout_slide_menu);
        listView8 = (PTRListView) rootView.findViewById(R.id.vcombox_list);
        // The list accepts pulls from both ends; menu rows still start after the header row that
        // pull-to-refresh adds.
        listView8.setMode(PullToRefreshBase.Mode.BOTH);
        listView8.setJustScrolling(true);
        titleView.setText(SkinStrings.getString(WAApplication.instance, 0, "iheartradio_iHeartRadio").toUpperCase());
    }


    @Override
    public void bindListeners() {
        moreButton.setOnClickListener(clickListener);
        backButton.setOnClickListener(clickListener);
        slideMenuButton.setOnClickListener(clickListener);
        slideMenuLayout.setOnClickListener(clickListener);

        // checkedListener is declared further down, but field initializers run at construction,
        // long before onCreateView, so it is already set here.
        tabRadioGroup.setOnCheckedChangeListener(checkedListener);
        listView8.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // The titles are looked up once, when the listener is created, and rows are later
            // matched against them by string equality, not by position.
            String radio = SkinStrings.getString(WAApplication.instance, 0, "iheartradio_Live_Radio");
            String cRadio = SkinStrings.getString(WAApplication.instance, 0, "iheartradio_Custom_Radio");
            String mPodcasts = SkinStrings.getString(WAApplication.instance, 0, "iheartradio_Podcasts");
            String mSettings = SkinStrings.getString(WAApplication.instance, 0, "iheartradio_Settings");

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // the list's first row is its pull-to-refresh header
                int position = arg2 - 1;
                // This drops clicks outside the menu items. For example, arg2 0, the header row,
                // gives -1 and returns; arg2 1 gives index 0, the first menu entry.
                if (position < 0 || position >= menuAdapter.getItems().size()) {
                    return;
                }
                RadioMenuItem mItem = menuAdapter.getItems().get(position);
                // The tapped title is remembered as selected and the list redrawn before the new
                // page is pushed.
                menuAdapter.setSelectedTitle(mItem.title);
                menuAdapter.notifyDataSetChanged();

                // Rows map as follows: live radio opens IHeartRadioLiveFragment, custom radio
                // opens CustomRadioFragment, podcasts opens LiveRadioFragment and settings opens
                // the settings page. A title matching none does nothing.
                if (mItem.title.equals(radio)) {
                    IHeartRadioLiveFragment ka = new IHeartRadioLiveFragment();
                    ka.setItemInfo(itemInfo);
                    IHeartRadioBaseFragment.addFragment(itemInfo.getFragmentActivity(), itemInfo.getFragId(), ka, true);
                } else if (mItem.title.equals(cRadio)) {
                    CustomRadioFragment ka = new CustomRadioFragment();
                    ka.setItemInfo(itemInfo);
                    IHeartRadioBaseFragment.addFragment(itemInfo.getFragmentActivity(), itemInfo.getFragId(), ka, true);
                } else if (mItem.title.equals(mPodcasts)) {
                    LiveRadioFragment ka = new LiveRadioFragment();
                    ka.setItemInfo(itemInfo);
                    IHeartRadioBaseFragment.addFragment(itemInfo.getFragmentActivity(), itemInfo.getFragId(), ka, true);
                } else if (mItem.title.equals(mSettings)) {
                    // The settings row is flagged opened, and its page receives a list built on
                    // the spot from the current account info.
                    mItem.opened = true;
                    IHeartRadioSettingsFragment ka = new IHeartRadioSettingsFragment();
                    ka.setItems(buildSettingsItems());
                    ka.setItemInfo(itemInfo);
                    IHeartRadioBaseFragment.addFragment(itemInfo.getFragmentActivity(), itemInfo.getFragId(), ka, true);
                }
            }
        });
    }

    /**
     * Recolours the texts, rebuilds the menu and always puts the first tab's page into the
     * container, whatever tab is currently checked.
     */
    @Override
    public void refreshTheme() {
        applyTextColors();
        setPullModes();
        if (forYouFragment == null)
            forYouFragment = new IHeartRadioSearchFragment();

        ((IHeartRadioSearchFragment)forYouFragment).setItemInfo(itemInfo);
        // Uses the same false flag as tab switches, unlike the menu pages, which pass true.
        FragmentNavigator.replaceFragment(getActivity(), R.id.container, forYouFragment, false);

    }

    /**
     * Appends the four menu titles in a fixed order: live, custom, podcasts, settings. That order
     * is the row order the click handler's offset arithmetic relies on.
     */
    private void setPullModes() {
        if (menuItems == null) {
            menuItems = new ArrayList<>();
        }
        RadioMenuItem item1 = new RadioMenuItem();
        item1.title = SkinStrings.getString(WAApplication.instance, 0, "iheartradio_Live_Radio");
        menuItems.add(item1);

        RadioMenuItem item2 = new RadioMenuItem();
        item2.title = SkinStrings.getString(WAApplication.instance, 0, "iheartradio_Custom_Radio");
        menuItems.add(item2);

        RadioMenuItem item3 = new RadioMenuItem();
        item3.title = SkinStrings.getString(WAApplication.instance, 0, "iheartradio_Podcasts");
        menuItems.add(item3);

        RadioMenuItem item4 = new RadioMenuItem();
        item4.title = SkinStrings.getString(WAApplication.instance, 0, "iheartradio_Settings");
        menuItems.add(item4);
        // The adapter is only created when the host activity is reachable; otherwise the list is
        // left without a new adapter.
        if (itemInfo != null && itemInfo.getFragmentActivity() != null) {
            menuAdapter = new MenuListAdapter(itemInfo.getFragmentActivity());
            menuAdapter.setItems(menuItems);
            listView8.setAdapter(menuAdapter);
        }
    }

    private void applyTextColors() {
        // All tab labels and the title share the theme's main colour.
        radioForYou.setTextColor(ThemeColors.all_main_clolor);
        radioMyStations.setTextColor(ThemeColors.all_main_clolor);
        radioPerfectFor.setTextColor(ThemeColors.all_main_clolor);
        titleView.setTextColor(ThemeColors.all_main_clolor);
    }

    RadioGroup.OnCheckedChangeListener checkedListener = new RadioGroup.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(RadioGroup radiogroup, int checkedId) {
            // Any tab change first closes the slide menu so the new page is not covered.
            slideMenuLayout.setVisibility(View.GONE);
            if (radioForYou.getId() == checkedId) {
                selectedTab = 0;
                if (forYouFragment == null)
                    forYouFragment = new IHeartRadioSearchFragment();
                ((IHeartRadioSearchFragment) forYouFragment).setItemInfo(itemInfo);
                FragmentNavigator.replaceFragment(getActivity(), R.id.container, forYouFragment, false);
            } else if (radioMyStations.getId() == checkedId) {
                selectedTab = 1;
                // This tab receives itemInfo only when its fragment is first created, while the
                // other two tabs set it on every selection.
                if (myStationsFragment == null) {
                    myStationsFragment = new MyStationsFragment();
                    ((MyStationsFragment)myStationsFragment).setItemInfo(itemInfo);
                }
                FragmentNavigator.replaceFragment(getActivity(), R.id.container, myStationsFragment, false);
            } else if (radioPerfectFor.getId() == checkedId) {
                selectedTab = 2;
                if (perfectForFragment == null)
                    perfectForFragment = new IHeartRadioListFragment();
                ((IHeartRadioListFragment)perfectForFragment).setItemInfo(itemInfo);
                FragmentNavigator.replaceFragment(getActivity(), R.id.container, perfectForFragment, false);
            }
        }
    };

    /**
     * Builds three sections, each a heading followed by its entries: account with the login name,
     * options with explicit content, legal with terms and privacy. That gives seven items in all.
     */
    private List<IHeartRadioMenuItem> buildSettingsItems() {
        List<IHeartRadioMenuItem> items = new ArrayList<>();
        String Account = SkinStrings.getString(WAApplication.instance, 0, "iheartradio_Account");
        String loggededAs = SkinStrings.getString(WAApplication.instance, 0, "iheartradio_Logged_In_As");
        String options = SkinStrings.getString(WAApplication.instance, 0, "iheartradio_Options");
        String getExplicitContent = SkinStrings.getString(WAApplication.instance, 0, "iheartradio_Explicit_Content");
        String legal = SkinStrings.getString(WAApplication.instance, 0, "iheartradio_Legal");
        String terms = SkinStrings.getString(WAApplication.instance, 0, "iheartradio_Terms_of_Use");
        String privacy = SkinStrings.getString(WAApplication.instance, 0, "iheartradio_Privacy_Policy");

        // item type 0 is a section heading, 1 an entry below it
        items.add(new IHeartRadioMenuItem(Account, 0, null));
        String username = IHeartRadioManager.getInstance().getUserInfo(deviceUuid).name;
        // A missing user name shows as an empty detail instead of null.
        items.add(new IHeartRadioMenuItem(loggededAs, 1, username == null ? "" : username));

        items.add(new IHeartRadioMenuItem(options, 0, null));
        // The stored value "0" shows Off and "1" shows On; any other value leaves the detail text
        // null.
        String cRadio = IHeartRadioManager.getInstance().getUserInfo(deviceUuid).customRadio;
        String disPlayContent = null;
        if (cRadio.equals("0")) {
            disPlayContent = SkinStrings.getStringByKey("iheartradio_Off");
        } else if (cRadio.equals("1")) {
            disPlayContent = SkinStrings.getStringByKey("iheartradio_On");
        }
        items.add(new IHeartRadioMenuItem(getExplicitContent, 1, disPlayContent));

        items.add(new IHeartRadioMenuItem(legal, 0, null));
        items.add(new IHeartRadioMenuItem(terms, 1, null));
        items.add(new IHeartRadioMenuItem(privacy, 1, null));
        return items;
    }

    /**
     * Runs the base options setup, then decides whether to show the logout notice.
     */
    @Override
    protected void initDeezerOptions() {
        super.initDeezerOptions();
        // the flag suppresses the logout notice once
        if (IHeartRadioLoginState.skipLogoutDialog) {
            // Clearing the flag means only the next call is skipped; the call after it shows the
            // dialog again.
            IHeartRadioLoginState.skipLogoutDialog = false;
        } else {
            showLogoutDialog();
        }
    }

    /**
     * The dialog is kept in a field so a repeat call can dismiss the previous one, and so the
     * confirm handler can close it.
     */
    MessageDialog logoutDialog = null;

    private void showLogoutDialog() {
        if (itemInfo.getFragmentActivity() == null && !(itemInfo.getFragmentActivity() instanceof MusicContentPagersActivity))
            return;
        // Any dialog still showing is closed first, so only one notice is on screen at a time.
        if (logoutDialog != null && logoutDialog.isShowing()) {
            logoutDialog.dismiss();
            logoutDialog = null;
        }
        logoutDialog = new MessageDialog(itemInfo.getFragmentActivity(), R.style.CustomDialog);
        // The dialog is shown before its texts are set; the setters below fill the dialog that is
        // already visible.
        logoutDialog.show();
        logoutDialog.setTitleText((String) null);
        logoutDialog.setMessage(SkinStrings.getString(WAApplication.instance, 0, "iheartradio_iHeartRadio_account_has_logout"));
        logoutDialog.setConfirmText(SkinStrings.getString(WAApplication.instance, 0, "iheartradio_I_got_it"));
        logoutDialog.setButtonsVisible(false);
        logoutDialog.setCanceledOnTouchOutside(false);
        // The dialog cannot be dismissed by the back key or by touching outside, so confirm is the
        // only way out.
        logoutDialog.setCancelable(false);
        logoutDialog.setConfirmClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logoutDialog.dismiss();
                // Only the pager activity can clear its stack, so in any other host the confirm
                // tap just closes the dialog.
                if (itemInfo.getFragmentActivity() == null || !(itemInfo.getFragmentActivity() instanceof MusicContentPagersActivity))
                    return;
                ((MusicContentPagersActivity) itemInfo.getFragmentActivity()).popAllFragments();
                IHeartRadioIndexFragment f = new IHeartRadioIndexFragment();
                f.setItemInfo(itemInfo);
                FragmentNavigator.replaceFragment(itemInfo.getFragmentActivity(), itemInfo.getFragId(), f, false);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean isFeatureEnabled() {
        // This page always reports the feature as disabled to whatever queries it.
        return false;
    }
}
