/*
 * Pairs a message type with an arbitrary payload for album observers; neither can be changed after
 * construction.
 */
package com.galsaza.model.albuminfo;

/**
 * 专辑信息观察者消息
 *
 */

public class AlbumMessage {
    private MessageAlbumType type;
    private Object context;

    public AlbumMessage(MessageAlbumType type, Object context) {
        this.type = type;
        this.context = context;
    }

    public MessageAlbumType getType() {
        return this.type;
    }

    /**
     * Returns the context passed to the constructor, which may be null.
     */
    public Object getPayload() {
        return this.context;
    }
}
