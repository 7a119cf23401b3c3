/*
 * Sends multiroom commands as asynchronous HTTP GETs to speaker devices, each URL built by
 * DeviceCommands and sent with an Accept-Language header from LocaleResolver. Slave list, slave
 * name, channel, volume and status requests go to the master and name the slave by its IP. Mask,
 * unmask and exit requests use the client of the passed slave item. The wrapping callbacks turn a
 * null reply into a failure, parse or log the message, and pass results to the small callback
 * interfaces. No state is kept between calls.
 */
package com.galsaza.action;

import com.galsaza.app.WAApplication;
import config.AppConfig;
import com.galsaza.action.devicecommand.DeviceCommands;
import com.galsaza.action.log.AppLogger;
import com.galsaza.model.DeviceItem;
import com.galsaza.utils.DeviceUtils;
import com.galsaza.utils.LocaleResolver;
import com.galsaza.utils.SsidUtils;
import com.galsaza.utils.http.EmptyResultCallback;
import com.galsaza.utils.http.HttpClient;
import com.galsaza.utils.http.HttpResult;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SlaveDeviceApi {
    /**
     * Receives the slaves parsed from the master's reply, or the transport failure. A reply that
     * parses badly still arrives as a list, which may be empty or partial.
     */
    public interface SlaveListCallback {
        void onSlaveListLoaded(List<DeviceItem> slaves);
        void onError(Throwable t);
    }

    /**
     * Receives the raw reply text of a mask, unmask or exit request, or the failure.
     */
    public interface StringResultCallback {
        void onSuccess3(String message);
        void onError(Throwable t);
    }

    /**
     * Receives the Wi-Fi security mode and key read by getWifiSecurity, or the failure.
     */
    public interface SecureModeCallback {
        void onSecureMode(String psk, String keyType);
        void onError(Throwable t);
    }

    public static void getSlaveList(final DeviceItem devItem, final SlaveListCallback callback) {
        HttpClient client = HttpClient.forDevice(devItem);
        String url = DeviceCommands.getMultiroomSlaveList(devItem);
        List<HttpClient.NameValue> headers = new ArrayList<>();
        headers.add(new HttpClient.NameValue("Accept-Language", LocaleResolver.getLocaleTag()));
        client.getWithHeadersAsync(headers, url, new EmptyResultCallback() {
            @Override
            public void onSuccess(Object o) {
                // A null reply goes through onFailure, so the caller's onError receives it.
                if (o == null) {
                    onFailure(new Exception("err"));
                    return;
                }
                HttpResult result = (HttpResult) o;
                if (result == null) {
                    onFailure(new Exception("err"));
                    return;
                }
                List<DeviceItem> slaves = new ArrayList<DeviceItem>();
                // With no current device the reply is dropped and neither callback runs, so the
                // caller never hears back.
                if (DeviceUtils.getCurrentDevice(WAApplication.instance) == null) {
                    return;
                }
                AppLogger.log("PLAYER-UI", "getSlaveList onSuccess: " + result.message);
                try {
                    JSONObject jsonObject = new JSONObject(result.message);
                    if (jsonObject.has("slave_list")) {
                        JSONArray json = jsonObject.getJSONArray("slave_list");
                        for (int i = 0; i < json.length(); i++) {
                            DeviceItem device = new DeviceItem();
                            JSONObject itemObject = json.getJSONObject(i);
                            device.IP = itemObject.getString("ip");
                            // A mask value of "0" marks the slave as unmasked; any other value
                            // marks it masked.
                            if (itemObject.getString("mask").equals("0")) {
                                device.pendMask = "unmask";
                            } else {
                                device.pendMask = "mask";
                            }
                            device.pendSlave = "slave";
                            device.Version = itemObject.getString("version");
                            device.uuid = itemObject.getString("uuid");
                            device.Name = itemObject.getString("name");
                            device.ssidName = itemObject.getString("ssid");
                            // Router and RouterAlias record the master's uuid and name, tying each
                            // slave to the group it was read from.
                            device.Router = devItem.uuid;
                            device.RouterAlias = devItem.Name;


                            // volume and channel are read as integers, so a missing or non-numeric
                            // value throws and ends parsing.
                            int volume = itemObject.getInt("volume");
                            itemObject.getString("mute");
                            int channel = itemObject.getInt("channel");

                            device.devInfoExt.setDeviceUUID(device.uuid);
                            device.devInfoExt.setDlnaChannel(channel);
                            device.devInfoExt.setDlnaCurrentVolume(volume);
                            slaves.add(device);
                        }
                    }
                } catch (Exception e) {
                    // A JSON error stops parsing but is still reported as success. Slaves built
                    // before the bad entry are delivered, and a reply without slave_list gives an
                    // empty list.
                    e.printStackTrace();
                }

                if (callback != null) {
                    callback.onSlaveListLoaded(slaves);
                }
            }

            @Override
            public void onFailure(Exception error) {
                AppLogger.log("PLAYER-UI", "getSlaveList onFailure: " + error.getLocalizedMessage());
                if (callback != null) {
                    callback.onError(error);
                }
            }
        });
    }

    /**
     * Renames devItem itself, with the name URL-encoded as UTF-8. When AppConfig.useHexDeviceName
     * is on and the name contains "#", the request switches to the hex form of the name's bytes,
     * taken in the platform default charset and upper-cased.
     */
    public static void requestWithPayload(final DeviceItem devItem, final String name, EmptyResultCallback callback) {
        String IPAddress = devItem.IP;
        HttpClient client = HttpClient.forDevice(devItem);
        String url = "";
        try {
            url = DeviceCommands.setDeviceName(devItem, URLEncoder.encode(name, "utf-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        if (AppConfig.useHexDeviceName && name.contains("#")) {
            byte[] bufferName = name.getBytes();
            String tmps = SsidUtils.bytesToHex(bufferName);
            url = DeviceCommands.setHexDeviceName(devItem, tmps.toUpperCase());
        }

        List<HttpClient.NameValue> headers = new ArrayList<>();
        headers.add(new HttpClient.NameValue("Accept-Language", LocaleResolver.getLocaleTag()));

        // The caller's callback gets the reply directly, with no null check here.
        client.getWithHeadersAsync(headers, url, callback);
    }

    /*
    * 设置从设备名称
    * */
    public static void setSlaveDeviceName(DeviceItem devItem, DeviceItem slaveDevItem, String name, EmptyResultCallback callback) {
        // Sent to the master, which renames the slave found by its IP. The single-argument
        // URLEncoder.encode uses the platform default charset.
        HttpClient client = HttpClient.forDevice(devItem);
        String url = DeviceCommands.setMultiroomSlaveName(devItem, slaveDevItem.IP, URLEncoder.encode(name));
        System.out.println("setSlaveDeviceName:" + url);
        List<HttpClient.NameValue> headers = new ArrayList<>();
        headers.add(new HttpClient.NameValue("Accept-Language", LocaleResolver.getLocaleTag()));
        client.getWithHeadersAsync(headers, url, callback);
    }

    /**
     * Sends the unmask command for the given IP through the slave item's client. The reply text
     * goes to onSuccess3 unparsed.
     */
    public static void sendDeviceSetting(final DeviceItem slaveDevItem, final String Ip, final StringResultCallback callback) {
        HttpClient client = HttpClient.forDevice(slaveDevItem);
        String url = DeviceCommands.setMultiroomSlaveUnmask(slaveDevItem, Ip);
        List<HttpClient.NameValue> headers = new ArrayList<>();
        headers.add(new HttpClient.NameValue("Accept-Language", LocaleResolver.getLocaleTag()));
        client.getWithHeadersAsync(headers, url, new EmptyResultCallback() {
            @Override
            public void onSuccess(Object o) {
                if (o == null) {
                    onFailure(new Exception("err"));
                    return;
                }
                HttpResult result = (HttpResult) o;
                if (result == null) {
                    onFailure(new Exception("err"));
                    return;
                }
                if (callback != null) {
                    callback.onSuccess3(result.message);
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

    /**
     * Same flow as sendDeviceSetting, but with the mask command.
     */
    public static void sendDeviceAction(final DeviceItem slaveDevItem, final String Ip, final StringResultCallback callback) {
        HttpClient client = HttpClient.forDevice(slaveDevItem);
        String url = DeviceCommands.setMultiroomSlaveMask(slaveDevItem, Ip);

        List<HttpClient.NameValue> headers = new ArrayList<>();
        headers.add(new HttpClient.NameValue("Accept-Language", LocaleResolver.getLocaleTag()));
        client.getWithHeadersAsync(headers, url, new EmptyResultCallback() {
            @Override
            public void onSuccess(Object o) {
                if (o == null) {
                    onFailure(new Exception("err"));
                    return;
                }
                HttpResult result = (HttpResult) o;
                if (result == null) {
                    onFailure(new Exception("err"));
                    return;
                }
                if (callback != null) {
                    callback.onSuccess3(result.message);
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

    /*主动退组
    * */
    public static void exitGroup(final DeviceItem slaveDevItem, final String Ip, final StringResultCallback callback) {
        // Sends the kick command for the given IP through the slave item's client. The reply text
        // goes to onSuccess3 unparsed.
        HttpClient client = HttpClient.forDevice(slaveDevItem);
        String url = DeviceCommands.kickMultiroomSlave(slaveDevItem, Ip);
        AppLogger.debug("PLAYER-UI", "exitGroup:" + url);
        List<HttpClient.NameValue> headers = new ArrayList<>();
        headers.add(new HttpClient.NameValue("Accept-Language", LocaleResolver.getLocaleTag()));
        client.getWithHeadersAsync(headers, url, new EmptyResultCallback() {
            @Override
            public void onSuccess(Object o) {
                if (o == null) {
                    onFailure(new Exception("err"));
                    return;
                }
                HttpResult result = (HttpResult) o;
                if (result == null) {
                    onFailure(new Exception("err"));
                    return;
                }
                if (callback != null) {
                    callback.onSuccess3(result.message);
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

    /**
     * Reads the network info and reports securemode and psk. Mode "0" reports an empty key, and
     * mode "1" reports psk, or an empty string if psk is absent. Any other mode, or a parse
     * failure, still ends in onSecureMode with whatever was read. onError runs only for a failed
     * or null reply.
     */
    public static void getWifiSecurity(final DeviceItem devItem, final SecureModeCallback callback) {
        HttpClient client = HttpClient.forDevice(devItem);
        String url = DeviceCommands.getNetwork(devItem);
        List<HttpClient.NameValue> headers = new ArrayList<>();
        headers.add(new HttpClient.NameValue("Accept-Language", LocaleResolver.getLocaleTag()));

        client.getWithHeadersAsync(headers, url, new EmptyResultCallback() {
            @Override
            public void onSuccess(Object o) {
                if (o == null) {
                    onFailure(new Exception("err"));
                    return;
                }
                HttpResult result = (HttpResult) o;
                if (result == null) {
                    onFailure(new Exception("err"));
                    return;
                }
                // drop the trailing comma in a reply ending with ",} so it parses as JSON
                if (result.message.length() > 7) {
                    // Example: {"ssid":"x",} ends with the quote, comma and brace. Its last two
                    // characters are dropped and the brace re-added, giving {"ssid":"x"}.
                    if (result.message.endsWith("\",}")) {
                        result.message = result.message.substring(0, result.message.length() - 2);
                        result.message = result.message + "}";
                    }
                }
                String psk = "";
                String keyType = "";
                try {
                    JSONObject jsonObject = new JSONObject(result.message);
                    // getString throws if securemode is missing, which skips to the final callback
                    // with both strings empty.
                    keyType = jsonObject.getString("securemode");
                    if(keyType.equals("0")){
                        if (callback != null) {
                            callback.onSecureMode("", keyType);
                        }
                        return;
                    }
                    if(keyType.equals("1")) {
                        if (jsonObject.has("psk")) {
                            psk = jsonObject.getString("psk");
                        } else {
                            psk = "";
                        }
                        if (callback != null) {
                            callback.onSecureMode(psk, keyType);
                        }
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (callback != null) {
                    callback.onSecureMode(psk, keyType);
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

    /**
     * Fire and forget: the master sets the slave's channel by IP. Success is only logged and
     * failure is ignored, so callers get no confirmation.
     */
    public static void setSlaveChannel(DeviceItem devItem, final DeviceItem slaveDev, final int channel) {
        String deviceIp = slaveDev.IP;
        HttpClient client = HttpClient.forDevice(devItem);
        String url = DeviceCommands.setMultiroomSlaveChannel(devItem, deviceIp, channel);
        AppLogger.debug("PLAYER-UI", "slaveChannel" + url);
        List<HttpClient.NameValue> headers = new ArrayList<>();
        headers.add(new HttpClient.NameValue("Accept-Language", LocaleResolver.getLocaleTag()));
        client.getWithHeadersAsync(headers, url, new EmptyResultCallback() {
            @Override
            public void onSuccess(Object o) {
                if (o == null) {
                    onFailure(new Exception("err"));
                    return;
                }
                HttpResult result = (HttpResult) o;
                if (result == null) {
                    onFailure(new Exception("err"));
                    return;
                }
                // Logs the reply next to the requested channel, which is the only trace that the
                // command reached the master.
                AppLogger.debug("PLAYER-UI", "slaveChannel " + result.message + "channel=" + channel);
            }

            @Override
            public void onFailure(Exception error) {

            }
        });
    }


    /**
     * Works like setSlaveChannel but for volume, except that a failure's stack trace is printed.
     */
    public static void setSlaveVolume(DeviceItem devItem, final DeviceItem slaveDev, final int Volume) {
        String deviceIp = slaveDev.IP;
        HttpClient client = HttpClient.forDevice(devItem);
        String url = DeviceCommands.setMultiroomSlaveVolume(devItem, deviceIp, Volume);
        AppLogger.debug("PLAYER-UI", "slaveVolume" + url);
        List<HttpClient.NameValue> headers = new ArrayList<>();
        headers.add(new HttpClient.NameValue("Accept-Language", LocaleResolver.getLocaleTag()));
        client.getWithHeadersAsync(headers, url, new EmptyResultCallback() {
            @Override
            public void onSuccess(Object o) {
                if (o == null) {
                    onFailure(new Exception("err"));
                    return;
                }
                HttpResult result = (HttpResult) o;
                if (result == null) {
                    onFailure(new Exception("err"));
                    return;
                }
                AppLogger.debug("PLAYER-UI", "slaveVolume " + result.message + "Volume=" + Volume);
            }

            @Override
            public void onFailure(Exception error) {
                error.printStackTrace();
            }
        });
    }

    /**
     * Asks the master for the extended status of the slave at slaveDev.IP. The caller's callback
     * gets the raw reply.
     */
    public static void getSlaveInfo(DeviceItem devItem, final DeviceItem slaveDev, EmptyResultCallback callback) {
        String deviceIp = slaveDev.IP;
        HttpClient client = HttpClient.forDevice(devItem);
        String url = DeviceCommands.getStatusExWithIp(devItem, deviceIp);
        List<HttpClient.NameValue> headers = new ArrayList<>();
        headers.add(new HttpClient.NameValue("Accept-Language", LocaleResolver.getLocaleTag()));

        client.getWithHeadersAsync(headers, url, callback);
    }
}
