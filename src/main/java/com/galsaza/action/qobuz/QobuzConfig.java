/*
 * Holds the Qobuz application id in one mutable static field.
 */
package com.galsaza.action.qobuz;

public class QobuzConfig {

    public static String appId = "YOUR_QOBUZ_APP_ID";
}
