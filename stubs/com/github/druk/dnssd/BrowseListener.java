/*
 * Stand-in for the dnssd library (com.github.druk.dnssd), which no registry serves: only the
 * members this app calls. Browsing, resolving and address queries are handed on to JmDNS
 * (org.jmdns:jmdns).
 */
package com.github.druk.dnssd;

/** Services of a type appearing and going. */
public interface BrowseListener extends BaseListener {
    void serviceFound(DNSSDService browser, int flags, int ifIndex, String serviceName, String regType, String domain);

    void serviceLost(DNSSDService browser, int flags, int ifIndex, String serviceName, String regType, String domain);
}
