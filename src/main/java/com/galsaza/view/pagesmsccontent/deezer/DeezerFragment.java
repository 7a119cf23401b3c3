/*
 * Shows the Deezer home menu for the signed-in user. It reads the stored user info, fetches the
 * main entry from its list URL, filters that entry's children into menu rows, and prefetches the
 * flow, charts, listen and programs entries so their pages can open with data already loaded. Each
 * fetch goes through DeezerEntryLoader; its return value is used at once, and a callback class
 * applies the result again on success or retries up to three times on failure.
 * DeezerConstants.enabled is shared between logout() and onAccountLoggedOut so that a logout the
 * user starts here does not also raise the logout notice.
 */
package com.galsaza.view.pagesmsccontent.deezer;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.pulltorefresh.library.view.PTRListView;
import com.skin.SkinStrings;
import com.galsaza.action.deezer.DeezerAccount;
import com.galsaza.action.deezer.DeezerConstants;
import com.galsaza.action.deezer.DeezerEntryLoader;
import com.galsaza.action.deezer.DeezerLoginStore;
import com.galsaza.action.log.AppLogger;
import com.galsaza.adapter.base.BaseListAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.deezer.DeezerContent;
import com.galsaza.model.deezer.DeezerUserInfoItem;
import com.galsaza.qasplayer.R;
import com.galsaza.service.PlaybackService;
import com.galsaza.view.dlg.MessageDialog;
import com.galsaza.view.pagesmsccontent.BottomPlayPagerFragment;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import config.ThemeColors;
import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;

/**
 * Home page of the Deezer section; sub-pages are pushed into the R.id.vfrag container through
 * BaseFrag.pushFragment.
 */
public class DeezerFragment extends BaseFrag {

    /**
     * The back and more buttons share clickListener, which tells them apart by identity; the more
     * button opens the search page rather than a menu.
     */
    private Button backButton = null;
    private TextView titleView = null;
    private Button moreButton = null;
    private View headerView = null;

    //flow in the menu header
    private DeezerContent flowEntry = null;
    //charts, listen and programs are fetched early for the charts, listen and programs fragments
    private DeezerContent chartsEntry = null;
    private DeezerContent listenEntry = null;
    private DeezerContent programsEntry = null;

