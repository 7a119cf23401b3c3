/*
 * Holds four plain strings, each with a getter and setter. All start null, and nothing here checks
 * or fills them, so whoever builds a step decides which are set. BLEConnectModel reuses these
 * fields unchanged.
 */
package com.zentalia.statisticslibrary.bean;

/**
 * One step of a set-up through the router, kept in tb_model_direct until the set-up ends and then
 * sent as the payload of a DirectLinkSuccess or DirectLinkFail event.
 */
public class ActionMoudleBean {

    private String module;
    private String level;
    private String payload;
    private String remarks;

    public String getModule() {
        return module;
    }

    public void setModule(String module) {
        this.module = module;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getPayload() {
        return payload;
    }

    public void setPayload(String payload) {
        this.payload = payload;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }
}
