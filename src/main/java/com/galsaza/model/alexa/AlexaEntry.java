/*
 * Bare holder for one string value, null until assigned.
 */
package com.galsaza.model.alexa;

public class AlexaEntry {

    public String value;

    public AlexaEntry() {
    }
}
