/*
 * Builds the home page: a vertical feed list filled by the index presenter, plus a top bar with
 * menu, search and left menu buttons. initValues creates the adapter and presenter and sets which
 * top bar icons are visible. initListener then wires those same objects, so it must run after
 * initValues. initData asks the presenter for the index data, which comes back through
 * getBrowseData and replaces the whole adapter content. Taps on a container's navigation open a
 * following page for its URL, and taps on a child go to the shared click handler with fragId.
 */
package com.zentalia.tuneIn.view.page;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.zentalia.res.Res2;
import com.zentalia.tuneIn.BaseFragment;
import com.zentalia.tuneIn.bean.PageType;
import com.zentalia.tuneIn.bean.callback.BrowseRootCallBack;
import com.zentalia.tuneIn.custom.FeedRootRecyclerView;
import com.zentalia.tuneIn.presenter.IndexPresenter;
import com.zentalia.tuneIn.presenter.TuneInLoginPresenter;
import com.zentalia.tuneIn.utils.TuneInConfig;
import com.zentalia.tuneIn.utils.TuneInFragTabUtils;
import com.zentalia.tuneIn.utils.TuneInToolUtils;
import com.zentalia.tuneIn.view.adapter.TuneInBrowseFollowingAdapter;
import com.zentalia.tuneIn.view.page.iView.TuneInBrowseView;

public class FragTuneInIndex extends BaseFragment implements TuneInBrowseView {
    private LinearLayout top_back_ll;
    private ImageView left_icon, top_list, top_search, mid_icon;
    private FeedRootRecyclerView index_rv;
    private TuneInBrowseFollowingAdapter browseRootAdapter;
    private IndexPresenter indexPresenter;
    private TuneInLoginPresenter tuneInLoginPresenter;

    @Override
    protected int getLayoutId() {
        return Res2.LayoutRes.frag_index;
    }

    @Override
    protected void initValues() {
        tuneInLoginPresenter = new TuneInLoginPresenter(getActivity(), null);
        browseRootAdapter = new TuneInBrowseFollowingAdapter(getActivity());
        indexPresenter = new IndexPresenter(getActivity(), this);
        index_rv = (FeedRootRecyclerView) rootView.findViewById(Res2.IdRes.frag_tunein_index_rv);
        LinearLayoutManager followingLayoutManager = new LinearLayoutManager(getActivity());
        followingLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        index_rv.setLayoutManager(followingLayoutManager);
        // The same adapter class as the following page is used, so index data arrives in the same
        // BrowseRootCallBack form.
        index_rv.setAdapter(browseRootAdapter);
        initIndexPage();
    }

    /**
     * Looks up the shared top bar views and sets which icons appear on the home page. It is called
     * from initValues, so these fields are set before initListener uses them.
     */
    private void initIndexPage() {
        top_back_ll = (LinearLayout) rootView.findViewById(Res2.IdRes.top_back_ll);
        top_search = (ImageView) rootView.findViewById(Res2.IdRes.top_search);
        top_list = (ImageView) rootView.findViewById(Res2.IdRes.top_list);
        left_icon = (ImageView) rootView.findViewById(Res2.IdRes.left_icon);
        mid_icon = (ImageView) rootView.findViewById(Res2.IdRes.mid_icon);
        top_list.setVisibility(View.VISIBLE);
        top_search.setVisibility(View.VISIBLE);
        left_icon.setVisibility(View.VISIBLE);
        mid_icon.setVisibility(View.GONE);
    }

    @Override
    protected void initListener() {
        top_list.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Token info is refreshed before the menu opens, and PageType.HOME tells the menu
                // that it was opened from the home page.
                TuneInToolUtils.getRefreshTokenInfo(getActivity());
                TuneInToolUtils.showMenuList(getActivity(), top_list, fragId, PageType.HOME);
            }
        });
        top_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragTuneInSearch search = new FragTuneInSearch();
                search.setFragId(fragId);
                TuneInFragTabUtils.addFrag(getActivity(), fragId, search, true);
            }
        });
        top_back_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back area opens the left menu through a static listener held in
                // TuneInConfig, so that listener has to be set before this button is tapped.
                TuneInConfig.monOPtionDeviceListener.openLeftMenu(getActivity());
            }
        });
        browseRootAdapter.setOnContainerNavigationClickListener(new TuneInBrowseFollowingAdapter.OnContainerNavigationClickListener() {
            @Override
            public void onClick(BrowseRootCallBack.ItemsBean.ContainerNavigation browseRootCallBackItemMsg) {
                // A null navigation is ignored; otherwise a following page is created for its URL
                // and passed to addFrag.
                if (browseRootCallBackItemMsg != null) {
                    FragTuneInBrowseFllowing fragTuneInBrowseFllowing = new FragTuneInBrowseFllowing();
                    fragTuneInBrowseFllowing.setFragId(fragId);
                    fragTuneInBrowseFllowing.setUrl(browseRootCallBackItemMsg.getUrl());
                    TuneInFragTabUtils.addFrag(getActivity(), fragId, fragTuneInBrowseFllowing, true);
                }
            }
        });
        browseRootAdapter.setOnChildItemClickListener(new TuneInBrowseFollowingAdapter.OnChildItemClickListener() {
            @Override
            public void onitemClick(BrowseRootCallBack.ItemsBean.ChildrenBean itemsBean) {
                TuneInToolUtils.childItemclick(getActivity(), fragId, itemsBean);
            }
        });
    }

    @Override
    protected void initData() {
        indexPresenter.getIndexData();
    }

    @Override
    public void getBrowseData(BrowseRootCallBack browseRootCallBack) {
        // The response replaces the adapter's data in full, and notifyDataSetChanged redraws every
        // row instead of updating only the rows that changed.
        browseRootAdapter.setData(browseRootCallBack);
        browseRootAdapter.notifyDataSetChanged();
    }

    @Override
    public void getBrowseFail(Exception e, int code) {

    }

    @Override
    public void showLoading() {
        show(null);
    }

    @Override
    public void hideLoading() {
        hide();
    }
}
