/*
 * Runs a keyword search: pressing the keyboard's search action sends the typed text to the search
 * presenter and hides the keyboard. The presenter answers through getSearchData, which shows the
 * results list, or through getSearchNoMsg, which shows the no results message; each one hides the
 * other area and the tips. Result taps come from the child adapter held inside the search adapter
 * and go to the shared click handler with fragId. initValues must run before initListener because
 * the listeners are set on the adapter and views it creates.
 */
package com.zentalia.tuneIn.view.page;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zentalia.res.Res2;
import com.zentalia.tuneIn.BaseFragment;
import com.zentalia.tuneIn.bean.callback.BrowseRootCallBack;
import com.zentalia.tuneIn.presenter.SearchPresenter;
import com.zentalia.tuneIn.utils.TuneInFragTabUtils;
import com.zentalia.tuneIn.utils.TuneInToolUtils;
import com.zentalia.tuneIn.view.adapter.TuneInSearchAdapter;
import com.zentalia.tuneIn.view.adapter.TuneInSearchChildAdapter;
import com.zentalia.tuneIn.view.page.iView.TuneInSearchView;

public class FragTuneInSearch extends BaseFragment implements TuneInSearchView {
    private EditText search_ed;
    private TextView search_tips,  search_no_msg_tv;
    private RecyclerView search_rv;
    private TuneInSearchAdapter searchAdapter;
    private SearchPresenter searchPresenter;
    private RelativeLayout search_no_msg_rl;
    private LinearLayout top_back_ll;

    @Override
    protected int getLayoutId() {
        return Res2.LayoutRes.frag_tunein_search;
    }

    @Override
    protected void initValues() {
        searchPresenter = new SearchPresenter(getActivity(), this);
        search_ed = (EditText) rootView.findViewById(Res2.IdRes.search_ed);
        search_tips = (TextView) rootView.findViewById(Res2.IdRes.search_tips);
        search_rv = (RecyclerView) rootView.findViewById(Res2.IdRes.search_rv);
        search_no_msg_rl = (RelativeLayout) rootView.findViewById(Res2.IdRes.search_no_msg_rl);
        search_no_msg_tv = (TextView) rootView.findViewById(Res2.IdRes.search_no_msg_tv);
        top_back_ll = (LinearLayout) rootView.findViewById(Res2.IdRes.top_back_ll);
        searchAdapter = new TuneInSearchAdapter(getActivity());
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        search_rv.setLayoutManager(layoutManager);
        search_rv.setAdapter(searchAdapter);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initListener() {
        search_ed.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search action is handled and consumed by returning true; any other
                // editor action returns false, so the default handling still runs.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {

                    // The text goes to the presenter exactly as typed, with no trimming or empty
                    // check here.
                    searchPresenter.getSearchData(search_ed.getText().toString());
                    hideSoftKeyboard();
                    return true;
                }
                return false;
            }
        });
        // The listener is set on the nested followingChildAdapter rather than on searchAdapter
        // itself, because the item click callback belongs to that inner adapter's type.
        searchAdapter.followingChildAdapter.setOnItemClickListener(new TuneInSearchChildAdapter.OnItemClickListener() {
            @Override
            public void itemClick(BrowseRootCallBack.ItemsBean.ChildrenBean childrenBean) {
                TuneInToolUtils.childItemclick(getActivity(),fragId,childrenBean);
            }
        });
        top_back_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TuneInFragTabUtils.popBack(getActivity());
            }
        });
    }

    @Override
    public void getSearchData(BrowseRootCallBack browseRootCallBack) {
        searchAdapter.setData(browseRootCallBack);
        searchAdapter.notifyDataSetChanged();
        // The results list, the no results message and the tips are shown one at a time, so a
        // result hides the other two.
        search_no_msg_rl.setVisibility(View.GONE);
        search_tips.setVisibility(View.GONE);
        search_rv.setVisibility(View.VISIBLE);
    }

    @Override
    public void getSearchDataFail(Exception e, int code) {

    }

    @Override
    public void getSearchNoMsg(BrowseRootCallBack browseRootCallBack) {
        search_no_msg_rl.setVisibility(View.VISIBLE);
        // The first item's title, when there is one, is the server's no results message.
        search_no_msg_tv.setText(browseRootCallBack.getItems().isEmpty() ? "" : browseRootCallBack.getItems().get(0).getTitle());
        search_tips.setVisibility(View.GONE);
        search_rv.setVisibility(View.GONE);
    }

    @Override
    public void showLoading() {
        show(null);
    }

    @Override
    public void hideLoading() {
        hide();
    }

    public void hideSoftKeyboard() {
        // Focus is cleared from the field first. The input method manager is then asked to hide
        // the soft keyboard for the field's window token, with flags 0.
        search_ed.clearFocus();
        InputMethodManager manager = ((InputMethodManager)
                search_ed.getContext().getSystemService(Context.INPUT_METHOD_SERVICE));
        manager.hideSoftInputFromWindow(search_ed.getWindowToken(), 0);
    }
}
