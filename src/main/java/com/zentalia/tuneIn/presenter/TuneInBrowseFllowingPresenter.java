/*
 * Loads a follow-on browse page for an item id through BrowseFllowingModel. Loading is shown
 * before the request and hidden before the view gets either the data or the error with its code.
 */
package com.zentalia.tuneIn.presenter;

import android.content.Context;

import com.zentalia.tuneIn.bean.callback.BrowseRootCallBack;
import com.zentalia.tuneIn.model.callback.OnGetBrowseListener;
import com.zentalia.tuneIn.model.page.BrowseFllowingModel;
import com.zentalia.tuneIn.view.page.iView.TuneInBrowseFllowingView;

public class TuneInBrowseFllowingPresenter {

    private BrowseFllowingModel fllowingModel;
    private Context context;
    private TuneInBrowseFllowingView fllowingView;
    public TuneInBrowseFllowingPresenter(Context context, TuneInBrowseFllowingView fllowingView) {
        this.context = context;
        this.fllowingView = fllowingView;
        fllowingModel = new BrowseFllowingModel(context);
    }

    public void getBrowseFllowingData(String itemId){
        fllowingView.showLoading();
       // The request starts with isRetry false, the same first-attempt flag the other presenters
       // pass to their models.
       fllowingModel.getBrowseFllowingData(false, itemId, new OnGetBrowseListener() {
           @Override
           public void onSuccess(BrowseRootCallBack browseData) {
               fllowingView.hideLoading();
               fllowingView.getFllowingData(browseData);

           }

           @Override
           public void onError(Exception e, int code) {
               fllowingView.hideLoading();
               fllowingView.getFllowingError(e,code);
           }
       });

    }
}
