/*
 * Order matters: PlayQueueXml writes the ordinal as the Quality value.
 */
package org.teleal.cling.support.playqueue.callback.model;

/** Stream quality, as the queue's Quality value: 0 fluent, 1 high, 2 super. */
public enum EQuality {
    FLUENCY_DEFINITION, HIGH_DEFINITION, SUPER_DEFINITION
}
