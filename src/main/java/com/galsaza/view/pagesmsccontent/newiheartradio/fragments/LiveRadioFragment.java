/*
 * Shows podcast genres in a drop-down popup and a grid of podcast programs for the chosen genre.
 * onCreateView inflates the layout once. getListView then binds views, creates the adapter and
 * starts loading genres. getGridView wires clicks on those views, and refreshTheme tints them, so
 * this order must hold. Genres come from the API cache or, when it is empty, from
 * StationLoadCallback. Either way selectDefaultSource picks one and selectSource requests its
 * programs, and ProgramLoadCallback ignores replies for any genre but the one at selectedIndex.
 */
package com.galsaza.view.pagesmsccontent.newiheartradio.fragments;

import android.annotation.TargetApi;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pulltorefresh.library.view.PTRGridView;
import com.skin.SkinStrings;
import com.galsaza.action.iheart.IHeartRadioApi;
import com.galsaza.adapter.iheartradio.IHeartRadioBaseAdapter;
import com.galsaza.adapter.iheart.ProgramAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.newiheartradio.model.GenreCategory;
import com.galsaza.model.newiheartradio.model.SearchItem;
import com.galsaza.qasplayer.R;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.combobox.ComboBoxPopup;
import config.ThemeColors;

import java.util.ArrayList;
import java.util.List;

public class LiveRadioFragment extends IHeartRadioBaseFragment {
    private Button backButton = null;
    private Button moreButton = null;
    private TextView titleView = null;

    private RelativeLayout pullDownView = null;
    private TextView typeView = null;
    private ImageView arrowView = null;
    private ComboBoxPopup sourcePopup = null;
    private RelativeLayout contentView = null;
    View headerView;
    /**
     * Shown only while the genre popup is open; hidden again by the popup's dismiss listener or by
     * the closing tap on the pull-down.
     */
    View foregroundView;

    /**
     * Display names of the genres (each item's itemArtist), used for the popup rows and for
     * typeView; built from stations by buildSourceNames.
     */
    private List<String> sourceNames = null;

    /**
     * Index into stations of the genre whose programs are shown or loading; ProgramLoadCallback
     * compares reply keys against that genre's itemTitle.
     */
    private int selectedIndex;
    /**
     * Genre list from the API cache or from StationLoadCallback; each entry's itemTitle is the key
     * sent when requesting that genre's programs.
     */
    private List<SearchItem> stations = null;
    private List<GenreCategory> programs = null;
    private ProgramAdapter programAdapter = null;

    /**
     * Each callback is created on first use and then reused for every later request.
     */
    StationLoadCallback stationCallback = null;
    ProgramLoadCallback programCallback = null;
    ProgramClickListener itemClickListener = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // rootView is kept across calls, so returning to this fragment reuses the existing views,
        // listeners and loaded data instead of inflating and loading again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_niheartradio_liveradio, null);
            getListView();
            getGridView();

