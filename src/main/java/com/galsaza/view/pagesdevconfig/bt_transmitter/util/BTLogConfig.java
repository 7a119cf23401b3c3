/*
 * Log tag that the Bluetooth response parser passes to AppLogger.
 */
package com.galsaza.view.pagesdevconfig.bt_transmitter.util;

public class BTLogConfig {

    public static String TAG = "BLUETOOTH";
}
