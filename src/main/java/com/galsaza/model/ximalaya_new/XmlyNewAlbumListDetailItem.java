/*
 * Holds one track entry as public fields that start empty or zero, and turns it into an AlbumInfo
 * for playback. convert2AlbumInfo uses the announcer nickname as album, artist and creator. It
 * takes the large cover and the 64 play URL, tags the source as Ximalaya, and passes the integer
 * duration as text to XmlyApi.parseDuration.
 */
package com.galsaza.model.ximalaya_new;

import com.galsaza.action.ximalaya.XmlyApi;
import com.galsaza.model.AlbumInfo;

public class XmlyNewAlbumListDetailItem extends XmlyNewBaseItem {
    public int id = 0;
    public String kind = "";
    public int category_id =0;
    public String track_title = "";
    public String track_tags = "";
    public String track_intro = "";
    public String cover_url_small = "";
    public String cover_url_middle = "";
    public String cover_url_large = "";
    public int duration = 0;
    public int play_count = 0;
    public int favorite_count = 0;
    public int comment_count = 0;
    public int download_count = 0;
    public String play_url_32 = "";
    public  int play_size_32 = 0;
    public String play_url_64 = "";
    public int play_size_64 = 0;
    public String play_url_64_m4a = "";
    public int play_size_64_m4a = 0;
    public String play_url_24_m4a = "";
    public int play_size_24_m4a = 0;
    public String download_url = "";
    public int download_size = 0;
    public int source = 0;
    public long updated_at = 0;
    public long created_at = 0;
    public int order_num = 0;
    public int announcer_id = 0;
    public String  announcer_kind = "";
    public String announcer_nickname = "";
    public String  announcer_avatar_url = "";
    public boolean announcer_is_verified = false;

    public static AlbumInfo convert2AlbumInfo(XmlyNewAlbumListDetailItem track)
    {
        // The object is built as an XmlyNewAlbumInfo but returned through the AlbumInfo type.
        AlbumInfo info = new XmlyNewAlbumInfo();
        info.album = track.announcer_nickname;
        info.albumArtURI = track.cover_url_large;
        info.artist = track.announcer_nickname;
        info.creator = info.artist;
        info.title = track.track_title;
        info.playUri = track.play_url_64;
        info.sourceType = "Ximalaya";
        // Adding "" turns the int into its decimal text, so 125 becomes "125" before parseDuration
        // sees it.
        info.duration = XmlyApi.parseDuration(track.duration + "");

        return info;
    }
}
