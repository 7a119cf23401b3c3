/*
 * Plain holder; province_code starts at 0 and province_name starts empty.
 */
package com.galsaza.model.ximalaya_new;

/**
 * A province of the Ximalaya live radio directory.
 */
public class XmlyNewZhiboItemInfo extends XmlyNewBaseItem {
    public int province_code = 0;
    public String province_name = "";
}
