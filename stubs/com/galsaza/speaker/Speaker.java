/*
 * Stand-in for a networked speaker, for tests and runs on this machine: not the speaker's firmware.
 * It answers SSDP searches, serves its UPnP description and answers the SOAP actions the app sends,
 * all on 127.0.0.1, keeping its own play state, volume, queues, preset keys, alarms and the service
 * accounts it is signed in with, checked against the accounts a test gives it; on request it also
 * answers the HTTP command API the app uses for its name, status, input, sleep timer, multiroom
 * groups, their names and their slaves' volume and channel, Wi-Fi set-up, hotspot, prompt language,
 * factory reset, restart, firmware upgrade and its window, and Bluetooth transmitter. Its status
 * is that of an online speaker that supports every music source and option the app can list, each
 * field a setting a test may change.
 * Its MCU channel (the UART port) takes the app's connection and reads the commands it is sent,
 * keeping the bass and treble levels they set.
 * A second speaker may stand on another loopback address (127.0.0.2); all speakers answer the one
 * search port and say byebye when they close; a slave joins a master on the same machine, found by
 * the hotspot SSID and password the app hands it, and leaves the home network meanwhile (byebye, no
 * answer to searches).
 */
package com.galsaza.speaker;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * One speaker on loopback: an answer to the shared SSDP search port, an HTTP server for the
 * description and the control URLs, and a UART port. Its state changes only through the actions it
 * receives, its status settings and, while playing, the passing of time.
 */
public class Speaker implements Closeable {
    private static final String[][] SERVICES = {
        {"AVTransport", "urn:schemas-upnp-org:service:AVTransport:1"},
        {"RenderingControl", "urn:schemas-upnp-org:service:RenderingControl:1"},
        {"PlayQueue", "urn:schemas-upnp-org:service:PlayQueue:1"},
        {"AlarmClock", "urn:schemas-upnp-org:service:AlarmClock:1"},
    };

    /** The speakers answering the HTTP command API, by address; grouping changes under this lock. */
    private static final Map<String, Speaker> NETWORK = new ConcurrentHashMap<String, Speaker>();

    /** Every mask bit the app reads, for a speaker that supports all it can list (bits 0 to 30). */
    private static final String ALL_BITS = "2147483647";

    /** The prompt languages setLanguage names, by their bit in the status's "languages" mask. */
    private static final String[] LANGUAGE_BITS = {"", "zh_cn", "en_us", "Ger_de", "", "spanish", "french", "portuguese", "italian"};

    /** The Bluetooth speakers near every stand-in, found when it searches: address and name. */
    private static final Map<String, String> BT_NEARBY = new LinkedHashMap<String, String>();
    static {
        BT_NEARBY.put("41:42:43:44:45:01", "Patio Speaker");
        BT_NEARBY.put("41:42:43:44:45:02", "Desk Headphones");
    }

    /**
     * The services whose sign-in pages send the password encoded (TextEncoder with key 0x1E00): it
     * decodes it before checking it.
     */
    private static final Set<String> ENCODED_PASSWORDS = new java.util.HashSet<String>(
            java.util.Arrays.asList("iHeartRadio", "Qobuz", "Rhapsody", "AldiLife", "Tidal"));

    /** The one UDP port that all stand-ins on this machine answer searches on, opened with the first. */
    private static DatagramSocket search;
    private static final List<Speaker> ANSWERING = new CopyOnWriteArrayList<Speaker>();
    /** Where searches came from: a closing speaker says byebye there, as it would to the group. */
    private static final Set<SocketAddress> SEARCHERS = ConcurrentHashMap.newKeySet();
    /** Other stand-in devices answering there, by USN: their device type and description location. */
    private static final Map<String, String[]> OTHERS = new ConcurrentHashMap<String, String[]>();

    public final String udn = "uuid:" + UUID.randomUUID();
    private final String ip;
    private final DatagramSocket ssdp;
    private final HttpServer http;
    private final ServerSocket uart;
    private HttpServer httpApi;

    private volatile String name;
    /** The name it started with, which a factory reset gives back. */
    private final String firstName;
    /** Its hotspot's name, as setSSID sets it; null: its own name. */
    private String ssid;
    private String transportState = "STOPPED";
    private volatile int volume = 30;
    private volatile int channel;
    /** Its EQ levels by band, as MCU+PAS+EQSet:bass:NN& and MCU+PAS+EQSet:treble:NN& set them. */
    private final Map<String, Integer> eq = new ConcurrentHashMap<String, Integer>();
    private volatile Speaker master;
    private final List<Speaker> slaves = new CopyOnWriteArrayList<Speaker>();
    private int loopMode;
    private long positionMillis;
    private long playingSince;
    private final Map<String, Queue> queues = new LinkedHashMap<String, Queue>();
    private Queue current;
    /** The input it plays from (setPlayerCmd:switchmode), by its PlayMedium name; null: the network. */
    private String input;
    private int trackIndex;
    private String keyMapping;
    private final Map<String, Map<String, String>> alarms = new LinkedHashMap<String, Map<String, String>>();
    private long shutdownAt;
    private String newFirmware;
    /** The firmware version it installs since the app started its upgrade, and when that was; null when none. */
    private String upgrading;
    private long upgradeStartedAt;
    /**
     * Its Bluetooth transmitter: the server mode it was started in (startbtserver, 0 stopped),
     * whether it searched for Bluetooth speakers nearby (BT_NEARBY), the ones it paired with by
     * address (its history), the one it is connected to and the last pairing's result
     * (getbtpairstatus: 0 none, 2 paired, -1 failed).
     */
    private int btServer;
    private boolean btSearched;
    private final Map<String, String> btHistory = new LinkedHashMap<String, String>();
    private String btConnected;
    private int btPairStatus;
    private boolean alexaSignedIn;
    private String alexaLanguage = "en-US";
    /** The window its silent upgrade may run in (setMvRemoteSilenceUpdateTime), UTC "H:M"; "-1:-1" when none. */
    private String silenceStart = "-1:-1";
    private String silenceEnd = "-1:-1";
    /** The name of the group it is master of, as set by setGroupName; null: its own name. */
    private String groupName;
    /** The Wi-Fi networks in its reach, by SSID, each with its password ("" for an open one). */
    private final Map<String, String> networks = new LinkedHashMap<String, String>();
    /**
     * Status fields beyond name and address, by their names in getStatusEx. By default an online
     * speaker ("internet" 1) on Wi-Fi ("netstat" 2, network "essid" at signal "RSSI") with its
     * "project", "MAC" and "firmware" version, offering
     * every music source ("streams", "streams_all": a bit per source key of MusicSourceConfig), every
     * input ("plm_support": 1 line-in, 2 Bluetooth, 3 USB, 4 optical, 5 RCA, 6 coaxial, 7 radio,
     * 8 line-in 2, 9 XLR, 10 HDMI, 11 CD, 13 TF card) and every option ("capability": 1 and 2 input
     * switch, 17 Bluetooth transmitter, 21 EQ, 22 sleep timer), with Alexa, Tencent TVS, the IoT
     * account ("mqtt_support" 1) and lights ("lbc_support" 1); not DuerOS ("dueros_ver"), whose
     * speakers take the play controls over. Its hotspot is open ("securemode" 0; 1 with its "psk")
     * and not hidden ("hideSSID" 0); its voice prompts speak English ("language" en_us) of Chinese,
     * English, German and French ("languages": a bit each, as LANGUAGE_BITS).
     */
    private final Map<String, String> status = new LinkedHashMap<String, String>();
    /** The service accounts it is signed in with, by AccountSource: user, password, proxy, token. */
    private final Map<String, Map<String, String>> accounts = new LinkedHashMap<String, Map<String, String>>();
    /** Fields its account replies also carry, as the firmware adds them (Deezer's list_url: the account's menu listing). */
    private final Map<String, String> accountFields = new LinkedHashMap<String, String>();
    /** The accounts each service knows, by AccountSource: the password of each user. */
    private final Map<String, Map<String, String>> serviceUsers = new LinkedHashMap<String, Map<String, String>>();
    private Map<String, String> pdaClientCfg;

