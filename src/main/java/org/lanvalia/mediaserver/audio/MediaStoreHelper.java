/*
 * Keeps Android's external MediaStore audio table in step with files on disk through a
 * ContentResolver. Rows are found by matching the DATA column exactly against a file's absolute
 * path. queryFileId turns a path into a row id, which deleteAudio uses to build that row's URI.
 * insertAudio adds a row and falls back to the generic files table if the audio insert fails;
 * toPlayableFile may rename a file to .mp3 before it is inserted. Methods return -1, null or an
 * empty list when a needed argument is null.
 */
package org.lanvalia.mediaserver.audio;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.galsaza.utils.ConnectionUtils;

import org.log.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MediaStoreHelper {

    /**
     * Returns the URI of the new audio row, or of the files-table row from the fallback. It
     * returns null if both inserts fail or an argument is null.
     */
    public static Uri insertAudio(Context context, final File audioFile) {

        if (audioFile == null || context == null) {
            return null;
        }

        final String logTag = "AudioUpdater";
        context.getResources();

        ContentValues values = new ContentValues();

        String displayName = audioFile.getName();
        String filePath = audioFile.getAbsolutePath();

        long dateTakenValue = System.currentTimeMillis();
        long dateModifiedValue = audioFile.lastModified();

        new Date(dateTakenValue);
        // Rows are marked as not music, and the title is the file name with its extension.
        values.put(MediaStore.Audio.Media.IS_MUSIC, "0");
        values.put(MediaStore.Audio.Media.TITLE, displayName);
        values.put(MediaStore.Audio.Media.DATA, filePath);
        // MediaStore dates are in seconds, so millisecond values are divided by 1000; for example,
        // 5000 ms becomes 5.
        values.put(MediaStore.Audio.Media.DATE_ADDED, (int) (dateTakenValue / 1000));
        values.put(MediaStore.Audio.Media.DATE_MODIFIED, (int) (dateModifiedValue / 1000));
        values.put(MediaStore.Audio.Media.MIME_TYPE, AudioFileUtils.getMimeType(audioFile));
        values.put(MediaStore.Audio.Media.ARTIST, "");

        values.put(MediaStore.Audio.Media.ALBUM, "");

        Logger.debug(logTag, "RecorderMediaManager" + "::" + "addToMediaDB:: Inserting audio record: " + values.toString());
        ContentResolver resolver = context.getContentResolver();
        Uri audioTable = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        Logger.info(logTag, "RecorderMediaManager::addToMediaDB::ContentURI: " + audioTable);
        Uri uri = resolver.insert(audioTable, values);

        if (uri == null) {
            Logger.info(logTag, "RecorderMediaManager::addToMediaDB:: resolver.insert failure");

            // fall back to the generic files table: drop any stale row and insert the path only
            String[] where = new String[1];
            where[0] = audioFile.getAbsolutePath();
            Uri deleteUri = MediaStore.Files.getContentUri("external");
            resolver.delete(deleteUri, MediaStore.Files.FileColumns.DATA + "=?", where);

            values = new ContentValues();
            values.put(MediaStore.Files.FileColumns.DATA, audioFile.getAbsolutePath());
            uri = resolver.insert(deleteUri, values);
        }

        return uri;
    }

    /**
     * Returns the number of rows deleted, or -1 when an argument is null or no audio row has this
     * path.
     */
    public static int deleteAudio(Context mContext, File audioFile) {

        if (audioFile == null || mContext == null) {
            return -1;
        }

        final String logTag = "AudioUpdater";

        Logger.debug(logTag, "RecorderMediaManager::deleteFromMediaDB:: deleteFromMediaDB audio record: ");
        ContentResolver resolver = mContext.getContentResolver();
        Uri audioTable = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;

        int row = -1;
        int id = queryFileId(mContext, audioFile);
        if (id == -1) {
            return -1;
        }

        // Appending the id to the table URI addresses that single row, so the delete needs no
        // selection.
        Uri audioUri = Uri.parse(audioTable.toString() + "/" + id);
        row = resolver.delete(audioUri, null, null);
        Logger.debug(logTag, "RecorderMediaManager::deleteFromMediaDB::result=" + row);
        return row;
    }

    /**
     * Returns the _ID of the first row whose DATA equals the absolute path, or -1 when none does.
     * The cursor is closed before returning.
     */
    public static int queryFileId(Context mContext, File audioFile) {
        if (audioFile == null || mContext == null) {
            return -1;
        }

        ContentResolver resolver = mContext.getContentResolver();
        Uri audioTable = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;

        final String logTag = "AudioUpdater";

        Cursor cursor = resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[]{
                MediaStore.Audio.Media._ID, MediaStore.Audio.Media.DATA
        }, MediaStore.Audio.Media.DATA + "=?", new String[]{
                audioFile.getAbsolutePath()
        }, null);

        Logger.info(logTag,
                "RecorderMediaManager::queryFileIDFromMediaDB::COUNT=" + cursor.getCount() + "  ,"
                        + audioFile.getAbsolutePath());

        int fileID;

        if (cursor.moveToFirst()) {
            fileID = cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Media._ID));

            Logger.info(logTag,
                    "RecorderMediaManager::queryFileIDFromMediaDB::FileID=" + fileID + "  ,"
                            + audioFile.getAbsolutePath());
        } else {
            fileID = -1;
        }
        cursor.close();

        return fileID;
    }

    /**
     * With autoCheck set, an existing file keeps its row and the result is -1, and only a missing
     * file's row is deleted. Without autoCheck the row is deleted regardless. Deletes return
     * deleteAudio's result.
     */
    public static int deleteIfMissing(Context context, File audioFile, boolean autoCheck) {
        if (audioFile == null || context == null) {
            return -1;
        }
        if (autoCheck) {
            if (!audioFile.exists()) {
                return deleteAudio(context, audioFile);
            } else {
                return -1;
            }
        } else {
            return deleteAudio(context, audioFile);
        }
    }

    /**
     * Builds a File for each DATA path in the audio table, whether or not the file exists. The
     * list is empty when the context is null or the query gives no cursor.
     */
    public static List<File> listAudioFiles(Context context) {
        final List<File> medias = new ArrayList<File>();
        if (context == null) {
            return medias;
        }
        ContentResolver resolver = context.getContentResolver();
        Uri audioTable = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;

        final String logTag = "AudioUpdater";

        Cursor cursor = resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[]{
                MediaStore.Audio.Media.DATA
        }, null, null, null);

        if (cursor != null) {
            while (cursor.moveToNext()) {
                final String filePath = cursor.getString(cursor
                        .getColumnIndex(MediaStore.Audio.Media.DATA));
                File audioFile = new File(filePath);
                medias.add(audioFile);
                Logger.info(logTag,
                        "RecorderMediaManager::queryFileIDFromMediaDB::filePath="
                                + audioFile.getAbsolutePath());
            }
            cursor.close();
        }

        return medias;
    }

    /**
     * Returns null for a missing file; otherwise returns the file itself or the .mp3-renamed
     * result of ScanCondition.toMp3File. The WMA check runs only when
     * ConnectionUtils.shouldConvertApe() is false, so when it is true a .wma file comes back
     * unchanged.
     */
    public static File toPlayableFile(File audioFile) {

        if (!audioFile.exists()) {
            return null;
        }

        final String filePath = audioFile.getAbsolutePath();
        if (ConnectionUtils.shouldConvertApe()) {
            if (isApe(filePath)) {
                return ScanCondition.toMp3File(audioFile);
            }
        } else {
            if (ConnectionUtils.shouldConvertWma()) {
                if (isWma(filePath)) {
                    return ScanCondition.toMp3File(audioFile);
                }
            }
        }

        return audioFile;
    }

    /**
     * Matches only the final extension, ignoring case.
     */
    private static boolean isApe(String filePath) {
        return filePath.toLowerCase().endsWith(".ape");
    }

    private static boolean isWma(String filePath) {
        return filePath.toLowerCase().endsWith(".wma");
    }
}
