/*
 * The event is fixed by the constructor; the payload is set afterwards through setMessage and
 * stays null if it never is.
 */
package com.galsaza.model.rightfrag_obervable;

/**
 * Message handed to RightFragObservable's observers: the event plus its payload.
 */
public class MessageMenuRightFragObject {
	private RightFragEvent type;
	private Object message;

	public MessageMenuRightFragObject(RightFragEvent type) {
		this.type = type;
	}

	public RightFragEvent getType() {
		return type;
	}

	public Object getMessage() {
		return message;
	}

	public void setMessage(Object message) {
		this.message = message;
	}
}
