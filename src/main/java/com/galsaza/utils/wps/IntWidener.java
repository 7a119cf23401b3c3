/*
 * Widens an int to a long, keeping its signed value.
 */
package com.galsaza.utils.wps;

public class IntWidener {
	public static long widen(int i) {
		// ~0 is the int -1, so the mask changes nothing and -5 becomes -5L.
		return i & ~0;
	}
}
