/*
 * Shows the sections of a browse result as a list in which each row is a header bar plus its own
 * nested RecyclerView of children. setData stores the BrowseRootCallBack, getItemCount reads its
 * items list, and onBindViewHolder builds a fresh TuneInBrowseFollowingChildAdapter for each bound
 * row, using horizontal scrolling only for the Gallery layout. A tap on a header that has a
 * container navigation goes to OnContainerNavigationClickListener, and a tap inside a nested list
 * is relayed to OnChildItemClickListener.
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

/**
 * tunein浏览fllowing 适配器
 */
public class TuneInBrowseFollowingAdapter extends RecyclerView.Adapter<TuneInBrowseFollowingAdapter.MyViewHolder> {
    /**
     * 上下文
     */
    private Context mContext;

    /**
     * 请求下来的list 父类
     */
    private BrowseRootCallBack fllowingCallBack;

    /**
     * item点击事件
     */
    private OnChildItemClickListener onChildItemClickListener;

    /**
     * (container)回调父布局item的点击回调
     */
    private OnContainerNavigationClickListener onContainerNavigationClickListener;

    /**
     * The context inflates rows and is passed to every child adapter.
     */
    public TuneInBrowseFollowingAdapter(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * 数据
     *
     * @param fllowingCallBack 数据
     */
    public void setData(BrowseRootCallBack fllowingCallBack) {
        // Only stores the reference. No notify call is made here, so rows already shown change
        // only when the caller triggers a refresh.
        this.fllowingCallBack = fllowingCallBack;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        // Every row uses the same layout, so the view type argument is ignored.
        View inflate = LayoutInflater.from(mContext).inflate(Res2.LayoutRes.item_browse_fllowing, null, false);
        MyViewHolder myViewHolder = new MyViewHolder(inflate);
        return myViewHolder;
    }

    /**
     * Holds the header bar (title and arrow) and the nested list of one section.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        /**
         * 列表
         */
        private RecyclerView item_browse_fllowing_title_rv;
        /**
         * 标题
         */
        private LinearLayout item_browse_fllowing_title_ll;
        /**
         * 标题
         */
        private TextView item_browse_fllowing_title_tv;
        /**
         * 箭头
         */
        private ImageView item_browse_fllowing_title_iv;

        public MyViewHolder(View itemView) {
            super(itemView);
            item_browse_fllowing_title_rv = (RecyclerView) itemView.findViewById(Res2.IdRes.item_browse_fllowing_title_rv);
            item_browse_fllowing_title_ll = (LinearLayout) itemView.findViewById(Res2.IdRes.item_browse_fllowing_title_ll);
            item_browse_fllowing_title_tv = (TextView) itemView.findViewById(Res2.IdRes.item_browse_fllowing_title_tv);
            item_browse_fllowing_title_iv = (ImageView) itemView.findViewById(Res2.IdRes.item_browse_fllowing_title_iv);
        }
    }

