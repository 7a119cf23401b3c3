/*
 * Wraps WifiManager to build, store, find and switch to saved WLAN configurations.
 * createConfiguration builds a configuration for an SSID, password and security code.
 * addAndEnableNetwork or reconnectNetwork then stores it and asks the system to connect.
 * findConfiguration reads the system's current list on every call and is shared by removeNetwork
 * and createConfiguration.
 */
package com.galsaza.utils;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import com.galsaza.action.log.AppLogger;

import java.util.List;

public class WifiConfigHelper {
    private WifiManager wifiManager;

    private List<WifiConfiguration> configuredNetworks;
    private WifiInfo connectionInfo;
    private StringBuffer buffer = new StringBuffer();

    public WifiConfigHelper(Context context) {
        this.wifiManager = (WifiManager) context.
                getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        this.connectionInfo = this.wifiManager.getConnectionInfo();
        this.configuredNetworks = this.wifiManager.getConfiguredNetworks();
    }

    public void addAndEnableNetwork(WifiConfiguration wifiConfig) {
        // addNetwork returns the new id, which is written back into the configuration so
        // reassociateNetwork can later enable it by networkId. Passing true to enableNetwork asks
        // the system to connect to this network and disables the others. saveConfiguration keeps
        // the change.
        int wcgID = wifiManager.addNetwork(wifiConfig);
        wifiConfig.networkId = wcgID;

        boolean ret = wifiManager.enableNetwork(wcgID, true);
        wifiManager.saveConfiguration();
        wifiManager.reassociate();

        System.out.println("a--"+wcgID);
        System.out.println("b--"+ret);
    }

    public void removeNetwork(String ssid){
        // Only an ENABLED entry is found, so a stored but disabled network with this SSID is left
        // in place.
        WifiConfiguration wifiConfig = findConfiguration(ssid);
        if (wifiConfig != null) {
            int networkId = wifiConfig.networkId;
            wifiManager.disableNetwork(networkId);
            wifiManager.removeNetwork(networkId);
            wifiManager.saveConfiguration();
        }
    }

    public boolean reconnectNetwork(WifiConfiguration wifiConfig){
        // Drops the current link first. It then adds the configuration as a new entry without
        // storing its id back, and returns whether enabling it succeeded.
        wifiManager.disconnect();
        int wcgID = wifiManager.addNetwork(wifiConfig);
        boolean ret = wifiManager.enableNetwork(wcgID, true);
        wifiManager.saveConfiguration();
        wifiManager.reconnect();

        return ret;
    }

    public void reassociateNetwork(WifiConfiguration wifiConfig){
        // Needs a networkId that the system already knows, such as one taken from a saved
        // configuration.
        boolean ret = wifiManager.enableNetwork(wifiConfig.networkId, true);
        wifiManager.reassociate();
        AppLogger.log("MUZO-UI", "connNetwork: " + ret);
    }

    public WifiConfiguration createConfiguration(String SSID, String pwd, int security) {
        WifiConfiguration wifiConfig = new WifiConfiguration();

        wifiConfig.allowedAuthAlgorithms.clear();
        wifiConfig.allowedGroupCiphers.clear();
        wifiConfig.allowedKeyManagement.clear();
        wifiConfig.allowedPairwiseCiphers.clear();
        wifiConfig.allowedProtocols.clear();
        // Stored SSIDs are quoted, so MyNet becomes "MyNet"; findConfiguration compares against
        // the same quoted form.
        wifiConfig.SSID = "\"" + SSID + "\"";
        wifiConfig.status = WifiConfiguration.Status.ENABLED;

        //先查找是否已经存在该SSID连接配置，若是则先移除。
        WifiConfiguration exist = this.findConfiguration(SSID);
        // findConfiguration returns only ENABLED entries, so a disabled duplicate survives this
        // removal.
        if (exist != null) {
            wifiManager.removeNetwork(exist.networkId);
            wifiManager.saveConfiguration();
        }

        // Security 0 is open with an empty WEP key. Security 1 is WEP, with pwd in key slot 0 and
        // shared authentication. Security 2 is WPA-PSK with TKIP and CCMP. Cases 1 and 2 also mark
        // the SSID hidden. Any other value returns a configuration with only SSID and status set.
        if (security == 0) {
            wifiConfig.preSharedKey = null;
            wifiConfig.wepKeys[0] = "\"\"";
            wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            wifiConfig.wepTxKeyIndex = 0;
        } else if (security == 1) {
            wifiConfig.hiddenSSID = true;
            wifiConfig.wepKeys[0] = "\"" + pwd + "\"";
            wifiConfig.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
            wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
            wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
            wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
            wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
            wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            wifiConfig.wepTxKeyIndex = 0;
        } else if (security == 2) {
            wifiConfig.preSharedKey = "\"" + pwd + "\"";
            wifiConfig.hiddenSSID = true;
            wifiConfig.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
            wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
            wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
            wifiConfig.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
            wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
            wifiConfig.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
            wifiConfig.status = WifiConfiguration.Status.ENABLED;
        }

        return wifiConfig;
    }

    public WifiConfiguration findConfiguration(String SSID) {
        WifiManager manager = this.wifiManager;
        List<WifiConfiguration> configs = manager.getConfiguredNetworks();
        // The SSID goes through WifiUtils.trimSsid before the empty check. A null or empty result,
        // or no list from the system, yields null.
        SSID = com.wiimusoftapsdklibrary.WifiUtils.trimSsid(SSID);
        if (TextUtils.isEmpty(SSID) || configs == null) {
            return null;
        }

        SSID = "\"" + SSID + "\"";
        // The first quoted-SSID match decides. If it is not ENABLED, filterConnectable turns it
        // into null and later entries are not checked.
        for (WifiConfiguration tempConfig : configs) {
            if (!TextUtils.isEmpty(tempConfig.SSID) && tempConfig.SSID.equals(SSID)) {
                WifiConfiguration filteredConfig = this.filterConnectable(tempConfig);
                return filteredConfig;
            }
        }
        return null;
    }

    private WifiConfiguration filterConnectable(WifiConfiguration config) {
        if (config != null && config.status == WifiConfiguration.Status.ENABLED) {
            return config;
        } else {
            return null;
        }
    }


}
