/*
 * Holds a list of SearchTracksItem with its limit, offset and total ints, each starting at zero.
 */
package com.galsaza.model.qobuz.search;

import com.galsaza.model.qobuz.QobuzBaseItem;

import java.util.ArrayList;
import java.util.List;

public class SearchTracksData extends QobuzBaseItem{
    public int limit = 0;

    public int offset = 0;

    public int total = 0;

    public List<SearchTracksItem> mTracksItemList = new ArrayList<>();
}
