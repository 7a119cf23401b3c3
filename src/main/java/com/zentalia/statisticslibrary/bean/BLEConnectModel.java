package com.zentalia.statisticslibrary.bean;

/**
 * One step of a Bluetooth LE set-up, kept in tb_model until the set-up ends and then sent as the
 * payload of a BLEConnectSuccess or BLEConnectFail event. Its fields are those of an
 * {@link ActionMoudleBean}.
 */
public class BLEConnectModel extends ActionMoudleBean {
}
