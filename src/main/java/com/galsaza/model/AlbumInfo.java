/*
 * Carries the metadata of one music track or album as public mutable fields, and is a SortModel
 * that is also Serializable. The fields can be filled from another AlbumInfo, from a Cling
 * MusicTrack, or from a generic DIDL Item through convertFromItem, which tags the result as a UPnP
 * server source. The overloads that take a sourceType run the matching copy first and then
 * overwrite sourceType, so the argument always wins. The getters and setters only wrap the public
 * fields, which callers may also read and write directly.
 */
package com.galsaza.model;

import com.galsaza.view.pagesmsccontent.mymusic.sortcharacters.SortModel;

import java.io.Serializable;

import org.teleal.cling.support.model.DIDLObject;
import org.teleal.cling.support.model.PersonWithRole;
import org.teleal.cling.support.model.item.Item;
import org.teleal.cling.support.model.item.MusicTrack;
import org.lanvalia.mediaserver.utils.DIDLContentScanner;

public class AlbumInfo extends SortModel implements Serializable {

    public String title = "";
    public String album = "";
    public String creator = "";
    public String artist = "";
    public String albumArtURI = "";
    public String playUri = "";
    public long duration = 1;
    public int songCount = 0;
    public String sourceType = "";
    public int pick_count = 0;
    public int bitrate = 0;
    /**
     * Kept as text; parse(MusicTrack) resets it to an empty string rather than reading a track
     * number from the item.
     */
    public String track = "0";
    public String desc = "";
    public String source = "";

    /**
     * Unlike most string fields, id starts as null, and none of the parse methods copy or set it.
     */
    public String id;
    public String local_id = "";

    public int quality = 0;
    public String playErrorCode;
    public String playErrorMessage;
    public String canPlay;
    public String isLive;

    public String image;
    public String isFollowing;
    public String followUrl;
    public String tuneIn_songid = "";
    public String subtitle;

    public String family = "";
    public String subid = "";
    public String skiplimit = "";

    public long song_id = 0;
    public long Singer_ID = 0;
    public String Format = "";
    public String Size = "";
    public String Type_Description = "";
    public int type = 0;
    public long album_id = 0;
    public String publish_time = "";
    public String song_ids = "";

    public int iMoreStatus = 0;
    public int presetIndex = 0;

    /**
     * Copies most fields from group, but id, local_id, songCount, desc, source, family, skiplimit,
     * iMoreStatus and presetIndex keep this instance's values. A null group throws
     * NullPointerException because it is not checked.
     */
    public void parse(AlbumInfo group) {
        title = group.title;
        album = group.album;
        creator = group.creator;
        artist = group.artist;
        albumArtURI = group.albumArtURI;
        playUri = group.playUri;
        duration = group.duration;
        sourceType = group.sourceType;
        pick_count = group.pick_count;
        bitrate = group.bitrate;
        publish_time = group.publish_time;
        song_id = group.song_id;
        Singer_ID = group.Singer_ID;
        Format = group.Format;
        Size = group.Size;
        Type_Description = group.Type_Description;
        type = group.type;
        album_id = group.album_id;
        song_ids = group.song_ids;
        track = group.track;
        quality = group.quality;
        subid = group.subid;
        playErrorCode = group.playErrorCode;
        playErrorMessage = group.playErrorMessage;
        canPlay = group.canPlay;
        isLive = group.isLive;
        image = group.image;
        isFollowing = group.isFollowing;
        followUrl = group.followUrl;
        tuneIn_songid = group.tuneIn_songid;
        subtitle = group.subtitle;
    }

    /**
     * sourceType is assigned after parse(group), so it replaces the value just copied from group.
     */
    public void parse(AlbumInfo group, String sourceType) {
        parse(group);
        this.sourceType = sourceType;
    }

    /**
     * sourceType is set even when item is null, because parse(item) simply returns in that case.
     */
    public void parse(MusicTrack item, String sourceType) {
        parse(item);
        this.sourceType = sourceType;
    }

