/*
 * Receives the result of a paged XmlyApi request: the paging fields and the parsed entries, or the
 * error that stopped it.
 */
package com.galsaza.action.ximalaya;

import com.galsaza.model.ximalaya_new.XmlyNewAlbumListItem;
import com.galsaza.model.ximalaya_new.XmlyNewBaseItem;

import java.util.List;

/**
 * Answer of a Ximalaya paged list request: the paging and the page's entries.
 */
public interface XmlyAlbumListCallback {
    /**
     * Called once per request, after both the paging fields and the entries are parsed.
     */
    void onSuccess(XmlyNewAlbumListItem page, List<XmlyNewBaseItem> items);

    void onFailure(Throwable e);
}
