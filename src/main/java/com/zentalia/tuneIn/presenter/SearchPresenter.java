/*
 * Runs searches through SearchModel and sorts the result into three view outcomes: data, no
 * results or failure. Loading is shown before the request and hidden first in each callback.
 */
package com.zentalia.tuneIn.presenter;

import android.content.Context;

import com.zentalia.tuneIn.bean.callback.BrowseRootCallBack;
import com.zentalia.tuneIn.model.callback.OnGetBrowseListener;
import com.zentalia.tuneIn.model.page.SearchModel;
import com.zentalia.tuneIn.view.page.iView.TuneInSearchView;

public class SearchPresenter {

    private SearchModel searchModel;
    private Context context;
    private TuneInSearchView searchView;

    public SearchPresenter(Context context, TuneInSearchView searchView) {
        this.context = context;
        this.searchView = searchView;
        searchModel = new SearchModel(context);
    }

    public void getSearchData(String searchKey){
        searchView.showLoading();
        searchModel.getSearchData(false, searchKey, new OnGetBrowseListener() {
            @Override
            public void onSuccess(BrowseRootCallBack browseData) {
                searchView.hideLoading();
                // A null body or a null item list goes to getSearchData rather than to the
                // no-result callback, so the view must handle null there.
                if(browseData == null || browseData.getItems()==null){
                    searchView.getSearchData(browseData);
                    return;
                }

                // an empty item list or a first item without children means the search found nothing
                if(browseData.getItems().isEmpty() || browseData.getItems().get(0).getChildren()==null){
                    searchView.getSearchNoMsg(browseData);
                }else {
                    searchView.getSearchData(browseData);
                }

            }



            @Override
            public void onError(Exception e, int code) {
                searchView.hideLoading();
                searchView.getSearchDataFail(e,code);

            }
        });
    }
}
