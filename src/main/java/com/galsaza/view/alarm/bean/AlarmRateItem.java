/*
 * Plain mutable holder; nothing checks that checked stays 0 or 1.
 */
package com.galsaza.view.alarm.bean;

/**
 * One weekday row of the repeat page: its name, and checked 1 when the alarm rings that day.
 */
public class AlarmRateItem {
    public String name;
    public int checked;
}
