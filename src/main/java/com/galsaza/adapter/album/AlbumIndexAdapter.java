/*
 * Binds a list of AlbumInfo entries into the same row layout as AlbumAdapter, chosen by an
 * adapter-wide mode, and adds lookup of the first row whose sort letters start with a given
 * character. getView loads art for modes 0 to 2 on every bind, fills text per mode, then replaces
 * the more-button image with a tinted icon. setMode also copies the mode into the static
 * AlbumArtUtils.albumCount, so code reading that field sees the last mode set on any instance.
 * Click handlers read the current albumList field when clicked.
 */
package com.galsaza.adapter.album;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galsaza.adapter.base.BaseListAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.DeviceInfoExt;
import com.galsaza.model.localmusic.LocalMusicAlbumInfo;
import com.galsaza.qasplayer.R;
import com.galsaza.view.pagesmsccontent.mymusic.AlbumArtUtils;
import com.galsaza.view.pagesmsccontent.mymusic.folder.MyMusicFolderState;
import com.skin.SkinStrings;
import com.utils.glide.GlideMgtUtil;
import com.utils.glide.ImageLoadConfig;
import config.ThemeColors;
import org.lanvalia.mediaserver.PhoneMediaServer;

import java.util.ArrayList;
import java.util.List;

public class AlbumIndexAdapter extends BaseListAdapter {
    private Context context = null;
    private List<AlbumInfo> albumList = new ArrayList<AlbumInfo>();
    /**
     * Mode 3 binds folder name and song count with a fixed folder icon and no art request.
     */
    private int mode = 0; //0-songs, 1-ARTISTS,2-ALBUMS, 3-FOLDER


    public AlbumIndexAdapter(Context c) {
        context = c;
    }

    public void setAlbumList(List<AlbumInfo> list) {
        this.albumList = list;
    }

    public List<AlbumInfo> getAlbumList() {
        return albumList;
    }

    /**
     * The static write is shared across instances, so the most recent setMode call wins.
     */
    public void setMode(int mode) {
        this.mode = mode;
        AlbumArtUtils.albumCount = this.mode;
    }


    /**
     * Scans from the start and returns the first index whose sort letters, uppercased, begin with
     * c; for example "beatles" gives 'B' (66) and matches c = 66. Entries with null or empty sort
     * letters are skipped, and no match or an empty list returns -1.
     */
    public int findPositionByLetter(int c) {
        for (int i = 0; i < getCount(); i++) {
            final AlbumInfo mAlbumInfo = albumList.get(i);
            String fl = mAlbumInfo.getSortLatters();
            if (!TextUtils.isEmpty(fl)) {
                char firstLetter = fl.toUpperCase().charAt(0);
                if (firstLetter == c) {
                    return i;
                }
            }
        }
        return -1;
    }

    public int getCount() {
        return (albumList == null) ? 0 : albumList.size();
    }

