/*
 * Shows a full-width popup listing the options for one album entry: a non-selectable header with
 * artwork, title and artist, the visible option rows, and a cancel row as footer. setAlbums fills
 * the header and starts an image load whose callback stores the bitmap and sends a message to
 * imageHandler to set it. setOptionItems filters the rows and hands them to the adapter. Clicks on
 * option rows go to OnOptionItemClickListener with the header offset removed, and the cancel row
 * calls OnCancelListener and closes the popup.
 */
package com.galsaza.view.dlg;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.skin.SkinStrings;
import com.utils.glide.BitmapLoadingListener;
import com.utils.glide.GlideMgtUtil;
import com.utils.glide.ImageLoadConfig;
import com.galsaza.action.log.AppLogger;
import com.galsaza.adapter.SongOptionAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.SongOptionItem;
import com.galsaza.model.newiheartradio.model.IHeartRadioAlbumInfo;
import com.galsaza.qasplayer.R;

import config.ThemeColors;

import java.util.ArrayList;
import java.util.List;

public class SongOptionsPopup extends PopupWindow {
    private Context context = null;
    private View contentView = null;
    /**
     * setAlbums stores this list even when its index check fails, and stores selectedIndex
     * alongside it.
     */
    public List<AlbumInfo> albums;

    public int selectedIndex;
    private ImageView iconView = null;
    private TextView titleView = null;
    private TextView artistView = null;
    private ListView listView = null;
    private View cancelView = null;
    /**
     * Last loaded artwork, written in the load callback and read by imageHandler.
     */
    private Bitmap albumBitmap = null;
    /**
     * Image shown while loading, and whenever the handler finds no bitmap; setAlbums chooses it by
     * album type.
     */
    int placeholderResId;


    private TextView cancelText;

