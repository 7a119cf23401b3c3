/*
 * Heartbeat message whose type defaults to "heart" and whose timestamp is its creation time in
 * epoch milliseconds; the constructor overrides the field initializers, and the setters return
 * this for chaining.
 */
package com.zentalia.bonjour.model;

public class Heartbeat {
	private String type = "";
	private long timestamp = 0;

	public Heartbeat() {
		this.type = "heart";
		this.timestamp = System.currentTimeMillis();
	}

	public Heartbeat setType(String type) {
		this.type = type;
		return this;
	}

	public Heartbeat setTimestamp(long timestamp) {
		this.timestamp = timestamp;
		return this;
	}

	public String getType() {
		return type;
	}

	public long getTimestamp() {
		return timestamp;
	}
}
