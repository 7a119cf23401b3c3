/*
 * Holds four client fields as strings, with counters defaulting to "0" and duration empty;
 * toString prints all four under an IHRClientItem label.
 */
package com.galsaza.model.newiheartradio;

public class ClientItem
{
	public String clientInstanceId = "0";
	public String duration = "";
	public String errors = "0";
	public String firstError = "0";
	
	@Override
	public String toString()
	{
		return "IHRClientItem [clientInstanceId=" + clientInstanceId + ", duration=" + duration 
				+ ", errors=" + errors + ", firstError=" + firstError + "]";
	}
}