            // Runs after getListView so that arrowView is already bound and the theme text color
            // replaces the white set on typeView there.
            refreshTheme();
            initPageView(rootView);
        }
        return rootView;
    }

    @Override
    public void getListView() {
        headerView = rootView.findViewById(R.id.vheader);
        backButton = (Button) rootView.findViewById(R.id.vback);
        titleView = (TextView) rootView.findViewById(R.id.vtitle);
        titleView.setText(SkinStrings.getString(WAApplication.instance, 0, "iheartradio_Podcasts").toUpperCase());
        moreButton = (Button) rootView.findViewById(R.id.vmore);
        moreButton.setVisibility(View.VISIBLE);
        moreButton.setBackgroundResource(R.drawable.select_icon_navigation_search);

        gridView = (PTRGridView) rootView.findViewById(R.id.vgrid);
        // Insets the grid by width_20 on each side and uses the same width as the gap between
        // columns, with no gap between rows.
        gridView.setPadding(resources.getDimensionPixelSize(R.dimen.width_20), 0, resources.getDimensionPixelSize(R.dimen.width_20), 0);
        gridView.getRefreshableView().setVerticalSpacing(0);
        gridView.getRefreshableView().setHorizontalSpacing(resources.getDimensionPixelSize(R.dimen.width_20));

        pullDownView = (RelativeLayout) rootView.findViewById(R.id.pull_down);
        typeView = (TextView) rootView.findViewById(R.id.type);
        typeView.setTextColor(Color.WHITE);
        arrowView = (ImageView) rootView.findViewById(R.id.iv_arrow);
        contentView = (RelativeLayout) rootView.findViewById(R.id.layout_content);
        foregroundView = rootView.findViewById(R.id.view_forground);
        foregroundView.setVisibility(View.GONE);
        // The adapter must exist before getGridView sets its click callback.
        programAdapter = new ProgramAdapter(this);
        gridView.setAdapter(programAdapter);

        // Genre loading starts last, because selecting a genre writes to typeView and the adapter
        // bound above.
        setPullModes();
    }

    @Override
    public void getGridView() {
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the search page in the same container, passing on the shared itemInfo.
                IHeartRadioSearchFragment2 pf = new IHeartRadioSearchFragment2();
                pf.setItemInfo(itemInfo);
                IHeartRadioBaseFragment.addFragment(itemInfo.getFragmentActivity(), itemInfo.getFragId(), pf, true);
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentNavigator.popBackStack(itemInfo.getFragmentActivity());
            }
        });

        if (itemClickListener == null) {
            itemClickListener = new ProgramClickListener();
        }
        programAdapter.setItemClickCallback(itemClickListener);

        pullDownView.setOnClickListener(new View.OnClickListener() {
            @TargetApi(Build.VERSION_CODES.KITKAT)
            @Override
            public void onClick(View v) {
                int x = pullDownView.getLeft();
                int y = contentView.getHeight() * 5 / 6;

                int[] temPos = new int[2];
                pullDownView.getLocationOnScreen(temPos);
                int tabTop = temPos[1];
                int h = pullDownView.getHeight();
                if (v == pullDownView) {
                    if (sourcePopup == null) {
                        // Built on the first tap only, as wide as the pull-down and five-sixths of
                        // contentView's height; for example, a 720 px content area gives a popup
                        // 600 px tall.
                        sourcePopup = new ComboBoxPopup(itemInfo.getFragmentActivity(), pullDownView.getWidth(), contentView.getHeight() * 5 / 6);
                        // Runs on every dismissal, whether after a pick or after a second tap on
                        // the pull-down, so the normal background, the hidden overlay and the
                        // downward arrow are restored in one place.
                        sourcePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                            @Override
                            public void onDismiss() {
                                pullDownView.setBackgroundResource(R.drawable.icon_libg_f);
                                foregroundView.setVisibility(View.GONE);
                                LiveRadioFragment.this.rotateArrow(false);
                            }
                        });
                        sourcePopup.setItems(sourceNames);
                        sourcePopup.setSelectedPosition(0);
                        sourcePopup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                // Position 0 is the list's header row, so stations start at
                                // position 1.
                                int index = position - 1;
                                // A tap on the header row or past the last genre falls outside
                                // this range and leaves the popup open.
                                if (index >= 0 && index < stations.size()) {
                                    selectSource(index);
                                    sourcePopup.setSelectedPosition(index);
                                    sourcePopup.dismiss();
                                }

                            }
                        });
                    }

                    // Items and selection are reset on each opening, so the list follows the
                    // current sourceNames and selectedIndex even after the genres were reloaded.
                    if (!sourcePopup.isShowing()) {
                        foregroundView.setVisibility(View.VISIBLE);
                        sourcePopup.setItems(sourceNames);
                        sourcePopup.setSelectedPosition(selectedIndex);
                        // The showAsDropDown overload that takes a gravity argument needs API 19,
                        // which is why the listener targets KITKAT.
                        sourcePopup.showAsDropDown(pullDownView, 0, 0, 0);
                        pullDownView.setBackgroundResource(R.drawable.sourcemanage_iheartliveradio_002);
                        rotateArrow(true);
                    } else {
                        // Closing here hides the overlay at once; the dismiss listener then
                        // restores the background and turns the arrow back down.
                        foregroundView.setVisibility(View.GONE);
                        sourcePopup.dismiss();
                    }
                }
            }
        });
    }

    /**
     * Flips the arrow up on opening (0 to 180 degrees) and back on closing (180 to 360), pivoting
     * on its centre. setFillAfter keeps the final angle after the 100 ms run, and 360 looks the
     * same as the 0 that the next opening starts from.
     */
    private void rotateArrow(boolean isUp) {
        RotateAnimation rotate;
        if (isUp) {
            rotate = new RotateAnimation(0, 180, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        } else {
            rotate = new RotateAnimation(180, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        }
        rotate.setDuration(100);
        rotate.setFillAfter(true);
        arrowView.startAnimation(rotate);
    }

    @Override
    public void refreshTheme() {
        super.refreshTheme();
        // The drawable is tinted with the theme text color; if the tint returns null, the image
        // from the layout stays in place.
        Drawable arrowDrawable = resources.getDrawable(R.drawable.sourcemanage_iheartliveradio_001_default);
        arrowDrawable = SkinStrings.tintDrawable(WAApplication.instance, arrowDrawable, ThemeColors.themeTextColor);
        if (arrowDrawable != null) {
            arrowView.setImageDrawable(arrowDrawable);
        }
        typeView.setTextColor(ThemeColors.themeTextColor);
    }

    private void setPullModes() {
        // A non-empty cached list is used at once with no request; otherwise the genres are
        // fetched and StationLoadCallback carries on from there.
        stations = IHeartRadioApi.getCachedPodcastsGenres();
        if (stations == null || stations.size() == 0) {
            if (stationCallback == null) {
                stationCallback = new StationLoadCallback();
            }
            IHeartRadioApi.getPodcastsGenres(false, stationCallback);
        } else {
            selectDefaultSource();
        }
    }

    /**
     * Opens on the fourth genre, or on the last genre when there are fewer than four.
     */
    private void selectDefaultSource(){
        sourceNames = buildSourceNames(stations);
        // With ten genres this gives index 3; with two it gives min(3, 1) = 1.
        int defaultIndex = Math.min(3, sourceNames.size() - 1);
        typeView.setText(sourceNames.get(defaultIndex));
        selectSource(defaultIndex);
    }

    /**
     * Returns null for a null or empty list; otherwise returns each non-null item's itemArtist in
     * order, skipping null items.
     */
    private List<String> buildSourceNames(List<SearchItem> searchItems) {
        if (searchItems == null || searchItems.size() == 0) {
            return null;
        } else {
            List<String> sourceNames = new ArrayList<>();
            for (int i = 0; i < searchItems.size(); i++) {
                SearchItem item = searchItems.get(i);
                if (item != null) {
                    sourceNames.add(item.itemArtist);
                }
            }
            return sourceNames;
        }
    }

    /**
     * Ignores an empty genre list or an out-of-range index without changing selectedIndex.
     * Otherwise it stores the index before making the request so ProgramLoadCallback can match the
     * reply. It then shows a loading message with a 10 * 1000 limit and requests programs by the
     * genre's itemTitle.
     */
    private void selectSource(int which) {
        if (stations == null || stations.size() == 0) return;
        if (which < 0 || which >= stations.size()) return;
        selectedIndex = which;
        typeView.setText(sourceNames.get(selectedIndex));
        showLoadingMessage(SkinStrings.getString(WAApplication.instance, 0, "iheartradio_Loading____"), true, 10 * 1000);
        if (programCallback == null) {
            programCallback = new ProgramLoadCallback();
        }
        IHeartRadioApi.getPodcastsRadioGenreByCategory(stations.get(which).itemTitle, true, programCallback);
    }

    /**
     * Opens the detail page for the tapped program in the same container; a null entry at that
     * position is ignored.
     */
    class ProgramClickListener implements IHeartRadioBaseAdapter.ItemClickCallback<GenreCategory> {
        @Override
        public void onItemClick(int position, List<GenreCategory> list) {
            GenreCategory item = list.get(position);
            if (item == null) return;
            PodcastDetailFragment detailFragment = new PodcastDetailFragment();
            detailFragment.setInfo(item);
            detailFragment.setItemInfo(itemInfo);
            IHeartRadioBaseFragment.addFragment(itemInfo.getFragmentActivity(), itemInfo.getFragId(), detailFragment, true);
        }
    }

    /**
     * On a null or empty result, hides the pull-down and shows the no-results view; otherwise the
     * result replaces stations and a default genre is selected.
     */
    class StationLoadCallback implements IHeartRadioApi.ListCallback<SearchItem> {
        @Override
        public void onResult(List<SearchItem> result, boolean hasMoreData) {
            if (result == null || result.size() == 0) {
                pullDownView.setVisibility(View.GONE);
                showEmptyView(rootView, true, SkinStrings.getString(WAApplication.instance, 0, "iheartradio_No_results"));
            } else {
                pullDownView.setVisibility(View.VISIBLE);
                showEmptyView(rootView, false, null);
                stations = result;
                selectDefaultSource();
            }
        }
        @Override
        public void onError(Throwable error) {

        }
    }

    class ProgramLoadCallback implements IHeartRadioApi.KeyedListCallback<GenreCategory, String> {
        @Override
        public void onResult(String key, List<GenreCategory> result, boolean hasMoreData) {
            // ignore responses for a genre that is no longer selected
            if (!key.equals(stations.get(selectedIndex).itemTitle)) return;
            // A null or empty list clears both the grid and programs and shows the no-results
            // view; both branches close the loading dialog.
            if (result == null || result.size() == 0) {
                programAdapter.setData(null);
                programs = null;
                showEmptyView(rootView, true, SkinStrings.getString(WAApplication.instance, 0, "iheartradio_No_results"));
                WAApplication.instance.toggleLoadingDialog(itemInfo.getFragmentActivity(), false, null);
            } else {
                programs = result;
                programAdapter.setData(programs);
                showEmptyView(rootView, false, null);
                WAApplication.instance.toggleLoadingDialog(itemInfo.getFragmentActivity(), false, null);
            }
        }

        @Override
        public void onError(String key, Throwable error) {
            // Uses the same stale-key check as onResult; a failure also clears the grid and adds a
            // failure toast.
            if (!key.equals(stations.get(selectedIndex).itemTitle)) return;
            programAdapter.setData(null);
            programs = null;
            showEmptyView(rootView, true, SkinStrings.getString(WAApplication.instance, 0, "iheartradio_No_results"));
            WAApplication.instance.toggleLoadingDialog(itemInfo.getFragmentActivity(), false, null);
            WAApplication.instance.showToast(itemInfo.getFragmentActivity(), true, SkinStrings.getString(WAApplication.instance, 0, "iheartradio_Fail"));
        }
    }
}
