/*
 * Pairs an event kind, fixed at construction, with an optional payload. The payload stays null
 * until setPayload is called, so readers must check getPayload for null.
 */
package com.galsaza.model.qobuz.observable;

public class ObservableMessage {

	MessagePayload payload;

	MessageType type;

	public ObservableMessage(MessageType type) {
		super();
		this.type = type;
	}

	public MessagePayload getPayload() {
		return payload;
	}

	public void setPayload(MessagePayload payload) {
		this.payload = payload;
	}

	public MessageType getType() {
		return type;
	}

}
