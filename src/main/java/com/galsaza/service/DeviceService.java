/*
 * Wraps one UPnP Device and its DeviceItem. Most actions go through the static call helper, which
 * looks up the service by ServiceKind, sets the name/value argument pairs and passes the output
 * map to the callback through CallbackHelper; the typed PlayQueue actions use their own Cling
 * callbacks with the same success and failure routing. Read results flow through the inner Result
 * class into apply, which copies each recognized value into item.devInfoExt. start and stop share
 * the volatile poller field, which both marks the polling thread and ends it.
 */
package com.galsaza.service;

import com.galsaza.action.devicecommand.DeviceCommands;
import com.galsaza.model.DeviceInfoExt;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.DlnaPlayerStatus;
import com.galsaza.service.callback.CallbackHelper;
import com.galsaza.service.callback.ResponseCallback;
import com.galsaza.service.callback.avtransport.AvTransportActions;
import com.galsaza.utils.http.EmptyResultCallback;
import com.galsaza.utils.http.HttpClient;
import com.zentalia.uart.SocketThread;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.teleal.cling.controlpoint.ActionCallback;
import org.teleal.cling.model.action.ActionArgumentValue;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.message.UpnpResponse;
import org.teleal.cling.model.meta.Device;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.model.types.UDAServiceType;
import org.teleal.cling.model.types.UnsignedIntegerFourBytes;
import org.teleal.cling.support.playqueue.callback.BrowseSpotifyListCallback;
import org.teleal.cling.support.playqueue.callback.CreateQueueCallback;
import org.teleal.cling.support.playqueue.callback.GetUserInfoCallback;
import org.teleal.cling.support.playqueue.callback.PlayQueueWithIndexCallback;
import org.teleal.cling.support.playqueue.callback.SetQueueLoopModeCallback;
import org.teleal.cling.support.playqueue.callback.SourceQueueXml;
import org.teleal.cling.support.playqueue.callback.UserLoginCallback;
import org.teleal.cling.support.playqueue.callback.UserLogoutCallback;
import org.teleal.cling.support.playqueue.callback.browsequeue.BrowseQueueHandler;
import org.teleal.cling.support.playqueue.callback.browsequeue.current.SourceCurrentQueueItem;
import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;
import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemDouban;
import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemPandora;
import org.teleal.cling.support.renderingcontrol.callback.alarm.AlarmInfo;

/**
 * One speaker's UPnP control: transport (AVTransport), volume and channel (RenderingControl),
 * queues and accounts (PlayQueue), alarms (AlarmClock). Discovery creates one for each speaker and
 * registers it in CallbackRegistry; start() then keeps the speaker's play state in its
 * DeviceItem, polling every two seconds until stop().
 */
public class DeviceService extends DlnaService {

    /** A service type of the speaker. */
    public static class ServiceKind {
        private final UDAServiceType type;

        ServiceKind(String type) {
            // Built from the bare type name; UDAServiceType fills in the UPnP forum namespace and
            // version 1.
            this.type = new UDAServiceType(type);
        }

        /** The device's service of this type, or null. */
        public Service getService(Device device) {
            // A null device gives null instead of throwing, so callers only need to check the
            // returned service.
            return device == null ? null : device.findService(type);
        }
    }

    /**
     * Shared lookup keys used by every instance; when a speaker lacks one of these services,
     * call() reports the failure through the callback instead of sending anything.
     */
    public static final ServiceKind avTransport = new ServiceKind("AVTransport");
    public static final ServiceKind renderingControl = new ServiceKind("RenderingControl");
    public static final ServiceKind playQueue = new ServiceKind("PlayQueue");
    public static final ServiceKind alarmClock = new ServiceKind("AlarmClock");

    /** The queue the speaker is playing from. */
    public static final String CURRENT_QUEUE = "CurrentQueue";

    /** Told the queue a speaker is playing; the same as queue.QueueCallback. */
    public interface QueueCallback extends com.galsaza.service.queue.QueueCallback {
    }

    /** Told the Pandora account the speaker holds. */
    public interface PandoraCallback {
        void onSuccess(SourceItemPandora source);

        void onFailure(Throwable error);
    }

    /** Told the Douban account the speaker holds. */
    public interface DoubanCallback {
        void onSuccess(SourceItemDouban source);

        void onFailure(Throwable error);
    }

