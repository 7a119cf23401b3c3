/*
 * Shows Ximalaya's home page. On first show it fetches the categories into a TagListAdapter, and a
 * tap opens TagListFragment for that category under its name. It shares the layout of
 * TagAlbumListFragment and the setup order of BaseListFragment, so the adapter is set before the
 * request is made.
 */
package com.galsaza.view.pagesmsccontent.ximalaya;

import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.galsaza.action.ximalaya.XmlyApi;
import com.galsaza.action.ximalaya.XmlyTagListCallback;
import com.galsaza.adapter.ximalaya.TagListAdapter;
import com.galsaza.model.ximalaya_new.XmlyNewBaseItem;
import com.galsaza.model.ximalaya_new.XmlyNewCategoriesListItem;
import com.galsaza.qasplayer.R;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;

import java.util.List;

/**
 * The Ximalaya home page: the categories; one opens the tags of that category.
 */
public class XimalayaFragment extends BaseListFragment {
    private TagListAdapter adapter;

    @Override
    protected int getLayoutResId() {
        return R.layout.frag_xmly_new_fenlei_detail;
    }

    @Override
    public void initViews() {
        ((TextView) rootView.findViewById(R.id.vtitle)).setText("Ximalaya");
        rootView.findViewById(R.id.vmore).setVisibility(View.INVISIBLE);
        initPageView(rootView);
        initListView(rootView);
        // Pull-to-refresh is off; the categories are loaded once, when the view is first built.
        enablePullToRefresh(false);
        adapter = new TagListAdapter(getActivity());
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
                // The row position indexes the adapter's data directly, and each entry must be a
                // XmlyNewCategoriesListItem for this cast.
                XmlyNewCategoriesListItem item = (XmlyNewCategoriesListItem) adapter.getData().get(position);
                TagListFragment fragment = new TagListFragment();
                fragment.setTitle(item.category_name);
                // The title and category are both set before the page is added, since the page is
                // shown straight after.
                fragment.setCategoryItem(item);
                FragmentNavigator.addFragment(getActivity(), R.id.vfrag, fragment, true);
            }
        });
    }

    @Override
    public void onPostViews() {
        XmlyApi.getCategories(new XmlyTagListCallback() {
            @Override
            public void onSuccess(List<XmlyNewBaseItem> items) {
                // The data is replaced rather than appended, and notifyDataSetChanged redraws the
                // list.
                adapter.setData(items);
                adapter.notifyDataSetChanged();
                // An empty category list shows the empty label.
                showEmptyView(rootView, items.isEmpty());
            }

            @Override
            public void onFailure(Throwable e) {
                // On failure the empty label shows, and any earlier rows stay.
                showEmptyView(rootView, true);
            }
        });
    }
}
