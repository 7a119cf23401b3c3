/*
 * Shows the children of one section as rows, picking one of two row layouts from the first child's
 * presentation layout. setData stores the section and records that layout name, and
 * onCreateViewHolder inflates the tile layout when the name is "OnDemandTile" and the plain layout
 * otherwise. onBindViewHolder fills only the views the holder found, checking each for null, so
 * one holder class serves both layouts. Tile rows can expand a hidden content area, and the
 * expanded flag lives on each child bean so it survives rebinding and recycling.
 */
package com.zentalia.tuneIn.view.adapter;

import android.annotation.SuppressLint;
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
import com.zentalia.tuneIn.utils.TuneInToolUtils;
import com.zentalia.tuneIn.utils.glide.TuneInGlideMgtUtil;
import com.zentalia.tuneIn.utils.glide.TuneInImageLoadConfig;

import java.util.HashMap;
import java.util.Map;

public class TuneInDetailContentChildAdapter extends RecyclerView.Adapter<TuneInDetailContentChildAdapter.MyViewHolder> {
    private BrowseRootCallBack.ItemsBean itemsBean;
    private Context context;
    private OnItemClickListener onItemClickListener;
    private TuneInImageLoadConfig config;
    private TuneInImageLoadConfig.Builder builder;
    /**
     * Starts as an empty string, so rows use the plain layout until setData finds a layout name.
     */
    private String layout_style = "";
    @SuppressLint("UseSparseArrays")
    private Map<Integer, Boolean> clickmoremap = new HashMap<>();

    public TuneInDetailContentChildAdapter(Context context) {
        this.context = context;
        // Builds the image options once per adapter, and every bind reuses the same config object.
        initGlideConfig();
    }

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

    public void setData(BrowseRootCallBack.ItemsBean itemsBean) {
        this.itemsBean = itemsBean;
        // Each link of the chain is checked so that a section with no children, or whose first
        // child has no presentation or layout, returns early instead of throwing. In that case
        // layout_style keeps its earlier value, which is "" at first and selects the plain layout.
        if (itemsBean == null ||
                itemsBean.getChildren() == null ||
                itemsBean.getChildren().isEmpty() ||
                itemsBean.getChildren().get(0) == null ||
                itemsBean.getChildren().get(0).getPresentation() == null ||
                itemsBean.getChildren().get(0).getPresentation().getLayout() == null)
            return;
        // Only the first child is read, and the whole section is laid out in that one style.
        layout_style = itemsBean.getChildren().get(0).getPresentation().getLayout();
    }


