/*
 * Holds one live radio station entry and turns it into an AlbumInfo for playback. The program name
 * goes into album, creator and artist, the radio name into the title, and the large cover into the
 * art URI. The play URL is chosen from the two AAC stream fields.
 */
package com.galsaza.model.ximalaya_new;

import com.galsaza.model.AlbumInfo;

public class XmlyNewZhiboStationItemInfo extends XmlyNewBaseItem {
    public int id = 0;
    public String kind = "";
    public String program_name = "";
    public String radio_name = "";
    public String radio_desc = "";
    public int schedule_id = 0;
    public int support_bitrates_24 = 0;
    public int support_bitrates_64 = 0;
    public String rate24_aac_url = "";
    public String rate64_aac_url = "";
    public String rate24_ts_url = "";
    public String rate64_ts_url = "";
    public int radio_play_count = 0;
    public String cover_url_small = "";
    public String cover_url_large = "";
    public long updated_at = 0;
    public long created_at = 0;

    public static AlbumInfo covert2AlbumInfo(XmlyNewZhiboStationItemInfo info) {
        AlbumInfo tmpInfo = new AlbumInfo();
        tmpInfo.album = info.program_name;
        tmpInfo.title = info.radio_name;
        // album_id is set to 0 for every station.
        tmpInfo.album_id = 0;
        tmpInfo.creator = info.program_name;
        tmpInfo.artist = info.program_name;
        tmpInfo.sourceType = "Ximalaya";
        tmpInfo.albumArtURI = info.cover_url_large;
        // The fields start as "" rather than null, so the 64 URL is only used when it is non-empty;
        // otherwise the 24 URL is taken.
        if (info.rate64_aac_url != null && !info.rate64_aac_url.isEmpty())
            tmpInfo.playUri = info.rate64_aac_url;
        else if (info.rate24_aac_url != null)
            tmpInfo.playUri = info.rate24_aac_url;
        // The station id is stored as song_id, not as album_id.
        tmpInfo.song_id = info.id;
        return tmpInfo;
    }
}
