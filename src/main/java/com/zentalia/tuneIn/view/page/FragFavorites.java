/*
 * Favorites page. initValues creates the presenter, list adapter, option dialog and header views;
 * initListener wires the clicks; and initData asks the presenter for favorites, which come back
 * through getFavoritesData. A long press opens the option dialog, whose action deletes the
 * favorite through the presenter, and onAddorDeleteSuccess then reloads the list. An empty result
 * shows the tips view in place of the list. initListener uses objects created in initValues, so it
 * has to run after it.
 */
package com.zentalia.tuneIn.view.page;

import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zentalia.res.Res2;
import com.zentalia.tuneIn.BaseFragment;
import com.zentalia.tuneIn.bean.PageType;
import com.zentalia.tuneIn.bean.callback.BrowseRootCallBack;
import com.zentalia.tuneIn.custom.DlgOptionFavorites;
import com.zentalia.tuneIn.presenter.FavoritesPresenter;
import com.zentalia.tuneIn.utils.TuneInConfig;
import com.zentalia.tuneIn.utils.TuneInFragTabUtils;
import com.zentalia.tuneIn.utils.TuneInToolUtils;
import com.zentalia.tuneIn.view.adapter.TuneInFavoritesAdapter;
import com.zentalia.tuneIn.view.page.iView.FavoritesView;

/*
 * favorites页面
 */
public class FragFavorites  extends BaseFragment implements FavoritesView {
    private TuneInFavoritesAdapter favoritesAdapter;
    private RecyclerView favorites_rv;
    private TextView favorites_empty_tips;
    private FavoritesPresenter favoritesPresenter;
    private DlgOptionFavorites dlgOptionFavorites;

    @Override
    protected int getLayoutId() {
        return Res2.LayoutRes.frag_favorites;
    }

    @Override
    protected void initValues() {
        // The presenter gets this fragment as its view, which is how data and results come back
        // through the FavoritesView callbacks below.
        favoritesPresenter = new FavoritesPresenter(getActivity(), this);
        favoritesAdapter = new TuneInFavoritesAdapter(getActivity());
        dlgOptionFavorites = new DlgOptionFavorites(getActivity());
        favorites_rv = rootView.findViewById(Res2.IdRes.favorites_rv);
        favorites_empty_tips = rootView.findViewById(Res2.IdRes.favorites_empty_tips);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        favorites_rv.setLayoutManager(linearLayoutManager);
        favorites_rv.setAdapter(favoritesAdapter);
        // The header views must be found here, because initListener attaches click handlers to
        // them.
        initIndexPage();
    }

    //头部布局initialization
    private LinearLayout top_back_ll;
    private ImageView top_search;
    private ImageView top_list;
    private ImageView left_icon;
    private ImageView mid_icon;

    private void initIndexPage() {
        //headerView
        top_back_ll = rootView.findViewById(Res2.IdRes.top_back_ll);
        top_search = rootView.findViewById(Res2.IdRes.top_search);
        top_list = rootView.findViewById(Res2.IdRes.top_list);
        left_icon = rootView.findViewById(Res2.IdRes.left_icon);
        mid_icon = rootView.findViewById(Res2.IdRes.mid_icon);
        // On this page the header shows the list and search buttons and the left icon, and hides
        // the middle icon.
        top_list.setVisibility(View.VISIBLE);
        top_search.setVisibility(View.VISIBLE);
        left_icon.setVisibility(View.VISIBLE);
        mid_icon.setVisibility(View.GONE);
    }

    @Override
    protected void initListener() {
        favoritesAdapter.setOnItemClickListener(new TuneInFavoritesAdapter.OnItemClickListener() {
            @Override
            public void itemClick(BrowseRootCallBack.ItemsBean.ChildrenBean childrenBean) {
                // Hands the tapped child and this page's fragId to the shared child-click handling
                // in TuneInToolUtils.
                TuneInToolUtils.childItemclick(getActivity(), fragId, childrenBean);
            }
        });
        favoritesAdapter.setOnItemLongClickListener(new TuneInFavoritesAdapter.OnItemLongClickListener() {
            @Override
            public void itemLongClick(BrowseRootCallBack.ItemsBean.ChildrenBean childrenBean) {
                // The dialog keeps the pressed child so that its option can report that child's
                // guide id back to the listener below.
                dlgOptionFavorites.setData(childrenBean);
                dlgOptionFavorites.show();
            }
        });
        top_back_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The side menu is opened through the host listener held statically in
                // TuneInConfig.
                TuneInConfig.monOPtionDeviceListener.openLeftMenu(getActivity());
            }
        });
        dlgOptionFavorites.setOnOptionClickListener(new DlgOptionFavorites.OnOptionClickListener() {
            @Override
            public void onclick(String guideId) {
                // Only the delete request is sent here; the list is refreshed later, when the
                // presenter reports success through onAddorDeleteSuccess.
                favoritesPresenter.deleteFavorites(guideId);
                dlgOptionFavorites.dismiss();
            }
        });
        top_list.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TuneInToolUtils.showMenuList(getActivity(), top_list, fragId, PageType.FAVORITE);
            }
        });
        top_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragTuneInSearch fragment = new FragTuneInSearch();
                // The search page receives the same fragId before it is added, so it is placed
                // under this page's tab.
                fragment.setFragId(fragId);
                TuneInFragTabUtils.addFrag(getActivity(), fragId, fragment, true);
            }
        });
    }

    @Override
    protected void initData() {
        // The result is delivered asynchronously to getFavoritesData, not returned here.
        favoritesPresenter.getFavoritesData();
    }

    @Override
    public void getFavoritesData(BrowseRootCallBack favoritesCallBack) {
        Log.d("FAVORITES_TAG", favoritesCallBack + " favoritesCallBack");
        // Only the first item's children decide emptiness: items [A with 0 children, B with 5]
        // shows the tips, while [A with 2 children] shows the list.
        if (favoritesCallBack == null) {
            setTips(true);
        } else {
            if (favoritesCallBack.getItems() == null || favoritesCallBack.getItems().isEmpty()) {
                setTips(true);
            } else {
                if (favoritesCallBack.getItems().get(0) == null || favoritesCallBack.getItems().get(0).getChildren() == null) {
                    setTips(true);
                } else {
                    if (favoritesCallBack.getItems().get(0).getChildren().isEmpty()) {
                        setTips(true);
                    } else {
                        setTips(false);
                        // The adapter receives the whole callback, not just the first item that
                        // was checked above.
                        favoritesAdapter.setData(favoritesCallBack);
                        favoritesAdapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }

    private void setTips(boolean isEmpty) {
        // Exactly one of the tips and the list is visible after each call.
        if (isEmpty) {
            favorites_empty_tips.setVisibility(View.VISIBLE);
            favorites_rv.setVisibility(View.GONE);
        } else {
            favorites_empty_tips.setVisibility(View.GONE);
            favorites_rv.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onGetDataError() {

    }

    @Override
    public void onAddorDeleteSuccess() {
        // Any successful add or delete triggers a full reload instead of editing the adapter's
        // data in place.
        favoritesPresenter.getFavoritesData();
    }

    @Override
    public void onOptionError() {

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
