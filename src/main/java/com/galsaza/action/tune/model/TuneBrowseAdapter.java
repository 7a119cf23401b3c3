/*
 * Backs a ListView of TuneIn entries, turning each TuneInItem into a row with a title, a cover
 * image and an optional "more" button. Callers set the mode with setType, then feed a list through
 * setItems, and getView binds a recycled or new row for each position. For TYPE_MAIN, covers come
 * from a fixed icon table indexed by row position; other modes load covers asynchronously through
 * GlideMgtUtil. "Audio" rows also show the more button, which reports taps to the registered
 * OnMoreClickListener, and highlight the entry matching the selected device's current album title.
 */
package com.galsaza.action.tune.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.skin.SkinStrings;
import com.utils.glide.BitmapLoadingListener;
import com.utils.glide.GlideMgtUtil;
import com.utils.glide.ImageLoadConfig;
import com.galsaza.app.WAApplication;
import com.galsaza.model.tunein.TuneInItem;
import com.galsaza.qasplayer.R;

import config.AppConfig;
import config.ThemeColors;

import java.util.List;

/**
 *
 * logic :TunIn内容加载流程。<br>
 *
 */


public class TuneBrowseAdapter extends BaseAdapter
{

    /**
     * The backing list is held by reference, so getView reads whatever it holds at bind time.
     */
    List<TuneInItem> items;
    Context context;
    OnMoreClickListener onMoreClickListener;
    /**
     * Filled only by setType(TYPE_MAIN); otherwise stays null and main-mode rows fall back to the
     * generic image.
     */
    int[] mainIcons = null;
    public enum TuneBroweAdapterType {TYPE_MAIN, TYPE_LINKS,TYPE_TUNE_SEARCH}
    /**
     * Defaults to TYPE_LINKS, so an adapter whose setType is never called loads covers over the
     * network.
     */
    TuneBroweAdapterType type = TuneBroweAdapterType.TYPE_LINKS;
    /**
     * Combined with AppConfig.hideMoreButton: either one hides the button on audio rows.
     */
    private boolean hideMore = false;

    /**
     * Stored as the row view's tag so a recycled row reuses its three child views without calling
     * findViewById again.
     */
    class ViewHolder {
        ImageView cover;
        TextView title;
        ImageView moreButton;
    }

    public interface OnMoreClickListener {
        void onMoreClick(int index, List<TuneInItem> items);

    }

    public void setOnMoreClickListener(OnMoreClickListener listener) {
        onMoreClickListener = listener;
    }

    public TuneBrowseAdapter(Context context) {
        this.context = context;
    }

    public List<TuneInItem> getItems() {
        return items;
    }

