/*
 * Fixed set of four page kinds: home, browse, favorite and setting.
 */
package com.zentalia.tuneIn.bean;

public enum  PageType {
    HOME,
    BROWSE,
    FAVORITE,
    SETTING
}
