/*
 * Holds the fields of the splash answer. Only status can be read back through a getter, while
 * useHost and percent are written through setters alone.
 */
package com.galsaza.model.alexa;

/**
 * The vendor's Alexa splash answer: status 0 shows the plain sign-in page, 1 fetches the
 * device's profile first; usehost and percent are passed on as given.
 */
public class AlexaSplashInfo {
    private int status;
    private int useHost;
    private String percent;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setUseHost(int useHost) {
        this.useHost = useHost;
    }

    public void setPercent(String percent) {
        this.percent = percent;
    }
}
