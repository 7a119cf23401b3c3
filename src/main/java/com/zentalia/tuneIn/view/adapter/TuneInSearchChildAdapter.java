/*
 * Lists the children of one ItemsBean, showing for each child an icon loaded through
 * TuneInGlideMgtUtil, a title and an optional description. Tapping a row passes that child to the
 * registered OnItemClickListener. One image config is built in the constructor and reused for
 * every bind, and setData stores the item without notifying, so the caller is responsible for
 * refreshing.
 */
package com.zentalia.tuneIn.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zentalia.res.Res2;
import com.zentalia.tuneIn.bean.callback.BrowseRootCallBack;
import com.zentalia.tuneIn.utils.glide.TuneInGlideMgtUtil;
import com.zentalia.tuneIn.utils.glide.TuneInImageLoadConfig;

public class TuneInSearchChildAdapter extends RecyclerView.Adapter<TuneInSearchChildAdapter.MyViewHolder> {

    private Context mContext;

    public TuneInSearchChildAdapter(Context mContext) {
        this.mContext = mContext;
        // The image config must exist before any bind, because onBindViewHolder passes it to every
        // image load.
        initGlideConfig();
    }

    private BrowseRootCallBack.ItemsBean itemsBean;
    private TuneInImageLoadConfig.Builder builder;
    private TuneInImageLoadConfig config;
    public void setData(BrowseRootCallBack.ItemsBean itemsBean) {
        this.itemsBean = itemsBean;
    }

    private void initGlideConfig() {
        // Starts from the shared default config, then keeps the memory cache on, loads as a
        // bitmap, uses the same drawable for both placeholder and error, and caches the source on
        // disk.
        builder = TuneInImageLoadConfig.parseBuilder(TuneInGlideMgtUtil.defConfig)
                .setSkipMemoryCache(false)
                .setAsBitmap(true)
                .setPlaceHolderResId(Res2.DrawableRes.ic_notification)
                .setErrorResId(Res2.DrawableRes.ic_notification)
                .setDiskCacheStrategy(TuneInImageLoadConfig.DiskCache.SOURCE);
        config = builder.build();
    }
    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing the parent with attachToRoot false lets the layout params from the row XML take
        // effect without adding the view yet.
        MyViewHolder myViewHolder =  new MyViewHolder(LayoutInflater.from(mContext).inflate(Res2.LayoutRes.item_browse_fllowing_child, parent, false));
        return myViewHolder;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // Safe only because getItemCount reports rows only when the children list is non-null and
        // non-empty.
        BrowseRootCallBack.ItemsBean.ChildrenBean childrenBean = itemsBean.getChildren().get(position);
        TuneInGlideMgtUtil.loadStringRes(mContext, holder.item_browse_fllowing_child_icon, childrenBean.getImage(), config, null);
        holder.item_browse_fllowing_child_title.setText(childrenBean.getTitle());
        // The description view is written only when a description exists; otherwise its text is
        // left as it was.
        if (childrenBean.getDescription() != null) {
            holder.item_browse_fllowing_child_des.setText(childrenBean.getDescription());
        }
        //子item的点击事件
        holder.item_browse_fllowing_child_ll.setOnClickListener(v -> {
            // The field is read when the row is clicked, not when it is bound, so a listener set
            // after binding still receives clicks, and a null listener means clicks are ignored.
            if (onItemClickListener != null) {
                onItemClickListener.itemClick(childrenBean);
            }
        });
    }

    @Override
    public int getItemCount() {
        // Returns 0 for a null item or a null or empty children list, otherwise the number of
        // children.
        if (itemsBean == null) {
            return 0;
        } else {
            if (itemsBean.getChildren() == null || itemsBean.getChildren().isEmpty()) {
                return 0;
            } else {
                return itemsBean.getChildren().size();
            }
        }
    }


    class MyViewHolder extends RecyclerView.ViewHolder {

        private ImageView item_browse_fllowing_child_icon;
        private LinearLayout item_browse_fllowing_child_ll;
        private TextView item_browse_fllowing_child_title;
        private TextView item_browse_fllowing_child_des;

        public MyViewHolder(View itemView) {
            super(itemView);
            item_browse_fllowing_child_icon = itemView.findViewById(Res2.IdRes.item_browse_fllowing_child_icon);

            item_browse_fllowing_child_ll = itemView.findViewById(Res2.IdRes.item_browse_fllowing_child_ll);
            item_browse_fllowing_child_title = itemView.findViewById(Res2.IdRes.item_browse_fllowing_child_title);
            item_browse_fllowing_child_des = itemView.findViewById(Res2.IdRes.item_browse_fllowing_child_des);
        }
    }

    /**
     * Null until setOnItemClickListener is called.
     */
    private OnItemClickListener onItemClickListener;

    public interface OnItemClickListener{
        void itemClick(BrowseRootCallBack.ItemsBean.ChildrenBean childrenBean);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * TuneInSearchAdapter reads this to copy one listener into every per-row child adapter it
     * creates.
     */
    public OnItemClickListener getOnItemClickListener() {
        return onItemClickListener;
    }
}
