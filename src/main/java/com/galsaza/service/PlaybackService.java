/*
 * Sends playback, queue and preset commands to a speaker through its DeviceService. Playing a
 * source takes two steps: the albums are rewritten so phone-served URLs carry the phone's address
 * and built into a queue document with SourceQueueXml, then the queue is created on the speaker.
 * Only when that create succeeds is the queue played by the source's Name. Queue edits and preset
 * writes go through queueCall, which names a PlayQueue action and its argument pairs. Presets are
 * read as XML, parsed into KeyMappingItems, edited in that list and written back whole by keysXml.
 */
package com.galsaza.service;

import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.DidlEntry;
import com.galsaza.service.callback.CallbackHelper;
import com.galsaza.service.callback.ResponseCallback;
import com.galsaza.service.queue.QueueCallback;
import com.galsaza.utils.DeviceUtils;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.lanvalia.mediaserver.utils.DIDLContentScanner;

import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.message.UpnpResponse;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.model.types.UnsignedIntegerFourBytes;
import org.teleal.cling.support.playqueue.callback.AppendTracksInQueueExCallback;
import org.teleal.cling.support.playqueue.callback.PlayQueueXml;
import org.teleal.cling.support.playqueue.callback.SourceQueueXml;
import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;
import org.teleal.cling.support.playqueue.callback.keymapping.KeyMappingItem;
import org.teleal.cling.support.playqueue.callback.model.QueueModel;
import org.teleal.cling.support.playqueue.callback.util.TrackMetadata;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Playback on the selected speaker: plays a source's tracks by writing them as a queue and playing
 * it, edits the current queue, and reads and writes the speaker's preset keys. Each call goes
 * through the speaker's DeviceService; without one the callback is told of the failure.
 */
public class PlaybackService {

    /** Told a queue's document. */
    public interface BrowseQueueCallback {
        void onSuccess(String contextXml);

        void onFailure(Throwable t);
    }

    /** Told the speaker's preset keys. */
    public interface QueueListCallback {
        void onSuccess(List<KeyMappingItem> keys);

        void onFailure(Throwable error);
    }

    /**
     * The selected speaker's service; null when the application has no instance yet or no speaker
     * client is current.
     */
    private static DeviceService current() {
        return WAApplication.instance == null ? null : WAApplication.instance.getCurrentDeviceClient();
    }

    /**
     * Looks the speaker's service up in CallbackRegistry by the item's uuid; null for a null item
     * or an unregistered uuid.
     */
    private static DeviceService serviceOf(DeviceItem item) {
        return item == null ? null : CallbackRegistry.getInstance().get(item.uuid);
    }

    // ---- playing a source

    /**
     * Writes the tracks as the source's queue on the selected speaker and plays it from index
     * (0-based). The extra values are not used.
     */
    public static void playQueue(final SourceItemBase source, List<AlbumInfo> albums, final int index, Object... extra) {
        final DeviceService service = current();
        // With no speaker or no source the call returns without telling anyone, unlike the
        // callback-taking methods below.
        if (service == null || source == null) {
            return;
        }
        // The queue must exist before the speaker can play it by source.Name, so the play is sent
        // only from the create's success.
        service.createQueue(SourceQueueXml.build(source, onPhone(albums), index), new ResponseCallback() {
            @Override
            public void onSuccess(Map map) {
                service.playQueue(source.Name, index);
            }

            @Override
            public void onFailure(Throwable cause) {
                // A failed create is only printed: no play is sent and the caller is not told.
                cause.printStackTrace();
            }
        });
    }

    /**
     * This method and the others down to playSongs all forward to playQueue and drop their extra
     * values.
     */
    public static void play(SourceItemBase source, List<AlbumInfo> albums, int index, Object... extra) {
        playQueue(source, albums, index);
    }

    public static void playSource(SourceItemBase source, List<AlbumInfo> albums, int index, Object... extra) {
        playQueue(source, albums, index);
    }

    public static void playSourceItem(SourceItemBase source, List<AlbumInfo> albums, int index, Object... extra) {
        playQueue(source, albums, index);
    }

