/*
 * Static helpers that send HTTP GET commands to a networked device and hand the replies back
 * through callbacks. Command URLs come from the same-named builder class in the devicecommand
 * package, and HttpClient.forDevice or a security string chooses the client. Status replies are
 * parsed into DeviceProperty, and some are also written back onto the DeviceItem. Access-point
 * scans are parsed into ApScanItem lists, and a few replies go on as raw strings. Most other
 * methods are one-line passthroughs that hand the caller's EmptyResultCallback straight to the
 * client, and several are fire-and-forget.
 */
package com.galsaza.action;

import android.text.TextUtils;

import com.galsaza.action.log.AppLogger;
import com.galsaza.model.ApScanItem;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.DeviceProperty;
import com.galsaza.service.DeviceRegistry;
import com.galsaza.utils.http.DefaultHeaders;
import com.galsaza.utils.http.EmptyResultCallback;
import com.galsaza.utils.http.HttpClient;
import com.galsaza.utils.http.HttpResult;
import com.galsaza.utils.http.NewCertHttpClient;
import com.galsaza.utils.http.OldCertHttpClient;
import com.galsaza.utils.http.PlainHttpClient;
import com.galsaza.view.alarm.util.AlarmDateFormatter;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

public class DeviceCommands {

    /**
     * Receives the unparsed reply text together with the DeviceProperty parsed from it; onError
     * gets transport failures as well as parse failures.
     */
    public interface PropertyCallback {
        void onResult(String raw, DeviceProperty property);

        void onError(Throwable error);
    }

    /**
     * Used where the reply is handed on unparsed, as with the shutdown commands below.
     */
    public interface StringCallback {
        void onResult(String raw);

        void onError(Throwable error);
    }

    /**
     * onResult gets the reply text after any truncation repair and the entries parsed from it; the
     * list may be empty.
     */
    public interface ApListCallback {
        void onResult(String raw, List<ApScanItem> list);

        void onError(Throwable error);
    }

    // ===============================
    // Device Properties / StatusEx
    // ===============================

