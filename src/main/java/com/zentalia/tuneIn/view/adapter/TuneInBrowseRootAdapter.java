package com.zentalia.tuneIn.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zentalia.res.R;
import com.zentalia.tuneIn.bean.callback.BrowseRootCallBack;

/**
 * Outer list of browse sections; every row holds its own child adapter, and each bind points
 * that row's adapter at the current row's section.
 */
public class TuneInBrowseRootAdapter extends RecyclerView.Adapter<TuneInBrowseRootAdapter.MyViewHolder> {
    /**
     * Holds the item click listener that each bind hands to the row's own child adapter.
     */
    public TuneInBrowseRootChildAdapter tuneInBrowseRootChildAdapter;
    private BrowseRootCallBack browseRootCallBack;
    private Context mContext;

    public TuneInBrowseRootAdapter(Context mContext) {
        this.mContext = mContext;
        tuneInBrowseRootChildAdapter = new TuneInBrowseRootChildAdapter(mContext);
    }

    /**
     * Does not call notifyDataSetChanged; the caller must refresh after replacing the data.
     */
    public void setData(BrowseRootCallBack browseRootCallBack) {
        this.browseRootCallBack = browseRootCallBack;
    }


    @Override
    public TuneInBrowseRootAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_browse_root_p, null));
    }

    @Override
    public void onBindViewHolder(TuneInBrowseRootAdapter.MyViewHolder holder, int position) {
        // Each row rebinds only its own child adapter, so visible rows keep their own sections.
        holder.childAdapter.setData(browseRootCallBack.getItems().get(position));
        holder.childAdapter.setOnItemClickListener(tuneInBrowseRootChildAdapter.getOnItemClickListener());
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        holder.item_browse_root_p_rv.setLayoutManager(linearLayoutManager);
        holder.item_browse_root_p_rv.setAdapter(holder.childAdapter);
    }

    @Override
    public int getItemCount() {
        // Null callback, null list and empty list all give zero rows, so onBindViewHolder is never
        // reached with missing data.
        if (browseRootCallBack == null) {
            return 0;
        }
        if (browseRootCallBack.getItems() == null || browseRootCallBack.getItems().isEmpty()) {
            return 0;
        }
        return browseRootCallBack.getItems().size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        private RecyclerView item_browse_root_p_rv;
        private TuneInBrowseRootChildAdapter childAdapter = new TuneInBrowseRootChildAdapter(mContext);

        public MyViewHolder(View view) {
            super(view);
            item_browse_root_p_rv = view.findViewById(R.id.item_browse_root_p_rv);
        }
    }

}
