/*
 * RecyclerView adapter for search history rows in which the final item is drawn and handled as a
 * clear row rather than a history entry. Each bind rebuilds the text's layout params and the icon
 * visibility for the branch it takes, so recycled views switch cleanly between the two row styles.
 * All taps go to one OnItemClickListener: onClick with the entry's searchKey for ordinary rows,
 * and onClearClick for the last row. The list is held as given, so changes the caller makes to it
 * appear after the adapter is notified.
 */
package com.zentalia.amazonmusic_library.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zentalia.amazonmusic_library.R;
import com.zentalia.amazonmusic_library.bean.PrimeMusicSearchHistoryItem;

import java.util.List;

public class SearchAdapter extends RecyclerView.Adapter<SearchAdapter.MyViewHolder> {
    /**
     * Stored as passed, not copied; getItemCount tolerates null and then reports no rows.
     */
    private List<PrimeMusicSearchHistoryItem> searchHistoryItems;
    private Context  mContext;
    public SearchAdapter(Context mContext,List<PrimeMusicSearchHistoryItem> searchHistoryItems) {
        this.searchHistoryItems = searchHistoryItems;
        this.mContext=mContext;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Inflated against the parent without attaching it, so the row gets layout params suited
        // to the RecyclerView.
        return new MyViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_search_history, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(final MyViewHolder myViewHolder, int i) {
          final PrimeMusicSearchHistoryItem historyItem=searchHistoryItems.get(i);
          myViewHolder.item_search_history_txt.setText(historyItem.searchKey);
        // Example: with three items, positions 0 and 1 are history rows and position 2 is the
        // clear row. The last item's searchKey is still shown as that row's text.
        if (i==searchHistoryItems.size()-1){
            // Centred text with both icons hidden is what marks the clear row.
            RelativeLayout.LayoutParams layoutParams=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule( RelativeLayout.CENTER_IN_PARENT);
            myViewHolder.item_search_history_txt.setLayoutParams(layoutParams
            );
            myViewHolder.item_search_history_icon.setVisibility(View.GONE);
            myViewHolder.item_search_made_icon.setVisibility(View.GONE);
            myViewHolder.item_search_ll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListener!=null){
                        onItemClickListener.onClearClick();
                    }
                }
            });
        }else{
            // New params on every bind replace any centring left over from a recycled clear row;
            // the text sits to the right of the history icon and is centred vertically.
            RelativeLayout.LayoutParams layoutParams=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule( RelativeLayout.RIGHT_OF,R.id.item_search_history_icon);
            layoutParams.addRule( RelativeLayout.CENTER_VERTICAL);
            // The left margin comes from the width_20 dimension resource, truncated to whole
            // pixels by the cast.
            layoutParams.setMargins((int) mContext.getResources().getDimension(R.dimen.width_20),0,0,0);
            myViewHolder.item_search_history_txt.setLayoutParams(layoutParams
            );
            myViewHolder.item_search_history_icon.setVisibility(View.VISIBLE);
            myViewHolder.item_search_made_icon.setVisibility(View.VISIBLE);
            myViewHolder.item_search_ll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                     if (onItemClickListener!=null){
                         onItemClickListener.onClick(historyItem.searchKey);
                     }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return searchHistoryItems==null?0:searchHistoryItems.size();
    }
    class MyViewHolder extends RecyclerView.ViewHolder {
        public ImageView item_search_history_icon,item_search_made_icon;
        public TextView  item_search_history_txt;
        public LinearLayout item_search_ll;
        public MyViewHolder(View itemView) {
            super(itemView);
            item_search_history_txt=(TextView)itemView.findViewById(R.id.item_search_history_txt);
            item_search_history_icon=(ImageView)itemView.findViewById(R.id.item_search_history_icon);
            item_search_made_icon=(ImageView)itemView.findViewById(R.id.item_search_made_icon);
            item_search_ll=(LinearLayout) itemView.findViewById(R.id.item_search_ll);
        }
    }
    public interface OnItemClickListener{
        void onClick(String searckKey);
        void onClearClick();
    }
    /**
     * Null until set; both click paths check it, so taps made before registration do nothing.
     */
    private OnItemClickListener  onItemClickListener;
    public void setOnItemClickListener(OnItemClickListener onItemClickListener){
        this.onItemClickListener=onItemClickListener;
    }
}
