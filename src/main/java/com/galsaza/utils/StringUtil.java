package com.galsaza.utils;

/**
 * The string helpers of {@link StringUtils2}, under the name the Bluetooth transmitter pages use.
 */
public class StringUtil extends StringUtils2 {
}
