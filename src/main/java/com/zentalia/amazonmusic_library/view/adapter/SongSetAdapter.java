/*
 * Node adapter that only supplies the item_songset row layout; binding, icons and click handling
 * are inherited.
 */
package com.zentalia.amazonmusic_library.view.adapter;

import android.content.Context;

import com.zentalia.amazonmusic_library.R;

public class SongSetAdapter extends NodeItemAdapter {
    public SongSetAdapter(Context mContext) {
        super(mContext);
    }

    @Override
    public int getFramid() {
        return R.layout.item_songset;
    }
}
