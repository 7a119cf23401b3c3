/*
 * Shows a detail page as a list of sections, each with an optional heading and a nested vertical
 * list of its children. setData stores the response, getItemCount counts its items, and every bind
 * builds a fresh TuneInDetailContentChildAdapter for that row's section. A click on a nested row
 * goes from the child adapter's listener to the OnChildItemClickListener set here, which is read
 * only when the click happens.
 */
package com.zentalia.tuneIn.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zentalia.res.R;
import com.zentalia.tuneIn.bean.callback.BrowseRootCallBack;

public class TuneInDetailContentAdapter extends RecyclerView.Adapter<TuneInDetailContentAdapter.MyViewHolder> {
    private Context context;
    private BrowseRootCallBack contentCallBack;
    private OnChildItemClickListener onChildItemClickListener;

    public TuneInDetailContentAdapter(Context context) {
        this.context = context;
    }

    public void setData(BrowseRootCallBack contentCallBack) {
        this.contentCallBack = contentCallBack;
    }


    @Override
    public TuneInDetailContentAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(context).inflate(R.layout.item_program_detail_content, null));
    }

    @Override
    public void onBindViewHolder(TuneInDetailContentAdapter.MyViewHolder holder, int position) {
        // A new child adapter on every bind means a recycled row cannot keep showing the previous
        // section's children or layout style.
        TuneInDetailContentChildAdapter tuneInDetailContentChildAdapter = new TuneInDetailContentChildAdapter(context);
        BrowseRootCallBack.ItemsBean itemsBean = contentCallBack.getItems().get(position);
        // Only a null title hides the heading bar. An empty string still shows the bar with no
        // text.
        if (itemsBean.getTitle() == null) {
            holder.item_program_detail_content_title_ll.setVisibility(View.GONE);
        } else {
            holder.item_program_detail_content_title_ll.setVisibility(View.VISIBLE);
            holder.item_program_detail_content_title_tv.setText(itemsBean.getTitle());
        }
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        holder.item_program_detail_content_rv.setLayoutManager(linearLayoutManager);
        // setData runs before setAdapter so the child adapter already knows its layout style when
        // the nested list first asks it to create rows.
        tuneInDetailContentChildAdapter.setData(itemsBean);
        holder.item_program_detail_content_rv.setAdapter(tuneInDetailContentChildAdapter);
        // Forwarding through this adapter's field means a listener set or replaced later still
        // gets clicks from rows that are already bound.
        tuneInDetailContentChildAdapter.setOnItemClickListener(new TuneInDetailContentChildAdapter.OnItemClickListener() {
            @Override
            public void itemClick(BrowseRootCallBack.ItemsBean.ChildrenBean childrenBean) {
                if (onChildItemClickListener != null) {
                    onChildItemClickListener.onClick(childrenBean);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // Zero rows when no data is set or the item list is null or empty, so binding never reads
        // a missing list.
        if (contentCallBack == null) {
            return 0;
        }
        if (contentCallBack.getItems() == null || contentCallBack.getItems().isEmpty()) {
            return 0;
        }
        return contentCallBack.getItems().size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        private RecyclerView item_program_detail_content_rv;
        private LinearLayout item_program_detail_content_title_ll;
        private TextView item_program_detail_content_title_tv;

        public MyViewHolder(View view) {
            super(view);
            item_program_detail_content_rv = view.findViewById(R.id.item_program_detail_content_rv);
            item_program_detail_content_title_ll = view.findViewById(R.id.item_program_detail_content_title_ll);
            item_program_detail_content_title_tv = view.findViewById(R.id.item_program_detail_content_title_tv);
        }
    }

    public void setOnChildItemClickListener(OnChildItemClickListener onChildItemClickListener) {
        this.onChildItemClickListener = onChildItemClickListener;
    }

    public interface OnChildItemClickListener {
        void onClick(BrowseRootCallBack.ItemsBean.ChildrenBean childrenBean);
    }
}
