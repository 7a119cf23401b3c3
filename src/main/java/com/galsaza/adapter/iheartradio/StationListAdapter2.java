/*
 * RecyclerView adapter for a saved-stations list that mixes section labels with station rows. Each
 * StationListItem carries a viewType. Types 0 and 2 become label rows titled from SkinStrings, and
 * every other type becomes a station row. A station row shows the item's title and artist, with
 * the literal text "null" shown as empty, and loads artwork from its favorite or recent matcher,
 * which also decides the highlight. Row taps go to deleteListener and like-button taps go to
 * itemClickListener. setItemClickListener and setDeleteListener assign these fields crosswise.
 */
package com.galsaza.adapter.iheartradio;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.skin.SkinStrings;
import com.utils.glide.GlideMgtUtil;
import com.utils.glide.ImageLoadConfig;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.newiheartradio.model.AbstractStationMatcher;
import com.galsaza.model.newiheartradio.model.IHeartRadioAlbumInfo;
import com.galsaza.model.newiheartradio.model.StationListItem;
import com.galsaza.qasplayer.R;

import config.ThemeColors;

import java.util.List;

public class StationListAdapter2 extends RecyclerView.Adapter<StationListAdapter2.MyStationHolder> {
    public interface StationClickListener<T>{
        void onStationClick(T station);
    }

    public interface StationLongClickListener<T>{
        void onStationLongClick(T station);
    }

    /**
     * Its type is StationLongClickListener, but it fires when the like button is tapped. It is set
     * through setDeleteListener.
     */
    public StationLongClickListener itemClickListener;
    /**
     * Its type is StationClickListener, and it fires when the whole row is tapped. It is set
     * through setItemClickListener.
     */
    public StationClickListener deleteListener;

    /**
     * Once set, this list is not replaced; setStations copies later lists into it.
     */
    private List<StationListItem> stations;

    private Context context = null;

    @Override
    public void onBindViewHolder(@NonNull MyStationHolder holder, int position) {
        bindStation(holder, position);
    }

    @Override
    public void onBindViewHolder(@NonNull MyStationHolder holder, int position, List payloads) {
        // bindStationWithPayload calls RecyclerView.Adapter's default, which forwards to the
        // two-argument onBindViewHolder. A partial update therefore rebinds the whole row.
        bindStationWithPayload(holder, position, payloads);
    }

    @Override
    public MyStationHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    /**
     * The first non-null list is kept by reference. Later calls with a different list clear it and
     * copy the new items in, so the caller's first list changes too. Passing null while a list is held throws. No
     * refresh is issued here; callers must notify the adapter.
     */
    public void setStations(List<StationListItem> stations) {
        if (this.stations == null) {
            this.stations = stations;
        } else if (this.stations != stations) {
            this.stations.clear();
            this.stations.addAll(stations);
        }

    }

    public StationListAdapter2(Context context){
        this.context = context;
    }

