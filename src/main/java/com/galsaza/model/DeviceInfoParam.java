/*
 * Carries a device's IP address and security setting to the code that builds its command URLs.
 */
package com.galsaza.model;

/**
 * The two values a device command URL is built from: the device's address and its security
 * setting (which picks http or https).
 */
public class DeviceInfoParam {
    public String IP = "";
    public String security = "";
}