    public static void startPlayback(SourceItemBase source, List<AlbumInfo> albums, int index, Object... extra) {
        playQueue(source, albums, index);
    }

    public static void playTracks(SourceItemBase source, List<AlbumInfo> albums, int index, Object... extra) {
        playQueue(source, albums, index);
    }

    public static void playAlbums(SourceItemBase source, List<AlbumInfo> albums, int index) {
        playQueue(source, albums, index);
    }

    public static void playList(SourceItemBase source, List<AlbumInfo> albums, int index) {
        playQueue(source, albums, index);
    }

    public static void playItems(SourceItemBase source, List<AlbumInfo> albums, int index) {
        playQueue(source, albums, index);
    }

    public static void playSongs(SourceItemBase source, List<AlbumInfo> albums, int index) {
        playQueue(source, albums, index);
    }

    /** Plays a source that the speaker fills itself, such as a radio stream URL. */
    public static void setPlayItem(SourceItemBase source) {
        playQueue(source, Collections.<AlbumInfo>emptyList(), 0);
    }

    /** Plays media server items; containers among the entries are left out. */
    public static void playSourceItems(SourceItemBase source, List<DidlEntry> entries, int index) {
        List<AlbumInfo> albums = new ArrayList<AlbumInfo>();
        // start is lowered for each container before index, so it keeps pointing at the same entry
        // once containers are dropped. Example: entries [container, A, B, container, C] with index
        // 2 give start 1, which is B in albums [A, B, C]; index 3, itself a container, gives start
        // 2, the next item C.
        int start = index;
        for (int i = 0; i < entries.size(); i++) {
            DidlEntry e = entries.get(i);
            if (e.isContainer()) {
                if (i < index) {
                    start--;
                }
                continue;
            }
            // Each kept item plays from its first resource URL and is tagged with the source's
            // Source type, which onPhone passes on when rewriting phone-served URLs.
            AlbumInfo album = AlbumInfo.convertFromItem(e.asItem());
            album.playUri = DIDLContentScanner.getFirstResourceUrl(e.asItem());
            album.sourceType = source.Source;
            albums.add(album);
        }
        // A negative index is played from the first track.
        playQueue(source, albums, Math.max(start, 0));
    }

    /** Plays the named queue on the selected speaker from index (0-based). */
    public static void playQueue(String queueName, int index) {
        DeviceService service = current();
        // With no speaker the call is dropped silently.
        if (service != null) {
            service.playQueue(queueName, index);
        }
    }

    /**
     * playQueueItem and playItem only forward to playQueue(String, int).
     */
    public static void playQueueItem(String queueName, int index) {
        playQueue(queueName, index);
    }

    public static void playItem(String queueName, int index) {
        playQueue(queueName, index);
    }

    /**
     * A copy of the album whose phone-served URLs ("http://##:port/...") point at the phone's own
     * address. The source (the speaker's current one, or the phone's address) is not used.
     */
    public static AlbumInfo convertAlbumInfo(String sourceType, String source, AlbumInfo album) {
        AlbumInfo copy = new AlbumInfo();
        copy.parse(album, sourceType);
        copy.id = album.id;
        String address = DeviceUtils.getLocalIpAddress(WAApplication.instance);
        copy.playUri = copy.playUri == null ? null : copy.playUri.replace("##", address);
        copy.albumArtURI = copy.albumArtURI == null ? null : copy.albumArtURI.replace("##", address);
        return copy;
    }

    /** The albums as sent to a speaker: phone-served ones point at the phone's own address. */
    private static List<AlbumInfo> onPhone(List<AlbumInfo> albums) {
        List<AlbumInfo> sent = new ArrayList<AlbumInfo>();
        for (AlbumInfo album : albums) {
            // Only an album whose playUri holds "##" is copied; any other album is sent as the
            // same object, its art URI untouched.
            boolean phone = album.playUri != null && album.playUri.contains("##");
            sent.add(phone ? convertAlbumInfo(album.sourceType, null, album) : album);
        }
        return sent;
    }

    /**
     * Forwards to convertAlbumInfo unchanged.
     */
    public static AlbumInfo resolveSource(String sourceType, String address, AlbumInfo album) {
        return convertAlbumInfo(sourceType, address, album);
    }

