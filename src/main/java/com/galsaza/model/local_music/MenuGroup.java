/*
 * Plain data holder; items begins as an empty mutable list, so callers append to it without a null
 * check.
 */
package com.galsaza.model.local_music;

import java.util.ArrayList;
import java.util.List;

/**
 * A titled group of music source items in the local menu. Type 0 is the settings group; any
 * other value is a menu group.
 */
public class MenuGroup {
    public int type;
    public String title;
    public List<MainItem> items = new ArrayList<MainItem>();
}
