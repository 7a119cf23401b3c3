/*
 * Carries one Alexa state message and the reporting device's uuid. Both are fixed at construction,
 * so subscribers can compare uuid with the device they show.
 */
package com.galsaza.model.alexa;

/**
 * An Alexa state message a device reports (listening, thinking, speaking, idle), posted on the
 * EventBus with the uuid of the device.
 */
public class AlexaDeviceEvent {
    private final String message;
    public final String uuid;

    public AlexaDeviceEvent(String message, String uuid) {
        this.message = message;
        this.uuid = uuid;
    }

    public String getMessage() {
        return message;
    }
}
