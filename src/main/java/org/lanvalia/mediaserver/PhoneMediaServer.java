/*
 * Keeps two maps keyed by MediaStore ID, song metadata and file paths, and guards both with the
 * songs map's lock. reloadSongs builds fresh maps and swaps both in under that lock. start binds
 * the port once and accepts connections on a daemon thread, handing each one to its own thread.
 * serve reads only the request line, finds the file through paths, and answers with 404, headers
 * only for HEAD, or the whole file.
 */
package org.lanvalia.mediaserver;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.galsaza.model.AlbumInfo;

import java.io.BufferedReader;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.teleal.cling.support.playqueue.callback.util.PlayQueueContext;
import org.teleal.cling.support.playqueue.callback.util.SourceNames;

/**
 * The phone's own media server: reloadSongs(Context) reads the phone's music from MediaStore,
 * start() serves each song over HTTP on port {@link #port} as /audio-item-ID, so a speaker can play
 * it. Song URLs are kept as "http://##:port/audio-item-ID"; "##" stands for the phone's address
 * and is filled in when a song is sent to a speaker.
 */
public class PhoneMediaServer {
    /**
     * The port goes into every playUri at reload time and is also the port start() binds. Changing
     * it after a reload leaves the stored URLs on the old port.
     */
    public static int port = 9898;

    /**
     * Insertion order is the title order of the MediaStore query. This map's monitor also guards
     * paths.
     */
    private static final Map<String, AlbumInfo> songs = new LinkedHashMap<String, AlbumInfo>();
    /**
     * Same keys as songs, each mapped to the DATA column's file path.
     */
    private static final Map<String, String> paths = new LinkedHashMap<String, String>();
    /**
     * Null until start() binds successfully; nothing here resets it, so serving starts only once.
     */
    private static ServerSocket server;

    /** Reads the phone's songs again; a null context uses the application's. */
    public static void reloadSongs(Context context) {
        Context ctx = context != null ? context : PlayQueueContext.appContext;
        if (ctx == null) {
            return;
        }
        String[] columns = {MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST,
                MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.DATA};
        Map<String, AlbumInfo> newSongs = new LinkedHashMap<String, AlbumInfo>();
        Map<String, String> newPaths = new LinkedHashMap<String, String>();
        // The rows come sorted by title. A null cursor leaves both new maps empty, and the swap
        // below then empties the library.
        Cursor c = ctx.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, columns, null, null,
                MediaStore.Audio.Media.TITLE);
        if (c != null) {
            try {
                while (c.moveToNext()) {
                    // The indexes follow the order of the columns array above.
                    String id = String.valueOf(c.getLong(0));
                    AlbumInfo song = new AlbumInfo();
                    song.id = id;
                    song.title = nonNull(c.getString(1));
                    song.artist = nonNull(c.getString(2));
                    song.creator = song.artist;
                    song.album = nonNull(c.getString(3));
                    song.duration = c.getLong(4);
                    song.playUri = "http://##:" + port + "/audio-item-" + id;
                    song.sourceType = SourceNames.MY_MUSIC;
                    newSongs.put(id, song);
                    newPaths.put(id, c.getString(5));
                }
            } finally {
                c.close();
            }
        }
        // The maps are built outside the lock and swapped under it, so readers see either the old
        // set or the complete new one, with songs and paths always in step.
        synchronized (songs) {
            songs.clear();
            songs.putAll(newSongs);
            paths.clear();
            paths.putAll(newPaths);
        }
    }

    /** The phone's songs, in title order. */
    static List<AlbumInfo> songs() {
        synchronized (songs) {
            // Returns a copy, so callers can iterate without holding the lock while a reload swaps
            // the maps.
            return new ArrayList<AlbumInfo>(songs.values());
        }
    }

    /**
     * Null when the ID is not in the current snapshot.
     */
    static AlbumInfo song(String id) {
        synchronized (songs) {
            return songs.get(id);
        }
    }

    /** Starts serving the songs, once. */
    public static synchronized void start() {
        // The synchronized check makes repeat calls do nothing. A failed bind leaves server null,
        // so a later call tries again.
        if (server != null) {
            return;
        }
        try {
            server = new ServerSocket(port);
        } catch (Exception ex) {
            ex.printStackTrace();
            return;
        }
        final ServerSocket s = server;
        // Accepts connections until the socket closes; any accept failure ends the loop for good.
        Thread t = new Thread("media-server") {
            @Override
            public void run() {
                while (!s.isClosed()) {
                    try {
                        final Socket client = s.accept();
                        // One thread per connection, so a slow transfer never holds up accept().
                        new Thread("media-server-client") {
                            @Override
                            public void run() {
                                serve(client);
                            }
                        }.start();
                    } catch (Exception ex) {
                        return;
                    }
                }
            }
        };
        // As a daemon thread, the accept loop does not keep the process alive.
        t.setDaemon(true);
        t.start();
    }

    private static void serve(Socket client) {
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.ISO_8859_1));
            // Header lines are never read, so every 200 reply carries the whole file.
            String request = in.readLine();
            String[] parts = request == null ? new String[0] : request.split(" ");
            // For example, "GET /audio-item-42 HTTP/1.1" splits into three parts, and the path
            // gives ID "42".
            String path = parts.length > 1 ? parts[1] : "";
            boolean head = parts.length > 0 && parts[0].equals("HEAD");
            // Any other path gives a null ID and therefore a 404.
            String id = path.startsWith("/audio-item-") ? path.substring("/audio-item-".length()) : null;
            String file;
            // The lookup takes the lock because a reload may be swapping the maps.
            synchronized (songs) {
                file = id == null ? null : paths.get(id);
            }
            OutputStream out = client.getOutputStream();
            File f = file == null ? null : new File(file);
            // An unknown ID, a null path, or a file removed since the last scan all get an empty
            // 404.
            if (f == null || !f.isFile()) {
                out.write("HTTP/1.1 404 Not Found\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
            } else {
                // When the MIME lookup returns null, the reply falls back to audio/mpeg.
                String type = org.lanvalia.mediaserver.audio.AudioFileUtils.getMimeType(f);
                out.write(("HTTP/1.1 200 OK\r\nContent-Type: " + (type == null ? "audio/mpeg" : type) + "\r\nContent-Length: "
                        + f.length() + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
                // A HEAD request gets the same headers, including Content-Length, but no body.
                if (!head) {
                    try (InputStream data = new FileInputStream(f)) {
                        byte[] buf = new byte[8192];
                        // Copies in 8 KB chunks until read returns -1.
                        for (int n; (n = data.read(buf)) > 0; ) {
                            out.write(buf, 0, n);
                        }
                    }
                }
            }
            out.flush();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            // The socket is closed on every path, which matches the Connection: close header.
            try {
                client.close();
            } catch (Exception ignored) {
            }
        }
    }

    private static String nonNull(String s) {
        // MediaStore's unknown marker becomes "" as well as null, so MusicLibrary groups both the
        // same way.
        return s == null || s.equals(MediaStore.UNKNOWN_STRING) ? "" : s;
    }
}
