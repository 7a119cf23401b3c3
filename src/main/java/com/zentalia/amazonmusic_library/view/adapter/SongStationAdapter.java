/*
 * Node adapter that inflates the same item_songset layout as SongSetAdapter, so its rows look the
 * same; all other behaviour is inherited.
 */
package com.zentalia.amazonmusic_library.view.adapter;

import android.content.Context;

import com.zentalia.amazonmusic_library.R;

public class SongStationAdapter extends NodeItemAdapter {
    public SongStationAdapter(Context mContext) {
        super(mContext);
    }

    @Override
    public int getFramid() {
        return R.layout.item_songset;
    }
}
