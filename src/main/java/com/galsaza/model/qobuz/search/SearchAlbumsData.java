/*
 * Holds a list of SearchAlbumsItem together with the limit, offset and total ints that accompany
 * it, all starting at zero.
 */
package com.galsaza.model.qobuz.search;

import com.galsaza.model.qobuz.QobuzBaseItem;

import java.util.ArrayList;
import java.util.List;

public class SearchAlbumsData extends QobuzBaseItem{
    public int limit = 0;

    public int offset = 0;

    public int total = 0;

    public List<SearchAlbumsItem> mAlbumItemsList = new ArrayList<>();
}