    /**
     * The pause between one refresh call returning and the next one starting, not a fixed rate, so
     * a slow refresh stretches the cycle.
     */
    private static final long POLL_MILLIS = 2000;

    private final Device device;
    private final DeviceItem item;
    /**
     * volatile so the polling thread sees stop() clearing the field or start() replacing it, which
     * ends its loop.
     */
    private volatile Thread poller;
    /**
     * Optional UART link; while it is null, send falls back to HTTP.
     */
    private SocketThread socketThread;

    public DeviceService(Device device, DeviceItem item) {
        this.device = device;
        this.item = item;
    }

    public Device getDevice() {
        return device;
    }

    public DeviceItem getDeviceItem() {
        return item;
    }

    // ---- lifecycle

    /** Starts keeping the DeviceItem's play state up to date. */
    public synchronized void start() {
        // A second start while a poller is registered is a no-op, so start never adds a second
        // loop beside a running one.
        if (poller != null) {
            return;
        }
        // The thread name ends with the speaker's uuid, which tells pollers apart in thread dumps.
        poller = new Thread("device-poll-" + item.uuid) {
            @Override
            public void run() {
                // Loops only while it is still the registered poller; after stop, or after a
                // restart that installs a new thread, it exits at the next check even if no
                // interrupt reached it during sleep.
                while (poller == this) {
                    refresh();
                    try {
                        Thread.sleep(POLL_MILLIS);
                    } catch (InterruptedException e) {
                        // An interrupt from stop ends the loop; if it arrives during refresh, the
                        // interrupt flag makes the next sleep throw at once.
                        return;
                    }
                }
            }
        };
        // A daemon thread, so the poller never keeps the JVM alive by itself.
        poller.setDaemon(true);
        poller.start();
    }

    /** Stops the polling; the speaker goes on playing. */
    public synchronized void stop() {
        Thread t = poller;
        // Clearing the field before interrupting makes the loop's identity check fail even when
        // the interrupt is missed.
        poller = null;
        if (t != null) {
            t.interrupt();
        }
    }

    /**
     * Reads the speaker's state once: GetInfoEx gives it all at once; a speaker without it is
     * asked for transport state, position and volume.
     */
    public void refresh() {
        // Tries the single extended query first; any failure reported to this callback falls back
        // to the three separate queries below.
        AvTransportActions.getInfoEx(device, new Result() {
            @Override
            void onValues(Map<String, ActionArgumentValue> out) {
                // Same as Result's default behaviour.
                apply(out);
            }

            @Override
            public void onFailure(Throwable cause) {
                // Each fallback query uses a plain Result, so its values also land in apply and
                // its failures are dropped.
                refreshTransportInfo();
                refreshPositionInfo();
                refreshVolume();
            }
        });
    }

    /**
     * Alias of refreshTransportInfo; syncStatus below is another.
     */
    public void refreshPlayStatus() {
        refreshTransportInfo();
    }

    public void refreshTickTime() {
        refreshPositionInfo();
    }

    public void syncStatus() {
        refreshTransportInfo();
    }

    public void syncPosition() {
        refreshPositionInfo();
    }

    /** GetTransportInfo: the play status (PLAYING, PAUSED_PLAYBACK, STOPPED, ...). */
    public void refreshTransportInfo() {
        // InstanceID 0 is the only transport instance this class addresses; every AVTransport and
        // RenderingControl call here passes it.
        call(avTransport, "GetTransportInfo", new Result(), "InstanceID", new UnsignedIntegerFourBytes(0));
    }

    /** GetPositionInfo: the track, its metadata, length and elapsed time. */
    public void refreshPositionInfo() {
        call(avTransport, "GetPositionInfo", new Result(), "InstanceID", new UnsignedIntegerFourBytes(0));
    }

    /** GetVolume of the Master channel. */
    public void refreshVolume() {
        // Only the Master channel is read; the reply's CurrentVolume goes through apply.
        call(renderingControl, "GetVolume", new Result(), "InstanceID", new UnsignedIntegerFourBytes(0), "Channel", "Master");
    }

