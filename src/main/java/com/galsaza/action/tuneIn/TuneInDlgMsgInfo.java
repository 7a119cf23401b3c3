/*
 * Holds the four texts of a message dialog in fields reached through getters and setters; nothing
 * here checks or formats them.
 */
package com.galsaza.action.tuneIn;

/**
 * Texts of a TuneIn message dialog; without a cancel text it shows the option button alone.
 */
public class TuneInDlgMsgInfo {

    private String title;
    private String msg;
    private String cancel;
    private String option;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getCancel() {
        return cancel;
    }

    public String getOption() {
        return option;
    }

    public void setOption(String option) {
        this.option = option;
    }
}
