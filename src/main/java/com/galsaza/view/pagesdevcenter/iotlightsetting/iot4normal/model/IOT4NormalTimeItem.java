/*
 * Adds a description and an on/off state to a row. The state starts unchecked and the description
 * starts as an empty string.
 */
package com.galsaza.view.pagesdevcenter.iotlightsetting.iot4normal.model;

/**
 * A switch row: whether the schedule under it is to be sent, with a line that explains it.
 */
public class IOT4NormalTimeItem extends IOT4NormalTimeLightSwitchItem {
    private String description = "";
    /**
     * False by default, so a new switch row starts off.
     */
    private boolean checked;

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
