/*
 * Binds a list of AlbumInfo entries into rows of one shared layout, with an adapter-wide mode
 * choosing which fields fill the title and subtitle, which placeholder drawable shows, and whether
 * the more button works. getView reuses rows through a ViewHolder tag, sets text and colours for
 * the mode, then asks GlideMgtUtil to load album art unless artLoaded is set. Row and more-button
 * clicks forward the position and list to listeners registered through the setters. In mode 0 the
 * title is highlighted when the selected device's current track matches the row's title, album and
 * artist.
 */
package com.galsaza.adapter.album;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galsaza.adapter.base.BaseListAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.DeviceInfoExt;
import com.galsaza.model.localmusic.LocalMusicAlbumInfo;
import com.galsaza.qasplayer.R;
import com.galsaza.utils.StringUtils2;
import com.galsaza.view.pagesmsccontent.mymusic.search.MyMusicPlayState;
import com.skin.SkinStrings;
import com.utils.glide.GlideMgtUtil;
import com.utils.glide.ImageLoadConfig;
import com.views.view.images.roundimage.RoundImageView;
import config.ThemeColors;
import org.lanvalia.mediaserver.PhoneMediaServer;

import java.util.ArrayList;
import java.util.List;

public class AlbumAdapter extends BaseListAdapter {
    private Context context = null;
    private List<AlbumInfo> albumList = new ArrayList<AlbumInfo>();
    /**
     * Any value outside 0 to 3 binds no text, keeps the track placeholder and still loads art into
     * the square icon.
     */
    private int mode = 0; //0-songs, 1-ARTISTS,2-ALBUMS, 3-FOLDER
    /**
     * Cleared by setAlbumList; while true, getView skips the art request and rows keep only the
     * placeholder set earlier in the bind.
     */
    public boolean artLoaded = false;

    public AlbumAdapter(Context c) {
        context = c;
    }

    /**
     * Keeps the given list itself rather than a copy, and resets artLoaded so the next binds
     * request art again; it does not refresh the view.
     */
    public void setAlbumList(List<AlbumInfo> list) {
        this.artLoaded = false;
        this.albumList = list;
    }

    public List<AlbumInfo> getAlbumList() {
        return albumList;
    }


    public void setMode(int mode) {
        this.mode = mode;
    }

    /** Whether the rows show their more button; on by default. */
    private boolean moreVisible = true;

    public void setMoreVisible(boolean visible) {
        this.moreVisible = visible;
    }

    /**
     * A null list counts as empty, so the list view never asks getView for a row.
     */
    public int getCount() {
        return (albumList == null) ? 0 : albumList.size();
    }

    /**
     * Returns the position boxed as an Integer, not the AlbumInfo; a null list or a negative
     * position gives null.
     */
    public Object getItem(int position) {
        return (albumList == null || position < 0 || position > getCount()) ? null : position;
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * Builds or recycles a row, binds the entry at position for the current mode, then attaches
     * click handling; the steps run in that order so the art request sees the placeholder already
     * set.
     */
    public View getView(final int position, View convertView, ViewGroup parent) {
        View carView = convertView;
        ViewHolder holder = null;
        // Captured once, so both click handlers pass the list as it was at bind time even if
        // setAlbumList later swaps it.
        final List<AlbumInfo> list = albumList;
        if (carView == null) {
            holder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(context);
            carView = inflater.inflate(R.layout.item_local_music_folder_detail, null);
            holder.catalogText = (TextView) carView.findViewById(R.id.tv_catalog);
            holder.icon = (ImageView) carView.findViewById(R.id.vicon);
            holder.roundIcon = (RoundImageView) carView.findViewById(R.id.vicon1);
            holder.titleText = (TextView) carView.findViewById(R.id.vtitle);
            holder.songsText = (TextView) carView.findViewById(R.id.vsongs);
            holder.moreButton = (ImageView) carView.findViewById(R.id.vmore);
            holder.rootView = carView;
            carView.setTag(holder);
        } else {
            holder = (ViewHolder) carView.getTag();
        }

        // The null return is reached only for a null or empty list, where getCount is 0.
        if (list != null && list.size() > 0) {
            final AlbumInfo mDeviceInfo = list.get(position);
            // Reset on every bind because a recycled row may have been shown with the round icon
            // in mode 1.
            holder.icon.setVisibility(View.VISIBLE);
            holder.roundIcon.setVisibility(View.INVISIBLE);
            holder.icon.setImageResource(getPlaceholderResId());
            holder.moreButton.setVisibility(moreVisible ? View.VISIBLE : View.GONE);
            if (mode == 0) {
                holder.titleText.setText(mDeviceInfo.title);
                holder.songsText.setText(mDeviceInfo.artist);
                holder.moreButton.setImageResource(R.drawable.select_icon_search_more);
                holder.moreButton.setEnabled(true);
                // Set only in mode 0; in other modes the button is disabled, so a listener left on
                // a recycled row does not fire.
                holder.moreButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        if (moreClickListener != null) {
                            moreClickListener.onItemMoreClick(position, list);
                        }
                    }
                });
                int playingTitleColor = ThemeColors.highlightTextColor;
                // Without a selected device the colour is not set, and a recycled row keeps
                // whatever colour it last had.
                if (WAApplication.instance.selectedDevice != null) {
                    DeviceInfoExt mplayer = WAApplication.instance.selectedDevice.devInfoExt;
                    if (mplayer.albumInfo.title.equals(mDeviceInfo.title)
                            && mplayer.albumInfo.album.equals(mDeviceInfo.album)
                            && mplayer.albumInfo.artist.equals(mDeviceInfo.artist)) {
                        holder.titleText.setTextColor(playingTitleColor);
                    } else {
                        holder.titleText.setTextColor(
                                ThemeColors.textColor);
                    }
                }

            } else if (mode == 1) {
                // Modes 1 and 3 require every entry to be a LocalMusicAlbumInfo, or this cast
                // throws ClassCastException.
                LocalMusicAlbumInfo localMusic = (LocalMusicAlbumInfo) mDeviceInfo;
                holder.icon.setVisibility(View.INVISIBLE);
                holder.roundIcon.setVisibility(View.VISIBLE);
                holder.roundIcon.setImageResource(getPlaceholderResId());
                holder.titleText.setText(localMusic.artist);
                // Shows the bare count, for example 12, with no word after it.
                holder.songsText.setText("" + mDeviceInfo.songCount);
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
                // One or zero takes the singular string, so 0 shows as the number 0 plus the
                // singular word; 2 uses the plural.
                if (localMusic.songNum <= 1) {
                    nums = localMusic.songNum + " " + SkinStrings.getString("search__Song");
                } else {
                    nums = localMusic.songNum + " " + SkinStrings.getString("search__Songs");
                }
                holder.songsText.setText(nums);
                holder.moreButton.setImageResource(R.drawable.select_icon_menu_local_more);
                holder.moreButton.setEnabled(false);
                holder.icon.setImageResource(getPlaceholderResId());
            }

