/*
 * Builds the device commands that make a speaker join a Wi-Fi access point or another speaker's
 * network, and sends them as asynchronous HTTP GETs with default headers. Passwords are
 * hex-encoded from the platform default charset. Each command passes through a DeviceCommands
 * method, and its return value is what gets requested and logged, with the hex password masked as
 * ***. The connect-state queries read the outcome afterwards, either by raw IP over the plain
 * client or through the device's own client.
 */
package com.galsaza.action;

import android.text.TextUtils;

import com.galsaza.action.devicecommand.DeviceCommands;
import com.galsaza.action.log.AppLogger;
import com.galsaza.model.ApScanItem;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.DeviceProperty;
import com.galsaza.statistics.StatisticsReporter;
import com.galsaza.utils.SsidUtils;
import com.galsaza.utils.http.DefaultHeaders;
import com.galsaza.utils.http.EmptyResultCallback;
import com.galsaza.utils.http.HttpClient;
import com.galsaza.utils.http.PlainHttpClient;

import java.util.List;

import config.AppConfig;

public class WifiConnector {
    /**
     * An open network (encry "NONE") sends an empty password with auth OPEN. Otherwise the typed
     * password is hex-encoded and the scanned encryption and auth are used, so ssidItem.encry must
     * be non-null.
     */
    public static void connectAp(DeviceItem item, ApScanItem ssidItem, String password, EmptyResultCallback callback) {
        String ssidPlain = ssidItem.ssid;
        String wChannel = ssidItem.channel + "";
        String wEncry = "NONE";
        String wAuth = "OPEN";
        String wPassword = "";
        if (!ssidItem.encry.equals("NONE")) {
            wPassword = SsidUtils.toHex(password.getBytes());
            wEncry = ssidItem.encry;
            wAuth = ssidItem.auth;
        }

        // The security version is read here, but the password is sent unchanged either way.
        if (!TextUtils.isEmpty(wPassword)) {
            if ((item != null) && (item.devStatus != null)) {
                String security = item.devStatus.security;
                String securityVersion = item.devStatus.security_version;
                if ("https/2.0".equals(security)) {
                    if ("3.0".equals(securityVersion)) {
                    }
                }
            }
        }
        // The SSID goes in as plain text here, unlike the hex SSID in the master-AP commands, and
        // chext is 1.
        String sUrl = "wlanConnectApEx:ssid=" + ssidPlain + ":ch=" + wChannel + ":auth=" + wAuth + ":encry=" + wEncry
                + ":pwd=" + wPassword + ":chext=1";
        HttpClient client = HttpClient.forDevice(item);
        sUrl = DeviceCommands.sendRawCommand(item, sUrl);
        AppLogger.log("DIRECT-LINK", "connectAp wlanConnectAp:"
                + (TextUtils.isEmpty(wPassword) ? sUrl : sUrl.replace(wPassword, "***")));
        client.getWithHeadersAsync(DefaultHeaders.defaultHeaders(), sUrl, callback);
        // The statistics timer starts once the request is queued, not when it completes.
        StatisticsReporter.getInstance().startTimer();
    }

    /**
     * Copies the master's current SSID, channel and psk into a ConnectMasterAp command sent to
     * itemDest. A non-empty psk selects WPA2PSK with AES, and an empty one gives OPEN with NONE,
     * so psk and ssid must be non-null. The SSID and password hex are uppercased, and chext is 0.
     */
    public static void connectMasterAp(final DeviceItem itemDest, DeviceItem itemMaster) {
        DeviceProperty prop = itemMaster.devStatus;
        String ip = itemDest.IP;
        String ssidPlain = prop.ssid;
        String wChannel = prop.WifiChannel;
        String wSsid = SsidUtils.toHex(ssidPlain.getBytes()).toUpperCase();
        String pwd = prop.psk;
        String wAuth = "OPEN";
        String wEncry = "NONE";

        if (pwd.length() != 0) {
            wAuth = "WPA2PSK";
            wEncry = "AES";
        }

        String wPassword = SsidUtils.toHex(pwd.getBytes()).toUpperCase();
        String sUrl = "ConnectMasterAp:ssid=" + wSsid + ":ch=" + wChannel + ":auth=" + wAuth + ":encry=" + wEncry
                + ":pwd=" + wPassword + ":chext=0";
        // When the config flag is on, the master's eth2, apcli0 and uuid are appended as a
        // JoinGroupMaster suffix.
        if (AppConfig.joinGroupMasterEnabled) {
            String wifi = prop.apcli0;
            String eth = prop.eth2;
            String uuid = prop.uuid;
            sUrl = sUrl + ":JoinGroupMaster:eth" + eth + ":wifi" + wifi + ":uuid" + uuid;
        }

        HttpClient client = HttpClient.forDevice(itemDest);
        sUrl = DeviceCommands.sendRawRequest(itemDest, sUrl);
        AppLogger.log("MUZO-UI", "connect ConnectMasterAp:"
                + (TextUtils.isEmpty(wPassword) ? sUrl : sUrl.replace(wPassword, "***")));
        // The result only reaches the log, because this method takes no callback from the caller.
        client.getWithHeadersAsync(DefaultHeaders.defaultHeaders(), sUrl, new EmptyResultCallback() {
            @Override
            public void onSuccess(Object body) {
                super.onSuccess(body);
                AppLogger.log("MUZO-UI", "connect ConnectMasterAp: OK");
            }

            @Override
            public void onFailure(Exception e) {
                super.onFailure(e);
                AppLogger.log("MUZO-UI", "connect ConnectMasterAp: Fail");
            }
        });
    }