    /**
     * Returns the position itself, boxed, not the entry.
     */
    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * Unlike AlbumAdapter, this requests art on every bind for modes 0 to 2, with no flag to skip
     * it.
     */
    public View getView(final int position, View convertView, ViewGroup parent) {
        View carView = convertView;
        ViewHolder holder;
        if (carView == null) {
            holder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(context);
            carView = inflater.inflate(R.layout.item_local_music_folder_detail, null);
            holder.icon = (ImageView) carView.findViewById(R.id.vicon);
            holder.titleText = (TextView) carView.findViewById(R.id.vtitle);
            holder.songsText = (TextView) carView.findViewById(R.id.vsongs);
            holder.moreButton = (ImageView) carView.findViewById(R.id.vmore);
            holder.container = (RelativeLayout) carView.findViewById(R.id.relayout1);
            holder.rootView = carView;
            carView.setTag(holder);
        } else {
            holder = (ViewHolder) carView.getTag();
        }

        // Safe from a null list only because getCount reports 0 then, so getView is not called.
        final AlbumInfo mDeviceInfo = albumList.get(position);

        // The placeholder is set before the request so a recycled row does not show stale art
        // while loading.
        if (mode == 0 || mode == 1 || mode == 2) {
            holder.icon.setImageResource(getPlaceholderResId());
            // albumArtURI must not be null in modes 0 to 2, because replaceAll is called on it
            // directly. The PhoneMediaServer.port prefix is removed as in AlbumAdapter.
            String albumUrl = mDeviceInfo.albumArtURI.replaceAll("http://##:" + PhoneMediaServer.port, "");
            int width = WAApplication.instance.getResources().getDimensionPixelSize(R.dimen.width_80);
            ImageLoadConfig.OverrideSize size = new ImageLoadConfig.OverrideSize(width, width);
            ImageLoadConfig config = ImageLoadConfig.parseBuilder(GlideMgtUtil.defConfig)
                    .setSkipMemoryCache(false)
                    .setAsBitmap(true).setPlaceHolderResId(getPlaceholderResId()).setErrorResId(getPlaceholderResId())
                    .setDiskCacheStrategy(ImageLoadConfig.DiskCache.SOURCE).setSize(size)
                    .build();
            GlideMgtUtil.loadStringRes(context, holder.icon, albumUrl, config, null);
        }

        if (mode == 0) {
            holder.titleText.setText(mDeviceInfo.title);
            holder.songsText.setText(mDeviceInfo.artist);
            holder.moreButton.setImageResource(R.drawable.select_icon_search_more);
            holder.moreButton.setEnabled(true);
            // Reads albumList at click time, so the listener sees the current list, not the one
            // bound.
            holder.moreButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    if (moreListener != null) {
                        moreListener.onMoreClick(position, albumList);
                    }
                }
            });
            // With no selected device the title colour is left unchanged from the recycled row.
            if (WAApplication.instance.selectedDevice != null) {
                DeviceInfoExt mplayer = WAApplication.instance.selectedDevice.devInfoExt;
                if (mplayer.albumInfo.title.equals(mDeviceInfo.title)
                        && mplayer.albumInfo.album.equals(mDeviceInfo.album)
                        && mplayer.albumInfo.artist.equals(mDeviceInfo.artist)) {
                    holder.titleText.setTextColor(ThemeColors.highlightTextColor);
                } else {
                    holder.titleText.setTextColor(
                            ThemeColors.textColor);
                }
            }
        } else if (mode == 1) {
            // Modes 1 and 3 require LocalMusicAlbumInfo entries; this cast fails otherwise.
            LocalMusicAlbumInfo localMusic = (LocalMusicAlbumInfo) mDeviceInfo;
            holder.titleText.setText(localMusic.artist);
            String nums = "";
            // A count of 0 or 1 uses the singular string, so 1 shows as "1" plus that word and 5
            // uses the plural.
            if (mDeviceInfo.songCount <= 1) {
                nums = mDeviceInfo.songCount + " " + SkinStrings.getString("mymusic__Song");
            } else {
                nums = mDeviceInfo.songCount + " " + SkinStrings.getString("mymusic__Songs");
            }
            holder.songsText.setText(nums);
            holder.titleText.setTextColor(
                    ThemeColors.textColor);
            holder.moreButton.setImageResource(R.drawable.select_icon_menu_local_more);
            holder.moreButton.setEnabled(false);
        } else if (mode == 2) {
            holder.titleText.setText(mDeviceInfo.album);
            holder.songsText.setText(mDeviceInfo.artist);
            holder.titleText.setTextColor(
                    ThemeColors.textColor);
            holder.moreButton.setImageResource(R.drawable.select_icon_menu_local_more);
            holder.moreButton.setEnabled(false);
        } else if (mode == 3) {
            LocalMusicAlbumInfo localMusic = (LocalMusicAlbumInfo) mDeviceInfo;
            holder.titleText.setText(localMusic.folderName);
            holder.titleText.setTextColor(
                    ThemeColors.textColor);
            String nums = "";
            if (localMusic.songNum <= 1) {
                nums = localMusic.songNum + " " + SkinStrings.getString("mymusic__Song");
            } else {
                nums = localMusic.songNum + " " + SkinStrings.getString("mymusic__Songs");
            }
            holder.songsText.setText(nums);
            holder.moreButton.setImageResource(R.drawable.select_icon_menu_local_more);
            holder.moreButton.setEnabled(false);
            // Overwrites the placeholder with a fixed folder drawable; mode 3 never requests art.
            holder.icon.setImageResource(R.drawable.sourcemanage_mymusic_001);
        }
        // Runs for every mode after the branches, so the image each branch set on the more button
        // is replaced by this tinted icon, while the enabled state from the branch remains.
        Drawable drawable = WAApplication.instance.getResources().getDrawable(R.drawable.select_icon_search_more);
        drawable = SkinStrings.wrapDrawable(drawable);
        // The colour state list gives the normal text colour and the pressed colour when the
        // button is pressed.
        drawable = SkinStrings.tintDrawable(drawable,
                SkinStrings.createColorStateList(
                        ThemeColors.textColor,
                        ThemeColors.pressedTextColor
                ));
        holder.moreButton.setImageDrawable(drawable);

        // Clears MyMusicFolderState.selectedPosition before notifying, and unlike AlbumAdapter
        // passes no mode.
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyMusicFolderState.selectedPosition = -1;
                if (itemListener != null) {
                    itemListener.onItemClick(position, albumList);
                }
            }
        });
        return carView;
    }

    /**
     * Cached child views stored as the row's tag; container is looked up but not read in getView.
     */
    class ViewHolder {
        public TextView titleText = null;
        public TextView songsText = null;
        public ImageView icon;
        public ImageView moreButton;
        RelativeLayout container;
        View rootView;
    }

    /**
     * Optional; the more button does nothing when it is null.
     */
    OnMoreClickListener moreListener;

    public interface OnMoreClickListener {
        void onMoreClick(int position, List<AlbumInfo> list);
    }

    public void setMoreListener(OnMoreClickListener listener) {
        this.moreListener = listener;
    }

    /**
     * Optional; row clicks still clear the selected position when it is null.
     */
    OnItemClickListener itemListener;

    public interface OnItemClickListener {
        void onItemClick(int position, List<AlbumInfo> list);
    }

    public void setItemListener(OnItemClickListener listener) {
        this.itemListener = listener;
    }


}
