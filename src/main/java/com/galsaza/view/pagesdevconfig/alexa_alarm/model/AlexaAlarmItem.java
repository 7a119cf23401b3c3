/*
 * Holds the tone, pre-wake and volume settings of an alarm reply, together with its list of
 * alarms.
 */
package com.galsaza.view.pagesdevconfig.alexa_alarm.model;

import java.util.ArrayList;
import java.util.List;

public class AlexaAlarmItem extends AlexaAlarmBaseItem {
    /**
     * The defaults -1 and -10000 remain until a setter runs; the alarm page sets toneid to 6
     * whenever it has alarms.
     */
    int tonecount = -1;
    int toneid = -10000;
    int prewake = -1;
    int volume = -1;

    /**
     * Starts as an empty list. setmAlarmsList stores the given reference as is, so getmAlarmsList
     * returns that same list object, which the page then edits and displays.
     */
    private List<AlarmStatusInfoItem> mAlarmsList = new ArrayList<>();


    public void setToneid(int toneid) {
        this.toneid = toneid;
    }

    public void setPrewake(int prewake) {
        this.prewake = prewake;
    }

    public void setVolume(int volume) {
        this.volume = volume;
    }

    public void setmAlarmsList(List<AlarmStatusInfoItem> mAlarmsList) {
        this.mAlarmsList = mAlarmsList;
    }

    public void setTonecount(int tonecount) {
        this.tonecount = tonecount;
    }

    public int getTonecount() {
        return tonecount;
    }

    public int getToneid() {
        return toneid;
    }

    public int getPrewake() {
        return prewake;
    }

    public int getVolume() {
        return volume;
    }

    public List<AlarmStatusInfoItem> getmAlarmsList() {
        return mAlarmsList;
    }
}
