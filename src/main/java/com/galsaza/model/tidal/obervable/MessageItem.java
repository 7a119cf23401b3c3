/*
 * Serializable pairing of a type with optional content; the one-argument constructor leaves
 * content null until setMessage, and serializing needs both held objects to be serializable.
 */
package com.galsaza.model.tidal.obervable;

import java.io.Serializable;

public class MessageItem implements Serializable {

	MessageContent message;
	MessageType type;
	
	public MessageItem(MessageType type)
	{
		this.type = type;
	}
	
	public MessageItem(MessageType type, MessageContent msg)
	{
		this.type = type;
		this.message = msg;
	}
	
	public MessageContent getMessage() {
		return message;
	}

	public void setMessage(MessageContent message) {
		this.message = message;
	}
	
	public MessageType getType()
	{
		return type; 
	}
}
