package com.galsaza.model.capability;

import com.galsaza.model.dlna.DlnaMedium;

/** The medium state the menu keeps; the same thing as DlnaMedium, under the name its holder uses. */
public class DlnaMediumState extends DlnaMedium {
}
