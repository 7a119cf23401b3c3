/*
 * Holds a saved report as three strings, each with a getter and setter, and checks none of them.
 */
package com.zentalia.statisticslibrary.bean;

/**
 * An event report kept in tb_statistics until it is sent; report_date is its key.
 */
public class LocalEventData {

    private String report_content;
    /**
     * Used as the key, so each saved report needs a report_date of its own.
     */
    private String report_date;
    private String report_type;

    public String getReport_content() {
        return report_content;
    }

    public void setReport_content(String report_content) {
        this.report_content = report_content;
    }

    public String getReport_date() {
        return report_date;
    }

    public void setReport_date(String report_date) {
        this.report_date = report_date;
    }

    public String getReport_type() {
        return report_type;
    }

    public void setReport_type(String report_type) {
        this.report_type = report_type;
    }
}
