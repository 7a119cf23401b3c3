/*
 * Converts text replies from the device's HTTP commands into BTStatus, BTPairStatus, device lists
 * and BTDiscoveryResultItem objects. Every parser that takes a string treats an empty reply or the
 * literal "unknown command" as no data. Both list parsers pass each element of the "list" array to
 * parseDeviceItem and drop any element it returns null for.
 */
package com.galsaza.view.pagesdevconfig.bt_transmitter.util;

import com.galsaza.action.log.AppLogger;
import com.galsaza.utils.StringUtils2;
import com.galsaza.view.pagesdevconfig.bt_transmitter.data.BTDeviceItem;
import com.galsaza.view.pagesdevconfig.bt_transmitter.data.BTDiscoveryResultItem;
import com.galsaza.view.pagesdevconfig.bt_transmitter.data.BTPairStatus;
import com.galsaza.view.pagesdevconfig.bt_transmitter.data.BTStatus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BTResponseParser {

    /**
     * Returns a BTStatus in every case: empty input, "unknown command" and malformed JSON all
     * yield the object's defaults, and status and server are each copied only when their key is
     * present.
     */
    public static BTStatus parseStatus(String response) {
        BTStatus itemStatus = new BTStatus();
        if (StringUtils2.isEmpty(response))
            return itemStatus;

        if (response.equals("unknown command"))
            return itemStatus;

        // JSON errors are printed and any other Throwable is swallowed silently, so callers see
        // only the defaults when parsing fails.
        try {
            try {
                JSONObject ver = new JSONObject(response);

                if (ver.has("status")) {
                    itemStatus.mStatus = ver.getInt("status");
                }

                if (ver.has("server")) {
                    itemStatus.mServer = ver.getInt("server");
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        } catch (Throwable e) {

        }

        return itemStatus;
    }

    public static BTPairStatus parsePairStatus(String response) {
        // Logs the raw reply before any checks, so empty and "unknown command" replies are logged
        // too.
        AppLogger.log(BTLogConfig.TAG, "getBTPairstatus : " + response);
        BTPairStatus items = new BTPairStatus();

        if (StringUtils2.isEmpty(response))
            return items;

        if (response.equals("unknown command"))
            return items;

        try {
            try {
                JSONObject ver = new JSONObject(response);
                // Takes the pair code from the result key; without that key, mPairStatus keeps its
                // default.
                if (ver.has("result")) {
                    items.mPairStatus = ver.getInt("result");
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        } catch (Throwable e) {

        }


        return items;
    }

    /**
     * Returns null for empty input or unreadable JSON, but an empty list for "unknown command",
     * for a reply without list, or for an empty array, so callers must check for null separately
     * from empty.
     */
    public static List<BTDeviceItem> parseDeviceList(String response) {
        if (StringUtils2.isEmpty(response))
            return null;

        try {

            AppLogger.log(BTLogConfig.TAG, "getbtDevices = " + response);
            List<BTDeviceItem> devices = new ArrayList<BTDeviceItem>();

            if (response.equals("unknown command")) {
                return devices;
            }

            JSONObject eachMusicSourceInfoObject = new JSONObject(response);
            if (!eachMusicSourceInfoObject.has("list"))
                return devices;
            JSONArray musicSourceItems = eachMusicSourceInfoObject
                    .getJSONArray("list");

            if (musicSourceItems != null && musicSourceItems.length() > 0) {
                int len = musicSourceItems.length();
                for (int i = 0; i < len; i++) {
                    JSONObject o = musicSourceItems.getJSONObject(i);
                    // Entries whose fields cannot be read come back null and are skipped, so the
                    // list can be shorter than the array.
                    BTDeviceItem item = parseDeviceItem(o);
                    if (item != null) {
                        devices.add(item);
                    }
                }
            } else
                return devices;

            return devices;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Each key is optional and leaves its field at the default when absent, but a present value of
     * the wrong type aborts the whole entry with null, e.g. {"ct":"x"} gives null.
     */
    public static BTDeviceItem parseDeviceItem(JSONObject o) {
        BTDeviceItem item = new BTDeviceItem();
        try {

            if (o.has("name"))
                item.name = o.getString("name");
            if (o.has("ad"))
                item.ad = o.getString("ad");
            if (o.has("ct"))
                item.ct = o.getInt("ct");

        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return item;
    }

    /**
     * Unlike parseDeviceList, a JSON error after scan_status was read returns the partly filled
     * result instead of null; null comes only from empty input.
     */
    public static BTDiscoveryResultItem parseDiscoveryResult(String response) {
        if (StringUtils2.isEmpty(response))
            return null;

        BTDiscoveryResultItem result_data = new BTDiscoveryResultItem();

        try {
            AppLogger.log(BTLogConfig.TAG, "getBtDiscoveryResult = " + response);

            if (response.equals("unknown command")) {

                return result_data;
            }

            JSONObject json_resp = new JSONObject(response);

            // This is read before list is checked, so a reply that carries only scan_status still
            // reports its scan state.
            if (json_resp.has("scan_status"))
                result_data.status_scan = json_resp.getInt("scan_status");

            if (!json_resp.has("list"))
                return result_data;
            JSONArray devices_ary = json_resp.getJSONArray("list");

            if (devices_ary != null && devices_ary.length() > 0) {
                int len = devices_ary.length();
                for (int i = 0; i < len; i++) {
                    JSONObject o = devices_ary.getJSONObject(i);
                    BTDeviceItem item = parseDeviceItem(o);
                    if (item != null) {
                        result_data.btDeviceItemList.add(item);
                    }
                }
            } else
                return result_data;

            return result_data;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result_data;
    }
}
