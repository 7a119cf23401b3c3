/*
 * Base for Tidal pages that show one list of entries. Subclasses supply the title, fill entries in
 * loadEntries (from data already held or through loadCategory) and decide what a tap opens. The
 * view is built once from frag_tidal_home and reused. The adapter is given the entries list
 * itself, so showEntries changes that list in place and then notifies. show adds a chosen page
 * over this one.
 */
package com.galsaza.view.pagesmsccontent.tidal;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.pulltolist.pulltorefresh.PullToRefreshLayout;
import com.skin.SkinStrings;
import com.galsaza.action.tidal.TidalContentApi;
import com.galsaza.adapter.tidal.MainListAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.tidal.TiDalMainBaseItem;
import com.galsaza.qasplayer.R;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;

import java.util.ArrayList;
import java.util.List;

/**
 * A Tidal page that lists entries (a browse category's parts, a genre's kinds, an account row);
 * a tap opens the entry's own page.
 */
public abstract class TidalCategoryFragment extends TidalSongOptionsFragment {
    /**
     * Created on the main thread with the fragment; network callbacks post here before touching
     * views.
     */
    protected final Handler uiHandler = new Handler();
    protected Button backButton;
    protected TextView titleView;
    protected MainListAdapter adapter;
    /**
     * The same list instance is handed to the adapter, so it must be changed in place and never
     * reassigned.
     */
    protected List<TiDalMainBaseItem> entries = new ArrayList<TiDalMainBaseItem>();

    protected abstract String pageTitle();

    /** Fills entries; called once the page is up. */
    protected abstract void loadEntries();

    protected abstract void openEntry(TiDalMainBaseItem item);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated only once. On later calls the kept view is first removed from its old parent,
        // because a view can have only one parent.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_tidal_home, null);
            backButton = (Button) rootView.findViewById(R.id.vback);
            titleView = (TextView) rootView.findViewById(R.id.vtitle);
            rootView.findViewById(R.id.vmore).setVisibility(View.INVISIBLE);
            initPageView(rootView);
            initViews(rootView);
            titleView.setText(pageTitle().toUpperCase());
            setEmptyText(rootView, SkinStrings.getString("tidal_NO_Result"));
            setEmptyVisible(false);
            adapter = new MainListAdapter(getActivity());
            adapter.setItems(entries);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Header views count toward the click position, so they are subtracted. With
                    // one header, a tap at position 3 opens entries[2], and taps on headers or
                    // past the end are ignored.
                    int index = position - listView.getRefreshableView().getHeaderViewsCount();
                    if (index >= 0 && index < entries.size())
                        openEntry(entries.get(index));
                }
            });
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    goBack();
                }
            });
            // Both pull-to-refresh and load-more are completed at once, so these pages never
            // reload or page on those gestures.
            refreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh(PullToRefreshLayout layout) {
                    layout.refreshCompleted();
                }

                @Override
                public void onLoadMore(PullToRefreshLayout layout) {
                    layout.loadmoreCompleted();
                }
            });
        } else if (rootView.getParent() != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loads only when entries is empty, so returning to a page that kept its entries does not
        // fetch again.
        if (entries.isEmpty())
            loadEntries();
    }

    /**
     * Copies items into entries instead of swapping the list, which keeps the adapter's reference
     * valid. null clears the page and shows the empty text.
     */
    protected void showEntries(List<TiDalMainBaseItem> items) {
        entries.clear();
        if (items != null)
            entries.addAll(items);
        adapter.notifyDataSetChanged();
        setEmptyVisible(entries.isEmpty());
    }

    /** Loads the parts of a Tidal browse category (featured, rising, discovery, moods). */
    protected void loadCategory(String category) {
        // The loading dialog is closed on both paths inside the posted Runnable, so it happens on
        // the UI thread. On error the current entries stay, and the empty text shows only if there
        // are none.
        WAApplication.instance.toggleLoadingDialog(getActivity(), true, SkinStrings.getString("tidal_Loading____"));
        TidalContentApi.fetchCategories(category, "320x320", new TidalContentApi.GenresLoadCallback() {
            @Override
            public void onGenresLoaded(final List<TiDalMainBaseItem> items) {
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        WAApplication.instance.toggleLoadingDialog(getActivity(), false, null);
                        showEntries(items);
                    }
                });
            }

            @Override
            public void onError(Throwable error) {
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        WAApplication.instance.toggleLoadingDialog(getActivity(), false, null);
                        setEmptyVisible(entries.isEmpty());
                    }
                });
            }
        });
    }

    /** The kind of rows an entry holds: tracks first, then albums, then playlists. */
    protected static String kindOf(TiDalMainBaseItem item) {
        // An item that has both tracks and albums counts as tracks.
        if (item.hasTracks)
            return "tracks";
        if (item.hasAlbums)
            return "albums";
        return "playlists";
    }

    /** Opens page over this one. */
    protected void show(Fragment page) {
        FragmentNavigator.addFragment(getActivity(), R.id.vfrag, page, true);
        FragmentNavigator.placeholderAttach(getActivity(), this);
    }
}