    /**
     * Values are read into locals first and assigned only at the end. Each is assigned only when
     * it is non-null and differs from the current field, so a null title, creator or album keeps
     * the existing value. Any exception is printed and swallowed, and one thrown while reading
     * leaves every field unchanged.
     */
    public void  parse(MusicTrack item) {
        if (item == null)
            return;
        try {
            String title = item.getTitle();
            String creator = item.getCreator();
            String album = item.getAlbum();
            String artist = "";
            String albumUri = "";

            // Artist names are joined with ";" and no trailing separator. Names A and B give "A;B"
            // and one name gives "A". No artists give "", which is non-null and so clears a
            // previously set artist.
            PersonWithRole[] list = item.getArtists();
            if (list != null && list.length > 0) {
                for (int i = 0; i < list.length; i++) {
                    if (i == list.length - 1)
                        artist = artist + list[i].getName();
                    else
                        artist = artist + list[i].getName() + ";";
                }
            }

            // Only the first property whose descriptor name matches albumarturi in any letter case
            // is used. Without one, albumUri stays empty and the stored albumArtURI is cleared.
            for (DIDLObject.Property property : item.getProperties()) {
                if ((property.getDescriptorName()).toLowerCase().equals("albumarturi")) {
                    albumUri = property.getValue().toString();
                    break;
                }
            }

            if (title != null && !title.equals(this.title))
                this.title = title;
            if (creator != null && !creator.equals(this.creator))
                this.creator = creator;
            if (album != null && !album.equals(this.album))
                this.album = album;
            if (artist != null && !artist.equals(this.artist))
                this.artist = artist;
            if (albumUri != null && !albumUri.equals(this.albumArtURI))
                this.albumArtURI = albumUri;
            // Whatever track held, it ends as an empty string; the check only skips the write when
            // it already is one.
            if (!"".equals(track))
                this.track = "";
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public String toString() {
        return "AlbumInfo [title=" + title + ", album=" + album + ", creator=" + creator + ", artist=" + artist + ", albumArtURI=" + albumArtURI + ", playUri=" + playUri
                + ", duration=" + duration + ", sourceType=" + sourceType + ", song_id=" + song_id + ", Singer_ID=" + Singer_ID + ", Format=" + Format + ", Size=" + Size + ", publish_time=" + publish_time
                + ", Type_Description=" + Type_Description + ", type=" + type + ", album_id=" + album_id+ ", track=" + track + ", quality=" + quality + ", playErrorCode=" + playErrorCode
                + ", playErrorMessage=" + playErrorMessage + ", canPlay=" + canPlay + ", isLive=" + isLive + ", image=" + image + ", isFollowing=" + isFollowing
                + ", followUrl=" + followUrl + ", tuneIn_songid=" + tuneIn_songid + ", subtitle=" + subtitle + "]";
    }

    /**
     * Defers to SortModel's equals; none of the fields declared in this class take part in the
     * comparison.
     */
    @Override
    public boolean equals(Object o) {
        return super.equals(o);
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAlbum() {
        return album;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public String getCreator() {
        return creator;
    }

    public void setCreator(String creator) {
        this.creator = creator;
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public String getAlbumArtURI() {
        return albumArtURI;
    }

    public void setAlbumArtURI(String albumArtURI) {
        this.albumArtURI = albumArtURI;
    }

    public String getPlayUri() {
        return playUri;
    }

    public void setPlayUri(String playUri) {
        this.playUri = playUri;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public String getSourceType() {
        return sourceType;
    }

    public void setSourceType(String sourceType) {
        this.sourceType = sourceType;
    }

    public void setPick_Count(int pick_Count) {
        pick_count = pick_Count;
    }

    public int getPick_Count() {
        return pick_count;
    }

    public void setBitrate(int bitrate) {
        this.bitrate = bitrate;
    }

    public int getBitrate() {
        return this.bitrate;
    }

    public String getTracks(){
        return this.track;
    }

    /**
     * Returns null for a null item. Otherwise it returns a new instance with sourceType
     * "UPnPServer" whose fields come from DIDLContentScanner lookups on the item.
     */
    public static AlbumInfo convertFromItem(Item item) {
        if (item == null)
            return null;

        AlbumInfo group = new AlbumInfo();
        group.title = item.getTitle();
        group.creator = DIDLContentScanner.getPropertyValue(item, DIDLContentScanner.ENUMNASMEDIAINFOTYPE.ARTIST);
        // The ARTIST lookup may return null, so it is turned into an empty string and then shared
        // with artist, keeping both non-null. Album, playUri and albumArtURI get no such guard.
        group.creator = group.creator == null ? "" : group.creator;
        group.artist = group.creator;
        group.sourceType = "UPnPServer";

        group.playUri = DIDLContentScanner.getFirstResourceUrl(item);
        group.album = DIDLContentScanner.getPropertyValue(item, DIDLContentScanner.ENUMNASMEDIAINFOTYPE.ALBULM);
        group.albumArtURI = DIDLContentScanner.getAlbumArtUri(item);

        return group;
    }

}
