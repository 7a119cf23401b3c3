/*
 * Shared base of the switch and schedule rows. Its type starts at 0 and its title as an empty
 * string. It implements Serializable so that the subclasses and their plain String and int fields
 * can be passed whole.
 */
package com.galsaza.view.pagesdevcenter.iotlightsetting.iot4normal.model;

import java.io.Serializable;

/**
 * A row of the time light switch page. Its type places it: 0 the "turn off" switch, 1 its
 * schedule, 2 the "turn on" switch, 3 its schedule.
 */
public class IOT4NormalTimeLightSwitchItem implements Serializable {
    private int type;
    private String title = "";

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
