/*
 * Adds repeat days and a time to a row. Because the base type is Serializable, the whole item,
 * strings and ints included, can be passed as a Serializable extra.
 */
package com.galsaza.view.pagesdevcenter.iotlightsetting.iot4normal.model;

/**
 * A schedule: the days it repeats on (a label and the hex weekday mask of
 * IOT4NormalWeekdayItem.AllWeekday), and a time of day. The page shows a 12-hour time with apm;
 * the speaker reports a 24-hour hour.
 */
public class IOT4NormalRateItem extends IOT4NormalTimeLightSwitchItem {
    /**
     * The text fields start as empty strings, not null, so they can be shown or compared before
     * anything is set. The hour and minute start at 0.
     */
    private String rate = "";
    private String weekdayNum = "";
    private int hour;
    /**
     * The spelling is used as it stands. The getter and setter names follow it, so renaming it
     * changes the accessor names too.
     */
    private int mintue;
    private String apm = "";

    public String getRate() {
        return rate;
    }

    public void setRate(String rate) {
        this.rate = rate;
    }

    public String getWeekdayNum() {
        return weekdayNum;
    }

    public void setWeekdayNum(String weekdayNum) {
        this.weekdayNum = weekdayNum;
    }

    public int getHour() {
        return hour;
    }

    public void setHour(int hour) {
        this.hour = hour;
    }

    public int getMintue() {
        return mintue;
    }

    public void setMintue(int mintue) {
        this.mintue = mintue;
    }

    public String getApm() {
        return apm;
    }

    public void setApm(String apm) {
        this.apm = apm;
    }
}