    /**
     * Sends the command to itemMaster, naming itemMuti's IP, with the network taken from
     * itemDest's status. Auth and encryption follow the same psk rule as connectMasterAp, but the
     * hex is not uppercased and chext is 1.
     */
    public static void connectMultiroom(final DeviceItem itemMuti, final DeviceItem itemMaster, DeviceItem itemDest) {
        String ipAddMaster = itemMaster.IP;
        String ip = itemMuti.IP;
        DeviceProperty prop = itemDest.devStatus;
        String ssidPlain = prop.ssid;
        String wChannel = prop.WifiChannel;
        String wSsid = SsidUtils.toHex(ssidPlain.getBytes());
        String pwd = prop.psk;
        String wAuth = "OPEN";
        String wEncry = "NONE";

        if (pwd.length() != 0) {
            wAuth = "WPA2PSK";
            wEncry = "AES";
        }

        String wPassword = SsidUtils.toHex(pwd.getBytes());
        String sUrl = "multiroom:ConnnectAP:" + ip + ":ConnectMasterAp:ssid=" + wSsid + ":ch=" + wChannel + ":auth=" + wAuth + ":encry=" + wEncry
                + ":pwd=" + wPassword + ":chext=1";
        HttpClient client = HttpClient.forDevice(itemMaster);
        sUrl = DeviceCommands.sendRawMessage(itemMaster, sUrl);
        AppLogger.log("MUZO-UI", "connect multiroom:ConnnectAP "
                + (TextUtils.isEmpty(wPassword) ? sUrl : sUrl.replace(wPassword, "***")));
        // Both overrides only delegate to the base class, so the caller learns nothing of the
        // outcome.
        client.getWithHeadersAsync(DefaultHeaders.defaultHeaders(), sUrl, new EmptyResultCallback() {
            @Override
            public void onSuccess(Object body) {
                super.onSuccess(body);
            }

            @Override
            public void onFailure(Exception e) {
                super.onFailure(e);
            }
        });
    }

    /**
     * A null IP returns at once without calling the callback, so a caller waiting on it gets no
     * answer. Otherwise the query goes to the device's httpapi.asp endpoint through the shared
     * plain client.
     */
    public static void getConnectState(String ip, EmptyResultCallback callback) {
        if (ip == null)
            return;
        String sUrl = String.format("http://%s/httpapi.asp?command=wlanGetConnectState", new Object[]{ip});
        AppLogger.log("MUZO-UI", "getConnectState url " + sUrl);
        List<HttpClient.NameValue> props = DefaultHeaders.defaultHeaders();
        PlainHttpClient.getInstance().getWithHeadersAsync(props, sUrl, callback);
    }

    /**
     * Sends the same query, built by DeviceCommands, with the device's own client. A null item
     * also returns without a callback.
     */
    public static void getConnectStateByDevice(DeviceItem item, EmptyResultCallback callback) {
        if (item == null)
            return;
        HttpClient client = HttpClient.forDevice(item);
        String sUrl = DeviceCommands.getWlanConnectState(item);
        AppLogger.log("MUZO-UI", "getConnectState url " + sUrl);
        List<HttpClient.NameValue> props = DefaultHeaders.defaultHeaders();
        client.getWithHeadersAsync(props, sUrl, callback);
    }
}
