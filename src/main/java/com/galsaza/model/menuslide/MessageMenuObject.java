/*
 * The type is fixed by the constructor, while the payload is set later through setMessage and
 * stays null if it is never set.
 */
package com.galsaza.model.menuslide;

/**
 * Message handed to menu-slide observers: its type plus an optional payload, which may be null.
 */
public class MessageMenuObject {
	private MessageMenuType type;
	private Object message;

	public MessageMenuObject(MessageMenuType type) {
		this.type = type;
	}

	public MessageMenuType getType() {
		return type;
	}

	public Object getMessage() {
		return message;
	}

	public void setMessage(Object message) {
		this.message = message;
	}
}
