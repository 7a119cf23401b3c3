/*
 * Holds the device's HTTP command URL templates, reply status strings, role flags, ct values and
 * two status enums that map constant names to integer codes.
 */
package com.galsaza.view.pagesdevconfig.bt_transmitter.util;

import java.io.Serializable;

public class BTDeviceUtils implements Serializable {
    /**
     * Each template is meant for String.format: the first %s takes the host, and a trailing %d or
     * %s takes the command argument, e.g. format(Url_start_bt_server, h, 4) ends in
     * command=startbtserver:4.
     */
    public static final String Url_start_bt_server = "http://%s/httpapi.asp?command=startbtserver:%d";
    public static final String Url_get_bt_status = "http://%s/httpapi.asp?command=getbtstatus";
    public static final String Url_stop_bt_server = "http://%s/httpapi.asp?command=stopbtserver:%d";
    public static final String Url_start_bt_discovery = "http://%s/httpapi.asp?command=startbtdiscovery:%d";
    public static final String Url_stop_bt_discovery = "http://%s/httpapi.asp?command=stopbtdiscovery";
    public static final String Url_disconnect_bt_a2dpsynk = "http://%s/httpapi.asp?command=disconnectbta2dpsynk:%s";
    public static final String Url_connect_bt_a2dpsynk = "http://%s/httpapi.asp?command=connectbta2dpsynk:%s";
    public static final String Url_get_bt_history = "http://%s/httpapi.asp?command=getbthistory";
    public static final String Url_get_bt_discovery_result = "http://%s/httpapi.asp?command=getbtdiscoveryresult";
    public static final String Url_clear_bt_discovery_result = "http://%s/httpapi.asp?command=clearbtdiscoveryresult";
    public static final String Url_get_bt_pairstatus = "http://%s/httpapi.asp?command=getbtpairstatus";
    public static final String Url_del_bt_history = "http://%s/httpapi.asp?command=delbthistory:%s";
    public static final String Url_get_bt_pairdev_stat = "http://%s/httpapi.asp?command=getbtPairDevStat";
    public static final String Url_start_get_bt_pairdev_stat = "http://%s/httpapi.asp?command=startgetbtPairDevStat";


    public static final String STATUS_OK = "OK";
    public static final String STATUS_FAILED = "FAILED";

    /**
     * The role values are distinct powers of two, so several can be combined with bitwise OR, e.g.
     * BT_BLE_SERVER | BT_A2DP_SYNK is 5.
     */
    public static final int BT_BLE_SERVER = 1;
    public static final int BT_BLE_CLIENT = 2;
    public static final int BT_A2DP_SYNK = 4;
    public static final int BT_A2DP_SOURCE = 8;

    public static final int CT_DISCONNECT = 0;
    public static final int CT_CONNECT = 1;
    public static final int CT_TimeOut = 3;

    /**
     * The declaration order differs from the codes, so ordinal() must not stand in for toInt():
     * BT_STATUS_OK has ordinal 1 but code 2.
     */
    public enum BT_PairStatus {
        BT_STATUS_FAILED(-1),
        BT_STATUS_OK(2),            //成功
        BT_STATUS_PROCESS(1),        //正在配对
        BT_STATUS_NO(0);            //没有配对

        int mStatus;

        BT_PairStatus(int state) {
            mStatus = state;
        }

        public int toInt() {
            return mStatus;
        }
    }

    /**
     * The codes run from -1 to 6 in declaration order, so each code is ordinal() minus one, e.g.
     * BT_SERVER_OK has ordinal 6 and code 5.
     */
    public enum BT_Status {
        BT_START_FAILED(-1),
        BT_STOP(0),
        BT_START_PRE(1),
        BT_START_PROCESS(2),
        BT_START_SERVER(3),
        BT_SERVER_FAIL(4),
        BT_SERVER_OK(5),                //成功
        BT_SERVER_BLE_STARTING(6),        // BLE发广播

        ;

        int mStatus;

        BT_Status(int state) {
            mStatus = state;
        }

        public int toInt() {
            return mStatus;
        }
    }

}
