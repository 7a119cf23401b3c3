/*
 * Holds one access point from a scan as seven public fields, with a toString that prints all
 * seven.
 */
package com.galsaza.model;

public class ApScanItem {
	public String ssid;
	public String bssid;
	public int rssi;
	public int channel;
	public String auth;
	public String encry;
	public int extch;

	@Override
	public String toString() {
		return "ApScanItem [SSID=" + ssid + ", BSSID=" + bssid + ", RSSI=" + rssi + ", Channel=" + channel
				+ ", Auth=" + auth + ", Encry=" + encry + ", Extch=" + extch + "]";
	}
	
	
}