    @Override
    public TuneInDetailContentChildAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The check reads adapter-wide state, so all rows of one adapter share a layout. For
        // example, a first child with layout "OnDemandTile" makes every row a tile, even children
        // whose own layout differs.
        int id = layout_style.equals("OnDemandTile") ? R.layout.item_ondemandtile : R.layout.item_tunein_detail_content_child;
        final TuneInDetailContentChildAdapter.MyViewHolder myViewHolder = new TuneInDetailContentChildAdapter.MyViewHolder(LayoutInflater.from(context).inflate(id, null));
        clickmoremap.put(viewType, true);
        return myViewHolder;
    }

    @Override
    public void onBindViewHolder(final TuneInDetailContentChildAdapter.MyViewHolder myViewHolder, int position) {
        // position indexes the children list, whose size getItemCount reported.
        final BrowseRootCallBack.ItemsBean.ChildrenBean childrenBean = itemsBean.getChildren().get(position);
        if (myViewHolder.item_detail_content_child_icon != null) {
            TuneInGlideMgtUtil.loadStringRes(context, myViewHolder.item_detail_content_child_icon, childrenBean.getImage(), config, null);
        }
        if (myViewHolder.item_detail_content_child_title != null) {
            myViewHolder.item_detail_content_child_title.setText(childrenBean.getTitle());
        }
        if (myViewHolder.item_detail_content_child_des != null) {
            myViewHolder.item_detail_content_child_des.setText(childrenBean.getDescription());
        }
        if (myViewHolder.item_detail_content_child_ll != null) {
            myViewHolder.item_detail_content_child_ll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (onItemClickListener != null) {
                        onItemClickListener.itemClick(childrenBean);
                    }
                }
            });
        }

        // Date and time are written only when the child has a play action with a start time;
        // otherwise those texts are left untouched. Both texts come from the same start-time
        // string through TuneInToolUtils.
        if (childrenBean.getActions() != null && childrenBean.getActions().getPlay() != null && childrenBean.getActions().getPlay().getStartTime() != null) {
            String str = childrenBean.getActions().getPlay().getStartTime();
            if (myViewHolder.ondemandtile_date != null) {
                myViewHolder.ondemandtile_date.setText(TuneInToolUtils.getData(str));
            }
            if (myViewHolder.ondemandtile_time != null) {
                myViewHolder.ondemandtile_time.setText(TuneInToolUtils.getTime(str));
            }
        }
        if (myViewHolder.ondemandtile_look_more != null) {
            myViewHolder.ondemandtile_look_more.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The toggle flips the bean's flag and the views together. The full refresh
                    // then rebinds every row so each one redraws from its own bean's flag.
                    setMoreContentVisable(childrenBean, myViewHolder);
                    notifyDataSetChanged();
                }
            });
        }
        if (myViewHolder.ondemandtile_look_more_iv != null && myViewHolder.ondemandtile_more_content_ll != null) {
            // Rebinding reapplies the expanded state from the bean, so a recycled holder never
            // keeps another child's expansion. For example, expand row 2 and scroll away: when row
            // 2 binds again, isShowMore is true and its content is still shown.
            if (childrenBean.isShowMore()) {
                myViewHolder.ondemandtile_look_more_iv.setImageResource(R.drawable.tunein_tital_more_s_n);
                myViewHolder.ondemandtile_more_content_ll.setVisibility(View.VISIBLE);
            } else {
                myViewHolder.ondemandtile_look_more_iv.setImageResource(R.drawable.tunein_tital_more_s_d);
                myViewHolder.ondemandtile_more_content_ll.setVisibility(View.GONE);
            }

        }


    }

    /**
     * Does nothing when either toggle view is absent, as can happen in the plain layout. Otherwise
     * it inverts showMore and swaps the arrow icon and content visibility to match.
     */
    private void setMoreContentVisable(BrowseRootCallBack.ItemsBean.ChildrenBean childrenBean, MyViewHolder myViewHolder) {
        if (myViewHolder.ondemandtile_look_more_iv != null && myViewHolder.ondemandtile_more_content_ll != null) {
            if (!childrenBean.isShowMore()) {
                myViewHolder.ondemandtile_look_more_iv.setImageResource(R.drawable.tunein_tital_more_s_n);
                myViewHolder.ondemandtile_more_content_ll.setVisibility(View.VISIBLE);
                childrenBean.setShowMore(true);
            } else {
                myViewHolder.ondemandtile_look_more_iv.setImageResource(R.drawable.tunein_tital_more_s_d);
                myViewHolder.ondemandtile_more_content_ll.setVisibility(View.GONE);
                childrenBean.setShowMore(false);
            }

        }
    }

    @Override
    public int getItemCount() {
        // Zero rows for a null section or a null or empty child list, which are the cases
        // onBindViewHolder could not index into.
        if (itemsBean == null) {
            return 0;
        }
        if (itemsBean.getChildren() == null || itemsBean.getChildren().isEmpty()) {
            return 0;
        }
        return itemsBean.getChildren().size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        private ImageView item_detail_content_child_icon;
        private TextView item_detail_content_child_title;
        private TextView item_detail_content_child_des;
        private LinearLayout item_detail_content_child_ll;
        private TextView ondemandtile_date;
        private LinearLayout ondemandtile_look_more;
        private ImageView ondemandtile_look_more_iv;
        private TextView ondemandtile_look_more_tv;
        private TextView ondemandtile_time;
        private LinearLayout ondemandtile_more_content_ll;

        /**
         * One holder class serves both layouts. Any id that the inflated layout does not contain
         * leaves its field null, and the bind checks for that.
         */
        public MyViewHolder(View view) {
            super(view);
            item_detail_content_child_icon = view.findViewById(R.id.item_detail_content_child_icon);
            item_detail_content_child_title = view.findViewById(R.id.item_detail_content_child_title);
            item_detail_content_child_des = view.findViewById(R.id.item_detail_content_child_des);
            item_detail_content_child_ll = view.findViewById(R.id.item_detail_content_child_ll);
            ondemandtile_date = view.findViewById(R.id.ondemandtile_date);
            ondemandtile_look_more = view.findViewById(R.id.ondemandtile_look_more);
            ondemandtile_look_more_iv = view.findViewById(R.id.ondemandtile_look_more_iv);
            ondemandtile_look_more_tv = view.findViewById(R.id.ondemandtile_look_more_tv);
            ondemandtile_time = view.findViewById(R.id.ondemandtile_time);
            ondemandtile_more_content_ll = view.findViewById(R.id.ondemandtile_more_content_ll);
        }
    }

    /**
     * The listener is read at click time, so it may be set before or after the rows are bound.
     */
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        void itemClick(BrowseRootCallBack.ItemsBean.ChildrenBean childrenBean);
    }

}