    // ---- the current queue

    public static void browseCurrentQueue(QueueCallback callback) {
        // The callback is always answered: onFailure at once with no speaker, otherwise by the
        // speaker's service.
        DeviceService service = current();
        if (service == null) {
            callback.onFailure(new Exception("no device service"));
            return;
        }
        service.browseCurrentQueue(callback);
    }

    /** The refresh flag is not used: the speaker is asked every time. */
    public static void browseCurrentQueue(boolean refresh, QueueCallback callback) {
        browseCurrentQueue(callback);
    }

    /**
     * loadQueue, fetchCurrentQueue and queryCurrentQueue all forward to browseCurrentQueue;
     * loadQueue's flag is dropped as well.
     */
    public static void loadQueue(boolean refresh, QueueCallback callback) {
        browseCurrentQueue(callback);
    }

    public static void fetchCurrentQueue(QueueCallback callback) {
        browseCurrentQueue(callback);
    }

    public static void queryCurrentQueue(QueueCallback callback) {
        browseCurrentQueue(callback);
    }

    /** Reads the named queue's document from the speaker. */
    public static void browseQueue(DeviceItem item, String queueName, final BrowseQueueCallback callback) {
        // Unlike current(), this targets the given item's speaker, which need not be the selected
        // one.
        DeviceService service = serviceOf(item);
        if (service == null) {
            callback.onFailure(new Exception("no device service"));
            return;
        }
        service.browseQueue(queueName, new ResponseCallback() {
            @Override
            public void onSuccess(Map map) {
                // A reply without QueueContext, or with no map at all, is reported as success with
                // "" rather than as a failure.
                Object ctx = map == null ? null : map.get("QueueContext");
                callback.onSuccess(ctx == null ? "" : ctx.toString());
            }

            @Override
            public void onFailure(Throwable cause) {
                callback.onFailure(cause);
            }
        });
    }

