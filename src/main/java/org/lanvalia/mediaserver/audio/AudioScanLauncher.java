/*
 * Starts a background scan of external storage, then brings the system audio media store in line
 * with the result. New files are added, possibly after a rename, and rows whose files are gone are
 * removed. Only after that does the caller's listener receive the found list.
 */
package org.lanvalia.mediaserver.audio;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.util.List;

public class AudioScanLauncher {

    public static void launch(final Context context, final ScanCondition condition, final ScanListener listener) {
        File rootDir = Environment.getExternalStorageDirectory();
        boolean recursive = true;
        // Recursion stops below directories whose absolute path has more than six "/"-separated
        // parts, counting the empty part before the leading slash.
        int depth = 0x06;
        ScanCondition scanCondition = new ScanCondition(rootDir, recursive, depth);
        ScanListener listenerI = new ScanListener() {
            @Override
            public void onScanStart() {
            }

            @Override
            public void onScanFinished(List<File> files) {
                // This runs on the scanner thread. With no context the media store is left
                // untouched and the caller's listener is never told.
                if (context == null) {
                    return;
                }

                for (File audioFile : files) {
                    if (MediaStoreHelper.queryFileId(context, audioFile) == -1) {
                        audioFile = MediaStoreHelper.toPlayableFile(audioFile);
                        if (audioFile != null) {
                            MediaStoreHelper.insertAudio(context, audioFile);
                        }
                    }
                }

                // The table is read after the inserts, so rows just added are checked too, but
                // their files exist and they stay.
                List<File> medias = MediaStoreHelper.listAudioFiles(context);
                for (File audioFile : medias) {
                    MediaStoreHelper.deleteIfMissing(context, audioFile,
                            true);
                }

                if (listener != null) {
                    // The list holds the paths as found, so a file renamed by toPlayableFile still
                    // appears here under its old name.
                    listener.onScanFinished(files);
                }
            }
        };

        AudioScanner scanner = new AudioScanner(scanCondition,
                listenerI);
        scanner.start();
    }
}
