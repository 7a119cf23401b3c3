/*
 * Mutable data for one mode entry; the grid adapter hides the icon when iconResId is -100.
 */
package com.galsaza.view.pagesdevcenter.iotlightsetting.adapter.model;

public class ModeItem {

    public int iconResId = 0;
    public String label = "";
    public int sortOrder;

}