    /**
     * Created in initViews before loadMainEntry runs, because showMainEntry and FlowCallback write
     * into it.
     */
    DeezerAdapter adapter;
    /**
     * Null when no user is stored for the device, in which case no fetch is started and the list
     * stays empty.
     */
    DeezerUserInfoItem userInfo = null;
    /**
     * Callbacks are created lazily, once each, and then reused, so each one's failCount persists
     * across fetches.
     */
    MainCallback mainCallback = null;
    FlowCallback flowCallback = null;
    ChartsCallback chartsCallback = null;
    RecommendationsCallback listenCallback = null;
    MixesCallback programsCallback = null;
    /**
     * Kept as fields so a dialog that is already showing can be dismissed before a new one
     * replaces it.
     */
    MessageDialog logoutDialog = null;
    MessageDialog logoutNoticeDialog = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView is inherited and kept after the first inflation, so returning to this fragment
        // reuses the views and skips the reload. initViews must run before bindListeners, which
        // needs the adapter and buttons.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_rhapsody_listview, null);
            initViews();
            bindListeners();
            initState();
        }

        return rootView;
    }

    /**
     * Sets up the header, title and list, then starts loading the main entry as the last step,
     * once the adapter exists.
     */
    @Override
    public void initViews() {
        headerView = rootView.findViewById(R.id.vheader);
        headerView.setVisibility(View.VISIBLE);

        this.backButton = (Button) rootView.findViewById(R.id.vback);
        this.titleView = (TextView) rootView.findViewById(R.id.vtitle);
        this.titleView.setText("Deezer");
        this.moreButton = (Button) rootView.findViewById(R.id.vmore);
        this.moreButton.setVisibility(View.VISIBLE);

        //page-related
        initPageView(rootView);
        listView = (PTRListView) rootView.findViewById(R.id.vlist);
        // Removing the divider leaves the row layouts to handle spacing, including the square flow
        // header.
        listView.getRefreshableView().setDivider(null);
        adapter = new DeezerAdapter();
        listView.setAdapter(adapter);

        loadMainEntry();
    }

    @Override
    public void bindListeners() {
        this.backButton.setOnClickListener(clickListener);
        this.moreButton.setOnClickListener(clickListener);
        // Menu rows are routed by a case-insensitive substring of the entry name. The first
        // matching branch wins, so a name such as "Charts" reaches only the charts branch.
        adapter.setOnItemClickListener(new BaseListAdapter.OnItemClickListener<DeezerContent>() {
            @Override
            public void onItemClicked(int pos, List<DeezerContent> itemList) {
                // Guards against a missing list or a null slot at the clicked position.
                if (itemList == null || itemList.get(pos) == null) {
                    return;
                }

                DeezerContent entry = itemList.get(pos);
                if (entry.name.toLowerCase().contains("charts")) {
                    // Charts, listen and programs open their prefetched entry, and only once it
                    // has at least one child; before that, a click on these rows does nothing.
                    if(hasEntries(chartsEntry)) {
                        DeezerChartsFragment fragment = new DeezerChartsFragment();
                        fragment.setEntry(chartsEntry);
                        BaseFrag.pushFragment(getActivity(), R.id.vfrag, fragment, true);
                    }
                } else if (entry.name.toLowerCase().contains("listen")) {
                    if(hasEntries(listenEntry)) {
                        DeezerListenFragment fragment = new DeezerListenFragment();
                        fragment.setEntry(listenEntry);
                        BaseFrag.pushFragment(getActivity(), R.id.vfrag, fragment, true);
                    }
                } else if (entry.name.toLowerCase().contains("programs")) {
                    if(hasEntries(programsEntry)) {
                        DeezerProgramsFragment fragment = new DeezerProgramsFragment();
                        fragment.setEntry(programsEntry);
                        BaseFrag.pushFragment(getActivity(), R.id.vfrag, fragment, true);
                    }
                } else if (entry.name.toLowerCase().contains("genres")) {
                    // Genres and library are not prefetched, so the clicked menu entry itself is
                    // handed to the new page.
                    DeezerGenresFragment fragment = new DeezerGenresFragment();
                    fragment.setEntry(entry);
                    BaseFrag.pushFragment(getActivity(), R.id.vfrag, fragment, true);
                } else if (entry.name.toLowerCase().contains("library")) {
                    DeezerLibraryFragment fragment = new DeezerLibraryFragment();
                    fragment.setEntry(entry);
                    BaseFrag.pushFragment(getActivity(), R.id.vfrag, fragment, true);
                } else if (entry.name.toLowerCase().contains("logout")) {
                    // Logout only asks for confirmation here; the account call happens in logout()
                    // once the user picks the option.
                    showLogoutDialog();
                }
            }
        });
    }

    /**
     * True only when every level down to the children's item list is present and the list has at
     * least one item.
     */
    private boolean hasEntries(DeezerContent entry) {
        return entry != null && entry.children != null && entry.children.items != null && entry.children.items.size() > 0;
    }


    @Override
    public void initState() {
        // Hides the shared bottom-player header while this page is shown.
        BottomPlayPagerFragment.setHeaderVisible(false);
    }

    /**
     * Looks up the stored user for the device and fetches its main menu from userInfo.list_url.
     */
    private void loadMainEntry() {
        userInfo = (DeezerLoginStore.getInstance().loadUserInfoForDevice());
        if (null == userInfo) {//check the login status
            return;
        }

        if (mainCallback == null) {
            mainCallback = new MainCallback();
        }
        showLoading(SkinStrings.getString(WAApplication.instance, 0, "deezer_Loading____"), true, 15000);
        // fetchEntry's return value is shown straight away with hasRetry true. MainCallback may
        // later call showMainEntry again with fresh content, so both paths run through the same
        // method.
        showMainEntry(DeezerEntryLoader.fetchEntry(userInfo.list_url, mainCallback), true);
    }

    /**
     * hasRetry tells whether a callback may still deliver the entry. With an empty entry and
     * hasRetry true the loading dialog stays open to wait for it; with hasRetry false the dialog
     * is closed because nothing else is coming.
     */
    private void showMainEntry(DeezerContent mainEntry, boolean hasRetry) {
        if (mainEntry == null || mainEntry.children == null || mainEntry.children.items == null || mainEntry.children.items.size() == 0) {
            if(!hasRetry){
                WAApplication.instance.toggleLoadingDialog(getActivity(), false, null);
            }
            return;
        }

        List<DeezerContent> itemList = mainEntry.children.items;
        // The adapter gets only the filtered menu rows, while the lookups below search the full
        // unfiltered list, so the "search" entry can be found even though it never appears as a
        // row.
        List<DeezerContent> filterList = this.filterMenuItems(itemList);
        adapter.setItems(filterList);

        // Stored in a static field on DeezerSearchFragment so the search page, opened from the
        // more button, can read it.
        DeezerSearchFragment.deezerConfig = this.findEntry(itemList, "search");
        // Each of these steps returns early when its entry is missing or its URL matches the one
        // already loaded, so a second call from MainCallback does not fetch again.
        this.setFlowEntry(this.findEntry(itemList, "flow"));//flow
        this.loadCharts(this.findEntry(itemList, "charts"));//charts
        this.loadListen(this.findEntry(itemList, "listen"));//listen
        this.loadPrograms(this.findEntry(itemList, "programs"));//programs

        // Closes the loading dialog only after the menu and the prefetch requests are set up.
        WAApplication.instance.toggleLoadingDialog(getActivity(), false, null);
    }

    /**
     * Keeps items whose lower-cased name contains one of seven menu keywords, in their original
     * order, and drops null items. Returns null for a null or empty input, which the adapter
     * treats as zero rows.
     */
    private List<DeezerContent> filterMenuItems(List<DeezerContent> itemList) {
        if (itemList == null || itemList.size() == 0) {
            return null;
        }

        List<DeezerContent> filterList = new ArrayList<>();
        for (int i = 0; i < itemList.size(); i++) {
            DeezerContent item = itemList.get(i);
            if (item != null) {
                String title = item.name.toLowerCase();
                // For example, names ["Flow", "Search", "Charts"] give a two-item list, Flow and
                // Charts, because "search" is not a menu keyword.
                if (title.contains("flow") || title.contains("charts") || title.contains("listen") ||
                        title.contains("programs") || title.contains("genres") || title.contains("library") ||
                        title.contains("logout")) {
                    filterList.add(item);
                }
            }
        }

        return filterList;
    }

    /**
     * Returns the first non-null item whose lower-cased name contains role, or null when there is
     * none or the list is null or empty. For example, with ["Flow", "Charts"] and role "charts",
     * the second item is returned.
     */
    private DeezerContent findEntry(List<DeezerContent> chartList, String role) {
        if (chartList == null || chartList.size() == 0) {
            return null;
        }
        DeezerContent resultItem = null;
        for (int i = 0; i < chartList.size(); i++) {
            DeezerContent item = chartList.get(i);
            if (item != null && item.name.toLowerCase().contains(role)) {
                resultItem = item;
                break;
            }
        }
        return resultItem;
    }


    /**
     * Records the flow entry and fetches its children to find the header's cover image; the result
     * reaches the adapter either from the return value or from FlowCallback.
     */
    private void setFlowEntry(DeezerContent content) {
        if (content == null) {
            return;
        }

        // A flow entry whose URL matches the one already loaded is ignored, which prevents a
        // second fetch when showMainEntry runs twice.
        if (flowEntry != null) {
            if (flowEntry.url.equals(content.url)) {
                return;
            }
        }

        flowEntry = content;
        if (null == flowCallback) {
            flowCallback = new FlowCallback();
            // FlowCallback reaches the fragment through this explicit field, whereas the other
            // callbacks use the enclosing instance directly.
            flowCallback.fragment = this;
        }
        // The URL is refreshed on every call so a retry in FlowCallback fetches the current flow
        // entry.
        flowCallback.url = flowEntry.url;
        DeezerContent flowContent = DeezerEntryLoader.fetchEntry(flowEntry.url, flowCallback);
        if (flowContent != null) {
            adapter.setImageUrl(getFirstItemKey(flowContent));
        }
    }

    /**
     * Returns the image URL built from the picture of the first child, or "" when there are no
     * children; the adapter skips loading an image when the URL is "".
     */
    private String getFirstItemKey(DeezerContent content) {
        if (content == null || content.children == null || content.children.items == null || content.children.items.size() == 0) {
            return "";
        }

        for (int i = 0; i < content.children.items.size(); i++) {
            DeezerContent item = content.children.items.get(i);
            return DeezerContent.buildImageUrl(item.picture);
        }
        return "";
    }

    /**
     * Same pattern as loadListen and loadPrograms: skip when the content is null or the URL is
     * unchanged, otherwise store the menu entry and fetch its full contents.
     */
    private void loadCharts(DeezerContent content) {
        if (content == null) {
            return;
        }

        if (chartsEntry != null) {
            if (chartsEntry.url.equals(content.url)) {
                return;
            }
        }

        chartsEntry = content;
        String chartsUrl = chartsEntry.url;
        // The callback is built once, with the URL seen on the first call, and reused afterwards.
        if (null == chartsCallback) {
            chartsCallback = new ChartsCallback(chartsUrl);
        }
        // The menu entry is replaced by fetchEntry's return value, which may be null. hasEntries
        // then reports false until ChartsCallback stores a successful result.
        chartsEntry = DeezerEntryLoader.fetchEntry(chartsUrl, chartsCallback);
    }

    private void loadListen(DeezerContent content) {
        if (content == null) {
            return;
        }

        if (listenEntry != null) {
            if (listenEntry.url.equals(content.url)) {
                return;
            }
        }

        listenEntry = content;
        String listenUrl = listenEntry.url;
        if (null == listenCallback) {
            listenCallback = new RecommendationsCallback(listenUrl);
        }
        listenEntry = DeezerEntryLoader.fetchEntry(listenUrl, listenCallback);
    }

    private void loadPrograms(DeezerContent content) {
        if (content == null) {
            return;
        }

        if (programsEntry != null) {
            if (programsEntry.url.equals(content.url)) {
                return;
            }
        }

        programsEntry = content;
        String programsUrl = programsEntry.url;
        if (null == programsCallback) {
            programsCallback = new MixesCallback(programsUrl);
        }
        programsEntry = DeezerEntryLoader.fetchEntry(programsUrl, programsCallback);
    }

    /**
     * Called when the account is logged out. A logout started by logout() has set
     * DeezerConstants.enabled, so the flag is cleared and no notice is shown; any other logout
     * shows the notice dialog.
     */
    @Override
    protected void onAccountLoggedOut(){
        AppLogger.instance.log("MUZO-UI", "Deezer deezer account has logout.");
        super.onAccountLoggedOut();
        if(DeezerConstants.enabled){
            DeezerConstants.enabled = false;
            return;
        }
        this.showLogoutNotice();
    }

    /**
     * Compares the clicked view by identity with the two header buttons; any other view is
     * ignored.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v == backButton) {
                goBack();
            } else if (v == moreButton) {
                DeezerSearchFragment pagerFragment = new DeezerSearchFragment();
                BaseFrag.pushFragment(getActivity(), R.id.vfrag, pagerFragment, true);
            }
        }
    };

    /**
     * Any logout dialog still showing is dismissed and dropped first, so at most one is on screen.
     */
    private void showLogoutDialog() {
        if (logoutDialog != null && logoutDialog.isShowing()) {
            logoutDialog.dismiss();
            logoutDialog = null;
        }
        logoutDialog = new MessageDialog(getActivity(), R.style.CustomDialog);
        logoutDialog.show();
        logoutDialog.setTitleText(SkinStrings.getString(WAApplication.instance, 0, "deezer_Logout"));
        logoutDialog.setMessage(SkinStrings.getString(WAApplication.instance, 0, "deezer_Would_you_like_to_log_out_"));
        logoutDialog.setCancelText(SkinStrings.getString(WAApplication.instance, 0, "deezer_Cancel"));
        logoutDialog.setOptionTextAndColor(SkinStrings.getString(WAApplication.instance, 0, "deezer_Logout"), ThemeColors.themeColor);
        logoutDialog.setButtonsVisible(true);
        logoutDialog.setCanceledOnTouchOutside(false);
        // Cancel only closes the dialog; the option button closes it and starts the logout
        // request.
        logoutDialog.setListener(new MessageDialog.MessageDialogListener() {

            @Override
            public void clickCancel() {
                logoutDialog.dismiss();
            }

            @Override
            public void clickOption() {
                logoutDialog.dismiss();
                logout();
            }
        });
    }

    /**
     * Informs the user that the account was logged out. Both dialogs are cleared first, and the
     * notice can't be cancelled by a touch outside or the back key, so the confirm button is the
     * only way out.
     */
    private void showLogoutNotice() {
        if (logoutDialog != null && logoutDialog.isShowing()) {
            logoutDialog.dismiss();
            logoutDialog = null;
        }

        if (logoutNoticeDialog != null && logoutNoticeDialog.isShowing()) {
            logoutNoticeDialog.dismiss();
            logoutNoticeDialog = null;
        }

        logoutNoticeDialog = new MessageDialog(getActivity(), R.style.CustomDialog);
        logoutNoticeDialog.show();
        logoutNoticeDialog.setTitleText(null);
        logoutNoticeDialog.setMessage(SkinStrings.getString(WAApplication.instance, 0, "deezer_Deezer_account_has_logout"));
        logoutNoticeDialog.setConfirmTextAndColor(SkinStrings.getString(WAApplication.instance, 0, "deezer_I_got_it"), ThemeColors.themeColor);
        logoutNoticeDialog.setButtonsVisible(false);
        logoutNoticeDialog.setCanceledOnTouchOutside(false);
        logoutNoticeDialog.setCancelable(false);
        logoutNoticeDialog.setConfirmClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Confirming clears the fragment stack and shows the login page. This assumes the
                // hosting activity is a MusicContentPagersActivity.
                logoutNoticeDialog.dismiss();
                ((MusicContentPagersActivity) getActivity()).popAllFragments();
                DeezerLoginFragment homeFragment = new DeezerLoginFragment();
                FragmentNavigator.replaceFragment(getActivity(), R.id.vfrag, homeFragment, false);
            }
        });
        logoutNoticeDialog.show();
    }

    /**
     * Sets DeezerConstants.enabled before the request so onAccountLoggedOut can recognise this
     * logout as user-started and skip the notice.
     */
    private void logout() {
        DeezerConstants.enabled = true;
        showLoading(SkinStrings.getString(WAApplication.instance, 0, "deezer_Log_Out"), true, 15000);
        DeezerAccount.getInstance().logout("Deezer", new DeezerAccount.DeezerUserCallback() {
            @Override
            public void onSuccess(DeezerUserInfoItem userToken) {
                WAApplication.instance.toggleLoadingDialog(getActivity(), false, null);
                // Only a token whose msg equals "ok" leads to the login page; any other success
                // result just closes the loading dialog and stays here.
                if (userToken != null && userToken.msg.equals("ok")) {
                    // The fragment change is posted to mainHandler, and getActivity is checked
                    // inside because the fragment may be detached by the time it runs.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (getActivity() != null) {
                                DeezerLoginFragment homeFragment = new DeezerLoginFragment();
                                FragmentNavigator.replaceFragment(getActivity(), R.id.vfrag, homeFragment, false);
                                ((MusicContentPagersActivity) getActivity()).popAllFragments();
                            }
                        }
                    });
                }
            }

            @Override
            public void onFailure(Throwable e) {
                DeezerConstants.enabled = false;
                WAApplication.instance.toggleLoadingDialog(getActivity(), false, null);
                WAApplication.instance.showToast(getActivity(), true, SkinStrings.getString(WAApplication.instance, 0, "deezer_Log_out_failed"));
            }
        });
    }

    /**
     * List adapter for the menu. A row whose name contains "flow" uses the header layout (view
     * type 0); every other row uses the plain title layout (view type 1).
     */
    public class DeezerAdapter extends BaseListAdapter {
        private List<DeezerContent> items;
        /**
         * Starts as "" so the header shows no image until a flow fetch supplies a URL; setting it
         * redraws the list.
         */
        private String imageUrl = "";
        private LayoutInflater inflater = LayoutInflater.from(WAApplication.instance);

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
            notifyDataSetChanged();
        }

        public void setItems(List<DeezerContent> items) {
            this.items = items;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return this.items == null ? 0 : this.items.size();
        }

        /**
         * Returns 1 when there are no items, so an empty adapter never asks for the header layout.
         */
        @Override
        public int getItemViewType(int position) {
            if (items == null || items.size() == 0) {
                return 1;
            }
            return items.get(position).name.toLowerCase().contains("flow") ? 0 : 1;
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Recycled views get their holder back from the tag. The holder's fields are filled
         * according to the view type, so the null checks below skip the fields that the other
         * layout does not have.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ItemViewHolder holder = null;
            if (convertView == null) {
                if (getItemViewType(position) == 0) {
                    convertView = inflater.inflate(R.layout.deezer_main_header, null);
                    holder = new ItemViewHolder();
                    holder.image = (ImageView) convertView.findViewById(R.id.vimg);

                    // The header row is made square, using WAApplication.instance.drawerTop for
                    // both its width and its height.
                    convertView.setLayoutParams(new AbsListView.LayoutParams(WAApplication.instance.drawerTop, WAApplication.instance.drawerTop));

                    holder.playButton = (ImageButton) convertView.findViewById(R.id.vplay);
                    holder.titleText = (TextView) convertView.findViewById(R.id.flow);
                    holder.subtitleText = (TextView) convertView.findViewById(R.id.tv_header_lablel1);

                    convertView.setTag(holder);

                } else {
                    convertView = inflater.inflate(R.layout.rhapsody_menu_item1, null);
                    holder = new ItemViewHolder();
                    holder.titleText = (TextView) convertView.findViewById(R.id.tv_name);
                    convertView.setTag(holder);
                }
            } else {
                holder = (ItemViewHolder) convertView.getTag();
            }

            final DeezerContent content = items.get(position);
            if (getItemViewType(position) == 0) {

                if (holder.titleText != null) {
                    holder.titleText.setText(content.title.toUpperCase());
                }

                if (holder.playButton != null) {
                    // Play builds a queue source from the flow entry's URL with a single empty
                    // AlbumInfo, starts it at index 0 and then opens the play view.
                    holder.playButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            SourceItemBase item = new SourceItemBase();
                            item.Name = "Deezer flow";
                            item.Source = "Deezer";
                            item.SearchUrl = content.url;

                            AlbumInfo info = new AlbumInfo();
                            PlaybackService.playQueue(item, Arrays.asList(info), 0);
                            DeezerFragment.this.showPlayView(true);
                        }
                    });
                }

                if (holder.subtitleText != null) {
                    holder.subtitleText.setText(SkinStrings.getText("deezer_A_mix_based_on_your_favorites"));
                }

                // The cover is loaded only after setFlowEntry or FlowCallback has supplied a
                // non-empty URL.
                if (holder.image != null && !imageUrl.isEmpty()) {
                    DeezerFragment.this.loadImage(holder.image, imageUrl);
                }
            } else {

                if (holder.titleText != null) {
                    holder.titleText.setText(content.title);
                }

                // Plain rows forward clicks with their position and the current item list to the
                // listener set in bindListeners; the header row has no row click and is played
                // only through its button.
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (itemClickListener != null) {
                            itemClickListener.onItemClicked(position, items);
                        }
                    }
                });

            }

            return convertView;
        }
    }

    /**
     * Holds the views found in each row layout. A plain row fills only titleText, and the other
     * fields stay null.
     */
    class ItemViewHolder {
        public ImageView image;
        public ImageButton playButton;
        public TextView titleText;
        public TextView subtitleText;
    }

    /**
     * Receives the flow entry's contents and updates the header image. Each failure triggers a
     * refetch of url until the fourth failure in a row, which shows an error instead.
     */
    class FlowCallback implements DeezerEntryLoader.Callback2<DeezerContent> {
        /**
         * Set once by setFlowEntry before the first fetch, because onSuccess and onFailure call
         * back through this reference.
         */
        DeezerFragment fragment;
        private int failCount;
        private String url;

        @Override
        public void onSuccess(DeezerContent content) {
            if (content == null) {
                return;
            }

            failCount = 0;
            fragment.adapter.setImageUrl(fragment.getFirstItemKey(content));
        }

        @Override
        public void onFailure(Throwable e) {
            // Retry trace: failures one to three each refetch; the fourth logs and shows an error.
            // Any success resets the count to zero.
            failCount++;
            if (failCount <= 3) {
                DeezerEntryLoader.fetchEntry(url, this);
            } else {
                AppLogger.instance.log("MUZO-UI", "Deezer 主界面获取FlowEntry失败超过3次");
                fragment.showError(null);
            }
        }
    }

    /**
     * Stores the fetched charts entry so the charts row can open it; it retries like FlowCallback.
     */
    class ChartsCallback implements DeezerEntryLoader.Callback2<DeezerContent> {
        private int failCount = 0;
        String url;

        ChartsCallback(String url) {
            this.url = url;
        }

        @Override
        public void onSuccess(DeezerContent content) {
            if (content == null) {
                return;
            }

            failCount = 0;
            chartsEntry = content;
        }

        @Override
        public void onFailure(Throwable e) {
            failCount++;
            if (failCount <= 3) {
                DeezerEntryLoader.fetchEntry(url, this);
            } else {
                AppLogger.instance.log("MUZO-UI", "Deezer 主界面获取ChartsEntry失败超过3次");
                showError(null);
            }
        }
    }

    /**
     * Stores the fetched listen entry for the listen row; same retry rule of up to three
     * refetches.
     */
    class RecommendationsCallback implements DeezerEntryLoader.Callback2<DeezerContent> {
        private int failCount = 0;
        String url;

        RecommendationsCallback(String url) {
            this.url = url;
        }

        @Override
        public void onSuccess(DeezerContent content) {
            if (content == null) {
                return;
            }

            failCount = 0;
            listenEntry = content;
        }

        @Override
        public void onFailure(Throwable e) {
            failCount++;
            if (failCount <= 3) {
                DeezerEntryLoader.fetchEntry(url, this);
            } else {
                AppLogger.instance.log("MUZO-UI", "Deezer 主界面获取RecommendationsEntry失败超过3次");
                showError(null);
            }
        }
    }

    /**
     * Stores the fetched programs entry for the programs row; same retry rule of up to three
     * refetches.
     */
    class MixesCallback implements DeezerEntryLoader.Callback2<DeezerContent> {
        private int failCount = 0;
        String url;

        MixesCallback(String url) {
            this.url = url;
        }

        @Override
        public void onSuccess(DeezerContent content) {
            if (content == null) {
                return;
            }

            failCount = 0;
            programsEntry = content;
        }

        @Override
        public void onFailure(Throwable e) {
            failCount++;
            if (failCount <= 3) {
                DeezerEntryLoader.fetchEntry(url, this);
            } else {
                AppLogger.instance.log("MUZO-UI", "Deezer 主界面获取MixesEntry失败超过3次");
                showError(null);
            }
        }
    }

    /**
     * Delivers the main menu. Success redraws it through showMainEntry with hasRetry false, so the
     * loading dialog closes even when the menu turns out empty.
     */
    class MainCallback implements DeezerEntryLoader.Callback2<DeezerContent> {
        private int failCount = 0;

        @Override
        public void onSuccess(DeezerContent content) {
            if (content == null) {
                return;
            }

            failCount = 0;
            showMainEntry(content, false);
        }

        @Override
        public void onFailure(Throwable e) {
            failCount++;
            if (failCount <= 3) {
                // Retries re-read userInfo.list_url rather than a stored URL. After the fourth
                // failure the loading dialog is closed before the error is shown.
                DeezerEntryLoader.fetchEntry(userInfo.list_url, this);
            } else {
                AppLogger.instance.log("MUZO-UI", "Deezer 主界面获取MainEntry失败超过3次");
                WAApplication.instance.toggleLoadingDialog(getActivity(), false, null);
                showError(null);
            }
        }
    }
}
