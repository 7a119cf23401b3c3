/*
 * Holds one alarm's id, time, local time, type, status, repeat and source as plain fields with
 * getters and setters, and has no logic of its own.
 */
package com.galsaza.view.pagesdevconfig.alexa_alarm.model;

public class AlarmStatusInfoItem extends AlexaAlarmBaseItem {
    /**
     * Fields start at -1 and empty strings, so getters return these defaults for anything not set,
     * and a string getter returns null only if null was passed to its setter.
     */
    private int id = -1;
    private String time = "";
    /**
     * The alarm page shows this value in its header in preference to time, and uses time when this
     * is empty.
     */
    private String localTime = "";
    private String type = "";
    private String status = "";
    private String repeat = "";
    private String source = "";

    public void setId(int id) {
        this.id = id;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setLocalTime(String time) {
        this.localTime = time;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setRepeat(String repeat) {
        this.repeat = repeat;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public int getId() {
        return id;
    }

    public String getTime() {
        return time;
    }

    public String getLocalTime() {
        return localTime;
    }

    public String getType() {
        return type;
    }

    public String getStatus() {
        return status;
    }

    public String getRepeat() {
        return repeat;
    }

    public String getSource() {
        return source;
    }
}
