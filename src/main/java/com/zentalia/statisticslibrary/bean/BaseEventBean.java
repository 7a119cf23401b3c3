/*
 * Holds the fields every event shares: format version, uuid, origin, action and time. The
 * constructor sets them once, and the class has getters only.
 */
package com.zentalia.statisticslibrary.bean;

public class BaseEventBean {

    private int formatVersion;
    private String uuid;
    private String origin;
    private String action;
    /**
     * Time is kept as the caller's string; nothing here parses or formats it.
     */
    private String currentTime;

    public BaseEventBean(int formatVersion, String uuid, String origin, String action, String currentTime) {
        this.formatVersion = formatVersion;
        this.uuid = uuid;
        this.origin = origin;
        this.action = action;
        this.currentTime = currentTime;
    }

    public int getFormatVersion() {
        return formatVersion;
    }

    public String getUuid() {
        return uuid;
    }

    public String getOrigin() {
        return origin;
    }

    public String getAction() {
        return action;
    }

    public String getCurrentTime() {
        return currentTime;
    }
}
