/*
 * Serializable so it can travel in fragment arguments. Serializing it also serializes the
 * DeviceItem it holds.
 */
package com.galsaza.view.pagesmsccontent.amazon;

import com.galsaza.model.DeviceItem;

import java.io.Serializable;

/**
 * The device a voice-assistant page works on, and the id of the frame its pages replace each
 * other in. Passed from page to page, and in the "data_info" argument.
 */
public class DataInfo implements Serializable {
    public DeviceItem deviceItem;
    public int frameId;
}
