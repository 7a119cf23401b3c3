/*
 * Starts a device firmware update over HTTP, then polls the ROM download status until a final
 * outcome is reached. Either startUpdate overload reports onStart and sends the update-start
 * command. Any non-null reply hands off to a new FirmwareStatusPoller, which waits a second,
 * requests the status, parses it into an UpdateStatus, and then either reports a terminal event or
 * polls again. A failed start request ends with onFailure. setTimeRange is separate: it converts a
 * local HH:mm window to UTC and sends it as the silent-update window.
 */
package com.galsaza.action.firmware;

import com.galsaza.action.devicecommand.DeviceCommands;
import com.galsaza.action.log.AppLogger;
import com.galsaza.model.DeviceItem;
import com.galsaza.utils.http.EmptyResultCallback;
import com.galsaza.utils.http.HttpClient;
import com.galsaza.utils.http.HttpClient.ResultCallback;
import com.galsaza.utils.http.HttpResult;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * Starts a firmware update on a device and polls the download status until it finishes or fails.
 */
public class FirmwareUpdater {
	public static boolean enabled = true;
	
	private static volatile boolean updating = false;
	
	/**
	 * 设置自动更新的时间段
	 * @param fromTime  "22:30"
	 * @param toTime    "06:30"
	 */
	public static void setTimeRange(DeviceItem device, String fromTime, String toTime, ResultCallback callback) {
		// Each end is converted on its own and carries no date, so a window crossing midnight
		// locally, such as 22:30 to 06:30, is sent as two bare UTC times.
		String fromUtc = toUtcTime(fromTime);
		String toUtc = toUtcTime(toTime);
		
		HttpClient.forDevice(device).getAsync(DeviceCommands.setMvRemoteSilenceUpdateWindow(device, fromUtc, toUtc), callback);
	}
	
	/**
	 * Sends the same start command as requestUpdateStart; the two differ only in their log text,
	 * and the raw reply goes straight to the caller's callback.
	 */
	private static void requestUpdateEntry(final DeviceItem device, EmptyResultCallback callback) {
		String url = DeviceCommands.getMvRemoteUpdateStart(device);
		HttpClient client = HttpClient.forDevice(device);
		AppLogger.log("FIRMWARE-UPDATE","onUpdteStart  entry url==>"+url);
		client.getAsync(url, callback);
	}
	
	private static void requestUpdateStart(final DeviceItem device, int delaySeconds, EmptyResultCallback callback) {
		String url = DeviceCommands.getMvRemoteUpdateStart(device);
		HttpClient client = HttpClient.forDevice(device);
		AppLogger.log("FIRMWARE-UPDATE","onUpdateStart url= "+url);
		client.getAsync(url, callback);
	}
	
	private static void requestMvRomStatus(final DeviceItem device, EmptyResultCallback callback) {
		String url = DeviceCommands.getMvRomDownloadStatus(device);
		HttpClient client = HttpClient.forDevice(device);
		AppLogger.log("FIRMWARE-UPDATE","getMvRomDownloadStatus url==>"+url);
		client.getAsync(url, callback);
	}
	
	/**
	 * 升级
	 */
	public static void startUpdate(final DeviceItem device, final FirmwareCallback callback) {
		// onStart is reported before any request goes out, so the caller sees it even when the
		// start request then fails with onFailure.
		updating = false;
		if(null != callback) {
			callback.onStart();
		}
		requestUpdateEntry(device, new EmptyResultCallback() {
			
			@Override
			public void onFailure(Exception e) {
				AppLogger.log("FIRMWARE-UPDATE","onUpdteStart failed "+e.getMessage());
				if(null != callback) {
					callback.onFailure();
				}
			}

			@Override
			public void onSuccess(Object result) {
				
				if(null == result)	{
					this.onFailure(new Exception("err"));
					return;
				}
				
				HttpResult httpResult = (HttpResult)result;
				if(null == httpResult){
					this.onFailure(new Exception("err"));
					return;
				}
				
				AppLogger.log("FIRMWARE-UPDATE","onUpdteStart sucess==>"+httpResult.message);
				// The reply body is only logged; any non-null reply starts a fresh poller, whose
				// timeout clock begins at construction.
				FirmwareStatusPoller poller = new FirmwareStatusPoller(device, callback);
				poller.poll();
			}
		});
	}
	
