/*
 * Node adapter that only swaps in the item_songlist row layout; everything else is inherited from
 * NodeItemAdapter.
 */
package com.zentalia.amazonmusic_library.view.adapter;

import android.content.Context;

import com.zentalia.amazonmusic_library.R;

public class SongListAdapter extends NodeItemAdapter {
    public SongListAdapter(Context mContext) {
        super(mContext);
    }

    @Override
    public int getFramid() {
        return R.layout.item_songlist;
    }
}
