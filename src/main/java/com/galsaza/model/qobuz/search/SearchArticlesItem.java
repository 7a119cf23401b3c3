/*
 * Holds one article entry as public string fields defaulting to empty, with price kept as text
 * beside its currency.
 */
package com.galsaza.model.qobuz.search;

import com.galsaza.model.qobuz.QobuzBaseItem;

public class SearchArticlesItem extends QobuzBaseItem{
    public int local_type = -1;
    public String id = "";
    public String price = "";
    public String description = "";
    public String label = "";
    public String type = "";
    public String url = "";
    public String currency = "";
}
