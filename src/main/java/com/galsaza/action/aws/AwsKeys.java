/*
 * Supplies the key pair for the cloud API request. Both getters return a fixed literal and read no
 * configuration or storage.
 */
package com.galsaza.action.aws;

/**
 * Plain stand-in for the access keys of the maker's cloud API, which answers the forced-upgrade
 * check: it holds no keys, so that request is refused and the app goes on as if no upgrade were
 * asked for.
 */
public class AwsKeys {

    public static String getAccessKey() {
        return "";
    }

    public static String getSecretKey() {
        return "";
    }
}
