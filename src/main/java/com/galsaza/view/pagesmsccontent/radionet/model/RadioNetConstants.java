package com.galsaza.view.pagesmsccontent.radionet.model;

/**
 * Values radio.net play logs carry.
 */
public class RadioNetConstants {
    /** The source a play log names for streams started from this app. */
    public static final String PLAY_SOURCE = "app";
}
