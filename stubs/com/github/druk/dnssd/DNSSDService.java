/*
 * Stand-in for the dnssd library (com.github.druk.dnssd), which no registry serves: only the
 * members this app calls. Browsing, resolving and address queries are handed on to JmDNS
 * (org.jmdns:jmdns).
 */
package com.github.druk.dnssd;

/** A running browse, resolve or query; stop ends it. */
public interface DNSSDService {
    void stop();
}
