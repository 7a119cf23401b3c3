/*
 * Renders a list of AlbumInfo rows, choosing one of three row layouts from viewDisplayType and
 * filling each row from the albums list in getView. Callers supply the list with setAlbums and
 * pick the layout and the more-button visibility with the setters. They also register item and
 * more listeners, which receive the row position and the whole list. The display type must be set
 * before rows are first inflated, because a recycled row keeps the layout and holder fields it was
 * created with. bindAlbumArtUris copies cached art URIs into the albums, and rows then load that
 * art through Glide.
 */
package com.galsaza.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.skin.SkinStrings;
import com.utils.glide.GlideMgtUtil;
import com.utils.glide.ImageLoadConfig;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumCache;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.DeviceInfoExt;
import com.galsaza.qasplayer.R;
import com.galsaza.utils.ConnectionUtils;
import com.galsaza.utils.DeviceUtils;
import com.galsaza.utils.ViewUtils2;
import config.ThemeColors;

import org.teleal.cling.model.DurationUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AlbumInfoAdapter extends SkinnedBaseAdapter {
    /**
     * Controls how getView relabels rows. TYPE_SINGER shows the artist and the song count, and
     * TYPE_SPECIAL shows the album and the artist. Any other value, including null, keeps the
     * normal track row with an active more button.
     */
    public enum DisPlayLocalType {
        TYPE_MUSIC, TYPE_SINGER, TYPE_SPECIAL, TYPE_UNKNOWN
    }

    /**
     * Picks the row layout. TYPE_LOCAL_PHONE adds album art, TYPE_TTPOD adds a duration and a
     * high-bitrate icon, and anything else inflates the third layout, which binds only the title,
     * artist and more button.
     */
    public enum ViewDisplayType {
        TYPE_LOCAL_PHONE, TYPE_TTPOD, TYPE_THIRD
    }

    public enum ViewMoreType {
        TYPE_VISIBLE, TYPE_INVISIBLE
    }

    public static interface MoreClickListener {
        void onMoreClick(int position, List<AlbumInfo> albums);
    }

    public static interface ItemClickListener {
        void onItemClick(int position, List<AlbumInfo> albums);
    }

    /**
     * setAlbums replaces this reference, so the adapter reads the caller's list directly rather
     * than a copy.
     */
    List<AlbumInfo> albums = new ArrayList<AlbumInfo>();
    Context context;
    MoreClickListener moreClickListener;
    ItemClickListener itemClickListener;

    Handler handler = new Handler();
    ViewDisplayType viewDisplayType = ViewDisplayType.TYPE_LOCAL_PHONE;
    ViewMoreType viewMoreType = ViewMoreType.TYPE_VISIBLE;

    public AlbumInfoAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        // A null list from setAlbums counts as empty, so the list shows no rows.
        return albums == null ? 0 : albums.size();
    }

    @Override
    public long getItemId(int arg0) {
        return arg0;
    }

    @Override
    public Object getItem(int arg0) {
        return arg0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup arg2) {
        ViewHolder holder = null;
        AlbumInfo album = null;
        // Only a new row picks a layout. A recycled row keeps the layout and holder from its first
        // inflation, so holder fields that belong to other layouts stay null, and the null checks
        // below choose the matching work.
        if (null == convertView) {
            holder = new ViewHolder();
            View headerView = null;
            LayoutInflater inflater = LayoutInflater.from(context);
            if (viewDisplayType == ViewDisplayType.TYPE_LOCAL_PHONE) {
                headerView = inflater.inflate(R.layout.item_msc_search, null);
                holder.albumArt = (ImageView) headerView.findViewById(R.id.vsong_img);
            } else if (viewDisplayType == ViewDisplayType.TYPE_TTPOD) {
                headerView = inflater.inflate(R.layout.item_msc_search_ttpod, null);
                holder.durationText = (TextView) headerView.findViewById(R.id.vsong_duration);
            } else {
                headerView = inflater.inflate(R.layout.item_msc_search_third, null);
            }
            holder.moreButton = (ImageView) headerView.findViewById(R.id.vmore);
            holder.artistText = (TextView) headerView.findViewById(R.id.vsong_singername);
            holder.titleText = (TextView) headerView.findViewById(R.id.vsong_name);
            holder.root = headerView;

            headerView.setTag(holder);
            ViewUtils2.setupViews((ViewGroup) headerView);
            convertView = headerView;
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        album = albums.get(position);
        holder.titleText.setText(album.title);
        String artistText = album.artist;
        // An artist of "tunein" in any letter case is replaced by the skinned TuneIn label, but
        // only while connected; otherwise the raw value is shown.
        if (artistText.equalsIgnoreCase("tunein")) {
            if (ConnectionUtils.isConnected()) {
                artistText = SkinStrings.getString("content_TuneIn");
            }
        }
        holder.artistText.setText(artistText);

        /**
         * 设置more是否可见
         */
        if (viewMoreType == ViewMoreType.TYPE_VISIBLE) {
            holder.moreButton.setVisibility(View.VISIBLE);
        } else {
            holder.moreButton.setVisibility(View.INVISIBLE);
        }

        if (viewDisplayType == ViewDisplayType.TYPE_TTPOD) {
            if (holder.titleText != null) {
                // Rows at 128 or more get the HQ icon, at its minimum size, to the right of the
                // title; 320 shows it and 96 clears it. Clearing matters because a recycled row
                // may still carry the icon.
                if (album.bitrate >= 128) {
                    Drawable defaultDraw = context.getResources().getDrawable(R.drawable.icon_music_hq);
                    defaultDraw.setBounds(0, 0, defaultDraw.getMinimumWidth(), defaultDraw.getMinimumHeight());
                    holder.titleText.setCompoundDrawables(null, null, defaultDraw, null);
                } else {
                    holder.titleText.setCompoundDrawables(null, null, null, null);
                }
            }
        }

        if (holder.albumArt != null) {
            // Art is requested as a width_100 square, with the shared placeholder image used both
            // while loading and on error.
            int size = WAApplication.instance.getResources().getDimensionPixelSize(R.dimen.width_100);
            ImageLoadConfig.OverrideSize overrideSize = new ImageLoadConfig.OverrideSize(size, size);
            ImageLoadConfig imgConfig = ImageLoadConfig.parseBuilder(GlideMgtUtil.defConfig).setSkipMemoryCache(false).setAsBitmap(true).setPlaceHolderResId(R.drawable.global_images).setErrorResId(R.drawable.global_images).setDiskCacheStrategy(ImageLoadConfig.DiskCache.SOURCE).setSize(overrideSize).build();
            GlideMgtUtil.loadStringRes(context, holder.albumArt, album.albumArtURI, imgConfig, null);
        }

        if (holder.durationText != null) {
            // The duration is divided by 1000 before formatting, so it is treated as milliseconds;
            // 185000 becomes 185 seconds.
            holder.durationText.setText(DurationUtil.formatDuration(albums.get(position).duration / 1000L));
        }

        // These two modes overwrite the title and artist text set above and disable the more
        // button without attaching a click listener.
        if (displayType == DisPlayLocalType.TYPE_SINGER) {
            holder.titleText.setText(albums.get(position).artist);
            holder.artistText.setText(albums.get(position).songCount + "");
            holder.moreButton.setImageResource(R.drawable.select_icon_menu_local_more);
            holder.moreButton.setEnabled(false);
        } else if (displayType == DisPlayLocalType.TYPE_SPECIAL) {
            holder.titleText.setText(albums.get(position).album);
            holder.artistText.setText(albums.get(position).artist);
            holder.moreButton.setImageResource(R.drawable.select_icon_menu_local_more);
            holder.moreButton.setEnabled(false);
        } else {

            // Normal rows re-enable the button and tint its icon with a selector built from the
            // theme text and pressed colors. The listener is replaced on every bind so that a
            // recycled row reports its current position.
            holder.moreButton.setEnabled(true);
            Drawable img = context.getResources().getDrawable(R.drawable.select_icon_search_more);
            Drawable selector = SkinStrings.wrapDrawable(img);
            Drawable selector2 = SkinStrings.colorSelector(ThemeColors.textColor, ThemeColors.textPressedColor);
            selector = SkinStrings.applySelector(selector, selector2);
            holder.moreButton.setImageDrawable(selector);
            holder.moreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    if (moreClickListener != null) {
                        moreClickListener.onMoreClick(position, getAlbums());
                    }
                }
            });
        }

        // Highlighting runs only when a device is selected. A row counts as playing when its
        // title, album and artist all equal the device's current AlbumInfo, and then only the
        // title color changes.
        if (WAApplication.instance.selectedDevice != null) {
            // 列表中播放中的音乐text颜色
            DeviceInfoExt info = WAApplication.instance.selectedDevice.devInfoExt;
            int textPlayingColor = ThemeColors.textPlayingColor;

            AlbumInfo selectedAlbumInfo = info.albumInfo;

            if (selectedAlbumInfo.title.equals(album.title)
                    && selectedAlbumInfo.album.equals(album.album)
                    && selectedAlbumInfo.artist.equals(album.artist)) {
                holder.titleText.setTextColor(textPlayingColor);
            } else {
                // 列表背景色
                int bgListColor = ThemeColors.listBgColor;
                holder.root.setBackgroundColor(bgListColor);
                int textColor = ThemeColors.textColor;
                holder.titleText.setTextColor(textColor);
            }
        }
        // Rebound on each call for the same recycled-position reason; the callback receives the
        // live list from getAlbums.
        holder.root.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(position, getAlbums());
                }
            }
        });

        return convertView;

    }

    public List<AlbumInfo> getAlbums() {
        return albums;
    }

    public void setAlbums(List<AlbumInfo> albums) {
        this.albums = albums;
    }

    // 将albumArtUrls的图片uri设置到albumInfo中
    Map<String, String> albumArtUrls;
    String[] albumArtKeys;

    /**
     * Run after setAlbums. It fetches the cached art map for this device id. For each album it
     * takes the text after the last slash in playUri and assigns the URI of the first key, in
     * key-set order, that contains that text. Albums with no match keep their current albumArtURI.
     * For example, a playUri ending in /abc.mp3 matches a key containing abc.mp3.
     */
    public void bindAlbumArtUris() {
        albumArtUrls = AlbumCache.getInstance().fillPlaceholders(DeviceUtils.getDeviceId(context));
        albumArtKeys = albumArtUrls.keySet().toArray(new String[]{});

        int size = this.getCount();
        for (int i = 0; i < size; i++) {
            AlbumInfo aInfo = albums.get(i);
            String playuri = aInfo.playUri;
            // lastIndexOf returns -1 when there is no slash, so the whole playUri becomes the
            // name.
            int lashIndex = playuri.lastIndexOf("/");
            String guidName = playuri.substring(lashIndex + 1);
            String guidKey = "";

            boolean hasGuidKey = false;
            for (int k = 0; k < albumArtKeys.length; k++) {
                guidKey = albumArtKeys[k];
                if (guidKey.contains(guidName)) {
                    hasGuidKey = true;
                    break;
                }
            }

            if (hasGuidKey) {
                String uri = albumArtUrls.get(guidKey);
                aInfo.albumArtURI = uri;
            }
        }
    }

    public void setMoreClickListener(MoreClickListener moreClickListener) {
        this.moreClickListener = moreClickListener;
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setViewDisplayType(ViewDisplayType viewDisplayType) {
        this.viewDisplayType = viewDisplayType;
    }

    public void setViewMoreType(ViewMoreType viewMoreType) {
        this.viewMoreType = viewMoreType;
    }

    class ViewHolder {
        ImageView albumArt;
        ImageView moreButton;
        TextView titleText;
        TextView artistText;
        TextView durationText;
        View root;
    }

    /**
     * Package-visible with no setter; while it is null, getView keeps the normal track row.
     */
    DisPlayLocalType displayType;
}
