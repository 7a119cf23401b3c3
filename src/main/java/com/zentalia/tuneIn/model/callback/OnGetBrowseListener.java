/*
 * Delivers a parsed browse reply, or an exception with an integer code.
 */
package com.zentalia.tuneIn.model.callback;

import com.zentalia.tuneIn.bean.callback.BrowseRootCallBack;

public interface OnGetBrowseListener {
    void onSuccess(BrowseRootCallBack browseRootCallBack);

    void onError(Exception e, int code);
}
