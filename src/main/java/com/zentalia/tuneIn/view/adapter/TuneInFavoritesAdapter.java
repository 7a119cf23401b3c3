/*
 * Lists favourite entries taken from the first section of a BrowseRootCallBack; sections after the
 * first are not shown. setData stores the response, getItemCount walks down to the first item's
 * children and returns their count, and each bind loads the child's image and shows its title and
 * subtitle. Taps and long presses on a row go to two separately set listeners, both read when the
 * gesture happens.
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

import com.zentalia.res.R;
import com.zentalia.tuneIn.bean.callback.BrowseRootCallBack;
import com.zentalia.tuneIn.utils.glide.TuneInGlideMgtUtil;
import com.zentalia.tuneIn.utils.glide.TuneInImageLoadConfig;

public class TuneInFavoritesAdapter extends RecyclerView.Adapter<TuneInFavoritesAdapter.MyViewHolder> {
    private Context context;
    private BrowseRootCallBack favoritesCallBack;
    private OnItemClickListener onItemClickListener;
    private OnItemLongClickListener onItemLongClickListener;
    private TuneInImageLoadConfig config;
    private TuneInImageLoadConfig.Builder builder;

    /**
     * Starts from the shared default config. Memory caching stays on, images are decoded as
     * bitmaps, one drawable serves as both placeholder and error image, and disk caching uses the
     * SOURCE strategy.
     */
    private void initGlideConfig() {
        // 配置图片加载
        builder = TuneInImageLoadConfig.parseBuilder(TuneInGlideMgtUtil.defConfig)
                .setSkipMemoryCache(false)//不跳过内存缓存
                .setAsBitmap(true)//只是显示bitmap图片
                .setPlaceHolderResId(R.drawable.ic_notification)
                .setErrorResId(R.drawable.ic_notification)
                .setDiskCacheStrategy(TuneInImageLoadConfig.DiskCache.SOURCE);

        config = builder.build();
    }

    public TuneInFavoritesAdapter(Context context) {
        this.context = context;
        // The config is built in the constructor, before any bind, because onBindViewHolder passes
        // it to every image load.
        initGlideConfig();
    }

    public void setData(BrowseRootCallBack favoritesCallBack) {
        this.favoritesCallBack = favoritesCallBack;
    }

    @Override
    public TuneInFavoritesAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new TuneInFavoritesAdapter.MyViewHolder(LayoutInflater.from(context).inflate(R.layout.item_browse_fllowing_child, null));
    }

    @Override
    public void onBindViewHolder(TuneInFavoritesAdapter.MyViewHolder holder, int position) {
        // Always reads from the first item. Positions run over that item's children, whose count
        // getItemCount returned.
        final BrowseRootCallBack.ItemsBean.ChildrenBean childrenBean = favoritesCallBack.getItems().get(0).getChildren().get(position);
        TuneInGlideMgtUtil.loadStringRes(context,holder.item_browse_fllowing_child_icon, childrenBean.getImage(), config, null);
        // The second text line shows the subtitle, not the description field.
        holder.item_browse_fllowing_child_des.setText(childrenBean.getSubtitle());
        holder.item_browse_fllowing_child_title.setText(childrenBean.getTitle());
        holder.item_browse_fllowing_child_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onItemClickListener != null) {
                    onItemClickListener.itemClick(childrenBean);
                }
            }
        });
        // Without a long-click listener the handler returns false, so the view handles the gesture
        // as usual.
        holder.item_browse_fllowing_child_ll.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (onItemLongClickListener != null) {
                    onItemLongClickListener.itemLongClick(childrenBean);
                    // The long press is consumed so no normal click follows on release.
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public int getItemCount() {
        // Each level is checked in order before the first item's children are read. A response
        // with no items, a null first item, or a null or empty child list gives an empty list
        // rather than an exception.
        if (favoritesCallBack == null) {
            return 0;
        }
        if (favoritesCallBack.getItems() == null || favoritesCallBack.getItems().isEmpty()) {
            return 0;
        }
        if (favoritesCallBack.getItems().get(0) == null ||  favoritesCallBack.getItems().get(0).getChildren() == null ) {
            return 0;
        }

        if (favoritesCallBack.getItems().get(0).getChildren().isEmpty() ) {
            return 0;
        }
        return favoritesCallBack.getItems().get(0).getChildren().size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        private ImageView item_browse_fllowing_child_icon;
        private LinearLayout item_browse_fllowing_child_ll;
        private TextView item_browse_fllowing_child_title;
        private TextView item_browse_fllowing_child_des;

        public MyViewHolder(View view) {
            super(view);
            item_browse_fllowing_child_icon = view.findViewById(R.id.item_browse_fllowing_child_icon);
            item_browse_fllowing_child_ll = view.findViewById(R.id.item_browse_fllowing_child_ll);
            item_browse_fllowing_child_title = view.findViewById(R.id.item_browse_fllowing_child_title);
            item_browse_fllowing_child_des = view.findViewById(R.id.item_browse_fllowing_child_des);
        }
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener onItemLongClickListener) {
        this.onItemLongClickListener = onItemLongClickListener;
    }

    /**
     * Receives the child bean of the row that was pressed and held.
     */
    public interface OnItemLongClickListener {
        void itemLongClick(BrowseRootCallBack.ItemsBean.ChildrenBean childrenBean);
    }

    public interface OnItemClickListener {
        void itemClick(BrowseRootCallBack.ItemsBean.ChildrenBean childrenBean);
    }
}
