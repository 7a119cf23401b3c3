/*
 * Loads a browse page for the given argument through BrowseModel and reports the parsed data, or
 * the error and its code, to the browse view. Loading is shown before the request and hidden in
 * each callback.
 */
package com.zentalia.tuneIn.presenter;

import android.content.Context;

import com.zentalia.tuneIn.bean.callback.BrowseRootCallBack;
import com.zentalia.tuneIn.model.callback.OnGetBrowseListener;
import com.zentalia.tuneIn.model.page.BrowseModel;
import com.zentalia.tuneIn.view.page.iView.TuneInBrowseView;

public class TuneInBrowsePresenter {

    private TuneInBrowseView tuneInBrowseView;
    private BrowseModel browseModel;
    private Context context;
    public TuneInBrowsePresenter(Context context, TuneInBrowseView tuneInBrowseView) {
        this.context = context;
        this.tuneInBrowseView = tuneInBrowseView;
        browseModel = new BrowseModel(context);
    }

    public void getBrowseData(String itemId){
        tuneInBrowseView.showLoading();
        // itemId goes into the same getBrowseData parameter that IndexPresenter fills with a full
        // URL, so it must take the form BrowseModel expects there.
        browseModel.getBrowseData(false,itemId, new OnGetBrowseListener() {
            @Override
            public void onSuccess(BrowseRootCallBack browseData) {
                tuneInBrowseView.hideLoading();
                tuneInBrowseView.getBrowseData(browseData);
            }

            @Override
            public void onError(Exception e, int code) {
                tuneInBrowseView.hideLoading();
                tuneInBrowseView.getBrowseFail(e,code);
            }
        });
    }

}
