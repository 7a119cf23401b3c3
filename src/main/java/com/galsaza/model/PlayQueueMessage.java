/*
 * Carries one play-queue update for a device uuid: what changed (play list name, loop mode or
 * current index) and the message text. The fields are set only in the constructor and have no
 * setters.
 */
package com.galsaza.model;

public class PlayQueueMessage {
	String uuid;
	PlayQueueMessageType type;
	String message;
	public String getUuid() {
		return uuid;
	}
	public PlayQueueMessageType getType() {
		return type;
	}
	public String getMessage() {
		return message;
	}
   
	public PlayQueueMessage(String uuid, PlayQueueMessageType type, String message) {
		super();
		this.uuid = uuid;
		this.type = type;
		this.message = message;
	}
	
	@Override
	public String toString() {
		return "PlayQueueMessage [type=" + type + ", message=" + message
				+ ", uuid=" + uuid + "]";
	}




	public enum PlayQueueMessageType{
		CurretPlayListName,
		LoopMode,
		CurrentIndex
	}
}
