/*
 * Stand-in for a UPnP media server on the home network, for tests and runs on this machine: not a
 * real server's software. It answers the speakers' shared search port (Speaker.ssdpPort()), serves
 * its description and answers ContentDirectory Browse on 127.0.0.1 from folders and tracks the
 * caller gives it, and serves each track's bytes.
 */
package com.galsaza.speaker;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.xml.sax.InputSource;

/**
 * One media server on loopback: an answer to the shared search port, and an HTTP server for the
 * description, the ContentDirectory control URL and the tracks (/media/ID). The root folder's id is
 * "0".
 */
public class MediaServer implements Closeable {
    public static final String TYPE = "urn:schemas-upnp-org:device:MediaServer:1";
    private static final String CD = "urn:schemas-upnp-org:service:ContentDirectory:1";

    public final String udn = "uuid:" + UUID.randomUUID();
    private final String name;
    private final HttpServer http;
    /**
     * Each entry's fields (id, parent, title; for a track artist, album and bytes, and a class if
     * it is no music track), by id.
     */
    private final Map<String, Map<String, String>> entries = new LinkedHashMap<String, Map<String, String>>();

    public MediaServer(String name) throws Exception {
        this.name = name;
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        http.createContext("/", this::serve);
        http.start();
        // It sends no ssdp:alive when it starts, so only a search to the shared unicast port finds
        // it; a UPnP device multicasts that announcement when it joins a network.
        Speaker.answerAlso(udn, TYPE, location());
    }

