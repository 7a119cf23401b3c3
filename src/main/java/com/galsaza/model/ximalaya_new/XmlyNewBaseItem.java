package com.galsaza.model.ximalaya_new;

/**
 * Base of the items the Ximalaya open API returns; fields keep the API's own names.
 */
public class XmlyNewBaseItem {
}
