/*
 * Turns a local song into a web address for its album art, served by the phone's media server.
 * getAlbumArtUri drives the flow. resolveAlbumArt finds the song's album id in MediaStore by title
 * and duration, then reads that album's art path. The art file is copied into DiskCache if it is
 * not there yet, and its cache path is joined with the device's local IP and
 * PhoneMediaServer.port. A null info or an empty title makes getAlbumArtUri return "".
 */
package com.galsaza.view.pagesmsccontent.mymusic;

import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import org.lanvalia.mediaserver.PhoneMediaServer;

import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.utils.DeviceUtils;
import com.galsaza.utils.DiskCache;
import com.galsaza.utils.StringUtils2;

public class AlbumArtUtils {
    public static int albumCount = 0;


    public static String buildAlbumArtUrl(String deviceName, String albumArtPath) {
        if (StringUtils2.isEmpty(albumArtPath)) {
            return "";
        } else {
            StringBuffer sb = new StringBuffer();
            sb.append("");

            if (!albumArtPath.startsWith("http://")) {
                sb.append("http://");
                sb.append(deviceName + ":" + PhoneMediaServer.port);
                sb.append(albumArtPath);
            }
            return sb.toString();
        }
    }

    /**
     * Static and synchronized, so lookups from different threads run one at a time. The passed
     * object is filled in place and returned. A query exception is printed, and the object keeps
     * whatever fields were set before the failure.
     */
    public static synchronized AlbumInfo resolveAlbumArt(AlbumInfo info) {
        if (info == null) {
            return null;
        }

        if (TextUtils.isEmpty(info.title)) {
            return null;
        }

        try {
            // get albumId by song name and duration.
            info.album_id = queryAlbumId(info);

            // When no song matched, album_id is 0 and that id is still used for the art lookup.
            info.albumArtURI = queryAlbumArtPath(info.album_id);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return info;
    }

    /**
     * Matches the exact title and the duration, written as a decimal string. Rows are sorted by
     * title_key and the first row's album_id is used. Returns 0 when the cursor is null or empty.
     * The cursor is closed on both paths.
     */
    private static long queryAlbumId(AlbumInfo info) {
        String[] cols = new String[] { "album_id"
        };
        String whereClause = "title=? and duration=?";
        String[] whereArgs = new String[] { info.title, String.valueOf(info.duration)
        };
        Cursor cursor = WAApplication.instance.getApplicationContext().getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, cols, whereClause, whereArgs, "title_key");

        long ret = 0;
        if (cursor != null) {
            if (cursor.getCount() > 0 && cursor.getColumnCount() > 0) {
                cursor.moveToFirst();
                ret = Long.parseLong(cursor.getString(0));
            }
            cursor.close();
        }
        return ret;
    }

    /**
     * The album id is appended to the albums content URI and the album_art column is read. Returns
     * "" when there is no row, and whatever Cursor.getString gives, possibly null, when the column
     * is empty.
     */
    private static String queryAlbumArtPath(long albumId) {
        String ret = "";
        String[] cols = new String[] { "album_art"
        };
        Cursor cursor = WAApplication.instance.getApplicationContext().getContentResolver().query(Uri.parse("content://media/external/audio/albums/" + Long.toString(albumId)), cols, null, null, null);

        if (cursor != null) {
            if (cursor.getCount() > 0 && cursor.getColumnCount() > 0) {
                cursor.moveToNext();
                ret = cursor.getString(cursor.getColumnIndex("album_art"));
            }
            cursor.close();
        }
        return ret;
    }

    public static String getAlbumArtUri(AlbumInfo info) {
        AlbumInfo localItem = AlbumArtUtils.resolveAlbumArt(info);
        if (localItem == null) {
            return "";
        }

        if (!StringUtils2.isEmpty(localItem.albumArtURI)) {
            DiskCache cache = DiskCache.getInstance(WAApplication.instance.getApplicationContext());
            // The file is copied only when the cache lacks it, so repeated calls reuse one cached
            // copy.
            if (cache.getFile(localItem.albumArtURI) == null) {
                cache.saveFile(localItem.albumArtURI);
            }

            String virtualPath = cache.getFilePath(localItem.albumArtURI);
            String deviceIpAddr = DeviceUtils.getLocalIpAddress(WAApplication.instance);
            // Replaces the local file path on the same object with the network URL built from the
            // cache path.
            localItem.albumArtURI = AlbumArtUtils.buildAlbumArtUrl(deviceIpAddr, virtualPath);
        }

        return localItem.albumArtURI == null ? "" : localItem.albumArtURI;
    }
}
