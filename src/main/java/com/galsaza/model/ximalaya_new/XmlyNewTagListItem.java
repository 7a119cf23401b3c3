/*
 * Plain holder; kind and tag_name both start empty.
 */
package com.galsaza.model.ximalaya_new;

/**
 * A tag of a Ximalaya category.
 */
public class XmlyNewTagListItem extends XmlyNewBaseItem {
    public String kind = "";
    public String tag_name = "";
}
