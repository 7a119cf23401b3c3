/*
 * Endpoint templates for the radio API, filled with String.format where they have %s slots. Most
 * query-taking templates end in "?" or "&" so that getCommonUrl's string can be joined on
 * directly. The public fields are mutable statics shared across the app.
 */
package com.zentalia.tuneIn.utils;

public class UrlUtils {
    public static String HOME_URL = "http://api.radiotime.com/categories/home?";
    public static String Browse_Url = "http://api.radiotime.com/categories/root?";
    public static String PROFILES_URL = "https://api.radiotime.com/profiles/%s?";
    public static String Search_Url = "http://api.radiotime.com/profiles?fulltextsearch=%s&query=%s&";
    public static String Listening_URL = "https://report.core-api.tunein.com/";
    public static String Now_Playing_Url = "http://api.radiotime.com/profiles/%s/nowPlaying";
    public static String Media_Url = "http://api.radiotime.com/profiles/%s/media";

    public static String Favorites_List_Url = "https://api.radiotime.com/profiles/me/follows?";
    public static String Favorites_Add_Or_Delete_Url = "http://api.radiotime.com/favorites/%s?";

    /**
     * Slots in order: partner id, serial, redirect, state, version. getLoadUrl passes them in
     * exactly that order.
     */
    static String loginUrl="https://tunein.com/authorize/?response_type=code&partnerid=%s&serial=%s&redirect_uri=%s&state=%s&version=%s";

    static final String REDIRECT_URL ="https://auth.example/alexa.php";

    /**
     * Five slots, with latlon taking latitude and longitude joined by a comma. There is no leading
     * "?" or "&".
     */
    public static String common_url= "partnerId=%s&latlon=%s,%s&version=%s&serial=%s";

    public static String Logout_Url= "https://account.core-api.tunein.com/account/logout";
    public static String Refresh_Url= "https://account.core-api.tunein.com/account/refresh";


    public static String getLoadUrl(String serial,String state){
        // Serial and state come from the caller, while the partner id, redirect and version "1.0"
        // are fixed here.
        return String.format(loginUrl, "YOUR_PARTNER_ID",serial,REDIRECT_URL,state,"1.0");
    }
}
