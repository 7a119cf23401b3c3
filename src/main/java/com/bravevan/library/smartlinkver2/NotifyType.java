package com.bravevan.library.smartlinkver2;

/** What an EasyLink notification tells. */
public enum NotifyType {
    /** A speaker joined the network and announced itself. */
    DEVICE_ON_LINE,
    /** The speaker got the password; sending can stop. */
    STOP_EASY_LINK
}
