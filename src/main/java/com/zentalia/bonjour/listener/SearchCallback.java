/*
 * Receives a search's outcome: a LinkTestClient, or an exception with a numeric error type.
 */
package com.zentalia.bonjour.listener;

public interface SearchCallback {
	void onResult(LinkTestClient test);
	void onError(Exception e,int errorType);
}
