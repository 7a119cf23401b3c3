/*
 * Extends the common track info with the Alexa station name and the mask of play controls Alexa
 * allows.
 */
package com.galsaza.model.alexa;

import com.galsaza.model.AlbumInfo;

/**
 * A track Alexa plays on the device: the station name it plays from, and which play controls
 * (a bit mask) Alexa lets the app use.
 */
public class AlexaAlbumInfo extends AlbumInfo {
    public String radioname = "";
    public int controls;
}
