/*
 * Node adapter whose only change is inflating the item_listnode row layout; binding and clicks
 * come from NodeItemAdapter.
 */
package com.zentalia.amazonmusic_library.view.adapter;

import android.content.Context;

import com.zentalia.amazonmusic_library.R;

public class ListNodeItemAdapter extends NodeItemAdapter{
    public ListNodeItemAdapter(Context mContext) {
        super(mContext);
    }

    @Override
    public int  getFramid(){
        return R.layout.item_listnode;
    }
}
