/*
 * Stand-in for the dnssd library (com.github.druk.dnssd), which no registry serves: only the
 * members this app calls. Browsing, resolving and address queries are handed on to JmDNS
 * (org.jmdns:jmdns).
 */
package com.github.druk.dnssd;

import android.content.Context;

/** DNS-SD through the system's service. */
public class DNSSDBindable extends DNSSD {

    public DNSSDBindable(Context context) {
        super(context);
    }
}
