/*
 * Shows one browse page fetched from a URL as a vertical list, or as a single tip message when the
 * server answers with just a prompt. setUrl must be called before the fragment loads, because
 * initData hands the stored url to the presenter. The presenter answers through getFllowingData or
 * getFllowingError, and it brackets the request with showLoading and hideLoading. initValues
 * builds the adapter that initListener later attaches click handlers to, so it has to run first.
 * Taps on a child item and on the back bar go to the shared tool and tab helpers, with this
 * fragment's fragId.
 */
package com.zentalia.tuneIn.view.page;

import android.annotation.SuppressLint;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zentalia.res.Res2;
import com.zentalia.tuneIn.BaseFragment;
import com.zentalia.tuneIn.bean.callback.BrowseRootCallBack;
import com.zentalia.tuneIn.presenter.TuneInBrowseFllowingPresenter;
import com.zentalia.tuneIn.utils.TuneInFragTabUtils;
import com.zentalia.tuneIn.utils.TuneInToolUtils;
import com.zentalia.tuneIn.view.adapter.TuneInBrowseFollowingAdapter;
import com.zentalia.tuneIn.view.page.iView.TuneInBrowseFllowingView;

public class FragTuneInBrowseFllowing extends BaseFragment implements TuneInBrowseFllowingView {
    private TuneInBrowseFllowingPresenter fllowingPresenter;
    private RecyclerView browse_children_prv;
    private TuneInBrowseFollowingAdapter followingAdapter;
    /**
     * Starts empty rather than null, so initData logs and sends an empty string if setUrl was
     * never called.
     */
    private String url = "";
    private LinearLayout top_back_ll;
    private ImageView mid_icon;
    private TextView top_title;
    private final String TAG = "BrowseFllowing";
    private TextView browse_following_tip_msg;
    private RelativeLayout browse_following_tip_msg_rl;

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    protected int getLayoutId() {
        return Res2.LayoutRes.frag_browse_following;
    }

    @Override
    protected void initValues() {
        fllowingPresenter = new TuneInBrowseFllowingPresenter(getActivity(), this);
        browse_children_prv = (RecyclerView) rootView.findViewById(Res2.IdRes.browse_children_prv);
        browse_following_tip_msg_rl=(RelativeLayout)rootView.findViewById(Res2.IdRes.browse_following_tip_msg_rl);
        browse_following_tip_msg=(TextView)rootView.findViewById(Res2.IdRes.browse_following_tip_msg);
        top_back_ll = (LinearLayout) rootView.findViewById(Res2.IdRes.top_back_ll);
        mid_icon = (ImageView) rootView.findViewById(Res2.IdRes.mid_icon);
        // The middle icon of the top bar is hidden and the title made visible, because this page
        // labels itself with the header title that getFllowingData sets.
        mid_icon.setVisibility(View.GONE);
        LinearLayoutManager followingLayoutManager = new LinearLayoutManager(getActivity());
        followingLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        browse_children_prv.setLayoutManager(followingLayoutManager);
        followingAdapter = new TuneInBrowseFollowingAdapter(getActivity());
        browse_children_prv.setAdapter(followingAdapter);
        top_title = (TextView) rootView.findViewById(Res2.IdRes.top_title);
        top_title.setVisibility(View.VISIBLE);
    }

    @Override
    protected void initListener() {
        top_back_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TuneInFragTabUtils.popBack(getActivity());
            }
        });
        followingAdapter.setOnChildItemClickListener(new TuneInBrowseFollowingAdapter.OnChildItemClickListener() {
            @Override
            public void onitemClick(BrowseRootCallBack.ItemsBean.ChildrenBean itemsBean) {
                // Child taps are handed to the shared click handler together with this fragment's
                // fragId.
                TuneInToolUtils.childItemclick(getActivity(), fragId, itemsBean);
            }
        });
    }

    @Override
    protected void initData() {
        Log.d(TAG, "url=" + url);
        fllowingPresenter.getBrowseFllowingData(url);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void getFllowingData(BrowseRootCallBack browseRootCallBack) {
        top_title.setText(browseRootCallBack.getHeader().getTitle());
        // A single "Prompt" child is shown as a tip message instead of the list
        if (browseRootCallBack.getItems() != null && browseRootCallBack.getItems().size() == 1) {
            // For example, a single item whose only child has layout Prompt and title T shows T in
            // the tip area and hides the list. Two items, two children, or any other layout reach
            // one of the else branches, which show the list and hide the tip.
            if(browseRootCallBack.getItems().get(0).getChildren() != null && browseRootCallBack.getItems().get(0).getChildren().size() == 1) {
                if (browseRootCallBack.getItems().get(0).getChildren().get(0).getPresentation().getLayout().equals("Prompt")) {
                    browse_following_tip_msg_rl.setVisibility(View.VISIBLE);
                    browse_children_prv.setVisibility(View.GONE);
                    // Appending an empty string turns the title into a String for setText,
                    // whatever type getTitle returns.
                    browse_following_tip_msg.setText(browseRootCallBack.getItems().get(0).getChildren().get(0).getTitle() + "");
                } else {
                    browse_following_tip_msg_rl.setVisibility(View.GONE);
                    browse_children_prv.setVisibility(View.VISIBLE);
                }
            }else{
                browse_following_tip_msg_rl.setVisibility(View.GONE);
                browse_children_prv.setVisibility(View.VISIBLE);
            }
        } else {
            browse_following_tip_msg_rl.setVisibility(View.GONE);
            browse_children_prv.setVisibility(View.VISIBLE);
        }
        // The adapter receives the full response even when the tip is shown, so the list holds the
        // data while it stays hidden.
        followingAdapter.setData(browseRootCallBack);
        followingAdapter.notifyDataSetChanged();
    }

    @Override
    public void getFllowingError(Exception e, int code) {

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