    /** Puts the state values a reply holds into the speaker's DeviceInfoExt. */
    void apply(Map<String, ActionArgumentValue> out) {
        // Without a DeviceInfoExt there is nowhere to store the values, so the whole reply is
        // dropped.
        DeviceInfoExt ext = item.devInfoExt;
        if (ext == null) {
            return;
        }
        String v;
        // Each key is applied only when it is present, so a partial reply such as GetVolume's
        // leaves the other fields as they were.
        if ((v = value(out, "PlayMedium")) != null) {
            ext.setDlnaPlayMedium(v);
        }
        if ((v = value(out, "TrackSource")) != null) {
            ext.setDlnaTrackSource(v);
        }
        if ((v = value(out, "TrackURI")) != null) {
            ext.setDlnaTrackURI(v);
        }
        // A NOT_IMPLEMENTED placeholder is skipped, so it never overwrites metadata from an
        // earlier reply.
        if ((v = value(out, "TrackMetaData")) != null && !v.equals("NOT_IMPLEMENTED")) {
            ext.setDlnaTrackMetaData(v);
        }
        if ((v = value(out, "TrackDuration")) != null) {
            // DlnaPlayerStatus.fromTimeString turns the time strings into numbers before they are
            // stored.
            ext.setDlnaTotalTime(DlnaPlayerStatus.fromTimeString(v));
        }
        if ((v = value(out, "RelTime")) != null) {
            ext.setDlnaTickTimeByAuto(DlnaPlayerStatus.fromTimeString(v));
        }
        if ((v = value(out, "CurrentTransportState")) != null) {
            ext.setDlnaPlayStatus(v);
        }
        if ((v = value(out, "CurrentMute")) != null) {
            ext.setDlnaDesireMute(v);
        }
        if ((v = value(out, "SlaveList")) != null) {
            ext.setDlnaSlaveList(v);
        }
        // The three numeric fields share one try, and trim lets " 35 " parse as 35. A bad
        // CurrentVolume such as "abc" also skips LoopMode and CurrentChannel in the same reply,
        // while the string fields above are already stored.
        try {
            if ((v = value(out, "CurrentVolume")) != null) {
                ext.setDlnaCurrentVolume(Integer.parseInt(v.trim()));
            }
            if ((v = value(out, "LoopMode")) != null) {
                ext.setDlnaPlayMode(Integer.parseInt(v.trim()));
            }
            if ((v = value(out, "CurrentChannel")) != null) {
                ext.setDlnaChannel(Integer.parseInt(v.trim()));
            }
        } catch (NumberFormatException ignored) {
        }
    }

    // ---- transport

    public void play() {
        // Passes no callback, so nothing in this class hears whether the command succeeded.
        AvTransportActions.play(device, null);
    }

    public void pause() {
        AvTransportActions.pause(device, null);
    }

    /** Stops playback on the speaker. */
    public void stopPlayback() {
        AvTransportActions.stop(device, null);
    }

    public void next() {
        AvTransportActions.next(device, null);
    }

    public void previous() {
        AvTransportActions.previous(device, null);
    }

    /** Seeks to a position in seconds. */
    public void seek(int seconds) {
        // toTimeString turns the seconds into the time string the Seek action takes.
        AvTransportActions.seek(DlnaPlayerStatus.toTimeString(seconds), device, null);
    }

    public void seekTo(int seconds) {
        seek(seconds);
    }

    public void fastForward() {
        AvTransportActions.seekForward(device, null);
    }

    public void rewind() {
        AvTransportActions.seekBackward(device, null);
    }

    public void setVolume(int volume) {
        // There is no range check here; the value is passed to DesiredVolume as given.
        call(renderingControl, "SetVolume", null, "InstanceID", new UnsignedIntegerFourBytes(0), "Channel", "Master", "DesiredVolume", volume);
    }

    /** Sets the speaker's channel: 0 stereo, 1 left, 2 right. */
    public void setChannel(int channel) {
        call(renderingControl, "SetChannel", null, "InstanceID", new UnsignedIntegerFourBytes(0), "Channel", channel);
    }

