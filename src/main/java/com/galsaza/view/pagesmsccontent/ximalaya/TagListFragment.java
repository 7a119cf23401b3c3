/*
 * Lists the tags of one Ximalaya category and opens a TagAlbumListFragment for the tapped tag.
 * onCreateView inflates the layout and runs initViews, bindListeners and onPostViews in that
 * order, and each onResume requests the tag list again. tagListCallback passes the result to
 * showTags, which posts it to the adapter through handler. setTitle and setCategoryItem must be
 * called before the view is created, and the category item must be an XmlyNewCategoriesListItem
 * because its id is read through a cast.
 */
package com.galsaza.view.pagesmsccontent.ximalaya;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.pulltolist.pulltorefresh.pullableview.PullableListViewWithControl;
import com.skin.SkinStrings;
import com.galsaza.action.ximalaya.XmlyApi;
import com.galsaza.action.ximalaya.XmlyTagListCallback;
import com.galsaza.adapter.ximalaya.TagListAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.ximalaya_new.XmlyNewBaseItem;
import com.galsaza.model.ximalaya_new.XmlyNewCategoriesListItem;
import com.galsaza.model.ximalaya_new.XmlyNewTagListItem;
import com.galsaza.qasplayer.R;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.ximalaya.BaseListFragment;
import com.galsaza.view.pagesmsccontent.ximalaya.more.XmlyMoreFragment;

import java.util.List;

public class TagListFragment extends BaseListFragment {
    private XmlyNewBaseItem categoryItem = null;
    private TextView emptyLabel = null;
    private Button backButton = null;
    private Button moreButton = null;
    private TextView titleView = null;
    private TagListAdapter adapter = null;
    private Handler handler = new Handler();
    private Resources resources = null;
    private String title = "";
    /**
     * On failure the adapter keeps its current data and only the empty label is shown.
     */
    XmlyTagListCallback tagListCallback = new XmlyTagListCallback() {
        @Override
        public void onSuccess(List<XmlyNewBaseItem> tags) {
            WAApplication.instance.toggleLoadingDialog(TagListFragment.this.getActivity(), false, (String) null);
            TagListFragment.this.showTags(tags);
        }

        @Override
        public void onFailure(Throwable e) {
            WAApplication.instance.toggleLoadingDialog(TagListFragment.this.getActivity(), false, (String) null);
            TagListFragment.this.emptyLabel.setVisibility(View.VISIBLE);
        }
    };

    public void setTitle(String title) {
        this.title = title;
    }

    public void setCategoryItem(XmlyNewBaseItem item) {
        this.categoryItem = item;
    }

    /**
     * The views must be found before listeners are bound, so this order is required; the layout is
     * inflated without a parent.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.frag_xmly_new_fenlei_detail, (ViewGroup) null);
        this.initViews();
        this.bindListeners();
        this.onPostViews();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The tags are fetched again on every resume, including on return from a tag's album list.
        this.loadTags();
    }

    @Override
    public void initViews() {
        this.resources = WAApplication.instance.getResources();
        this.emptyLabel = rootView.findViewById(R.id.id_emptylable);
        this.backButton = (Button) rootView.findViewById(R.id.vback);
        this.titleView = (TextView) rootView.findViewById(R.id.vtitle);
        this.moreButton = (Button) rootView.findViewById(R.id.vmore);
        this.titleView.setText(this.title);
        this.moreButton.setVisibility(View.VISIBLE);
        this.initPageView(rootView);
        // Pulling in either direction is turned off because the tags come from a single request
        // with no paging or refresh.
        this.initListView(rootView);
        ((PullableListViewWithControl) listView).setCanPullDown(false);
        ((PullableListViewWithControl) listView).setCanPullUp(false);
        this.emptyLabel.setText(SkinStrings.getString("ximalaya_No_Results"));
        this.emptyLabel.setVisibility(View.GONE);
        this.adapter = new TagListAdapter(this.getActivity());
        listView.setAdapter(this.adapter);
    }

    @Override
    public void bindListeners() {
        this.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentNavigator.popBackStack(TagListFragment.this.getActivity());
            }
        });
        this.moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                XmlyMoreFragment frag = new XmlyMoreFragment();
                FragmentNavigator.addFragment(TagListFragment.this.getActivity(), R.id.vfrag, frag, true);
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (TagListFragment.this.adapter == null) {
                    return;
                }
                // No header view is added here, so the clicked position is used directly as the
                // data index.
                XmlyNewTagListItem item = (XmlyNewTagListItem) TagListFragment.this.adapter.getData().get(position);
                TagAlbumListFragment fragment = new TagAlbumListFragment();
                // The new fragment receives the category id and the tag's name.
                fragment.setCategoryTag(((XmlyNewCategoriesListItem) TagListFragment.this.categoryItem).id, item.tag_name);
                FragmentNavigator.addFragment(TagListFragment.this.getActivity(), R.id.vfrag, fragment, true);
            }
        });
    }

    @Override
    public void onPostViews() {
        super.onPostViews();
    }

    /**
     * Without a category no request is made and no dialog is shown.
     */
    private void loadTags() {
        if (this.categoryItem == null) {
            return;
        }
        WAApplication.instance.toggleLoadingDialog(this.getActivity(), true, SkinStrings.getString("ximalaya_Loading____"));
        XmlyApi.getTagList(((XmlyNewCategoriesListItem) this.categoryItem).id, this.tagListCallback);
    }

    /**
     * Posted to the handler. A null or empty result shows the empty label, and the adapter still
     * receives it.
     */
    private void showTags(final List<XmlyNewBaseItem> tags) {
        if (this.handler == null) {
            return;
        }
        if (this.adapter == null) {
            return;
        }
        this.handler.post(new Runnable() {
            @Override
            public void run() {
                if (tags != null && tags.size() > 0) {
                    TagListFragment.this.emptyLabel.setVisibility(View.GONE);
                } else {
                    TagListFragment.this.emptyLabel.setVisibility(View.VISIBLE);
                }

                TagListFragment.this.adapter.setData(tags);
                TagListFragment.this.adapter.notifyDataSetChanged();
            }
        });
    }
}