            // Sets both placeholders first so a recycled row never shows the previous entry's art
            // while the new request loads.
            if (!artLoaded) {
                holder.icon.setImageResource(getPlaceholderResId());
                holder.roundIcon.setImageResource(getPlaceholderResId());
                String albumURI = "";
                if (!StringUtils2.isEmpty(mDeviceInfo.albumArtURI)) {
                    // Removes the host-and-port prefix built from PhoneMediaServer.port, leaving the
                    // rest of the URI to pass to the image loader. An empty or null art URI passes an
                    // empty string instead.
                    albumURI = mDeviceInfo.albumArtURI.replaceAll("http://##:" + PhoneMediaServer.port, "");
                }
                // The same pixel size is used for width and height, giving a square override for
                // the decoded bitmap.
                int width = WAApplication.instance.getResources().getDimensionPixelSize(R.dimen.width_80);
                ImageLoadConfig.OverrideSize size = new ImageLoadConfig.OverrideSize(width, width);
                ImageLoadConfig config = ImageLoadConfig.parseBuilder(GlideMgtUtil.defConfig)
                        .setSkipMemoryCache(false)
                        .setAsBitmap(true).setPlaceHolderResId(getPlaceholderResId()).setErrorResId(getPlaceholderResId())
                        .setDiskCacheStrategy(ImageLoadConfig.DiskCache.SOURCE).setSize(size)
                        .build();
                // Mode 1 shows the round icon and hides the square one, so the art must go to
                // whichever view is visible.
                if (mode != 1) {
                    GlideMgtUtil.loadStringRes(context, holder.icon, albumURI, config, null);
                } else {
                    GlideMgtUtil.loadStringRes(context, holder.roundIcon, albumURI, config, null);
                }
            }
            // Clears MyMusicPlayState.selectedPosition before notifying, and passes the mode along
            // with the position and captured list.
            holder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    MyMusicPlayState.selectedPosition = -1;
                    if (itemClickListener != null) {
                        itemClickListener.onAdapterItemClick(position, mode, list);
                    }
                }
            });
            return carView;
        }
        return null;
    }

    /**
     * Holds the child views found once at inflation, stored as the row's tag so recycled rows skip
     * findViewById.
     */
    class ViewHolder {
        public TextView catalogText = null;
        public ImageView icon = null;
        public RoundImageView roundIcon = null;
        public TextView titleText = null;
        public TextView songsText = null;
        public ImageView moreButton;
        View rootView;
    }

    /**
     * Artist art for mode 1, album art for mode 2, and the track drawable for every other mode,
     * including 0 and 3.
     */
    @Override
    public int getPlaceholderResId() {
        int r = R.drawable.sourcemanage_mymusic_track_an;
        switch (mode) {
            case 1:
                r = R.drawable.sourcemanage_mymusic_artist_02_an;
                break;
            case 2:
                r = R.drawable.sourcemanage_mymusic_album_an;
                break;
            default:
                break;
        }
        return r;
    }

    /**
     * Optional; the more button does nothing when it is null.
     */
    OnItemMoreClickListener moreClickListener;

    public void setMoreClickListener(OnItemMoreClickListener moreClickListener) {
        this.moreClickListener = moreClickListener;
    }

    public interface OnItemMoreClickListener {
        void onItemMoreClick(int position, List<AlbumInfo> list);
    }

    /**
     * Optional; row clicks still clear the selected position when it is null.
     */
    OnAdapterItemClickListener itemClickListener;

    public interface OnAdapterItemClickListener {
        void onAdapterItemClick(int position, int mode, List<AlbumInfo> list);
    }

    public void setItemClickListener(OnAdapterItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }


}
