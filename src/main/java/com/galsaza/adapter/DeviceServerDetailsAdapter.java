/*
 * Lists the entries of a media server folder, holding DidlEntry objects in the ArrayAdapter's own
 * storage. It uses two view types so that containers and items are inflated and recycled from
 * separate layouts. getView routes each position by getItemViewType to the container builder or
 * the content builder, and both bind through bindEntry. Content rows load album art from the
 * item's DIDL data. They also color the title when the item's first non-blank resource URL equals
 * the selected device's DLNA track URI.
 */
package com.galsaza.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.utils.glide.GlideMgtUtil;
import com.utils.glide.ImageLoadConfig;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.DidlEntry;
import com.galsaza.qasplayer.R;

import config.ThemeColors;

import java.util.List;

import org.teleal.cling.support.model.Res;
import org.teleal.cling.support.model.item.Item;
import org.lanvalia.mediaserver.utils.DIDLContentScanner;

public class DeviceServerDetailsAdapter extends ArrayAdapter<DidlEntry> {

    private enum ViewType {
        TYPE_CONTAINER, TYPE_CONTENT
    }

    @Override
    public int getViewTypeCount() {
        // Two types matching the enum, so the list never hands a container row to content binding
        // or the reverse.
        return ViewType.values().length;
    }

    @Override
    public int getItemViewType(int position) {
        // The enum ordinal is the type id, so TYPE_CONTAINER is 0 and TYPE_CONTENT is 1; both stay
        // below getViewTypeCount.
        DidlEntry entry = getItem(position);
        if (entry.isContainer()) {
            return ViewType.TYPE_CONTAINER.ordinal();
        }
        return ViewType.TYPE_CONTENT.ordinal();
    }


    public DeviceServerDetailsAdapter(Context context, int resource) {
        super(context, resource);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DidlEntry item = getItem(position);
        // Converts the ordinal back into the enum to pick the builder.
        if (ViewType.values()[getItemViewType(position)] == ViewType.TYPE_CONTAINER) {
            return getContainerView(item, position, convertView, parent);
        }
        return getContentView(item, position, convertView, parent);
    }

    public View getContainerView(DidlEntry item, int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_media_server_detail_container, null);
            holder = new ViewHolder();
            holder.titleText = (TextView) convertView.findViewById(R.id.vsong_name);
            convertView.setTag(holder);
        } else{
            holder = (ViewHolder) convertView.getTag();
        }
        // Containers are never highlighted, so they always get the normal text color.
        holder.titleText.setTextColor(ThemeColors.textColor);
        bindEntry(item, holder);

        return convertView;
    }

    public View getContentView(DidlEntry item, int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_media_server_detail_cxt, null);
            holder = new ViewHolder();
            holder.albumArt = (ImageView) convertView.findViewById(R.id.vsong_img);
            holder.titleText = (TextView) convertView.findViewById(R.id.vsong_name);
            holder.artistText = (TextView) convertView.findViewById(R.id.vsong_singername);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The color is chosen on every bind, so a recycled row that showed the playing track
        // returns to the normal color.
        if (isCurrentTrack(item)) {
            holder.titleText.setTextColor(ThemeColors.textPlayingColor);
        }else {
            holder.titleText.setTextColor(ThemeColors.textColor);
        }
        bindEntry(item, holder);
        return convertView;
    }

    private void bindEntry(DidlEntry item, ViewHolder holder) {
        if (item.isContainer()) {
            // getTitle() is used as the display title and getCreator() as the artist line.
            holder.titleText.setText(item.asContainer().getTitle());
        } else {

            holder.titleText.setText(item.asItem().getTitle());
            holder.artistText.setText(item.asItem().getCreator());

            // Art is requested as a width_60 square from the URI that DIDLContentScanner derives
            // from the item, with the shared placeholder used while loading and on error.
            int size = WAApplication.instance.getResources().getDimensionPixelSize(R.dimen.width_60);
            ImageLoadConfig.OverrideSize overrideSize = new ImageLoadConfig.OverrideSize(size, size);
            ImageLoadConfig imgConfig = ImageLoadConfig.parseBuilder(GlideMgtUtil.defConfig).setSkipMemoryCache(false).setAsBitmap(true).setPlaceHolderResId(R.drawable.global_images).setErrorResId(R.drawable.global_images).setDiskCacheStrategy(ImageLoadConfig.DiskCache.SOURCE).setSize(overrideSize).build();
            GlideMgtUtil.loadStringRes(getContext(), holder.albumArt, DIDLContentScanner.getAlbumArtUri(item.asItem()), imgConfig, null);
        }
    }

    /**
     * Returns false when no device is selected, when asItem gives null, or when either the item
     * URL or the track URI is missing.
     */
    private boolean isCurrentTrack(DidlEntry entry) {
        DeviceItem selected = WAApplication.instance.selectedDevice;
        if (selected != null) {
            String currentURI = selected.devInfoExt.getDlnaTrackURI();
            Item item = entry.asItem();
            if (item != null) {
                // 获取第一个非空的媒体资源链接
                String itemPlayUrl = null;
                List<Res> resList = item.getResources();
                // item.getResources() must return a non-null list; an empty list gives no URL and so
                // returns false.
                for (Res res : resList) {
                    String resUrl = res.getValue();
                    if (resUrl != null && resUrl.trim().length() != 0) {
                        itemPlayUrl = resUrl;
                        break;
                    }
                }
                // An exact string comparison, so URLs that differ only in host or query text do
                // not match.
                if (itemPlayUrl != null &&
                        currentURI != null &&
                        itemPlayUrl.length() > 0 &&
                        itemPlayUrl.equals(currentURI)) {
                    return true;
                }
            }
        }
        return false;
    }


    private class ViewHolder {
        ImageView albumArt;
        TextView titleText;
        TextView artistText;

    }

}
