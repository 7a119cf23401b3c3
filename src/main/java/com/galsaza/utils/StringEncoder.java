package com.galsaza.utils;

import com.galsaza.view.pagesmsccontent.newiheartradio.utils.TextEncoder;

/**
 * {@link TextEncoder}'s password encoding, under the name the Qobuz login uses.
 */
public class StringEncoder extends TextEncoder {
}
