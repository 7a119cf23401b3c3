/*
 * Builds the text commands that set the bass and treble equalizer levels or ask for them, and
 * reads a level back from a reply text. The parse methods take the number after the last colon,
 * and return 0 when the reply prefix is missing or that tail is not an integer.
 */
package com.galsaza.view.pagesdevcenter.equalizersettings.command;

public class EqualizerCommand {

    // bass
    public static String buildBassCommand(int value){
        // The %02d format pads to two digits. For example, 5 gives "MCU+PAS+EQSet:bass:05&", while
        // 100 or more keeps every digit and a negative value keeps its sign.
        return "MCU+PAS+EQSet:bass:"+String.format("%02d", value)+"&";
    }

    // treble
    public static String buildTrebleCommand(int value){
        return "MCU+PAS+EQSet:treble:"+String.format("%02d", value)+"&";
    }

    public static int parseBassValue(String msg) {
        int result = 0;
        if (msg != null && msg.contains("MCU+PAS+EQ:bass:")) {
            // This keeps the text from the last colon on. For "MCU+PAS+EQ:bass:07&" that is
            // ":07&", and stripping ':' and '&' leaves "07", which parses to 7.
            String tmp = msg.substring(msg.lastIndexOf(":"));
            tmp = tmp.replaceAll(":", "");
            tmp = tmp.replaceAll("&", "");
            try {
                result = Integer.parseInt(tmp);
            } catch (Exception e) {

            }
        }
        return result;
    }

    public static int parseTrebleValue(String msg) {
        int result = 0;
        if (msg != null && msg.contains("MCU+PAS+EQ:treble:")) {
            String tmp = msg.substring(msg.lastIndexOf(":"));
            tmp = tmp.replaceAll(":", "");
            tmp = tmp.replaceAll("&", "");
            try {
                result = Integer.parseInt(tmp);
            } catch (Exception e) {

            }
        }
        return result;
    }

    public static String buildGetCommand() {
        return "MCU+PAS+EQGet&";
    }
}
