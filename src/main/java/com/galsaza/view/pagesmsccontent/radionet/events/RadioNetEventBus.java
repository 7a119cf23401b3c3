/*
 * A lazily created, single shared Observable that forwards each posted Message to its observers.
 */
package com.galsaza.view.pagesmsccontent.radionet.events;

import android.os.Message;

import java.util.Observable;

/**
 * Hands radio.net account events (a Message whose obj holds "login", "pass" and "state") to the
 * pages that observe it.
 */
public class RadioNetEventBus extends Observable {
    private static RadioNetEventBus instance;

    /**
     * Synchronized so that two threads cannot each create an instance.
     */
    public static synchronized RadioNetEventBus getInstance() {
        if (instance == null)
            instance = new RadioNetEventBus();
        return instance;
    }

    public void post(Message msg) {
        // Observable notifies observers only after setChanged, so without it post would reach no
        // one.
        setChanged();
        notifyObservers(msg);
    }
}