    public void setItems(List<TuneInItem> items) {
        this.items = items;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list yields zero rows, so the adapter can be attached before setItems is called
        // and getView is never reached.
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        View vi = convertView;
        // Only a null convertView inflates a new row; a recycled row must keep every visual
        // property reset below, since it still shows the previous item's state.
        if(convertView==null){
            holder = new ViewHolder();
            vi = LayoutInflater.from(context).inflate(R.layout.item_tune_browse, null);

            holder.cover = (ImageView)vi.findViewById(R.id.bar_cover);
            holder.title = (TextView)vi.findViewById(R.id.bar_title);
            holder.moreButton = (ImageView)vi.findViewById(R.id.vmore);

            vi.setTag(holder);
        }
        else{
            holder=(ViewHolder)convertView.getTag();
        }

        final TuneInItem item = items.get(position);
        holder.title.setText(item.title);

        vi.setBackgroundColor(ThemeColors.contentBgColor);
        holder.title.setTextColor(ThemeColors.contentTextColor);

        // Only items whose type is exactly "audio" get the more button and the now-playing
        // highlight; every other row hides the button.
        if (item.type != null && item.type.equals("audio")) {
            Drawable moreIcon = SkinStrings.tintDrawable(SkinStrings.wrapDrawable(context.getResources().getDrawable(R.drawable.select_icon_msc_preset)),
                    SkinStrings.createColorStateList(ThemeColors.contentTextColor, ThemeColors.contentPressedColor));
            if (moreIcon != null) {
                holder.moreButton.setImageDrawable(moreIcon);
            }
            if(AppConfig.hideMoreButton||hideMore)
                holder.moreButton.setVisibility(View.INVISIBLE);
            else
                holder.moreButton.setVisibility(View.VISIBLE);
            // The listener captures this call's position and receives the whole current list, so
            // the handler can look up the tapped item itself.
            holder.moreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    if (onMoreClickListener != null)
                        onMoreClickListener.onMoreClick(position, getItems());
                }
            });
            // With no selected device the colour set above stays; otherwise titles are compared
            // after trimming, so " Jazz " matches "Jazz".
            if(WAApplication.instance.selectedDevice != null){
                if (WAApplication.instance.selectedDevice.devInfoExt.getAlbumInfo().getTitle().trim().equals(item.title.trim())) {
                    holder.title.setTextColor(ThemeColors.contentHighlightColor);
                } else {
                    holder.title.setTextColor(ThemeColors.contentTextColor);
                }
            }

        } else {
            holder.moreButton.setVisibility(View.INVISIBLE);
        }

        Drawable moreIcon = SkinStrings.tintDrawable(SkinStrings.wrapDrawable(context.getResources().getDrawable(R.drawable.select_icon_msc_preset)),
                SkinStrings.createColorStateList(ThemeColors.contentTextColor, ThemeColors.contentPressedColor));
        if (moreIcon != null) {
            holder.moreButton.setImageDrawable(moreIcon);
        }

        // Reset on every bind because recycled rows may arrive in any state.
        holder.cover.setVisibility(View.VISIBLE);
        // Main mode maps rows to the seven icons by index, e.g. position 3 gets icon_tunein_02_04;
        // position 9 is past the table, so it uses a named skin drawable when the key is
        // "custom_url_key", or the generic image otherwise.
        if (type == TuneBroweAdapterType.TYPE_MAIN) {

            if (mainIcons != null) {
                if (position < mainIcons.length) {
                    holder.cover.setImageResource(mainIcons[position]);
                } else {
                    if (item.key != null && item.key.equals("custom_url_key")) {
                        Drawable tmpDr = SkinStrings.getDrawableByName(item.image);
                        if (tmpDr != null)
                            holder.cover.setImageDrawable(tmpDr);
                    } else
                        holder.cover.setImageResource(R.drawable.global_images);
                }
            } else {
                holder.cover.setImageResource(R.drawable.global_images);
            }
        } else {
                final ImageView cover = holder.cover;
            final TextView title = holder.title;
            // Tags the cover with the item being bound so the async callbacks below can tell
            // whether the row has since been rebound to another item.
            cover.setTag(R.id.bar_cover, item);

            if (item.key != null && item.key.equals("custom_url_key")) {
                Drawable tmpDr = SkinStrings.getDrawableByName(item.image);
                if (tmpDr != null)
                    cover.setImageDrawable(tmpDr);
            } else {
                // Copies the default Glide settings, keeps the memory cache, requests a Bitmap and
                // caches the source data on disk.
                ImageLoadConfig config = ImageLoadConfig.parseBuilder(GlideMgtUtil.defConfig)
                        .setSkipMemoryCache(false)
                        .setAsBitmap(true)
                        .setDiskCacheStrategy(ImageLoadConfig.DiskCache.SOURCE)
                        .build();
                cover.setVisibility(View.VISIBLE);
                // The application context is passed so the load is not tied to the hosting
                // activity.
                GlideMgtUtil.loadBitmap(context.getApplicationContext(), item.image, config, new BitmapLoadingListener() {
                    @Override
                    public void onSuccess(Bitmap resource) {
                        // Drops the result if the row was recycled for a different item while
                        // loading, so a late bitmap never lands on the wrong row.
                        if (cover.getTag(R.id.bar_cover) != item)
                            return;
                        cover.setImageBitmap(resource);
                    }

                    @Override
                    public void onError() {
                        if (cover.getTag(R.id.bar_cover) != item)
                            return;
                        // A failed load shows the generic placeholder, again only if the row still
                        // belongs to this item.
                        cover.setImageResource(R.drawable.global_images);
                    }
                });
            }
        }

        return vi;
    }

    /**
     * Call before items are shown; this does not call notifyDataSetChanged, and switching away
     * from TYPE_MAIN leaves any earlier icon table in place.
     */
    public void setType(TuneBroweAdapterType type) {
        this.type = type;
        if (type == TuneBroweAdapterType.TYPE_MAIN) {
            mainIcons = new int[]{
                    R.drawable.icon_tunein_02,
                    R.drawable.icon_tunein_02_02,
                    R.drawable.icon_tunein_02_03,
                    R.drawable.icon_tunein_02_04,
                    R.drawable.icon_tunein_02_05,
                    R.drawable.icon_tunein_02_06,
                    R.drawable.icon_tunein_02_07
            };


        }
    }


    /**
     * Takes effect only when rows are next bound, because no refresh is triggered here.
     */
    public void setHideMore(boolean hideMore) {
        this.hideMore = hideMore;
    }

}
