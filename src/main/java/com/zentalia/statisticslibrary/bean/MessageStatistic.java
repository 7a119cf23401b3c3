/*
 * Pairs a type string with a message text.
 */
package com.zentalia.statisticslibrary.bean;

/**
 * A message posted through StatisticObservable; the observers switch on its type.
 */
public class MessageStatistic {

    private String type;
    private String msg;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    @Override
    public String toString() {
        // Example: type "a" with msg unset prints MessageStatistic{type=a, msg=null}.
        return "MessageStatistic{type=" + type + ", msg=" + msg + "}";
    }
}
