/*
 * Shows a vertical list of sections, one row for each item of a BrowseRootCallBack, where each row
 * has an optional title header and its own nested RecyclerView listing that item's children. Data
 * comes in through setData, which only stores the reference, so the caller must notify the adapter
 * afterwards. Clicks are not handled here: the listener placed on the public followingChildAdapter
 * is copied into each row's freshly built child adapter at bind time, so it should be set before
 * rows are bound.
 */
package com.zentalia.tuneIn.view.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zentalia.res.Res2;
import com.zentalia.tuneIn.bean.callback.BrowseRootCallBack;

public class TuneInSearchAdapter extends RecyclerView.Adapter<TuneInSearchAdapter.MyViewHolder> {
    private BrowseRootCallBack fllowingCallBack;
    private Context mContext;

    public TuneInSearchAdapter(Context context) {
        this.mContext = context;
        // Holds the item click listener that each bind hands to the row's own child adapter.
        followingChildAdapter = new TuneInSearchChildAdapter(context);
    }

    public TuneInSearchChildAdapter followingChildAdapter;

    /**
     * Replaces the backing data without notifying; getItemCount and onBindViewHolder read this
     * reference directly.
     */
    public void setData(BrowseRootCallBack callBack) {
        this.fllowingCallBack = callBack;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with a null parent means the root layout params from the XML are not applied
        // to the row.
        MyViewHolder myViewHolder = new MyViewHolder(LayoutInflater.from(mContext).inflate(Res2.LayoutRes.item_browse_fllowing, null, false));
        return myViewHolder;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // getItemCount returns a positive count only when getItems is non-null and non-empty, so
        // the list can be indexed directly here.
        BrowseRootCallBack.ItemsBean itemsBean = fllowingCallBack.getItems().get(position);
        Log.d("FollowingAdapter", "itemsBean.getTitle()=" + itemsBean.getTitle());
        // A null title hides the whole header; when the header is shown, its icon is always hidden
        // and only the text is used.
        if (itemsBean.getTitle() != null) {
            holder.item_browse_fllowing_title_ll.setVisibility(View.VISIBLE);
            holder.item_browse_fllowing_title_iv.setVisibility(View.GONE);
            holder.item_browse_fllowing_title_tv.setText(itemsBean.getTitle());
        } else {
            holder.item_browse_fllowing_title_ll.setVisibility(View.GONE);
        }
        // Default child layout params are forced to full width and wrapped height, so the nested
        // child rows stretch across the section.
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext){
            @Override
            public RecyclerView.LayoutParams generateDefaultLayoutParams() {
                return new RecyclerView.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        };
        // A new child adapter is built on every bind, so a recycled row drops its previous adapter
        // and data.
        TuneInSearchChildAdapter childAdapter = new TuneInSearchChildAdapter(mContext);
        childAdapter.setData(itemsBean);
        // The listener is read at bind time; rows that are already bound keep the listener that
        // was current when they were bound.
        childAdapter.setOnItemClickListener(followingChildAdapter.getOnItemClickListener());
        holder.item_browse_fllowing_title_rv.setLayoutManager(layoutManager);
        holder.item_browse_fllowing_title_rv.setAdapter(childAdapter);
    }

    @Override
    public int getItemCount() {
        // Returns 0 for null data or a null or empty item list, otherwise the item count; with 3
        // items there are 3 section rows.
        if (fllowingCallBack == null) {
            return 0;
        } else {
            if (fllowingCallBack.getItems() == null || fllowingCallBack.getItems().isEmpty()) {
                return 0;
            } else {
                return fllowingCallBack.getItems().size();
            }
        }
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        private ImageView item_browse_fllowing_title_iv;
        private TextView item_browse_fllowing_title_tv;
        private LinearLayout item_browse_fllowing_title_ll;
        private RecyclerView item_browse_fllowing_title_rv;


        public MyViewHolder(View itemView) {
            super(itemView);
            item_browse_fllowing_title_rv = itemView.findViewById(Res2.IdRes.item_browse_fllowing_title_rv);
            item_browse_fllowing_title_ll = itemView.findViewById(Res2.IdRes.item_browse_fllowing_title_ll);
            item_browse_fllowing_title_tv = itemView.findViewById(Res2.IdRes.item_browse_fllowing_title_tv);
            item_browse_fllowing_title_iv = itemView.findViewById(Res2.IdRes.item_browse_fllowing_title_iv);
        }
    }
}
