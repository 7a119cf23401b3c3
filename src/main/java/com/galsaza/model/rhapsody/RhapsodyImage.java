/*
 * Plain holder; url stays null and both sizes stay 0 until set.
 */
package com.galsaza.model.rhapsody;

/**
 * An image of the Napster catalog: its URL and size.
 */
public class RhapsodyImage {
	public String url;
	public int width;
	public int height;
}
