/*
 * Describes the device and app, plus uuid, format version, SDK version and app id, all fixed when
 * the object is built; the class has getters only.
 */
package com.zentalia.statisticslibrary.bean;

public class InitDeviceBean {

    private String osType;

    private String appVersion;

    private String appName;

    private String osVersion;


    private String osModel;

    private String uuid;


    private int formatVersion;

    private String sdkVersion;

    private String appId;

    //------一些其他的字段----
    private String[] deviceList;

    /**
     * Eight of the nine parameters are strings taken by position, so two swapped arguments, such
     * as osVersion and osModel, compile without complaint and land in the wrong fields.
     */
    public InitDeviceBean(String osType, String appVersion, String appName, String osVersion, String osModel, String uuid, int formatVersion, String sdkVersion, String appId) {
        this.osType = osType;
        this.appVersion = appVersion;
        this.appName = appName;
        this.osVersion = osVersion;
        this.osModel = osModel;
        this.uuid = uuid;
        this.formatVersion = formatVersion;
        this.sdkVersion = sdkVersion;
        this.appId = appId;
    }

    public String getSdkVersion() {
        return sdkVersion;
    }

    public String getOsType() {
        return osType;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public String getAppName() {
        return appName;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public String getOsModel() {
        return osModel;
    }

    public String getUuid() {
        return uuid;
    }

    public int getFormatVersion() {
        return formatVersion;
    }

    /**
     * The constructor does not set deviceList, so it stays null until something else assigns it.
     */
    public String[] getDeviceList() {
        return deviceList;
    }
}
