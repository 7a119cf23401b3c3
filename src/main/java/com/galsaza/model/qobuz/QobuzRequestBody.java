/*
 * Plain holder; content stays null until bytes are stored in it.
 */
package com.galsaza.model.qobuz;

/**
 * A cached Qobuz reply: the request URL and the reply's bytes.
 */
public class QobuzRequestBody {
	public String searchUrl = "";
	public byte[] content = null;
}
