package com.galsaza.view.pagesdevconfig.bt_transmitter.data;

import java.io.Serializable;

/**
 * Base of the Bluetooth transmitter's data items read from the speaker's replies.
 */
public class BTDataInfoBase implements Serializable {
}