	/**
	 * Starts the update; delaySeconds is not sent with the request.
	 */
	public static void startUpdate(DeviceItem device, int delaySeconds, final FirmwareCallback callback) {
		updating = false;
		if(null != callback) {
			callback.onStart();
		}
		requestUpdateStart(device, delaySeconds, new EmptyResultCallback() {
			
			@Override
			public void onFailure(Exception e) {
				AppLogger.log("FIRMWARE-UPDATE","onUpdteStart failed "+e.getMessage());
				if(null != callback) {
					callback.onFailure();
				}
			}

			@Override
			public void onSuccess(Object result) {
				
				if(null == result)	{
					this.onFailure(new Exception("err"));
					return;
				}
				
				HttpResult httpResult = (HttpResult)result;
				if(null == httpResult){
					this.onFailure(new Exception("err"));
					return;
				}
				
				AppLogger.log("FIRMWARE-UPDATE", "onUpdateStart onSuccess " + httpResult.message);
				FirmwareStatusPoller poller = new FirmwareStatusPoller(device, callback);
				poller.poll();
				
			}
		});
	}
	
	/**
	 * 本地时间转换成UTC时间
	 */
	private static String toUtcTime(String localTime) {
		// The parsed Date falls on 1 January 1970 in the default zone, so formatting applies that
		// day's offset, while the daylight shift below is decided from the current date. Example:
		// in a zone eight hours ahead of UTC with no daylight time, "22:30" gives "14:30".
		TimeZone cst = TimeZone.getTimeZone("UTC+0");
		TimeZone local = TimeZone.getDefault();
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
		sdf.setTimeZone(cst);
		SimpleDateFormat localSDF = new SimpleDateFormat("HH:mm");
		localSDF.setTimeZone(local);
		Date myDate = null;
		try {
			myDate = localSDF.parse(localTime);
			// When the default zone is currently in daylight time, the hour is shifted back by one
			// and the minutes are kept, e.g. "22:30" becomes "21:30" before conversion.
			if (local.inDaylightTime(new Date())) {
				// 判断是否为夏令时
				int localHours = myDate.getHours() - 1;
				// Wraps past midnight: "00:15" gives hour -1, then 23, and so "23:15".
				if (localHours < 0) {
					localHours += 24;
				}
				String utcTimeStr = localHours + ":" + myDate.getMinutes();
				myDate = localSDF.parse(utcTimeStr);
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return sdf.format(myDate);
	}
	
	
	/**
	 * 升级状态轮训器
	 *
	 */
	private static class FirmwareStatusPoller {
		/**
		 * Counts consecutive failed status requests, null replies included; any non-null reply
		 * resets it, and the fourth failure in a row ends with onError(null, null).
		 */
		private int failureCount = 0;
		
		/**
		 * Marks the start of the current idle stretch. It moves forward on every non-zero status
		 * and after a timeout, so only unbroken status 0 replies spanning timeoutMillis (6 * 20 *
		 * 1000 = 120000 ms) cause onTimeout.
		 */
		private long startTime = 0;
		private long lastCheckTime = 0;
		private long timeoutMillis = 6 * 20 * 1000;
		
		private DeviceItem device;
		private FirmwareCallback callback;
		UpdateStatus previousStatus;
		UpdateStatus currentStatus;
		
		public FirmwareStatusPoller(DeviceItem device, FirmwareCallback callback) {
			this.device = device;
			this.callback = callback;
			startTime = System.currentTimeMillis();
		}
		
		/**
		 * Blocks the calling thread for one second, then requests the status. The response handler
		 * calls poll again, so polling continues until a terminal branch returns.
		 */
		public synchronized void poll() {
			try {
				Thread.sleep(1000);
			} catch(Exception e) {
				
			}
			
			checkStatus();
		}
		
		private synchronized void checkStatus() {
			requestMvRomStatus(device, new EmptyResultCallback() {

				@Override
				public void onFailure(Exception e) {
					AppLogger.log("FIRMWARE-UPDATE","doGetUpdateStatus onUpdateStatusChecking onFailure "+e.getMessage());
					failureCount++;
					if(failureCount >= 4 && null != callback) {
						callback.onError(null, null);
						return;
					}
					poll();
				}

				@Override
				public void onSuccess(Object result) {
					
					if(null == result)	{
						this.onFailure(new Exception("err"));
						return;
					}
					
					HttpResult httpResult = (HttpResult)result;
					if(null == httpResult){
						this.onFailure(new Exception("err"));
						return;
					}
					
					AppLogger.log("FIRMWARE-UPDATE","doGetUpdateStatus onUpdateStatusChecking onSuccess "+httpResult.message);
					failureCount = 0;
					
					// A body that is not JSON parses to null and is handled like a literal
					// "unknown command" reply (compared after trimming and lower-casing); both end
					// polling.
					UpdateStatus status = UpdateStatus.parse(httpResult.message);
					if(null == status || (null != httpResult.message && httpResult.message.trim().toLowerCase().equals("unknown command"))) {
						AppLogger.log("FIRMWARE-UPDATE","doGetUpdateStatus onUpdateStatusChecking onSuccess unknown command");
						if(null != callback) {
							callback.onUnknownCommand();
						}
						return;
					}
					
					// Here previousStatus is the status stored two replies back, because the shift
					// happens further down. If that status had count > 0 with all items downloaded
					// (count == downloadCount, e.g. 1 and 1), and the new reply has count 0, the
					// update is reported completed.
					if(null != previousStatus && previousStatus.count > 0 && previousStatus.count == previousStatus.downloadCount && status.count == 0) {
						if(null != callback) {
							callback.onCompleted();
						}
						AppLogger.log("FIRMWARE-UPDATE","doGetUpdateStatus onUpdateStatusChecking onSuccess onCompleted");
						return;
					}
					
					if(status.status == 0) {
						lastCheckTime = System.currentTimeMillis();
						if(lastCheckTime - startTime < timeoutMillis) {
							
						} else {
							AppLogger.log("FIRMWARE-UPDATE","doGetUpdateStatus onUpdateStatusChecking  timeout");
							startTime = System.currentTimeMillis();
							if(null != callback) {
								callback.onTimeout();
							}
							return;
						}
					} else {
						startTime = System.currentTimeMillis();
					}
					previousStatus = currentStatus;
					currentStatus = status;
					
					// Terminal codes: 6 reports onCompleted, while 2, 5 and 8 report onError with
					// the parsed status and raw body. Every other value reaches onStatus and polls
					// again.
					if(currentStatus.status == 6) {
						if(null != callback) {
							callback.onCompleted();
						}
						return;
					}
					
					if(currentStatus.status == 2) {
						AppLogger.log("FIRMWARE-UPDATE","doGetUpdateStatus onUpdateStatusChecking onSuccess MV_UP_STATUS_DOWNLOAD_FAILED");
						if(null != callback) {
							callback.onError(status, httpResult.message);
						}
						return;
					}
					
					if(currentStatus.status == 5) {
						AppLogger.log("FIRMWARE-UPDATE","doGetUpdateStatus onUpdateStatusChecking onSuccess MV_UP_STATUS_WRITE_FAILED");
						if(null != callback) {
							callback.onError(status, httpResult.message);
						}
						return;
					}
					
					if(currentStatus.status == 8) {
						if(null != callback) {
							callback.onError(status, httpResult.message);
						}
						return;
					}
					
					
					if(null != callback) {
						callback.onStatus(status, httpResult.message);
					}
					
					poll();
					
				}
				
				
			});
		}
	}
}
