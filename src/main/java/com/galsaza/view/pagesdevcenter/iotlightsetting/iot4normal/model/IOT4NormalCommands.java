/*
 * Builds the text commands sent to the speaker to control one light. Each is a fixed prefix, the
 * light number from iotIndex, a keyword and a trailing "&".
 */
package com.galsaza.view.pagesdevcenter.iotlightsetting.iot4normal.model;

import android.graphics.Color;

public class IOT4NormalCommands {

    /**
     * Every builder reads this, and so does the reply filter in IotLightSettingModel. Changing it
     * redirects all later commands and changes which replies are accepted.
     */
    public static int iotIndex = 1;

    /** Begins every light reply of the speaker. */
    public static final String RESULT_TAG = "MCU+PAS+IOT";

    public static String buildGobed(String time) {
        return "MCU+PAS+IOT" + iotIndex + "Gobed+" + time + "&";
    }

    public static String buildGetup(String time) {
        return "MCU+PAS+IOT" + iotIndex + "Getup+" + time + "&";
    }

    public static String buildGobedEnd(){
        return "MCU+PAS+IOT" + iotIndex + "Gobed+END&";
    }

    public static String buildGetupEnd(){
        return "MCU+PAS+IOT" + iotIndex + "Getup+END&";
    }

    /**
     * This and buildPower put a "+" between the light number and the keyword; the other builders
     * do not.
     */
    public static String buildGetLightStatus() {
        return "MCU+PAS+IOT" + iotIndex + "+Getlightstatus&";
    }

    /**
     * The color is sent as six uppercase hex digits. For example, 0xFF0A80FF becomes "0A80FF".
     */
    public static String buildColor(int color) {
        return "MCU+PAS+IOT" + iotIndex + "Color+" + colorToHex(color) + "&";
    }

    public static String buildPower(boolean on) {
        if (on) {
            return "MCU+PAS+IOT" + iotIndex + "+ON&";
        } else {
            return "MCU+PAS+IOT" + iotIndex + "+OFF&";
        }
    }

    public static String buildPercentage(int percent) {
        return "MCU+PAS+IOT" + iotIndex + "Percentage+" + percent + "&";
    }

    /**
     * Alpha is dropped. Each channel is padded to two digits, so a red of 10 gives "0a", which the
     * final uppercasing turns into "0A".
     */
    private static String colorToHex(int color) {
        StringBuffer result = new StringBuffer();
        String n = Integer.toHexString(Color.red(color));
        result.append(n.length() > 1 ? n : "0" + n);
        n = Integer.toHexString(Color.green(color));
        result.append(n.length() > 1 ? n : "0" + n);
        n = Integer.toHexString(Color.blue(color));
        result.append(n.length() > 1 ? n : "0" + n);
        return result.toString().toUpperCase();
    }

}
