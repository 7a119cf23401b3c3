/*
 * Loads the home screen content by building the home URL from UrlUtils.HOME_URL plus the common
 * query parameters and asking BrowseModel for it. Loading is shown first and hidden before the
 * view gets either the parsed data or the error and its code.
 */
package com.zentalia.tuneIn.presenter;

import android.content.Context;
import android.util.Log;

import com.zentalia.tuneIn.bean.callback.BrowseRootCallBack;
import com.zentalia.tuneIn.model.callback.OnGetBrowseListener;
import com.zentalia.tuneIn.model.page.BrowseModel;
import com.zentalia.tuneIn.utils.TuneInToolUtils;
import com.zentalia.tuneIn.utils.UrlUtils;
import com.zentalia.tuneIn.view.page.iView.TuneInBrowseView;

public class IndexPresenter {
    private TuneInBrowseView tuneInBrowseView;
    private BrowseModel browseModel;
    private Context context;
    public IndexPresenter(Context context, TuneInBrowseView tuneInBrowseView) {
        this.context = context;
        this.tuneInBrowseView = tuneInBrowseView;
        browseModel = new BrowseModel(context);
    }

    public void getIndexData() {
        tuneInBrowseView.showLoading();

        String key = UrlUtils.HOME_URL;
        // getCommonUrl is called on each load rather than cached, so each request uses whatever it
        // returns at that moment.
        String url = key + TuneInToolUtils.getCommonUrl(context);
        Log.d("indexurl","url="+url);
        browseModel.getBrowseData( false,url, new OnGetBrowseListener() {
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
