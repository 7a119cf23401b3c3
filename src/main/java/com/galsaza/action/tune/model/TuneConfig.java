package com.galsaza.action.tune.model;

/**
 * Addresses of TuneIn's public OPML directory, which the TuneIn pages browse.
 */
public class TuneConfig {

    /** the directory's first page */
    public static final String TUNE_IN_STATIONS_MAIN = "http://opml.radiotime.com/Browse.ashx";
}