    public static void queryDeviceProperty(DeviceItem devItem, DeviceItem multiroomMaster, PropertyCallback callback) {
        // The client comes from the target device, so the master only changes the command text,
        // not which device is addressed.
        HttpClient client = HttpClient.forDevice(devItem);
        StringBuffer command = new StringBuffer();
        // With a multiroom master the status command carries the master's IP; without one the
        // plain StatusEx command is used.
        if (multiroomMaster != null) {
            command.append(com.galsaza.action.devicecommand.DeviceCommands.getStatusExWithIp(devItem, multiroomMaster.IP));
        } else {
            command.append(com.galsaza.action.devicecommand.DeviceCommands.getStatusEx(devItem));
        }

        client.getWithHeadersAsync(DefaultHeaders.defaultHeaders(), command.toString(),

                new EmptyResultCallback() {
                    @Override
                    public void onSuccess(Object result) {
                        // The base callback runs first, before the reply is inspected.
                        super.onSuccess(result);
                        // A null result is turned into a failure, so the caller hears about it
                        // through onError rather than getting nothing.
                        if (result == null) {
                            onFailure(new Exception("err"));
                        } else {
                            HttpResult res = (HttpResult) result;
                            if (res == null) {
                                onFailure(new Exception("err"));
                            } else {
                                try {
                                    // Parsing and the callback both run inside the try, so a parse
                                    // error, or an exception thrown by the caller's onResult, ends
                                    // in onFailure and then in callback.onError.
                                    DeviceProperty status = DeviceProperty.withJsonConvert(res.message);
                                    // The cached status and project on the device are updated
                                    // before the caller is told, so the callback already sees the
                                    // new values on devItem.
                                    if (devItem != null) {
                                        devItem.devStatus = status;
                                        devItem.project = status.project;
                                    }
                                    if (callback != null) {
                                        callback.onResult(res.message, status);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    onFailure(e);
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(Exception error) {
                        super.onFailure(error);
                        if (callback != null) {
                            callback.onError(error);
                        }
                    }
                }

        );
    }

    /**
     * Does the same as queryDeviceProperty but without default headers or a multiroom master, and
     * without calling the base callback methods.
     */
    public static void fetchDeviceProperty(DeviceItem item, PropertyCallback callback) {
        HttpClient client = HttpClient.forDevice(item);
        client.getAsync(
                com.galsaza.action.devicecommand.DeviceCommands.getStatusEx(item),

                new EmptyResultCallback() {
                    @Override
                    public void onSuccess(Object result) {
                        if (result == null) {
                            onFailure(new Exception("err"));
                        } else {
                            HttpResult res = (HttpResult) result;
                            if (res == null) {
                                onFailure(new Exception("error"));
                            } else {
                                try {
                                    DeviceProperty status = DeviceProperty.withJsonConvert(res.message);
                                    if (item != null) {
                                        item.devStatus = status;
                                        item.project = status.project;
                                    }
                                    if (callback != null) {
                                        callback.onResult(res.message, status);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    onFailure(e);
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(Exception error) {
                        if (callback != null) {
                            callback.onError(error);
                        }
                    }
                }

        );
    }

    /**
     * Addresses a bare IP instead of a DeviceItem, so nothing is cached. useHttps picks
     * OldCertHttpClient and otherwise the plain client, and the same flag tells the URL builder
     * which scheme to use.
     */
    public static void fetchPropertyWithProtocol(String ip, boolean useHttps,
            PropertyCallback callback) {
        HttpClient client;
        if (useHttps) {
            client = OldCertHttpClient.getInstance();
        } else {
            client = PlainHttpClient.getInstance();
        }

        client.getAsync(com.galsaza.action.devicecommand.DeviceCommands.buildStatusExUrl(ip, useHttps),

                new EmptyResultCallback() {
                    @Override
                    public void onSuccess(Object resultData) {
                        if (resultData == null) {
                            onFailure(new Exception("err"));
                        } else {
                            HttpResult res = (HttpResult) resultData;
                            if (res == null) {
                                onFailure(new Exception("err"));
                            } else {
                                try {

                                    // The parsed status only goes to the callback; no DeviceItem
                                    // is updated here.
                                    DeviceProperty status = DeviceProperty.withJsonConvert(res.message);
                                    if (callback != null) {
                                        callback.onResult(res.message, status);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    onFailure(e);
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(Exception error) {
                        // Failures are logged before the callback hears about them.
                        AppLogger.INSTANCE.error("AUDIO-UI", "DeviceProperty==>failure==>" + error.getMessage());
                        if (callback != null) {
                            callback.onError(error);
                        }
                    }
                }

        );
    }

    /**
     * Chooses both the client and the URL scheme from a security string. A null ip or security
     * returns at once and calls neither onResult nor onError.
     */
    public static void fetchPropertySecure(String ip, String security,
            PropertyCallback callback) {
        if (ip == null || security == null) {
            return;
        }

        HttpClient client = PlainHttpClient.getInstance();
        // The "HTTPS 2.0" test must come before the plain "HTTPS" test, because "HTTPS 2.0" also
        // starts with "HTTPS". For example, "HTTPS 2.0" gets NewCertHttpClient, "HTTPS" gets
        // OldCertHttpClient, and "HTTP" keeps the plain client.
        if (security.startsWith("HTTPS 2.0")) {
            client = NewCertHttpClient.getInstance();
        } else if (security.startsWith("HTTPS")) {
            client = OldCertHttpClient.getInstance();
        }

        // The URL uses the secure scheme for either HTTPS variant; in effect the flag is true
        // whenever security starts with "HTTPS".
        client.getAsync(
                com.galsaza.action.devicecommand.DeviceCommands.buildStatusExUrl(ip,
                        security.startsWith("HTTPS 2.0")
                                || security.startsWith("HTTPS")),

                new EmptyResultCallback() {
                    @Override
                    public void onSuccess(Object resultData) {
                        if (resultData == null) {
                            onFailure(new Exception("err"));
                        } else {
                            HttpResult res = (HttpResult) resultData;
                            if (res == null) {
                                onFailure(new Exception("err"));
                            } else {
                                try {
                                    DeviceProperty status = DeviceProperty.withJsonConvert(res.message);
                                    if (callback != null) {
                                        callback.onResult(res.message, status);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    onFailure(e);
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(Exception error) {
                        AppLogger.INSTANCE.error("AUDIO-UI", "DeviceProperty==>failure==>" + error.getMessage());
                        if (callback != null) {
                            callback.onError(error);
                        }
                    }
                }

        );
    }

    // ===============================
    // Diagnostics
    // ===============================

    public static void logDebugInfo(String ip, String security, final ListenerContract
            .Callback2 callback) {
        // The request is logged before the null check, so a call with a null ip or security still
        // leaves a log line. It then returns without sending anything.
        AppLogger.INSTANCE.info("AUDIO-UI", ip + " getDebugInfo");
        if (ip == null || security == null) {
            return;
        }
        // Client choice follows the same prefix order as fetchPropertySecure: "HTTPS 2.0" first,
        // then "HTTPS", otherwise plain.
        HttpClient client = PlainHttpClient.getInstance();
        if (security.startsWith("HTTPS 2.0")) {
            client = NewCertHttpClient.getInstance();
        } else if (security.startsWith("HTTPS")) {
            client = OldCertHttpClient.getInstance();
        }

        String cmd = com.galsaza.action.devicecommand.DeviceCommands.buildDebugInfoUrl(ip,
                security.startsWith("HTTPS 2.0") || security.startsWith("HTTPS"));

        client.getWithHeadersAsync(DefaultHeaders.defaultHeaders(), cmd,
                new EmptyResultCallback() {
                    @Override
                    public void onSuccess(Object resultData) {
                        super.onSuccess(resultData);
                        if (resultData == null) {
                            onFailure(new Exception("err"));
                        } else {
                            HttpResult res = (HttpResult) resultData;
                            if (res == null) {
                                onFailure(new Exception("err"));
                            } else {
                                // The reply is only written to the log with the IP and security
                                // label; nothing is parsed or passed on.
                                AppLogger.INSTANCE.info("AUDIO-UI", ip + "Security(" + security + ") " +
                                        "getDebugInfo onSuccess: " + res.message);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Exception error) {
                        super.onFailure(error);
                        // Failures are logged at info level with the same IP and security prefix
                        // as successes, so both outcomes can be matched up in the log.
                        AppLogger.INSTANCE.info("AUDIO-UI", ip + "Security(" + security + ") " +
                                "getDebugInfo onFailure: " + error.getMessage());
                    }
                });
    }

    /**
     * Passthrough: the caller's callback receives the client's raw result unchanged.
     */
    public static void requestStatus(DeviceItem item, EmptyResultCallback callback) {
        HttpClient client = HttpClient.forDevice(item);
        client.getAsync(com.galsaza.action.devicecommand.DeviceCommands.getStatus(item), callback);
    }

    /**
     * Sends the setPlayerPlay command built with arg; the caller's callback gets the raw result.
     */
    public static void requestStatusWithArg(DeviceItem item, String arg,
            EmptyResultCallback callback) {
        HttpClient client = HttpClient.forDevice(item);
        client.getAsync(com.galsaza.action.devicecommand.DeviceCommands.setPlayerPlay(item, arg), callback);
    }

    /**
     * Sends the restoreToDefault command and hands the raw result to the caller.
     */
    public static void restoreFactory(DeviceItem item, EmptyResultCallback callback) {
        HttpClient client = HttpClient.forDevice(item);
        client.getAsync(com.galsaza.action.devicecommand.DeviceCommands.restoreToDefault(item), callback);
    }

    /**
     * Requests the device's Wi-Fi scan list and parses the "aplist" array, repairing a reply that
     * was cut off partway through.
     */
    public static void getApList(DeviceItem item, final ApListCallback callback) {
        HttpClient client = HttpClient.forDevice(item);
        client.getAsync(com.galsaza.action.devicecommand.DeviceCommands.getWlanApList(item),
                new EmptyResultCallback() {
                    @Override
                    public void onSuccess(Object result) {
                        if (result == null) {
                            onFailure(new Exception("err"));
                            return;
                        }
                        HttpResult res = (HttpResult) result;
                        if (res == null) {
                            onFailure(new Exception("err"));
                            return;
                        }

                        // A null message becomes an empty string, so the later JSON parse fails
                        // and the caller gets an empty list instead of a null-pointer failure.
                        String originData = res.message != null ? res.message : "";
                        boolean hasInvalidJson = false;
                        try {
                            // This parse only checks whether the text is valid JSON; its result is
                            // discarded.
                            new JSONObject(originData);
                        } catch (Exception e) {
                            e.printStackTrace();
                            hasInvalidJson = true;
                        }

                        // Truncated list: cut after the last complete entry and close the JSON
                        if (hasInvalidJson && originData.lastIndexOf("},") != -1) {
                            originData = originData.substring(0, originData.lastIndexOf("}," ) + 1) + "]}";
                        }

                        List<ApScanItem> aplist = new ArrayList<>();
                        // If the outer parse or the "aplist" lookup fails, the exception is only
                        // printed. onResult still runs with whatever entries were collected, so
                        // the caller never gets onError for a malformed list.
                        try {
                            JSONObject json = new JSONObject(originData);
                            JSONArray jArr = json.getJSONArray("aplist");
                            for (int i = 0; i < jArr.length(); i++) {
                                // Each entry is parsed on its own, so a bad entry is skipped and
                                // the rest are kept. Keys that are missing leave the ApScanItem
                                // field at its default.
                                try {
                                    JSONObject jo = jArr.getJSONObject(i);
                                    ApScanItem apItem = new ApScanItem();
                                    if (jo.has("auth"))
                                        apItem.auth = jo.getString("auth");
                                    if (jo.has("bssid"))
                                        apItem.bssid = jo.getString("bssid");
                                    if (jo.has("channel"))
                                        apItem.channel = jo.getInt("channel");
                                    if (jo.has("encry"))
                                        apItem.encry = jo.getString("encry");
                                    if (jo.has("rssi"))
                                        apItem.rssi = jo.getInt("rssi");
                                    if (jo.has("ssid"))
                                        apItem.ssid = jo.getString("ssid");
                                    if (jo.has("extch"))
                                        apItem.extch = jo.getInt("extch");
                                    aplist.add(apItem);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        if (callback != null) {
                            // The caller receives the repaired text, not the original reply.
                            callback.onResult(originData, aplist);
                        }
                    }

                    @Override
                    public void onFailure(Exception error) {
                        if (callback != null) {
                            callback.onError(error);
                        }
                    }
                });
    }

    public static void setDeviceLanguage(DeviceItem item, String arg, EmptyResultCallback callback) {
        HttpClient client = HttpClient.forDevice(item);
        client.getAsync(com.galsaza.action.devicecommand.DeviceCommands.setLanguage(item, arg), callback);
    }

    /**
     * A non-empty value sends flag 1 with it and an empty value sends flag 0; value must not be
     * null, since length() is called on it.
     */
    public static void setPassword(DeviceItem item, String value,
            EmptyResultCallback callback) {
        int flag = value.length() > 0 ? 1 : 0;
        HttpClient client = HttpClient.forDevice(item);
        client.getAsync(com.galsaza.action.devicecommand.DeviceCommands.setNetwork(item, flag, value), callback);
    }

    /**
     * Fire-and-forget: a null item is ignored, and no callback is passed, so the reply goes
     * unseen.
     */
    public static void sendF(DeviceItem item, String params) {
        if (item == null)
            return;
        HttpClient client = HttpClient.forDevice(item);
        client.getAsync(com.galsaza.action.devicecommand.DeviceCommands.setPlayerSwitchMode(item, params), null);
    }

    /**
     * Starts the device's upgrade check; both callback methods are empty, so the outcome is
     * neither reported nor logged.
     */
    public static void requestUpgradeCheck(DeviceItem item) {
        HttpClient client = HttpClient.forDevice(item);
        client.getAsync(com.galsaza.action.devicecommand.DeviceCommands.startCheck(item),

                new EmptyResultCallback() {
                    @Override
                    public void onSuccess(Object result) {
                    }

                    @Override
                    public void onFailure(Exception error) {
                    }
                }

        );
    }

    /**
     * Sends the MCU short-press command for the given preset index; the outcome is only logged.
     */
    public static void playPreset(DeviceItem item, int presetIndex) {
        HttpClient client = HttpClient.forDevice(item);
        client.getAsync(
                com.galsaza.action.devicecommand.DeviceCommands.mcuKeyShortClick(item, presetIndex),

                new EmptyResultCallback() {
                    @Override
                    public void onSuccess(Object result) {
                        AppLogger.INSTANCE.info("AUDIO-UI", "start play Preset success");
                    }

                    @Override
                    public void onFailure(Exception error) {
                        if (error != null) {
                            AppLogger.INSTANCE.info("AUDIO-UI", "start play Preset failed: " + error.getMessage());
                        }
                    }
                }

        );
    }

    public static void setSsid(DeviceItem item, String value, EmptyResultCallback callback) {
        HttpClient client = HttpClient.forDevice(item);
        client.getAsync(com.galsaza.action.devicecommand.DeviceCommands.setSsid(item, value), callback);
    }

    /**
     * Sends the setHideSsid command with value.
     */
    public static void setHotspotMode(DeviceItem item, String value, EmptyResultCallback callback) {
        HttpClient client = HttpClient.forDevice(item);
        client.getAsync(com.galsaza.action.devicecommand.DeviceCommands.setHideSsid(item, value), callback);
    }

    public static void fetchStringByIndex(DeviceItem item, int index,
            final StringCallback callback) {
        // Index 0 is sent as -1 and any other index is sent unchanged. For example, 0 becomes -1
        // and 30 stays 30.
        int offOption = index == 0 ? -1 : index;
        HttpClient client = HttpClient.forDevice(item);
        // The command is the setShutdown builder, and the raw reply text goes to callback.onResult
        // without parsing.
        client.getAsync(com.galsaza.action.devicecommand.DeviceCommands.setShutdown(item, offOption),

                new EmptyResultCallback() {
                    @Override
                    public void onSuccess(Object result) {
                        if (result == null) {
                            onFailure(new Exception("err"));
                        } else {
                            HttpResult res = (HttpResult) result;
                            if (res == null) {
                                onFailure(new Exception("err"));
                            } else {
                                if (callback != null) {
                                    callback.onResult(res.message);
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(Exception error) {
                        if (callback != null) {
                            callback.onError(error);
                        }
                    }
                }

        );
    }

    /**
     * Reads the getShutdown reply and passes its raw text on unparsed; null results become
     * onError.
     */
    public static void fetchString(DeviceItem item, final StringCallback callback) {
        HttpClient client = HttpClient.forDevice(item);
        client.getAsync(com.galsaza.action.devicecommand.DeviceCommands.getShutdown(item),

                new EmptyResultCallback() {
                    @Override
                    public void onSuccess(Object result) {
                        if (result == null) {
                            onFailure(new Exception("err"));
                        } else {
                            HttpResult res = (HttpResult) result;
                            if (res == null) {
                                onFailure(new Exception("err"));
                            } else {
                                if (callback != null) {
                                    callback.onResult(res.message);
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(Exception error) {
                        if (callback != null) {
                            callback.onError(error);
                        }
                    }
                }

        );
    }

    public static void setDeviceTime(DeviceItem item, String timeString, EmptyResultCallback callback) {
        HttpClient client = HttpClient.forDevice(item);
        client.getAsync(com.galsaza.action.devicecommand.DeviceCommands.syncTime(item, timeString), callback);
    }

    /**
     * Passthrough for setGroupName; the caller's callback receives the raw result.
     */
    public static void setGroupName(DeviceItem item, String name, EmptyResultCallback callback) {
        HttpClient client = HttpClient.forDevice(item);
        client.getAsync(com.galsaza.action.devicecommand.DeviceCommands.setGroupName(item, name), callback);
    }

    public static void requestSetWeatherLocation(DeviceItem item, String value, EmptyResultCallback callback) {
        HttpClient client = HttpClient.forDevice(item);
        client.getAsync(com.galsaza.action.devicecommand.DeviceCommands.setWeatherLocation(item, value), callback);
    }

    public static void requestWeatherInfo(DeviceItem item, EmptyResultCallback callback) {
        HttpClient client = HttpClient.forDevice(item);
        client.getAsync(com.galsaza.action.devicecommand.DeviceCommands.getWeatherInfo(item), callback);
    }

    /**
     * A device whose pendSlave is "slave" has its command rewritten to include its master's IP.
     * The master is found in DeviceRegistry by the device's Router value.
     */
    public static void requestSlaveAware(DeviceItem item, EmptyResultCallback callback) {
        HttpClient client = HttpClient.forDevice(item);
        String cmd = com.galsaza.action.devicecommand.DeviceCommands.alertGet(item);
        // pendSlave must be non-null here, because equals is called on it.
        if (item.pendSlave.equals("slave")) {
            DeviceItem master = DeviceRegistry.getInstance().findDevice(item.Router);
            // When the master cannot be found, the method returns without sending and without
            // calling the callback, so the caller waits for a reply that never comes.
            if (master == null) {
                return;
            }
            cmd = com.galsaza.action.devicecommand.DeviceCommands.alertGetAt(item, master.IP);
        }

        client.getAsync(cmd, callback);
    }

    /**
     * Uses the same master lookup as requestSlaveAware, but for the setAlarmTone command with
     * index. An unknown master again means no request and no callback.
     */
    public static void requestSlaveAwareIndexed(DeviceItem slave, int index,
            EmptyResultCallback callback) {
        HttpClient client = HttpClient.forDevice(slave);
        String cmd = com.galsaza.action.devicecommand.DeviceCommands.setAlarmTone(slave, index);
        if (slave.pendSlave.equals("slave")) {
            DeviceItem master = DeviceRegistry.getInstance().findDevice(slave.Router);
            if (master == null) {
                return;
            }

            cmd = com.galsaza.action.devicecommand.DeviceCommands.setAlarmToneAt(slave, master.IP, index);
        }
        client.getAsync(cmd, callback);
    }

    /**
     * Reads the device's update-server setting. If the reply contains the legacy host, it writes
     * back the same text with that host replaced by the current one.
     */
    public static void updateFirmwareServer(final DeviceItem devItem) {
        HttpClient client = HttpClient.forDevice(devItem);
        client.getAsync(com.galsaza.action.devicecommand.DeviceCommands.getUpdateServer(devItem),
                new EmptyResultCallback() {
                    @Override
                    public void onSuccess(Object result) {
                        if (result == null)
                            return;
                        HttpResult res = (HttpResult) result;
                        if (res == null || TextUtils.isEmpty(res.message)) {
                            return;
                        }

                        // The containment test lower-cases both sides, while replaceAll below
                        // works on the original text and reads its first argument as a regular
                        // expression.
                        if (res.message.toLowerCase().contains("update-legacy.example:8020".toLowerCase())) {
                            String newServer = res.message.replaceAll(
                                    "update-legacy.example:8020", "update-current.example:8020");
                            // The write-back only happens when the legacy host was found.
                            // Otherwise the setting is left alone and nothing is logged.
                            setUpdateServer(devItem, newServer);
                        }
                    }

                    @Override
                    public void onFailure(Exception error) {
                    }
                });
    }

    /**
     * Sends the rewritten server string and only logs the device's reply; failures are passed to
     * the base callback and not reported further.
     */
    private static void setUpdateServer(DeviceItem devItem, String newServer) {
        HttpClient client = HttpClient.forDevice(devItem);
        client.getAsync(com.galsaza.action.devicecommand.DeviceCommands.setUpdateServer(devItem, newServer),
                new EmptyResultCallback() {
                    @Override
                    public void onSuccess(Object o) {
                        super.onSuccess(o);
                        if (o == null) {
                            return;
                        }
                        HttpResult res = (HttpResult) o;
                        if (res == null) {
                            return;
                        }
                        AppLogger.INSTANCE.info("FIRMWARE-UPDATE",
                                "SetUpdateServer Result Data:" + res.message);
                    }

                    @Override
                    public void onFailure(Exception exception) {
                        super.onFailure(exception);
                    }
                });
    }

    /**
     * When the cached status has a time zone, the full time-zone command is sent only if it
     * differs from the phone's zone. When the cached status or its time zone is missing, an
     * offset-only command is sent instead.
     */
    public static void syncTimeZone(DeviceItem devItem) {
        if (devItem.devStatus != null) {
            AppLogger.INSTANCE.info("UPNP-SEARCH", devItem.Name + "-> device timeZone = " + devItem.devStatus.timeZone);
            if (devItem.devStatus.timeZone != null) {
                float phoneTimeZone = AlarmDateFormatter.getPhoneTimeZone();
                AppLogger.INSTANCE.info("UPNP-SEARCH", "-> phone timeZone = " + phoneTimeZone);
                double deviceTimeZone = devItem.devStatus.timeZone.doubleValue();
                // The float phone zone is widened to double before comparing. Equal zones send
                // nothing, and the return below stops the fallback from running in either case.
                if (phoneTimeZone != deviceTimeZone) {
                    setTimezone(devItem);
                }
                return;
            }
        }

        float timeOffset = AlarmDateFormatter.getTimeZone(false);
        setTimezoneOffset(devItem, timeOffset, false);
    }

    public static void setTimezone(DeviceItem devItem) {
        TimeZone timeZone = TimeZone.getDefault();
        // The offset is the raw standard offset in hours; the daylight-saving amount is added
        // separately below.
        float offset = timeZone.getRawOffset() / AlarmDateFormatter.MILLIS_PER_HOUR;
        float daylight = AlarmDateFormatter.getDstOffset();

        HttpClient client = HttpClient.forDevice(devItem);
        // The ".#" pattern keeps at most one decimal place and uses the default locale's symbols.
        // For example, a UTC+5:30 zone with no daylight saving gives "5.5", and UTC+1 with one
        // daylight hour gives "2".
        String offsetFormat = new DecimalFormat(".#").format(offset + daylight);
        // The daylight flag is "0" when there is no daylight-saving offset and "1" otherwise; the
        // zone ID such as "Europe/Paris" goes along as well.
        String daylightFormat = daylight == 0 ? "0" : "1";
        String cmd = com.galsaza.action.devicecommand.DeviceCommands.setTimezoneEx(devItem, offsetFormat, daylightFormat,
                timeZone.getID());
        AppLogger.INSTANCE.debug("EZLINK", "setTimezoneEx------" + cmd);
        // Fire-and-forget: there is no callback, so failures go unnoticed here.
        client.getAsync(cmd, null);
    }

    /**
     * Sends the offset-only time-zone command. addSecond appends ":0" to the command text, and
     * syncTimeZone calls this with false.
     */
    public static void setTimezoneOffset(DeviceItem devItem, float timeZone, boolean addSecond) {
        HttpClient client = HttpClient.forDevice(devItem);
        String cmd = com.galsaza.action.devicecommand.DeviceCommands.setTimezone(devItem, timeZone);
        if (addSecond) {
            cmd += ":0";
        }

        client.getAsync(cmd, null);
    }

    /**
     * The EQ, Yamaha-data and silent-upgrade methods below are passthroughs that hand the caller's
     * callback to the client unchanged.
     */
    public static void requestSetEqTreble(DeviceItem item, int trebleValue, EmptyResultCallback callback) {
        HttpClient client = HttpClient.forDevice(item);
        client.getAsync(com.galsaza.action.devicecommand.DeviceCommands.setEqTreble(item, trebleValue), callback);
    }

    public static void requestSetEqBass(DeviceItem item, int bassValue, EmptyResultCallback callback) {
        HttpClient client = HttpClient.forDevice(item);
        client.getAsync(com.galsaza.action.devicecommand.DeviceCommands.setEqBass(item, bassValue), callback);
    }

    public static void requestSetEqEnabled(DeviceItem item, boolean enabled, EmptyResultCallback callback) {
        HttpClient client = HttpClient.forDevice(item);
        client.getAsync(com.galsaza.action.devicecommand.DeviceCommands.setEqEnabled(item, enabled), callback);
    }

    public static void requestEq(DeviceItem item, EmptyResultCallback callback) {
        HttpClient client = HttpClient.forDevice(item);
        client.getAsync(com.galsaza.action.devicecommand.DeviceCommands.getEq(item), callback);
    }

    public static void requestSetYamahaData(DeviceItem item, String yamahaData, EmptyResultCallback callback) {
        HttpClient client = HttpClient.forDevice(item);
        client.getAsync(com.galsaza.action.devicecommand.DeviceCommands.setYamahaData(item, yamahaData), callback);
    }

    public static void setSilenceUpgradeTime(DeviceItem item, String updateTime, EmptyResultCallback callback) {
        HttpClient client = HttpClient.forDevice(item);
        client.getAsync(com.galsaza.action.devicecommand.DeviceCommands.setMvRemoteSilenceUpdateTime(item, updateTime),
                callback);
    }

    /**
     * Unlike most passthroughs, this one sends the default headers along with the ungroup command.
     */
    public static void exitMultiroom(DeviceItem item, EmptyResultCallback callback) {
        HttpClient client = HttpClient.forDevice(item);
        String cmd = com.galsaza.action.devicecommand.DeviceCommands.ungroupMultiroom(item);
        client.getWithHeadersAsync(DefaultHeaders.defaultHeaders(), cmd, callback);
    }

    public static void getSilenceUpgradeTime(DeviceItem item, EmptyResultCallback callback) {
        HttpClient client = HttpClient.forDevice(item);
        client.getAsync(com.galsaza.action.devicecommand.DeviceCommands.getMvRemoteSilenceUpdateTime(item), callback);
    }

    /**
     * Finds the device by IP in DeviceRegistry and returns silently if it is unknown. It then
     * reads the battery reply and stores the percentage on devInfoExt.
     */
    public static void updateBatteryLevel(String deviceIp) {
        final DeviceItem item = DeviceRegistry.getInstance().findDevice(deviceIp);
        if (item == null) {
            return;
        }

        HttpClient client = HttpClient.forDevice(item);
        client.getAsync(com.galsaza.action.devicecommand.DeviceCommands.getBatteryVal(item), new EmptyResultCallback() {
            @Override
            public void onSuccess(Object o) {
                super.onSuccess(o);

                // Only HttpResult replies are parsed; anything else is ignored.
                if (o == null || !(o instanceof HttpResult)) {
                    return;
                }

                String capacity = ((HttpResult) o).message;
                // The text from "capacity:" onward is kept, then the label and "%" are stripped
                // and the rest is trimmed. For example, "state: ok capacity: 85%" becomes "85".
                int indexOfCap = capacity.indexOf("capacity:");
                if (indexOfCap < 0) {
                    return;
                }
                capacity = capacity.substring(indexOfCap);
                capacity = capacity.replace("capacity:", "").replace("%", "").trim();
                Integer percent;
                try {
                    // Any text left after the number makes Integer.valueOf throw. The exception is
                    // swallowed, so the stored percentage stays as it was. The value is only
                    // stored when devInfoExt exists.
                    percent = Integer.valueOf(capacity);
                    if (item.devInfoExt != null) {
                        item.devInfoExt.setBatteryPercent(percent);
                    }
                } catch (Exception ignored) {
                }
            }

            @Override
            public void onFailure(Exception exception) {
                super.onFailure(exception);
            }
        });
    }
}
