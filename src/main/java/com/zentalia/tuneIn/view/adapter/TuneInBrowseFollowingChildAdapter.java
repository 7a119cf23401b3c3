/*
 * Renders the children of one browse section, using a single row layout for the whole list chosen
 * from the section's data. A first child without an image gives the no-image layout, the Gallery
 * style gives a tile, and any other case gives a standard icon row. setData must run before the
 * adapter is attached, because onCreateViewHolder reads the flag and style it sets. Binding fills
 * whichever title, description and icon views the chosen layout has, loads images with a config
 * built in the constructor, and reports taps through OnItemClickListener.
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

import androidx.recyclerview.widget.RecyclerView;

import com.zentalia.res.Res2;
import com.zentalia.tuneIn.bean.callback.BrowseRootCallBack;
import com.zentalia.tuneIn.utils.glide.TuneInGlideMgtUtil;
import com.zentalia.tuneIn.utils.glide.TuneInImageLoadConfig;

/**
 * 子级列表适配器
 */
public class TuneInBrowseFollowingChildAdapter extends RecyclerView.Adapter<TuneInBrowseFollowingChildAdapter.MyViewHolder> {


    /**
     * 上下文
     */
    private Context mContext;
    /**
     * 列表实体类
     */
    private BrowseRootCallBack.ItemsBean itemsBean;

    /**
     * Derived from TuneInGlideMgtUtil.defConfig in initGlideConfig; only the config built from it
     * is used for loading.
     */
    private TuneInImageLoadConfig.Builder builder;

    /**
     * Built once per adapter and shared by every image load.
     */
    private TuneInImageLoadConfig config;

    /**
     * item点击事件
     */
    private OnItemClickListener onItemClickListener;

    /**
     * 是否有icon
     */
    private boolean isHavIcon = true;

    /**
     * 适配子级style
     */
    private String layout_style;

    /**
     * The image config is prepared here, so it exists before any row is bound.
     */
    public TuneInBrowseFollowingChildAdapter(Context mContext) {
        this.mContext = mContext;
        initGlideConfig();
    }

    /**
     * 数据
     *
     * @param itemsBean 列表实体类
     * @param vl        子级style
     */
    public void setData(BrowseRootCallBack.ItemsBean itemsBean, String vl) {
        // Only the first child's image decides the flag. With images "a.png" then "" every row
        // uses the icon layout; with "" then "b.png" every row uses the no-icon layout. Null or
        // empty children also give false.
        this.itemsBean = itemsBean;
        if (itemsBean == null || itemsBean.getChildren() == null || itemsBean.getChildren().size() <= 0) {
            isHavIcon = false;
        } else {
            if (itemsBean.getChildren().get(0).getImage().isEmpty()) {
                isHavIcon = false;
            } else {
                isHavIcon = true;
            }
        }
        // Compared with Gallery in onCreateViewHolder; null or any other value means a standard
        // row.
        layout_style = vl;
    }

    private void initGlideConfig() {
        // Placeholder and error image are the same drawable. The memory cache stays on, images
        // load as bitmaps, and the source is cached on disk.
        builder = TuneInImageLoadConfig.parseBuilder(TuneInGlideMgtUtil.defConfig).setSkipMemoryCache(false).setAsBitmap(true).setPlaceHolderResId(Res2.DrawableRes.ic_notification).setErrorResId(Res2.DrawableRes.ic_notification).setDiskCacheStrategy(TuneInImageLoadConfig.DiskCache.SOURCE);
        config = builder.build();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        MyViewHolder myViewHolder;
        int layout;

        // The view type is ignored: one layout serves the whole adapter, chosen from the style and
        // the icon flag.
        layout = Res2.LayoutRes.item_browse_fllowing_child;
        Log.d("BrowseChildAdapter_tag", "layout_style=" + layout_style);
        if ("Gallery".equals(layout_style)) {
            layout = Res2.LayoutRes.item_fang_list;
        }
        // The no-icon check comes last, so it overrides Gallery: a Gallery section whose first
        // child has no image still uses item_browse_root.
        if (!isHavIcon) {
            // 没有icon时使用无图布局
            layout = Res2.LayoutRes.item_browse_root;
            myViewHolder = new MyViewHolder(LayoutInflater.from(mContext).inflate(layout, null));
        } else {
            myViewHolder = new MyViewHolder(LayoutInflater.from(mContext).inflate(layout, parent, false));
        }
        return myViewHolder;
    }

