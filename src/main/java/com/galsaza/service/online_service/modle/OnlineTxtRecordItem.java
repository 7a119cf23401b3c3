/*
 * Both fields start as "" rather than null, and the port is kept as text.
 */
package com.galsaza.service.online_service.modle;

import java.io.Serializable;

/** The TXT record of a speaker found by DNS-SD: its address and the port it serves on. */
public class OnlineTxtRecordItem implements Serializable {
    public String apc_ip = "";
    public String bind_port = "";

    @Override
    public String toString() {
        return "apc_ip=" + apc_ip + ",bind_port=" + bind_port;
    }
}
