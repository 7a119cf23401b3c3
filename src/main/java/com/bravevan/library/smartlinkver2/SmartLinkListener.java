package com.bravevan.library.smartlinkver2;

import java.util.Map;

/** Told after each round of the network name and password is sent. */
public interface SmartLinkListener {
    /**
     * @param ssdpIps speakers announced so far, IP to UUID, for a directed search
     */
    void onCodeSent(Map ssdpIps);
}
