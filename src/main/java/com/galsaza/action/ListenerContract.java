/*
 * Holds Callback2, a nested interface that declares no methods.
 */
package com.galsaza.action;

public class ListenerContract {

	public static interface Callback2 {

	}

}
