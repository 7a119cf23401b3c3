/*
 * Wraps one free-form string field, which stays empty until assigned.
 */
package com.galsaza.model.newiheartradio;

public class IHRExtraItem
{
	// extra
	public String extra = "";
}
