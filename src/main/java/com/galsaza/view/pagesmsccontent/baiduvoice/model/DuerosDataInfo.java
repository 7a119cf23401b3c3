/*
 * Adds fromAddr to DataInfo. fromAddr is set through the constructor, while the inherited device
 * and frame id start empty and are assigned separately.
 */
package com.galsaza.view.pagesmsccontent.baiduvoice.model;

import com.galsaza.view.pagesmsccontent.amazon.DataInfo;

/**
 * DataInfo of the DuerOS pages, with where they were opened from: 0 the home page's menu, 1 the
 * device set-up flow.
 */
public class DuerosDataInfo extends DataInfo {
    public int fromAddr;

    public DuerosDataInfo(int fromAddr) {
        this.fromAddr = fromAddr;
    }
}
