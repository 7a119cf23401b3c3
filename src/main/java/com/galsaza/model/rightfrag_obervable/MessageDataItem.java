/*
 * Serializable plain holder; both fields are null until the sender sets them.
 */
package com.galsaza.model.rightfrag_obervable;

import java.io.Serializable;

/**
 * Payload of a drag-UI update: the device it concerns and an optional value, such as the volume.
 */
public class MessageDataItem implements Serializable {
	public String strDevUUID;
	public Object obj;
}
