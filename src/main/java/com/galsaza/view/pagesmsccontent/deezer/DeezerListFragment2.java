/*
 * Shows the rows of one Deezer entry in a pull-to-refresh list and routes taps on them. The caller
 * sets the entry and title before the view is created, because initViews reads both once. onResume
 * fetches the entry's url only while the list is still empty, and show takes the first non-null of
 * the entry's children, entries or data. A tapped row with a play url plays the whole listing from
 * that row, an id ending in a user number opens a user page, and any other row opens a nested
 * DeezerListFragment2.
 */
package com.galsaza.view.pagesmsccontent.deezer;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.galsaza.action.deezer.DeezerEntryLoader;
import com.galsaza.adapter.deezer.DeezerBaseAdapter;
import com.galsaza.adapter.deezer.ListAdapter2;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.deezer.DeezerAlbumInfo;
import com.galsaza.model.deezer.DeezerContent;
import com.galsaza.qasplayer.R;
import com.galsaza.service.PlaybackService;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.pulltorefresh.library.view.PTRListView;
import com.skin.SkinStrings;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;

import java.util.ArrayList;
import java.util.List;

/**
 * A Deezer listing page: the rows of an entry, fetched from its url. Tapping a track plays the
 * listing from it on the speaker; tapping any other row opens its own listing.
 */
public class DeezerListFragment2 extends BaseFrag {

    /**
     * The entry whose url is fetched and whose name and url label the play source; while it is
     * null, onResume loads nothing.
     */
    protected DeezerContent content;
    /**
     * Never null, because setPageTitle turns null into "". An empty title makes initViews fall
     * back to the upper-cased entry name.
     */
    protected String pageTitle = "";
    protected boolean showAll;
    private TextView titleView;
    private Button backButton;
    private Button moreButton;
    private ListAdapter2 adapter;

    public void setContent(DeezerContent content) {
        this.content = content;
    }

    /**
     * setEntry and setData only forward to setContent.
     */
    public void setEntry(DeezerContent entry) {
        setContent(entry);
    }

    public void setData(DeezerContent entry) {
        setContent(entry);
    }

    public void setPageTitle(String title) {
        pageTitle = title == null ? "" : title;
    }

    public void setTitle(String title) {
        setPageTitle(title);
    }

    public void setShowAll(boolean showAll) {
        this.showAll = showAll;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated once and then reused, so a page brought back from the back stack
        // keeps its adapter rows, and onResume skips the reload.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_rhapsody_listview, null);
            initViews();
            bindListeners();
        }
        return rootView;
    }

    @Override
    public void initViews() {
        rootView.findViewById(R.id.vheader).setVisibility(View.VISIBLE);
        titleView = (TextView) rootView.findViewById(R.id.vtitle);
        // With pageTitle "" and content.name "Top Charts" the header reads "TOP CHARTS"; any title
        // that was set wins. The header is set only here, so a later setPageTitle does not change
        // it.
        titleView.setText(pageTitle.length() > 0 || content == null ? pageTitle : content.name.toUpperCase());
        backButton = (Button) rootView.findViewById(R.id.vback);
        moreButton = (Button) rootView.findViewById(R.id.vmore);
        moreButton.setVisibility(View.VISIBLE);
        initPageView(rootView);
        listView = (PTRListView) rootView.findViewById(R.id.vlist);
        // bindListeners must run after this, because it attaches listeners to these buttons and to
        // this adapter.
        adapter = new ListAdapter2();
        listView.setAdapter(adapter);
    }

    @Override
    public void bindListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentNavigator.popBackStack(getActivity());
            }
        });
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pushFragment(getActivity(), R.id.vfrag, new DeezerSearchFragment(), true);
            }
        });
        adapter.setOnItemClickListener(new DeezerBaseAdapter.ItemClickListener<DeezerContent>() {
            @Override
            public void onItemClick(int position, List<DeezerContent> list) {
                openRow(position, list);
            }
        });
    }

    /**
     * position indexes the adapter's full list, so the whole list is queued for playback and not
     * just the tapped row.
     */
    protected void openRow(int position, List<DeezerContent> list) {
        DeezerContent row = list.get(position);
        if (row == null)
            return;
        if (row.playUrl != null) {
            SourceItemBase source = new SourceItemBase();
            // The source carries this page's entry name and url, not the tapped row's.
            source.Name = content.name;
            source.Source = "Deezer";
            source.SearchUrl = content.url;
            List<AlbumInfo> infos = new ArrayList<AlbumInfo>();
            for (int i = 0; i < list.size(); i++)
                infos.add(list.get(i) == null ? new AlbumInfo() : DeezerAlbumInfo.convert(list.get(i)));
            PlaybackService.playSource(source, infos, position, new Object[0]);
            showPlayView(true);
        } else if (row.id != null && row.id.toLowerCase().matches(".*user[:.][0-9]+$")) {
            DeezerUserInfoFrag frag = new DeezerUserInfoFrag();
            frag.setTitle(row.name.toUpperCase());
            frag.setUserInfo(row);
            pushFragment(getActivity(), R.id.vfrag, frag, true);
        } else {
            DeezerListFragment2 frag = new DeezerListFragment2();
            frag.setContent(row);
            frag.setPageTitle(row.name.toUpperCase());
            pushFragment(getActivity(), R.id.vfrag, frag, true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Loads only once per view: the fetch is skipped with no entry or while the adapter
        // already holds rows.
        if (content == null || (adapter.getData() != null && adapter.getData().size() > 0))
            return;
        showLoading(SkinStrings.getString("deezer_Loading____"), true, 15000);
        // The value fetchEntry returns goes to show at once, and show skips null. The callback
        // shows the fetched value when it arrives.
        show(DeezerEntryLoader.fetchEntry(content.url, new DeezerEntryLoader.Callback2<DeezerContent>() {
            @Override
            public void onSuccess(DeezerContent value) {
                show(value);
                // The loading dialog is closed only after the rows are set.
                WAApplication.instance.toggleLoadingDialog(getActivity(), false, null);
            }

            @Override
            public void onFailure(Throwable e) {
                showError(SkinStrings.getString("napster_Fail"));
            }
        }));
    }

    /** Rows are the entry's children, or its paged entries, or its search data. */
    private void show(DeezerContent value) {
        if (value == null)
            return;
        // An entry with both children and data shows its children. Only when children and entries
        // are both null do the search data become the rows.
        DeezerContent.DeezerList rows = value.children != null ? value.children
                : value.entries != null ? value.entries : value.data;
        adapter.setData(rows == null ? null : rows.items);
    }
}
