/*
 * Receives the start, progress and outcome events of a firmware update, as driven by
 * FirmwareUpdater.
 */
package com.galsaza.action.firmware;

public interface FirmwareCallback {
	public void onStart();
	
	public void onStatus(UpdateStatus status, String message);
	
	public void onFailure();
	public void onError(UpdateStatus status, String message);
	public void onTimeout();
	public void onUnknownCommand();
	public void onCompleted();
}
