/*
 * Lists media server folder entries with two view types, building containers and items from
 * separate layouts and binding both in bindEntry. It also forwards taps: a row tap goes to the
 * RowClickListener and a tap on an item's more button goes to the MoreClickListener, each
 * receiving the position and the DidlEntry. The playing item is found by comparing
 * DIDLContentScanner's first resource URL with the selected device's DLNA track URI, and its title
 * takes the playing color.
 */
package com.galsaza.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.skin.SkinStrings;
import com.utils.glide.GlideMgtUtil;
import com.utils.glide.ImageLoadConfig;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.DidlEntry;
import com.galsaza.qasplayer.R;

import config.ThemeColors;

import org.lanvalia.mediaserver.utils.DIDLContentScanner;

public class DeviceServerDetailsMultiXAdapter extends ArrayAdapter<DidlEntry> {

    private enum ViewType {
        TYPE_CONTAINER, TYPE_CONTENT
    }

    @Override
    public int getViewTypeCount() {
        return ViewType.values().length;
    }

    @Override
    public int getItemViewType(int position) {
        // The ordinal serves as the view type id, 0 for containers and 1 for items, matching
        // getViewTypeCount.
        DidlEntry entry = getItem(position);
        if (entry.isContainer()) {
            return ViewType.TYPE_CONTAINER.ordinal();
        }
        return ViewType.TYPE_CONTENT.ordinal();
    }


    public DeviceServerDetailsMultiXAdapter(Context context, int resource) {
        super(context, resource);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DidlEntry item = getItem(position);
        // getView converts the ordinal back to the enum, so getContentView is only reached here
        // for non-container entries.
        if (ViewType.values()[getItemViewType(position)] == ViewType.TYPE_CONTAINER) {
            return getContainerView(item, position, convertView, parent);
        }
        return getContentView(item, position, convertView, parent);
    }

