/*
 * Receives the entries of a tag or category request from XmlyApi, or the error that stopped it.
 */
package com.galsaza.action.ximalaya;

import com.galsaza.model.ximalaya_new.XmlyNewBaseItem;

import java.util.List;

/**
 * Answer of a Ximalaya request for a list of tags or categories.
 */
public interface XmlyTagListCallback {
    void onSuccess(List<XmlyNewBaseItem> items);

    void onFailure(Throwable e);
}