    public String location() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/description.xml";
    }

    /** Adds a folder to the parent folder ("0" for the root); returns its id. */
    public synchronized String folder(String parent, String title) {
        return add(parent, title, null, null, null);
    }

    /** Adds a music track to the folder; its bytes are served at url(id). Returns its id. */
    public synchronized String track(String parent, String title, String artist, String album, byte[] data) {
        return add(parent, title, artist, album, new String(data, StandardCharsets.ISO_8859_1));
    }

    /** Adds an audio item that is no music track (object.item.audioItem), such as a recording. */
    public synchronized String audioItem(String parent, String title, byte[] data) {
        String id = track(parent, title, "", "", data);
        entries.get(id).put("class", "object.item.audioItem");
        return id;
    }

    /** Where the track of that id is served. */
    public String url(String id) {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/media/" + id;
    }

    private String add(String parent, String title, String artist, String album, String data) {
        Map<String, String> e = new LinkedHashMap<String, String>();
        String id = parent + "/" + (entries.size() + 1);
        e.put("id", id);
        e.put("parent", parent);
        e.put("title", title);
        if (data != null) {
            e.put("artist", artist);
            e.put("album", album);
            e.put("data", data);
        }
        entries.put(id, e);
        return id;
    }

    @Override
    public void close() {
        Speaker.stopAnswering(udn);
        http.stop(0);
    }

    // ---- HTTP

    private void serve(HttpExchange ex) {
        try {
            String path = ex.getRequestURI().getPath();
            byte[] data;
            String type = "text/xml; charset=\"utf-8\"";
            int status = 200;
            if (path.equals("/description.xml")) {
                data = description().getBytes(StandardCharsets.UTF_8);
            } else if (path.equals("/upnp/control/ContentDirectory") && "POST".equals(ex.getRequestMethod())) {
                // Any POST here is read as a Browse and SOAPACTION is never looked at; a
                // ContentDirectory also answers GetSystemUpdateID and its other actions.
                data = browse(read(ex.getRequestBody())).getBytes(StandardCharsets.UTF_8);
            } else if (path.startsWith("/media/") && track(path.substring(7)) != null) {
                data = track(path.substring(7)).get("data").getBytes(StandardCharsets.ISO_8859_1);
                // Every track is served as audio/mpeg, and listed that way in protocolInfo,
                // whatever its bytes are; a real server gives each file its own type.
                type = "audio/mpeg";
            } else {
                // The SCPDURL and eventSubURL in the description end here with 404, where a UPnP
                // device serves its service description and takes subscriptions.
                data = new byte[0];
                status = 404;
            }
            ex.getResponseHeaders().set("Content-Type", type);
            ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
            if (data.length > 0) {
                try (OutputStream out = ex.getResponseBody()) {
                    out.write(data);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            ex.close();
        }
    }

    private synchronized Map<String, String> track(String id) {
        Map<String, String> e = entries.get(id);
        return e != null && e.containsKey("data") ? e : null;
    }

    private String description() {
        return "<?xml version=\"1.0\"?><root xmlns=\"urn:schemas-upnp-org:device-1-0\">"
                + "<specVersion><major>1</major><minor>0</minor></specVersion><device><deviceType>" + TYPE + "</deviceType>"
                + "<friendlyName>" + esc(name) + "</friendlyName><manufacturer>Media server stand-in</manufacturer>"
                + "<modelName>MediaServer</modelName><UDN>" + udn + "</UDN><serviceList><service><serviceType>" + CD
                + "</serviceType><serviceId>urn:upnp-org:serviceId:ContentDirectory</serviceId>"
                + "<SCPDURL>/upnp/ContentDirectory.xml</SCPDURL><controlURL>/upnp/control/ContentDirectory</controlURL>"
                + "<eventSubURL>/upnp/event/ContentDirectory</eventSubURL></service></serviceList></device></root>";
    }

    /** A Browse of a folder's direct children, StartingIndex and RequestedCount applied. */
    private synchronized String browse(String request) throws Exception {
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        f.setNamespaceAware(true);
        Element root = f.newDocumentBuilder().parse(new InputSource(new StringReader(request))).getDocumentElement();
        // BrowseFlag, Filter and SortCriteria are never read: BrowseMetadata also gets the
        // children in insertion order, where ContentDirectory returns the object itself.
        String parent = arg(root, "ObjectID");
        int start = Integer.parseInt(arg(root, "StartingIndex"));
        int count = Integer.parseInt(arg(root, "RequestedCount"));
        List<Map<String, String>> children = new ArrayList<Map<String, String>>();
        for (Map<String, String> e : entries.values()) {
            if (e.get("parent").equals(parent)) {
                children.add(e);
            }
        }
        StringBuilder didl = new StringBuilder("<DIDL-Lite xmlns=\"urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/\" "
                + "xmlns:dc=\"http://purl.org/dc/elements/1.1/\" xmlns:upnp=\"urn:schemas-upnp-org:metadata-1-0/upnp/\">");
        int n = 0;
        // A RequestedCount of 0 returns nothing here, while in ContentDirectory it asks for every
        // child.
        for (int i = start; i < children.size() && n < count; i++, n++) {
            Map<String, String> e = children.get(i);
            String head = " id=\"" + esc(e.get("id")) + "\" parentID=\"" + esc(parent) + "\" restricted=\"1\"><dc:title>"
                    + esc(e.get("title")) + "</dc:title>";
            if (e.containsKey("data")) {
                didl.append("<item").append(head).append("<dc:creator>").append(esc(e.get("artist"))).append("</dc:creator>")
                    .append("<upnp:artist>").append(esc(e.get("artist"))).append("</upnp:artist><upnp:album>")
                    .append(esc(e.get("album"))).append("</upnp:album><upnp:class>")
                    .append(e.containsKey("class") ? e.get("class") : "object.item.audioItem.musicTrack").append("</upnp:class>")
                    .append("<res protocolInfo=\"http-get:*:audio/mpeg:*\">").append(esc(url(e.get("id")))).append("</res></item>");
            } else {
                didl.append("<container").append(head)
                    .append("<upnp:class>object.container.storageFolder</upnp:class></container>");
            }
        }
        didl.append("</DIDL-Lite>");
        // UpdateID stays 1 as entries are added, where a ContentDirectory changes it along with
        // its content.
        return "<?xml version=\"1.0\"?><s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\" "
                + "s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\"><s:Body><u:BrowseResponse xmlns:u=\"" + CD + "\">"
                + "<Result>" + esc(didl.toString()) + "</Result><NumberReturned>" + n + "</NumberReturned><TotalMatches>"
                + children.size() + "</TotalMatches><UpdateID>1</UpdateID></u:BrowseResponse></s:Body></s:Envelope>";
    }

    private static String arg(Element root, String name) {
        return root.getElementsByTagNameNS("*", name).item(0).getTextContent().trim();
    }

    private static String read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toString("UTF-8");
    }

    private static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