    /**
     * Bound to the looper of the thread that constructs the popup, so the icon is set on that
     * thread whatever thread the load callback uses; any message, whatever its what value,
     * refreshes the icon.
     */
    protected Handler imageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (albumBitmap != null) {
                AppLogger.log("MUZO-UI", "iamge != null");
                iconView.setImageBitmap(albumBitmap);
            } else {
                AppLogger.log("MUZO-UI", "iamge == null");
                iconView.setImageResource(placeholderResId);
            }
        }
    };

    public SongOptionsPopup(Context context) {
        super(context);
        this.context = context;

        contentView = LayoutInflater.from(context).inflate(R.layout.dlg_song_options, null);

        setContentView(contentView);

        // initHeader must run before initListeners, because initListeners attaches to the listView
        // that initHeader finds.
        initHeader();

        initListeners();

        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setOutsideTouchable(false);

        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(ThemeColors.contentBgColor));

        setAnimationStyle(R.style.dlg_favorite_anim_style);
    }

    /**
     * Replaces the default Cancel text that initHeader sets.
     */
    public void setCancelText(String emptyText) {
        if (cancelText != null) {
            cancelText.setText(emptyText);
        }
    }

    public void setAlbums(List<AlbumInfo> albums, int index) {
        this.albums = albums;
        this.selectedIndex = index;
        // Example: with three albums, index 3 stores the list and the index but leaves the header
        // as it was.
        if (albums == null || albums.size() == 0) {
            return;
        }
        if (index >= albums.size()) {
            return;
        }
        titleView.setText(albums.get(index).title);
        artistView.setText(albums.get(index).artist);

        if (iconView == null) {
            return;
        }

        // IHeartRadio entries get their own placeholder, while the load config still shows
        // global_images during loading and on error.
        if (albums.get(index) instanceof IHeartRadioAlbumInfo) {
            placeholderResId = R.drawable.iheart_artwork;
        } else {
            placeholderResId = R.drawable.global_images;
        }
        iconView.setImageResource(placeholderResId);
        // The request is sized to a square of the width_80 dimension in pixels, and may use the
        // memory cache and the source disk cache.
        int iconSize = WAApplication.instance.getResources().getDimensionPixelSize(R.dimen.width_80);

        ImageLoadConfig.OverrideSize size = new ImageLoadConfig.OverrideSize(iconSize, iconSize);
        ImageLoadConfig config = ImageLoadConfig.parseBuilder(GlideMgtUtil.defConfig)
                .setSkipMemoryCache(false).setAsBitmap(true).setPlaceHolderResId(R.drawable.global_images)
                .setErrorResId(R.drawable.global_images).setDiskCacheStrategy(ImageLoadConfig.DiskCache.SOURCE)
                .setSize(size).build();
        GlideMgtUtil.loadBitmap(context, albums.get(index).albumArtURI, config, new BitmapLoadingListener() {
            @Override
            public void onSuccess(Bitmap bm) {
                albumBitmap = bm;
                // The message moves work to imageHandler's thread before the view is touched;
                // onError leaves the placeholder in place.
                imageHandler.sendEmptyMessage(0);
            }

            @Override
            public void onError() {
            }
        });
    }

    /**
     * Only items whose bVisible flag is set reach the adapter, in their original order; for
     * example, five items with two hidden give three rows.
     */
    public void setOptionItems(List<SongOptionItem> items) {
        List<SongOptionItem> list = new ArrayList<SongOptionItem>();
        for (SongOptionItem item : items) {
            if (item.bVisible)
                list.add(item);
        }
        updateOptions(list);
    }

    private void initHeader() {
        listView = (ListView) contentView.findViewById(R.id.vlist);

        View headerView = LayoutInflater.from(context).inflate(R.layout.item_option_header_info, null);
        iconView = (ImageView) headerView.findViewById(R.id.vicon);
        titleView = (TextView) headerView.findViewById(R.id.vtitle);
        artistView = (TextView) headerView.findViewById(R.id.vname);

        titleView.setTextColor(ThemeColors.textColor);

        headerView.setBackgroundColor(ThemeColors.contentBgColor);
        headerView.setClickable(false);
        // Adding the header with isSelectable false keeps it from being chosen. Header and footer
        // are added before setAdapter, so the list wraps the adapter in a HeaderViewListAdapter.
        listView.addHeaderView(headerView, null, false);

        cancelView = LayoutInflater.from(context).inflate(R.layout.item_cancel_layout, null);
        cancelText = (TextView) cancelView.findViewById(R.id.vtitle);
        cancelText.setText(SkinStrings.getString("content_Cancel"));
        cancelText.setEnabled(false);
        cancelText.setTextColor(ThemeColors.textColor);
        cancelText.setBackgroundColor(ThemeColors.contentBgColor);
        listView.addFooterView(cancelView);
        listView.setAdapter(createAdapter());
    }

    private void initListeners() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SongOptionAdapter adapter = getAdapter();

                if (adapter == null)
                    return;

                // The cancel footer is matched by view rather than position, because its position
                // depends on the option count.
                if (view == cancelView) {
                    if (cancelListener != null) {
                        cancelListener.onCancel();
                    }

                    dismiss();
                    return;
                }

                if (itemClickListener != null) {
                    // Position 0 is the header, so list position 1 maps to option index 0.
                    if (position > 0) {
                        itemClickListener.onOptionClick(position - 1, adapter.getOptions());
                    }
                }
            }
        });
    }

    private SongOptionAdapter createAdapter() {
        return new SongOptionAdapter(context);
    }

    /**
     * Unwraps the HeaderViewListAdapter that ListView builds when headers or footers exist,
     * returning the SongOptionAdapter from createAdapter.
     */
    private SongOptionAdapter getAdapter() {
        if (listView == null)
            return null;

        if (listView.getAdapter() instanceof HeaderViewListAdapter) {
            return (SongOptionAdapter) ((HeaderViewListAdapter) listView.getAdapter()).getWrappedAdapter();
        } else {
            return (SongOptionAdapter) listView.getAdapter();
        }
    }

    private void updateOptions(List<SongOptionItem> items) {
        SongOptionAdapter adapter = getAdapter();
        if (adapter == null)
            return;

        adapter.setOptions(items);
        adapter.notifyDataSetChanged();
    }

    public interface OnOptionItemClickListener {
        void onOptionClick(int position, List<SongOptionItem> items);
    }

    public interface OnCancelListener {
        void onCancel();
    }

    OnCancelListener cancelListener = null;
    OnOptionItemClickListener itemClickListener = null;

    public void setCancelListener(OnCancelListener listener) {
        this.cancelListener = listener;
    }

    public void setItemClickListener(OnOptionItemClickListener listener) {
        this.itemClickListener = listener;
    }

}
