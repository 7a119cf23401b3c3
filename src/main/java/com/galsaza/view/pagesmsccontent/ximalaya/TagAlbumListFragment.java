/*
 * Lists the albums of one category tag by title and opens an album's detail page on tap.
 * setCategoryTag must run before the view is created, since initViews shows the tag as the title
 * and onPostViews uses both values to request the first 50 albums. The album list and the string
 * adapter are filled together, so a clicked row's position picks the matching album.
 */
package com.galsaza.view.pagesmsccontent.ximalaya;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.galsaza.action.ximalaya.XmlyAlbumListCallback;
import com.galsaza.action.ximalaya.XmlyApi;
import com.galsaza.model.ximalaya_new.XmlyNewAlbumListHotItem;
import com.galsaza.model.ximalaya_new.XmlyNewAlbumListItem;
import com.galsaza.model.ximalaya_new.XmlyNewBaseItem;
import com.galsaza.qasplayer.R;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;

import java.util.ArrayList;
import java.util.List;

/**
 * The albums of one tag of a category; one opens its tracks.
 */
public class TagAlbumListFragment extends BaseListFragment {
    private long categoryId;
    private String tag = "";
    /**
     * Kept index for index with the adapter: row n shows albums.get(n).album_title.
     */
    private final List<XmlyNewAlbumListHotItem> albums = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    public void setCategoryTag(long categoryId, String tag) {
        this.categoryId = categoryId;
        this.tag = tag;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.frag_xmly_new_fenlei_detail;
    }

    @Override
    public void initViews() {
        ((TextView) rootView.findViewById(R.id.vtitle)).setText(tag);
        rootView.findViewById(R.id.vmore).setVisibility(View.INVISIBLE);
        initPageView(rootView);
        initListView(rootView);
        // Pulling is off; the page shows the results of a single request.
        enablePullToRefresh(false);
        adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, new ArrayList<String>());
        listView.setAdapter(adapter);
    }

    @Override
    public void bindListeners() {
        rootView.findViewById(R.id.vback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentNavigator.popBackStack(getActivity());
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                AlbumListDetailFragment fragment = new AlbumListDetailFragment();
                fragment.setAlbumItem(albums.get(position));
                FragmentNavigator.addFragment(getActivity(), R.id.vfrag, fragment, true);
            }
        });
    }

    @Override
    public void onPostViews() {
        // Asks for page 1 with a size of 50. Nothing here asks for later pages, so albums past the
        // first 50 are not listed.
        XmlyApi.getTagAlbums(categoryId, tag, 1, 50, new XmlyAlbumListCallback() {
            @Override
            public void onSuccess(XmlyNewAlbumListItem page, List<XmlyNewBaseItem> items) {
                // Both are cleared before refilling, so they stay the same length and a repeated
                // result adds no duplicates.
                albums.clear();
                adapter.clear();
                for (XmlyNewBaseItem item : items) {
                    // Every result is cast to XmlyNewAlbumListHotItem, so the callback must
                    // deliver only that type.
                    albums.add((XmlyNewAlbumListHotItem) item);
                    adapter.add(((XmlyNewAlbumListHotItem) item).album_title);
                }
                // With zero albums the empty label shows; any album hides it.
                showEmptyView(rootView, items.isEmpty());
            }

            @Override
            public void onFailure(Throwable e) {
                // A failure shows the empty label but leaves any rows already listed.
                showEmptyView(rootView, true);
            }
        });
    }
}
