/*
 * Builds the vTuner directory URLs from the static host and partnerId at call time, so both must
 * be set before the first request. The getters return the current values of the static fields.
 */
package com.galsaza.action.vtuner;

/**
 * The vTuner directory service. host is a setting: point it at the partner's vTuner server.
 * The app and partner credentials are issued by vTuner and are not part of the source.
 */
public class VTunerUrls {

    public static String host = "http://vtuner.example";
    public static String appId = "";
    public static String appSecret = "";
    public static String partnerId = "";
    public static String partnerKey = "";

    public static String getAppId() {
        return appId;
    }

    public static String getAppSecret() {
        return appSecret;
    }

    public static String getPartnerId() {
        return partnerId;
    }

    public static String getPartnerKey() {
        return partnerKey;
    }

    /** The top directory of the service. */
    public static String getRootUrl() {
        // For example, host H and partnerId P give H/setupapp/P/asp/browsexml/loginXML.asp?gofile=
        // .
        return host + "/setupapp/" + partnerId + "/asp/browsexml/loginXML.asp?gofile=";
    }

    /** The station list by location, served in one page. */
    public static String getPrimaryUnpagedUrl() {
        // This URL differs from getSecondaryUnpagedUrl only in its gofile value.
        return host + "/setupapp/" + partnerId + "/asp/browsexml/navXML.asp?gofile=LocationLevelOne";
    }

    /** The station list by genre, served in one page. */
    public static String getSecondaryUnpagedUrl() {
        return host + "/setupapp/" + partnerId + "/asp/browsexml/navXML.asp?gofile=GenreLevelOne";
    }
}