    /**
     * Any type other than 0 or 2, including the -1 that getItemViewType returns for a missing row,
     * gets the station layout.
     */
    public MyStationHolder createHolder(@NonNull ViewGroup parent, int viewType){
        // view types 0 and 2 are the section labels
        if (viewType == 0 || viewType == 2)
        {
            // Inflated without a parent; RecyclerView attaches the holder's view itself.
            return new MyStationHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_iheartradio_mystation_label, null));
        }

        return new MyStationHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_iheartradio_mystation, null));
    }

    /**
     * No bounds or null check is made; index must lie in 0 to getItemCount() - 1.
     */
    public StationListItem getStation(int index){
        return stations.get(index);
    }

    @Override
    public int getItemViewType(int position) {
        // -1 marks a missing list or an out-of-range position instead of throwing.
        if (stations == null) {
            return -1;
        }else if (position >= stations.size()) {
            return -1;
        }

        return stations.get(position).viewType;
    }

    public void bindStationWithPayload(@NonNull MyStationHolder holder, int position, List<Object> payloads){
        super.onBindViewHolder(holder, position, payloads);
    }

    public void bindStation(@NonNull MyStationHolder holder, int position){
        // The type is read again from the list, so a label row is decided by its item's viewType,
        // not by the holder's layout.
        int type = getItemViewType(position);
        switch (type){
            case 0:{
                holder.titleView.setText(SkinStrings.getString("iheartradio_Favorite_Stations"));
                break;
            }
            case 2:{
                holder.titleView.setText(SkinStrings.getString("iheartradio_Recent_Stations"));
                break;
            }
            // Any type besides 0 and 2 reaches this branch. station.item must be an
            // IHeartRadioAlbumInfo, or the cast below throws ClassCastException.
            default:{
                final StationListItem station = stations.get(position);
                String title = station.item.title;
                // Both title and artist must be non-null. A value that is exactly the text "null"
                // becomes "", and any other value is shown as-is.
                holder.titleView.setText(title.equals("null") ? "" : title);
                String desc = station.item.artist;
                holder.artistView.setText(desc.equals("null") ? "" : desc);
                holder.likeButton.setVisibility(hideLikeButton ? View.INVISIBLE : View.VISIBLE);

                AbstractStationMatcher abstractStationMatcher = null;
                IHeartRadioAlbumInfo iHeartRadioAlbumInfo = ((IHeartRadioAlbumInfo)station.item);

                // FavoriteItem is preferred over RecentItem. If both are null, the icon and title
                // color keep whatever the reused holder last showed.
                if (iHeartRadioAlbumInfo.FavoriteItem != null) abstractStationMatcher = iHeartRadioAlbumInfo.FavoriteItem;
                else if (iHeartRadioAlbumInfo.RecentItem != null) abstractStationMatcher = iHeartRadioAlbumInfo.RecentItem;

                if (abstractStationMatcher != null) {
                    // The matcher's description string is used as the image URL.
                    loadImage(holder.iconView, abstractStationMatcher.getDescription());
                    holder.titleView.setTextColor(abstractStationMatcher.isCurrentStation() ? ThemeColors.highlightTextColor : ThemeColors.primaryTextColor);
                }

                // Row taps call deleteListener with the bound station, which is captured per bind.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (deleteListener != null) deleteListener.onStationClick(station);
                    }
                });

                // Like-button taps call itemClickListener; both listeners are read at tap time.
                holder.likeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (itemClickListener != null) itemClickListener.onStationLongClick(station);
                    }
                });
            }
        }
    }

    @Override
    public int getItemCount() {
        return stations == null ? 0 : stations.size();
    }

    /**
     * Uses the constructor's context directly and makes no activity check, unlike the base
     * adapters' loadImage.
     */
    protected void loadImage(ImageView imageView, String url){
        ImageLoadConfig config = ImageLoadConfig.parseBuilder(GlideMgtUtil.defConfig)
                .setDiskCacheStrategy(ImageLoadConfig.DiskCache.ALL)
                .setPlaceHolderResId(R.drawable.global_album_default)
                .setErrorResId(R.drawable.global_album_default)
                .build();
        GlideMgtUtil.loadStringRes(context, imageView, url,  config, null);
    }

    /**
     * Read only for station rows in bindStation; change it before binding or notify the adapter
     * afterwards.
     */
    protected boolean hideLikeButton = false;
    public void setHideLikeButton(boolean hideLikeButton) {
        this.hideLikeButton = hideLikeButton;
    }

    /**
     * Stores the listener in deleteListener, which bindStation calls on row taps.
     */
    public void setItemClickListener(StationClickListener clickListener){
        deleteListener = clickListener;
    }

    /**
     * Stores the listener in itemClickListener, which bindStation calls on like-button taps.
     */
    public void setDeleteListener(StationLongClickListener deleteListener){
        itemClickListener = deleteListener;
    }

    /**
     * Looks up every view in both layouts. findViewById gives null for ids the inflated layout
     * lacks, and bindStation touches only titleView for label rows.
     */
    public static class MyStationHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        TextView artistView;
        ImageView iconView;
        ImageView likeButton;

        public MyStationHolder(@NonNull View itemView) {
            super(itemView);

            titleView = itemView.findViewById(R.id.vtitle);
            artistView = itemView.findViewById(R.id.vdesc);
            iconView = itemView.findViewById(R.id.vicon);
            likeButton = itemView.findViewById(R.id.add2like);
        }
    }
}
