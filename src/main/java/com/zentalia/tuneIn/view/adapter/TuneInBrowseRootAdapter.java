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
 * Outer list of browse sections; every row shares the single child adapter created in the
 * constructor, so each bind repoints that one adapter at the current row's section.
 */
public class TuneInBrowseRootAdapter extends RecyclerView.Adapter<TuneInBrowseRootAdapter.MyViewHolder> {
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
        // Rebinding overwrites the shared child adapter's data, so with several visible rows they
        // all end up showing whichever section was bound last.
        tuneInBrowseRootChildAdapter.setData(browseRootCallBack.getItems().get(position));
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        holder.item_browse_root_p_rv.setLayoutManager(linearLayoutManager);
        holder.item_browse_root_p_rv.setAdapter(tuneInBrowseRootChildAdapter);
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

        public MyViewHolder(View view) {
            super(view);
            item_browse_root_p_rv = view.findViewById(R.id.item_browse_root_p_rv);
        }
    }

}
