/*
 * Plain holder; its single flag stays false until a reply sets it.
 */
package com.galsaza.model.qobuz;

/**
 * What the user's Qobuz subscription allows, from the credential part of the account.
 */
public class QobuzCredentialItem {
	public boolean parameters_hires_purchases_streaming = false;
}
