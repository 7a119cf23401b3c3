/*
 * One static shared by every queue built afterwards; the default writes Quality 1.
 */
package org.teleal.cling.support.playqueue.callback.quality;

import org.teleal.cling.support.playqueue.callback.model.EQuality;

/** The stream quality chosen for new queues. */
public class QualityConfig {
    public static EQuality currentQuality = EQuality.HIGH_DEFINITION;
}
