/*
 * Stand-in for the dnssd library (com.github.druk.dnssd), which no registry serves: only the
 * members this app calls. Browsing, resolving and address queries are handed on to JmDNS
 * (org.jmdns:jmdns).
 */
package com.github.druk.dnssd;

/** Told when an operation fails. */
public interface BaseListener {
    void operationFailed(DNSSDService service, int errorCode);
}
