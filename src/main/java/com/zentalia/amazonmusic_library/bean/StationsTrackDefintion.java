package com.zentalia.amazonmusic_library.bean;

/**
 * Answer of a station's track-definition request; read as a whole, no member is looked at.
 */
public class StationsTrackDefintion {
}