    /** A play queue: its name, its ListInfo fields, its tracks (each Track element's fields) and where it plays from. */
    private static class Queue {
        String name;
        String medium = "SONGLIST-NETWORK";
        final Map<String, String> info = new LinkedHashMap<String, String>();
        final List<Map<String, String>> tracks = new ArrayList<Map<String, String>>();
    }

    /** Starts a speaker of that name; its SSDP and HTTP ports are free ones on 127.0.0.1. */
    public Speaker(String name) throws Exception {
        this(name, "127.0.0.1");
    }

    /** A speaker whose HTTP servers stand on ip; it answers searches on 127.0.0.1, where they go. */
    public Speaker(String name, String ip) throws Exception {
        this.name = name;
        this.firstName = name;
        this.ip = ip;
        StringBuilder keys = new StringBuilder("<KeyList><ListName>KeyMappingQueue</ListName><MaxNumber>6</MaxNumber>");
        for (int i = 1; i <= 6; i++) {
            keys.append("<Key").append(i).append("><Name></Name><Url></Url><Source></Source></Key").append(i).append('>');
        }
        keyMapping = keys.append("</KeyList>").toString();
        ssdp = new DatagramSocket(new InetSocketAddress(InetAddress.getByName(ip), 0));
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName(ip), 0), 0);
        http.createContext("/", this::serve);
        http.start();
        uart = new ServerSocket(0, 5, InetAddress.getByName(ip));
        Thread uartThread = new Thread(this::acceptUart, "speaker-uart");
        uartThread.setDaemon(true);
        uartThread.start();
        String mac = udn.substring(udn.length() - 12).replaceAll("(..)(?!$)", "$1:").toUpperCase();
        String[][] defaults = {{"internet", "1"}, {"netstat", "2"}, {"essid", "Home"}, {"RSSI", "-60"},
            {"project", "Speaker"}, {"MAC", mac}, {"firmware", "4.2.8020"},
            {"streams", ALL_BITS}, {"streams_all", ALL_BITS}, {"plm_support", ALL_BITS}, {"capability", ALL_BITS},
            {"alexa_ver", "20190710"}, {"tvs_ver", "1.0"}, {"mqtt_support", "1"}, {"lbc_support", "1"},
            {"hideSSID", "0"}, {"securemode", "0"}, {"language", "en_us"}, {"languages", "78"},
            {"uart_pass_port", String.valueOf(uart.getLocalPort())}};
        for (String[] d : defaults) {
            status.put(d[0], d[1]);
        }
        ssdpPort();
        ANSWERING.add(this);
    }

    /** The UDP port M-SEARCH requests are answered on: the same for every stand-in, opened with the first. */
    public static synchronized int ssdpPort() {
        if (search == null) {
            try {
                search = new DatagramSocket(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0));
            } catch (java.io.IOException ex) {
                throw new java.io.UncheckedIOException(ex);
            }
            Thread responder = new Thread(Speaker::answerSearches, "speaker-ssdp");
            responder.setDaemon(true);
            responder.start();
        }
        return search.getLocalPort();
    }

    /**
     * Lets another stand-in device (a media server) answer searches on the shared port too: a search
     * for ssdp:all, upnp:rootdevice, its usn or its device type gets its location.
     */
    public static void answerAlso(String usn, String deviceType, String location) {
        ssdpPort();
        OTHERS.put(usn, new String[] {deviceType, location});
    }

    /** That other device leaves: it no longer answers, and says byebye. */
    public static void stopAnswering(String usn) {
        if (OTHERS.remove(usn) != null) {
            byebye(search, usn);
        }
    }

    private static void byebye(DatagramSocket from, String usn) {
        tellSearchers(from, "NTS: ssdp:byebye\r\nUSN: " + usn + "::upnp:rootdevice");
    }

    /** Sends a NOTIFY with these headers for the root device to where searches came from. */
    private static void tellSearchers(DatagramSocket from, String headers) {
        byte[] data = ("NOTIFY * HTTP/1.1\r\nHOST: 239.255.255.250:1900\r\nNT: upnp:rootdevice\r\n" + headers + "\r\n\r\n")
                .getBytes(StandardCharsets.UTF_8);
        for (SocketAddress to : SEARCHERS) {
            try {
                from.send(new DatagramPacket(data, data.length, to));
            } catch (Exception ex) {
                SEARCHERS.remove(to);
            }
        }
    }

    /**
     * Sets one field of its status (getStatusEx), such as "internet" to "0" for an offline speaker
     * or "capability" to a mask without a bit; null drops the field.
     */
    public synchronized void status(String field, String value) {
        if (value == null) {
            status.remove(field);
        } else {
            status.put(field, value);
        }
    }

    /** Adds a field to every account reply it gives while signed in; null drops it. */
    public synchronized void accountField(String field, String value) {
        if (value == null) {
            accountFields.remove(field);
        } else {
            accountFields.put(field, value);
        }
    }

    /**
     * Whether it is signed in to Alexa: Amazon's sign-in stand-in refuses every sign-in, so a test
     * that needs a signed-in speaker says so here; alexaLogOut signs it out.
     */
    public synchronized void alexaSignedIn(boolean signedIn) {
        alexaSignedIn = signedIn;
    }

    /**
     * A service's account that a sign-in through it (UserLogin) may use: a sign-in with another
     * password, or with a user the service does not know, is refused.
     */
    public synchronized void serviceAccount(String source, String user, String password) {
        serviceUsers.computeIfAbsent(source, k -> new LinkedHashMap<String, String>()).put(user, password);
    }

    /**
     * A Wi-Fi network in its reach, listed by wlanGetApListEx: joining it (wlanConnectApEx) takes
     * that password; "" for an open network.
     */
    public synchronized void wifiNetwork(String ssid, String password) {
        networks.put(ssid, password);
    }

    /** The IoT client settings the app last sent it (SetPDAClientCfg's arguments), or null. */
    public synchronized Map<String, String> pdaClientCfg() {
        return pdaClientCfg;
    }

    public String location() {
        return "http://" + ip + ":" + http.getAddress().getPort() + "/description.xml";
    }

    public synchronized String name() {
        return name;
    }

    /** Its hotspot's name: the one setSSID gave it, else its own name. */
    public synchronized String ssid() {
        return ssid == null ? name : ssid;
    }

    /** One field of its status (getStatusEx), such as "psk" or "language"; null when it has none. */
    public synchronized String status(String field) {
        return status.get(field);
    }

    public synchronized String transportState() {
        return transportState;
    }

    public synchronized int volume() {
        return volume;
    }

    /** Its bass level, as last set through its MCU channel; 0 before. */
    public int bass() {
        return eq.getOrDefault("bass", 0);
    }

    /** Elapsed seconds of the current track. */
    public synchronized long position() {
        return elapsed() / 1000;
    }

    /** A firmware version the speaker's update server offers it, or null: its status reports it. */
    public synchronized void offerFirmware(String version) {
        newFirmware = version;
    }

    /** The name of the Bluetooth speaker its transmitter is connected to, or null. */
    public synchronized String bluetoothConnected() {
        return btConnected == null ? null : btHistory.get(btConnected);
    }

    /** The current track, counted from 1; 0 when no queue plays. */
    public synchronized int trackIndex() {
        return trackIndex;
    }

    /** The playing track's URL; "" when no queue plays. */
    public synchronized String trackUrl() {
        return trackIndex < 1 ? "" : current.tracks.get(trackIndex - 1).getOrDefault("URL", "");
    }

    /** The current queue's track URLs in order; empty when there is none. */
    public synchronized List<String> queueUrls() {
        List<String> urls = new ArrayList<String>();
        for (Map<String, String> t : current == null ? new ArrayList<Map<String, String>>() : current.tracks) {
            urls.add(t.getOrDefault("URL", ""));
        }
        return urls;
    }

    /**
     * Also answers the speaker's HTTP command API (/httpapi.asp?command=...) on that port of its
     * address: the app sends it there, to the speaker's address without a port (80).
     */
    public synchronized void serveHttpApi(int port) throws Exception {
        httpApi = HttpServer.create(new InetSocketAddress(InetAddress.getByName(ip), port), 0);
        httpApi.createContext("/httpapi.asp", ex -> {
            String query = ex.getRequestURI().getRawQuery();
            String command = query == null ? "" : URLDecoder.decode(query.replaceFirst("^command=", ""), "UTF-8");
            String reply = command.startsWith("multiroom:") || command.startsWith("ConnectMasterAp:") ? group(command) : command(command);
            byte[] data = reply.getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, data.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(data);
            }
        });
        httpApi.start();
        NETWORK.put(ip, this);
    }

    /**
     * Leaves the network. It does not hold the speaker's lock: stopping a server waits for a request
     * in progress, which may be waiting for that lock.
     */
    @Override
    public void close() {
        NETWORK.remove(ip, this);
        ANSWERING.remove(this);
        group("multiroom:Ungroup");
        byebye(ssdp, udn);
        ssdp.close();
        http.stop(0);
        if (httpApi != null) {
            httpApi.stop(0);
        }
        try {
            uart.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /** Its status as getStatusEx and GetControlDeviceInfo report it. */
    private String statusJson() {
        String quoted = quote(name);
        StringBuilder sb = new StringBuilder("{\"uuid\":\"" + udn.substring(5) + "\",\"DeviceName\":" + quoted + ",\"GroupName\":"
                + quote(groupName == null ? name : groupName)
                + ",\"ssid\":" + quote(ssid()) + ",\"WifiChannel\":\"6\",\"apcli0\":\"" + ip + "\",\"eth2\":\"0.0.0.0\""
                + ",\"VersionUpdate\":\"" + (newFirmware == null ? "0" : "1") + "\",\"NewVer\":\""
                + (newFirmware == null ? "" : newFirmware) + "\"");
        for (Map.Entry<String, String> e : status.entrySet()) {
            sb.append(',').append(quote(e.getKey())).append(':').append(quote(e.getValue()));
        }
        return sb.append('}').toString();
    }

    /**
     * Its Alexa product profile (getAvsDevInfo): JSON padded with spaces to whole AES blocks,
     * encrypted with AES/CBC, a zero IV and the first 16 characters of its uuid as key, in Base64.
     * It holds no Amazon client keys.
     */
    private String avsDevInfo() {
        try {
            StringBuilder json = new StringBuilder("{\"name\":\"Speaker\",\"client_id\":\"\",\"client_secret\":\"\",\"url\":\"\",\"dsn\":\""
                    + udn.substring(5) + "\"}");
            while (json.toString().getBytes(StandardCharsets.UTF_8).length % 16 != 0) {
                json.append(' ');
            }
            Cipher aes = Cipher.getInstance("AES/CBC/NoPadding");
            aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(udn.substring(5, 21).getBytes(StandardCharsets.UTF_8), "AES"),
                    new IvParameterSpec(new byte[16]));
            return Base64.getEncoder().encodeToString(aes.doFinal(json.toString().getBytes(StandardCharsets.UTF_8)));
        } catch (Exception ex) {
            throw new IllegalStateException(ex);
        }
    }

    private static String quote(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    /** Takes the app's connections to its MCU channel and reads each command: a 20-byte header, then its text. */
    private void acceptUart() {
        while (!uart.isClosed()) {
            try {
                Socket channel = uart.accept();
                Thread reader = new Thread(() -> {
                    try (DataInputStream in = new DataInputStream(channel.getInputStream())) {
                        byte[] header = new byte[20];
                        while (!uart.isClosed()) {
                            in.readFully(header);
                            int length = header[4] & 0xff | (header[5] & 0xff) << 8 | (header[6] & 0xff) << 16 | (header[7] & 0xff) << 24;
                            byte[] body = new byte[length];
                            in.readFully(body);
                            java.util.regex.Matcher set = java.util.regex.Pattern.compile("MCU\\+PAS\\+EQSet:(bass|treble):(\\d+)&")
                                    .matcher(new String(body, StandardCharsets.UTF_8));
                            if (set.matches()) {
                                eq.put(set.group(1), Integer.parseInt(set.group(2)));
                            }
                        }
                    } catch (Exception ex) {
                        // the app closed the channel
                    }
                }, "speaker-uart-reader");
                reader.setDaemon(true);
                reader.start();
            } catch (Exception ex) {
                if (uart.isClosed()) {
                    return;
                }
            }
        }
    }

    /**
     * One HTTP API command: the status (a master's, on getStatusEx:ip:IP, that of its slave
     * there), the name and its group's name, playing a URL (setPlayerCmd:play:URL) or a preset key
     * (MCUKeyShortClick:N) or switching to an input (setPlayerCmd:switchmode:INPUT), its Alexa
     * profile, language and sign-out, the sleep timer (seconds; -1 cancels it), the Wi-Fi networks
     * it sees and joining one, the upgrade to the firmware it is offered and the window of a silent
     * upgrade, and its Bluetooth transmitter (searching, pairing, connecting and disconnecting
     * Bluetooth speakers).
     */
    private synchronized String command(String command) {
        int colon = command.indexOf(':');
        String name = colon < 0 ? command : command.substring(0, colon);
        String arg = colon < 0 ? "" : command.substring(colon + 1);
        switch (name) {
            case "getStatusEx":
                if (arg.startsWith("ip:")) {
                    // A master answers for its slave at that address.
                    Speaker slave = slave(arg.substring(3));
                    return slave == null ? "Failed" : slave.command("getStatusEx");
                }
                return statusJson();
            case "setPlayerCmd":
                if (arg.startsWith("switchmode:")) {
                    // The word the app sends for each input, and the PlayMedium it then reports; wifi: the network.
                    String[] modes = {"line-in", "LINE-IN", "line-in2", "SECORD_LINEIN", "bluetooth", "BLUETOOTH", "optical", "OPTICAL",
                        "udisk", "EXTERNAL_USB", "FM", "FM", "RCA", "RCA", "co-axial", "CO_AXIAL", "xlr", "XLR", "HDMI", "HDMI", "cd", "CD"};
                    String mode = arg.substring(11);
                    for (int i = 0; i < modes.length; i += 2) {
                        if (modes[i].equalsIgnoreCase(mode)) {
                            input = modes[i + 1];
                            return "OK";
                        }
                    }
                    if (!mode.equalsIgnoreCase("wifi")) {
                        return "Failed";
                    }
                    input = null;
                    return "OK";
                }
                if (!arg.startsWith("play:") || arg.length() == 5) {
                    return "Failed";
                }
                Queue q = new Queue();
                q.name = "CurrentQueue";
                Map<String, String> track = new LinkedHashMap<String, String>();
                track.put("URL", arg.substring(5));
                q.tracks.add(track);
                current = q;
                startTrack(1);
                return "OK";
            case "MCUKeyShortClick":
                // A preset key plays the queue its Name names in the key mapping, from its first track;
                // a station's key, whose queue holds no tracks, plays the stream address in its Url.
                try {
                    Element key = (Element) parse(keyMapping).getElementsByTagName("Key" + Integer.parseInt(arg.trim())).item(0);
                    Node keyName = key == null ? null : key.getElementsByTagName("Name").item(0);
                    Queue preset = keyName == null ? null : queues.get(keyName.getTextContent());
                    Node keyUrl = key == null ? null : key.getElementsByTagName("Url").item(0);
                    if ((preset == null || preset.tracks.isEmpty()) && keyUrl != null && !keyUrl.getTextContent().isEmpty()) {
                        preset = new Queue();
                        preset.name = keyName.getTextContent();
                        Map<String, String> stream = new LinkedHashMap<String, String>();
                        stream.put("URL", URLDecoder.decode(keyUrl.getTextContent(), "UTF-8"));
                        preset.tracks.add(stream);
                    }
                    if (preset == null || preset.tracks.isEmpty()) {
                        return "Failed";
                    }
                    current = preset;
                    startTrack(1);
                    return "OK";
                } catch (Exception ex) {
                    return "Failed";
                }
            case "getAvsDevInfo":
                return avsDevInfo();
            case "getAlexaLanguage":
                return alexaLanguage;
            case "setAlexaLanguage":
                if (arg.isEmpty()) {
                    return "Failed";
                }
                alexaLanguage = arg;
                return "OK";
            case "alexaLogOut":
                alexaSignedIn = false;
                return "OK";
            case "getNetwork":
                return "{\"securemode\":" + quote(status.get("securemode")) + ",\"psk\":" + quote(status.getOrDefault("psk", "")) + "}";
            case "setSSID":
                if (arg.trim().isEmpty()) {
                    return "Failed";
                }
                ssid = arg;
                return "OK";
            case "setNetwork":
                // 1:PASSWORD protects its hotspot with a password of 8 characters or more; 0: open.
                String[] network = arg.split(":", 2);
                if (network[0].equals("1") && network.length == 2 && network[1].length() >= 8) {
                    status.put("psk", network[1]);
                } else if (network[0].equals("0")) {
                    status.remove("psk");
                } else {
                    return "Failed";
                }
                status.put("securemode", network[0]);
                return "OK";
            case "setHideSSID":
                if (!arg.matches("[01]")) {
                    return "Failed";
                }
                status.put("hideSSID", arg);
                return "OK";
            case "setLanguage":
                // Only a prompt language it has, by its bit in the languages mask.
                int bit = java.util.Arrays.asList(LANGUAGE_BITS).indexOf(arg);
                if (arg.isEmpty() || bit < 0 || (Long.parseLong(status.getOrDefault("languages", "0")) >> bit & 1) == 0) {
                    return "Failed";
                }
                status.put("language", arg);
                return "OK";
            case "restoreToDefault":
                // Its first name and settings again; it restarts.
                this.name = firstName;
                groupName = null;
                ssid = null;
                status.put("hideSSID", "0");
                status.put("securemode", "0");
                status.remove("psk");
                status.put("language", "en_us");
                volume = 30;
                channel = 0;
                eq.clear();
                reboot();
                return "OK";
            case "reboot":
                reboot();
                return "OK";
            case "setDeviceName":
            case "setHexDeviceName":
                if (arg.isEmpty() || name.startsWith("setHex") && !arg.matches("([0-9A-Fa-f]{2})+")) {
                    return "Failed";
                }
                if (name.startsWith("setHex")) {
                    arg = new String(hex(arg), StandardCharsets.UTF_8);
                }
                this.name = arg;
                return "OK";
            case "setGroupName":
                if (arg.isEmpty()) {
                    return "Failed";
                }
                groupName = arg;
                return "OK";
            case "wlanGetApListEx":
                // SSIDs in hex; the first network given is the strongest.
                StringBuilder aps = new StringBuilder("{\"res\":\"" + networks.size() + "\",\"aplist\":[");
                int rssi = 90;
                for (Map.Entry<String, String> n : networks.entrySet()) {
                    boolean open = n.getValue().isEmpty();
                    aps.append(rssi == 90 ? "" : ",").append("{\"ssid\":\"").append(toHex(n.getKey())).append("\",\"bssid\":\"")
                       .append(String.format("02:00:00:00:00:%02x", rssi)).append("\",\"rssi\":").append(rssi).append(",\"channel\":6,\"auth\":\"")
                       .append(open ? "OPEN" : "WPA2PSK").append("\",\"encry\":\"").append(open ? "NONE" : "AES").append("\",\"extch\":0}");
                    rssi -= 10;
                }
                return aps.append("]}").toString();
            case "wlanConnectApEx":
                // ssid=..:ch=..:auth=..:encry=..:pwd=..:chext=..; the SSID and password in hex. It leaves
                // its access point to join and comes back: with the right password on that network,
                // with a wrong one on its access point again.
                Map<String, String> ap = new LinkedHashMap<String, String>();
                for (String field : arg.split(":")) {
                    int eq = field.indexOf('=');
                    ap.put(eq < 0 ? field : field.substring(0, eq), eq < 0 ? "" : field.substring(eq + 1));
                }
                String ssid = ap.getOrDefault("ssid", "");
                ssid = ssid.matches("([0-9A-Fa-f]{2})+") ? new String(hex(ssid), StandardCharsets.UTF_8) : ssid;
                String pwd = ap.getOrDefault("pwd", "");
                if (!networks.containsKey(ssid) || !pwd.matches("([0-9A-Fa-f]{2})*")) {
                    return "Failed";
                }
                if (networks.get(ssid).equals(new String(hex(pwd), StandardCharsets.UTF_8))) {
                    status.put("essid", ssid);
                    status.put("netstat", "2");
                }
                reboot();
                return "OK";
            case "setShutdown":
                try {
                    int seconds = Integer.parseInt(arg.trim());
                    shutdownAt = seconds > 0 ? System.currentTimeMillis() + seconds * 1000L : 0;
                    return "OK";
                } catch (NumberFormatException ex) {
                    return "Failed";
                }
            case "getShutdown":
                long left = shutdownAt == 0 ? 0 : (shutdownAt - System.currentTimeMillis() + 999) / 1000;
                return String.valueOf(Math.max(left, 0));
            case "getMvRemoteUpdateStart":
                upgrading = newFirmware;
                upgradeStartedAt = System.currentTimeMillis();
                return "OK";
            case "getMvRomDownloadV2Status":
                return upgradeStatus();
            case "setMvRemoteSilenceUpdateTime":
                // start_end, each H:M in UTC; -1:-1_-1:-1 clears the window.
                String[] window = arg.split("_");
                if (window.length != 2 || !window[0].matches("-?\\d+:-?\\d+") || !window[1].matches("-?\\d+:-?\\d+")) {
                    return "Failed";
                }
                silenceStart = window[0];
                silenceEnd = window[1];
                return "OK";
            case "getMvRemoteSilenceUpdateTime":
                return "{\"start\":" + quote(silenceStart) + ",\"end\":" + quote(silenceEnd) + "}";
            case "startbtserver":
            case "stopbtserver":
                if (!arg.matches("\\d+")) {
                    return "Failed";
                }
                btServer = name.startsWith("start") ? Integer.parseInt(arg) : 0;
                return "OK";
            case "getbtstatus":
                // 5: its server runs; 0: stopped.
                return "{\"status\":" + (btServer == 0 ? 0 : 5) + ",\"server\":" + btServer + "}";
            case "startbtdiscovery":
            case "clearbtdiscoveryresult":
                btSearched = name.startsWith("start");
                return "OK";
            case "getbtdiscoveryresult":
                return "{\"list\":" + btList(btSearched ? BT_NEARBY : new LinkedHashMap<String, String>()) + "}";
            case "getbthistory":
                return "{\"num\":" + btHistory.size() + ",\"list\":" + btList(btHistory) + "}";
            case "connectbta2dpsynk":
                // It pairs with a speaker it found or paired with before, and then plays to that one only.
                String btName = btHistory.containsKey(arg) ? btHistory.get(arg) : btSearched ? BT_NEARBY.get(arg) : null;
                btPairStatus = btName == null ? -1 : 2;
                if (btName != null) {
                    btHistory.put(arg, btName);
                    btConnected = arg;
                }
                return "OK";
            case "getbtpairstatus":
                return "{\"result\":" + btPairStatus + "}";
            case "disconnectbta2dpsynk":
            case "delbthistory":
                if (!btHistory.containsKey(arg) || name.startsWith("disconnect") && !arg.equals(btConnected)) {
                    return "Failed";
                }
                if (arg.equals(btConnected)) {
                    btConnected = null;
                    btPairStatus = 0;
                }
                if (name.startsWith("del")) {
                    btHistory.remove(arg);
                }
                return "OK";
            default:
                return "unknown command";
        }
    }

    /**
     * Its firmware upgrade as getMvRomDownloadV2Status reports it (UpdateStatus): status 1 while it
     * downloads the version it was offered (3 s), 3 while it burns it (3 s), each with its percent
     * as progress and its byte counts, then 6, done: it reboots, and from then on its status reports
     * that version as its firmware and offers none. Status 8 when no upgrade was started (none was
     * offered).
     */
    private String upgradeStatus() {
        if (upgrading == null) {
            return "{\"status\":8}";
        }
        long elapsed = System.currentTimeMillis() - upgradeStartedAt;
        int size = 8000000;
        int percent = (int) (elapsed % 3000 * 100 / 3000);
        if (elapsed < 3000) {
            return "{\"status\":1,\"count\":1,\"dcount\":0,\"tsize\":" + size + ",\"csize\":" + size + ",\"dsize\":0,\"progress\":"
                    + percent + "}";
        }
        if (elapsed < 6000) {
            return "{\"status\":3,\"count\":1,\"dcount\":1,\"tsize\":" + size + ",\"csize\":" + size + ",\"dsize\":" + size
                    + ",\"wsize\":" + size / 100 * percent + ",\"progress\":" + percent + "}";
        }
        if (!upgrading.equals(status.get("firmware"))) {
            status.put("firmware", upgrading);
            newFirmware = null;
            reboot();
        }
        return "{\"status\":6,\"count\":1,\"dcount\":1,\"tsize\":" + size + ",\"csize\":" + size + ",\"dsize\":" + size
                + ",\"wsize\":" + size + ",\"progress\":100}";
    }

    /** It restarts (or its network does): it says byebye and stops answering searches, and announces itself again 2 s later. */
    private void reboot() {
        ANSWERING.remove(this);
        byebye(ssdp, udn);
        Thread boot = new Thread(() -> {
            try {
                Thread.sleep(2000);
            } catch (InterruptedException ex) {
                return;
            }
            if (!ssdp.isClosed()) {
                ANSWERING.add(this);
                tellSearchers(ssdp, "NTS: ssdp:alive\r\nCACHE-CONTROL: max-age=1800\r\nLOCATION: " + location() + "\r\nUSN: " + udn
                        + "::upnp:rootdevice");
            }
        }, "speaker-reboot");
        boot.setDaemon(true);
        boot.start();
    }

    /** Bluetooth speakers as getbthistory and getbtdiscoveryresult list them: name, address, ct 1 for the connected one. */
    private String btList(Map<String, String> devices) {
        StringBuilder sb = new StringBuilder("[");
        for (Map.Entry<String, String> d : devices.entrySet()) {
            sb.append(sb.length() > 1 ? "," : "").append("{\"name\":").append(quote(d.getValue())).append(",\"ad\":")
              .append(quote(d.getKey())).append(",\"ct\":").append(d.getKey().equals(btConnected) ? 1 : 0).append('}');
        }
        return sb.append(']').toString();
    }

    /**
     * The multiroom commands: a slave joins the master whose SSID ConnectMasterAp names (a master
     * may pass it on to one of its slaves); the master lists, kicks out and ungroups its slaves and
     * sets a slave's volume and channel.
     */
    private String group(String command) {
        synchronized (NETWORK) {
            String[] f = command.split(":");
            if (f[0].equals("ConnectMasterAp")) {
                String ssid = new String(hex(f[1].replaceFirst("^ssid=", "")), StandardCharsets.UTF_8);
                String pwd = "";
                for (String field : f) {
                    pwd = field.startsWith("pwd=") ? new String(hex(field.substring(4)), StandardCharsets.UTF_8) : pwd;
                }
                for (Speaker s : NETWORK.values()) {
                    if (s != this && s.master == null && s.ssid().equals(ssid) && pwd.equals(s.status.getOrDefault("psk", ""))) {
                        leave();
                        for (Speaker slave : slaves) {
                            slave.leave();
                        }
                        master = s;
                        s.slaves.add(this);
                        // On its master's network it has left the home one: byebye, and no answers there.
                        ANSWERING.remove(this);
                        byebye(ssdp, udn);
                        return "OK";
                    }
                }
                return "Failed";
            }
            String arg = f.length > 2 ? f[2] : "";
            switch (f.length > 1 ? f[1] : "") {
                case "getSlaveList":
                    return slaveList();
                case "ConnnectAP":
                    Speaker slave = slave(arg);
                    return slave == null ? "Failed" : slave.group(command.substring(command.indexOf("ConnectMasterAp:")));
                case "SlaveVolume":
                case "SlaveChannel":
                    // The master passes its slave at that address its volume or channel.
                    slave = slave(arg);
                    int value = f.length > 3 && f[3].matches("\\d+") ? Integer.parseInt(f[3]) : -1;
                    if (slave == null || value < 0 || f[1].equals("SlaveVolume") && value > 100) {
                        return "Failed";
                    }
                    if (f[1].equals("SlaveVolume")) {
                        slave.volume = value;
                    } else {
                        slave.channel = value;
                    }
                    return "OK";
                case "SlaveKickout":
                    slave = slave(arg);
                    if (slave == null) {
                        return "Failed";
                    }
                    slave.leave();
                    return "OK";
                case "Ungroup":
                    leave();
                    for (Speaker s : slaves) {
                        s.leave();
                    }
                    return "OK";
                default:
                    return "unknown command";
            }
        }
    }

    private Speaker slave(String ip) {
        for (Speaker s : slaves) {
            if (s.ip.equals(ip)) {
                return s;
            }
        }
        return null;
    }

    private void leave() {
        if (master != null) {
            master.slaves.remove(this);
            master = null;
            if (NETWORK.get(ip) == this) {
                ANSWERING.add(this);
            }
        }
    }

    /** The slave list a master reports, in the HTTP API and in GetInfoEx. */
    private String slaveList() {
        StringBuilder sb = new StringBuilder("{\"slaves\":").append(slaves.size()).append(",\"slave_list\":[");
        for (Speaker s : slaves) {
            String quoted = quote(s.name);
            sb.append(sb.charAt(sb.length() - 1) == '[' ? "" : ",").append("{\"name\":").append(quoted)
              .append(",\"ssid\":").append(quote(s.ssid())).append(",\"uuid\":\"").append(s.udn).append("\",\"ip\":\"").append(s.ip)
              .append("\",\"version\":\"1.0\",\"mask\":\"0\",\"volume\":").append(s.volume).append(",\"mute\":\"0\",\"channel\":")
              .append(s.channel).append('}');
        }
        return sb.append("]}").toString();
    }

    /**
     * The password an encoded sign-in carries: each character is two letters A-Z (its code in base
     * 26), XORed with the high byte of a key that starts at 0x1E00 and moves on with each one.
     */
    private static String decodePassword(String encoded) {
        StringBuilder sb = new StringBuilder();
        char key = 0x1E00;
        for (int i = 0; i + 1 < encoded.length(); i += 2) {
            char c = (char) ((encoded.charAt(i) - 'A') * 26 + encoded.charAt(i + 1) - 'A');
            sb.append((char) (c ^ key >> 8));
            key = (char) ((key + c) * 52845 + 22719);
        }
        return sb.toString();
    }

    private static String toHex(String text) {
        StringBuilder sb = new StringBuilder();
        for (byte b : text.getBytes(StandardCharsets.UTF_8)) {
            sb.append(String.format("%02X", b));
        }
        return sb.toString();
    }

    private static byte[] hex(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    // ---- SSDP

    /** Answers each search on the shared port for every speaker it concerns, each from its own address. */
    private static void answerSearches() {
        byte[] buf = new byte[2048];
        while (true) {
            try {
                DatagramPacket p = new DatagramPacket(buf, buf.length);
                search.receive(p);
                String msg = new String(p.getData(), 0, p.getLength(), StandardCharsets.UTF_8);
                String st = header(msg, "ST");
                if (!msg.startsWith("M-SEARCH") || st == null) {
                    continue;
                }
                SEARCHERS.add(p.getSocketAddress());
                for (Speaker s : ANSWERING) {
                    if (!s.searched(st)) {
                        continue;
                    }
                    String reply = "HTTP/1.1 200 OK\r\nCACHE-CONTROL: max-age=1800\r\nEXT:\r\nLOCATION: " + s.location()
                            + "\r\nSERVER: Linux/4.4 UPnP/1.0 Speaker/1.0\r\nST: " + st + "\r\nUSN: " + s.udn
                            + (st.equals(s.udn) ? "" : "::" + st) + "\r\n\r\n";
                    byte[] data = reply.getBytes(StandardCharsets.UTF_8);
                    s.ssdp.send(new DatagramPacket(data, data.length, p.getSocketAddress()));
                }
                for (Map.Entry<String, String[]> o : OTHERS.entrySet()) {
                    String usn = o.getKey();
                    if (st.equals("ssdp:all") || st.equals("upnp:rootdevice") || st.equals(usn) || st.equals(o.getValue()[0])) {
                        byte[] data = ("HTTP/1.1 200 OK\r\nCACHE-CONTROL: max-age=1800\r\nEXT:\r\nLOCATION: " + o.getValue()[1]
                                + "\r\nSERVER: Linux/4.4 UPnP/1.0 Stand-in/1.0\r\nST: " + st + "\r\nUSN: " + usn
                                + (st.equals(usn) ? "" : "::" + st) + "\r\n\r\n").getBytes(StandardCharsets.UTF_8);
                        search.send(new DatagramPacket(data, data.length, p.getSocketAddress()));
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    private boolean searched(String st) {
        if (st.equals("ssdp:all") || st.equals("upnp:rootdevice") || st.equals(udn)
                || st.equals("urn:schemas-upnp-org:device:MediaRenderer:1")) {
            return true;
        }
        for (String[] s : SERVICES) {
            if (s[1].equals(st)) {
                return true;
            }
        }
        return false;
    }

    private static String header(String msg, String name) {
        for (String line : msg.split("\r?\n")) {
            int colon = line.indexOf(':');
            if (colon > 0 && line.substring(0, colon).trim().equalsIgnoreCase(name)) {
                return line.substring(colon + 1).trim();
            }
        }
        return null;
    }

    // ---- HTTP

    private void serve(HttpExchange ex) {
        try {
            String path = ex.getRequestURI().getPath();
            int status = 200;
            String body;
            if ("GET".equals(ex.getRequestMethod()) && path.equals("/description.xml")) {
                body = description();
            } else if ("POST".equals(ex.getRequestMethod()) && path.startsWith("/upnp/control/")) {
                String soapAction = ex.getRequestHeaders().getFirst("SOAPACTION");
                String serviceType = soapAction == null ? "" : soapAction.replace("\"", "").replaceFirst("#.*", "");
                try {
                    body = control(path.substring("/upnp/control/".length()), serviceType, read(ex.getRequestBody()));
                } catch (Fault f) {
                    status = 500;
                    body = envelope("<s:Fault><faultcode>s:Client</faultcode><faultstring>UPnPError</faultstring><detail>"
                            + "<UPnPError xmlns=\"urn:schemas-upnp-org:control-1-0\"><errorCode>" + f.code
                            + "</errorCode><errorDescription>" + esc(f.getMessage()) + "</errorDescription></UPnPError>"
                            + "</detail></s:Fault>");
                }
            } else {
                status = 404;
                body = "";
            }
            byte[] data = body.getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "text/xml; charset=\"utf-8\"");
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

    private synchronized String description() {
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\"?><root xmlns=\"urn:schemas-upnp-org:device-1-0\">"
                + "<specVersion><major>1</major><minor>0</minor></specVersion><device>"
                + "<deviceType>urn:schemas-upnp-org:device:MediaRenderer:1</deviceType>");
        sb.append("<friendlyName>").append(esc(name)).append("</friendlyName><manufacturer>Speaker stand-in</manufacturer>")
          .append("<modelName>Speaker</modelName><UDN>").append(udn).append("</UDN><serviceList>");
        for (String[] s : SERVICES) {
            sb.append("<service><serviceType>").append(s[1]).append("</serviceType><serviceId>urn:upnp-org:serviceId:")
              .append(s[0]).append("</serviceId><SCPDURL>/upnp/").append(s[0]).append(".xml</SCPDURL><controlURL>/upnp/control/")
              .append(s[0]).append("</controlURL><eventSubURL>/upnp/event/").append(s[0]).append("</eventSubURL></service>");
        }
        return sb.append("</serviceList></device></root>").toString();
    }

    // ---- SOAP

    /** A UPnP error to send back as a SOAP fault. */
    private static class Fault extends Exception {
        final int code;

        Fault(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private String control(String service, String serviceType, String request) throws Exception {
        Element body = (Element) parse(request).getElementsByTagNameNS("*", "Body").item(0);
        Element call = body == null ? null : firstElement(body);
        if (call == null) {
            throw new Fault(401, "Invalid Action");
        }
        String action = call.getLocalName();
        Map<String, String> in = new LinkedHashMap<String, String>();
        for (Node n = call.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                in.put(n.getLocalName() != null ? n.getLocalName() : n.getNodeName(), n.getTextContent());
            }
        }
        Map<String, Object> out = new LinkedHashMap<String, Object>();
        synchronized (this) {
            act(service, action, in, out);
        }
        StringBuilder sb = new StringBuilder("<u:").append(action).append("Response xmlns:u=\"").append(serviceType).append("\">");
        for (Map.Entry<String, Object> e : out.entrySet()) {
            sb.append('<').append(e.getKey()).append('>').append(esc(String.valueOf(e.getValue()))).append("</").append(e.getKey()).append('>');
        }
        return envelope(sb.append("</u:").append(action).append("Response>").toString());
    }

    private void act(String service, String action, Map<String, String> in, Map<String, Object> out) throws Exception {
        switch (service + "#" + action) {
            case "AVTransport#GetInfoEx":
                out.put("CurrentTransportState", transportState);
                positionInfo(out);
                out.put("CurrentVolume", volume);
                out.put("CurrentChannel", channel);
                out.put("LoopMode", loopMode);
                out.put("PlayMedium", input != null ? input : current == null ? "NONE" : current.medium);
                out.put("TrackSource", current == null ? "" : current.info.getOrDefault("SourceName", ""));
                out.put("SlaveList", slaveList());
                return;
            case "AVTransport#GetTransportInfo":
                out.put("CurrentTransportState", transportState);
                out.put("CurrentTransportStatus", "OK");
                out.put("CurrentSpeed", "1");
                return;
            case "AVTransport#GetPositionInfo":
                positionInfo(out);
                return;
            case "AVTransport#Play":
                if (current == null || current.tracks.isEmpty()) {
                    throw new Fault(701, "Transition not available");
                }
                if (!"PLAYING".equals(transportState)) {
                    playingSince = System.currentTimeMillis();
                    transportState = "PLAYING";
                }
                return;
            case "AVTransport#Pause":
                if ("PLAYING".equals(transportState)) {
                    positionMillis = elapsed();
                    transportState = "PAUSED_PLAYBACK";
                }
                return;
            case "AVTransport#Stop":
                positionMillis = 0;
                transportState = "STOPPED";
                return;
            case "AVTransport#Next":
            case "AVTransport#Previous":
                if (current == null || current.tracks.isEmpty()) {
                    throw new Fault(701, "Transition not available");
                }
                int n = current.tracks.size();
                startTrack((trackIndex - 1 + (action.equals("Next") ? 1 : n - 1)) % n + 1);
                return;
            case "AVTransport#Seek":
                if (current == null || !"REL_TIME".equals(in.get("Unit"))) {
                    throw new Fault(710, "Seek mode not supported");
                }
                long target = seconds(in.get("Target"));
                long length = seconds(duration());
                if (target < 0 || length > 0 && target > length) {
                    throw new Fault(711, "Illegal seek target");
                }
                positionMillis = target * 1000;
                playingSince = System.currentTimeMillis();
                return;
            case "RenderingControl#GetVolume":
                out.put("CurrentVolume", volume);
                return;
            case "RenderingControl#SetVolume":
                int v = integer(in.get("DesiredVolume"));
                if (v < 0 || v > 100) {
                    throw new Fault(402, "Invalid Args");
                }
                volume = v;
                return;
            case "RenderingControl#SetChannel":
                channel = integer(in.get("Channel"));
                return;
            case "RenderingControl#GetControlDeviceInfo":
                out.put("Status", statusJson());
                return;
            case "PlayQueue#CreateQueue":
                Queue q = readQueue(in.get("QueueContext"));
                String station = q.info.getOrDefault("SearchUrl", "");
                if (q.tracks.isEmpty() && !station.isEmpty()) {
                    // A queue given by its address (a station): the speaker fills it with that stream.
                    Map<String, String> stream = new LinkedHashMap<String, String>();
                    stream.put("URL", station);
                    stream.put("Source", q.info.getOrDefault("SourceName", ""));
                    q.tracks.add(stream);
                }
                queues.put(q.name, q);
                return;
            case "PlayQueue#BrowseQueue":
                out.put("QueueContext", writeQueue(queue(in.get("QueueName"))));
                return;
            case "PlayQueue#DeleteQueue":
                if (queues.remove(in.get("QueueName")) == null) {
                    throw new Fault(800, "No such queue");
                }
                return;
            case "PlayQueue#PlayQueueWithIndex":
                Queue play = queue(in.get("QueueName"));
                int index = integer(in.get("Index"));
                if (play.tracks.isEmpty() ? index != 1 : index < 1 || index > play.tracks.size()) {
                    throw new Fault(402, "Invalid Args");
                }
                current = play;
                startTrack(index);
                return;
            case "PlayQueue#AppendTracksInQueue":
            case "PlayQueue#AppendTracksInQueueEx":
                if (current == null) {
                    throw new Fault(800, "No such queue");
                }
                List<Map<String, String>> add = readQueue(in.get("QueueContext")).tracks;
                int at = "1".equals(in.get("Direction")) ? trackIndex : current.tracks.size();
                current.tracks.addAll(at, add);
                return;
            case "PlayQueue#RemoveTracksInQueue":
                Queue rq = queue(in.get("QueueName"));
                int start = integer(in.get("RangStart"));
                int end = integer(in.get("RangEnd"));
                if (start < 1 || end < start || end > rq.tracks.size()) {
                    throw new Fault(402, "Invalid Args");
                }
                rq.tracks.subList(start - 1, end).clear();
                if (rq == current && trackIndex > end) {
                    trackIndex -= end - start + 1;
                } else if (rq == current && trackIndex >= start) {
                    trackIndex = Math.min(start, rq.tracks.size());
                }
                return;
            case "PlayQueue#MoveTrackInQueue":
                Queue mq = queue(in.get("QueueName"));
                int from = integer(in.get("FromIndex"));
                int to = integer(in.get("ToIndex"));
                if (from < 1 || to < 1 || from > mq.tracks.size() || to > mq.tracks.size()) {
                    throw new Fault(402, "Invalid Args");
                }
                mq.tracks.add(to - 1, mq.tracks.remove(from - 1));
                if (mq == current && trackIndex == from) {
                    trackIndex = to;
                } else if (mq == current && from < trackIndex && to >= trackIndex) {
                    trackIndex--;
                } else if (mq == current && from > trackIndex && to <= trackIndex) {
                    trackIndex++;
                }
                return;
            case "PlayQueue#SetQueueLoopMode":
                loopMode = integer(in.get("LoopMode"));
                return;
            case "PlayQueue#GetKeyMapping":
                out.put("QueueContext", keyMapping);
                return;
            case "PlayQueue#SetKeyMapping":
                parse(in.get("QueueContext"));
                keyMapping = in.get("QueueContext");
                return;
            case "AlarmClock#SetAlarmQueue":
            case "AlarmClock#UpdateAlarmQueue":
                String alarm = in.get("AlarmName");
                if (alarm == null || alarm.isEmpty() || action.endsWith("UpdateAlarmQueue") && !alarms.containsKey(alarm)) {
                    throw new Fault(402, "Invalid Args");
                }
                alarms.put(alarm, in);
                return;
            case "AlarmClock#DeleteAlarmQueue":
                if (alarms.remove(in.get("AlarmName")) == null) {
                    throw new Fault(402, "Invalid Args");
                }
                return;
            case "AlarmClock#GetAlarmQueueList":
                StringBuilder list = new StringBuilder("<AlarmList>");
                for (Map<String, String> a : alarms.values()) {
                    list.append("<Alarm>");
                    for (Map.Entry<String, String> e : a.entrySet()) {
                        list.append('<').append(e.getKey()).append('>').append(esc(e.getValue())).append("</").append(e.getKey()).append('>');
                    }
                    list.append("</Alarm>");
                }
                out.put("AlarmList", list.append("</AlarmList>"));
                return;
            case "PlayQueue#UserLogin":
                String source = in.get("AccountSource");
                if (source == null || source.isEmpty()) {
                    throw new Fault(402, "Invalid Args");
                }
                Map<String, String> account = new LinkedHashMap<String, String>();
                account.put("user", in.getOrDefault("UserName", ""));
                account.put("password", in.getOrDefault("PassWord", ""));
                String known = serviceUsers.getOrDefault(source, new LinkedHashMap<String, String>()).get(account.get("user"));
                String typed = ENCODED_PASSWORDS.contains(source) ? decodePassword(account.get("password")) : account.get("password");
                if (known == null || !known.equals(typed)) {
                    // Refused: it is signed out of that service, and says so.
                    accounts.remove(source);
                    out.put("Result", account(source));
                    return;
                }
                account.put("proxy", in.getOrDefault("Proxy", ""));
                account.put("token", UUID.randomUUID().toString());
                accounts.put(source, account);
                out.put("Result", account(source));
                return;
            case "PlayQueue#GetUserInfo":
                out.put("Result", account(in.getOrDefault("AccountSource", "")));
                return;
            case "PlayQueue#UserLogout":
                accounts.remove(in.getOrDefault("AccountSource", ""));
                out.put("Result", "{\"msg\":\"ok\"}");
                return;
            case "AVTransport#PassThroughMessage":
                if (!"ALEXA".equals(in.get("Message"))) {
                    throw new Fault(402, "Invalid Args");
                }
                out.put("Result", alexaSignedIn ? "{\"msg\":\"login\"}" : "{\"msg\":\"not login\"}");
                return;
            case "AVTransport#GetPDADeviceInfo":
                out.put("GetDeviceInfo", "{\"endpoints\":[{\"endpointId\":" + quote(status.getOrDefault("MAC", "")) + ",\"friendlyName\":"
                        + quote(name) + ",\"manufacturerName\":\"Speaker stand-in\",\"description\":\"Speaker\","
                        + "\"displayCategories\":[\"SPEAKER\"],\"capabilities\":[]}]}");
                out.put("UUID", udn.substring(5));
                out.put("MacAddress", status.getOrDefault("MAC", ""));
                return;
            case "AVTransport#SetPDAClientCfg":
                in.remove("InstanceID");
                pdaClientCfg = in;
                return;
            default:
                throw new Fault(401, "Invalid Action");
        }
    }

    /**
     * The account it holds for a service, as the app's readers take it: msg "Auto_Define" and the
     * user under each service's own name for it (username; Deezer user_name; iHeartRadio name;
     * Pandora Login_username with its password and proxy), the session token likewise (token,
     * access_token, auth_token, sessionId; its id as iHeartRadio's profileId and Tidal's userId); msg
     * "not login" when it holds none. A signed-in reply ends with the fields set by accountField.
     */
    private String account(String source) {
        Map<String, String> a = accounts.get(source);
        if (a == null) {
            return "{\"msg\":\"not login\"}";
        }
        String user = quote(a.get("user"));
        String token = quote(a.get("token"));
        StringBuilder fields = new StringBuilder();
        for (Map.Entry<String, String> e : accountFields.entrySet()) {
            fields.append(',').append(quote(e.getKey())).append(':').append(quote(e.getValue()));
        }
        return "{\"msg\":\"Auto_Define\",\"username\":" + user + ",\"user_name\":" + user + ",\"name\":" + user
                + ",\"Login_username\":" + user + ",\"Login_password\":" + quote(a.get("password")) + ",\"Http_proxy\":"
                + quote(a.get("proxy")) + ",\"token\":" + token + ",\"access_token\":" + token + ",\"auth_token\":" + token + ",\"sessionId\":" + token
                + ",\"profileId\":" + token + ",\"userId\":" + token + fields + "}";
    }

    private void positionInfo(Map<String, Object> out) {
        Map<String, String> track = trackIndex < 1 ? null : current.tracks.get(trackIndex - 1);
        out.put("Track", trackIndex);
        out.put("TrackDuration", duration());
        out.put("TrackMetaData", track == null ? "" : track.getOrDefault("Metadata", ""));
        out.put("TrackURI", track == null ? "" : track.getOrDefault("URL", ""));
        out.put("RelTime", time(elapsed() / 1000));
    }

    /** The current track's length, from its metadata's res duration; 0:00:00 when it is not known. */
    private String duration() {
        Map<String, String> track = trackIndex < 1 ? null : current.tracks.get(trackIndex - 1);
        String meta = track == null ? "" : track.getOrDefault("Metadata", "");
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("duration=\"(\\d+:\\d{1,2}:\\d{1,2})").matcher(meta);
        return m.find() ? m.group(1) : "0:00:00";
    }

    private void startTrack(int index) {
        input = null;
        trackIndex = current.tracks.isEmpty() ? 0 : index;
        positionMillis = 0;
        playingSince = System.currentTimeMillis();
        transportState = trackIndex == 0 ? "STOPPED" : "PLAYING";
    }

    private long elapsed() {
        return positionMillis + ("PLAYING".equals(transportState) ? System.currentTimeMillis() - playingSince : 0);
    }

    private Queue queue(String name) throws Fault {
        Queue q = "CurrentQueue".equals(name) ? current : queues.get(name);
        if (q == null) {
            throw new Fault(800, "No such queue");
        }
        return q;
    }

    private Queue readQueue(String xml) throws Exception {
        Element list = parse(xml).getDocumentElement();
        Queue q = new Queue();
        for (Node n = list.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (!(n instanceof Element)) {
                continue;
            }
            if (n.getNodeName().equals("ListName")) {
                q.name = n.getTextContent();
            } else if (n.getNodeName().equals("ListInfo") || n.getNodeName().equals("Tracks")) {
                for (Node c = n.getFirstChild(); c != null; c = c.getNextSibling()) {
                    if (!(c instanceof Element)) {
                        continue;
                    }
                    if (n.getNodeName().equals("ListInfo")) {
                        q.info.put(c.getNodeName(), c.getTextContent());
                    } else {
                        Map<String, String> track = new LinkedHashMap<String, String>();
                        for (Node f = c.getFirstChild(); f != null; f = f.getNextSibling()) {
                            if (f instanceof Element) {
                                track.put(f.getNodeName(), f.getTextContent());
                            }
                        }
                        q.tracks.add(track);
                    }
                }
            }
        }
        if (q.name == null || q.name.isEmpty()) {
            throw new Fault(402, "Invalid Args");
        }
        return q;
    }

    private String writeQueue(Queue q) throws Exception {
        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        Element list = (Element) doc.appendChild(doc.createElement("PlayList"));
        list.appendChild(doc.createElement("ListName")).setTextContent(q.name);
        Element info = (Element) list.appendChild(doc.createElement("ListInfo"));
        for (Map.Entry<String, String> e : q.info.entrySet()) {
            String v = e.getKey().equals("TrackNumber") ? String.valueOf(q.tracks.size())
                    : e.getKey().equals("LastPlayIndex") && q == current ? String.valueOf(trackIndex) : e.getValue();
            info.appendChild(doc.createElement(e.getKey())).setTextContent(v);
        }
        Element tracks = (Element) list.appendChild(doc.createElement("Tracks"));
        for (int i = 0; i < q.tracks.size(); i++) {
            Element t = (Element) tracks.appendChild(doc.createElement("Track" + (i + 1)));
            for (Map.Entry<String, String> e : q.tracks.get(i).entrySet()) {
                t.appendChild(doc.createElement(e.getKey())).setTextContent(e.getValue());
            }
        }
        StringWriter w = new StringWriter();
        javax.xml.transform.Transformer tf = TransformerFactory.newInstance().newTransformer();
        tf.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
        tf.transform(new DOMSource(doc), new StreamResult(w));
        return w.toString();
    }

    // ---- helpers

    private static Document parse(String xml) throws Exception {
        if (xml == null || xml.trim().isEmpty()) {
            throw new Fault(402, "Invalid Args");
        }
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        f.setNamespaceAware(true);
        try {
            return f.newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
        } catch (org.xml.sax.SAXException ex) {
            throw new Fault(402, "Invalid Args");
        }
    }

    private static Element firstElement(Element e) {
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                return (Element) n;
            }
        }
        return null;
    }

    private static int integer(String s) throws Fault {
        try {
            return Integer.parseInt(s == null ? "" : s.trim());
        } catch (NumberFormatException ex) {
            throw new Fault(402, "Invalid Args");
        }
    }

    /** Seconds of an H:MM:SS or MM:SS time; -1 when it is neither. */
    private static long seconds(String time) {
        if (time == null || !time.trim().matches("(\\d+:)?\\d{1,2}:\\d{1,2}(\\.\\d+)?")) {
            return -1;
        }
        long s = 0;
        for (String part : time.trim().replaceFirst("\\..*", "").split(":")) {
            s = s * 60 + Long.parseLong(part);
        }
        return s;
    }

    private static String time(long s) {
        return String.format("%d:%02d:%02d", s / 3600, s / 60 % 60, s % 60);
    }

    private static String envelope(String body) {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?><s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\" "
                + "s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\"><s:Body>" + body + "</s:Body></s:Envelope>";
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String read(InputStream in) throws Exception {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        for (int n; (n = in.read(b)) > 0; ) {
            buf.write(b, 0, n);
        }
        return buf.toString("UTF-8");
    }
}
