/*
 * Holder-class singleton: the JVM creates the single instance on the first me() call,
 * thread-safely and without explicit locking.
 */
package com.zentalia.tuneIn.utils;

import java.util.Observable;

/**
 * One Observable for TuneIn events (account changes, the speaker's TuneIn messages), watched by
 * the TuneIn pages and the mini bar.
 */
public class TuneInObervableInstaller extends Observable {

    private TuneInObervableInstaller() {
    }

    public static TuneInObervableInstaller me() {
        return Holder.installer;
    }

    private static class Holder {
        /**
         * Loaded only when me() first touches Holder, which is when the instance is built.
         */
        static final TuneInObervableInstaller installer = new TuneInObervableInstaller();
    }
}
