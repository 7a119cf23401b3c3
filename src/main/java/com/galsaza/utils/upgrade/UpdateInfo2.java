/*
 * Parsed forced-update reply; status -1 means no status was received.
 */
package com.galsaza.utils.upgrade;

public class UpdateInfo2 {
	
	 public int status = -1;
	 public int error;
	 public boolean needUpdate = false;
	 public String url = "";
}
