/*
 * Shows mode items in a RecyclerView grid, each cell with an accent-tinted icon, a label and a
 * rounded outlined background that gets a translucent fill on the selected cell. The caller
 * supplies the list with setModes, marks the selection with setSelectedPosition and registers a
 * ModeClickListener, which receives the tapped cell's layout position. Neither setter notifies the
 * adapter, so the caller must trigger a refresh itself for changes to appear.
 */
package com.galsaza.view.pagesdevcenter.iotlightsetting.adapter;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.skin.SkinStrings;
import com.galsaza.app.WAApplication;
import com.galsaza.qasplayer.R;
import com.galsaza.view.pagesdevcenter.iotlightsetting.adapter.model.ModeItem;

import config.ThemeColors;

import java.util.List;

public class ModeGridAdapter extends RecyclerView.Adapter {

    private List<ModeItem> modes;

    private ModeClickListener listener;
    /**
     * -1 means no cell is selected, because no bound position ever equals it.
     */
    private int selectedPosition = -1;
    /**
     * Built once in the constructor and shared by every selected cell, whereas the unselected
     * outline is created anew on each bind.
     */
    GradientDrawable selectedDrawable = new GradientDrawable();

    public ModeGridAdapter() {
        selectedDrawable.setShape(GradientDrawable.RECTANGLE);
        selectedDrawable.setStroke((int) WAApplication.appResources.getDimension(R.dimen.width_2),
                ThemeColors.accentColor);
        selectedDrawable.setCornerRadius((int) WAApplication.appResources.getDimension(R.dimen.width_20));
        selectedDrawable.setColor(ThemeColors.accentColor);
        // Alpha 100 out of 255 makes the accent fill and stroke translucent, so the selected cell
        // looks tinted rather than solid.
        selectedDrawable.setAlpha(100);
    }

    public void setModes(List<ModeItem> modes) {
        this.modes = modes;
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView;
        itemView = LayoutInflater.from(parent.getContext()).
                inflate(R.layout.frag_iot_light_situational_mode_item_grid, parent, false);
        return new GridViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Positions past the end and null entries are skipped, which leaves that holder showing
        // whatever it was last bound to.
        if (position > modes.size() - 1 || modes.get(position) == null) return;
        if (!(holder instanceof GridViewHolder)) return;
        GridViewHolder mHolder = (GridViewHolder) holder;

        // -100 marks a mode without an icon
        if (modes.get(position).iconResId != -100) {
            mHolder.image.setVisibility(View.VISIBLE);
            Drawable drawable = WAApplication.appResources.getDrawable(modes.get(position).iconResId);
            // Tinting can yield null, and in that case the raw icon resource is set instead.
            Drawable colorDrawable = SkinStrings.tintDrawable(drawable, ThemeColors.accentColor);
            if (colorDrawable != null) mHolder.image.setImageDrawable(colorDrawable);
            else mHolder.image.setImageResource(modes.get(position).iconResId);
        } else {
            mHolder.image.setVisibility(View.GONE);
        }

        mHolder.text.setText(modes.get(position).label);
        mHolder.text.setTextColor(ThemeColors.accentColor);

        // Both branches set a background, so a recycled holder never keeps a stale selected look.
        if (this.selectedPosition == position) {
            if (selectedDrawable != null)mHolder.background.setBackground(selectedDrawable);
            else mHolder.background.setBackground(SkinStrings.loadDrawable("iot_light_mode_background_checked"));
        } else {
            // Same shape, stroke and corners as the selected drawable but with no fill, so only
            // the outline shows.
            GradientDrawable unselectedDrawable = new GradientDrawable();
            unselectedDrawable.setShape(GradientDrawable.RECTANGLE);
            unselectedDrawable.setStroke((int) WAApplication.appResources.getDimension(R.dimen.width_2),
                    ThemeColors.accentColor);
            unselectedDrawable.setCornerRadius((int) WAApplication.appResources.getDimension(R.dimen.width_20));
            mHolder.background.setBackground(unselectedDrawable);
        }
    }

    @Override
    public int getItemCount() {
        return modes == null ? 0 : modes.size();
    }

    public void setItemClickListener(ModeClickListener listener) {
        this.listener = listener;
    }

    private class GridViewHolder extends RecyclerView.ViewHolder {

        private ImageView image;
        private TextView text;
        private RelativeLayout content;
        private RelativeLayout background;

        public GridViewHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.img_mode);
            text = (TextView) itemView.findViewById(R.id.txt_mode);
            content = (RelativeLayout) itemView.findViewById(R.id.content);
            background = (RelativeLayout) itemView.findViewById(R.id.background);
            // The position is read at click time through getLayoutPosition, so it follows the
            // holder's current place in the list rather than where it was first bound.
            itemView.setOnClickListener(v -> onItemClicked(v));
        }

        private void onItemClicked(View v) {
            if (listener != null) listener.onItemClickListener(getLayoutPosition());
        }
    }
}