    /**
     * Looks up the views of all three layouts; any id the inflated layout lacks is left null.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        /**
         * icon
         */
        private ImageView item_browse_fllowing_child_icon;
        /**
         * 标题
         */
        private TextView item_browse_fllowing_child_title;
        /**
         * 没有icon的
         */
        private TextView item_browse_root_title;
        /**
         * 描述
         */
        private TextView item_browse_fllowing_child_des;
        /**
         * 跟布局
         */
        private LinearLayout item_browse_fllowing_child_ll;
        /**
         * 跟布局
         */
        private LinearLayout item_browse_root_ll;

        public MyViewHolder(View itemView) {
            super(itemView);
            item_browse_fllowing_child_icon = (ImageView) itemView.findViewById(Res2.IdRes.item_browse_fllowing_child_icon);
            item_browse_fllowing_child_ll = (LinearLayout) itemView.findViewById(Res2.IdRes.item_browse_fllowing_child_ll);
            item_browse_fllowing_child_title = (TextView) itemView.findViewById(Res2.IdRes.item_browse_fllowing_child_title);
            item_browse_fllowing_child_des = (TextView) itemView.findViewById(Res2.IdRes.item_browse_fllowing_child_des);
            item_browse_root_ll = (LinearLayout) itemView.findViewById(Res2.IdRes.item_browse_root_ll);
            item_browse_root_title = (TextView) itemView.findViewById(Res2.IdRes.item_browse_root_title);
        }
    }

    @Override
    public void onBindViewHolder(MyViewHolder myViewHolder, int i) {
        // The index comes from getItemCount, which counts the same children list.
        BrowseRootCallBack.ItemsBean.ChildrenBean childrenBean = itemsBean.getChildren().get(i);
        // Each view is null-checked because only the views present in the chosen layout were
        // found.
        if (myViewHolder.item_browse_fllowing_child_icon != null) {
            // Loads the child's image with the shared config; the placeholder shows until it
            // arrives and also on failure.
            TuneInGlideMgtUtil.loadStringRes(mContext, myViewHolder.item_browse_fllowing_child_icon, childrenBean.getImage(), config, null);
        }
        if (myViewHolder.item_browse_fllowing_child_title != null) {
            myViewHolder.item_browse_fllowing_child_title.setText(childrenBean.getTitle());
        }
        if (myViewHolder.item_browse_root_title != null) {
            myViewHolder.item_browse_root_title.setText(childrenBean.getTitle());
        }
        if (myViewHolder.item_browse_fllowing_child_des != null) {
            myViewHolder.item_browse_fllowing_child_des.setText(childrenBean.getDescription());
        }
        // Both possible root views get the same handling, so a tap reports its child whichever
        // layout is in use.
        if (myViewHolder.item_browse_fllowing_child_ll != null) {
            myViewHolder.item_browse_fllowing_child_ll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Read at tap time, which lets the outer adapter set the listener after
                    // setAdapter, as it does.
                    if (onItemClickListener != null) {
                        onItemClickListener.itemClick(childrenBean);
                    }
                }
            });
        }
        if (myViewHolder.item_browse_root_ll != null) {
            myViewHolder.item_browse_root_ll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListener != null) {
                        onItemClickListener.itemClick(childrenBean);
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // Zero rows for a null section or a null or empty child list.
        if (itemsBean == null) {
            return 0;
        }
        if (itemsBean.getChildren() == null || itemsBean.getChildren().isEmpty()) {
            return 0;
        } else {
            return itemsBean.getChildren().size();
        }
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Callback carrying the tapped child entry.
     */
    public interface OnItemClickListener {
        /**
         * 实现子级item 中的点击
         *
         * @param childrenBean 子级实体类
         */
        void itemClick(BrowseRootCallBack.ItemsBean.ChildrenBean childrenBean);
    }
}
