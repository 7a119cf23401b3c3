package com.zentalia.statisticslibrary.bean;

/**
 * One step of a Bluetooth LE set-up, kept in tb_model until the set-up ends and then sent as the
 * payload of a BLEConnectSuccess or BLEConnectFail event.
 */
public class BLEConnectModel {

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
