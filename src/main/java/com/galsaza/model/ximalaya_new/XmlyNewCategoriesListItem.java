/*
 * Plain holder; id starts at 0 and both strings start empty.
 */
package com.galsaza.model.ximalaya_new;

/**
 * A Ximalaya category.
 */
public class XmlyNewCategoriesListItem extends XmlyNewBaseItem {
    public long id = 0;
    public String category_name = "";
    public String cover_url_small = "";
}
