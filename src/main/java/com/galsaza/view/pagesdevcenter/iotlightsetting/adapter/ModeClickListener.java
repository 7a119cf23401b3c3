/*
 * Callback that the mode adapters invoke with the tapped item's layout position.
 */
package com.galsaza.view.pagesdevcenter.iotlightsetting.adapter;

public interface ModeClickListener {
    void onItemClickListener(int position);
}
