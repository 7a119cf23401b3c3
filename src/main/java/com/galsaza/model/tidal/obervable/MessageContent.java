package com.galsaza.model.tidal.obervable;

/**
 * Content of a MessageItem; observers read it as the sign-in state of its service.
 */
public class MessageContent extends TidalLoginStatus {
}
