/*
 * Lists the play queue's AlbumInfo tracks, showing each title, an artist-album line and a
 * formatted duration. It highlights the row that matches the selected device's current track. The
 * list comes from setAlbums and the 1-based playing position from setPlayingPosition, and neither
 * setter notifies the list on its own. findPosition maps a play URI back to a list index. Each row
 * forwards taps to a registered listener with its position and the current list.
 */
package com.galsaza.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.skin.SkinStrings;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.DeviceInfoExt;
import com.galsaza.qasplayer.R;
import com.galsaza.utils.ViewUtils2;
import com.galsaza.utils.ConnectionUtils;

import org.teleal.cling.model.DurationUtil;

import config.ThemeColors;

import java.util.ArrayList;
import java.util.List;

public class QueueAdapter extends SkinnedBaseAdapter {

    Context context;
    List<AlbumInfo> albums = new ArrayList<AlbumInfo>();
    /**
     * 1-based index of the playing row. The default 0, or any value above albums.size(), counts as
     * unknown, and then every row whose metadata matches the current track is highlighted.
     */
    private int playingPosition = 0;

    public QueueAdapter(Context context) {
        this.context = context;
    }

    public void setPlayingPosition(int playingPosition) {
        this.playingPosition = playingPosition;
    }

    public int findPosition(String playUri) {
        // Both sides are trimmed before comparing, so " uri " matches "uri". The first match wins,
        // and the result is 0 both for a match at index 0 and for no match at all.
        int position = 0;
        for (int i = 0; i < albums.size(); i++) {
            AlbumInfo albumInfo = albums.get(i);
            if (albumInfo.playUri.trim().equals(playUri.trim())) {
                position = i;
                break;
            }
        }
        return position;
    }

    public List<AlbumInfo> getAlbums() {
        return albums;
    }

    public void setAlbums(List<AlbumInfo> albums) {
        this.albums = albums;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows.
        int count = (albums == null) ? 0 : albums.size();
        return count;
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    OnQueueItemClickListener listener;

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView;
        ViewHolder viewHolder = null;
        if (view == null) {
            viewHolder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(
                    R.layout.item_current_playing_queue, null);
            viewHolder.songName = (TextView) view.findViewById(R.id.vsong_name);
            viewHolder.singerName = (TextView) view
                    .findViewById(R.id.vsinger_name);
            viewHolder.duration = (TextView) view.findViewById(R.id.vduration);
            // The layout adjustment runs once, when a row is inflated, and is not repeated when
            // the row is reused.
            ViewUtils2.adjustLayout((ViewGroup) view);
            viewHolder.itemView = view;
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        AlbumInfo item = albums.get(position);
        viewHolder.songName.setText(item.title);
        String artist = item.artist;
        // An artist of "tunein", compared ignoring case, is replaced by the localized
        // content_TuneIn string, but only when ConnectionUtils.useLocalizedNames() is true.
        if (artist.equalsIgnoreCase("tunein")) {
            boolean isLang = ConnectionUtils.useLocalizedNames();
            artist = isLang
                    ? SkinStrings.getString("content_TuneIn")
                    : artist;
        }
        // Artist and album are joined with a bare hyphen, giving for example "Artist-Album".
        viewHolder.singerName.setText(artist + "-" + item.album);

        viewHolder.singerName.setTextColor(ThemeColors.subTextColor);
        viewHolder.duration.setTextColor(ThemeColors.subTextColor);
        long ldur=item.duration;
        // Durations of 0 or 1 show as blank. Other values are treated as milliseconds and divided
        // by 1000 before formatting, so 215000 is formatted as 215 seconds.
        if (ldur == 0 || ldur == 1) {
            viewHolder.duration.setText("");
        } else {
            viewHolder.duration.setText(DurationUtil.formatDuration(item.duration / 1000));
        }
        // With no selected device the song title color is not set in this bind, so a recycled row
        // keeps the color from its previous bind.
        if (WAApplication.instance.selectedDevice != null) {

            DeviceInfoExt devInfoExt = WAApplication.instance.selectedDevice.devInfoExt;
            int color = ThemeColors.highlightTextColor;
            // A row matches when its title, album and artist all equal the device's current track.
            // With playingPosition 3 and 10 albums, only position 2 is highlighted even if other
            // rows match; with playingPosition 0, every matching row is highlighted.
            if (devInfoExt.albumInfo.title.equals(item.title)
                    && devInfoExt.albumInfo.album.equals(item.album)
                    && devInfoExt.albumInfo.artist.equals(item.artist)) {
                boolean flag = (playingPosition > 0 && playingPosition <= albums.size());
                if (flag) {
                    if (position == (playingPosition - 1)) {
                        viewHolder.songName.setTextColor(color);
                    } else {
                        viewHolder.songName.setTextColor(ThemeColors.textColor);
                    }
                } else {
                    viewHolder.songName.setTextColor(color);
                }
            } else {
                viewHolder.songName.setTextColor(ThemeColors.textColor);
            }
        }
        viewHolder.itemView.setBackgroundColor(ThemeColors.backgroundColor);
        // The listener is set on every bind and captures this position; getAlbums() is read when
        // the click happens, so the list passed on is the one held at that moment.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(position, getAlbums());
                }

            }
        });
        return view;
    }

    class ViewHolder {
        View itemView;
        TextView songName, singerName, duration;
    }

    public void setOnItemClickListener(OnQueueItemClickListener listener) {
        this.listener = listener;
    }

    public interface OnQueueItemClickListener {
        void onItemClick(int position, List<AlbumInfo> albums);
    }
}
