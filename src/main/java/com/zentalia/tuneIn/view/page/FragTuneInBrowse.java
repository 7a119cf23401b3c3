/*
 * Shows the root browse list: initData loads the URL set through setUrl via TuneInBrowsePresenter,
 * and getBrowseData hands the result to TuneInBrowseRootAdapter. Clicks on child items arrive
 * through the adapter's child adapter and are routed by their default action name. "Browse" opens
 * FragTuneInBrowseFllowing and "Profile" opens FragProgramDetail, each pushed with addFrag on this
 * fragment's fragId. The header's back area opens the left menu, the list button shows the menu
 * list, and the search button opens FragTuneInSearch.
 */
package com.zentalia.tuneIn.view.page;

import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zentalia.res.Res2;
import com.zentalia.tuneIn.BaseFragment;
import com.zentalia.tuneIn.bean.PageType;
import com.zentalia.tuneIn.bean.callback.BrowseRootCallBack;
import com.zentalia.tuneIn.presenter.TuneInBrowsePresenter;
import com.zentalia.tuneIn.utils.TuneInConfig;
import com.zentalia.tuneIn.utils.TuneInFragTabUtils;
import com.zentalia.tuneIn.utils.TuneInToolUtils;
import com.zentalia.tuneIn.view.adapter.TuneInBrowseRootAdapter;
import com.zentalia.tuneIn.view.adapter.TuneInBrowseRootChildAdapter;
import com.zentalia.tuneIn.view.page.iView.TuneInBrowseView;

public class FragTuneInBrowse extends BaseFragment implements TuneInBrowseView {

    private ImageView left_icon;
    private ImageView mid_icon;
    private ImageView top_search;
    private ImageView top_list;
    private TuneInBrowsePresenter tuneInBrowsePresenter;
    private RecyclerView browse_rv;
    private TuneInBrowseRootAdapter tuneInBrowseRootAdapter;
    private LinearLayout top_back_ll;
    /**
     * Starts empty, so without a setUrl call the presenter is asked for an empty URL.
     */
    private String url = "";


    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    protected int getLayoutId() {
        return Res2.LayoutRes.frag_browse;
    }

    @Override
    protected void initValues() {
        tuneInBrowsePresenter = new TuneInBrowsePresenter(getActivity(),this);
        browse_rv = (RecyclerView) rootView.findViewById(Res2.IdRes.browse_rv);
        tuneInBrowseRootAdapter = new TuneInBrowseRootAdapter(getActivity());
        LinearLayoutManager linearLayoutManager1 = new LinearLayoutManager(getActivity());
        linearLayoutManager1.setOrientation(LinearLayoutManager.VERTICAL);
        browse_rv.setLayoutManager(linearLayoutManager1);
        browse_rv.setAdapter(tuneInBrowseRootAdapter);

        // The header views are bound here because initListener attaches handlers to top_back_ll,
        // top_list and top_search.
        initIndexPage();
    }

    private void initIndexPage(){
        top_back_ll = (LinearLayout) rootView.findViewById(Res2.IdRes.top_back_ll);
        top_search = (ImageView) rootView.findViewById(Res2.IdRes.top_search);
        top_list = (ImageView) rootView.findViewById(Res2.IdRes.top_list);
        left_icon = (ImageView) rootView.findViewById(Res2.IdRes.left_icon);
        mid_icon = (ImageView) rootView.findViewById(Res2.IdRes.mid_icon);

        // On this root page the list, search and left icon are shown and the middle icon is
        // hidden.
        top_list.setVisibility(View.VISIBLE);
        top_search.setVisibility(View.VISIBLE);
        left_icon.setVisibility(View.VISIBLE);
        mid_icon.setVisibility(View.GONE);
    }


    @Override
    protected void initListener() {
        top_back_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On this page the back area opens the left menu instead of popping the stack.
                TuneInConfig.monOPtionDeviceListener.openLeftMenu(getActivity());
            }
        });

        // The handler goes onto the child adapter field of the root adapter, so it depends on that
        // adapter having been created in initValues.
        tuneInBrowseRootAdapter.tuneInBrowseRootChildAdapter.setOnItemClickListener(new TuneInBrowseRootChildAdapter.OnItemClickListener() {
            @Override
            public void itemClick(BrowseRootCallBack.ItemsBean.ChildrenBean bean) {
                // Items whose action name is neither "Browse" nor "Profile" are ignored.
                if (bean.getBehaviors().getDefault().getActionName().equals("Browse")){
                    FragTuneInBrowseFllowing fragTuneInBrowseFllowing = new FragTuneInBrowseFllowing();
                    // Each new page gets its fragId and URL before addFrag. FragProgramDetail
                    // reads its URL in initData, so a URL set after the push would not be used.
                    fragTuneInBrowseFllowing.setFragId(fragId);
                    fragTuneInBrowseFllowing.setUrl(bean.getActions().getBrowse().getUrl());
                    TuneInFragTabUtils.addFrag(getActivity(),fragId,fragTuneInBrowseFllowing,true);
                    Log.d("FragTuneInBrowse","url="+bean.getActions().getBrowse().getUrl());
                }else if (bean.getBehaviors().getDefault().getActionName().equals("Profile")){
                    FragProgramDetail fragProgramDetail = new FragProgramDetail();
                    fragProgramDetail.setUrl(bean.getActions().getProfile().getUrl());
                    fragProgramDetail.setFragId(fragId);
                    TuneInFragTabUtils.addFrag(getActivity(),fragId,fragProgramDetail,true);

                    Log.d("FragProgramDetail","url="+bean.getActions().getProfile().getUrl());
                }

            }
        });
        top_list.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The menu list is anchored to the list button and told this is the BROWSE page.
                TuneInToolUtils.showMenuList(getActivity(),top_list,fragId, PageType.BROWSE);

            }
        });

        top_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragTuneInSearch fragTuneInSearch = new FragTuneInSearch();
                fragTuneInSearch.setFragId(fragId);
                TuneInFragTabUtils.addFrag(getActivity(),fragId,fragTuneInSearch,true);
            }
        });
    }


    @Override
    protected void initData() {

        tuneInBrowsePresenter.getBrowseData(url);
    }

    @Override
    public void getBrowseData(BrowseRootCallBack browseRootCallBack) {
        // Each answer replaces the adapter's data, followed by a full redraw.
        tuneInBrowseRootAdapter.setData(browseRootCallBack);
        tuneInBrowseRootAdapter.notifyDataSetChanged();
    }

    @Override
    public void showLoading() {
        show(null);
    }

    @Override
    public void hideLoading() {
        hide();
    }

    @Override
    public void getBrowseFail(Exception e, int code) {

    }
}
