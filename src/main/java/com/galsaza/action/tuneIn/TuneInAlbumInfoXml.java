/*
 * Builds an AlbumInfo from a track metadata XML string: TrackMetadata.parse handles the standard
 * fields, then TuneIn-specific "song:" tags and dc:subtitle are read by plain string search and
 * copied over. Each tag follows the same pattern: if the opening tag occurs, take the text from
 * its first occurrence up to the first closing tag, strip the opening tag, and store the rest only
 * when it is not blank. No XML unescaping or trimming is applied to the extracted values.
 */
package com.galsaza.action.tuneIn;

import android.util.Log;

import com.galsaza.model.AlbumInfo;
import com.galsaza.utils.StringUtils2;

import org.teleal.cling.support.playqueue.callback.util.TrackMetadata;

public class TuneInAlbumInfoXml
{
    /**
     * Static and synchronized, so concurrent callers are handled one at a time.
     */
    public static synchronized AlbumInfo convertAlbumInfo(String xml) {
        AlbumInfo albumInfo = TrackMetadata.parse(xml);
        //for TuneIn Add Xml info
        String song_id_s = "";
        String song_id_e = "";
        String song_id = "";
        if (xml.contains("<song:id>")){
            song_id_s = "<song:id>";
            song_id_e = "</song:id>";
            // For "<song:id>s123</song:id>" the substring is "<song:id>s123" and the replace
            // leaves "s123"; the closing tag must follow the opening one, or substring throws.
            song_id = xml.substring(xml.indexOf(song_id_s),xml.indexOf(song_id_e));
            song_id = song_id.replace(song_id_s, "");
        }
        // Logged even when empty, i.e. when the tag is absent.
        Log.d("Tune_TrackMetaData", "song_id=" + song_id);
        // A blank value leaves whatever TrackMetadata.parse set, so an empty tag never clears a
        // field.
        if (!StringUtils2.isBlank(song_id)){
            albumInfo.tuneIn_songid = song_id;
        }
        String song_cplay_s = "";
        String song_cplay_e = "";
        // Only the first occurrence of each tag is read; any later repeats are ignored.
        if (xml.contains("<song:canPlay>")){
            song_cplay_s = "<song:canPlay>";
            song_cplay_e = "</song:canPlay>";
            String song_cplay = xml.substring(xml.indexOf(song_cplay_s),xml.indexOf(song_cplay_e));
            song_cplay = song_cplay.replace(song_cplay_s, "");
            if (!StringUtils2.isBlank(song_cplay)){
                albumInfo.canPlay = song_cplay;
            }
        }
        String isLive_s = "";
        String isLive_e = "";
        if (xml.contains("<song:isLive>")){
            isLive_s = "<song:isLive>";
            isLive_e = "</song:isLive>";
            String isLive = xml.substring(xml.indexOf(isLive_s),xml.indexOf(isLive_e));
            isLive = isLive.replace(isLive_s, "");
            if (!StringUtils2.isBlank(isLive)){
                albumInfo.isLive = isLive;
            }
        }
        String playErrorCode_s = "";
        String playErrorCode_e = "";
        if (xml.contains("<song:playErrorCode>")){
            playErrorCode_s = "<song:playErrorCode>";
            playErrorCode_e = "</song:playErrorCode>";
            String playErrorCode = xml.substring(xml.indexOf(playErrorCode_s),xml.indexOf(playErrorCode_e));
            playErrorCode = playErrorCode.replace(playErrorCode_s, "");
            if (!StringUtils2.isBlank(playErrorCode)){
                albumInfo.playErrorCode = playErrorCode;
            }
        }
        String isFollowing_s = "";
        String isFollowing_e = "";
        if (xml.contains("<song:isFollowing>")){
            isFollowing_s = "<song:isFollowing>";
            isFollowing_e = "</song:isFollowing>";
            String isFollowing = xml.substring(xml.indexOf(isFollowing_s),xml.indexOf(isFollowing_e));
            isFollowing = isFollowing.replace(isFollowing_s, "");
            if (!StringUtils2.isBlank(isFollowing)){
                albumInfo.isFollowing = isFollowing;
            }
        }
        String artUri_s = "";
        String artUri_e = "";
        // A non-blank song:image replaces the album art URI taken from the standard metadata.
        if (xml.contains("<song:image>")){
            artUri_s = "<song:image>";
            artUri_e = "</song:image>";
            String artUri = xml.substring(xml.indexOf(artUri_s),xml.indexOf(artUri_e));
            artUri = artUri.replace(artUri_s, "");
            if (!StringUtils2.isBlank(artUri)){
                albumInfo.albumArtURI = artUri;
            }
        }
        String followUrl_s = "";
        String followUrl_e = "";
        if (xml.contains("<song:followUrl>")){
            followUrl_s = "<song:followUrl>";
            followUrl_e = "</song:followUrl>";
            String followUrl = xml.substring(xml.indexOf(followUrl_s),xml.indexOf(followUrl_e));
            followUrl = followUrl.replace(followUrl_s, "");
            if (!StringUtils2.isBlank(followUrl)){
                albumInfo.followUrl = followUrl;
            }
        }
        String playErrorMessage_s = "";
        String playErrorMessage_e = "";
        if (xml.contains("<song:playErrorMessage>")){
            playErrorMessage_s = "<song:playErrorMessage>";
            playErrorMessage_e = "</song:playErrorMessage>";
            String playErrorMessage = xml.substring(xml.indexOf(playErrorMessage_s),xml.indexOf(playErrorMessage_e));
            playErrorMessage = playErrorMessage.replace(playErrorMessage_s, "");
            if (!StringUtils2.isBlank(playErrorMessage)){
                albumInfo.playErrorMessage = playErrorMessage;
            }
        }
        String dc_subtitle_s = "";
        String dc_subtitle_e = "";
        // Detection needs the full "<dc:subtitle>" tag, but the indices use the prefix without
        // ">"; for "<dc:subtitle>Live</dc:subtitle>" the substring is "<dc:subtitle>Live" and the
        // replace yields "Live".
        if (xml.contains("<dc:subtitle>")){
            dc_subtitle_s = "<dc:subtitle";
            dc_subtitle_e = "</dc:subtitle";
            String dc_subtitle = xml.substring(xml.indexOf(dc_subtitle_s),xml.indexOf(dc_subtitle_e));
            dc_subtitle = dc_subtitle.replace("<dc:subtitle>", "");
            if (!StringUtils2.isBlank(dc_subtitle)){
                albumInfo.subtitle = dc_subtitle;
            }
        }
        // Fields whose tags are absent keep the values from TrackMetadata.parse.
        return albumInfo;
    }
}
