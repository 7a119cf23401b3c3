/*
 * Lists the children of one browse section as clickable title rows. setData stores the section,
 * getItemCount counts its children, and onBindViewHolder writes each child's title and wires its
 * row to the stored OnItemClickListener. The listener can be set and read back, so another adapter
 * can copy the same handler onto further instances of this class.
 */
package com.zentalia.tuneIn.view.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zentalia.res.R;
import com.zentalia.tuneIn.bean.callback.BrowseRootCallBack;

public class TuneInBrowseRootChildAdapter extends RecyclerView.Adapter<TuneInBrowseRootChildAdapter.MyViewHolder> {
    private BrowseRootCallBack.ItemsBean itemsBean;
    private Context mContext;
    private OnItemClickListener onItemClickListener;

    public TuneInBrowseRootChildAdapter(Context context) {
        this.mContext = context;
    }

    public void setData(BrowseRootCallBack.ItemsBean itemsBean) {
        this.itemsBean = itemsBean;
    }

    @Override
    public TuneInBrowseRootChildAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_browse_root, null));
    }

    @Override
    public void onBindViewHolder(TuneInBrowseRootChildAdapter.MyViewHolder holder, int position) {
        // position indexes the section's children directly. It stays in range because getItemCount
        // reports exactly the size of that list.
        BrowseRootCallBack.ItemsBean.ChildrenBean childrenBean = itemsBean.getChildren().get(position);
        Log.d("RootChildAdapter",""+childrenBean.getTitle());
        holder.item_browse_root_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener field is read when the click happens, not when the row is bound, so
                // a listener set after binding still gets clicks. With no listener set, the tap
                // does nothing.
                if (onItemClickListener != null) {
                    onItemClickListener.itemClick(childrenBean);
                }
            }
        });
        holder.item_browse_root_title.setText(childrenBean.getTitle());
    }

    @Override
    public int getItemCount() {
        // Gives zero rows for a missing section or a null or empty child list, so onBindViewHolder
        // is never asked to read a list that is not there.
        if (itemsBean == null) {
            return 0;
        }
        if (itemsBean.getChildren() == null || itemsBean.getChildren().isEmpty()) {
            return 0;
        }
        return itemsBean.getChildren().size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView item_browse_root_title;
        private LinearLayout item_browse_root_ll;

        public MyViewHolder(View view) {
            super(view);
            item_browse_root_title = view.findViewById(R.id.item_browse_root_title);
            item_browse_root_ll = view.findViewById(R.id.item_browse_root_ll);
        }
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Returns the current listener, or null if none was set, so callers can hand the same handler
     * to other instances.
     */
    public OnItemClickListener getOnItemClickListener() {
        return onItemClickListener;
    }

    /**
     * Receives the child bean of the row that was tapped.
     */
    public interface OnItemClickListener {
        void itemClick(BrowseRootCallBack.ItemsBean.ChildrenBean childrenBean);
    }
}