    public View getContainerView(final DidlEntry item, final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_media_server_detail_container, null);
            holder = new ViewHolder();
            holder.titleText = (TextView) convertView.findViewById(R.id.vsong_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.titleText.setTextColor(ThemeColors.textColor);
        bindEntry(item, holder);

        // The listener is copied to a final local at bind time, so a later setRowClickListener
        // only affects rows bound after it is set.
        if (rowClickListener != null) {
            final RowClickListener boundRowClickListener = rowClickListener;
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    boundRowClickListener.onRowClick(position, item);
                }
            });
        }

        return convertView;
    }

    public View getContentView(final DidlEntry item, final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_media_server_detail_cxt, null);
            holder = new ViewHolder();
            holder.moreButton = (ImageView) convertView.findViewById(R.id.vmore);
            holder.albumArt = (ImageView) convertView.findViewById(R.id.vsong_img);
            holder.titleText = (TextView) convertView.findViewById(R.id.vsong_name);
            holder.artistText = (TextView) convertView.findViewById(R.id.vsong_singername);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The color is chosen on every bind so a recycled row that was playing loses the
        // highlight.
        if (isCurrentTrack(item)) {
            holder.titleText.setTextColor(ThemeColors.textPlayingColor);
        } else {
            holder.titleText.setTextColor(ThemeColors.textColor);
        }
        bindEntry(item, holder);

        // Layouts without a vmore view leave moreButton null, so no listener is attached. Because
        // the listener reads moreClickListener only when tapped, that listener can be set at any
        // time.
        if (holder.moreButton != null) {
            holder.moreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    if (moreClickListener != null) {
                        moreClickListener.onMoreClick(position, item);
                    }
                }
            });
        }

        if (rowClickListener != null) {
            final RowClickListener boundRowClickListener = rowClickListener;
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    boundRowClickListener.onRowClick(position, item);
                }
            });
        }

        return convertView;
    }

    private void bindEntry(DidlEntry item, ViewHolder holder) {
        if (item.isContainer()) {
            // Container holders never look up the more button, so it is null for them and this
            // branch is skipped.
            if (holder.moreButton != null) {
                holder.moreButton.setVisibility(View.GONE);
            }
            holder.titleText.setText(item.asContainer().getTitle());
        } else {
            if (holder.moreButton != null) {
                holder.moreButton.setVisibility(View.VISIBLE);
                // 菜单
                Drawable icon_menu_default = WAApplication.instance.getResources().getDrawable(R.drawable.select_icon_search_more);
                Drawable icon_menu_default_processed = SkinStrings.wrapDrawable(icon_menu_default);

                Drawable icon_menu_playing = SkinStrings.colorSelector(ThemeColors.textColor, ThemeColors.textPressedColor);
                Drawable icon_more_play_selector = SkinStrings.applySelector(icon_menu_default_processed, icon_menu_playing);
                holder.moreButton.setImageDrawable(icon_more_play_selector);
                holder.moreButton.setEnabled(true);
            }

            holder.titleText.setText(item.asItem().getTitle());

            String artist = DIDLContentScanner.getPropertyValue(item.asItem(), DIDLContentScanner.ENUMNASMEDIAINFOTYPE.ARTIST);
            String album = DIDLContentScanner.getPropertyValue(item.asItem(), DIDLContentScanner.ENUMNASMEDIAINFOTYPE.ALBULM);
            // The album is appended after a hyphen only when it is non-empty: artist A with album
            // B gives A-B, and with an empty or null album the result is just A.
            String artistText = artist + (TextUtils.isEmpty(album) ? "" : "-" + album);
            holder.artistText.setText(artistText);

            // Art is requested as a width_60 square, with the shared placeholder used while
            // loading and on error.
            int size = WAApplication.instance.getResources().getDimensionPixelSize(R.dimen.width_60);
            ImageLoadConfig.OverrideSize overrideSize = new ImageLoadConfig.OverrideSize(size, size);
            ImageLoadConfig imgConfig = ImageLoadConfig.parseBuilder(GlideMgtUtil.defConfig).setSkipMemoryCache(false).setAsBitmap(true).setPlaceHolderResId(R.drawable.global_images).setErrorResId(R.drawable.global_images).setDiskCacheStrategy(ImageLoadConfig.DiskCache.SOURCE).setSize(overrideSize).build();
            GlideMgtUtil.loadStringRes(getContext(), holder.albumArt, DIDLContentScanner.getAlbumArtUri(item.asItem()), imgConfig, null);
        }
    }

    private boolean isCurrentTrack(DidlEntry entry) {
        DeviceItem selected = WAApplication.instance.selectedDevice;
        if (selected != null) {
            String currentURI = selected.devInfoExt.getDlnaTrackURI();
            // Returns true only when a device is selected and this first resource URL is non-empty
            // and exactly equal to the device's track URI.
            String currentPlayUrl = DIDLContentScanner.getFirstResourceUrl(entry.asItem());
            if (currentPlayUrl != null &&
                    currentURI != null &&
                    currentPlayUrl.length() > 0 &&
                    currentPlayUrl.equals(currentURI)) {
                return true;
            }
        }
        return false;
    }


    private class ViewHolder {
        ImageView albumArt;
        TextView titleText;
        TextView artistText;
        ImageView moreButton;
    }

    /**
     * Read when the button is tapped, not when the row is bound.
     */
    MoreClickListener moreClickListener;
    public static interface MoreClickListener {
        void onMoreClick(int position, DidlEntry entry);
    }
    public void setMoreClickListener(MoreClickListener moreClickListener) {
        this.moreClickListener = moreClickListener;
    }

    /**
     * Public and read at bind time; rows bound while it is null get no row listener from this
     * adapter.
     */
    public RowClickListener rowClickListener = null;
    public static interface RowClickListener {
        void onRowClick(int position, DidlEntry entry);
    }
    public void setRowClickListener(RowClickListener clickListener) {
        this.rowClickListener = clickListener;
    }

}