    /** Sets the queue's loop mode (repeat and shuffle). */
    public void setPlayMode(int mode) {
        // Without a PlayQueue service nothing is sent and no one is told; the empty success and
        // failure bodies drop the outcome as well.
        Service s = playQueue.getService(device);
        if (s != null) {
            CallbackHelper.execute(new SetQueueLoopModeCallback(s, mode) {
                @Override
                public void success(ActionInvocation invocation) {
                }

                @Override
                public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
                }
            });
        }
    }

    /** Plays the named queue from index (0-based here, 1-based on the speaker). */
    public void playQueue(String queueName, int index) {
        playQueue(queueName, index, null);
    }

    public void playQueue(String queueName, int index, final ResponseCallback callback) {
        Service s = playQueue.getService(device);
        // With no PlayQueue service the callback fails at once and nothing is sent; the same check
        // opens every typed PlayQueue action below.
        if (s == null) {
            CallbackHelper.notifyFailure(new Exception("PlayQueueWithIndex: no PlayQueue service"), callback);
            return;
        }
        // The speaker counts from 1, so index 0 is sent as 1 and index 4 as 5.
        CallbackHelper.execute(new PlayQueueWithIndexCallback(s, queueName, new UnsignedIntegerFourBytes(index + 1)) {
            @Override
            public void success(ActionInvocation invocation) {
                CallbackHelper.notifySuccess(invocation.getOutputMap(), callback);
            }

            @Override
            public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
                // reportFailure receives the action name, so failures of the different actions can
                // be told apart.
                CallbackHelper.reportFailure("PlayQueueWithIndex", operation, defaultMsg, callback);
            }
        });
    }

    // ---- queues

    /** Reads a queue; the reply's QueueContext holds its document. */
    public void browseQueue(String queueName, ResponseCallback callback) {
        // Goes through the generic call helper, so the output map arrives unparsed;
        // browseCurrentQueue parses it.
        call(playQueue, "BrowseQueue", callback, "QueueName", queueName);
    }

    /** Creates (or replaces) the queue that the document describes. */
    public void createQueue(String queueXml, final ResponseCallback callback) {
        Service s = playQueue.getService(device);
        if (s == null) {
            CallbackHelper.notifyFailure(new Exception("CreateQueue: no PlayQueue service"), callback);
            return;
        }
        CallbackHelper.execute(new CreateQueueCallback(s, queueXml) {
            @Override
            public void success(ActionInvocation invocation) {
                CallbackHelper.notifySuccess(invocation.getOutputMap(), callback);
            }

            @Override
            public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
                CallbackHelper.reportFailure("CreateQueue", operation, defaultMsg, callback);
            }
        });
    }

    /** Reads the queue the speaker plays from, with its tracks. */
    public void browseCurrentQueue(final com.galsaza.service.queue.QueueCallback callback) {
        browseQueue(CURRENT_QUEUE, new ResponseCallback() {
            @Override
            public void onSuccess(Map map) {
                // A null map and a missing QueueContext end in the same "no queue" failure as a
                // parse that yields null.
                Object ctx = map == null ? null : map.get("QueueContext");
                SourceCurrentQueueItem queue = ctx == null ? null : BrowseQueueHandler.parse(ctx.toString());
                if (queue == null) {
                    // callback is used without a null check, so a caller must always pass one.
                    callback.onFailure(new Exception("BrowseQueue: no queue"));
                } else {
                    callback.onSuccess(queue);
                }
            }

            @Override
            public void onFailure(Throwable cause) {
                callback.onFailure(cause);
            }
        });
    }

    /** Reads the speaker's Spotify preset list; the reply's Result holds it. */
    public void browse(final ResponseCallback callback) {
        Service s = playQueue.getService(device);
        if (s == null) {
            CallbackHelper.notifyFailure(new Exception("BrowseSpotifyList: no PlayQueue service"), callback);
            return;
        }
        CallbackHelper.execute(new BrowseSpotifyListCallback(s) {
            @Override
            public void success(ActionInvocation invocation) {
                CallbackHelper.notifySuccess(invocation.getOutputMap(), callback);
            }

            @Override
            public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
                CallbackHelper.reportFailure("BrowseSpotifyList", operation, defaultMsg, callback);
            }
        });
    }

    // ---- accounts

    public void loginUser(String source, String user, String password, String code, String proxy,
            final ResponseCallback callback) {
        Service s = playQueue.getService(device);
        if (s == null) {
            CallbackHelper.notifyFailure(new Exception("UserLogin: no PlayQueue service"), callback);
            return;
        }
        // All five strings are passed to UserLoginCallback unchanged; nothing is checked or stored
        // here.
        CallbackHelper.execute(new UserLoginCallback(s, source, user, password, code, proxy) {
            @Override
            public void success(ActionInvocation invocation) {
                CallbackHelper.notifySuccess(invocation.getOutputMap(), callback);
            }

            @Override
            public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
                CallbackHelper.reportFailure("UserLogin", operation, defaultMsg, callback);
            }
        });
    }

    public void logoutUser(String source, final ResponseCallback callback) {
        Service s = playQueue.getService(device);
        if (s == null) {
            CallbackHelper.notifyFailure(new Exception("UserLogout: no PlayQueue service"), callback);
            return;
        }
        CallbackHelper.execute(new UserLogoutCallback(s, source) {
            @Override
            public void success(ActionInvocation invocation) {
                CallbackHelper.notifySuccess(invocation.getOutputMap(), callback);
            }

            @Override
            public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
                CallbackHelper.reportFailure("UserLogout", operation, defaultMsg, callback);
            }
        });
    }

    public void queryUserInfo(String source, final ResponseCallback callback) {
        Service s = playQueue.getService(device);
        if (s == null) {
            CallbackHelper.notifyFailure(new Exception("GetUserInfo: no PlayQueue service"), callback);
            return;
        }
        CallbackHelper.execute(new GetUserInfoCallback(s, source) {
            @Override
            public void success(ActionInvocation invocation) {
                CallbackHelper.notifySuccess(invocation.getOutputMap(), callback);
            }

            @Override
            public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
                CallbackHelper.reportFailure("GetUserInfo", operation, defaultMsg, callback);
            }
        });
    }

    /**
     * Overrides DlnaService, routing the base type's user-info request to the PlayQueue
     * GetUserInfo action.
     */
    @Override
    public void requestUserInfo(String source, ResponseCallback callback) {
        queryUserInfo(source, callback);
    }

    @Override
    public void requestLogout(String source, ResponseCallback callback) {
        logoutUser(source, callback);
    }

    // ---- alarms

    public void setAlarm(AlarmInfo alarm, ResponseCallback callback) {
        // Set and update differ only in the action name; alarmCall sends the same fields for both.
        alarmCall("SetAlarmQueue", alarm, callback);
    }

    public void updateAlarm(AlarmInfo alarm, ResponseCallback callback) {
        alarmCall("UpdateAlarmQueue", alarm, callback);
    }

    public void deleteAlarm(String name, ResponseCallback callback) {
        // Alarms are addressed by name, so the name given must match the AlarmName an earlier set
        // used.
        call(alarmClock, "DeleteAlarmQueue", callback, "AlarmName", name);
    }

    /**
     * The speaker's alarms: the callback's map holds them under "AlarmList", one Alarm element
     * each with the same fields setAlarm sends; parseAlarms reads them.
     */
    public void getAlarms(ResponseCallback callback) {
        call(alarmClock, "GetAlarmQueueList", callback);
    }

    /** The alarms of a GetAlarmQueueList result; an empty list when it holds none. */
    public static List<AlarmInfo> parseAlarms(Map result) {
        // Always returns a list, which is empty for a null result, a missing AlarmList or a list
        // with no Alarm elements.
        List<AlarmInfo> alarms = new ArrayList<AlarmInfo>();
        Object list = result == null ? null : result.get("AlarmList");
        // Non-greedy with DOTALL: each match stops at the first closing tag, even across line
        // breaks, so "<Alarm>a</Alarm><Alarm>b</Alarm>" gives two alarms, not one.
        Matcher m = Pattern.compile("<Alarm>(.*?)</Alarm>", Pattern.DOTALL).matcher(list == null ? "" : list.toString());
        while (m.find()) {
            String xml = m.group(1);
            AlarmInfo alarm = new AlarmInfo();
            alarm.setName(alarmField(xml, "AlarmName"));
            alarm.setContext(alarmField(xml, "AlarmContext"));
            try {
                // A missing or non-numeric Volume leaves the AlarmInfo's own default, since
                // alarmField gives "" and parseInt throws.
                alarm.setVolume(Integer.parseInt(alarmField(xml, "Volume").trim()));
            } catch (NumberFormatException ignored) {
            }
            // Only the exact text 0 disables; anything else, an empty or missing Enable included,
            // reads as Enable.
            alarm.setEnable("0".equals(alarmField(xml, "Enable").trim()) ? AlarmInfo.AlarmEnable.Disable : AlarmInfo.AlarmEnable.Enable);
            // Method and Trigger work the same way: one exact name picks the special value, and
            // anything else picks the other.
            alarm.setMethod("PlayKeyMap".equals(alarmField(xml, "Method").trim()) ? AlarmInfo.AlarmMethod.PlayKeyMap : AlarmInfo.AlarmMethod.PlayQueue);
            alarm.setTrigger("EveryDay".equals(alarmField(xml, "Trigger").trim()) ? AlarmInfo.AlarmTrigger.EveryDay : AlarmInfo.AlarmTrigger.Once);
            alarm.setDaysSpecial(alarmField(xml, "DaysSpecial"));
            alarm.setUTCTime(alarmField(xml, "UTCTime"));
            alarms.add(alarm);
        }
        return alarms;
    }

    /** An element's unescaped text; "" when it is absent. */
    private static String alarmField(String xml, String name) {
        // The tag name goes into the pattern unquoted, so it must hold no regex characters; the
        // fixed names used here hold none.
        Matcher m = Pattern.compile("<" + name + ">(.*?)</" + name + ">", Pattern.DOTALL).matcher(xml);
        if (!m.find()) {
            return "";
        }
        // &amp; is replaced last so an escaped entity stays literal: "&amp;lt;" becomes "&lt;",
        // not "<".
        return m.group(1).replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
                .replace("&apos;", "'").replace("&amp;", "&");
    }

    private void alarmCall(String action, AlarmInfo alarm, ResponseCallback callback) {
        // Enable is sent as the enum's ordinal and Method and Trigger as their names; the argument
        // names must match the AlarmClock action's inputs exactly.
        call(alarmClock, action, callback, "AlarmName", alarm.getName(), "AlarmContext", alarm.getContext(),
                "Volume", alarm.getVolume(), "Enable", alarm.getEnable().ordinal(), "Method", alarm.getMethod().name(),
                "Trigger", alarm.getTrigger().name(), "DaysSpecial", alarm.getDaysSpecial(), "UTCTime", alarm.getUTCTime());
    }

    /**
     * Makes the source the queue of an alarm tone: the queue is created on the speaker, then the
     * tone is pointed at it over the speaker's HTTP API.
     */
    public static void setAlarm(final DeviceItem item, final String toneId, SourceItemBase source,
            final EmptyResultCallback callback) {
        // The service comes from CallbackRegistry by the item's uuid; a null item or an
        // unregistered service fails at once.
        DeviceService service = item == null ? null : CallbackRegistry.getInstance().get(item.uuid);
        if (service == null) {
            if (callback != null) {
                callback.onFailure(new Exception("no device service"));
            }
            return;
        }
        // The queue must exist before the tone points at it, so the HTTP step runs only from the
        // create callback; the queue is built from the source with an empty track list.
        service.createQueue(SourceQueueXml.build(source, Collections.emptyList(), 0), new ResponseCallback() {
            @Override
            public void onSuccess(Map map) {
                // toneId must be an integer string; surrounding spaces are trimmed, so " 3 "
                // selects tone 3.
                HttpClient.forDevice(item).getAsync(DeviceCommands.setAlarmTone(item, Integer.parseInt(toneId.trim())), callback);
            }

            @Override
            public void onFailure(Throwable cause) {
                if (callback != null) {
                    // Throwables that are not Exceptions are wrapped, because EmptyResultCallback
                    // takes an Exception.
                    callback.onFailure(cause instanceof Exception ? (Exception) cause : new Exception(cause));
                }
            }
        });
    }

    /**
     * Alias of setAlarm; sendPreset below is another.
     */
    public static void savePreset(DeviceItem item, String toneId, SourceItemBase source, EmptyResultCallback callback) {
        setAlarm(item, toneId, source, callback);
    }

    public static void sendPreset(DeviceItem item, String toneId, SourceItemBase source, EmptyResultCallback callback) {
        setAlarm(item, toneId, source, callback);
    }

    // ---- device information and pass-through

    /** GetControlDeviceInfo: the reply's Status holds the speaker's status JSON. */
    public static void getControlDeviceInfo(Device device, ResponseCallback callback) {
        // Static so it can be used with a bare Device before any DeviceService exists for it.
        call(device, renderingControl, "GetControlDeviceInfo", callback, "InstanceID", new UnsignedIntegerFourBytes(0));
    }

    public static void makeDlnaGetControlDeviceInfo(Device device, ResponseCallback callback) {
        getControlDeviceInfo(device, callback);
    }

    public void getPdaDevice(ResponseCallback callback) {
        AvTransportActions.getPdaDeviceInfo(device, callback);
    }

    public void setPdaClientConfig(String deviceUid, String endpoint, String certificate, String privateKey,
            String userInfo, ResponseCallback callback) {
        AvTransportActions.setPdaDeviceInfo(device, deviceUid, endpoint, certificate, privateKey, userInfo, callback);
    }

    /** Hands a command to the speaker's own command handler. */
    public void sendCommand(String command, ResponseCallback callback) {
        // The command text goes unchanged into the Message argument, and the reply map reaches the
        // callback.
        call(avTransport, "PassThroughMessage", callback, "InstanceID", new UnsignedIntegerFourBytes(0), "Message", command);
    }

    public void sendRequest(String request, ResponseCallback callback) {
        sendCommand(request, callback);
    }

    /** Sends an MCU command: over the UART socket when one is open, else over HTTP. */
    public void send(String command) {
        // Read once into a local, so a concurrent setSocketThread cannot swap it between the null
        // check and the send.
        SocketThread s = socketThread;
        if (s != null) {
            s.sendCommand(command);
        } else {
            // With no UART link, the command is wrapped in the device's raw command URL and sent
            // without a callback.
            HttpClient.forDevice(item).getAsync(DeviceCommands.sendRawCommand(item, command), null);
        }
    }

    /** The sender of MCU commands: this service. */
    public DeviceService getClient() {
        return this;
    }

    public synchronized SocketThread getSocketThread() {
        return socketThread;
    }

    public synchronized SocketThread getSocket() {
        return socketThread;
    }

    public synchronized void setSocketThread(SocketThread socketThread) {
        this.socketThread = socketThread;
    }

    // ---- invocation

    /** Receives an action's output values on success; by default they go into the DeviceInfoExt. */
    private class Result implements ResponseCallback {
        /**
         * Subclasses override this, as refresh does, to handle the output values differently.
         */
        void onValues(Map<String, ActionArgumentValue> out) {
            apply(out);
        }

        @Override
        @SuppressWarnings("unchecked")
        public void onSuccess(Map map) {
            // The raw Map from ResponseCallback is taken as the Cling output map; the cast is
            // unchecked.
            onValues(map);
        }

        /**
         * Failures are dropped, so a poll that fails leaves the last known state in place.
         */
        @Override
        public void onFailure(Throwable cause) {
        }
    }

    /** Invokes a PlayQueue action with name/value argument pairs. */
    void callQueue(String action, ResponseCallback callback, Object... args) {
        // Package-private entry point for PlayQueue actions that have no typed method here.
        call(playQueue, action, callback, args);
    }

    private static String value(Map<String, ActionArgumentValue> out, String name) {
        ActionArgumentValue v = out.get(name);
        // Uses the argument value's toString; a missing key gives null, which apply treats as
        // absent.
        return v == null ? null : v.toString();
    }

    private void call(ServiceKind kind, String action, ResponseCallback callback, Object... args) {
        call(device, kind, action, callback, args);
    }

    /** Invokes an action with name/value argument pairs; the callback gets the output map. */
    private static void call(Device device, ServiceKind kind, final String action, final ResponseCallback callback,
            Object... args) {
        Service s = kind.getService(device);
        if (s == null) {
            // The message names both the action and the missing service type.
            CallbackHelper.notifyFailure(new Exception(action + ": no " + kind.type + " service"), callback);
            return;
        }
        ActionInvocation invocation = new ActionInvocation(s.getAction(action));
        // Arguments come as name, value pairs; the i + 1 < length test drops an unpaired last
        // element, so five args set two inputs.
        for (int i = 0; i + 1 < args.length; i += 2) {
            // Names must be Strings; anything else throws ClassCastException here, before any
            // request is sent.
            invocation.setInput((String) args[i], args[i + 1]);
        }
        CallbackHelper.execute(new ActionCallback(invocation) {
            @Override
            public void success(ActionInvocation inv) {
                // On success the full output map goes to the callback through CallbackHelper.
                CallbackHelper.notifySuccess(inv.getOutputMap(), callback);
            }

            @Override
            public void failure(ActionInvocation inv, UpnpResponse operation, String defaultMsg) {
                CallbackHelper.reportFailure(action, operation, defaultMsg, callback);
            }
        });
    }
}
