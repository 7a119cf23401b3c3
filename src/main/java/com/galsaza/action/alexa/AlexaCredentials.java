/*
 * Supplies the access key and secret key for signing the splash request. Both getters return a
 * fixed literal and read no configuration.
 */
package com.galsaza.action.alexa;

/**
 * Stand-in for the vendor's keys that sign the Alexa splash request to its cloud service: that
 * service and its keys are not part of this project, so the keys are empty and the service,
 * which this machine cannot reach, refuses them.
 */
public class AlexaCredentials {

    public static String getAccessKey() {
        return "";
    }

    public static String getSecretKey() {
        return "";
    }
}
