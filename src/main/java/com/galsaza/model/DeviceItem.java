/*
 * Holds the app-side state of one speaker device in public mutable fields: identity and network
 * names, firmware and update data, USB, TF and tone values, streaming and login flags, and nested
 * DeviceProperty and DeviceInfoExt objects. withJsonConvert builds an item from a device JSON
 * object and convertToSlaveDevice refreshes an existing one from a JSON string. cloneVal makes a
 * partial shallow copy and clear releases references. Display names fall back from groupName to
 * Name to ssidName.
 */
package com.galsaza.model;

import android.text.TextUtils;

import com.galsaza.model.newiheartradio.NIHeartRadioGetUserInfoItem;
import com.galsaza.view.pagesdevconfig.UpdateInfo;

import java.io.Serializable;

import org.json.JSONObject;

public class DeviceItem implements Serializable {


    public String ssidName;
    public String uuid;
    public String Name;
    public String IP;

    public String pendMask = "mask"; // * mask unmask
    /**
     * Starts as this placeholder; withJsonConvert normally sets it to "slave".
     */
    public String pendSlave = "unkown";

    public int expired = 0;
    public String Version = "0.0";
    public DeviceProperty devStatus = new DeviceProperty();
    public DeviceInfoExt devInfoExt = new DeviceInfoExt();

    public String Router = "";
    public String RouterAlias = "";
    public int needremoved = 0; // 是否需要删除
    public boolean usbMode = false;
    public boolean tfMode = false;
    public String bass_trebleResult = "";
    public int bassValue = 0;
    public int trebleVlue = 0;
    public int vsValue = 0;
    public String usbResult = "";
    public String tfResult = "";
    public String firmware_url = "";
    public String releaseNotes = "";
    public boolean needLoading = false;
    public UpdateInfo updateInfo = new UpdateInfo();
    public long lastFirmUpdateTime = 0;


    public int mBtnOpenGroupStatus = -1;
    public boolean alexaIsLogin;

    public boolean radiodeStartToPlay_PlaylogSent = false;
    public String groupName;
    public String radiodePlayingInfo = "";

    public int reconnect = 0;

    public long lastTime_Heartbeat = 0;
    public String streamid = "";
    public String streamTitle = "";
    public String streamPlayUri = "";

    public long Radiode_Latest_Stream_PushTime = 0;
    public boolean Radiode_Played = false;
    public String project;
    public NIHeartRadioGetUserInfoItem iheartradioUser = null;


    @Override
    public String toString() {
        return "DeviceItem [uuid=" + uuid + ", ssidName=" + ssidName + ", Name=" + Name + ", Router=" + Router + ", RouterAlias="
                + RouterAlias + "" + IP + ", pendMask=" + pendMask + ", pendSlave=" + pendSlave + ", devStatus=" + devStatus + ", expired=" + expired + ", Version=" + Version
                + "]";
    }

    /**
     * devInfoExt is cleared before it is nulled. devStatus, devInfoExt, updateInfo, Version and
     * several other fields end up null rather than empty, so code touching the item after clear()
     * must check for null. IP and Router are reset to empty strings instead.
     */
    public void clear() {
        IP = "";
        if (devInfoExt != null) {
            devInfoExt.clear();
            devInfoExt = null;
        }

        devStatus = null;
        iheartradioUser = null;
        updateInfo = null;

        Version = null;
        Router = "";
        RouterAlias = null;
        firmware_url = null;
        radiodePlayingInfo = null;
        releaseNotes = null;
        streamPlayUri = null;
    }

    /**
     * Copies thirteen fields into a new item. devStatus and devInfoExt are the same objects as in
     * the original, so changes made through either item show in both. Every other field keeps a
     * new item's defaults.
     */
    public DeviceItem cloneVal() {
        DeviceItem item = new DeviceItem();
        item.devStatus = this.devStatus;
        item.expired = this.expired;
        item.IP = this.IP;
        item.Name = this.Name;
        item.pendMask = this.pendMask;
        item.Router = this.Router;
        item.RouterAlias = this.RouterAlias;
        item.ssidName = this.ssidName;
        item.uuid = this.uuid;
        item.Version = this.Version;
        item.pendSlave = this.pendSlave;
        item.devInfoExt = this.devInfoExt;
        item.mBtnOpenGroupStatus = this.mBtnOpenGroupStatus;
        return item;
    }

    /**
     * Every key is optional. Any exception, such as a non-numeric volume, stops parsing silently
     * and returns the item with only the fields set before it; the devInfoExt updates at the end
     * are then skipped as well. A null jobj yields a default item the same way.
     */
    public static DeviceItem withJsonConvert(JSONObject jobj) {
        DeviceItem item = new DeviceItem();

        try {
            if (jobj.has("")) {
                String ip = jobj.getString("");
                item.IP = ip;
            }
            if (jobj.has("mask")) {
                // Only the string "0" means unmasked; any other value leaves the device masked.
                if (jobj.getString("mask").equals("0"))
                    item.pendMask = "unmask";
                else
                    item.pendMask = "mask";
            }
            item.pendSlave = "slave";

            // Volume, mute and channel are held only in locals here and reach devInfoExt after all
            // other keys. They default to 0, an empty string and 0 when absent.
            int d_vol = 0;
            if (jobj.has("volume")) {
                d_vol = jobj.getInt("volume");
            }
            String d_mute = "";
            if (jobj.has("mute")) {
                d_mute = jobj.getString("mute");
            }
            int d_channel = 0;
            if (jobj.has("channel")) {
                d_channel = jobj.getInt("channel");
            }

            if (jobj.has("version")) {
                String version = jobj.getString("version");
                item.Version = version;
            }
            if (jobj.has("uuid")) {
                String uuid = jobj.getString("uuid");
                item.uuid = uuid;
            }
            if (jobj.has("name")) {
                String name = jobj.getString("name");
                item.Name = name;
            }
            if (jobj.has("ssid")) {
                String ssid = jobj.getString("ssid");
                item.ssidName = ssid;
            }
            if (jobj.has("battery")) {
                // The battery int is turned into a string and parsed back unchanged, then passed
                // with a leading 0 argument.
                String percent = jobj.getInt("battery") + "";
                item.devInfoExt.setBatteryPercent(0, Integer.parseInt(percent));
            }

            // item.uuid is still null here when the JSON had no uuid key.
            item.devInfoExt.setDeviceUUID(item.uuid);
            item.devInfoExt.setDlnaCurrentVolume(d_vol);
            item.devInfoExt.setDlnaDesireMute(d_mute);
            item.devInfoExt.setDlnaChannel(d_channel);

        } catch (Exception e) {

        }
        return item;
    }

    /**
     * Only DeviceName and the devStatus replacement are taken from content. Invalid JSON throws in
     * the constructor and leaves the item untouched, and a null item is ignored.
     */
    public static void convertToSlaveDevice(DeviceItem item, String content) {
        if (item == null)
            return;
        try {
            JSONObject jobj = new JSONObject(content);
            if (jobj.has("DeviceName")) {
                String name = jobj.getString("DeviceName");
                item.Name = name;
            }
            item.devStatus = DeviceProperty.withJsonConvert(content);
        } catch (Exception e) {

        }
    }

    /**
     * TextUtils.isEmpty treats null and an empty string alike, so either one falls back to
     * ssidName, which may itself be null.
     */
    public String getSpeakerName() {
        if (TextUtils.isEmpty(Name)) {
            return ssidName;
        } else {
            return Name;
        }
    }

    public String getGroupName() {
        if (TextUtils.isEmpty(groupName))
            return getSpeakerName();
        else
            return groupName;
    }
}
