/*
 * Holds one music source for an alarm, by name and numeric type.
 */
package com.galsaza.view.pagesdevconfig.alexa_alarm.model;

/**
 * A music source an alarm can play from: its name and its type (1 Spotify, 2 iHeartRadio).
 */
public class AlarmSourceTypeItem extends AlexaAlarmBaseItem {
    /**
     * Starts empty, so getName gives a non-null value until setName stores another.
     */
    private String name = "";
    private int sourceType;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getSourceType() {
        return sourceType;
    }

    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }
}