    @Override
    public void onBindViewHolder(MyViewHolder myViewHolder, int i) {
        // The position indexes straight into getItems, which getItemCount has checked is non-null
        // and non-empty.
        BrowseRootCallBack.ItemsBean itemsBean = fllowingCallBack.getItems().get(i);

        Log.d("FollowingAdapter", "itemsBean.getTitle()=" + itemsBean.getTitle());
        // A new child adapter is made on every bind, so a recycled row never keeps another
        // section's children or layout style.
        TuneInBrowseFollowingChildAdapter browseFollowingChildAdapter = new TuneInBrowseFollowingChildAdapter(mContext);

        // A null title hides the whole header bar. Its click listener is then left as it was, but
        // a GONE view receives no taps.
        if (itemsBean.getTitle() != null) {
            myViewHolder.item_browse_fllowing_title_ll.setVisibility(View.VISIBLE);
            myViewHolder.item_browse_fllowing_title_tv.setText(itemsBean.getTitle());

            // The click listener is set only when a container navigation exists. Otherwise it is
            // cleared, so a recycled row does not keep the listener from an earlier item.
            if (itemsBean.getContainerNavigation() != null) {
                myViewHolder.item_browse_fllowing_title_ll.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The listener is read at tap time, so it may be set after rows are bound.
                        if (onContainerNavigationClickListener != null) {
                            onContainerNavigationClickListener.onClick(itemsBean.getContainerNavigation());
                        }
                    }
                });
                // The arrow shows only when tapping the header leads somewhere.
                myViewHolder.item_browse_fllowing_title_iv.setVisibility(View.VISIBLE);
            } else {
                myViewHolder.item_browse_fllowing_title_ll.setOnClickListener(null);
                myViewHolder.item_browse_fllowing_title_iv.setVisibility(View.GONE);
            }
        } else {
            myViewHolder.item_browse_fllowing_title_ll.setVisibility(View.GONE);
        }

        // Stays empty without a presentation and becomes null if getLayout returns null. In both
        // cases the child adapter treats it as non-Gallery.
        String layout = "";

        // "Gallery" 横向展示,其他纵向
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);

        if (itemsBean.getPresentation() != null) {
            layout = itemsBean.getPresentation().getLayout();
            if (layout != null) {
                // An exact, case-sensitive match. Gallery scrolls sideways; any other value, or a
                // missing presentation or layout, scrolls vertically.
                if (layout.equals("Gallery")) {
                    linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                } else {
                    linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                }
            } else {
                linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            }
        } else {
            linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        }

        myViewHolder.item_browse_fllowing_title_rv.setLayoutManager(linearLayoutManager);
        // setData comes before setAdapter so that the child's first onCreateViewHolder already
        // sees the layout style and icon flag.
        browseFollowingChildAdapter.setData(itemsBean, layout);
        myViewHolder.item_browse_fllowing_title_rv.setAdapter(browseFollowingChildAdapter);
        // A child tap is forwarded only if an outer listener is set at the moment of the tap.
        browseFollowingChildAdapter.setOnItemClickListener(new TuneInBrowseFollowingChildAdapter.OnItemClickListener() {
            @Override
            public void itemClick(BrowseRootCallBack.ItemsBean.ChildrenBean childrenBean) {
                if (onChildItemClickListener != null) {
                    onChildItemClickListener.onitemClick(childrenBean);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // Null data, a null item list or an empty one all give zero rows, so onBindViewHolder
        // never runs without items.
        if (fllowingCallBack == null) {
            return 0;
        }
        if (fllowingCallBack.getItems() == null || fllowingCallBack.getItems().isEmpty()) {
            return 0;
        } else {
            return fllowingCallBack.getItems().size();
        }
    }

    /**
     * (container)父布局item 点击监听
     *
     * @param onContainerNavigationClickListener 父布局item 点击监听
     */
    public void setOnContainerNavigationClickListener(OnContainerNavigationClickListener onContainerNavigationClickListener) {
        // Read at tap time, so setting it late still affects rows already bound.
        this.onContainerNavigationClickListener = onContainerNavigationClickListener;
    }

    /**
     * 子级item 点击监听
     *
     * @param onChildItemClickListener 子级item 点击监听
     */
    public void setOnChildItemClickListener(OnChildItemClickListener onChildItemClickListener) {
        // Also read at tap time by every nested list.
        this.onChildItemClickListener = onChildItemClickListener;
    }

    /**
     * (container)回调父布局item的点击回调
     */
    public interface OnContainerNavigationClickListener {
        /**
         * 父布局item 的点击
         */
        void onClick(BrowseRootCallBack.ItemsBean.ContainerNavigation containerNavigation);
    }

    /**
     * Receives the child entry tapped inside any section's nested list.
     */
    public interface OnChildItemClickListener {
        /**
         * 实现子级item 中的点击
         *
         * @param childrenBean 子级实体类
         */
        void onitemClick(BrowseRootCallBack.ItemsBean.ChildrenBean childrenBean);
    }
}
