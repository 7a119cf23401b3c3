/*
 * Receives a speaker's reported status; SocketManager.checkStatus calls it from per-device worker
 * threads.
 */
package com.galsaza.view.pageintercomview;

public interface DeviceStatusListener {
	public void onFree(SpeakerItem item);
	public void onBusy(SpeakerItem item);
	public void onNoMemory(SpeakerItem item);
}