    /** Puts the album in the current queue next to the playing track (direction 1: after it). */
    public static void insertToQueue(SourceItemBase source, AlbumInfo album, int direction, final ResponseCallback callback) {
        DeviceService service = current();
        // The PlayQueue service is looked up on the device itself; a speaker without it fails
        // through CallbackHelper before anything is sent.
        Service s = service == null ? null : DeviceService.playQueue.getService(service.getDevice());
        if (s == null) {
            CallbackHelper.notifyFailure(new Exception("AppendTracksInQueueEx: no PlayQueue service"), callback);
            return;
        }
        // The single album goes through the same onPhone rewrite and SourceQueueXml build as a
        // full queue, starting at index 0 of this one-item list.
        List<AlbumInfo> one = new ArrayList<AlbumInfo>();
        one.add(album);
        CallbackHelper.execute(new AppendTracksInQueueExCallback(s, SourceQueueXml.build(source, onPhone(one), 0), 0, direction) {
            @Override
            public void success(ActionInvocation invocation) {
                // The action's output map reaches the caller's callback through CallbackHelper.
                CallbackHelper.notifySuccess(invocation.getOutputMap(), callback);
            }

            @Override
            public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
                CallbackHelper.reportFailure("AppendTracksInQueueEx", operation, defaultMsg, callback);
            }
        });
    }

    /**
     * addToQueue and addSongToQueue forward to insertToQueue unchanged.
     */
    public static void addToQueue(SourceItemBase source, AlbumInfo album, int direction, ResponseCallback callback) {
        insertToQueue(source, album, direction, callback);
    }

    public static void addSongToQueue(SourceItemBase source, AlbumInfo album, int direction, ResponseCallback callback) {
        insertToQueue(source, album, direction, callback);
    }

    /** Removes tracks start to end (1-based, inclusive) from the current queue. */
    public static void deleteQueueItems(int start, int end, ResponseCallback callback) {
        // Arguments go as name/value pairs, and the indices are sent as unsigned 4-byte UPnP
        // integers, so they must not be negative. Example: start 2, end 4 removes tracks 2, 3 and
        // 4.
        queueCall("RemoveTracksInQueue", callback, "QueueName", DeviceService.CURRENT_QUEUE,
                "RangStart", new UnsignedIntegerFourBytes(start), "RangEnd", new UnsignedIntegerFourBytes(end));
    }

    /** Moves the track at from to position to (1-based) in the current queue. */
    public static void moveQueueItem(int from, int to, ResponseCallback callback) {
        // Example: from 5, to 2 sends FromIndex 5 and ToIndex 2 for the current queue.
        queueCall("MoveTrackInQueue", callback, "QueueName", DeviceService.CURRENT_QUEUE,
                "FromIndex", new UnsignedIntegerFourBytes(from), "ToIndex", new UnsignedIntegerFourBytes(to));
    }

    /**
     * Only moveQueueItem under another name.
     */
    public static void insertAtPosition(int from, int to, ResponseCallback callback) {
        moveQueueItem(from, to, callback);
    }

    // ---- presets

    /** Reads the selected speaker's preset keys. */
    public static void getPresetList(QueueListCallback callback) {
        // Uses selectedDevice rather than getCurrentDeviceClient, so the service is found in
        // CallbackRegistry by that device's uuid.
        getKeyMapping(WAApplication.instance == null ? null : WAApplication.instance.selectedDevice, callback);
    }

    /** Reads a speaker's preset keys: the GetKeyMapping reply's QueueContext, one KeyN per key. */
    public static void getKeyMapping(DeviceItem item, final QueueListCallback callback) {
        DeviceService service = serviceOf(item);
        if (service == null) {
            callback.onFailure(new Exception("no device service"));
            return;
        }
        service.callQueue("GetKeyMapping", new ResponseCallback() {
            @Override
            public void onSuccess(Map map) {
                Object ctx = map == null ? null : map.get("QueueContext");
                // Parse errors, a refused DOCTYPE among them, reach the caller as onFailure
                // instead of escaping the response handler.
                try {
                    callback.onSuccess(parseKeys(ctx == null ? "" : ctx.toString()));
                } catch (Exception ex) {
                    callback.onFailure(ex);
                }
            }

            @Override
            public void onFailure(Throwable cause) {
                callback.onFailure(cause);
            }
        });
    }

    /** Writes the preset keys to the selected speaker; index is the changed key (1-based). */
    public static void updatePresetList(List<KeyMappingItem> keys, int index, ResponseCallback callback) {
        // The whole list is rewritten each time. index is not sent, because keysXml numbers keys
        // by their position in the list.
        queueCall("SetKeyMapping", callback, "QueueContext", keysXml(keys));
    }

    /** Creates the queue on the speaker, points key kId (1-based) at it and writes the keys. */
    public static void savePresetQueue(QueueModel queue, List<KeyMappingItem> keys, int kId,
            ResponseCallback callback) {
        savePreset(queue, PlayQueueXml.withoutTracks(queue), keys, kId, callback);
    }

    /**
     * Same as savePresetQueue, but the queue document is built with the albums.
     */
    public static void savePresetAlbums(QueueModel queue, List<AlbumInfo> albums,
            List<KeyMappingItem> keys, int kId, ResponseCallback callback) {
        savePreset(queue, PlayQueueXml.withTracks(queue, albums), keys, kId, callback);
    }

    private static void savePreset(final QueueModel queue, String queueXml,
            final List<KeyMappingItem> keys, final int kId, final ResponseCallback callback) {
        DeviceService service = current();
        if (service == null) {
            CallbackHelper.notifyFailure(new Exception("no device service"), callback);
            return;
        }
        // Keys are written only after the queue is created, so a failed create writes nothing.
        service.createQueue(queueXml, new ResponseCallback() {
            @Override
            public void onSuccess(Map map) {
                // A kId outside 1..keys.size() edits no key, but the unchanged list is still
                // written. Example: kId 3 edits keys.get(2).
                if (kId >= 1 && kId <= keys.size()) {
                    KeyMappingItem key = keys.get(kId - 1);
                    key.name = queue.name;
                    key.source = queue.source;
                    // A station's queue has no search address: the key keeps the stream address it holds.
                    if (!queue.searchUrl.isEmpty()) {
                        key.url = queue.searchUrl;
                    }
                }
                // updatePresetList looks the current speaker up again and answers the caller's
                // callback with the SetKeyMapping result.
                updatePresetList(keys, kId, callback);
            }

            @Override
            public void onFailure(Throwable cause) {
                CallbackHelper.notifyFailure(cause, callback);
            }
        });
    }

    /**
     * Blank input yields an empty list and a DOCTYPE is refused before parsing. Every element
     * named Key followed by digits (Key1, Key12, but not KeyList or ListName) becomes one
     * KeyMappingItem, in document order.
     */
    static List<KeyMappingItem> parseKeys(String xml) throws Exception {
        List<KeyMappingItem> keys = new ArrayList<KeyMappingItem>();
        if (xml.trim().isEmpty()) {
            return keys;
        }
        // The check runs on the raw text, so any "<!DOCTYPE" anywhere in it, even inside a
        // comment, fails the whole read.
        if (xml.contains("<!DOCTYPE")) {
            throw new Exception("GetKeyMapping: document type declarations are not accepted");
        }
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        Element root = f.newDocumentBuilder().parse(new InputSource(new StringReader(xml))).getDocumentElement();
        // getElementsByTagName("*") returns every descendant in document order, so keys come out
        // in the order the speaker lists them, at any depth.
        NodeList all = root.getElementsByTagName("*");
        for (int i = 0; i < all.getLength(); i++) {
            Element e = (Element) all.item(i);
            if (!e.getTagName().matches("Key\\d+")) {
                continue;
            }
            KeyMappingItem key = new KeyMappingItem();
            // Only direct element children are read, and whitespace text between them is skipped.
            // Values are trimmed, and an unknown or missing child leaves that field at
            // KeyMappingItem's default.
            for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
                if (!(n instanceof Element)) {
                    continue;
                }
                String v = n.getTextContent().trim();
                switch (((Element) n).getTagName()) {
                    case "Name": key.name = v; break;
                    case "Url": key.url = v; break;
                    case "PicUrl": key.picUrl = v; break;
                    case "Metadata": key.metadata = v; break;
                    case "Source": key.source = v; break;
                    // True for "1" or any case of "true"; keysXml writes 1 or 0, so a list that is
                    // read and written back keeps the flag.
                    case "IsRadio": key.isRadio = "1".equals(v) || "true".equalsIgnoreCase(v); break;
                    default: break;
                }
            }
            keys.add(key);
        }
        return keys;
    }

    /**
     * MaxNumber is the list size and keys are renumbered from 1 by position, so two keys give
     * MaxNumber 2, Key1 and Key2 whatever names they were read under. Text fields pass through
     * TrackMetadata.escapeXml.
     */
    static String keysXml(List<KeyMappingItem> keys) {
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\"?><KeyList><ListName>KeyMappingQueue</ListName>");
        sb.append("<MaxNumber>").append(keys.size()).append("</MaxNumber>");
        for (int i = 0; i < keys.size(); i++) {
            KeyMappingItem k = keys.get(i);
            sb.append("<Key").append(i + 1).append(">")
              .append("<Name>").append(TrackMetadata.escapeXml(k.name)).append("</Name>")
              .append("<Url>").append(TrackMetadata.escapeXml(k.url)).append("</Url>")
              .append("<PicUrl>").append(TrackMetadata.escapeXml(k.picUrl)).append("</PicUrl>")
              .append("<Metadata>").append(TrackMetadata.escapeXml(k.metadata)).append("</Metadata>")
              .append("<Source>").append(TrackMetadata.escapeXml(k.source)).append("</Source>")
              .append("<IsRadio>").append(k.isRadio ? 1 : 0).append("</IsRadio>")
              .append("</Key").append(i + 1).append(">");
        }
        return sb.append("</KeyList>").toString();
    }

    /**
     * The shared path for PlayQueue actions on the selected speaker. With no speaker the callback
     * fails with the action's name; otherwise args, alternating argument name and value, go to
     * callQueue as given.
     */
    private static void queueCall(String action, ResponseCallback callback, Object... args) {
        DeviceService service = current();
        if (service == null) {
            CallbackHelper.notifyFailure(new Exception(action + ": no device service"), callback);
            return;
        }
        service.callQueue(action, callback, args);
    }
}
