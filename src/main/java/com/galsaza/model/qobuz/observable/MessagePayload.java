/*
 * Carries one on/off value attached to an ObservableMessage, defaulting to false.
 */
package com.galsaza.model.qobuz.observable;

public class MessagePayload {
	public boolean enabled = false;
}
