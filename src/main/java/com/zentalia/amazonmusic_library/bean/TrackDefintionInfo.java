/*
 * Read-only trackDefinitions entry; error is an untyped Object and image may be null.
 */
package com.zentalia.amazonmusic_library.bean;

/**
 * One entry of a browse page's trackDefinitions table.
 */
public class TrackDefintionInfo {
    private Object error;
    private ImageBean image;

    public Object getError() {
        return error;
    }

    public ImageBean getImage() {
        return image;
    }
}
